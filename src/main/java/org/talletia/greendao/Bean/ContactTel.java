/*
 * A greenDAO entity for one contact's phone number, linked to its Contact through customId.
 */
package org.talletia.greendao.Bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One number of a saved contact (table "CONTACT_TEL"); customId is the owning Contact's id.
 */
@Entity
public class ContactTel {
    /**
     * id is null until the row is inserted, and with autoincrement set greenDAO assigns it on
     * insert.
     */
    @Id(autoincrement = true)
    private Long id;
    /**
     * customId is a primitive long, so it is 0 until it is set. It must hold the owning Contact's
     * id for the number to appear in that contact's tels.
     */
    private long customId;
    private String number;

    public ContactTel(Long id, long customId, String number) {
        this.id = id;
        this.customId = customId;
        this.number = number;
    }

    public ContactTel() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getCustomId() {
        return this.customId;
    }

    public void setCustomId(long customId) {
        this.customId = customId;
    }

    public String getNumber() {
        return this.number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
