/*
 * Opens the Taobao search page through UIHelper and drives it by typing a keyword and clicking
 * search. One test checks three things: the result rows, that the keyword lands in the
 * search_history property, and that the row at position 1 opens its rebate page. The other test
 * checks the notice view: it appears for the 41008 and 41009 keywords and hides again after a
 * normal search. Clicked, it opens a web search for the keyword.
 */
package com.galdanex.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galdanex.ListPagesTestBase;
import com.galdanex.activity.SearchDetailActivity;
import com.galdanex.app.AppContext;
import com.galdanex.fanli.R;
import com.galdanex.model.SimpleBackPage;
import com.galdanex.utils.UIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Marketplace search results in their tabs, history, and the 41008/41009 fallback notice. */
@RunWith(RobolectricTestRunner.class)
public class SearchPageTest extends ListPagesTestBase {

    private SearchDetailActivity open() {
        UIHelper.showTaobaoSearch(app);
        return openStarted(SearchDetailActivity.class);
    }

    private static void search(SearchDetailActivity page, String keyword) {
        ((EditText) page.findViewById(R.id.search_edit)).setText(keyword);
        page.findViewById(R.id.search_button).performClick();
    }

    @Test
    public void searchShowsResultsAndKeepsHistory() throws Exception {
        SearchDetailActivity page = open();
        search(page, "保温杯");
        waitFor(() -> shows(page, "￥25.00"));
        assertTrue(shows(page, "示例小店") && shows(page, "月售80"));
        assertTrue(AppContext.instance().getProperty("search_history").contains("保温杯"));
        ((ListView) page.findViewById(R.id.listview)).performItemClick(null, 1, 1); // a super-rebate item
        Intent item = shadowOf(app).getNextStartedActivity();
        assertEquals(SimpleBackPage.PREPAIR_FOR_REBATE_SUPER_WEBVIEW.getValue(), item.getIntExtra("BUNDLE_KEY_PAGE", 0));
        assertEquals("7001", item.getBundleExtra("BUNDLE_KEY_ARGS").getString("itemId"));
    }

    @Test
    public void degradedOrEmptySearchOffersTheWebFallback() throws Exception {
        SearchDetailActivity page = open();
        View notice = page.findViewById(R.id.search_notice);
        search(page, "维护中"); // 41008
        waitFor(notice::isShown);
        // A normal search between the two failing ones shows that the notice hides again rather
        // than staying up from 41008.
        search(page, "保温杯");
        waitFor(() -> !notice.isShown());
        search(page, "雪地靴"); // 41009
        waitFor(notice::isShown);
        notice.performClick();
        Intent fallback = shadowOf(app).getNextStartedActivity();
        assertEquals(SimpleBackPage.TAOBAO_SEARCH_DEGRADATION_WEBVIEW.getValue(), fallback.getIntExtra("BUNDLE_KEY_PAGE", 0));
        // The q value is the UTF-8 percent-encoding of 雪地靴, the latest keyword, so the fallback
        // follows the last search.
        assertEquals("http://m.v3.rebate.example/search/web?q=%E9%9B%AA%E5%9C%B0%E9%9D%B4", fallback.getBundleExtra("BUNDLE_KEY_ARGS").getString("url"));
    }
}
