package com.galdanex.my.tborder.bottomDialog;

import com.galdanex.web.SimpleBackWebviewFragment;

/**
 * The marketplace order page the user syncs orders from (url).
 */
public class SyncTaobaoOrderWebviewFragment extends SimpleBackWebviewFragment {
}
