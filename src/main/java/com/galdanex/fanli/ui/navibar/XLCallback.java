package com.galdanex.fanli.ui.navibar;

import java.util.HashMap;

/**
 * Called when a navigation bar button is tapped, with the button's identify under "tag".
 */
public interface XLCallback {
    void invoke(HashMap<String, String> properties);
}
