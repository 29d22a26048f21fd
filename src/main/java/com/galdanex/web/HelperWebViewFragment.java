package com.galdanex.web;

/**
 * A help page (url).
 */
public class HelperWebViewFragment extends SimpleBackWebviewFragment {
}
