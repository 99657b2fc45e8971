/*
 * Binds the data-record layout's views and then runs initViews. onCreate installs its own
 * view-change notifier while the superclass is created, so init_ registers this activity with it,
 * then restores the previous notifier and sets the layout. Each setContentView overload fires the
 * notifier, which calls onViewChanged to look up views by id.
 */
package com.lanrolin.activities.vpn;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolin.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DataRecordActivity_ extends DataRecordActivity implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_data_record);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // On SDK levels below 5 the back key calls onBackPressed on its first press and ignores
    // repeats; the key event still goes to the superclass.
    if (SdkVersionHelper.getSdkInt() < 5) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
          if (event.getRepeatCount() == 0) {
            onBackPressed();
          }
          break;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onViewChanged(HasViews finder) {
    // Every id looked up here must exist in the layout, since initViews uses each of these fields
    // without null checks.
    titleView = ((TextView) finder.findViewById(R.id.tvTitle));
    recordList = ((ListView) finder.findViewById(R.id.lvDataRecord));
    backButton = ((ImageView) finder.findViewById(R.id.btnTitleLeft));
    totalView = ((TextView) finder.findViewById(R.id.tvTotal));
    initViews();
  }

}
