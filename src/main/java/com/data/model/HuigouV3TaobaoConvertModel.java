package com.data.model;

import java.io.Serializable;

/**
 * The converted share text of a marketplace link.
 */
public class HuigouV3TaobaoConvertModel implements Serializable {
    private String text;

    public String getText() {
        return text;
    }
}
