/*
 * Builds and posts the app's status-bar notifications: an ongoing status notification (id 101)
 * with the Wi-Fi name, a traffic figure and Wi-Fi and mobile-data switches, plus short-lived event
 * notifications (ids 102, 106, 108) and server pushes (id 109 or the push's numeric id). A single
 * instance is created through getInstance. It reads current Wi-Fi and SIM state into
 * AppPreferences, then registers settings observers and screen, SIM and button receivers; the
 * screen and SIM callbacks rebuild the ongoing notification. Each show method gets a fresh builder
 * from createBuilder, fills a RemoteViews layout, attaches tap intents that open MainActivity with
 * a notify_type extra, and posts the result. Switch taps and swipe-dismissals come back as
 * broadcasts to ButtonBroadcastReceiver, which checks the sender extra and dispatches on ButtonId.
 */
package com.lanrolin.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.lanrolin.R;
import com.lanrolin.activities.MainActivity;
import com.lanrolin.db.FlowRecord;
import com.lanrolin.observer.GprsContentObserver;
import com.lanrolin.observer.WifiContentObserver;
import com.lanrolin.otto.model.AvailableWifiOtto;
import com.lanrolin.reveivers.SIMValidReceiver;
import com.lanrolin.reveivers.ScreenBroadcastReceiver;
import com.lanrolin.utils.database.WifiDatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.PatternSyntaxException;

public class NotificationHelper {
    private static final String TAG = NotificationHelper.class.getSimpleName();
    /**
     * Volatile so that the unlocked first read in getInstance sees a fully built helper.
     */
    private static volatile NotificationHelper instance;
    public boolean enabled = true;
    private Context appContext;
    public android.app.NotificationManager notificationManager;
    public ButtonBroadcastReceiver buttonReceiver;
    private List<int[]> intPairs = new ArrayList<>();
    private int lastState = -1;
    private WifiContentObserver wifiObserver;
    private GprsContentObserver mobileDataObserver;

    private WifiManagerHelper wifiHelper;
    private HotspotManager statusHelper;

    public final String filterAction = "filter_delete_notification";

    /**
     * Set false when the screen turns off and true again only in onUserPresent, not in onScreenOn.
     */
    private boolean screenOn = true;
    /**
     * Rebuilds the ongoing notification when the screen turns off and again in onUserPresent.
     * onScreenOn does nothing, so the refresh on waking happens only in onUserPresent.
     */
    ScreenBroadcastReceiver.ScreenStateListener screenListener = new ScreenBroadcastReceiver.ScreenStateListener() {
        @Override
        public void onScreenOn() {
        }

        @Override
        public void onScreenOff() {
            screenOn = false;
            showSettleNotification();
        }

        @Override
        public void onUserPresent() {
            screenOn = true;
            showSettleNotification();
        }
    };

    /**
     * True only when mobile data is switched on and a usable SIM is present. It decides whether
     * the ongoing notification's data icon toggles data (ButtonId 30) or opens a system settings
     * screen. The receiver checks it again before toggling.
     */
    private boolean dataReady;

    /**
     * Recomputes dataReady on each SIM change and refreshes the ongoing notification only when
     * data becomes usable. Losing the SIM clears the flag but leaves the posted notification as it
     * is until its next rebuild.
     */
    SIMValidReceiver.SimStateListener simListener = new SIMValidReceiver.SimStateListener() {
        @Override
        public void onSimStateChanged(boolean hasValidSim) {
            dataReady = (CommUtil.isMobileDataEnabled(appContext) && hasValidSim);
            if (dataReady) {
                showSettleNotification();
            }

        }
    };

