/*
 * Checks the account settings hub and the pages it opens, all for user 10001 on the replacement
 * server. Most tests sign in through the base class first; hub() also fires the hub's
 * pull-to-refresh so that it fetches and shows the member info. Covered are the hub's rows,
 * picking and cropping an avatar from a gallery provider declared here, the single-field edit
 * pages, changing the mobile by SMS code, and drawing cash and points. Results are read back both
 * from the server's user info JSON through info() and from AppContext's stored user info, so each
 * change is checked on both ends.
 */
package com.galdanex.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.data.model.HuigouV1UserAccessModel;
import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.app.AppContext;
import com.galdanex.fanli.R;
import com.galdanex.model.SimpleBackPage;
import com.galdanex.user.AccountTesting;
import com.galdanex.utils.UIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

/** The older account settings and payout pages in their host, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingTest extends AccountTesting {

    /**
     * The view must be a TextView, or the cast throws ClassCastException.
     */
    private static String text(Activity page, int id) {
        return String.valueOf(((TextView) page.findViewById(id)).getText());
    }

    /**
     * Gson's get returns null for a missing field, so asking for one user 10001 lacks throws
     * NullPointerException here.
     */
    private String info(String field) {
        return server.users.get("10001").info.get(field).getAsString();
    }

    /** The hub, once the user has pulled it to refresh and it shows the member info it fetched. */
    private ComplexBackActivity hub() throws Exception {
        // Sign-in comes first so that the refresh request carries a session the server accepts.
        signIn();
        UIHelper.showMyAccountSetting(RuntimeEnvironment.getApplication());
        ComplexBackActivity hub = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), SimpleBackPage.MY_ACCOUNT_SETTING);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection and its onRefresh is called as a pull would call it; a
        // renamed field makes getDeclaredField throw NoSuchFieldException.
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(hub.findViewById(R.id.refreshLayout))).onRefresh();
        // The nickname "tester" appears only once the fetched member info has been applied to the
        // hub.
        waitFor(() -> "tester".equals(text(hub, R.id.my_account_setting_nickname)));
        return hub;
    }

    @Test
    public void hubShowsTheMemberInfoAndOpensEachPage() throws Exception {
        ComplexBackActivity hub = hub();
        assertEquals("tester", text(hub, R.id.my_account_setting_nickname));
        assertEquals("13800000001", text(hub, R.id.mobile));
        assertEquals("男", text(hub, R.id.my_account_setting_gender));
        // The fetched balance is also kept in AppContext as user.money, here 12.50.
        assertEquals("12.50", AppContext.instance().getUserInfo("user.money"));
        // rows and pages are parallel arrays: clicking rows[i] must start pages[i], and open()
        // checks the page value of the intent started() takes from the hub.
        int[] rows = {R.id.my_account_setting_nickname, R.id.my_account_setting_username, R.id.my_account_setting_gender,
                R.id.my_account_setting_alipay, R.id.mobile, R.id.my_account_setting_changepassword};
        SimpleBackPage[] pages = {SimpleBackPage.CHANGE_NICKNAME, SimpleBackPage.CHANGE_TBUSERNAME, SimpleBackPage.CHANGE_GENDER,
                SimpleBackPage.CHANGE_ALIPAY, SimpleBackPage.CHANGE_MOBILE, SimpleBackPage.CHANGE_PASSWORD};
        for (int i = 0; i < rows.length; i++) {
            click(hub, rows[i]);
            open(started(hub), pages[i]);
        }
    }

    /** The phone's photo gallery: answers the file path of the one picture it holds. */
    public static class Gallery extends ContentProvider {
        /**
         * The only URI this provider answers; for any other URI query returns null.
         */
        static final Uri PICTURE = Uri.parse("content://media/external/images/media/7");
        /**
         * Static because Robolectric creates the provider itself; each test sets it before the
         * pick, and null means the picture has no file path.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (!PICTURE.equals(uri)) {
                return null;
            }
            // One column, MediaStore's DATA, with one row holding path, which may be null.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        /**
         * The provider serves only queries; its other operations do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        // The avatar flow runs with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Gallery.class, "media");
        Gallery.path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_7.jpg").getPath();
        // An 800 by 600 JPEG at quality 90 in the cache directory; its path is what the gallery
        // answers.
        try (FileOutputStream photo = new FileOutputStream(Gallery.path)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        ComplexBackActivity hub = hub();
        click(hub, R.id.my_account_setting_avatar);
        // Reaches the avatar dialog's choice list through its layout: the content's first child,
        // then that view's third child, whose first child is the ListView; item 0 is clicked.
        ViewGroup dialog = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) ((ViewGroup) dialog.getChildAt(2)).getChildAt(0)).performItemClick(null, 0, 0);
        Intent pick = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        // Clears the started intents before answering the chooser, so the wait below sees only the
        // crop page started after the result.
        shadowOf(hub).clearNextStartedActivities();
        // The chooser is answered with PICTURE as data, which the app resolves through the Gallery
        // provider.
        shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.PICTURE));
        waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);

        ComplexBackActivity crop = open(started(hub), SimpleBackPage.CHANGE_AVATAR);
        // The crop page's menu item uploads the cropped picture, and the page finishes once that
        // is done.
        shadowOf(crop).clickMenuItem(R.id.change_avatar_menu_item);
        waitFor(crop::isFinishing);
        String url = info("avatar");
        assertEquals(url, AppContext.instance().getUserInfo("user.avatar"));
        // The avatar URL stored on the server must be fetchable and return a non-empty body.
        try (InputStream picture = new URL(url).openStream()) {
            assertTrue(picture.readAllBytes().length > 0);
        }
    }

    @Test
    public void avatarFromAPictureWithoutAFilePathIsCroppedAndUploaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Gallery.class, "media");
        // With a null path the cursor has no file path, so the picture can only be read as a
        // stream.
        Gallery.path = null;
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        // The same JPEG bytes are registered as the content of PICTURE on the shadow content
        // resolver.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(Gallery.PICTURE, new ByteArrayInputStream(photo.toByteArray()));
        ComplexBackActivity hub = hub();
        click(hub, R.id.my_account_setting_avatar);
        ViewGroup dialog = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) ((ViewGroup) dialog.getChildAt(2)).getChildAt(0)).performItemClick(null, 0, 0);
        Intent pick = shadowOf(hub).getNextStartedActivityForResult().intent;
        shadowOf(hub).clearNextStartedActivities();
        shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.PICTURE));
        waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);

        Intent cropPage = started(hub);
        // The crop page must still get an imagePath naming an existing file, so the picture was
        // written to a file from the stream.
        assertTrue(new File(cropPage.getBundleExtra("BUNDLE_KEY_ARGS").getString("imagePath")).isFile());
        ComplexBackActivity crop = open(cropPage, SimpleBackPage.CHANGE_AVATAR);
        shadowOf(crop).clickMenuItem(R.id.change_avatar_menu_item);
        waitFor(crop::isFinishing);
        assertEquals(info("avatar"), AppContext.instance().getUserInfo("user.avatar"));
    }

    @Test
    public void eachFieldPageWritesItsMemberInfo() throws Exception {
        signIn();
        // Each row holds the page, its input id, its submit id, the server info key and the value
        // to type, which must end up under that key.
        Object[][] edits = {
                {SimpleBackPage.CHANGE_NICKNAME, R.id.change_nickname_et, R.id.change_nickname_submit_btn, "username", "nick-2"},
                {SimpleBackPage.CHANGE_TBUSERNAME, R.id.change_tbusername_et, R.id.change_tbusername_submit_btn, "tbusername", "tb-2"},
                {SimpleBackPage.CHANGE_ALIPAY, R.id.change_alipay_et, R.id.change_alipay_submit_btn, "alipay", "pay-2@pay.example"},
                {SimpleBackPage.ADD_RECOMMENDER, R.id.add_recommender_et, R.id.add_recommender_submit_btn, "recommend_no", "10009"}};
        for (Object[] edit : edits) {
            ComplexBackActivity page = open((SimpleBackPage) edit[0]);
            type(page, (int) edit[1], (String) edit[4]);
            click(page, (int) edit[2]);
            waitFor(page::isFinishing);
            assertEquals(edit[4], info((String) edit[3]));
        }
        // Of these fields, only alipay is also checked in AppContext's stored user info.
        assertEquals("pay-2@pay.example", AppContext.instance().getUserInfo("user.alipay"));

        ComplexBackActivity gender = open(SimpleBackPage.CHANGE_GENDER);
        // Choosing female submits at once, and gender is stored as "2" on both sides.
        click(gender, R.id.change_gender_female);
        waitFor(gender::isFinishing);
        assertEquals("2", info("gender"));
        assertEquals("2", AppContext.instance().getUserInfo("user.gender"));
    }

    @Test
    public void fieldPagesCheckTheInputAndTheSession() throws Exception {
        signIn();
        ComplexBackActivity page = open(SimpleBackPage.CHANGE_NICKNAME);
        click(page, R.id.change_nickname_submit_btn);
        // An empty nickname is refused before any request.
        assertEquals("请输入昵称", toast());

        // Keeps uid 10001 but replaces the session key, so the server rejects the request's
        // signature and the nickname stays "tester".
        HuigouV1UserAccessModel stale = new HuigouV1UserAccessModel();
        stale.setUid(10001);
        stale.setSession_key("stale");
        AppContext.instance().saveLoginInfo(stale);
        type(page, R.id.change_nickname_et, "nick-3");
        click(page, R.id.change_nickname_submit_btn);
        waitForToast("签名错误");
        assertEquals("tester", info("username"));
    }

    @Test
    public void mobileChangesWithAnSmsCode() throws Exception {
        signIn();
        ComplexBackActivity page = open(SimpleBackPage.CHANGE_MOBILE);
        type(page, R.id.change_mobile_mobile_et, "13700000003");
        click(page, R.id.change_mobile_verify_tv_get_verifycode);
        String code = smsCode("13700000003");
        // Picks a code that differs from the one sent, as in the registration test; the page stays
        // open for the second submit.
        type(page, R.id.change_mobile_verify_et, code.equals("000000") ? "111111" : "000000");
        click(page, R.id.change_mobile_submit_btn);
        waitForToast("验证码错误");

        type(page, R.id.change_mobile_verify_et, code);
        click(page, R.id.change_mobile_submit_btn);
        waitFor(page::isFinishing);
        assertEquals("13700000003", info("mobile"));
        // Once the right code is given, the new mobile is stored on both sides.
        assertEquals("13700000003", AppContext.instance().getUserInfo("user.mobile"));
    }

    @Test
    public void cashAndPointsAreDrawn() throws Exception {
        // These fields are set on the server before hub() runs, so the member info it fetches
        // already holds them.
        server.users.get("10001").info.addProperty("tbusername", "tb-1");
        server.users.get("10001").info.addProperty("alipay", "tester@pay.example");
        hub();
        ComplexBackActivity drawMoney = open(SimpleBackPage.DRAW_MONEY);
        // The buttons show the whole-yuan part of the 12.50 balance and the 30000 points, each
        // followed by four spaces.
        assertEquals("12元    ", text(drawMoney, R.id.draw_cash_button));
        assertEquals("30000个    ", text(drawMoney, R.id.draw_jifenbao_button));
        click(drawMoney, R.id.draw_cash_button);
        ComplexBackActivity cash = open(started(drawMoney), SimpleBackPage.DRAW_CASH);
        assertEquals("12.50元", text(cash, R.id.draw_cash_money));

        // Drawing takes the whole yuan: 12.50 less 12 leaves 0.50, and the server records an
        // application with money 12.
        click(cash, R.id.draw_cash_submit);
        waitFor(() -> "0.50元".equals(text(cash, R.id.draw_cash_money)));
        assertEquals("0.50", info("money"));
        assertEquals("12", server.records.get("/v1/application").get(0).get("money"));
        // With only 0.50 left, a second draw is refused by the server with a toast.
        click(cash, R.id.draw_cash_submit);
        waitForToast("可提取余额不足");

        click(drawMoney, R.id.draw_jifenbao_button);
        ComplexBackActivity points = open(started(drawMoney), SimpleBackPage.DRAW_JIFENBAO);
        click(points, R.id.draw_cash_jifenbao_submit);
        // Drawing points adds a second application record and leaves jifenbao at 0.00.
        waitFor(() -> server.records.get("/v1/application").size() == 2);
        assertEquals("0.00", info("jifenbao"));
    }
}
