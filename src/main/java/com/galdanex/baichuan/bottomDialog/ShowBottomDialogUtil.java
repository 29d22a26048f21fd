/*
 * Shows a menu dialog for an item page and turns each menu choice into an action: opening the item
 * or page in an external app through UIHelper, or producing a share link. showDialog delegates to
 * showShare, whose listener captures the five arguments, so every click uses the values passed
 * when the dialog was created. The listener's boolean result controls dismissal in BottomDialog:
 * true closes the dialog and false keeps it open.
 */
package com.galdanex.baichuan.bottomDialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.galdanex.app.AppContext;
import com.galdanex.baichuan.AliBaichuanWebActivity;
import com.galdanex.fanli.R;
import com.galdanex.fanli.share.sdk.ShareBottomDialog;
import com.galdanex.utils.StringUtils;
import com.galdanex.utils.UIHelper;

public class ShowBottomDialogUtil {

    /**
     * The host activity is used to build the dialog and as the context for every action. Some
     * actions check whether it is an AliBaichuanWebActivity so they can call into it directly.
     */
    private Activity mCtx;

    public ShowBottomDialogUtil(Activity ctx) {
        this.mCtx = ctx;
    }

    public void showDialog(String itemId, String originalItemId, String currentUrl, String shareUrl, String isv_code) {
        showShare(itemId, originalItemId, currentUrl, shareUrl, isv_code);
    }

    public void showShare(final String itemId, final String originalItemId, final String currentUrl, final String shareUrl, final String isv_code) {
        // A new dialog is built and shown on every call; no earlier dialog is reused.
        final BottomDialog shareDialog = new BottomDialog(mCtx);
        shareDialog.canceledOnTouchOutside(true);
        shareDialog.cancelable(true);
        shareDialog.setOnItemSelectedListener(new ShareBottomDialog.OnItemSelectedListener() {

                                                  @Override
                                                  public boolean onItemSelected(int resId) {
                                                      // This defaults to true so every handled id closes
                                                      // the dialog; only the default branch sets it to
                                                      // false.
                                                      boolean result = true;
                                                      switch (resId) {
                                                          case R.id.baichuan_bottom_dialog_taobao_app: {
                                                              // Without a shareUrl, an empty itemId falls back to
                                                              // opening currentUrl; otherwise the item is opened
                                                              // by id with isv_code. With a shareUrl, the item id
                                                              // is used only when originalItemId is non-empty and
                                                              // differs from itemId. For example, originalItemId
                                                              // "A" with itemId "B" opens item B, while "A" with
                                                              // "A" opens shareUrl.
                                                              if (StringUtils.isEmpty(shareUrl)) {
                                                                  if (StringUtils.isEmpty(itemId)) {
                                                                      UIHelper.showTaokePageByUrlWithTaobaoAPP(mCtx, currentUrl, "0");
                                                                  } else {
                                                                      UIHelper.showTaokeItemDetailByOpenItemIdWithTaobaoAPP(mCtx, itemId, isv_code);
                                                                  }
                                                              } else {
                                                                  if (!StringUtils.isEmpty(originalItemId) && !originalItemId.equals(itemId)) {
                                                                      UIHelper.showTaokeItemDetailByOpenItemIdWithTaobaoAPP(mCtx, itemId, isv_code);
                                                                  } else {
                                                                      UIHelper.showTaokePageByUrlWithTaobaoAPP(mCtx, shareUrl, "0");
                                                                  }
                                                              }
                                                              // Marks on the host activity that an external app
                                                              // was launched, but only when the host is that
                                                              // activity type.
                                                              if (mCtx instanceof AliBaichuanWebActivity) {
                                                                  ((AliBaichuanWebActivity) mCtx).setGotoTaobaoAPP(true);
                                                              }
                                                              Log.e("share to taobao", "onItemSelected: is share to taobao running" + originalItemId + "\nitemId:" + itemId + "\nisv_code:" + isv_code);
                                                              break;
                                                          }
                                                          // Packaged-goods and cancel do nothing of their own;
                                                          // they return true, so the click just closes the
                                                          // dialog.
                                                          case R.id.baichuan_bottom_dialog_packaged_goods: {

                                                              break;
                                                          }
                                                          case R.id.baichuan_bottom_dialog_cancel:
                                                              break;
                                                          case R.id.baichuan_bottom_dialog_copy_url: {
                                                              // The work is posted to a Handler on the clicking
                                                              // thread, so it runs after onClick has received true
                                                              // and called dismiss.
                                                              new Handler().post(new Runnable() {
                                                                  @Override
                                                                  public void run() {
                                                                      // Inside AliBaichuanWebActivity the link comes from
                                                                      // the activity's transferShareUrl. Any other host
                                                                      // builds a link from the stored user uid and itemId
                                                                      // and copies it itself.
                                                                      if (mCtx instanceof AliBaichuanWebActivity) {
                                                                          ((AliBaichuanWebActivity) mCtx).transferShareUrl(itemId, currentUrl, false);
                                                                      } else {
                                                                          if (!StringUtils.isEmpty(itemId)) {
                                                                              String copyTokenText = "http://m.app.example/taobao/share.html?uid=" + AppContext.instance().getUserInfo("user.uid") + "&itemId=" + itemId;
                                                                              ClipboardManager clip = (ClipboardManager) mCtx.getSystemService(Activity.CLIPBOARD_SERVICE);
                                                                              clip.setPrimaryClip(ClipData.newPlainText("link", copyTokenText));
                                                                              // The clipboard is read back to choose the toast:
                                                                              // success if a primary clip is present, failure
                                                                              // otherwise.
                                                                              if (clip.hasPrimaryClip()) {
                                                                                  Toast.makeText(mCtx, "复制分享链接成功", Toast.LENGTH_LONG).show();
                                                                              } else {
                                                                                  Toast.makeText(mCtx, "复制分享链接失败， 请重试", Toast.LENGTH_LONG).show();
                                                                              }
                                                                          } else {
                                                                              // With no itemId there is nothing to build the link
                                                                              // from, so only an error toast is shown.
                                                                              Toast.makeText(mCtx, "获取分享链接失败，请稍后尝试", Toast.LENGTH_LONG).show();
                                                                          }
                                                                      }
                                                                  }
                                                              });


                                                              break;
                                                          }

                                                          // Ids other than the four menu buttons land here and
                                                          // return false, which leaves the dialog open.
                                                          default:
                                                              Log.e("share to taobao", "onItemSelected: is share to taobao running default");
                                                              result = false;
                                                      }
                                                      return result;
                                                  }
                                              }

        );
        shareDialog.show();

    }
}
