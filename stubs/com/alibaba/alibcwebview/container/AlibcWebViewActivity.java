// Stand-in for the shop SDK's own web page activity (not served): the stand-in trade SDK never starts it, so it only exists for the app's instanceof checks.
package com.alibaba.alibcwebview.container;

import android.app.Activity;

public class AlibcWebViewActivity extends Activity {
}
