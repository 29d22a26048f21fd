/*
 * Maps each page that a simple back screen can open to three things: a numeric value, an
 * action-bar title string resource and the fragment class to show. Callers turn a value back into
 * its constant with getPageByValue and read the title and class from it. Entries with title 0
 * carry no string resource. The setters change the enum constant itself, so any change is seen by
 * every later user of that constant.
 */
package com.galdanex.model;

import com.galdanex.baichuan.ChangeTaobaoAccountWebViewFragmeng;
import com.galdanex.baichuan.HGBaichuanWebViewFragment;
import com.galdanex.fanli.R;
import com.galdanex.fanli.rebate.RebateViewPagerFragment;
import com.galdanex.fanli.rebate.search.RebateSearchFragment;
import com.galdanex.fanli.rebate.search.RebateSearchViewPagerFragment;
import com.galdanex.my.billdetail.MyBillDetailFragment;
import com.galdanex.my.drawdetail.MyDrawDetailFragment;
import com.galdanex.my.drawdetail.detail.MyDrawDetailCellFragment;
import com.galdanex.user.account.DrawCashFragment;
import com.galdanex.user.account.DrawJifenbaoFragment;
import com.galdanex.my.drawmoney.DrawMoneyFragment;
import com.galdanex.my.mallorder.MyMallOrderFragment;
import com.galdanex.my.setting.SystemAboutUsFragment;
import com.galdanex.my.setting.SystemSettingFragment;
import com.galdanex.my.tborder.MyTaobaoOrderPagerFragment;
import com.galdanex.my.tborder.bottomDialog.SyncTaobaoOrderWebviewFragment;
import com.galdanex.user.ImproveUserInfoFragment;
import com.galdanex.user.LoginFragment;
import com.galdanex.user.RegisteFragment;
import com.galdanex.user.RenRenLoginFragment;
import com.galdanex.user.ResetPasswordFragment;
import com.galdanex.user.TPLoginFragment;
import com.galdanex.user.account.AddRecommenderFragment;
import com.galdanex.user.account.ChangeAlipayFragment;
import com.galdanex.user.account.ChangeAvatarFragment;
import com.galdanex.user.account.ChangeGenderFragment;
import com.galdanex.user.account.ChangeMobileFragment;
import com.galdanex.user.account.ChangeNickNameFragment;
import com.galdanex.user.account.ChangePasswordFragment;
import com.galdanex.user.account.ChangeTBUserNameFragment;
import com.galdanex.user.account.FillPhoneFragment;
import com.galdanex.user.account.MyAccountSettingFragment;
import com.galdanex.web.AlipayRepairHelpWebViewFragment;
import com.galdanex.web.BannerWebViewFragment;
import com.galdanex.web.ChargeWebViewFragment;
import com.galdanex.web.DailySignWebViewFragment;
import com.galdanex.web.DiscoverWebViewFragment;
import com.galdanex.web.HelperWebViewFragment;
import com.galdanex.web.MallWebViewFragment;
import com.galdanex.web.NineYuanWebViewFragment;
import com.galdanex.web.OpenWebViewPageWithTaobaoAPPTutorialFragment;
import com.galdanex.web.PrepairForRebateSuperWebViewFragment;
import com.galdanex.web.PrepairForRebateWebViewFragment;
import com.galdanex.web.RecommendWebViewFragment;
import com.galdanex.web.SimpleBackWebviewFragment;
import com.galdanex.web.TaobaoGuideTutorialViewFragment;
import com.galdanex.web.TaobaoSearchdegradationWebView;
import com.galdanex.web.TaskCenterWebViewFragment;
import com.galdanex.web.TianMaoWebViewFragment;

