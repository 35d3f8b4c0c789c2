/*
 * Holds one greenDAO database session that gives out four DAOs: bills, bill types, notes and
 * recycle-bin notes. The constructor handles each DAO in the same order. It clones that DAO's
 * config from the shared map and sets up an identity scope of the given type on the clone. It then
 * builds the DAO against the clone and this session, and registers the DAO under its entity class
 * so entity-typed calls on the base session reach it. clear() works on the same four cloned
 * configs and empties the identity caches the DAOs read through.
 */
package com.zhy.qianyan.shorthand.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig qianBillDaoConfig;
    private final DaoConfig qianBillTypeDaoConfig;
    private final DaoConfig qianNoteDaoConfig;
    private final DaoConfig recycleBinQianNoteDaoConfig;

    private final QianBillDao qianBillDao;
    private final QianBillTypeDao qianBillTypeDao;
    private final QianNoteDao qianNoteDao;
    private final RecycleBinQianNoteDao recycleBinQianNoteDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope separate from the map's entry, which other
        // sessions can clone too. If the map lacks one of these DAO classes, get returns null and
        // the constructor throws before any DAO exists.
        qianBillDaoConfig = daoConfigMap.get(QianBillDao.class).clone();
        qianBillDaoConfig.initIdentityScope(type);

        qianBillTypeDaoConfig = daoConfigMap.get(QianBillTypeDao.class).clone();
        qianBillTypeDaoConfig.initIdentityScope(type);

        qianNoteDaoConfig = daoConfigMap.get(QianNoteDao.class).clone();
        qianNoteDaoConfig.initIdentityScope(type);

        recycleBinQianNoteDaoConfig = daoConfigMap.get(RecycleBinQianNoteDao.class).clone();
        recycleBinQianNoteDaoConfig.initIdentityScope(type);

        // Each DAO is built only after its config's identity scope is set, because the DAO takes
        // the config as it stands.
        qianBillDao = new QianBillDao(qianBillDaoConfig, this);
        qianBillTypeDao = new QianBillTypeDao(qianBillTypeDaoConfig, this);
        qianNoteDao = new QianNoteDao(qianNoteDaoConfig, this);
        recycleBinQianNoteDao = new RecycleBinQianNoteDao(recycleBinQianNoteDaoConfig, this);

        registerDao(QianBill.class, qianBillDao);
        registerDao(QianBillType.class, qianBillTypeDao);
        registerDao(QianNote.class, qianNoteDao);
        registerDao(RecycleBinQianNote.class, recycleBinQianNoteDao);
    }
    
    /**
     * Empties the cached entities in all four identity scopes. The DAOs stay usable, and later
     * loads build objects from the rows again instead of returning cached instances.
     */
    public void clear() {
        qianBillDaoConfig.clearIdentityScope();
        qianBillTypeDaoConfig.clearIdentityScope();
        qianNoteDaoConfig.clearIdentityScope();
        recycleBinQianNoteDaoConfig.clearIdentityScope();
    }

    public QianBillDao getQianBillDao() {
        return qianBillDao;
    }

    public QianBillTypeDao getQianBillTypeDao() {
        return qianBillTypeDao;
    }

    public QianNoteDao getQianNoteDao() {
        return qianNoteDao;
    }

    public RecycleBinQianNoteDao getRecycleBinQianNoteDao() {
        return recycleBinQianNoteDao;
    }

}
