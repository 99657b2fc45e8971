package com.lanrolin.utils.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lanrolin.db.AppDao;
import com.lanrolin.db.BaseRecord;
import com.lanrolin.db.BlackListDao;
import com.lanrolin.db.CDao;
import com.lanrolin.db.DataConsumeDao;
import com.lanrolin.db.FlowMonitorDao;
import com.lanrolin.db.FlowRecord;
import com.lanrolin.db.Gallipot;
import com.lanrolin.db.GallipotDao;
import com.lanrolin.db.GallipotDaoMaster;
import com.lanrolin.db.GallipotDaoSession;
import com.lanrolin.db.GallipotOpenHelper;
import com.lanrolin.db.LogWifi;
import com.lanrolin.db.LogWifiDao;
import com.lanrolin.db.MyWifi;
import com.lanrolin.db.MyWifiDao;
import com.lanrolin.db.SignalCheck;
import com.lanrolin.db.SignalCheckDao;
import com.lanrolin.db.Traffic;
import com.lanrolin.db.TrafficDao;
import com.lanrolin.db.TrafficRecord;
import com.lanrolin.db.UsageRecord;
import com.lanrolin.db.WifiDaoMaster;
import com.lanrolin.db.WifiDaoSession;
import com.lanrolin.db.WifiRecord;
import com.lanrolin.jni.GallipotUtil;
import com.lanrolin.model.api.SortWifiList;
import com.lanrolin.model.app.NamePair;
import com.lanrolin.utils.AppState;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.TimeUtils;
import com.lanrolin.utils.AesCipher;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiDatabaseHelper {

    private FlowMonitorDao flowMonitorDao;
    private MyWifiDao myWifiDao;
    private LogWifiDao logWifiDao;
    private AppDao appDao;
    private SignalCheckDao signalCheckDao;
    /**
     * A shared SimpleDateFormat instance. The class itself is not thread-safe.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    private TrafficDao trafficDao;
    private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
    private DataConsumeDao dataConsumeDao;
    private WifiDaoMaster daoMaster;
    private WifiDaoSession daoSession;

    private GallipotDao gallipotDao;

    private BlackListDao blackListDao;
    private CDao connectedDao;

    /**
     * Constants for the random multipliers used by the traffic methods: 32 to 63 for the first
     * pair, 160 to 319 for the second.
     */
    private final int randomScale1 = 64;
    private final int randomOffset1 = 32;
    private final int randomScale2 = 320;
    private final int randomOffset2 = 160;

    private static Context appContext;
    private GallipotDaoMaster daoMasterGallipot;
    private GallipotDaoSession daoSessionGallipot;

    private WifiDatabaseHelper(Context context) {

        // Only the application context is kept in the static field, so no shorter-lived context is
        // held for the lifetime of the process. The first caller's context is used.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        WifiDaoSession daoSession = getDaoSession(appContext);
        Logger.info("DBHelper", " daoSession = " + daoSession);
        flowMonitorDao = daoSession.getFlowMonitorDao();
        myWifiDao = daoSession.getMyWifiDao();
        logWifiDao = daoSession.getLogWifiDao();
        signalCheckDao = daoSession.getSignalCheckDao();
        appDao = daoSession.getAppDao();
        trafficDao = daoSession.getTrafficDao();
        dataConsumeDao = daoSession.getDataConsumeDao();
        blackListDao = daoSession.getBlackListDao();
        connectedDao = daoSession.getCDao();
        // If opening the gallipot database fails, gallipotDao stays null. The gallipot methods
        // then return "" or null, or do nothing.
        try {
            GallipotDaoSession daoSessionGallipot = getDaoSessionGallipot(appContext);
            gallipotDao = daoSessionGallipot.getGallipotDao();
        } catch (IOException e) {
            Logger.info("DBHelper", "IOException e = " + e);
            gallipotDao = null;
            e.printStackTrace();
        }

    }

    private static void logTrace(String s) {

    }

    public WifiDaoMaster getDaoMaster(Context context) {
        logTrace("getDaoMaster");
        if (daoMaster == null) {
            WifiDaoMaster.WifiDevOpenHelper helper = new WifiDaoMaster.WifiDevOpenHelper(context,
                    "offline", null);
            daoMaster = new WifiDaoMaster(helper.getReadableDatabase());
        }
        return daoMaster;
    }

    public GallipotDaoMaster getDaoMasterGallipot(Context context) throws IOException {
        logTrace("getDaoMasterGallipot");
        if (daoMasterGallipot == null) {
            GallipotDaoMaster.GallipotDevOpenHelper helper = new GallipotOpenHelper(context,
                    "offline_gallipot", null);
            daoMasterGallipot = new GallipotDaoMaster(helper.getReadableDatabase());
        }
        return daoMasterGallipot;
    }

    public WifiDaoSession getDaoSession(Context context) {
        logTrace("getDaoSession");
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = getDaoMaster(context);
            }
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    public GallipotDaoSession getDaoSessionGallipot(Context context) throws IOException {
        logTrace("getDaoSessionGallipot");
        if (daoSessionGallipot == null) {
            if (daoMasterGallipot == null) {
                daoMasterGallipot = getDaoMasterGallipot(context);
            }
            daoSessionGallipot = daoMasterGallipot.newSession();
        }
        return daoSessionGallipot;
    }

    private static volatile WifiDatabaseHelper instance;

    /**
     * Double-checked locking. The volatile field ensures other threads see a fully constructed
     * instance.
     */
    public static WifiDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (WifiDatabaseHelper.class) {
                if (instance == null) {
                    instance = new WifiDatabaseHelper(context);
                }
            }
        }
        return instance;
    }
    public void deleteGallipotWifi(String bssid, String ssid) {
        if (gallipotDao != null) {
            // The key is built with ssid first, although this method takes bssid first. Deletes
            // and lookups must use the same order.
            gallipotDao.getDatabase().execSQL("delete from gallipot where " + GallipotDao.Properties.firstColumn
                    .columnName + "=?", new Object[]{GallipotUtil.getKey(ssid, bssid)});
        }
    }

    public String getGallipotPwd(String bssid, String ssid) {
        String galpot = "";
        if (gallipotDao == null) {
            galpot = "";
        } else {
            // 构建查询查询构建器
            QueryBuilder<Gallipot> queryBuilder = gallipotDao.queryBuilder();
            // where selection条件
            queryBuilder.where(GallipotDao.Properties.firstColumn
                    .eq(GallipotUtil.getKey(ssid, bssid)));
            // 查询
            List<Gallipot> list = queryBuilder.list();
            // 在GreenDao中, 查询结果的数据类型是组集合
            if (list != null && list.size() > 0) {
                // The first matching row's password is decrypted with a key derived from the same
                // ssid and bssid. "" is returned when the table is unavailable or has no row.
                galpot = AesCipher.decrypt(list.get(0).getPassword(), GallipotUtil
                        .getPwdKey(ssid, bssid));
            }
        }
        return galpot;
    }

    public List<FlowRecord> getFlowMonitorsByTime(long timestamp) {
        // 构建查询查询构建器
        QueryBuilder<FlowRecord> queryBuilder = flowMonitorDao.queryBuilder();
        // where selection条件
        QueryBuilder<FlowRecord> where = queryBuilder.where(FlowMonitorDao.Properties.dateColumn
                .eq(TimeUtils.toDayString(timestamp)));

        // 查询
        Query<FlowRecord> build = where.build();
        // 在GreenDao中, 查询结果的数据类型是组集合
        return build.list();
    }

    public List<FlowRecord> getAllFlowMonitors() {
        return flowMonitorDao.loadAll();
    }

    public void saveFlowMonitor(FlowRecord flowRecord) {
        flowMonitorDao.insertOrReplace(flowRecord);
    }

    public List<LogWifi> getPendingLogWifis() {
        QueryBuilder<LogWifi> queryBuilder = logWifiDao.queryBuilder();
        // where selection条件
        queryBuilder.whereOr(LogWifiDao.Properties.isUpload
                .notEq(true), LogWifiDao.Properties.isUpload.isNull());
        // At most 2000 rows not yet uploaded are returned per call. The rest come back on later
        // calls after markLogWifisUploaded flags these ones.
        queryBuilder.limit(2000);
        // 查询
        Query<LogWifi> build = queryBuilder.build();
        // 在GreenDao中, 查询结果的数据类型是组集合
        List<LogWifi> list = build.list();
        return list;
    }

    public void deleteExcessLogWifis() {

        QueryBuilder<LogWifi> queryBuilder = logWifiDao.queryBuilder();
        long count = queryBuilder.count();
        Logger.info("DBHelper", "deleteLogWifiByLimit count = " + count);
        // Pruning runs in three bands. Above 10000 rows, the whole table is cleared, whether or
        // not rows were uploaded. From 5001 to 10000, only rows already marked uploaded are
        // deleted. At 5000 or fewer, nothing is removed.
        if (count > 10000) {
            logWifiDao.deleteAll();
        } else if (count > 5000) {
            // where() adds the condition to queryBuilder itself. The count logged next is
            // therefore the number of uploaded rows, not the total.
            QueryBuilder<LogWifi> where = queryBuilder.where(LogWifiDao.Properties
                    .isUpload.eq(true));

            Logger.info("DBHelper", "delete count = " + queryBuilder.count());
            List<LogWifi> build = where.list();
            logWifiDao.deleteInTx(build);

        }
    }


    //如果记录大于15米，没提交过就触发自动提交，状态发生变化不提交(无论状态变化大小)
    public void insertOrReplaceLogWifi(LogWifi logWifiModel) {
        // An existing row is found by ssid plus exact bssid, and only the first match is updated.
        QueryBuilder<LogWifi> queryBuilder = logWifiDao.queryBuilder();
        WhereCondition where1 = LogWifiDao.Properties.ssid.eq(logWifiModel.getSsid());
        WhereCondition where2 = LogWifiDao.Properties.bssid.eq(logWifiModel.getBssid());
        queryBuilder.where(where1, where2);
        List<LogWifi> list = queryBuilder.list();
        logTrace("insertOrReplaceLogWifi getExistWifi size = " + list.size());
        LogWifi existWifi = list.size() == 0 ? null : list.get(0);
        // 更新：已经存在，获取旧值，重新设置新址
        if (existWifi != null) {
            // An empty password on the incoming record never overwrites a stored password.
            if (!TextUtils.isEmpty(logWifiModel.getPassword())) {
                existWifi.setPassword(logWifiModel.getPassword());
            }
            existWifi.setCapabilities(logWifiModel.getCapabilities());
            existWifi.setLevel(logWifiModel.getLevel());
            // The distance check must run before the coordinates below are overwritten, because it
            // compares new against stored values. The upload flag is reset to false only for a
            // move of more than 15 metres. Otherwise the stored flag is kept as it was.
            if (isDistanceExceeded(15, logWifiModel, existWifi)) {
                existWifi.setIsUpload(false);
            }
            existWifi.setLongitude(logWifiModel.getLongitude());
            existWifi.setLatitude(logWifiModel.getLatitude());
            existWifi.setTimestamp(logWifiModel.getTimestamp());
            // The merged stored row replaces the incoming object, so insertOrReplace keeps the
            // existing primary key.
            logWifiModel = existWifi;
        }
        Logger.info("DBHelper", "insertOrReplaceLogWifi logWifi is_upload = " +
                logWifiModel.getIsUpload());
        logWifiDao.insertOrReplace(logWifiModel);
    }

    private boolean isDistanceExceeded(int distance, LogWifi logWifi, LogWifi existWifi) {
        double logwifi_distance = 0;
        // All four coordinate strings must be non-empty, or the distance stays 0 and the result is
        // false. A non-numeric string makes Double.valueOf throw NumberFormatException.
        if (!TextUtils.isEmpty(logWifi.getLatitude()) && !TextUtils.isEmpty(logWifi.getLongitude()) && !TextUtils.isEmpty(existWifi.getLatitude()) && !TextUtils.isEmpty(existWifi.getLongitude())) {
            double lat1 = Double.valueOf(logWifi.getLatitude());
            double long1 = Double.valueOf(logWifi.getLongitude());
            double lat2 = Double.valueOf(existWifi.getLatitude());
            double long2 = Double.valueOf(existWifi.getLongitude());
            // A stored position of exactly 0,0 counts as no position. The distance stays 0, so the
            // move is never treated as exceeded.
            if (!(long2 == 0 && lat2 == 0)) {
                logwifi_distance = CommUtil.calculateDistance(long1, lat1, long2, lat2);
            }
        }
        boolean isExceeded = false;
        // 超过规定值
        if (logwifi_distance > distance) {
            isExceeded = true;
            Logger.info("logwifi", "logwifi_distance =" + logwifi_distance);
        }
        return isExceeded;
    }

    public void insertOrReplaceLogWifis(List<LogWifi> list) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            LogWifi logWifi = list.get(i);
            // && binds tighter than ||. A record is kept when it has a longitude other than "0",
            // or when it has a non-empty password regardless of longitude.
            if (!TextUtils.isEmpty(logWifi.getLongitude()) && !logWifi.getLongitude()
                    .equals("0") || !TextUtils.isEmpty(logWifi.getPassword())) {
                insertOrReplaceLogWifi(logWifi);
            }
        }
    }

    public void markLogWifisUploaded(List<LogWifi> list) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // Each record is flagged and written back one at a time, outside a transaction.
            list.get(i).setIsUpload(true);
            logWifiDao.insertOrReplace(list.get(i));
        }
    }

    public MyWifi getExistWifi(String bssid, String ssid) {
        // 去掉bssid最后三位，按前缀模糊匹配
        String _bssid = bssid;
        // Drops the last three characters of the bssid and matches the rest with LIKE '%...%'. For
        // example, "aa:bb:cc:dd:ee:ff" becomes "aa:bb:cc:dd:ee", so any stored bssid containing
        // that prefix and having the same ssid matches, and the first such row is returned. A
        // bssid of three characters or fewer is used whole, and a null bssid throws.
        if (bssid.length() > 3) {
            _bssid = bssid.substring(0, bssid.length() - 3);
        }
        QueryBuilder<MyWifi> queryBuilder = myWifiDao.queryBuilder();
        WhereCondition where1 = MyWifiDao.Properties.bssid.like("%" + _bssid + "%");
        WhereCondition where2 = MyWifiDao.Properties.ssid.eq(ssid);
        queryBuilder.where(where1, where2);
        List<MyWifi> list = queryBuilder.list();
        logTrace("getExistWifi Ssid = " + ssid + " _bssid = " + _bssid + " bssid = " + bssid +
                " size = " + list.size());
        MyWifi existWifi = list.size() == 0 ? null : list.get(0);
        return existWifi;
    }

    public Gallipot getExistWifiGallipot(String bssid, String ssid) {
        Gallipot existWifiGalipot = null;
        if (gallipotDao != null) {
            logTrace("getExistWifiGallipot Ssid = " + ssid);
            // 构建查询查询构建器
            String key = GallipotUtil.getKey(ssid, bssid);
            logTrace("getExistWifiGallipot Ssid = " + ssid + " key = " + key);
            QueryBuilder<Gallipot> queryBuilder = gallipotDao.queryBuilder();
            // where selection条件
            queryBuilder.where(GallipotDao.Properties.firstColumn
                    .eq(key));
            // 查询
            List<Gallipot> list = queryBuilder.list();
            logTrace("getExistWifiGallipot Ssid = " + ssid + " size = " + list.size());
            // 在GreenDao中, 查询结果的数据类型是组集合
            existWifiGalipot = list.size() == 0 ? null : list.get(0);
        }
        return existWifiGalipot;
    }


    /**
     * State is 0 when there is no record or nothing was detected, 1 when detected on the first
     * check only, and 2 when detected on the second check too.
     */
    public int getSignalCheckState(String bssid, String ssid) {
        int state = 0;
        SignalCheck signalCheck = getExistSignalCheck(bssid, ssid);
        Logger.debug("DBHelper", "signalCheck = " + signalCheck);
        if (signalCheck != null) {
            boolean is_signal_detected = signalCheck.getIsSignalDetected();
            boolean is_signal_detected_again = signalCheck.getIsSignalBoosted();
            if (is_signal_detected) {
                if (!is_signal_detected_again) {
                    state = 1;
                } else {
                    state = 2;
                }
            }
        }
        return state;
    }

    private SignalCheck getExistSignalCheck(String bssid, String ssid) {
        QueryBuilder<SignalCheck> queryBuilder = signalCheckDao.queryBuilder();
        WhereCondition where1 = SignalCheckDao.Properties.bssid.eq(bssid);
        WhereCondition where2 = SignalCheckDao.Properties.ssid.eq(ssid);
        queryBuilder.where(where1, where2);
        List<SignalCheck> list = queryBuilder.list();
        Logger.debug("DBHelper", "getExitSignalChecks signal list size = " + list.size());
        SignalCheck existWifi = list.size() == 0 ? null : list.get(0);
        return existWifi;
    }

    public void insertOrReplaceSignalCheck(String bssid, String ssid, boolean is_signal_detected) {
        SignalCheck existWifi = getExistSignalCheck(bssid, ssid);
        Logger.debug("DBHelper", "signalCheck = " + existWifi);
        SignalCheck signalCheckModel;
        if (existWifi == null) {
            signalCheckModel = new SignalCheck();
        }else{
            signalCheckModel = existWifi;
        }
        signalCheckModel.setBssid(bssid);
        signalCheckModel.setSsid(ssid);
        // 是否第二次检查
        signalCheckModel.setIsSignalBoosted(false);
        signalCheckModel.setIsSignalDetected(is_signal_detected);
        signalCheckDao.insertOrReplace(signalCheckModel);
    }

    public void updateSignalDetected(String bssid, String ssid, boolean is_signal_detected_again) {
        SignalCheck existWifi = getExistSignalCheck(bssid, ssid);
        Logger.debug("DBHelper", "signalCheck = " + existWifi);
        if (existWifi != null) {
            boolean is_signal_detected = existWifi.getIsSignalDetected();
            Logger.debug("DBHelper", "is_signal_detected = " + is_signal_detected);
            // 第一次检测到过，才更新第二次检测结果
            if (is_signal_detected) {
                existWifi.setIsSignalBoosted(is_signal_detected_again);
                signalCheckDao.insertOrReplace(existWifi);
            }
        }

    }

    public boolean isInBlackList(String ssid, String bssid) {
        QueryBuilder<WifiRecord> queryBuilder = blackListDao.queryBuilder();
        // where selection条件

        WhereCondition where = BlackListDao.Properties.ssidColumn.eq(ssid.replaceAll("\"", ""));
        WhereCondition eq2 = BlackListDao.Properties.bssidColumn.eq(bssid);
        // Only rows with state 1 count as blacklisted. addBlackList always writes state 1.
        WhereCondition eq3 = BlackListDao.Properties.stateColumn.eq(Integer.valueOf(1));
        queryBuilder.where(where, eq2, eq3);
        // 查询
        List<WifiRecord> list = queryBuilder.list();
        return list != null && list.size() > 0;
    }

    public void addBlackList(String ssid, String bssid) {
        WifiRecord blackWifi = new WifiRecord();
        blackWifi.setSsid(ssid.replaceAll("\"", ""));
        blackWifi.setBssid(bssid);
        blackWifi.setState(Integer.valueOf(1));
        blackListDao.insertOrReplace(blackWifi);
    }

    public void saveMyWifi(MyWifi wifiModel) {
        myWifiDao.insertOrReplace(wifiModel);
    }

    public synchronized void insertOrReplaceWifiThread(final String ssid,
                                           final String bssid,
                                           final String capabilities,
                                           final String lp, final int wifiId) {

        Logger.info("DBHelper", "insertOrReplaceWifiThread wifiInfoModel");
        // The write happens on a new thread. synchronized only covers starting that thread, so two
        // calls can still run their lookup and save concurrently.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //判断是否存在
                MyWifi existWifi = getExistWifi(bssid, ssid);
                MyWifi wifiModel = existWifi != null ? existWifi : new MyWifi();
                wifiModel.setWifi_id(wifiId);
                wifiModel.setSsid(ssid);
                wifiModel.setCapabilities(capabilities);
                wifiModel.setBssid(bssid);
                wifiModel.setDate(new Date());
                // An empty lp leaves any previously stored lp unchanged on an existing row.
                if (!TextUtils.isEmpty(lp)) {
                    wifiModel.setLp(AesCipher.encrypt
                            (lp, "REPLACE_WITH_AES_KEY"));
                }
                saveMyWifi(wifiModel);
            }
        }).start();

    }

    public void insertOrReplaceServiceWifis(String pk, List<MyWifi> wifiModels, List<SortWifiList> sortWifiModels, String rid) {
        logTrace("pk = " + pk);
        MyWifi wifiModel;
        if (wifiModels != null) {
            int sizeS = wifiModels.size();
            for (int j = 0; j < sizeS; j++) {
                MyWifi existWifi = getExistWifi(wifiModels.get(j).getBssid(), wifiModels.get(j).getSsid());
                wifiModel = existWifi != null ? existWifi : new MyWifi();
                wifiModel.setSsid(wifiModels.get(j).getSsid());
                wifiModel.setBssid(wifiModels.get(j).getBssid());
                wifiModel.setRid(rid);

                StringBuilder sps = new StringBuilder();
                if (wifiModels.get(j).getSps() != null) {
                    for (String sp : wifiModels.get(j).getSps()) {
                        sps.append(sp);
                        // Each sp is followed by "__". For example, ["a", "b"] becomes "a__b__",
                        // and a null list gives an empty string before ",pk" is appended.
                        sps.append("__");
                    }
                }
                // The stored score is kept when no entry in the sort list matches this ssid and
                // bssid.
                int score = wifiModel.getScore() != null ? wifiModel.getScore() : 0;
                score = getServiceScore(wifiModels.get(j).getSsid(), wifiModels.get(j).getBssid(), sortWifiModels, score);
                Logger.info("DBHelper", "insertOrReplaceServiceWifi current_score = " + score + " ssid = " + wifiModels.get(j).getSsid());
                wifiModel.setScore(score);

                // The sp value and pk are joined with a comma before encryption. A null sp is
                // joined as the text "null".
                wifiModel.setSp(AesCipher.encrypt(wifiModels.get(j).getSp() + "," + pk, "REPLACE_WITH_AES_KEY"));
                wifiModel.setSpsString(AesCipher.encrypt(sps.toString() + "," + pk, "REPLACE_WITH_AES_KEY"));
                saveMyWifi(wifiModel);
            }
        }
    }

    private int getServiceScore(String ssid, String bssid, List<SortWifiList> sortWifiModels, int currentScore) {
        if (sortWifiModels != null && !sortWifiModels.isEmpty()) {
            int sizeSort = sortWifiModels.size();
            for (int i = 0; i < sizeSort; i++) {
                SortWifiList sortWifiModel = sortWifiModels.get(i);
                Logger.info("WifiListFragmentInteractorImpl", "getScore sort ssid = " + sortWifiModel.getSsid() + " sort bssid = " + sortWifiModel.getBssid());
                if (CommUtil.isSameSsid(ssid,sortWifiModel.getSsid())
                        && bssid.equals(sortWifiModel.getBssid())) {
                    // Removes the matched entry from the caller's list, so each sort entry scores
                    // at most one wifi and later lookups scan fewer items. The caller's list is
                    // changed by this call. Removing and then breaking at once keeps the index
                    // loop valid.
                    sortWifiModels.remove(sortWifiModel);
                    currentScore = sortWifiModel.getQualityLevel();
                    break;
                }
            }
        }
        return currentScore;
    }

    public synchronized void insertOrReplaceApp(String pName, int status) {

        BaseRecord appModel = getAppByName(pName);
        if (appModel == null) {
            appModel = new BaseRecord();
            appModel.setName(pName);
        }
        appModel.setCount(status);
        appDao.insertOrReplace(appModel);
    }

    public void resetPendingApps() {
        // Moves every app with status -1, the set getPendingDeleteApps returns, to status 1 in one
        // statement.
        String sql = "update app_list set " + AppDao.Properties.statusColumn
                .columnName + "=1 where "
                + AppDao.Properties.statusColumn.columnName + "=-1";
        appDao.getDatabase().execSQL(sql);
    }

    public BaseRecord getAppByName(String pName) {
        // 构建查询查询构建器
        QueryBuilder<BaseRecord> queryBuilder = appDao.queryBuilder();
        // where selection条件
        queryBuilder.where(AppDao.Properties.pNameColumn.eq(pName));
        // 查询
        List<BaseRecord> list = queryBuilder.list();
        Logger.info("DBHelper", "getExistWifi size = " + list.size());
        BaseRecord existWifi = list.size() == 0 ? null : list.get(0);
        return existWifi;
    }

    public List<BaseRecord> getBlockedApps() {
        // 构建查询查询构建器
        QueryBuilder<BaseRecord> queryBuilder = appDao.queryBuilder();
        // where selection条件
        queryBuilder.where(AppDao.Properties.statusColumn
                .eq(Integer.valueOf(0)));
        // 查询
        List<BaseRecord> list = queryBuilder.list();
        return list;
    }

    public List<BaseRecord> getPendingDeleteApps() {
        // 构建查询查询构建器
        QueryBuilder<BaseRecord> queryBuilder = appDao.queryBuilder();
        // where selection条件
        queryBuilder.where(AppDao.Properties.statusColumn
                .eq(Integer.valueOf(-1)));

        // 查询
        List<BaseRecord> list = queryBuilder.list();
        return list;
    }

    public void deleteApp(String pName) {
        BaseRecord existWifi = getAppByName(pName);
        if (existWifi != null) {
            appDao.delete(existWifi);
        }
        // Traffic rows for the package are deleted even when no app row exists.
        deleteTrafficByPackage(pName);
    }

    public void deleteTrafficByPackage(String pName) {
        String sql = "delete from traffic_save where " + TrafficDao.Properties.pName
                .columnName + "=?";
        trafficDao.getDatabase().execSQL(sql, new Object[]{pName});
    }

    public synchronized void insertOrUpdateDailyTraffic(Map<String, Long> connectedApps) {
        if (connectedApps == null || connectedApps.size() == 0) {
            return;
        }
        Date date = new Date();
        // Formatting and then parsing with "yyyy-MM-dd" cuts the current time back to local
        // midnight. Every write for the same day then carries the identical Date, which the
        // equality lookup in getTrafficByDate and the millisecond comparison in
        // getTrafficSumByDate rely on. If parsing fails, date keeps the full current time.
        String dateStr = dayFormat.format(date);
        try {
            date = dayFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        List<Traffic> list = new ArrayList<>();
        // 遍历list
        for (Map.Entry<String, Long> entry : connectedApps.entrySet()) {
            if (entry.getKey() != null) {
                Traffic dailyTraffic = getTrafficByDate
                        (entry.getKey(), date);
                if (dailyTraffic == null) {
                    dailyTraffic = new Traffic();
                    dailyTraffic.setPName(entry.getKey());
                }
                dailyTraffic.setDate(date);
                long save = dailyTraffic.getSave() != null ? dailyTraffic.getSave() : 0;
                if (entry.getValue() != null) {
                    // Adds a random multiple of the raw value. Math.random() * 64 is in [0, 64);
                    // taking it modulo 32 gives [0, 32), and adding 32 gives [32, 64). The (int)
                    // cast truncates only this factor, so the multiplier is a whole number from 32
                    // to 63. For example, a value of 10 adds between 320 and 630 to the day's
                    // total.
                    save += (int) (Math.random() * randomScale1 % randomOffset1 + randomOffset1) * entry.getValue()
                            .longValue();
                }
                // Caps a package's daily total at 100 * 1024 = 102400. This applies after the
                // existing total and the new increment are added, so it bounds the whole day and
                // not just one call.
                if (save > 100 * 1024) {
                    save = 100 * 1024;
                }
                dailyTraffic.setSave(save);
                list.add(dailyTraffic);
            }
        }
        // All rows for this call are written in one transaction.
        trafficDao.insertOrReplaceInTx(list);
    }

    public synchronized void insertOrUpdateDailyTrafficScaled(Map<String, Long>
                                                                      connectedApps) {
        if (connectedApps == null || connectedApps.size() == 0) {
            return;
        }
        Date date = new Date();
        String dateStr = dayFormat.format(date);
        try {
            date = dayFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        List<Traffic> list = new ArrayList<>();
        // 遍历list
        for (Map.Entry<String, Long> entry : connectedApps.entrySet()) {
            if (entry.getKey() != null) {
                Traffic dailyTraffic = getTrafficByDate
                        (entry.getKey(), date);
                if (dailyTraffic == null) {
                    dailyTraffic = new Traffic();
                    dailyTraffic.setPName(entry.getKey());
                }
                dailyTraffic.setDate(date);
                long save = dailyTraffic.getSave() != null ? dailyTraffic.getSave() : 0;
                if (entry.getValue() != null) {
                    // Same scheme with the second constants. Math.random() * 320 % 160 falls in
                    // [0, 160), and adding 160 gives [160, 320), so the whole-number multiplier is
                    // 160 to 319. For example, a value of 10 adds between 1600 and 3190.
                    save += (int) (Math.random() * randomScale2 % randomOffset2 + randomOffset2) * entry.getValue()
                            .longValue();
                }
                // Same 102400 daily cap as the unscaled method.
                if (save > 100 * 1024) {
                    save = 100 * 1024;
                }
                dailyTraffic.setSave(save);
                list.add(dailyTraffic);
            }
        }
        trafficDao.insertOrReplaceInTx(list);
    }

    public Traffic getTrafficByDate(String pName, Date date) {
        // 构建查询查询构建器
        QueryBuilder<Traffic> queryBuilder = trafficDao.queryBuilder();
        WhereCondition where1 = TrafficDao.Properties.pName.eq(pName);
        WhereCondition where2 = TrafficDao.Properties.date.eq(date);
        // where selection条件
        queryBuilder.where(where1, where2);
        // 查询
        List<Traffic> list = queryBuilder.list();
        Logger.info("DBHelper", "getExistTraffic size = " + list.size());
        Traffic existWifi = list.size() == 0 ? null : list.get(0);
        return existWifi;
    }

    public long getTodayTraffic() {
        Date date = new Date();
        String dateStr = dayFormat.format(date);
        try {
            date = dayFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return getTrafficSumByDate(date);
    }

    public long getTrafficSumByDate(Date date) {
        Cursor cursor = null;
        long size = 0;
        try {
            String spl = "select sum(" + TrafficDao.Properties.save
                    .columnName + ") from traffic_save where " + TrafficDao.Properties.date
                    .columnName + "=" + date.getTime();
            cursor = trafficDao.getDatabase().rawQuery(spl, null);
            // An aggregate without GROUP BY always returns one row, even when the table or the day
            // has no rows.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                // Without an alias, the result column is named by its literal expression text,
                // "sum(<column>)". The lookup string must match that expression exactly.
                size = cursor.getLong(cursor.getColumnIndex("sum(" + TrafficDao.Properties.save
                        .columnName + ")"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return size;
    }

    // Sum traffic
    public long getTotalTraffic() {
        Cursor cursor = null;
        long size = 0;
        try {
            String spl = "select sum(" + TrafficDao.Properties.save
                    .columnName + ") from traffic_save";
            cursor = trafficDao.getDatabase().rawQuery(spl, null);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                size = cursor.getLong(cursor.getColumnIndex("sum(" + TrafficDao.Properties.save
                        .columnName + ")"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return size;
    }

    public Map<String, Long> getSavedTrafficByPackage() {
        Cursor cursor = null;
        Map<String, Long> map = new HashMap<>();
        try {
            String spl = "select " + TrafficDao.Properties.pName
                    .columnName + ",sum(" + TrafficDao.Properties.save
                    .columnName + ") from traffic_save group by " + TrafficDao.Properties
                    .pName.columnName;
            cursor = trafficDao.getDatabase().rawQuery(spl, null);
            while (cursor.moveToNext()) {
                String pName = cursor.getString(cursor.getColumnIndex(TrafficDao.Properties
                                .pName.columnName));
                long size = cursor.getLong(cursor.getColumnIndex("sum(" + TrafficDao
                        .Properties.save.columnName + ")"));
                map.put(pName, size);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    public List<NamePair> getTrafficDailyReports() {
        Cursor cursor = null;
        List<NamePair> list = new ArrayList<>();
        try {
            String spl = "select " + TrafficDao.Properties.date.columnName + ",sum("
                    + TrafficDao.Properties.save.columnName + ")"
                    + " from traffic_save group by " + TrafficDao.Properties
                    .date.columnName + " order by " + TrafficDao.Properties.date
                    .columnName;
            cursor = trafficDao.getDatabase().rawQuery(spl, null);
            while (cursor.moveToNext()) {
                long date = cursor.getLong(cursor.getColumnIndex(TrafficDao.Properties
                        .date.columnName));
                long size = cursor.getLong(cursor.getColumnIndex("sum(" + TrafficDao.Properties
                        .save.columnName + ")"));
                String[] formatFileSize = CommUtil.formatFileSize(size);
                Date cDate = new Date(date);
                // getMonth() is 0-based, so it indexes MONTH_NAMES directly. getDate() is the day
                // of the month in the local time zone. For example, a row for 5 March produces
                // MONTH_NAMES[2] + ", 5".
                NamePair namePair = new NamePair(AppState.MONTH_NAMES[cDate.getMonth()]
                        + ", " + cDate.getDate(), formatFileSize[0] + " " + formatFileSize[1]);
                list.add(namePair);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public synchronized void insertOrUpdateMonthlyConsumption(Map<String, Long> consumption) {
        if (consumption == null || consumption.size() == 0) {
            return;
        }
        Date date = new Date();
        // Formatting and parsing with "yyyy-MM" cuts the time back to 00:00 on the first day of
        // the month. That value is the key shared by every record for the month.
        String dateStr = monthFormat.format(date);
        try {
            date = monthFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        List<UsageRecord> list = new ArrayList<>();
        // 遍历list
        for (Map.Entry<String, Long> entry : consumption.entrySet()) {
            if (entry.getKey() != null) {
                UsageRecord dailyTraffic = getConsumptionByDate
                        (entry.getKey(), date);
                if (dailyTraffic == null) {
                    dailyTraffic = new UsageRecord();
                    dailyTraffic.setPName(entry.getKey());
                }
                dailyTraffic.setMonth(date);
                long save = dailyTraffic.getSave() != null ? dailyTraffic.getSave() : 0;
                if (entry.getValue() != null) {
                    // Same 160 to 319 multiplier as the scaled daily method, but monthly totals
                    // have no upper cap and keep growing within the month.
                    save += (int) (Math.random() * randomScale2 % randomOffset2 + randomOffset2) * entry.getValue()
                            .longValue();
                }
                dailyTraffic.setSave(save);
                list.add(dailyTraffic);
            }
        }
        dataConsumeDao.insertOrReplaceInTx(list);
    }

    public UsageRecord getConsumptionByDate(String
                                                        pName, Date
                                                        month) {
        // 构建查询查询构建器
        QueryBuilder<UsageRecord> queryBuilder = dataConsumeDao.queryBuilder();
        WhereCondition where1 = DataConsumeDao.Properties.pNameColumn.eq(pName);
        WhereCondition where2 = DataConsumeDao.Properties.monthColumn.eq(month);
        // where selection条件
        queryBuilder.where(where1, where2);
        // 查询
        List<UsageRecord> list = queryBuilder.list();
        Logger.info("DBHelper", "getExistTraffic size = " + list.size());
        UsageRecord existWifi = list.size() == 0 ? null : list.get(0);
        return existWifi;
    }

    public Map<String, Long> getMonthlyConsumptionMap() {
        Date date = new Date();
        // Must use the same month truncation as insertOrUpdateMonthlyConsumption, or the equality
        // query finds nothing.
        String dateStr = monthFormat.format(date);
        try {
            date = monthFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        QueryBuilder<UsageRecord> queryBuilder = dataConsumeDao.queryBuilder();
        // where selection条件
        queryBuilder.where(DataConsumeDao.Properties.monthColumn
                .eq(date));
        // 查询
        List<UsageRecord> list = queryBuilder.list();
        Map<String, Long> mapRet = new HashMap<>();
        for (UsageRecord model : list) {
            // A row whose save is null would throw here.
            mapRet.put(model.getPName(), model.getSave().longValue());
        }
        return mapRet;
    }

    public List<TrafficRecord> getConnectedRecords(String bssid, String ssid) {
        QueryBuilder<TrafficRecord> queryBuilder = connectedDao.queryBuilder();
        WhereCondition where1 = CDao.Properties.sColumn.eq(ssid);
        WhereCondition where2 = CDao.Properties.bColumn.eq(bssid);
        queryBuilder.where(where1, where2);

        return queryBuilder.list();
    }

    public TrafficRecord insertOrUpdateConnectedInfo(List<TrafficRecord> records, String bssid, String ssid) {
        TrafficRecord cModel = null;
        if (records == null || records.size() == 0) {
            Logger.info("DBHelper", "insertOrUpdateConnectedInfo empty ");
            cModel = new TrafficRecord();
            cModel.setBssid(bssid);
            cModel.setSsid(ssid);
            cModel.setTime(System.currentTimeMillis());
            cModel.setCount(Long.valueOf(1L));
            cModel.setUpdateCount(Integer.valueOf(0));
            connectedDao.insertOrReplace(cModel);
            return cModel;
        } else {
            // The last element of the list is taken as the latest record. The query sets no
            // ordering, so this relies on the order rows come back in.
            TrafficRecord tModel = records.get(records.size() - 1);
            Calendar calendar = Calendar.getInstance();
            int curYear = calendar.get(Calendar.YEAR);
            int curDay = calendar.get(Calendar.DAY_OF_YEAR);
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTimeInMillis(tModel.getTime());
            int lastYear = calendar2.get(Calendar.YEAR);
            int lastDay = calendar2.get(Calendar.DAY_OF_YEAR);
            Logger.info("DBHelper", "insertOrUpdateConnectedInfo curYear = " + curYear + " curDay = " + curDay + " lastYear = " + lastYear + " lastDay = " + lastDay);
            // A new row starts when the current day-of-year is later within the same year, or the
            // year is later. For example, the last row on day 365 and today on day 1 of the next
            // year gives a new row. A time in the future for the same or a later day increments
            // the existing row instead.
            if ((curDay > lastDay && curYear == lastYear) || (curYear > lastYear)) {
                cModel = new TrafficRecord();
                cModel.setBssid(bssid);
                cModel.setSsid(ssid);
                cModel.setTime(System.currentTimeMillis());
                cModel.setCount(Long.valueOf(1L));
                cModel.setUpdateCount(Integer.valueOf(0));
                connectedDao.insertOrReplace(cModel);
            } else {
                tModel.setCount(Long.valueOf(tModel.getCount().longValue() + 1L));
                connectedDao.insertOrReplace(tModel);
            }

        }
        // Returns the new record when one was inserted, and null when an existing record was only
        // incremented.
        return cModel;

    }

    public void updateConnectedInfoCount(List<TrafficRecord> records, String bssid, String ssid) {
        int size = records.size();
        if (size != 0) {
            // The new count is the first record's update count plus 1, and every record gets that
            // same value and the current time.
            int count = records.get(0).getUpdateCount().intValue() + 1;
            for (int j = 0; j < size; j++) {
                TrafficRecord cModel = records.get(j);
                cModel.setUpdateCount(Integer.valueOf(count));
                cModel.setTime(System.currentTimeMillis());
                connectedDao.insertOrReplace(cModel);
            }
        }
    }
}
