/*
 * Builds a session over one database that hands out a DAO for contacts and one for their phone
 * numbers. The constructor copies each DAO's config from the shared map, sets its identity scope,
 * creates the DAO and registers it by entity class; clear() empties both scopes.
 */
package org.talletia.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;
import org.talletia.greendao.Bean.Contact;
import org.talletia.greendao.Bean.ContactTel;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig contactDaoConfig;
    private final DaoConfig contactTelDaoConfig;

    private final ContactDao contactDao;
    private final ContactTelDao contactTelDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own config, so the identity scope set here and emptied by
        // clear() belongs to this session alone; a map without ContactDao makes this throw
        // NullPointerException.
        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        contactTelDaoConfig = daoConfigMap.get(ContactTelDao.class).clone();
        contactTelDaoConfig.initIdentityScope(type);

        contactDao = new ContactDao(contactDaoConfig, this);
        contactTelDao = new ContactTelDao(contactTelDaoConfig, this);

        registerDao(Contact.class, contactDao);
        registerDao(ContactTel.class, contactTelDao);
    }

    public void clear() {
        contactDaoConfig.clearIdentityScope();
        contactTelDaoConfig.clearIdentityScope();
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public ContactTelDao getContactTelDao() {
        return contactTelDao;
    }

}
