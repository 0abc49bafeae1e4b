/*
 * Holds one DriverGPSBufferDao and one MessageBufferDao for a database, each built from its own
 * copy of the DaoConfig that DaoMaster registered. Copying the configs gives each session its own
 * identity scope of the requested type. clear() empties both scopes, and DaoManager calls it
 * before it drops the session.
 */
package com.zendania.db.sqlite3.greendao;

import com.zendania.db.sqlite3.entity.DriverGPSBuffer;
import com.zendania.db.sqlite3.entity.MessageBuffer;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig driverGPSBufferDaoConfig;
    private final DaoConfig messageBufferDaoConfig;

    private final DriverGPSBufferDao driverGPSBufferDao;
    private final MessageBufferDao messageBufferDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so the identity scope set up here belongs to this session and is not shared with
        // the master or other sessions.
        driverGPSBufferDaoConfig = daoConfigMap.get(DriverGPSBufferDao.class).clone();
        driverGPSBufferDaoConfig.initIdentityScope(type);

        messageBufferDaoConfig = daoConfigMap.get(MessageBufferDao.class).clone();
        messageBufferDaoConfig.initIdentityScope(type);

        driverGPSBufferDao = new DriverGPSBufferDao(driverGPSBufferDaoConfig, this);
        messageBufferDao = new MessageBufferDao(messageBufferDaoConfig, this);

        // Maps each entity class to its DAO so the generic session methods can find the right DAO
        // for an object.
        registerDao(DriverGPSBuffer.class, driverGPSBufferDao);
        registerDao(MessageBuffer.class, messageBufferDao);
    }
    
    /**
     * Clears cached entities only; the DAOs stay usable and later reads go to the database again.
     */
    public void clear() {
        driverGPSBufferDaoConfig.clearIdentityScope();
        messageBufferDaoConfig.clearIdentityScope();
    }

    public DriverGPSBufferDao getDriverGPSBufferDao() {
        return driverGPSBufferDao;
    }

    public MessageBufferDao getMessageBufferDao() {
        return messageBufferDao;
    }

}
