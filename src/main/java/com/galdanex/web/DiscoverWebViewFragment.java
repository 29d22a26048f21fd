package com.galdanex.web;

/**
 * A discover page (url).
 */
public class DiscoverWebViewFragment extends SimpleBackWebviewFragment {
}
