/*
 * Shows the image named by the imagePath argument in a ClipImageLayout. When an options-menu item
 * is chosen, it clips the image, writes the clip to a timestamped JPEG on external storage and
 * uploads that file as multipart form data. saveClipedImage sets imgFile, which uploadImage then
 * reads, so an upload runs only after a save succeeds. The upload is signed from the uid and
 * session key. A "success" status saves the returned data under user.avatar and closes the
 * activity, and a transport failure shows the error and retries once through the degraded Retrofit
 * client.
 */
package com.galdanex.user.account;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.data.api.HuigouV1FileAvatarUploadAPIService;
import com.data.model.HuigouV1UserAccessModel;
import com.data.response.HuigouV1FileAvatarUploadResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galdanex.activity.base.ComplexBackActivity;
import com.galdanex.api.ApiClientHelper;
import com.galdanex.app.AppContext;
import com.galdanex.base.BaseApplication;
import com.galdanex.base.BaseFragment;
import com.galdanex.fanli.R;
import com.galdanex.utils.CyptoUtils;
import com.galdanex.utils.ImageUtils;
import com.galdanex.utils.StringUtils;
import com.galdanex.utils.TLog;
import com.galdanex.utils.clipImageUtil.ClipImageLayout;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 用户中心 头像fragment
 */
public class ChangeAvatarFragment extends BaseFragment  {

    private ClipImageLayout mClipImageLayout;
    /**
     * Set by saveClipedImage before uploadImage runs; the retry sends the same file.
     */
    private File imgFile;
    private Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.change_avatar, container, false);
        ((ComplexBackActivity)getActivity()).setActionBarTitle("上传头像");
        initView(view);
        // Without this call, onCreateOptionsMenu below is not invoked and there is no way to start
        // the clip.
        setHasOptionsMenu(true); // 允许添加菜单项
        return view;
    }

    private void initView(View view) {
        mClipImageLayout = (ClipImageLayout) view.findViewById(R.id.id_clipImageLayout);

        // Requires arguments that contain imagePath; with no arguments the getString call throws.
        String imagePath = getArguments().getString("imagePath");
        Bitmap bitMap = ImageUtils.getBitMapByPath(imagePath, 600,0);
        // If the bitmap is null, the user gets a toast and the layout shows no image, but the menu
        // is still active.
        if (bitMap != null){
            mClipImageLayout.setImageBitmap(bitMap);
        }else {
            AppContext.showCommonToast("显示图片出错，亲重试，或联系客服", getActivity());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.change_avatar_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Whichever item is selected, the current clip is taken and saved, and the result from
        // super is returned.
        Bitmap bitmap = mClipImageLayout.clip();
        saveClipedImage(bitmap);

        return super.onOptionsItemSelected(item);
    }

    /**
     * 保存截取到的图片
     */
    public void saveClipedImage(Bitmap bitmap) {
        // 首先保存图片

        String savePath = "";
        // 判断是否有SD卡
        boolean hasSDCard = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        // savePath stays empty when storage is not mounted, and the empty check below catches that
        // case.
        if (hasSDCard) {
            savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Huigou/Camera/";
            File savedir = new File(savePath);
            if(!savedir.exists()){
                savedir.mkdirs();
            }
        }

        // 没有挂载SD卡，无法保存文件
        if (StringUtils.isEmpty(savePath)) {
            AppContext.showToastShort("无法保存照片，请检查SD卡是否挂载");
            return;
        }


        // yyyyMMddHHmmss gives a 14-digit timestamp, so names look like huigou_ followed by 14
        // digits and .jpg. Two saves in the same second write to the same file.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date());
        String fileName = "huigou_"+ timeStamp +".jpg";

        imgFile = new File(savePath, fileName);

        try {
            // The thumbnail step reads and writes the same path, so the saved file is replaced in
            // place. The upload starts only if both steps finish without an IOException. An
            // IOException is printed and the user is told by a toast.
            ImageUtils.saveImage(getActivity(), imgFile, bitmap, 150);

            ImageUtils.createImageThumbnail(getActivity(), savePath + fileName, savePath + fileName, 400, 100);
            uploadImage(false);

        } catch (IOException e) {
            e.printStackTrace();
            AppContext.showToastShort("保存照片失败，请重试");
        }
    }

    private void uploadImage(boolean useHttpDegrade) {
        // Called on every attempt, so the retry shows the dialog again after onFailure hides it.
        showWaitDialog();
        Log.d("uploadavatar","uploadImage0: "+imgFile);

        HuigouV1UserAccessModel ubc =  AppContext.instance().getLoginInfo();
        String uid = ubc.getUid()+"";
        String sessionKey = ubc.getSession_key();

        // The signature covers only uid followed by the session key, not the image. For uid 42 the
        // hashed input is "42" followed by the key.
        String sign = CyptoUtils.getMD5String32(uid + sessionKey);
        Map<String, String> map = new HashMap<>();
        map.put("uid",uid);
        map.put("sign",sign);

        Retrofit retrofit = BaseApplication.getRetrofit(useHttpDegrade);

        HuigouV1FileAvatarUploadAPIService apiService = retrofit.create(HuigouV1FileAvatarUploadAPIService.class);
        // The file body streams imgFile when the request is sent, in a form part named "img" that
        // carries the file's own name.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), imgFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("img", imgFile.getName(), requestFile);
        // uid and sign go as separate parts labelled application/json, but their content is the
        // plain text of each value.
        RequestBody uidBody = RequestBody.create(MediaType.parse("application/json"), uid);
        RequestBody signBody = RequestBody.create(MediaType.parse("application/json"), sign);

        Call<JsonObject> call = apiService.updateAvatar(ApiClientHelper.getUserAgent(),body,uidBody,signBody);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.d("submitMethod","onResponse1233122333: "+response.raw());
                try {

                    HuigouV1FileAvatarUploadResponse result = gson.fromJson(response.body(), HuigouV1FileAvatarUploadResponse.class);
                    // Putting the constant first means a null status takes the else branch instead
                    // of throwing.
                    if ("success".equals(result.getStatus())) {
                        AppContext.instance().saveUserInfo("user.avatar",result.getData());
                        // The callback can arrive after the fragment has detached, when
                        // getActivity returns null.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }

                    }else {
                        AppContext.showCommonToast(result.getMsg()+"返回值", getActivity());
                    }
                }catch (Exception e){
                    AppContext.showCommonToast("图片上传失败", getActivity());
                    TLog.tractError("上传图片失败","/v1/file/avatar",new Gson().toJson(map),"message:数据解析失败 \n\nresponse:"+String.valueOf(response.body())+"\n\nexception:"+e.toString());
                }
                hideWaitDialog();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                // The first failure shows the message, hides the dialog and retries with the
                // degraded client, which shows the dialog again. A second failure only shows the
                // message and hides the dialog.
                AppContext.showCommonToast(t.getMessage(), getActivity());
                hideWaitDialog();
                if (!useHttpDegrade) {
                    uploadImage(true);
                }
            }

        });
    }


}
