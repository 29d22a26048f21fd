package com.galdanex.web;

/**
 * The nine-yuan special page (url).
 */
public class NineYuanWebViewFragment extends SimpleBackWebviewFragment {
}
