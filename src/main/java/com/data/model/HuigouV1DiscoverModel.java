package com.data.model;

import java.io.Serializable;

/**
 * One discover entry (only carried by HuigouV1DiscoverGetResponse).
 */
public class HuigouV1DiscoverModel implements Serializable {
    private String title;
    private String url;
    private String img;
}
