/*
 * Serializable pair of strings, dsn and level, stored and returned unchanged, so each stays null
 * until a setter runs.
 */
package com.data.model;

import java.io.Serializable;

public class HuigouV1SystemConfigDsnModel implements Serializable {

    private String dsn;
    private String level;

    public String getDsn() {
        return dsn;
    }

    public void setDsn(String dsn) {
        this.dsn = dsn;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
