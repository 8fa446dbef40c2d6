/*
 * A favourite kept as just an issue name in the FAVOURITE table, with an id that SQLite assigns on
 * insert; both fields may be null.
 */
package com.zenvalin.magazine.models;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class Favourite {
    @Id(autoincrement = true)
    private Long id;

    /**
     * Stored as TEXT; null is written as SQL NULL.
     */
    private String issueName;

    public Favourite(Long id, String issueName) {
        this.id = id;
        this.issueName = issueName;
    }

    public Favourite() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIssueName() {
        return this.issueName;
    }

    public void setIssueName(String issueName) {
        this.issueName = issueName;
    }
}
