/*
 * Builds one instance of each of the nine DAOs for a single session. Every DAO gets its own copy
 * of the master's config with the requested identity scope. Each is registered under its entity
 * class, so the session's generic insert, load and delete calls route an entity to its DAO. The
 * getters hand out these same instances for the whole session.
 */
package com.lanrolin.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Session of the "offline" database: one DAO per table, sharing an identity scope.
 */
public class WifiDaoSession extends AbstractDaoSession {

    private final FlowMonitorDao flowMonitorDao;
    private final MyWifiDao myWifiDao;
    private final LogWifiDao logWifiDao;
    private final SignalCheckDao signalCheckDao;
    private final AppDao appDao;
    private final TrafficDao trafficDao;
    private final DataConsumeDao dataConsumeDao;
    private final BlackListDao blackListDao;
    private final CDao cDao;

    /**
     * The entity classes do not follow the DAO names: FlowRecord goes to FlowMonitorDao,
     * BaseRecord to AppDao, UsageRecord to DataConsumeDao, WifiRecord to BlackListDao and
     * TrafficRecord to CDao. Keep each registerDao paired with the DAO built just above it.
     */
    public WifiDaoSession(Database db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        flowMonitorDao = new FlowMonitorDao(config(daoConfigMap, FlowMonitorDao.class, type), this);
        registerDao(FlowRecord.class, flowMonitorDao);
        myWifiDao = new MyWifiDao(config(daoConfigMap, MyWifiDao.class, type), this);
        registerDao(MyWifi.class, myWifiDao);
        logWifiDao = new LogWifiDao(config(daoConfigMap, LogWifiDao.class, type), this);
        registerDao(LogWifi.class, logWifiDao);
        signalCheckDao = new SignalCheckDao(config(daoConfigMap, SignalCheckDao.class, type), this);
        registerDao(SignalCheck.class, signalCheckDao);
        appDao = new AppDao(config(daoConfigMap, AppDao.class, type), this);
        registerDao(BaseRecord.class, appDao);
        trafficDao = new TrafficDao(config(daoConfigMap, TrafficDao.class, type), this);
        registerDao(Traffic.class, trafficDao);
        dataConsumeDao = new DataConsumeDao(config(daoConfigMap, DataConsumeDao.class, type), this);
        registerDao(UsageRecord.class, dataConsumeDao);
        blackListDao = new BlackListDao(config(daoConfigMap, BlackListDao.class, type), this);
        registerDao(WifiRecord.class, blackListDao);
        cDao = new CDao(config(daoConfigMap, CDao.class, type), this);
        registerDao(TrafficRecord.class, cDao);
    }

    /**
     * Each call clones the master's config, so the scope set here belongs to this session alone. A
     * DAO class the master never registered gives a null lookup, and the clone throws.
     */
    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
            Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public FlowMonitorDao getFlowMonitorDao() {
        return flowMonitorDao;
    }

    public MyWifiDao getMyWifiDao() {
        return myWifiDao;
    }

    public LogWifiDao getLogWifiDao() {
        return logWifiDao;
    }

    public SignalCheckDao getSignalCheckDao() {
        return signalCheckDao;
    }

    public AppDao getAppDao() {
        return appDao;
    }

    public TrafficDao getTrafficDao() {
        return trafficDao;
    }

    public DataConsumeDao getDataConsumeDao() {
        return dataConsumeDao;
    }

    public BlackListDao getBlackListDao() {
        return blackListDao;
    }

    /**
     * Serves the TrafficRecord rows of connected_info, not the traffic_save table that TrafficDao
     * holds.
     */
    public CDao getCDao() {
        return cDao;
    }

}
