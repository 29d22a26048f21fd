package com.galdanex.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdanex.ListPagesTestBase;
import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.utils.UIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** H1: the "me" page and the member pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class MyPagesTest extends ListPagesTestBase {

    @Test
    public void billList() throws Exception {
        UIHelper.showMyBillDetail(app);
        ComplexBackActivity page = openStarted(ComplexBackActivity.class);
        waitFor(() -> shows(page, "+3.20元"));
        assertTrue(shows(page, "-10.00元"));
        assertTrue(shows(page, "+50个集分宝"));
        System.out.println(texts(page.getWindow().getDecorView()));
    }
}
