// Stand-in for the Weex SDK (not served): a component's attributes by name.
package org.apache.weex.dom;

import java.util.HashMap;

public class WXAttr extends HashMap<String, Object> {
}
