package com.data.model;

import java.io.Serializable;

/**
 * The public notice shown on the home header, with the url it opens.
 */
public class HuigouV1PublicNoticeModel implements Serializable {
    private String title;
    private String jump;

    public String getTitle() {
        return title;
    }

    public String getJump() {
        return jump;
    }
}
