package com.data.model;

import com.galdanex.model.UserBaseCell;

/**
 * The login info: uid and session key, as the login endpoints return them.
 */
public class HuigouV1UserAccessModel extends UserBaseCell {

    public String getSession_key() {
        return getSessionKey();
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setSession_key(String session_key) {
        this.session_key = session_key;
    }
}
