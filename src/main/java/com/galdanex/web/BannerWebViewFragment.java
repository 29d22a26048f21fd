package com.galdanex.web;

/**
 * An advert or banner page (url, title, thumbmp, fanli).
 */
public class BannerWebViewFragment extends SimpleBackWebviewFragment {
}
