/*
 * A profile-settings screen that shows the signed-in user's cached details, refreshes them from
 * the server, and lets the user pick or shoot a new avatar. On resume it fills the views from the
 * user info held by AppContext and fetches from the server only if that cache has no avatar URL; a
 * swipe-to-refresh forces the fetch. A server fetch saves the result back into AppContext and then
 * re-runs the same view filling. An avatar flows from a gallery or camera activity result, through
 * a worker thread that decodes it and writes a thumbnail, to a handler that opens the
 * change-avatar screen. The shared fields theLarge, theThumbnail and imgFile carry the chosen
 * image between these steps, so the camera path must set theLarge before the result arrives.
 */
package com.galdanex.user.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.data.api.HuigouV1UserInfoGetApiService;
import com.data.model.HuigouV1UserAccessModel;
import com.data.model.HuigouV1UserInfoModel;
import com.data.response.HuigouV1UserInfoGetResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.api.ApiClientHelper;
import com.galdanex.app.AppContext;
import com.galdanex.base.BaseApplication;
import com.galdanex.base.BaseFragment;
import com.galdanex.fanli.R;
import com.galdanex.ui.AvatarView;
import com.galdanex.ui.RoundCornerImage;
import com.galdanex.ui.dialog.CommonDialog;
import com.galdanex.ui.dialog.DialogHelper;
import com.galdanex.utils.ArithUtils;
import com.galdanex.utils.CyptoUtils;
import com.galdanex.utils.FileUtils;
import com.galdanex.utils.ImageUtils;
import com.galdanex.utils.StringUtils;
import com.galdanex.utils.UIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Every clickable row registers the fragment itself as its listener, and onClick routes by view id
 * to either the avatar flow or a UIHelper screen.
 */
public class MyAccountSettingFragment extends BaseFragment {

    private AvatarView mAvatar;
    private ImageView mGender;

    private Button mBtnNickAvatar;
    private Button mBtnNickName;
    private Button mBtnGender;
    private Button mBtnUserName;
    private Button mBtnAlipay;
    private Button mBtnChangePassword;
    private Button mBtnRecommender;
    private Button mBtnMobile;

    /**
     * Its spinner is cleared only in the server callback, whether the fetch succeeded, failed
     * twice or could not be parsed.
     */
    private SwipeRefreshLayout refreshLayout;

