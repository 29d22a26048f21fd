/*
 * Exposes image operations to Weex JavaScript: it measures remote images, saves images to the
 * device media store, lets the user take or pick one photo with cropping, and uploads a local
 * image through a signed multipart post. Each JS-facing method answers through a JSCallback with a
 * map whose "result" is "success" or "failed", plus "data" or "msg". The selection methods store a
 * SelectImageCallback in a shared field, run a runtime permission request, and then open the
 * picker. Picker results, cancels and activity results all report through that field, so only the
 * most recent selection call receives them. An upload first gets a JWT, then uses it to query a
 * GraphQL service for an upload ticket, then posts the file with that ticket. A network failure in
 * the ticket request or in the post is retried once with degrade set to true.
 */
package com.galdanex.fanli.weex.module.image;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnPermissionsInterceptListener;
import com.luck.picture.lib.interfaces.OnRequestPermissionListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.ExplainScope;
import com.galdanex.fanli.app.ApiClientHelper;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.app.singleton.AppConfig;
import com.galdanex.fanli.app.singleton.GetJwtTokenCallback;
import com.galdanex.fanli.app.singleton.JwtHelper;
import com.galdanex.fanli.data.api.HuigouV7FilePostAPIService;
import com.galdanex.fanli.data.api.HuigouV7GraphqlGuestPostAPIService;
import com.galdanex.fanli.share.WxShareUtil;
import com.galdanex.fanli.utils.StringUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.apache.weex.WXEnvironment;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Weex module whose instance context must be a FragmentActivity for the permission and picker
 * calls, because they cast mWXSDKInstance.getContext() to it.
 */
public class ImageUtilModule extends WXModule {

    private static final String TAG = ImageUtilModule.class.getSimpleName();

    /**
     * Receiver for the current selection flow. Each of selectImage and selectAndUploadImage
     * overwrites it, and picker listeners and onActivityResult read it later. It stays null until
     * one of those methods has run.
     */
    private SelectImageCallback mSelectImageCallback;

    /**
     * Reports the size of each URL in "imageUrls" as "data": a map from the URL to a map with
     * "height" and "width" strings. A URL that could not be measured maps to an empty map. The
     * callback fires once, only after every URL has reported.
     */
    @JSMethod(uiThread = true)
    public void getImageInfo(JSONObject options, JSCallback callback){
        // A missing or empty array fails at once, because no completion would ever reach the count
        // below.
        JSONArray imageSrcs = options.getJSONArray("imageUrls");
        if(imageSrcs == null || imageSrcs.size() == 0){
            if (callback != null) {
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("result", "failed");
                itemMap.put("msg" , "Image does not have the correct src");
                callback.invoke(itemMap);
            }
            return;
        }
        // Keyed by the URL as given, so duplicate URLs share one entry even though each one is
        // counted separately.
        final Map<String, HashMap<String, String>> list = new HashMap<>();
        final AtomicInteger done = new AtomicInteger();
        for (Object imageUrl:imageSrcs) {
            // addImage calls onSuccess for failures too, so every URL moves the counter, whatever
            // its outcome.
            addImage(imageUrl.toString(), new ImageInfoGetCallback() {
                @Override
                public void onSuccess(String url, HashMap<String, String> imageInfo) {
                    list.put(url, imageInfo);
                    if(done.incrementAndGet() == imageSrcs.size() && callback != null){
                        Map<String, Object> itemMap = new HashMap<>();
                        itemMap.put("result", "success");
                        itemMap.put("data" , list);
                        callback.invoke(itemMap);
                    }
                }
            });
        }
    }

