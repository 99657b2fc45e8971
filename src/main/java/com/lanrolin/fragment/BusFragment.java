/*
 * Base fragment that stays registered on the shared event bus from onCreate to onDestroy, keeps a
 * flag that is true only between onResume and onPause, and fetches the WifiDatabaseHelper instance
 * once on create.
 */
package com.lanrolin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lanrolin.otto.BusProvider;
import com.lanrolin.utils.database.WifiDatabaseHelper;

public class BusFragment extends Fragment {

    private boolean resumed;

    private WifiDatabaseHelper helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.getBus().register(this);
        initHelper();
    }

    private void initHelper() {
        helper = WifiDatabaseHelper.getInstance(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    public boolean isFragmentResumed() {
        return resumed;
    }


    @Override
    public void onPause() {
        // Cleared before super.onPause, so the flag is already false while the pause runs.
        resumed = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        BusProvider.getBus().unregister(this);
        super.onDestroy();
    }
}