    //变更头像所需要的
    private File imgFile;
    /**
     * Shared by every server response in getUserInfo, which parses the raw JsonObject body into
     * the typed response.
     */
    private Gson gson = new Gson();
    /**
     * Absolute path of the full-size image, set before launching the camera or from the gallery
     * result, and read later by showAvatarPicture and the handler; null means no local image is
     * known.
     */
    private String theLarge;
    /**
     * Path of the upload copy, always inside the /Huigou/Camera/ folder and named with a thumb_
     * prefix.
     */
    private String theThumbnail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_account_setting_fragment, container, false);
        ((ComplexBackActivity)getActivity()).setActionBarTitle("个人信息");
        // Views are looked up here, so every field used by setUserInfo and onClick exists before
        // onResume runs.
        initView(view);
        return view;
    }

    private void initView(View view) {

        mAvatar = (AvatarView) view.findViewById(R.id.my_account_setting_iv_avatar);
        mGender = (ImageView) view.findViewById(R.id.my_account_setting_iv_gender);
        mBtnNickAvatar = (Button) view.findViewById(R.id.my_account_setting_avatar);
        mBtnNickName = (Button) view.findViewById(R.id.my_account_setting_nickname);
        mBtnGender = (Button) view.findViewById(R.id.my_account_setting_gender);
        mBtnUserName = (Button) view.findViewById(R.id.my_account_setting_username);
        mBtnAlipay = (Button) view.findViewById(R.id.my_account_setting_alipay);
        mBtnChangePassword = (Button) view.findViewById(R.id.my_account_setting_changepassword);
        mBtnMobile = (Button) view.findViewById(R.id.mobile);

        mBtnMobile.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        mBtnNickAvatar.setOnClickListener(this);
        mBtnNickName.setOnClickListener(this);
        mBtnGender.setOnClickListener(this);
        mBtnUserName.setOnClickListener(this);
        mBtnAlipay.setOnClickListener(this);
        mBtnChangePassword.setOnClickListener(this);

        //过期间就隐藏推荐人选项
        String systemtime = AppContext.instance().getUserInfo("user.systemtime");
        // Both times come from the cached user info as strings; if either is missing, the
        // recommender row keeps its default visibility and gets no click listener.
        String regtime = AppContext.instance().getUserInfo("user.regtime");
        if (systemtime != null && regtime != null) {
            long st = StringUtils.toLong(systemtime);
            long rt = StringUtils.toLong(regtime);
            // The difference is compared with 86400, so the values are treated as seconds: with
            // regtime 1000 and systemtime 90000 the gap is 89000, and the recommender row is
            // hidden.
            if ((st - rt) > 24 * 3600) {// 24小时
                view.findViewById(R.id.my_account_setting_recommener_layout).setVisibility(View.GONE);
            } else {
                mBtnRecommender = (Button) view.findViewById(R.id.my_account_setting_recommender);
                mBtnRecommender.setOnClickListener(this);
            }
        }

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                userDidLogin();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cached info avoids a network call on every resume; only a cache with no avatar URL
        // triggers the server fetch.
        if (!setUserInfo()) {
            userDidLogin();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 用户登陆成功，查看服务器的用户信息，
     */
    private void userDidLogin() {
        // Takes uid and session key from the stored login and starts with the normal
        // (non-degraded) client.
        HuigouV1UserAccessModel ubc = AppContext.instance().getLoginInfo();
        int uid = ubc.getUid();
        String sessionKey = ubc.getSession_key();
        getUserInfo(uid, sessionKey, false);
    }

    /**
     * 用户登陆成功，首先查看本地的数据库是否存在用户信息
     *
     * @return 本地存在用户信息时为 true
     */
    private boolean setUserInfo() {
        // Returns true only when the cached avatar URL is non-null, so a cached user whose other
        // fields are present but whose avatar is null still counts as missing.
        HuigouV1UserInfoModel user = AppContext.instance().getUserInfo();

        String avatarUrl = user.getAvatar();
        int gender = user.getGender();
        boolean hasUserInfo = false;
        if (avatarUrl != null) {
            hasUserInfo = true;
            if (avatarUrl != null) {
                mAvatar.setAvatarUrl(avatarUrl);
            }
            // Gender 0 leaves the icon and text untouched, 1 shows male, and any other non-zero
            // value shows female.
            if (gender != 0) {
                mGender.setVisibility(View.VISIBLE);
                mGender.setImageResource((gender == 1) ? R.drawable.userinfo_icon_male : R.drawable.userinfo_icon_female);
                mBtnGender.setText((gender == 1) ? "男" : "女");
            }

            double jifenbao = ArithUtils.mul(StringUtils.toDouble(user.getJifenbao()), 100.0);
            double amoney = ArithUtils.mul(StringUtils.toDouble(user.getAmoney()), 100.0);
            double amoney_jianya = ArithUtils.mul(StringUtils.toDouble(user.getAmoney2()), 100.0);

            mBtnNickName.setText(user.getUsername());
            mBtnUserName.setText(user.getTbusername());

            int totalAmoney = (int) (jifenbao + amoney + amoney_jianya);

            /**
             * 显示结算账号及手机号信息
             */
            String alipay = user.getAlipay();
            // An empty value or the literal "0" is shown as blank, so a server placeholder of "0"
            // never appears as an account number; the mobile row below follows the same rule.
            mBtnAlipay.setText((!StringUtils.isEmpty(alipay) && !"0".equals(alipay)) ? user.getAlipay() : "");
            String mobile = user.getMobile();
            mBtnMobile.setText((!StringUtils.isEmpty(mobile) && !"0".equals(mobile)) ? user.getMobile() : "");
        }

        return hasUserInfo;
    }

    @Override
    public void onClick(View v) {
        // The recommender case only fires if initView registered the listener, which happens just
        // within the first 24 hours after registration.
        switch (v.getId()) {
            case R.id.my_account_setting_avatar:
                handleSelectPicture();
                break;
            case R.id.my_account_setting_iv_avatar:
                showAvatarPicture();
                break;
            case R.id.my_account_setting_nickname:
                UIHelper.showChangeNickNameFragment(getActivity());
                break;
            case R.id.my_account_setting_username:
                UIHelper.showChangeTBUserNameFragment(getActivity());
                break;
            case R.id.my_account_setting_gender:
                UIHelper.showChangeGenderFragment(getActivity());
                break;
            case R.id.my_account_setting_alipay:
                UIHelper.showChangeAlipayFragment(getActivity());
                break;
            case R.id.mobile:
                UIHelper.showChangeMobileFragment(getActivity());
                break;
            case R.id.my_account_setting_changepassword:
                UIHelper.showChangePasswordFragment(getActivity());
                break;
            case R.id.my_account_setting_recommender:
                UIHelper.showRecommenderFragment(getActivity());
                break;
        }
    }

    private void handleSelectPicture() {

        final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(getActivity());
        dialog.setTitle("选择图片");
        dialog.setNegativeButton(R.string.cancle, null);
        dialog.setItemsWithoutChk(getResources().getStringArray(R.array.choose_picture), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                dialog.dismiss();
                // The item position is the choice: 0 opens the gallery and 1 opens the camera;
                // other positions do nothing in goToSelectPicture.
                goToSelectPicture(position);
            }
        });

        dialog.show();
    }

    private void showAvatarPicture() {
        // A locally chosen image is preferred and decoded no larger than 600x600; a null decode
        // shows nothing, and without a local image the stored avatar URL is shown over the default
        // avatar drawable.
        if (theLarge != null) {
            Bitmap bitmap = ImageUtils.loadImgThumbnail(theLarge, 600, 600);
            if (bitmap != null) {
                final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(getActivity());
                RoundCornerImage avatarBig = new RoundCornerImage(getActivity());
                avatarBig.setImageBitmap(bitmap);
                FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
                dialog.setContent(avatarBig, 3, layout);
                dialog.show();
            }
        } else {
            final String avatarUrl = AppContext.instance().getUserInfo("user.avatar");
            if (!StringUtils.isEmpty(avatarUrl)) {
                final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(getActivity());
                RoundCornerImage avatarBig = new RoundCornerImage(getActivity());
                avatarBig.setImageResource(R.drawable.ic_default_avatar);
                avatarBig.setImageUrlWithoutZoom(avatarUrl, R.drawable.ic_default_avatar);
                FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER_HORIZONTAL);
                dialog.setContent(avatarBig, 0, layout);
                dialog.show();
            }
        }
    }

    private void goToSelectPicture(int checked) {

        switch (checked) {
            case 0: {
                // Below API 19 the gallery is reached with ACTION_GET_CONTENT, and from 19 on with
                // ACTION_PICK on external images; both use request code 0, which onActivityResult
                // treats as a gallery pick.
                if (Build.VERSION.SDK_INT < 19) {
                    Intent integer = new Intent();
                    /* 开启Pictures画面Type设定为image */
                    integer.setType("image/*");
                    /* 使用Intent.ACTION_GET_CONTENT这个Action */
                    integer.setAction(Intent.ACTION_GET_CONTENT);
                    /* 取得相片后返回本画面 */
                    startActivityForResult(Intent.createChooser(integer, "选择图片"), 0);
                } else {
                    Intent integer = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    integer.setType("image/*");
                    startActivityForResult(Intent.createChooser(integer, "选择图片"), 0);
                }
                break;
            }
            case 1: {
                String savePath = "";
                // The folder is created only when external storage is mounted; otherwise savePath
                // stays empty and the camera is not launched.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Huigou/Camera/";
                    File savedir = new File(savePath);
                    if (!savedir.exists()) {
                        savedir.mkdirs();
                    }
                }

                // 没有挂载SD卡，无法保存文件
                if (StringUtils.isEmpty(savePath)) {
                    AppContext.showToastShort("无法保存照片，请检查SD卡是否挂载");
                    return;
                }

                // The name is "huigou_" plus a 14-digit yyyyMMddHHmmss timestamp and ".jpg", so
                // two captures in the same second would share a file name.
                String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                String fileName = "huigou_" + timeStamp + ".jpg";// 照片命名
                File out = new File(savePath, fileName);
                Uri uri = Uri.fromFile(out);
                // Stored before launching because the camera writes to EXTRA_OUTPUT and returns no
                // path; request code 1 reads this field when the result arrives.
                theLarge = savePath + fileName;// 该照片的绝对路径
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, 1);
                break;
            }
        }

    }

    /**
     * 处理选图或拍照的结果，生成缩略图后打开更换头像页面
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode,
                                 final Intent imageReturnIntent) {
        // -1 is Activity.RESULT_OK, so a cancelled pick does nothing and a cancelled capture only
        // clears the path of the photo that was never written. Bitmap decoding
        // and thumbnail writing run on a worker thread, and only the final navigation goes through
        // the handler.
        if (resultCode == -1) {
            // Runs off the main thread so decoding and file writes do not block the UI; its
            // results reach the UI through the fields and the handler message.
            new Thread() {
                private Bitmap bitmap;
                // 选择本地的返回
                private String selectedImagePath;

                public void run() {
                    // For a gallery pick, a resolvable file path becomes theLarge; otherwise
                    // theLarge is cleared and the bitmap is decoded straight from the URI.
                    if (requestCode == 0) {
                        if (imageReturnIntent == null) {
                            return;
                        }
                        Uri selectedImageUri = imageReturnIntent.getData();
                        if (selectedImageUri != null) {
                            selectedImagePath = ImageUtils.getImagePath(
                                    selectedImageUri, getActivity());
                        }

                        if (selectedImagePath != null) {
                            theLarge = selectedImagePath;
                            Log.d("theLarge", "run: " + theLarge);
                        } else {
                            theLarge = null;
                            bitmap = ImageUtils.loadPicasaImageFromGalley(selectedImageUri, getActivity());
                        }

                        // 云相册的时候为null
                        if (AppContext.isMethodsCompat(Build.VERSION_CODES.ECLAIR_MR1)) {
                            // On devices that pass the version check, a thumbnail is first looked
                            // up by file name, and the 600x600 decode of theLarge below is only a
                            // fallback when that yields nothing.
                            String imaName = FileUtils.getFileName(theLarge);
                            if (!StringUtils.isEmpty(imaName)) {
                                bitmap = ImageUtils.loadImgThumbnail(
                                        getActivity(), imaName, 3);
                            }
                        }
                        if (bitmap == null && !StringUtils.isEmpty(theLarge)) {
                            bitmap = ImageUtils.loadImgThumbnail(theLarge, 600,
                                    600);
                        }
                    } else if (requestCode == 1) {
                        // A camera result has no intent data, so the image is always decoded from
                        // the path set before the capture.
                        if (bitmap == null && !StringUtils.isEmpty(theLarge)) {
                            bitmap = ImageUtils.loadImgThumbnail(theLarge, 600,
                                    600);
                        }
                    }
                    // When no bitmap could be produced the thread ends silently and the
                    // change-avatar screen is not opened.
                    if (bitmap != null) {
                        // 存放照片的文件夹
                        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Huigou/Camera/";
                        File savedir = new File(savePath);
                        if (!savedir.exists()) {
                            savedir.mkdirs();
                        }

                        // An image that came only as a URI has no file, so the bitmap is written
                        // out as a full-quality PNG to give later steps a real path.
                        if (theLarge == null) {
                            theLarge = savePath + "huigou_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png";
                            try {
                                FileOutputStream fos = new FileOutputStream(theLarge);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // The thumbnail path is built from the file name inside savePath: picking
                        // .../huigou_X.jpg gives .../Huigou/Camera/thumb_huigou_X.jpg.
                        String largeFileName = FileUtils.getFileName(theLarge);
                        String largeFilePath = savePath + largeFileName;
                        //如果是已经压缩过的,直接使用
                        if (largeFileName.startsWith("thumb_") && (new File(largeFilePath)).exists()) {
                            theThumbnail = largeFilePath;
                            imgFile = new File(theThumbnail);
                        } else {
                            //压缩上传
                            String thumbFileName = "thumb_" + largeFileName;
                            theThumbnail = savePath + thumbFileName;
                            // An existing thumbnail with the same name is reused rather than
                            // regenerated.
                            if ((new File(theThumbnail)).exists()) {
                                imgFile = new File(theThumbnail);
                            } else {
                                // 生成上传的600宽度的图片
                                try {
                                    // On IOException the error is only printed and imgFile keeps
                                    // its earlier value, yet the message below is still sent.
                                    ImageUtils.createImageThumbnail(getActivity(),
                                            theLarge, theThumbnail, 600, 80);
                                    imgFile = new File(theThumbnail);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // 打开更换头像页面
                        Message msg = new Message();
                        // What 1 is the only value handleMessage acts on.
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }

            }.start();

        } else if (requestCode == 1) {
            theLarge = null;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment,
     * which is how the worker thread's message reaches that thread.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Bundle bundle = new Bundle();
                // The change-avatar screen receives theLarge, the full-size path, under the key
                // "imagePath", not the thumbnail path.
                bundle.putString("imagePath", theLarge);
                UIHelper.showChangeAvatar(getActivity(), bundle);
            }
        }
    };

    /**
     * 获取用户信息
     */
    public void getUserInfo(int uid, String sessionKey, boolean degraded) {

        String fields = "id,username,gender,avatar,money,jifenbao,wid,wx_name,rr_id,openid,tbusername,regtime,loginnum,lastlogintime,lasttixian,alipay,email,amoney,amoney2,dengji,recommend_num,total_reward,qq,mobile,backstatus";
        // The signature is the 32-character MD5 of uid, the field list and the session key
        // concatenated in that order, so uid 42 hashes "42id,username,...,backstatus" followed by
        // the key.
        String sign = CyptoUtils.getMD5String32(uid+fields+sessionKey);
        // 获取用户信息
        HuigouV1UserAccessModel ubc = com.galdanex.app.AppContext.instance().getLoginInfo();

        Map<String, String> map = new HashMap<String, String>();

        // The uid sent comes from the stored login, not from the uid parameter, while the
        // signature above uses the parameter.
        map.put("uid", "" + ubc.getUid());
        map.put("fields", fields);
        map.put("sign", sign);

        // The degraded flag selects which Retrofit instance BaseApplication returns, letting a
        // failed call be retried on the other one.
        Retrofit retrofit = BaseApplication.getRetrofit(degraded);
        HuigouV1UserInfoGetApiService apiService = retrofit.create(HuigouV1UserInfoGetApiService.class);

        Call<JsonObject> call = apiService.getUserInfo(ApiClientHelper.getUserAgent(), map);

        call.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                Log.d("getUserInfo", "onResponse: " + response.body());
                try{
                    // Any exception during parsing or status checking, including from a null
                    // result, is caught and shown as a parse-failure toast.
                    HuigouV1UserInfoGetResponse result = gson.fromJson(response.body(), HuigouV1UserInfoGetResponse.class);

                    if ("success".equals(result.getStatus())) {

                        HuigouV1UserInfoModel uic = result.data;

                        // Saved first because setUserInfo reads from AppContext rather than from
                        // this response.
                        com.galdanex.app.AppContext.instance().saveUserInfo(uic);

                        //设定用户信息
                        setUserInfo();

                    } else if ("error".equals(result.getStatus())) {

                        AppContext.showCommonToast("" + result.getMsg(), getActivity());

                    }
                } catch (Exception e) {
                    AppContext.showCommonToast("解析数据失败，请联系客服或稍候尝试", getActivity());
                }

                // Runs after success, error status and parse failure alike, so the spinner always
                // stops once a response arrives.
                refreshLayout.setRefreshing(false);

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A transport failure is retried exactly once with the degraded client; a second
                // failure shows the error message and stops the spinner.
                if(!degraded) {
                    getUserInfo(uid, sessionKey, true);
                } else {
                    AppContext.showCommonToast("" + t.getMessage(), getActivity());
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }


    /**
     * 居中显示Toast提示
     *
     * @param text
     */
    public void showMessage(String text) {
        // Shows the text centered for 2000, passed as the duration argument to showCommonToast.
        AppContext.showCommonToast(text, getActivity(), 2000, Gravity.CENTER);
    }

}