    /**
     * Loads one image as a bitmap to read its pixel size, and calls the callback with the original
     * url so that keys match the caller's input. Failures report an empty map through the same
     * onSuccess method instead of a separate error path.
     */
    private void addImage(final String url, ImageInfoGetCallback callback){
        // An empty URL cannot be loaded, so it completes immediately with no size.
        if (TextUtils.isEmpty(url)) {
            callback.onSuccess(url, new HashMap<String, String>());
            return;
        }
        // local files are not measured
        if (url.startsWith("file://")) {
            callback.onSuccess(url, new HashMap<String, String>());
            return;
        }

        String newUrl = url;
        if (url.startsWith("//")) {
            newUrl = "http:" + url;
        }

        ImageInfoGetCallback imageInfoGetCallback = callback;

        try {
            // submit() starts a background load with no view target, so the listener is the only
            // place the result is seen.
            Glide.with(WXEnvironment.getApplication())
                    .asBitmap()
                    .load(newUrl)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Failure still counts as a completion, with an empty map, so
                            // getImageInfo can finish.
                            imageInfoGetCallback.onSuccess(url, new HashMap<String, String>());
                            // Returning false leaves Glide's own handling of the failure in place.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // Sizes are stored as strings, for example a 640×480 bitmap gives
                            // height "480" and width "640".
                            HashMap<String, String> imageInfo = new HashMap<>();
                            imageInfo.put("height", resource.getHeight() + "");
                            imageInfo.put("width", resource.getWidth() + "");
                            imageInfoGetCallback.onSuccess(url, imageInfo);
                            return false;
                        }
                    })
                    .submit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves every URL in "imageUrls" into the device media store after asking for storage write
     * permission. On denial it shows a toast and reports "failed".
     */
    @JSMethod(uiThread = true)
    public void save(JSONObject options, JSCallback callback){
        JSONArray imageSrcs = options.getJSONArray("imageUrls");
        Log.e(TAG, "save: "+imageSrcs);

        if(imageSrcs == null || imageSrcs.size() == 0){
            if (callback != null) {
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("result", "failed");
                itemMap.put("msg" , "Image does not have the correct src");
                callback.invoke(itemMap);
            }
            return;
        }

        // explainReasonBeforeRequest shows the rationale dialog first. onForwardToSettings handles
        // permissions the system will no longer prompt for by pointing the user to app settings.
        PermissionX.init((FragmentActivity) mWXSDKInstance.getContext())
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).explainReasonBeforeRequest()
                .onExplainRequestReason((ExplainScope scope, List<String> deniedList) -> {
                    String message = "“样例商城”需要使用您的文件媒体，为了帮您实现保存图片到您的相册的功能。";
                    scope.showRequestReasonDialog(deniedList, message, "同意", "不同意");
                })
                .onForwardToSettings((scope, deniedList) -> {
                    String message = "“样例商城”需要使用您的文件媒体，请到[设置->样例商城->权限管理->多媒体相关]开启功能。";
                    scope.showForwardToSettingsDialog(deniedList, message, "同意", "不同意");
                })
                .request((allGranted, grantedList, deniedList) -> {
                    // All requested permissions must be granted before the download starts.
                    if (allGranted) {
                        downloadImage((Activity) mWXSDKInstance.getContext(), imageSrcs, callback);
                    } else {
                        Toast.makeText(mWXSDKInstance.getContext(), "您没有给“样例商城”访问手机存储权限。", Toast.LENGTH_LONG).show();
                        if (callback != null) {
                            Map<String, Object> itemMap = new HashMap<>();
                            itemMap.put("result", "failed");
                            itemMap.put("msg" , "您没有给“样例商城”访问手机存储权限");
                            callback.invoke(itemMap);
                        }
                    }
                });

    }


    /**
     * Downloads each URL on a new thread, because Glide's submit().get() blocks, and saves each
     * bitmap with saveToAlbum. "data" maps each URL to the saved path, "" or "download failed".
     * The callback is posted to the activity's UI thread.
     */
    public static void downloadImage(Activity activity, JSONArray imageSrcs, JSCallback callback) {
        final Map<String, String> list = new HashMap<>();

        // The map is filled only by this worker thread and is read after the loop ends, inside the
        // posted callback.
        new Thread(()->{
            for (Object imageSrc : imageSrcs) {
                String imageSrcStr = imageSrc.toString();
                try {
                    // Blocks until Glide has loaded the bitmap. An exception skips this URL
                    // without adding an entry.
                    Bitmap resource = Glide.with(WXEnvironment.getApplication()).asBitmap().load(imageSrcStr)
                            .submit().get();

                    if (resource != null) {
                        // The MIME type comes from the URL suffix, and the check is
                        // case-sensitive. "a.png" gives image/png, "a.webp" gives image/webp, and
                        // "a.PNG" or "a.jpg?x=1" fall back to image/jpeg.
                        String mimeType = "image/jpeg";
                        if(imageSrcStr.endsWith(".png")){
                            mimeType = "image/png";
                        }else if(imageSrcStr.endsWith(".webp")){
                            mimeType = "image/webp";
                        }
                        // saveToAlbum returns "" when it cannot produce a path, and that still
                        // counts as an entry.
                        String filePath = saveToAlbum(WXEnvironment.getApplication(), resource, mimeType);
                        list.put(imageSrcStr, filePath);
                    } else {
                        list.put(imageSrcStr, "download failed");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Success means one entry per input element. A skipped URL, or a duplicate URL that
            // shares a key, makes the sizes differ and the result "failed", with whatever entries
            // were collected.
            if (list.size() == imageSrcs.size()) {
                if (callback != null && callback != null) {
                    // JSCallback is invoked from the UI thread, not from this worker thread.
                    activity.runOnUiThread(() -> {
                        Map<String, Object> itemMap = new HashMap<>();
                        itemMap.put("result", "success");
                        itemMap.put("data", list);
                        itemMap.put("msg", "保存成功");
                        callback.invoke(itemMap);
                    });
                }
            } else {
                if (callback != null) {
                    activity.runOnUiThread(() -> {
                        Map<String, Object> itemMap = new HashMap<>();
                        itemMap.put("result", "failed");
                        itemMap.put("data", list);
                        itemMap.put("msg", "保存图片失败");
                        callback.invoke(itemMap);
                    });
                }
            }
        }).start();
    }

    public static String saveBitmapToGallery(Context context, Bitmap bmp, JSCallback callback) {
        String fileUrl = WxShareUtil.getTmpFileDir();
        String fileName = System.currentTimeMillis() + ".jpg";
        File appDir = new File(fileUrl,  fileName);
        try {
            FileOutputStream fos = new FileOutputStream(appDir);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If the file cannot be opened, the method returns "" and nothing is broadcast.
            return "";
        } catch (IOException e) {
            // Other I/O errors are only logged, and the broadcast and path return still happen.
            e.printStackTrace();
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + fileUrl  + "/" + fileName)));
        return "file://" + fileUrl  + "/" + fileName;
    }

    /**
     * Inserts a new image row into MediaStore, streams the compressed bitmap into it, and returns
     * the file path read back from the row, or "" when no path is found.
     */
    public static String saveToAlbum(Context context, Bitmap bitmap, String mimeType) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        if(mimeType.equals("image/png")){
            format = Bitmap.CompressFormat.PNG;
        }else if(mimeType.equals("image/webp")){
            format = Bitmap.CompressFormat.WEBP;
        }

        // The display name is the current millisecond with no extension, and mimeType tells the
        // media store the format.
        String saveName = ""+System.currentTimeMillis();

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, saveName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);

        // From Android Q, scoped storage places the entry by RELATIVE_PATH under DCIM. Older
        // versions take an absolute DATA path instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        } else {
            // Before Q the file lands in the share temp directory under the same millisecond name.
            values.put(MediaStore.MediaColumns.DATA, new File(WxShareUtil.getTmpFileDir(), saveName).getAbsolutePath());
        }

        ContentResolver resolver = context.getContentResolver();
        // insert may return null, for example when the row cannot be created. The later steps then
        // skip writing and return "".
        Uri uri =
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // Quality 100 is passed for every format. An IOException is logged and the method still
        // goes on to look up the path.
        if (uri != null) {
            try {
                OutputStream fos = resolver.openOutputStream(uri);
                if (fos != null) {
                    bitmap.compress(format, 100, fos);
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 将URI转换为路径
        String filePath = uri != null ? getRealPathFromURI( context, uri) : null;

        // Callers get "" rather than null, so downloadImage can store the value directly.
        return filePath != null ? filePath : "";
    }

    /**
     * Reads the DATA column of the first row for the given content URI. Any exception is logged
     * and turns into null, including a null cursor or an empty result where moveToFirst fails and
     * getString throws. The cursor is always closed in finally.
     */
    public static  String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] projection = { MediaStore.MediaColumns.DATA };
            cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
            // getColumnIndexOrThrow throws when the provider lacks the column, and the catch below
            // turns that into null.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Single-method callback used for both outcomes. An empty map means the size is unknown.
     */
    public interface ImageInfoGetCallback{
        void onSuccess(String url, HashMap<String, String> imageInfo);
    }

    /**
     * Opens the camera when options.openType is "camera", and the gallery otherwise. A null
     * options also opens the gallery. It replies with the chosen image's local path as "data".
     */
    @JSMethod(uiThread = true)
    public void selectImage(JSONObject options, JSCallback callback){
        // Installed before the permission request, because the request result and the picker
        // listeners both report through this field.
        mSelectImageCallback = new SelectImageCallback() {
            @Override
            public void onSuccess(String imageUrl) {
                KVConfig.encode("picture","true");
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("result", "success");
                itemMap.put("data" , imageUrl);
                if (callback != null){
                    // invokeAndKeepAlive keeps the JS callback usable after this call, so later
                    // results and errors from the same flow can still reach it.
                    callback.invokeAndKeepAlive(itemMap);
                }
            }

            @Override
            public void onError(String msg) {
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("result", "failed");
                itemMap.put("msg" , msg);
                if (callback != null){
                    callback.invokeAndKeepAlive(itemMap);
                }
            }
        };
        // A missing openType yields null, which does not equal "camera", so the gallery branch
        // handles it.
        String openType = options!=null?options.getString("openType"):"";
        if("camera".equals(openType)){
            // The camera flow needs only CAMERA. The picker opens only if it is granted, and a
            // denial reports through onError.
            PermissionX.init((FragmentActivity)mWXSDKInstance.getContext())
                    .permissions(Manifest.permission.CAMERA)
                    .explainReasonBeforeRequest()
                    .onExplainRequestReason((scope, deniedList) -> {
                        String message = "\u201C\u6837\u4F8B\u5546\u57CE\u201D\u9700\u8981\u6709\u76F8\u673A\u7684\u8BBF\u95EE\u6743\u9650\uFF0C\u4E3A\u4E86\u5E2E\u60A8\u62CD\u7167\u7247\u4E0A\u4F20\u4FEE\u6539\u5934\u50CF\u7B49";
                        scope.showRequestReasonDialog(deniedList, message, "\u540C\u610F", "\u4E0D\u540C\u610F");
                    })
                    .onForwardToSettings((scope, deniedList) -> {
                        String message = "\u201C\u6837\u4F8B\u5546\u57CE\u201D\u9700\u8981\u6709\u76F8\u673A\u7684\u8BBF\u95EE\u6743\u9650\uFF0C\u8BF7\u5230[\u8BBE\u7F6E->\u6837\u4F8B\u5546\u57CE->\u6743\u9650\u7BA1\u7406]\u5F00\u542F\u529F\u80FD";
                        scope.showForwardToSettingsDialog(deniedList, message, "\u540C\u610F", "\u4E0D\u540C\u610F");
                    })
                    .request((allGranted, grantedList, deniedList) -> {
                        if (allGranted) {
                            selectCommonImage("camera");

                        } else {
                            Toast.makeText(mWXSDKInstance.getContext(), "您没有给“样例商城”访问相机的权限。", Toast.LENGTH_LONG).show();
                            mSelectImageCallback.onError("您没有给“样例商城”访问相机的权限。");
                        }
                    });
        }else {
            // The gallery flow asks for external storage write permission before opening the
            // picker.
            PermissionX.init((FragmentActivity)mWXSDKInstance.getContext())
                    .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .explainReasonBeforeRequest()
                    .onExplainRequestReason((scope, deniedList) -> {
                        String message = "\u201C\u6837\u4F8B\u5546\u57CE\u201D\u9700\u8981\u6709\u6587\u4EF6\u5A92\u4F53\u7684\u8BBF\u95EE\u6743\u9650\uFF0C\u4E3A\u4E86\u5E2E\u60A8\u4ECE\u76F8\u518C\u4E2D\u9009\u62E9\u7167\u7247\u4E0A\u4F20\u4FEE\u6539\u5934\u50CF\u7B49";
                        scope.showRequestReasonDialog(deniedList, message, "\u540C\u610F", "\u4E0D\u540C\u610F");
                    })
                    .onForwardToSettings((scope, deniedList) -> {
                        String message = "\u201C\u6837\u4F8B\u5546\u57CE\u201D\u9700\u8981\u6709\u6587\u4EF6\u5A92\u4F53\u7684\u8BBF\u95EE\u6743\u9650\uFF0C\u8BF7\u5230[\u8BBE\u7F6E->\u6837\u4F8B\u5546\u57CE->\u6743\u9650\u7BA1\u7406->\u591A\u5A92\u4F53\u76F8\u5173]\u5F00\u542F\u529F\u80FD";
                        scope.showForwardToSettingsDialog(deniedList, message, "\u540C\u610F", "\u4E0D\u540C\u610F");
                    })
                    .request((allGranted, grantedList, deniedList) -> {
                        if (allGranted) {

                            selectCommonImage("gallery");

                        } else {
                            Toast.makeText(mWXSDKInstance.getContext(), "您没有给“样例商城”访问媒体的权限。", Toast.LENGTH_LONG).show();
                            mSelectImageCallback.onError("您没有给“样例商城”访问媒体的权限。");
                        }
                    });

        }
    }

    /**
     * Lets the user pick one image, then uploads it with uploadMethod, and replies with the
     * uploaded URL or a failure message.
     */
    @JSMethod(uiThread = true)
    public void selectAndUploadImage(JSONObject options, JSCallback callback){
        mSelectImageCallback = new SelectImageCallback() {
            @Override
            public void onSuccess(String imagePath) {
                KVConfig.encode("picture","true");
                // options must not be null here, and this line is reached only once the user has
                // picked an image.
                JSONObject otherParams = options.getJSONObject("otherParams");
                // The upload starts in non-degraded mode, and its own failure path decides whether
                // to retry.
                uploadMethod(new File(imagePath), otherParams, false, callback);
            }

            @Override
            public void onError(String msg) {
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("result", "failed");
                itemMap.put("msg" , msg);
                if (callback != null){
                    callback.invokeAndKeepAlive(itemMap);
                }
            }
        };

        PermissionX.init((FragmentActivity)mWXSDKInstance.getContext())
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .explainReasonBeforeRequest()
                .onExplainRequestReason((scope, deniedList) -> {
                    String message = "\u201C\u6837\u4F8B\u5546\u57CE\u201D\u9700\u8981\u6709\u6587\u4EF6\u5A92\u4F53\u7684\u8BBF\u95EE\u6743\u9650\uFF0C\u4E3A\u4E86\u5E2E\u60A8\u4ECE\u76F8\u518C\u4E2D\u9009\u62E9\u7167\u7247\u4E0A\u4F20\u4FEE\u6539\u5934\u50CF\u7B49\u529F\u80FD";
                    scope.showRequestReasonDialog(deniedList, message, "\u540C\u610F", "\u4E0D\u540C\u610F");
                })
                .onForwardToSettings((scope, deniedList) -> {
                    String message = "\u201C\u6837\u4F8B\u5546\u57CE\u201D\u9700\u8981\u6709\u6587\u4EF6\u5A92\u4F53\u7684\u8BBF\u95EE\u6743\u9650\uFF0C\u8BF7\u5230[\u8BBE\u7F6E->\u6837\u4F8B\u5546\u57CE->\u6743\u9650\u7BA1\u7406->\u591A\u5A92\u4F53\u76F8\u5173]\u5F00\u542F\u529F\u80FD";
                    scope.showForwardToSettingsDialog(deniedList, message, "\u540C\u610F", "\u4E0D\u540C\u610F");
                })
                // the picker opens whatever the outcome of the request
                .request((allGranted, grantedList, deniedList) -> selectAvatarImage());

    }

    /**
     * Opens the picker for "camera" or for the gallery. Both routes crop through UCrop at no more
     * than 800×800, and both hand the first result's path to mSelectImageCallback.
     */
    private void selectCommonImage(String openType){
        if("camera".equals(openType)){
            PictureSelector.create((Activity)mWXSDKInstance.getContext())
                    .openCamera(SelectMimeType.ofImage())
                    .setCropEngine((fragment, srcUri, destinationUri, dataSource, requestCode) -> {
                        // Builds a UCrop request from the picker's source and destination URIs and
                        // starts it on the picker fragment. Its result returns to the picker under
                        // requestCode.
                        UCrop of = UCrop.of(srcUri, destinationUri, dataSource);
                        of.withMaxResultSize(800,800)
                                .start(fragment.getActivity(), fragment, requestCode);
                    })
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            Log.e(TAG, "onResult: " + new Gson().toJson(result.get(0)));
                            // Path order: the compressed path first, then the cropped path,
                            // otherwise the real path. Only when all four path fields are null
                            // does it report an error.
                            if(result.get(0).getCompressPath() != null){
                                mSelectImageCallback.onSuccess(result.get(0).getCompressPath());
                            }else if(result.get(0).getCutPath() != null){
                                mSelectImageCallback.onSuccess(result.get(0).getCutPath());
                            }else if(result.get(0).getOriginalPath() != null){
                                mSelectImageCallback.onSuccess(result.get(0).getRealPath());
                            }else if(result.get(0).getRealPath() != null){
                                mSelectImageCallback.onSuccess(result.get(0).getRealPath());
                            }else {
                                mSelectImageCallback.onError("\u83B7\u53D6\u56FE\u7247\u5931\u8D25");
                            }
                        }
                        @Override
                        public void onCancel() {
                            // onCancel guards against a null field, because it may fire outside a
                            // selection flow.
                            if(mSelectImageCallback != null) {
                                mSelectImageCallback.onError("\u7528\u6237\u6CA1\u6709\u9009\u62E9\u7167\u7247");
                            }
                        }
                    });

        }else {
            // Gallery mode with single selection, preview, a Glide-based image engine, and its own
            // camera permission handling for the picker.
            PictureSelector.create((Activity)mWXSDKInstance.getContext())
                    .openGallery(SelectMimeType.ofImage())
                    .setPermissionsInterceptListener(new OnPermissionsInterceptListener() {
                        @Override
                        public void requestPermission(Fragment fragment, String[] permissionArray, OnRequestPermissionListener call) {
                            // Called by the picker when it needs permissions. It always asks for
                            // CAMERA alone, whatever permissionArray holds.
                            PermissionX.init(fragment.getActivity())
                                    .permissions(Manifest.permission.CAMERA)
                                    .explainReasonBeforeRequest()
                                    .onExplainRequestReason((scope, deniedList) -> {
                                        String message = "\u201C\u6837\u4F8B\u5546\u57CE\u201D\u9700\u8981\u6709\u76F8\u673A\u7684\u8BBF\u95EE\u6743\u9650\uFF0C\u4E3A\u4E86\u5E2E\u60A8\u62CD\u7167\u7247\u4E0A\u4F20\u4FEE\u6539\u5934\u50CF\u7B49";
                                        scope.showRequestReasonDialog(deniedList, message, "\u540C\u610F", "\u4E0D\u540C\u610F");
                                    })
                                    .onForwardToSettings((scope, deniedList) -> {
                                        String message = "\u201C\u6837\u4F8B\u5546\u57CE\u201D\u9700\u8981\u6709\u76F8\u673A\u7684\u8BBF\u95EE\u6743\u9650\uFF0C\u8BF7\u5230[\u8BBE\u7F6E->\u6837\u4F8B\u5546\u57CE->\u6743\u9650\u7BA1\u7406]\u5F00\u542F\u529F\u80FD";
                                        scope.showForwardToSettingsDialog(deniedList, message, "\u540C\u610F", "\u4E0D\u540C\u610F");
                                    })
                                    .request((allGranted, grantedList, deniedList) -> {
                                        if (allGranted) {
                                            // Tells the picker that CAMERA is granted so it can
                                            // continue. On denial only a toast is shown, and the
                                            // picker is not called back from here.
                                            call.onCall(new String[]{Manifest.permission.CAMERA},true);
                                        } else {
                                            Toast.makeText(mWXSDKInstance.getContext(), "您没有给“样例商城”访问相机的权限。", Toast.LENGTH_LONG).show();
                                        }
                                    });
                        }

                        @Override
                        public boolean hasPermissions(Fragment fragment, String[] permissionArray) {
                            // Reports only the CAMERA state to the picker, ignoring
                            // permissionArray.
                            return PermissionX.isGranted(mWXSDKInstance.getContext(), Manifest.permission.CAMERA);
                        }

                    }).setPermissionDeniedListener((fragment, permissionArray, requestCode, call) -> mSelectImageCallback.onError("您没有给“样例商城”相机的的访问权限"))
                    .setImageEngine(Glide4Engine.createGlideEngine())
                    .setMaxSelectNum(1)
                    .setCropEngine((fragment, srcUri, destinationUri, dataSource, requestCode) -> {
                        // Cropping uses the same 800×800 cap as the camera route.
                        UCrop of = UCrop.of(srcUri, destinationUri, dataSource);
                        of.withMaxResultSize(800,800)
                                .start(fragment.getActivity(), fragment, requestCode);

                    })
                    .isPreviewImage(true)
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            Log.e(TAG, "onResult: "+ new Gson().toJson(result.get(0)));
                            // Uses the same path order as the camera route, with result.get(0) as
                            // the only image, since setMaxSelectNum is 1.
                            if(result.get(0).getCompressPath() != null){
                                mSelectImageCallback.onSuccess(result.get(0).getCompressPath());
                            }else if(result.get(0).getCutPath() != null){
                                mSelectImageCallback.onSuccess(result.get(0).getCutPath());
                            }else if(result.get(0).getOriginalPath() != null){
                                mSelectImageCallback.onSuccess(result.get(0).getRealPath());
                            }else  if(result.get(0).getRealPath() != null){
                                mSelectImageCallback.onSuccess(result.get(0).getRealPath());
                            }else {
                                mSelectImageCallback.onError("\u83B7\u53D6\u56FE\u7247\u5931\u8D25");
                            }
                        }
                        @Override
                        public void onCancel() {
                            if(mSelectImageCallback != null) {
                                mSelectImageCallback.onError("\u7528\u6237\u6CA1\u6709\u9009\u62E9\u7167\u7247");
                            }
                        }
                    });

        }
    }

    /**
     * The gallery picker used by selectAndUploadImage. Its configuration and path selection match
     * the gallery branch of selectCommonImage, but it passes the context to PictureSelector
     * without casting it to Activity.
     */
    private void selectAvatarImage(){
        PictureSelector.create(mWXSDKInstance.getContext())
                .openGallery(SelectMimeType.ofImage())
                .setPermissionsInterceptListener(new OnPermissionsInterceptListener() {
                    @Override
                    public void requestPermission(Fragment fragment, String[] permissionArray, OnRequestPermissionListener call) {
                        PermissionX.init(fragment.getActivity())
                                .permissions(Manifest.permission.CAMERA)
                                .explainReasonBeforeRequest()
                                .onExplainRequestReason((scope, deniedList) -> {
                                    String message = "\u201C\u6837\u4F8B\u5546\u57CE\u201D\u9700\u8981\u6709\u76F8\u673A\u7684\u8BBF\u95EE\u6743\u9650\uFF0C\u4E3A\u4E86\u5E2E\u60A8\u62CD\u7167\u7247\u4E0A\u4F20\u4FEE\u6539\u5934\u50CF\u7B49";
                                    scope.showRequestReasonDialog(deniedList, message, "\u540C\u610F", "\u4E0D\u540C\u610F");
                                })
                                .onForwardToSettings((scope, deniedList) -> {
                                    String message = "\u201C\u6837\u4F8B\u5546\u57CE\u201D\u9700\u8981\u6709\u76F8\u673A\u7684\u8BBF\u95EE\u6743\u9650\uFF0C\u8BF7\u5230[\u8BBE\u7F6E->\u6837\u4F8B\u5546\u57CE->\u6743\u9650\u7BA1\u7406]\u5F00\u542F\u529F\u80FD";
                                    scope.showForwardToSettingsDialog(deniedList, message, "\u540C\u610F", "\u4E0D\u540C\u610F");
                                })
                                .request((allGranted, grantedList, deniedList) -> {
                                    if (allGranted) {
                                        call.onCall(new String[]{Manifest.permission.CAMERA},true);
                                    } else {
                                        Toast.makeText(mWXSDKInstance.getContext(), "您没有给“样例商城”访问相机的权限。", Toast.LENGTH_LONG).show();
                                    }
                                });
                    }

                    @Override
                    public boolean hasPermissions(Fragment fragment, String[] permissionArray) {
                        return PermissionX.isGranted(mWXSDKInstance.getContext(), Manifest.permission.CAMERA);
                    }

                }).setPermissionDeniedListener((fragment, permissionArray, requestCode, call) -> mSelectImageCallback.onError("您没有给“样例商城”相机的的访问权限"))
                .setImageEngine(Glide4Engine.createGlideEngine())
                .setMaxSelectNum(1)
                .setCropEngine((fragment, srcUri, destinationUri, dataSource, requestCode) -> {
                    UCrop of = UCrop.of(srcUri, destinationUri, dataSource);
                    of.withMaxResultSize(800,800)
                            .start(fragment.getActivity(), fragment, requestCode);

                })
                .isPreviewImage(true)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        Log.e(TAG, "onResult: " + new Gson().toJson(result.get(0)));
                        if(result.get(0).getCompressPath() != null){
                            mSelectImageCallback.onSuccess(result.get(0).getCompressPath());
                        }else if(result.get(0).getCutPath() != null){
                            mSelectImageCallback.onSuccess(result.get(0).getCutPath());
                        }else if(result.get(0).getOriginalPath() != null){
                            mSelectImageCallback.onSuccess(result.get(0).getRealPath());
                        }else if(result.get(0).getRealPath() != null){
                            mSelectImageCallback.onSuccess(result.get(0).getRealPath());
                        }else {
                            mSelectImageCallback.onError("\u83B7\u53D6\u56FE\u7247\u5931\u8D25");
                        }
                    }
                    @Override
                    public void onCancel() {
                        if(mSelectImageCallback != null) {
                            mSelectImageCallback.onError("\u7528\u6237\u6CA1\u6709\u9009\u62E9\u7167\u7247");
                        }
                    }
                });

    }


    @JSMethod(uiThread = true)
    public void uploadImages(JSONObject options, JSCallback callback){
        String filePath = options.getString("filePath");
        JSONObject otherParams = options.getJSONObject("otherParams");
        // Without a path there is nothing to upload, so the method reports "failed" at once.
        if(filePath == null){
            if (callback != null) {
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("result", "failed");
                itemMap.put("msg" , "Image does not have the correct filePath");
                callback.invoke(itemMap);
            }
            return;
        }
        // 移除 file:// 前缀
        String local = filePath;
        if(local.contains("file://")){
            local = local.replace("file://", "");
        }
        uploadMethod(new File(local), otherParams,false, callback);
    }

    /**
     * Fetches the upload ticket. It gets a JWT, then runs a GraphQL getOssTicket query with a
     * Bearer header, and reports the ticket string as "data". Its callback receives a single
     * invoke for every outcome except a network failure when degrade is false, which retries once
     * with degrade true.
     */
    private void getOssToken(String type, boolean degrade, JSCallback callback){

        // The GraphQL call is built inside the JWT success callback, because its Authorization
        // header needs the token.
        JwtHelper.getInstance().getToken("false", "", new GetJwtTokenCallback() {
            @Override
            public void onSuccess(@NonNull String jwtToken) {
                // degrade selects which Retrofit instance AppConfig supplies, so the retry goes
                // through the degraded one.
                Retrofit instance = AppConfig.getRetrofit(degrade);
                HuigouV7GraphqlGuestPostAPIService infoService =
                        instance.create(HuigouV7GraphqlGuestPostAPIService.class);
                HashMap<String, String> headerMap = ApiClientHelper.getHeaderMap();
                // Adds the JWT as a Bearer token on top of the shared API headers.
                headerMap.put("Authorization", "Bearer " + jwtToken);

                Map<String, String> itemMap = new HashMap<>();
                // An empty type becomes "avatar". For example, type "" produces getOssTicket(from:
                // "app-client", type:"avatar").
                itemMap.put("query", "query{getOssTicket(from: \"app-client\", type:\"" + (!StringUtils.isEmpty(type) ? type : "avatar") +"\")}");
                infoService.query(headerMap, itemMap).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        try {
                            // A null body, or a "data" value that is not an object, throws, and
                            // the catch below reports a parse failure instead. A missing "data"
                            // gives null and takes the else branch.
                            JsonObject jo = response.body().getAsJsonObject("data");
                            if(jo != null && jo.isJsonObject()){
                                if (callback != null) {
                                    Map<String, Object> itemMap = new HashMap<>();
                                    itemMap.put("result", "success");
                                    itemMap.put("data" , jo.get("getOssTicket").getAsString());
                                    callback.invoke(itemMap);
                                }
                            }else {
                                if (callback != null) {
                                    Map<String, Object> itemMap = new HashMap<>();
                                    itemMap.put("result", "failed");
                                    itemMap.put("msg" , "上传图片失败, token 数据错误， jwt token 格式错误，解析失败");
                                    callback.invoke(itemMap);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                Map<String, Object> itemMap = new HashMap<>();
                                itemMap.put("result", "failed");
                                itemMap.put("msg" , "上传图片失败, 解析oss token 数据失败");
                                callback.invoke(itemMap);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Only transport failures are retried, and only once. The second failure,
                        // with degrade true, reports "failed".
                        if(!degrade){
                            getOssToken(type, true, callback);
                        }else {
                            if (callback != null) {
                                Map<String, Object> itemMap = new HashMap<>();
                                itemMap.put("result", "failed");
                                itemMap.put("msg" , "上传图片失败, 获取 oss token 失败");
                                callback.invoke(itemMap);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail(@NonNull String errorReason) {
                // JWT failure is reported directly, with no retry.
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("result", "failed");
                itemMap.put("msg" , "上传图片失败, 获取 jwt token 失败");
                callback.invoke(itemMap);
            }

        });

    }

    /**
     * Checks that the file exists, fetches a ticket, then posts the file and signed form fields to
     * the ticket's host. On HTTP 204 it returns host + key as "data". A transport failure re-runs
     * the whole flow once with degrade true, and that run fetches a new ticket.
     */
    private void uploadMethod(File imgFile, JSONObject otherParam, boolean degrade, JSCallback callback){
        // 如果文件不存在，则不执行任务
        if (!imgFile.exists()){
            if (callback != null) {
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("result", "failed");
                itemMap.put("msg" , "资源文件不存在");
                callback.invoke(itemMap);
            }
            return;
        }

        // The ticket request starts non-degraded on each attempt, and this anonymous callback
        // receives only invoke, so the empty invokeAndKeepAlive is never reached from getOssToken.
        getOssToken("", false, new JSCallback() {
            @Override
            public void invoke(Object o) {
                Map<String,Object> result =(Map<String,Object>) o;
                // Any failure map from getOssToken is passed to the caller unchanged.
                if(!result.get("result").equals("success")){
                    callback.invoke(o);
                    return;
                }

                // The ticket string is itself JSON carrying host, dir, policy, signature and
                // accessid.
                JSONObject jo = JSONObject.parseObject((String)result.get("data"));
                String host = jo.getString("host");
                // The name combines milliseconds with a random integer from 0 to 9999. For
                // example, time 1000 and Math.random() 0.0423 give (int)423.0 = 423, so
                // "1000423.jpg".
                String encName = System.currentTimeMillis() + "" + (int)(Math.random() * 10000) + ".jpg";
                String key = jo.getString("dir") + "/" + encName;

                String policy = jo.getString("policy");
                String signature = jo.getString("signature");
                String accessId = jo.getString("accessid");
                // 创建 Retrofit
                Retrofit testRetro = new Retrofit.Builder()
                        .baseUrl(host)
                        .build();

                // A new Retrofit instance per upload, because the base URL comes from the ticket's
                // host.
                HuigouV7FilePostAPIService infoService =
                        testRetro.create(HuigouV7FilePostAPIService.class);

                // The file part carries the image bytes under the form field "file", with the
                // local file name.
                RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), imgFile);

                MultipartBody.Part files = MultipartBody.Part.createFormData("file",imgFile.getName(), requestBody);

                RequestBody keyRequest = RequestBody.create(MediaType.parse("multipart/form-data"), key);
                RequestBody policyRequest = RequestBody.create(MediaType.parse("multipart/form-data"), policy);
                RequestBody signatureRequest = RequestBody.create(MediaType.parse("multipart/form-data"), signature);
                RequestBody accessIdRequest = RequestBody.create(MediaType.parse("multipart/form-data"), accessId);

                ApiClientHelper.getHeaderMap();


                infoService.uploadFile(host,
                                keyRequest,
                                policyRequest,
                                signatureRequest,
                                accessIdRequest,
                                files)
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                if(response.code() == 204){
                                    String resultUrl = host + key;
                                    Map<String, Object> itemMap = new HashMap<>();
                                    itemMap.put("result", "success");
                                    itemMap.put("data" , resultUrl);
                                    if (callback != null){
                                        callback.invoke(itemMap);
                                    }
                                }else {
                                    Map<String, Object> itemMap = new HashMap<>();
                                    itemMap.put("result", "failed");
                                    itemMap.put("msg" , "上传图片失败");
                                    if (callback != null) {
                                        callback.invoke(itemMap);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // Retries the full flow once, with a new ticket and a new object
                                // name, before giving up.
                                if(!degrade) {
                                    uploadMethod(imgFile, otherParam,true,callback);
                                }else {
                                    Map<String, Object> itemMap = new HashMap<>();
                                    itemMap.put("result", "failed");
                                    itemMap.put("msg", "上传图片失败");
                                    if (callback != null) {
                                        callback.invoke(itemMap);
                                    }
                                }
                            }
                        });
            }

            @Override
            public void invokeAndKeepAlive(Object o) {
            }
        });
    }

    /**
     * Any cancelled activity result, whatever its requestCode, reports "no photo chosen" to the
     * current selection receiver.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode 0 is Activity.RESULT_CANCELED. The null check covers results that arrive
        // before any selection call has set the field.
        if(resultCode == 0 && mSelectImageCallback != null){
            mSelectImageCallback.onError("\u7528\u6237\u6CA1\u6709\u9009\u62E9\u7167\u7247");
        }
    }

    /**
     * Receiver for one selection flow. onSuccess gets a local file path, and onError gets a
     * message to show or forward.
     */
    public interface SelectImageCallback{
        void onSuccess(String imageUrl);
        void onError(String msg);

    }

}
