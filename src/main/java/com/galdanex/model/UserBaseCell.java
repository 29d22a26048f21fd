package com.galdanex.model;

import java.io.Serializable;

/**
 * Uid and session key of the signed-in user.
 */
public class UserBaseCell implements Serializable {
    protected int uid;
    protected String session_key;

    public int getUid() {
        return uid;
    }

    public String getSessionKey() {
        return session_key;
    }
}
