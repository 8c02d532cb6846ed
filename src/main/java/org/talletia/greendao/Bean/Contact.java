package org.talletia.greendao.Bean;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToMany;
import org.talletia.greendao.ContactTelDao;
import org.talletia.greendao.DaoSession;

import java.util.List;

/**
 * A saved phone contact (table "CONTACT"); its numbers are the ContactTel rows whose customId is
 * this contact's id.
 */
@Entity
public class Contact {
    @Id(autoincrement = true)
    private Long id;
    private String name;
    private String nickname;
    @ToMany(referencedJoinProperty = "customId")
    private List<ContactTel> tels;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public Contact(Long id, String name, String nickname) {
        this.id = id;
        this.name = name;
        this.nickname = nickname;
    }

    public Contact() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<ContactTel> getTels() {
        if (tels == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ContactTelDao targetDao = daoSession.getContactTelDao();
            List<ContactTel> telsNew = targetDao._queryContact_Tels(id);
            synchronized (this) {
                if (tels == null) {
                    tels = telsNew;
                }
            }
        }
        return tels;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
