/*
 * Exercises rebate mall lists by tab, starring and unstarring a mall through the server, mall
 * search and the youhui grid, all against served data. Pages are ComplexBackActivity screens
 * chosen by a SimpleBackPage value. List contents are polled with the base class's waitFor because
 * they load asynchronously. Favourites are checked on newly built pages, so each read starts from
 * a fresh tab.
 */
package com.galdanex.fanli.rebate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.galdanex.ListPagesTestBase;
import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.app.AppContext;
import com.galdanex.fanli.R;
import com.galdanex.fanli.youhui.YouhuiFragment;
import com.galdanex.model.SimpleBackPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rebate malls by category, favourites add/remove per user, mall search, youhui grid. */
@RunWith(RobolectricTestRunner.class)
public class RebatePagesTest extends ListPagesTestBase {

    /**
     * The screen is chosen only by BUNDLE_KEY_PAGE carrying the enum's int value.
     */
    private ComplexBackActivity page(SimpleBackPage page) {
        Intent intent = new Intent(app, ComplexBackActivity.class).putExtra(ComplexBackActivity.BUNDLE_KEY_PAGE, page.getValue());
        return Robolectric.buildActivity(ComplexBackActivity.class, intent).setup().get();
    }

    /**
     * Switching the ViewPager and idling creates the tab's child fragment. It is then found by its
     * BUNDLE_KEY_CATALOG argument matching the tab index, not by its position in the fragment
     * list.
     */
    private static ListView tabList(ComplexBackActivity malls, int tab) {
        Fragment pager = malls.getSupportFragmentManager().findFragmentById(R.id.container);
        ((ViewPager) pager.getView().findViewById(R.id.viewpager)).setCurrentItem(tab);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("BUNDLE_KEY_CATALOG") == tab) {
                return f.getView().findViewById(R.id.listview);
            }
        }
        // Reached when no child fragment carries this catalog index, for instance when the pager
        // has not created it.
        throw new AssertionError("no tab " + tab);
    }

    @Test
    public void mallsAndFavouritesAddedAndRemoved() throws Exception {
        ComplexBackActivity malls = page(SimpleBackPage.REBATE_HAS_SUB);
        ListView first = tabList(malls, 0);
        waitFor(() -> first.getAdapter().getCount() == 3); // header + the two malls of category 1
        assertTrue(shows(malls, "示例数码城") && shows(malls, "2.1%"));
        // Position 1 skips the header row, so this opens the first mall of the category.
        first.performItemClick(null, 1, 1);
        ComplexBackActivity mall = openStarted(ComplexBackActivity.class);
        assertEquals(SimpleBackPage.MALL_WEBVIEW.getValue(), mall.getIntent().getIntExtra(ComplexBackActivity.BUNDLE_KEY_PAGE, 0));
        shadowOf(mall).clickMenuItem(R.id.complex_back_menu_favorite);
        // The star click is confirmed by the server having recorded a request on the favourite
        // path rather than by the UI.
        waitFor(() -> server.records.containsKey("/v1/rebate/favorite"));

        ComplexBackActivity again = page(SimpleBackPage.REBATE_HAS_SUB);
        ListView favourites = tabList(again, 3);
        // Counted as on the first tab: the header row plus the one starred mall.
        waitFor(() -> favourites.getAdapter().getCount() == 2);
        assertTrue(texts(favourites).contains("示例数码城"));

        shadowOf(mall).clickMenuItem(R.id.complex_back_menu_favorite); // starred: removes it
        waitFor(() -> "[]".equals(AppContext.instance().getUserInfo("user.favormallid"))); // mirrored locally
        ListView emptied = tabList(page(SimpleBackPage.REBATE_HAS_SUB), 3);
        // Only the header row remains once the starred mall is removed.
        waitFor(() -> emptied.getAdapter().getCount() == 1);
    }

    @Test
    public void mallSearchAndYouhuiGrid() throws Exception {
        ComplexBackActivity search = page(SimpleBackPage.REBATE_SEARCH_VIEWPAGER);
        ((EditText) search.findViewById(R.id.search_edit)).setText("旅行");
        search.findViewById(R.id.search_button).performClick();
        // Search results arrive asynchronously, so the page is polled until the served mall name
        // appears.
        waitFor(() -> shows(search, "示例旅行网"));

        // the grid as its tab (YouhuiTab) hosts it: category index 0
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        YouhuiFragment grid = new YouhuiFragment();
        Bundle args = new Bundle();
        args.putInt("BUNDLE_KEY_CATALOG", 0);
        grid.setArguments(args);
        // commitNow attaches the fragment synchronously, so getView is already non-null on the
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
        AbsListView cells = grid.getView().findViewById(R.id.listview);
        // Two cells for category 0; the texts checked next include both shipping labels, one per
        // item.
        waitFor(() -> cells.getAdapter().getCount() == 2);
        assertTrue(shows(host, "示例毛巾 三条装") && shows(host, "包邮") && shows(host, "不包邮"));
    }
}
