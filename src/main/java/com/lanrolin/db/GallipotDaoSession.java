/*
 * Builds the session for the Gallipot table. The constructor gives GallipotDao its own copy of the
 * master's config, with the requested identity scope. It registers that DAO under the Gallipot
 * entity class, so the session's generic entity methods reach it.
 */
package com.lanrolin.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Session of the "offline_gallipot" database.
 */
public class GallipotDaoSession extends AbstractDaoSession {

    private final GallipotDao gallipotDao;

    public GallipotDaoSession(Database db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        gallipotDao = new GallipotDao(config(daoConfigMap, GallipotDao.class, type), this);
        registerDao(Gallipot.class, gallipotDao);
    }

    /**
     * Clones before initIdentityScope, so the master's shared config gets no scope. A class
     * missing from the map makes get return null, and clone then throws.
     */
    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
            Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public GallipotDao getGallipotDao() {
        return gallipotDao;
    }

}
