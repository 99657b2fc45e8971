/*
 * Shows a list of railway stations. init sets the title bar, then starts a StationPresenterImpl
 * that calls back into onStationsLoaded, and that method binds the stations to lvInfo. The view
 * fields must be assigned before init runs, and onDestroy stops the presenter.
 */
package com.lanrolin.activities.freewifiplan;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.activities.BaseActivity;
import com.lanrolin.adapter.StationAdapter;
import com.lanrolin.mainpresenter.StationPresenter;
import com.lanrolin.mainpresenter.StationPresenterImpl;
import com.lanrolin.model.RailWayStations;

import java.util.List;

public class AddressActivity extends BaseActivity implements RailWayStationsCallback {
    ListView lvInfo;

    TextView tvTitle;
    ImageView btnTitleLeft;

    public void init() {
        setup();
        loadData();
    }

    private void loadData() {
        // The activity is passed both as the Context and as the RailWayStationsCallback that
        // receives the loaded stations.
        interactor=new StationPresenterImpl(this,this);
        interactor.start();
    }

    private void setup() {
        setupTitleBar();
    }

    private void setupTitleBar() {
        tvTitle.setText(getString(R.string.address_list));
        setBackButton(btnTitleLeft, R.mipmap.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddressActivity.this.finish();
            }
        });
    }

private StationPresenter interactor;
    private  StationAdapter adapter;

    @Override
    public void onStationsLoaded(List<RailWayStations> ralWayStationses) {
        // Each callback builds a new adapter, so a second load replaces the list shown rather than
        // appending to it.
        adapter=new StationAdapter(this,ralWayStationses);
        lvInfo.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // interactor is set only in loadData, so this relies on init having run first.
        interactor.stop();
        super.onDestroy();
    }
}