    /**
     * Keeps only the application context, never the caller's own context.
     */
    private NotificationHelper(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The context argument matters only on the first call; later calls return the existing
     * instance and ignore it.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    NotificationHelper helper = new NotificationHelper(context);
                    // start runs inside the lock and before the instance is published, so other
                    // threads never get an instance whose helpers are still null.
                    helper.start();
                    instance = helper;
                }
            }
        }
        return instance;
    }

    /**
     * updateNotificationContent must run after wifiHelper is assigned, because it reads Wi-Fi
     * state through it. The notification manager is fetched before any receiver or observer is
     * registered, because their callbacks can post notifications.
     */
    private void start() {
        wifiHelper = WifiManagerHelper.getInstance(appContext);
        statusHelper = HotspotManager.getInstance(appContext);
        updateNotificationContent();

        initNotificationManager();
        createBuilder();
        registerButtonReceiver();
        // The observers get a main-looper handler, so their onChange callbacks run on the main
        // thread.
        registerObservers(new Handler(Looper.getMainLooper()));
        new ScreenBroadcastReceiver(screenListener).register(appContext);
        new SIMValidReceiver(simListener).register(appContext);
        Logger.debug(TAG, "NotificationHelper.start");
    }

    /**
     * Writes live state into AppPreferences, which fillSettleViews later reads back: whether Wi-Fi
     * is enabled (the enabling state counts as enabled), the connected or disconnected title, and
     * the network name to show.
     */
    private void updateNotificationContent() {

        dataReady = (isSimReady(appContext) && CommUtil.isMobileDataEnabled(appContext));
        AppPreferences.setWifiStateEnabled(appContext, wifiHelper.getWifiState() == WifiManager.WIFI_STATE_ENABLING ||
                wifiHelper.getWifiState() == WifiManager.WIFI_STATE_ENABLED);

        AppPreferences.setNotificationTitle(appContext, wifiHelper.isWifiConnected() ?
                appContext.getResources().getString(R.string.notification_connected_title) :
                appContext.getResources().getString(R.string.notification_disconnected_title));

        // Falls back to the generic connectable text unless Wi-Fi is connected with an SSID that
        // CommUtil.isValidSsid accepts.
        String notConnected = appContext.getResources().getString(R.string.notification_connectble_content);

        if (wifiHelper.isWifiConnected() && CommUtil.isValidSsid(wifiHelper.updateConnectionInfo())) {
            // WifiInfo wraps a UTF-8 SSID in double quotes, so a network reported as "Home",
            // quotes included, is stored as Home.
            notConnected = wifiHelper.updateConnectionInfo().getSSID().replace("\"", "");
        }
        AppPreferences.setWifiConnectedName(appContext, notConnected);
    }

    /**
     * Only SIM_STATE_READY counts; absent, locked or unknown SIM states all give false.
     */
    private boolean isSimReady(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Watches only the global WIFI_ON setting, without descendant URIs.
     */
    private void registerWifiObserver(Handler handler) {
        wifiObserver = new WifiContentObserver(appContext, handler);
        appContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor(Settings.Global.WIFI_ON), false, wifiObserver);
    }

    private void registerMobileDataObserver(Handler handler) {
        mobileDataObserver = new GprsContentObserver(appContext, handler);
        // Registered by the raw Settings.Global key name mobile_data, with no descendant URIs.
        appContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor("mobile_data"), false, mobileDataObserver);
    }

    public void registerObservers(Handler handler) {
        registerWifiObserver(handler);
        registerMobileDataObserver(handler);
    }

    /**
     * Listens only for the action that createButtonIntent sets, so switch taps and
     * swipe-dismissals all arrive at this one receiver.
     */
    public void registerButtonReceiver() {
        buttonReceiver = new ButtonBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.notifications.intent.action.connect");
        appContext.registerReceiver(buttonReceiver, intentFilter);
    }


    private void initNotificationManager() {
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Ids in use: 101 for the ongoing notification, 102 for free Wi-Fi, 106 and 108 for temporary
     * notifications, and 109 or a numeric push id for pushes.
     */
    public void cancelNotification(int ID) {
        notificationManager.cancel(ID);
    }

    /**
     * Returns a new builder on every call, so no setting from one notification carries into the
     * next.
     */
    private NotificationCompat.Builder createBuilder() {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
        // Every builder starts with an empty content intent, maximum priority and ongoing;
        // callers then replace the content intent.
        builder.setContentIntent(createEmptyPendingIntent(2))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true);


        return builder;
    }


    /**
     * Posts a server push with the view_push_notify layout. The notifications-off preference
     * blocks it only when isInTime is 0; any other isInTime value posts it regardless. A tap opens
     * MainActivity with the mapped notify_type, the action link and logoTag. Dismissal sends
     * clear_type typePush back to the receiver.
     */
    public void showPushNotification(String title, String subTitle, String pNotify_id, int notifyType, String notifyTypeAction, int isInTime, int logoTag) {
        if (!AppPreferences.isNotificationOn(appContext) && isInTime == 0) {
            return;
        }

        NotificationCompat.Builder builder = createBuilder();

        //自定义的RemoteView必须使用这个Package名字的Resource进行初始化
        RemoteViews contentView = new RemoteViews(appContext.getPackageName(), R.layout.view_push_notify);
        // With an empty or null title, the subtitle text moves into the title view and the
        // subtitle view is hidden.
        if (TextUtils.isEmpty(title)) {
            contentView.setViewVisibility(R.id.tvSubTitle, View.GONE);
            contentView.setTextViewText(R.id.tvTitle, Html.fromHtml(subTitle));
        } else {
            contentView.setTextViewText(R.id.tvTitle, Html.fromHtml(title));
            contentView.setTextViewText(R.id.tvSubTitle, Html.fromHtml(subTitle));
        }

        setPushIcon(contentView, logoTag);

        Intent intent = new Intent(appContext, MainActivity.class)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setAction(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // notifyType 1 becomes 11, 2 becomes 12, and anything else becomes 10; see
        // getPushNotifyType.
        intent.putExtra("notify_type", getPushNotifyType(notifyType));
        intent.putExtra("notify_type_action_link", notifyTypeAction);
        intent.putExtra("logoTag", logoTag);

        // The request code follows the push id, so pushes with different ids keep their own
        // extras on their pending tap intents.
        int requestCode = TextUtils.isEmpty(pNotify_id) ? 10 : pNotify_id.hashCode();
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);


        builder.setContent(contentView)
                .setSmallIcon(getSmallIcon())
                .setAutoCancel(true);


        Notification notification = builder.build();
        Intent buttonIntent = createButtonIntent();

        buttonIntent.putExtra("clear_type", typePush);
        buttonIntent.putExtra("logoTag", logoTag);
        buttonIntent.putExtra("ButtonId", 50);
        // Replaces every flag the builder set, including the ongoing flag from createBuilder, so
        // the push can be swiped away and clears when tapped.
        notification.flags = NotificationCompat.FLAG_AUTO_CANCEL;
        notification.deleteIntent = PendingIntent.getBroadcast(appContext, 0, buttonIntent, 0);// 监听滑动清除

        // Default id used when the push id is empty or not a whole number. For example, "4021"
        // posts under id 4021 and "abc" under 109; a later push with the same id replaces the
        // earlier notification.
        int id = 109;

        if (!TextUtils.isEmpty(pNotify_id)) {
            try {
                id = Integer.parseInt(pNotify_id);
            } catch (NumberFormatException e) {

            }

        }
        notificationManager.notify(id, notification);
        // Starts a timed event keyed by logoTag; handleClearNotification ends it when the push is
        // swiped away.
        FlurryTracker.logTimedEventWithType("desk_push_notification", logoTag + "");
    }

    /**
     * logoTag values 0 to 3 each pick an icon; any other value falls back to the same default icon
     * as 0.
     */
    private void setPushIcon(RemoteViews contentView, int logoTag) {
        switch (logoTag) {
            case 0:
                contentView.setImageViewResource(R.id.ivIconTemp,R.mipmap.ic_push_default);
                break;
            case 1:
                contentView.setImageViewResource(R.id.ivIconTemp, R.mipmap.ic_push_event);
                break;
            case 2:
                contentView.setImageViewResource(R.id.ivIconTemp, R.mipmap.ic_push_datasaver);
                break;
            case 3:
                contentView.setImageViewResource(R.id.ivIconTemp, R.mipmap.ic_push_emotion);
                break;
            default:
                contentView.setImageViewResource(R.id.ivIconTemp,R.mipmap.ic_push_default);
        }
    }

    /**
     * Maps the push's type to the notify_type extra that MainActivity receives: 1 gives 11, 2
     * gives 12, and every other value, including 0 and negatives, gives 10.
     */
    private int getPushNotifyType(int type) {
        int pushType = 10;
        switch (type) {
            case 1:
                pushType = 11;
                break;
            case 2:
                pushType = 12;
                break;
        }
        return pushType;
    }

    /**
     * These instance fields are final with constant initializers, so Java treats them as constant
     * variables and the switch statements below can use them as case labels. Each value serves
     * both as a temporary-notification type and as the clear_type sent back on dismissal.
     */
    public final int typeOneKeyWifi = 1;
    public final int typeBoost = 2;

    public final int typeDetect = 3;

    public final int typeNoInternetAction = 7;
    public final int typeInternetErrorAction = 8;
    public final int typeNoInternet = 4;
    public final int typeInternetError = 5;
    public final int typeNewUser = 6;
    public final int typeSettle = 9;
    public final int typePush = 10;


    /**
     * Shows the temporary layout under id 102, with no needShow check and no delete intent, so
     * dismissing it reports nothing to the receiver. Only typeOneKeyWifi attaches the
     * AvailableWifiOtto to the tap intent. The other four handled types get their own tap intents,
     * and unlisted types keep the empty content intent.
     */
    public void showFreeWifiNotification(int type, AvailableWifiOtto availableWifiOtto, String content) {
        if (!AppPreferences.isNotificationOn(appContext)) {
            return;
        }
        RemoteViews rtemp = new RemoteViews(appContext.getPackageName(), R.layout.view_temp_notify);


        updateTempNotifyUI(rtemp, type, content);

        NotificationCompat.Builder builder = createBuilder();
        addTempAction(type, availableWifiOtto, builder);
        builder.setContent(rtemp)
                .setSmallIcon(getEventIcon())
                .setAutoCancel(true);
        Notification notification = builder.build();
        // Overwrites the builder's flags, so the ongoing flag from createBuilder no longer
        // applies.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(102, notification);
    }

    public void cancelSettleNotification() {
        cancelNotification(101);
    }

    /**
     * Posts under id 106. needShow returns true only for typeDetect, so any other type returns
     * here without posting.
     */
    public void showTempNotification(int type, String content) {

        if (!AppPreferences.isNotificationOn(appContext)) {
            return;
        }
        if (!needShow(type)) {
            return;
        }
        NotificationCompat.Builder builder = createBuilder();
        RemoteViews rtemp = new RemoteViews(appContext.getPackageName(), R.layout.view_temp_notify);
        updateTempNotifyUI(rtemp, type, content);
        if (builder == null) {
            createBuilder();
        }
        addTempAction(type, null, builder);

        builder.setContent(rtemp)
                .setSmallIcon(getEventIcon())
                .setAutoCancel(true);
        Notification notification = builder.build();

        Intent buttonIntent = createButtonIntent();

        buttonIntent.putExtra("clear_type", type);
        buttonIntent.putExtra("ButtonId", 50);
        notification.flags = NotificationCompat.FLAG_AUTO_CANCEL;
        // On dismissal this broadcasts ButtonId 50 with the given type as clear_type, which
        // handleClearNotification uses to record the clear time.
        notification.deleteIntent = PendingIntent.getBroadcast(appContext, 0, buttonIntent, 0);// 监听滑动清除
        notificationManager.notify(106, notification);
    }

    /**
     * Follows the same flow as showTempNotification but posts under id 108, so both notifications
     * can be visible at once and cancelTempNotification leaves this one in place.
     */
    public void showSecondaryTempNotification(int type, String content) {

        if (!AppPreferences.isNotificationOn(appContext)) {
            return;
        }
        if (!needShow(type)) {
            return;
        }
        NotificationCompat.Builder builder = createBuilder();
        RemoteViews rtemp = new RemoteViews(appContext.getPackageName(), R.layout.view_temp_notify);
        updateTempNotifyUI(rtemp, type, content);
        if (builder == null) {
            createBuilder();
        }
        addTempAction(type, null, builder);

        builder.setContent(rtemp)
                .setSmallIcon(getEventIcon())
                .setAutoCancel(true);
        Notification notification = builder.build();

        Intent buttonIntent = createButtonIntent();

        buttonIntent.putExtra("clear_type", type);
        buttonIntent.putExtra("ButtonId", 50);
        notification.flags = NotificationCompat.FLAG_AUTO_CANCEL;
        notification.deleteIntent = PendingIntent.getBroadcast(appContext, 0, buttonIntent, 0);// 监听滑动清除
        notificationManager.notify(108, notification);

    }

    /**
     * Decides whether a temporary notification may be shown, and only typeDetect can pass. For
     * that type the first-load date is stored as year and day-of-year joined by a dash, and the
     * notification is allowed on the day after first load.
     */
    private boolean needShow(int type) {
        boolean flag = false;
        switch (type) {

            case typeDetect:
                String data_f = AppPreferences.getFirstLoadAppDate(appContext);
                Calendar c = Calendar.getInstance();
                int curYear = c.get(Calendar.YEAR);
                int curDay = c.get(Calendar.DAY_OF_YEAR);

                int fYear = 0;
                int fDay = 0;
                boolean isWrongFormat = false;
                String data[] = null;
                try {
                    // A null stored value throws here and is treated as an unreadable date.
                    data = data_f.split("-");

                } catch (NullPointerException e) {
                    Logger.info("NotificationHelper", "needShow checkUserType NullPointerException   ");
                    isWrongFormat = true;

                } catch (PatternSyntaxException e) {
                    Logger.info("NotificationHelper", "needShow checkUserType PatternSyntaxException   ");
                    isWrongFormat = true;

                }

                // Requires exactly two parts. Both go straight to Integer.parseInt, so each is
                // expected to be a whole number.
                if (data == null || data.length != 2) {
                    Logger.info("NotificationHelper", "needShow checkUserType data_f = null ");
                    isWrongFormat = true;
                } else {
                    fYear = Integer.parseInt(data[0]);

                    fDay = Integer.parseInt(data[1]);
                }
                Logger.info("NotificationHelper", "needShow curYear = " + curYear + " curDay = " + curDay + " fYear = " + fYear + " fDay = " + fDay);
                // Worked example: stored day 41 of year Y passes when today is day 42 of Y. The
                // second branch covers the year boundary and passes on day 1 of year Y+1 whatever
                // the stored day was. Any other day, including the first-load day itself, fails.
                if (curYear == fYear && curDay - fDay == 1) {
                    flag = true;
                } else if (curYear - fYear == 1 && curDay == 1) {
                    flag = true;
                } else {
                    // An unreadable first-load date also lets the notification through
                    flag = isWrongFormat;
                }
                break;

            default:
                break;
        }
        return flag;
    }

    /**
     * Sets the icon, texts and single visible button for the five handled types; any other type
     * leaves the inflated layout unchanged.
     */
    private void updateTempNotifyUI(RemoteViews rtemp, int notifyType, String content) {
        Logger.debug(TAG, "changeTempNotifyUI notifyType = " + notifyType);
        switch (notifyType) {
            case typeOneKeyWifi:
                setOneKeyUI(rtemp, content);
                break;
            case typeBoost:
                setBoostUI(rtemp, content);
                break;
            case typeDetect:
                setDetectUI(rtemp, content);
                break;

            case typeNoInternet:
                setNoInternetUI(rtemp, content);
                break;
            case typeInternetError:
                setNoAccessUI(rtemp, content);
                break;
        }

    }

    public void cancelWifiNotification() {
        cancelNotification(102);
    }

    public void cancelTempNotification() {
        cancelNotification(106);
    }


    /**
     * Formats content into tvDesc and shows only the tvDetect button. Each set*UI method hides the
     * other three buttons, so exactly one button stays visible.
     */
    private void setDetectUI(RemoteViews rtemp, String content) {
        rtemp.setImageViewResource(R.id.ivIconTemp, R.mipmap.ic_warning_safety);
        String detectInfo = String.format(appContext.getResources().getString(R.string.temp_notify_detect_info), content);
        rtemp.setTextColor(R.id.tvDesc, appContext.getResources().getColor(R.color.purple_7c4d));
        rtemp.setTextViewText(R.id.tvDesc, detectInfo);
        rtemp.setTextViewText(R.id.tvInfo, appContext.getResources().getString(R.string.temp_notify_detect));
        Logger.debug(TAG, "setBoostUI  = " + detectInfo);
        rtemp.setViewVisibility(R.id.tvConnect, View.GONE);
        rtemp.setViewVisibility(R.id.tvBoost, View.GONE);
        rtemp.setViewVisibility(R.id.tvVerify, View.GONE);
        rtemp.setViewVisibility(R.id.tvDetect, View.VISIBLE);

    }

    /**
     * The no-internet and no-access layouts share the icon, colour, description and tvVerify
     * button. They differ only in the info string that content is formatted into.
     */
    private void setNoInternetUI(RemoteViews rtemp, String content) {
        rtemp.setImageViewResource(R.id.ivIconTemp, R.mipmap.ic_wifi_need_verify);
        rtemp.setTextColor(R.id.tvDesc, appContext.getResources().getColor(R.color.yellow_ffa7));
        rtemp.setTextViewText(R.id.tvDesc, appContext.getResources().getString(R.string.temp_notify_connected_no_internet));
        String boostInfo = String.format(appContext.getResources().getString(R.string.temp_notify_connected_need_verify_info), content);
        rtemp.setTextViewText(R.id.tvInfo, boostInfo);
        Logger.debug(TAG, "setBoostUI  = " + boostInfo);
        rtemp.setViewVisibility(R.id.tvConnect, View.GONE);
        rtemp.setViewVisibility(R.id.tvBoost, View.GONE);
        rtemp.setViewVisibility(R.id.tvDetect, View.GONE);
        rtemp.setViewVisibility(R.id.tvVerify, View.VISIBLE);
    }


    private void setNoAccessUI(RemoteViews rtemp, String content) {
        rtemp.setImageViewResource(R.id.ivIconTemp, R.mipmap.ic_wifi_need_verify);
        rtemp.setTextColor(R.id.tvDesc, appContext.getResources().getColor(R.color.yellow_ffa7));
        rtemp.setTextViewText(R.id.tvDesc, appContext.getResources().getString(R.string.temp_notify_connected_no_internet));
        String boostInfo = String.format(appContext.getResources().getString(R.string.temp_notify_connected_no_access_info), content);
        rtemp.setTextViewText(R.id.tvInfo, boostInfo);
        Logger.debug(TAG, "setBoostUI  = " + boostInfo);
        rtemp.setViewVisibility(R.id.tvConnect, View.GONE);
        rtemp.setViewVisibility(R.id.tvBoost, View.GONE);
        rtemp.setViewVisibility(R.id.tvDetect, View.GONE);
        rtemp.setViewVisibility(R.id.tvVerify, View.VISIBLE);
    }

    /**
     * Formats content into tvInfo and leaves tvBoost as the only visible button.
     */
    private void setBoostUI(RemoteViews rtemp, String content) {
        rtemp.setImageViewResource(R.id.ivIconTemp, R.mipmap.ic_waring_signal);
        rtemp.setTextColor(R.id.tvDesc, appContext.getResources().getColor(R.color.pink_f26d));
        rtemp.setTextViewText(R.id.tvDesc, appContext.getResources().getString(R.string.temp_notify_boost));
        String boostInfo = String.format(appContext.getResources().getString(R.string.temp_notify_boost_info), content);
        Logger.debug(TAG, "setBoostUI  = " + boostInfo);
        rtemp.setTextViewText(R.id.tvInfo, boostInfo);
        rtemp.setViewVisibility(R.id.tvConnect, View.GONE);
        rtemp.setViewVisibility(R.id.tvVerify, View.GONE);
        rtemp.setViewVisibility(R.id.tvBoost, View.VISIBLE);
        rtemp.setViewVisibility(R.id.tvDetect, View.GONE);
    }

    /**
     * Formats content into tvInfo and leaves tvConnect as the only visible button.
     */
    private void setOneKeyUI(RemoteViews rtemp, String content) {
        rtemp.setImageViewResource(R.id.ivIconTemp, R.mipmap.ic_onkey_wifi);
        rtemp.setTextColor(R.id.tvDesc, appContext.getResources().getColor(R.color.purple_651f));
        rtemp.setTextViewText(R.id.tvDesc, appContext.getResources().getString(R.string.temp_notify_one_key_connect));
        String onekeyInfo = String.format(appContext.getResources().getString(R.string.temp_notify_one_key_info), content);
        rtemp.setTextViewText(R.id.tvInfo, onekeyInfo);
        Logger.debug(TAG, "setBoostUI  = " + onekeyInfo);
        rtemp.setViewVisibility(R.id.tvConnect, View.VISIBLE);
        rtemp.setViewVisibility(R.id.tvBoost, View.GONE);
        rtemp.setViewVisibility(R.id.tvVerify, View.GONE);
        rtemp.setViewVisibility(R.id.tvDetect, View.GONE);
    }

    /**
     * Sets the tap target for each temporary type and starts a timed analytics event for every
     * type except typeBoost; handleClearNotification ends the matching event on dismissal.
     * Unlisted types keep the empty content intent from createBuilder.
     */
    private void addTempAction(int type, AvailableWifiOtto availableWifiOtto, NotificationCompat.Builder builder) {

        switch (type) {
            case typeOneKeyWifi:
                FlurryTracker.logTimedEvent("desk_notification_freewifi");
                addFreeWifiIntent(availableWifiOtto, builder);
                break;
            case typeBoost:
                addConnectedIntent(builder);
                break;

            case typeDetect:
                FlurryTracker.logTimedEvent("desk_notification_safe_detect");
                addDetectIntent(builder);
                break;
            case typeNoInternet:
                FlurryTracker.logTimedEvent("desk_notification_nointernet");
                addNoInternetIntent(builder);
                break;
            case typeInternetError:
                FlurryTracker.logTimedEvent("desk_notification_internet_error");
                addInternetErrorIntent(builder);
                break;
        }
    }

    /**
     * A tap opens MainActivity with notify_type 7, the value of typeNoInternetAction.
     */
    private void addNoInternetIntent(NotificationCompat.Builder builder) {
        //intent
        Intent intent = new Intent(appContext, MainActivity.class)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setAction(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("notify_type", 7);
        //pendingintent
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 9, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
    }

    /**
     * A tap opens MainActivity with notify_type 8, the value of typeInternetErrorAction.
     */
    private void addInternetErrorIntent(NotificationCompat.Builder builder) {
        //intent
        Intent intent = new Intent(appContext, MainActivity.class)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setAction(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("notify_type", 8);
        //pendingintent
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 9, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
    }

    /**
     * A boost tap opens MainActivity with notify_type 4 under request code 5. With
     * FLAG_UPDATE_CURRENT, a pending intent that reuses a request code and matching intent has its
     * extras overwritten, so each target's request code decides which other targets it can
     * disturb.
     */
    private void addConnectedIntent(NotificationCompat.Builder builder) {
        //intent
        Intent intent = new Intent(appContext, MainActivity.class)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setAction(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("notify_type", 4);
        //pendingintent
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
    }

    /**
     * A detect tap opens MainActivity with notify_type 5 under request code 4.
     */
    private void addDetectIntent(NotificationCompat.Builder builder) {
        //intent
        Intent intent = new Intent(appContext, MainActivity.class)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setAction(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("notify_type", 5);
        //pendingintent
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
    }

    //一键连接
    private void addFreeWifiIntent(AvailableWifiOtto availableWifiOtto, NotificationCompat.Builder builder) {
        //intent
        Intent intent = new Intent(appContext, MainActivity.class)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setAction(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The offer travels as a putExtra value, so its type must be Serializable or Parcelable
        // for the call to compile; a null value is stored as null.
        intent.putExtra("notify_type", 1);
        intent.putExtra("one_key_connect", availableWifiOtto);
        //pendingintent
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 6, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
    }


    /**
     * Rebuilds the ongoing notification and reposts it under id 101, replacing the previous copy.
     * It is skipped when notifications are off or AppPreferences.isFirst is true. State is
     * refreshed first so the views read current values from AppPreferences.
     */
    public void showSettleNotification() {
        if (!AppPreferences.isNotificationOn(appContext) || AppPreferences.isFirst(appContext)) {
            return;
        }
        updateNotificationContent();
        RemoteViews rl = new RemoteViews(appContext.getPackageName(), R.layout.view_settle_notify);
        fillSettleViews(rl);
        NotificationCompat.Builder builder = createBuilder();
        bindSettleActions(rl, builder);

        builder.setContent(rl).setAutoCancel(false)
                .setSmallIcon(getStatusBarIcon());
        Notification notification = builder.build();
        // Only the ongoing flag remains, replacing the auto-cancel state from the builder;
        // cancelSettleNotification removes the notification.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(101, notification);
    }


    /**
     * Uses the first FlowRecord returned for the current time, or a zeroed placeholder when there
     * is none, so an empty database shows a figure of zero.
     */
    private void fillSettleViews(RemoteViews rl) {
        List<FlowRecord> datas = WifiDatabaseHelper.getInstance(appContext).getFlowMonitorsByTime(System.currentTimeMillis());
        FlowRecord flowRecord = new FlowRecord();
        if (datas != null && !datas.isEmpty()) {
            flowRecord = datas.get(0);
        } else {
            flowRecord.setStart(Long.valueOf(0));
            flowRecord.setDownload(Long.valueOf(0));
            flowRecord.setEnd(Long.valueOf(0));
            flowRecord.setUpload(Long.valueOf(0));
            flowRecord.setName(TimeUtils.formatRecordName(System.currentTimeMillis()));
            flowRecord.setLabel(TimeUtils.formatRecordLabel(System.currentTimeMillis()));
            flowRecord.setEnabled(false);
            flowRecord.setId(Long.valueOf(0));

        }
        // Only the upload total is shown; formatFileSize returns the number at index 0 and its
        // unit at index 1.
        String[] result = CommUtil.formatFileSize(flowRecord.getUpload());
        String flowNum = result[0];
        String flowUnit = result[1];
        Logger.debug(TAG, "flowNum   = " + flowNum + "  flowUnit  = " + flowUnit);

        rl.setTextViewText(R.id.tvFlowCount, flowNum);
        rl.setTextViewText(R.id.tvUnit, flowUnit);

        // The data icon reflects NetworkUtils.isMobileDataEnabled directly, while the Wi-Fi icon
        // reads the preference stored by updateNotificationContent.
        rl.setImageViewResource(R.id.ivDatausage, NetworkUtils.isMobileDataEnabled(appContext) ?
                R.mipmap.ic_datausage2_on : R.mipmap.ic_datausage2_off);
        //显示wifi开关状态
        rl.setImageViewResource(R.id.ivWifiSwitch, AppPreferences.isWifiStateEnabled(appContext) ? R.mipmap.ic_wifi_on : R.mipmap.ic_wifi_off);

        boolean wifiIsEnabed = AppPreferences.isWifiStateEnabled(appContext);
        Logger.debug(TAG, "ismobiledataswitchopen = " + NetworkUtils.isMobileDataEnabled(appContext) + "wifi state = " + AppPreferences.isWifiStateEnabled(appContext) + " wifiIsEnabled = " + wifiIsEnabed);
        // When Wi-Fi is off, the stored title and name are reset to the disconnected texts before
        // being read back below, overriding what updateNotificationContent stored.
        if (!wifiIsEnabed) {
            AppPreferences.setNotificationTitle(appContext, appContext.getString(R.string.notification_disconnected_title));
            AppPreferences.setWifiConnectedName(appContext, appContext.getString(R.string.notification_connectble_content));
        }

        // A stored name that CommUtil.isSameSsid matches with "0x" is displayed as an empty name.
        if (CommUtil.isSameSsid("0x", AppPreferences.getWifiConnectedName(appContext))) {
            rl.setTextViewText(R.id.tvWifiName, "");
        } else {
            rl.setTextViewText(R.id.tvWifiName, AppPreferences.getWifiConnectedName(appContext));
        }

        rl.setTextViewText(R.id.tvTitle, AppPreferences.getNotificationTitle(appContext));
    }

    /**
     * Binds the click targets. When FastClickUtil reports a fast click nothing is bound, so the
     * rebuilt notification has no button targets and keeps the empty content intent.
     */
    private void bindSettleActions(RemoteViews rl, NotificationCompat.Builder builder) {
        if (FastClickUtil.isFastClick()) {
            return;
        }

        // The switch buttons broadcast back to ButtonBroadcastReceiver. Request codes 20 and 30
        // equal their ButtonId values, so the two broadcasts are separate pending intents, each
        // with its own extra.
        Intent buttonIntent = createButtonIntent();
        //wifi switch button
        buttonIntent.putExtra("ButtonId", 20);
        rl.setOnClickPendingIntent(R.id.ivWifiSwitch, PendingIntent.getBroadcast(appContext, 20, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        //流量使用
        bindUsageClick(rl, builder);

        // With dataReady the data icon toggles mobile data through the receiver; otherwise it
        // opens a system settings screen.
        boolean gprsIsEnabed = dataReady;
        //gprs switch button
        if (gprsIsEnabed) {
            buttonIntent.putExtra("ButtonId", 30);
            rl.setOnClickPendingIntent(R.id.ivDatausage, PendingIntent.getBroadcast(appContext, 30, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        } else {
            bindDataUsageClick(rl, builder);
        }
        // Called last, so a tap on the notification body opens MainActivity with notify_type 0,
        // overriding the setContentIntent calls made by bindUsageClick and bindDataUsageClick.
        bindWifiInfoClick(rl, builder);
    }

    private void bindWifiInfoClick(RemoteViews rl, NotificationCompat.Builder builder) {
        //intent
        Intent intent = new Intent(appContext, MainActivity.class)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setAction(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("notify_type", 0);
        // Connection state for analytics: 1 when connected, 2 when Wi-Fi is on but not connected,
        // 3 when Wi-Fi is off; see getConnectState.
        intent.putExtra("notify_type_flurry", getConnectState(appContext));
        //pendingintent
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        rl.setOnClickPendingIntent(R.id.rlWifiInfo, contentIntent);
        builder.setContentIntent(contentIntent);
    }

    private void bindUsageClick(RemoteViews rl, NotificationCompat.Builder builder) {
        //intent
        Intent intent = new Intent(appContext, MainActivity.class)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setAction(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The usage area opens MainActivity with notify_type 6 under request code 8.
        intent.putExtra("notify_type", 6);
        //pendingintent
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 8, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        rl.setOnClickPendingIntent(R.id.rlUsage, contentIntent);
        builder.setContentIntent(contentIntent);
    }

    /**
     * Picks a settings screen by API level. API 21 and above try the data-usage summary in the
     * system settings app and fall back to wireless settings if it does not resolve; API 11 to 20
     * use wireless settings; older releases use the WirelessSettings component with a VIEW action.
     */
    private void bindDataUsageClick(RemoteViews rl, NotificationCompat.Builder builder) {
        Intent wifiIntent;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            wifiIntent = new Intent(Intent.ACTION_MAIN);
            wifiIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
            wifiIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (wifiIntent.resolveActivity(appContext.getPackageManager()) == null) {
                wifiIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            wifiIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        } else {
            wifiIntent = new Intent();
            final ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
            wifiIntent.setComponent(cn);
            wifiIntent.setAction("android.intent.action.VIEW");
        }
        // Binds only when the intent resolves to an exported activity; otherwise the data icon is
        // left with no click target.
        if (wifiIntent.resolveActivity(appContext.getPackageManager()) != null) {
            ActivityInfo activity = wifiIntent.resolveActivityInfo(appContext.getPackageManager(), wifiIntent.getFlags());
            if (activity != null && activity.exported) {
                //pendingintent
                PendingIntent contentIntent = PendingIntent.getActivity(appContext, 7, wifiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                rl.setOnClickPendingIntent(R.id.ivDatausage, contentIntent);
                builder.setContentIntent(contentIntent);
            }
        }
    }

    /**
     * Runs on the main thread for each broadcast of the connect action. ButtonId 50 is a
     * swipe-dismissal, 20 the Wi-Fi switch and 30 the data switch; a missing ButtonId reads as 0
     * and does nothing.
     */
    public class ButtonBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug(TAG, "ButtonBoradcastReceiver   " + action);

            // Acts only when isOwnIntent accepts the sender extra; other broadcasts of this action
            // are ignored.
            if (action.equals("com.notifications.intent.action.connect") && isOwnIntent(intent)) {
                int buttonId = intent.getIntExtra("ButtonId", 0);

                switch (buttonId) {
                    case 50:
                        handleClearNotification(intent);
                        break;
                    case 20:
                        Logger.debug(TAG, "wifi switch is click");
                        toggleWifi(context);
                        break;
                    case 30:
                        Logger.verbose(TAG, "gprs switch is click");
                        // Checks dataReady again, because SIM or data state can change after the
                        // notification was built.
                        if (dataReady) {
                            toggleMobileData(context);
                        }

                    default:
                        break;
                }
            }
        }

    }

    /**
     * Wraps an empty Intent in an activity PendingIntent under request code 0, passing the given
     * flag through unchanged.
     */
    public PendingIntent createEmptyPendingIntent(int pendingFlag) {
        Intent main = new Intent();
        PendingIntent pending = PendingIntent.getActivity(appContext, 0, main, pendingFlag);
        return pending;
    }

    /**
     * Setting the package limits delivery to receivers in this app, and the sender extra is the
     * marker that isOwnIntent checks.
     */
    private Intent createButtonIntent() {
        Intent buttonIntent = new Intent("com.notifications.intent.action.connect");
        buttonIntent.setPackage(appContext.getPackageName());
        buttonIntent.putExtra("sender", createEmptyPendingIntent(0));
        return buttonIntent;
    }

    /**
     * getTargetPackage gives the package that created the PendingIntent; a missing sender extra or
     * one created by another package returns false.
     */
    private boolean isOwnIntent(Intent intent) {
        PendingIntent sender = intent.getParcelableExtra("sender");
        return sender != null && appContext.getPackageName().equals(sender.getTargetPackage());
    }

    /**
     * Fast repeated taps are dropped. Only the DISABLED and ENABLED states switch Wi-Fi; while it
     * is enabling, disabling or unknown, the tap does nothing.
     */
    private void toggleWifi(Context context) {
        Logger.debug(TAG, "changeWifiState   " + AppPreferences.isWifiStateEnabled(context));
        if (FastClickUtil.isFastClick()) {
            return;
        }

        switch (wifiHelper.getWifiState()) {
            case WifiManager.WIFI_STATE_DISABLED:
                FlurryTracker.logEventWithPosition("desk_notification_guding_click_wifi", "on");
                wifiHelper.enableWifi();
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                FlurryTracker.logEventWithPosition("desk_notification_guding_click_wifi", "off");
                wifiHelper.disableWifi();
                break;
        }
    }


    /**
     * From API 21 the status-bar icon is used, and earlier releases use the launcher icon;
     * getSmallIcon returns the same pair.
     */
    private int getStatusBarIcon() {
        boolean isUseWhiteIcon = Build.VERSION.SDK_INT >= 21;
        return isUseWhiteIcon ? R.mipmap.ic_statusbar : R.mipmap.ic_launcher;
    }

    private int getEventIcon() {
        boolean isUseWhiteIcon = Build.VERSION.SDK_INT >= 21;
        return isUseWhiteIcon ? R.mipmap.ic_statusbaricon_event : R.mipmap.ic_launcher;
    }

    private int getSmallIcon() {
        boolean isUseWhiteIcon = Build.VERSION.SDK_INT >= 21;
        return isUseWhiteIcon ? R.mipmap.ic_statusbar : R.mipmap.ic_launcher;
    }


    /**
     * Handles a dismissal by clear_type. typeOneKeyWifi through typeInternetError save a clear
     * time under their own key, and all except typeBoost also end a timed event and log a clean
     * event. typePush, 8 and typeNewUser only log. A missing clear_type reads as -1 and matches no
     * case.
     */
    private void handleClearNotification(Intent intent) {
        int notifyType = intent.getIntExtra("clear_type", -1);
        Logger.debug(TAG, "clear_noticifation notifyType = " + notifyType);
        switch (notifyType) {
            case typeOneKeyWifi:
                FlurryTracker.endTimedEvent("desk_notification_freewifi");
                FlurryTracker.logEvent("desk_notification_freewifi_clean");
                AppPreferences.saveNotificationClearTime(appContext, "one_key_connect");
                break;
            case typeBoost:
                AppPreferences.saveNotificationClearTime(appContext, "boost");
                break;
            case typeDetect:
                FlurryTracker.endTimedEvent("desk_notification_safe_detect");
                FlurryTracker.logEvent("desk_notification_safe_detect_clean");
                AppPreferences.saveNotificationClearTime(appContext, "detect");
                break;
            case typeNoInternet:
                FlurryTracker.endTimedEvent("desk_notification_nointernet");
                FlurryTracker.logEvent("desk_notification_nointernet_clean");
                AppPreferences.saveNotificationClearTime(appContext, "connected_need_verify");
                break;
            case typeInternetError:
                FlurryTracker.endTimedEvent("desk_notification_internet_error");
                FlurryTracker.logEvent("desk_notification_internet_error_clean");
                AppPreferences.saveNotificationClearTime(appContext, "connected_no_access");
                break;
            case typePush:
                // When the extra is absent, logoTag defaults to 0, matching the push's default
                // icon.
                int logoTag = intent.getIntExtra("logoTag", 0);
                FlurryTracker.endTimedEventWithType("desk_push_notification", logoTag + "");
                FlurryTracker.logEventWithType("desk_push_notification_clean", logoTag + "");
                break;

            case 8:
                FlurryTracker.endTimedEvent("desk_lock_notification_lockscreen");
                FlurryTracker.logEvent("desk_lock_notification_lockscreen_clean");
                break;
            case typeNewUser:
                FlurryTracker.endTimedEvent("ds_desk_notification_newuser");
                FlurryTracker.logEvent("ds_desk_notification_newuser_clean");
                break;
        }
    }


    /**
     * Sets mobile data to the opposite of its current state through CommUtil.setMobileDataEnabled.
     */
    public void toggleMobileData(Context context) {
        boolean mobileDataEnabled = NetworkUtils.isMobileDataEnabled(appContext);
        CommUtil.setMobileDataEnabled(context, !mobileDataEnabled);
    }

    /**
     * Nested check: enabled and connected gives 1, enabled but not connected gives 2, and disabled
     * gives 3 regardless of connection.
     */
    private int getConnectState(Context context) {

        if (wifiHelper.isWifiEnabled()) {
            if (wifiHelper.isWifiConnected()) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return 3;
        }
    }
}
