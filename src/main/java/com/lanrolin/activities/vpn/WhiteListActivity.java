/*
 * Lists installed non-system apps that hold the internet permission and lets the user switch each
 * one's white-list state. Apps are grouped by whether they are pending removal, social, or already
 * on the blocked list. initialize builds the adapter and reads the stored lists; then loadAppList
 * scans packages off the UI thread and hands the sorted result back on it. When the adapter
 * reports an item switch, a popup offers to start the VPN service. The Otto event with value 1
 * then closes the popup, enables toggles and flips the waiting switch.
 */
package com.lanrolin.activities.vpn;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.lanrolin.R;
import com.lanrolin.activities.BaseActivity;
import com.lanrolin.adapter.AppListAdapter;
import com.lanrolin.db.BaseRecord;
import com.lanrolin.model.app.AppItem;
import com.lanrolin.otto.model.event.IntHolder;
import com.lanrolin.services.MyVpnService;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.SocialAppFilter;
import com.lanrolin.utils.ToastUtil;
import com.lanrolin.utils.database.WifiDatabaseHelper;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class WhiteListActivity extends BaseActivity {

    TextView titleView;

    ImageView backButton;

    StickyListHeadersListView listView;

    RelativeLayout loadingView;

    /**
     * Set in initialize from the service state and the stored status, and changed by the Otto
     * status event. onPause refreshes the service only while this is true.
     */
    boolean vpnEnabled;

    PopupWindow popupWindow;

    private AppListAdapter adapter;
    private WifiDatabaseHelper wifiDb;
    /**
     * Stored records read from the database; their names are matched against each app's getLabel
     * during loading.
     */
    private List<BaseRecord> unuploadedApps, pendingDeleteApps;
    private Map<String,Long> firstSeenMap, lastSeenMap;
    private TextView openText;
    private ProgressBar loadingBar;
    /**
     * Counted up for each listed app while loading, then handed to the adapter. Later manage and
     * unmanage clicks change it by one.
     */
    private int manageCount = 0;

    /**
     * Replaced in initialize by the position extra, which is null when the intent has none.
     */
    private String pageSource = "dsmain_page";

    boolean fromNotify = false;
    /**
     * The row and app whose switch was touched when the popup asked to start the VPN. The open
     * button sets them, closing the popup clears them, and the start event reads them.
     */
    private AppListAdapter.ItemViewHolder pendingHolder = null;
    private AppItem pendingItem = null;

    void initialize() {
        wifiDb = WifiDatabaseHelper.getInstance(this);
        titleView.setText(R.string.label_white_list);

        setBackButton(backButton, R.mipmap.btn_back,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }
        );

        adapter = new AppListAdapter(this);
        adapter.setSuggestEnabled(vpnEnabled);

        wifiDb = WifiDatabaseHelper.getInstance(this);
        unuploadedApps = wifiDb.getBlockedApps();
        pendingDeleteApps = wifiDb.getPendingDeleteApps();

        // Counts as enabled only when the service is running and the stored VPN status equals -1.
        // The same value gates the row toggles below.
        vpnEnabled = CommUtil.isVpnServiceRunning(this) &&
                AppPreferences.getVpnStatus(this) == -1;

        adapter.setListener(new AppListAdapter.ManageListener() {
            @Override
            public void onManage() {
                FlurryTracker.logEventWithType("dsmain_applist_page_click_button", "on");
                increaseManageCount();
            }

            @Override
            public void onUnmanage() {
                FlurryTracker.logEventWithType("dsmain_applist_page_click_button", "off");
                decreaseManageCount();
            }

            @Override
            public void onItemSwitched(AppListAdapter.ItemViewHolder holder,
                    AppItem item) {
                showOpenVpnPopup(holder, item);
            }
        });
        listView.setAdapter(adapter);
        adapter.setToggleEnabled(vpnEnabled);

        pageSource = getIntent().getStringExtra("position");
        fromNotify = getIntent().getBooleanExtra("isFromNotify", false);
        // Suggest mode follows whether the screen was opened from a notification, replacing the
        // earlier setting.
        adapter.setSuggestEnabled(fromNotify);

        loadAppList();
    }

    private View popupView = null;

    private void showOpenVpnPopup(final AppListAdapter.ItemViewHolder holder,
            final AppItem item) {
        // The popup layout is inflated once and reused. The listeners below are set again on every
        // call so they capture the current holder and item.
        if (popupView == null) {
            popupView = getLayoutInflater().inflate(R.layout.layout_pop_vpn_open, null);
        }


        openText = (TextView) popupView.findViewById(R.id.tvPopVpnOpen);
        loadingBar = (ProgressBar) popupView.findViewById(R.id.pbLoading);

        // The close button and the background both clear the pending switch and dismiss the popup;
        // they differ only in the logged type, shut or back.
        popupView.findViewById(R.id.tvPopClose).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pendingHolder = null;
                        pendingItem = null;
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        FlurryTracker.logEventWithType("dsmain_applist_access_click_close", "shut");
                    }
                }
        );

        popupView.findViewById(R.id.rlMain).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pendingHolder = null;
                        pendingItem = null;
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        FlurryTracker.logEventWithType("dsmain_applist_access_click_close", "back");
                    }
                }
        );

        // Open stores the switch to apply later, shows the opening state and starts the service.
        // The result comes back through receiveVPNStatusOtto.
        popupView.findViewById(R.id.llPopVpnOpen).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pendingHolder = holder;
                        pendingItem = item;
                        openText.setText(getString(R.string.opening_));
                        loadingBar.setVisibility(View.VISIBLE);
                        MyVpnService.startService(getApplicationContext());
                        FlurryTracker.logEvent("dsmain_applist_access_click_open");
                    }
                }
        );
        // Status -1 shows an enabled open label and hides the spinner. Status 1 shows opening with
        // the spinner and a disabled label. Any other value leaves the reused view as it was last
        // shown.
        if(AppPreferences.getVpnStatus(this) == -1) {
            openText.setText(getString(R.string.open));
            loadingBar.setVisibility(View.GONE);
            openText.setEnabled(true);
        }else if(AppPreferences.getVpnStatus(this) == 1) {
            openText.setText(getString(R.string.opening_));
            loadingBar.setVisibility(View.VISIBLE);
            openText.setEnabled(false);
        }

        // The window is built only once: full screen, focusable and not closed by outside touches.
        // Each dismissal ends the timed event started after showAtLocation.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    FlurryTracker.endTimedEvent("dsmain_applist_access");
                }
            });
        }

        popupWindow.showAtLocation(listView, Gravity.CENTER, 0, 0);
        FlurryTracker.logTimedEvent("dsmain_applist_access");
    }

    @Subscribe
    public void receiveVPNStatusOtto(IntHolder code) {

        // Value 1 closes the popup, turns toggles on, and sets a pending switch to the opposite of
        // the app's connected state; for example, an unconnected app gets checked. Value 0 only
        // clears vpnEnabled. Other values do nothing.
        if(code.getValue()==1) {
            dismissPopup();
            ToastUtil.showToast(this, R.string.vpn_start_success_toast);
            vpnEnabled = true;
            adapter.setToggleEnabled(true);
            if (pendingHolder != null && pendingItem != null) {
                pendingHolder.switchView.setChecked(!pendingItem.isConnected());
            }
        }else if(code.getValue()==0) {
            vpnEnabled = false;
        }

    }

    private void dismissPopup(){
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryTracker.logTimedEventWithPosition("dsmain_applist_page", pageSource);
    }

    /**
     * The blocked list is read again after each count change, so later lookups use the stored
     * state.
     */
    private void decreaseManageCount() {
        manageCount--;
        unuploadedApps = wifiDb.getBlockedApps();
    }

    private void increaseManageCount() {
        manageCount++;
        unuploadedApps = wifiDb.getBlockedApps();
    }

    @Override
    protected void onPause() {
        // refreshUidList is called only when the VPN was found running, and before the page timer
        // ends.
        if (vpnEnabled) {
            MyVpnService.refreshUidList(this);
        }
        FlurryTracker.endTimedEventWithPosition("dsmain_applist_page", pageSource);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Runs in the background; UI updates are posted to the main thread.
    void loadAppList() {

        // The overlay stays visible until the final post hides it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.log("LoaderTask", "onPreExecute");
                loadingView.setVisibility(View.VISIBLE);
            }
        });

        Logger.log("LoaderTask","doInBackground");

        final List<AppItem> sorted = new ArrayList<>();
        List<AppItem> firstConnected = new ArrayList<>();
        List<AppItem> secondOtherNews = new ArrayList<>();
        List<AppItem> connectedSecOtherNews = new ArrayList<>();
        List<AppItem> third = new ArrayList<>();
        List<AppItem> secondSocial = new ArrayList<>();

        Intent main=new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = getPackageManager();
        // Flag 0 requests basic package info only; each entry is then filtered below.
        List<PackageInfo> packs = pm.getInstalledPackages(0);

        firstSeenMap = wifiDb.getSavedTrafficByPackage();
        lastSeenMap = wifiDb.getMonthlyConsumptionMap();

        for (PackageInfo pi : packs) {
            // System application.
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || pi.packageName.equals(getPackageName())) {
                continue;
            }

            // Apps without a granted INTERNET permission are left out of the list.
            boolean permission = (pm.checkPermission(
                    Manifest.permission.INTERNET, pi.packageName) == PackageManager.PERMISSION_GRANTED);
            Logger.log("LoaderTask", "doInBackground permission = " + permission);
            if (!permission) {
                continue;
            }

            // Built from the app's label, package name and icon. firstSeen and lastSeen keep the
            // item's defaults when a map has no entry.
            AppItem data = new AppItem(pi.applicationInfo.loadLabel(pm).toString(),
                    pi.applicationInfo.packageName, pi.applicationInfo.loadIcon(pm));

            // Both maps are keyed by package name, which getLabel returns.
            if (firstSeenMap.containsKey(data.getLabel())) {
                data.setFirstSeen(firstSeenMap.get(data.getLabel()));
            }

            if(lastSeenMap.containsKey(data.getLabel())) {
                data.setLastSeen(lastSeenMap.get(data.getLabel()));
            }

            Logger.log("LoaderTask", "doInBackground permission = " + permission
                    + " data = " + data.getName());

            boolean manualRemove = false;
            // A name on the pending-delete list puts the app in the first group, disconnected and
            // hidden, and skips the white-list check. The first match ends the search.
            for (BaseRecord app : pendingDeleteApps) {
                if (app.getName().equals(data.getLabel())) {
                    manualRemove = true;
                    data.setConnected(false);
                    data.setAutoConnect(false);
                    data.setSecured(SocialAppFilter.isSocialApp(app.getName()));
                    data.setHidden(true);
                    break;
                }
            }
            if (manualRemove) {
                firstConnected.add(data);
                continue;
            }
            // Reached only when no pending-delete match was found, so this always sets hidden to
            // false.
            data.setHidden(manualRemove);

            boolean onWhiteList = false;
            // An app on the blocked list is marked connected and auto-connect, adds one to
            // manageCount, and goes to either the social group or the other listed group.
            for (BaseRecord uploaded : unuploadedApps) {
                if (uploaded.getName().equals(data.getLabel())) {
                    onWhiteList = true;
                    data.setConnected(true);
                    data.setAutoConnect(true);
                    manageCount++;
                    if (SocialAppFilter.isSocialApp(data.getLabel())) {
                        data.setSecured(true);
                        secondSocial.add(data);
                    } else {
                        data.setSecured(false);
                        secondOtherNews.add(data);
                    }
                    break;
                }
            }
            // Apps not on the list are unconnected and fall into the social group or the plain
            // group according to SocialAppFilter.
            if (!onWhiteList) {
                if (SocialAppFilter.isSocialApp(data.getLabel())) {
                    data.setConnected(false);
                    data.setAutoConnect(false);
                    data.setSecured(true);
                    connectedSecOtherNews.add(data);
                } else {
                    data.setConnected(false);
                    data.setAutoConnect(false);
                    data.setSecured(false);
                    third.add(data);
                }
            }
        }

        Logger.log("LoaderTask","doInBackground after for  ");

        // Each group is sorted on its own and appended in a fixed order.
        Collections.sort(firstConnected, new Comparator<AppItem>() {
            // Sorts by lastSeen, largest first; for example, 9, 5, 9 becomes 9, 9, 5.
            // Collections.sort is stable, so ties keep their scan order.
            public int compare(AppItem o1, AppItem o2) {
                return o1.getLastSeen() > o2.getLastSeen() ? -1
                        : o1.getLastSeen() == o2.getLastSeen() ? 0 : 1;
            }
        });
        // Final order: pending removal, unlisted social, unlisted other, then listed other and
        // listed social.
        sorted.addAll(firstConnected);

        Collections.sort(connectedSecOtherNews, new Comparator<AppItem>() {
            public int compare(AppItem o1, AppItem o2) {
                return o1.getLastSeen() > o2.getLastSeen() ? -1
                        : o1.getLastSeen() == o2.getLastSeen() ? 0 : 1;
            }
        });
        sorted.addAll(connectedSecOtherNews);

        Collections.sort(third, new Comparator<AppItem>() {
            public int compare(AppItem o1, AppItem o2) {
                return o1.getLastSeen() > o2.getLastSeen() ? -1
                        : o1.getLastSeen() == o2.getLastSeen() ? 0 : 1;
            }
        });
        sorted.addAll(third);

        Collections.sort(secondOtherNews, new Comparator<AppItem>() {
            public int compare(AppItem o1, AppItem o2) {
                // The two listed groups sort by firstSeen instead, largest first.
                return o1.getFirstSeen() > o2.getFirstSeen() ? -1
                    : o1.getFirstSeen() == o2.getFirstSeen() ? 0 : 1;
            }
        });
        sorted.addAll(secondOtherNews);

        Collections.sort(secondSocial, new Comparator<AppItem>() {
            public int compare(AppItem o1, AppItem o2) {
                return o1.getFirstSeen() > o2.getFirstSeen() ? -1
                    : o1.getFirstSeen() == o2.getFirstSeen() ? 0 : 1;
            }
        });
        sorted.addAll(secondSocial);

        // Back on the UI thread, the overlay is hidden and the count is set before the items. The
        // pending-delete records are reset only after they have shaped this list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.log("LoaderTask","onPostExecute");
                loadingView.setVisibility(View.GONE);
                adapter.setManageCount(manageCount);
                adapter.setItems(sorted);
                wifiDb.resetPendingApps();
            }
        });
    }
}