public enum SimpleBackPage {
    /**
     * Values are unique but not contiguous (18 and 19, 32 to 39, 41 and 61 to 99 are unused), so a
     * value is a lookup key and not an ordinal.
     */
    REBATE_HAS_SUB(1, 0, RebateViewPagerFragment.class),
    REBATE_SEARCH_VIEWPAGER(2,R.string.actionbar_title_rebate_search,RebateSearchViewPagerFragment.class),
    REBATE_SEARCH(3, 0, RebateSearchFragment.class),
    /**
     * Shares MallWebViewFragment with MALL_WEBVIEW; the two pages differ only by value, 4 against
     * 46.
     */
    REBATE_WEBVIEW(4, 0, MallWebViewFragment.class),
    REGISTE(5, R.string.actionbar_title_registe, RegisteFragment.class),
    LOGIN(6, R.string.actionbar_title_login, LoginFragment.class),
    RESET_PASSWORD(7, R.string.actionbar_title_resetpassword, ResetPasswordFragment.class),
    TP_LOGIN(8, 0, TPLoginFragment.class),
    IMPROVE_USER_INFO(9, R.string.actionbar_title_improve_userinfo, ImproveUserInfoFragment.class),
    MY_TAOBAO_ORDER(10,R.string.actionbar_title_taobao_order,MyTaobaoOrderPagerFragment.class),
    MY_MALL_ORDER(11,R.string.actionbar_title_mall_order,MyMallOrderFragment.class),
    MY_DRAW_DETAIL(12,R.string.actionbar_title_draw_detail,MyDrawDetailFragment.class),
    MY_DRAW_DETAIL_CELL(13,R.string.actionbar_title_draw_detail_cell,MyDrawDetailCellFragment.class),
    MY_BILL_DETAIL(14,R.string.actionbar_title_bill_detail,MyBillDetailFragment.class),
    MY_ACCOUNT_SETTING(15,R.string.actionbar_title_account_info,MyAccountSettingFragment.class),
    SYSTEM_SETTING(16,R.string.actionbar_title_system_setting,SystemSettingFragment.class),
    SYSTEM_ABOUT_US(17,R.string.actionbar_title_system_about_us,SystemAboutUsFragment.class),
    CHANGE_AVATAR(20,R.string.actionbar_title_change_avatar,ChangeAvatarFragment.class),
    CHANGE_NICKNAME(21,R.string.actionbar_title_change_nickname,ChangeNickNameFragment.class),
    CHANGE_GENDER(22,R.string.actionbar_title_change_gender,ChangeGenderFragment.class),
    DRAW_CASH(23,R.string.actionbar_title_draw_cash,DrawCashFragment.class),
    DRAW_JIFENBAO(24,R.string.actionbar_title_draw_jifenbao,DrawJifenbaoFragment.class),
    CHANGE_ALIPAY(25,R.string.actionbar_title_change_alipay,ChangeAlipayFragment.class),
    CHANGE_PASSWORD(26,R.string.actionbar_title_change_password,ChangePasswordFragment.class),
    ADD_RECOMMENDER(27,R.string.actionbar_title_add_recommender,AddRecommenderFragment.class),
    CHANGE_TBUSERNAME(28,R.string.actionbar_title_change_tbusername,ChangeTBUserNameFragment.class),
    CHANGE_MOBILE(29, R.string.actionbar_title_change_mobile,ChangeMobileFragment.class),
    /**
     * Reuses the change-mobile title resource of CHANGE_MOBILE, but opens a different fragment.
     */
    FILL_MOBILE(30,R.string.actionbar_title_change_mobile,FillPhoneFragment.class),
    DRAW_MONEY(31,R.string.actionbar_title_draw_money,DrawMoneyFragment.class),
    ADV_WEBVIEW(40,0, BannerWebViewFragment.class),
    TIANMAO_WEBVIEW(42,0, TianMaoWebViewFragment.class),
    CHARGE_WEBVIEW(43,0, ChargeWebViewFragment.class),
    SIMPLE_BACK_WEBVIEW(44, 0, SimpleBackWebviewFragment.class),
    NINEYUAN_WEBVIEW(45,0, NineYuanWebViewFragment.class),
    MALL_WEBVIEW(46, 0, MallWebViewFragment.class),
    DISCOVER_WEBVIEW(47,0, DiscoverWebViewFragment.class),
    ALIPAY_REPAIR_HELP_WEBVIEW(48, 0, AlipayRepairHelpWebViewFragment.class),
    RECOMMEND_WEBVIEW(49, 0, RecommendWebViewFragment.class),
    DAILY_SIGN_WEBVIEW(50, 0, DailySignWebViewFragment.class),
    TASK_CENTER_WEBVIEW(51, 0, TaskCenterWebViewFragment.class),
    PREPAIR_FOR_REBATE_SUPER_WEBVIEW(52, 0, PrepairForRebateSuperWebViewFragment.class),
    PREPAIR_FOR_REBATE_WEBVIEW(53, 0, PrepairForRebateWebViewFragment.class),
    TAOBAO_SEARCH_DEGRADATION_WEBVIEW(54, 0, TaobaoSearchdegradationWebView.class),
    TAOBAO_TUTORIAL_WEBVIEW(55, 0, TaobaoGuideTutorialViewFragment.class),
    TAOBAO_OPEN_BY_TBAPP_WEBVIEW(56, 0, OpenWebViewPageWithTaobaoAPPTutorialFragment.class),
    HELPER_WEBVIEW(57,0,HelperWebViewFragment.class),
    HG_BAICHUAN_WEBVIEW(58,0,HGBaichuanWebViewFragment.class),
    SYNC_TAOBAO_ORDER_WEBVIEW(59,0,SyncTaobaoOrderWebviewFragment.class),
    TAOBAO_LOGIN_WEBVIEW(60,0,ChangeTaobaoAccountWebViewFragmeng.class),
    /**
     * Value 100 sits apart from the numbered ranges above; it is still found by getPageByValue
     * like any other value.
     */
    RENREN_LOGIN(100,0, RenRenLoginFragment.class);

    private int value;
    private int title;
    private Class<?> clz;

    /**
     * Enum constructors run once per constant when the class loads, so these fields start from the
     * table above.
     */
    SimpleBackPage(int value, int title, Class<?> clz) {
        this.value = value;
        this.title = title;
        this.clz = clz;
    }

    public int getTitle() {
        return title;
    }

    /**
     * Writes to a shared constant, so the new title lasts for the rest of the process unless it is
     * set again.
     */
    public void setTitle(int title) {
        this.title = title;
    }

    public Class<?> getClz() {
        return clz;
    }

    public void setClz(Class<?> clz) {
        this.clz = clz;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Scans values() in declaration order and returns the first constant with an equal value. For
     * example 46 gives MALL_WEBVIEW, while 18 matches nothing and gives null, which the caller
     * must handle.
     */
    public static SimpleBackPage getPageByValue(int val) {
        for (SimpleBackPage tab : SimpleBackPage.values()) {
            if (tab.getValue() == val) {
                return tab;
            }
        }
        return null;
    }
}
