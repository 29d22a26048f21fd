/*
 * Opens MainActivity against the test server and waits until three things hold: the super-rebate
 * grid has 2 + 6 cells, the banner has two pages, and the maintenance notice is shown. It then
 * clicks the first recommend tile and the JD and Taobao header buttons, checking what each starts.
 * Finally it scrolls the grid to its end for a second page and opens the first item, which has id
 * 6001.
 */
package com.galdanex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.galdanex.ListPagesTestBase;
import com.galdanex.activity.MainActivity;
import com.galdanex.activity.SearchDetailActivity;
import com.galdanex.fanli.R;
import com.galdanex.model.SimpleBackPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home tab (banner, shortcuts, recommend tiles, notice, super-rebate grid with paging). */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest extends ListPagesTestBase {

    @Test
    public void homeTabLoadsHeaderAndPagesTheSuperRebateGrid() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.listview);
        ViewPager banner = main.findViewById(R.id.viewPager);
        // Counts are written as 2 + n because the grid holds two cells ahead of the n items. 2 + 6
        // is the first page loaded.
        waitFor(() -> grid.getAdapter().getCount() >= 2 + 6 && banner.getAdapter().getCount() == 2
                && shows(main, "系统维护通知：今晚 23 点暂停提现"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.recommend).getVisibility());

        main.findViewById(R.id.recommend_1).performClick(); // tiles in position order
        Intent tile = shadowOf(app).getNextStartedActivity();
        assertEquals("http://m.v3.rebate.example/rec/1", tile.getBundleExtra("BUNDLE_KEY_ARGS").getString("url"));
        main.findViewById(R.id.home_header_jdbtn).performClick();
        assertEquals(SimpleBackPage.MALL_WEBVIEW.getValue(), startedPage());
        main.findViewById(R.id.home_header_taobaobtn).performClick();
        assertEquals(SearchDetailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Selecting the last cell moves the grid to its end, which is what asks for the next page.
        grid.setSelection(grid.getCount() - 1);
        waitFor(() -> grid.getAdapter().getCount() == 2 + 7); // the second page holds the 7th item
        // Position 2 is the first cell after the two leading ones, so it is the first item.
        grid.performItemClick(null, 2, 2);
        Intent item = shadowOf(app).getNextStartedActivity();
        assertEquals(SimpleBackPage.PREPAIR_FOR_REBATE_SUPER_WEBVIEW.getValue(), item.getIntExtra("BUNDLE_KEY_PAGE", 0));
        assertEquals("6001", item.getBundleExtra("BUNDLE_KEY_ARGS").getString("itemId"));
    }
}
