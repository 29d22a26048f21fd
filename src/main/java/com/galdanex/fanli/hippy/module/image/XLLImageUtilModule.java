/*
 * Exposes image helpers to the Hippy JavaScript layer: reading remote image sizes, saving images
 * to the device media store, picking or shooting one photo, and uploading a local file through a
 * signed multipart form post. Each @HippyMethod parses a JSON string argument and answers by
 * resolving the promise with a JSON string whose "result" is "success" or "failed"; errors are
 * reported through resolve, not reject. The picking flows share the mSelectImageCallback field: a
 * public method installs it, requests a runtime permission on the UI thread, and the picker result
 * is routed back through it. Uploads first fetch a ticket through getOssToken, then post the file
 * using the ticket's fields.
 */
package com.galdanex.fanli.hippy.module.image;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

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
import com.google.gson.JsonObject;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnPermissionsInterceptListener;
import com.luck.picture.lib.interfaces.OnRequestPermissionListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.permissionx.guolindev.PermissionX;
import com.galdanex.fanli.app.ApiClientHelper;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.app.singleton.AppConfig;
import com.galdanex.fanli.app.singleton.GetJwtTokenCallback;
import com.galdanex.fanli.app.singleton.JwtHelper;
import com.galdanex.fanli.data.api.HuigouV7FilePostAPIService;
import com.galdanex.fanli.data.api.HuigouV7GraphqlGuestPostAPIService;
import com.galdanex.fanli.share.WxShareUtil;
import com.galdanex.fanli.utils.StringUtils;
import com.galdanex.fanli.weex.module.image.Glide4Engine;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.PromiseImpl;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

@HippyNativeModule(name = "xllImageUtilModule")
public class XLLImageUtilModule extends HippyNativeModuleBase {

    /**
     * Callback for the latest selectImage or selectAndUploadImage call. The picker listeners read
     * this field when they fire, not when they are created, so a second call made before the first
     * picker returns replaces it, and the result goes to the newer promise.
     */
    private SelectImageCallback mSelectImageCallback;
    /**
     * Host screen that is used for UI-thread posting, toasts, Glide and the pickers. The
     * permission flows also cast it to FragmentActivity, so the host must be one.
     */
    private Activity mActivity ;

    public XLLImageUtilModule(HippyEngineContext context) {
        super(context);
        // The engine's global context must be an Activity; any other Context makes this cast throw
        // ClassCastException while the module is being built.
        mActivity = (Activity) context.getGlobalConfigs().getContext();
    }

    private static final String TAG = "XLLImageUtilModule";


    @HippyMethod(name = "getImageInfo")
    public void getImageInfo(String param, Promise promise) {

        // fastjson returns null here for null or blank input, and that case then takes the same
        // "failed" path as a missing or empty list.
        JSONObject jsonObject = JSONObject.parseObject(param);
        JSONArray imageUrls = jsonObject != null ? jsonObject.getJSONArray("imageUrls") : null;
        if(imageUrls == null || imageUrls.size() == 0){
            JSONObject errorJsonObject = new JSONObject();
            errorJsonObject.put("result", "failed");
            errorJsonObject.put("msg", "Image does not have the correct src");
            // Only a PromiseImpl gets its context set and is resolved; any other Promise
            // implementation receives no answer from this branch.
            if (promise instanceof PromiseImpl) {
                ((PromiseImpl)promise).setContext(mContext);
                promise.resolve(errorJsonObject.toJSONString());
            }
            return;
        }

        // Results are keyed by URL. Duplicate URLs collapse into one key but each one still counts
        // toward doneCount, so the data can hold fewer entries than the input list.
        HashMap<String,HashMap<String,String>> datas = new HashMap<>();
        // Glide listeners can fire on threads other than the caller's, so the completion count is
        // kept atomic. The call that reaches imageUrls.size() is the one that resolves.
        AtomicInteger doneCount = new AtomicInteger();

        for (Object url: imageUrls) {
            String imageUrl = url.toString();

            // The lambda implements ImageInfoGetCallback. addImage calls it once for each URL,
            // whether the load succeeded, failed, or was skipped.
            this.addImage(imageUrl, ((newUrl, imageInfo) -> {

                datas.put(newUrl,imageInfo);

                // Example: with three URLs, the first two callbacks only store their data; the
                // third brings the count to 3 and builds the reply, however the callbacks were
                // ordered.
                if(doneCount.incrementAndGet() == imageUrls.size()){
                    JSONObject successJsonObject = new JSONObject();
                    successJsonObject.put("result", "success");
                    successJsonObject.put("data",datas);
                    if (promise instanceof PromiseImpl) {
                        ((PromiseImpl)promise).setContext(mContext);
                        promise.resolve(successJsonObject.toJSONString());
                    }
                }
            }));
        }
    }

    /**
     * Reports the pixel size of one image through the callback. A load failure is also reported as
     * success with an empty map, so the caller cannot tell a failed load from a skipped local
     * file.
     */
    private void addImage(String imageUrl, ImageInfoGetCallback callback){
        // An empty or null URL is answered at once with an empty map, so the completion count in
        // getImageInfo still advances.
        if (TextUtils.isEmpty(imageUrl)) {
            callback.onSuccess(imageUrl, new HashMap<>());
            return;
        }
        if (imageUrl.startsWith("file://")) {
            callback.onSuccess(imageUrl, new HashMap<>());
            return;
        }

        String loadUrl = imageUrl;
        if (imageUrl.startsWith("//")) {
            // protocol-relative URLs are loaded over http
            loadUrl = "http:" + imageUrl;
        }
        try {
            // The application context keeps the request apart from the Activity lifecycle.
            // submit() with no size or view target decodes at the original size, and the listener
            // delivers the result before the returned future completes.
            Glide.with(mActivity.getApplication()).asBitmap().load(loadUrl).listener(new RequestListener<Bitmap>() {
                // A failed decode still calls onSuccess, with an empty map, so the count in
                // getImageInfo keeps moving toward its total.
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    callback.onSuccess(imageUrl, new HashMap<>());
                    // Returning false lets Glide carry on with its normal failure handling after
                    // the listener has run.
                    return false;
                }

                // Reads the decoded bitmap's dimensions and reports them as strings.
                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    HashMap<String,String> imageInfo = new HashMap<>();
                    // Values are stored as decimal strings, so a 640x480 image yields
                    // {"height":"480","width":"640"} in the reply.
                    imageInfo.put("height",resource.getHeight()+"");
                    imageInfo.put("width",resource.getWidth()+"");
                    // The original imageUrl is reported, not loadUrl, so a key such as "//h/x.png"
                    // matches the caller's input rather than its "http:" form.
                    callback.onSuccess(imageUrl, imageInfo);
                    return false;
                }
            }).submit();
        }catch (Exception e){
            // An exception thrown while building or submitting the request is only printed, and
            // this URL is not reported through the callback.
            e.printStackTrace();
        }
    }

    /**
     * Expects {"imageUrls":[...]}, asks for storage write permission, and then saves each image to
     * the media store through downloadImage. That method resolves with a map from each URL to its
     * saved path.
     */
    @HippyMethod(name = "save")
    public void save(String param, Promise promise) {

        JSONObject jsonObject = JSONObject.parseObject(param);
        JSONArray imageUrls = jsonObject != null ? jsonObject.getJSONArray("imageUrls") : null;
        if(imageUrls == null || imageUrls.size() == 0){
            JSONObject errorJsonObject = new JSONObject();
            errorJsonObject.put("result", "failed");
            errorJsonObject.put("msg", "Image does not have the correct src");
            if (promise instanceof PromiseImpl) {
                ((PromiseImpl)promise).setContext(mContext);
                promise.resolve(errorJsonObject.toJSONString());
            }
            return;
        }

        //动态申请文件存储权限
        mActivity.runOnUiThread(() -> {
            // PermissionX must be built on the UI thread from a FragmentActivity, which is why
            // this runs inside runOnUiThread. The explain dialog appears before the system prompt,
            // and the settings dialog appears when the permission can no longer be requested.
            PermissionX.init((FragmentActivity) mActivity)
                    .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .explainReasonBeforeRequest() //向用户解释权限用途
                    .onExplainRequestReason((scope, deniedList) -> {

                        String message = "“示例应用”需要使用您的文件媒体，为了帮您实现保存图片到您的相册的功能。";
                        scope.showRequestReasonDialog(deniedList, message, "同意", "不同意");
                    })
                    .onForwardToSettings((scope, deniedList) -> {
                        String message = "“示例应用”需要使用您的文件媒体，请到[设置->示例应用->权限管理->多媒体相关]开启功能。";
                        scope.showForwardToSettingsDialog(deniedList, message, "同意", "不同意");
                    })
                    .request((allGranted, allGrants, allDenied) -> {
                        // Saving starts only when every requested permission is granted. Otherwise
                        // the user sees a toast and the promise receives a "failed" reply.
                        if (allGranted) {
                            XLLImageUtilModule.downloadImage(mActivity,imageUrls,promise);
                        } else {
                            String toastMsg = "您没有给“示例应用”访问手机存储权限。";
                            Toast.makeText(mActivity, toastMsg, Toast.LENGTH_LONG).show();
                            JSONObject errorJsonObject = new JSONObject();
                            errorJsonObject.put("result", "failed");
                            errorJsonObject.put("msg", "您没有给“示例应用”访问手机存储权限");
                            if (promise instanceof PromiseImpl) {
                                ((PromiseImpl)promise).setContext(mContext);
                                promise.resolve(errorJsonObject.toJSONString());
                            }
                        }
                    });

        });
    }


    /**
     * Downloads the URLs one after another on a new thread, because Glide's blocking get() cannot
     * run on the main thread. Each bitmap is stored through saveToAlbum, and the outcome is posted
     * back to the UI thread once every URL has been processed.
     */
    public static void downloadImage(final Activity activity, JSONArray urlList, final Promise promise){
        // Map from URL to saved path, or to "download failed". A URL whose download throws gets no
        // entry.
        HashMap<String,String> resultMap = new HashMap<>();
        new Thread(()-> {
            for (Object url : urlList) {
                String imgUrl = url.toString();
                try {
                    // Blocks this worker thread until the full-size bitmap is decoded. A failed
                    // load throws from get(), and the catch below handles it.
                    Bitmap bitmap = Glide.with(activity).asBitmap().load(imgUrl).submit().get();
                    if (bitmap != null) {
                        // The MIME type is taken from the URL suffix only: "x.png" becomes
                        // image/png, "x.webp" becomes image/webp, and anything else, including
                        // "x.png?v=1", is saved as image/jpeg.
                        String mineType = "image/jpeg";
                        if(imgUrl.endsWith(".png")){
                            mineType = "image/png";
                        }else if(imgUrl.endsWith(".webp")){
                            mineType = "image/webp";
                        }
                        // saveToAlbum returns "" if the insert or the path lookup fails, so an
                        // entry can be present yet empty.
                        String path = saveToAlbum(activity.getApplication(), bitmap,mineType);
                        resultMap.put(imgUrl,path);
                    } else {
                        resultMap.put(imgUrl,"download failed");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Success requires one entry per input URL. Example: ["a","a"] yields a single key, so
            // 1 != 2 and the reply is "failed" even when both saves worked.
            if(resultMap.size() == urlList.size()) {
                // The promise is resolved on the UI thread, and the collected map is returned with
                // either outcome.
                activity.runOnUiThread(() -> {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", "success");
                    jsonObject.put("data", resultMap);
                    jsonObject.put("msg", "保存成功");
                    if (promise instanceof PromiseImpl) {
                        promise.resolve(jsonObject.toJSONString());
                    }
                });
            }else{
                activity.runOnUiThread(() -> {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", "failed");
                    jsonObject.put("data", resultMap);
                    jsonObject.put("msg", "保存图片失败");
                    if (promise instanceof PromiseImpl) {
                        promise.resolve(jsonObject.toJSONString());
                    }
                });
            }
        }).start();
    }


    public static String saveBitmapToGallery(Context context, Bitmap bitmap, Promise promise) {
        String tmpFileDir = WxShareUtil.getTmpFileDir();
        File tempFile = new File(tmpFileDir);

        // The file name is the current time in milliseconds, so two saves in the same millisecond
        // share a name and the second one overwrites the first.
        String photoName = (System.currentTimeMillis() )+".jpg";

        File currentFile = new File(tempFile, photoName);

        try {
            FileOutputStream out = new FileOutputStream(currentFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 最后通知图库更新;
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + tmpFileDir +"/"+ photoName)));

        return "file://" + tmpFileDir + "/" + photoName;
    }

    /**
     * Inserts a media store image row, streams the compressed bitmap into it, and then looks up
     * the row's file path. Returns "" when the insert or the lookup fails.
     */
    public static String  saveToAlbum(Context context, Bitmap bitmap, String mineType) {

        // Maps the MIME type to an encoder. Any value other than image/png or image/webp,
        // including an unknown one, is encoded as JPEG.
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        if(mineType.equals("image/png")){
            compressFormat = Bitmap.CompressFormat.PNG;
        }else if(mineType.equals("image/webp")){
            compressFormat = Bitmap.CompressFormat.WEBP;
        }

        long currentTime = System.currentTimeMillis();
        // The display name is the bare millisecond timestamp with no extension; the MIME_TYPE
        // column records the format.
        String fileName = currentTime + "";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE,mineType);

        // From Android Q the system places the file under DCIM through RELATIVE_PATH. Older
        // versions receive an absolute DATA path inside the share temp directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        } else {
            values.put(MediaStore.Images.Media.DATA, WxShareUtil.getTmpFileDir() + File.separator + fileName);
        }

        ContentResolver resolver = context.getContentResolver();
        // insert returns null when the row cannot be created. Nothing is written in that case, and
        // the method returns "".
        Uri insertedUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (insertedUri != null) {
            try {
                OutputStream outputStream = resolver.openOutputStream(insertedUri);
                if (outputStream != null) {
                    // Quality 100 applies to JPEG and WEBP; PNG is lossless and ignores the value.
                    bitmap.compress(compressFormat, 100, outputStream);
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String realPath = "";
        if (insertedUri != null) {
            realPath = getRealPathFromURI(context, insertedUri);
        }
        // getRealPathFromURI yields null on any failure, and that is mapped to "" so callers
        // always receive a String.
        if (realPath != null) {
            return realPath;
        }

        return "";
    }

    /**
     * Resolves a content URI to a filesystem path by reading its DATA column. A null cursor, an
     * empty cursor, or a missing column is caught and gives null. The cursor is closed in every
     * case.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        String filePath = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The return value of moveToFirst is not checked. On an empty cursor the getString
            // call throws, and the catch turns that into a null result.
            cursor.moveToFirst();
            filePath = cursor.getString(column_index);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }


    /**
     * Reads options.openType. "camera" requests camera permission and opens the camera; any other
     * value, or none, requests storage permission and opens the gallery. On success the reply's
     * data is the local path of the picked image.
     */
    @HippyMethod(name = "selectImage")
    public void selectImage(String param, Promise promise) {
        JSONObject options = JSONObject.parseObject(param);

        // The callback is installed before the permission request, so both the denial path and the
        // picker listeners can report through it to this call's promise.
        this.mSelectImageCallback = new SelectImageCallback() {
            @Override
            public void onSuccess(String imagePath) {
                // A "picture" flag is stored as "true" in KVConfig each time a pick succeeds,
                // before the reply is sent.
                KVConfig.encode("picture", "true");
                JSONObject successObject = new JSONObject();
                successObject.put("result", "success");
                successObject.put("data", imagePath);
                if (promise instanceof PromiseImpl) {
                    ((PromiseImpl)promise).setContext(mContext);
                    promise.resolve(successObject.toJSONString());
                }
            }

            @Override
            public void onError(String errorMsg) {
                JSONObject errorObject = new JSONObject();
                errorObject.put("result", "failed");
                errorObject.put("msg", errorMsg);
                if (promise instanceof PromiseImpl) {
                    ((PromiseImpl)promise).setContext(mContext);
                    promise.resolve(errorObject.toJSONString());
                }
            }
        };

        // getString returns null when the key is missing, and "camera".equals(null) is false, so a
        // missing openType falls through to the gallery.
        String openType = options != null ? options.getString("openType") : "";
        if("camera".equals(openType)){
            //动态申请相机权限
            mActivity.runOnUiThread(() -> {
                PermissionX.init((FragmentActivity) mActivity)
                        .permissions(Manifest.permission.CAMERA)
                        .explainReasonBeforeRequest() //向用户解释权限用途
                        .onExplainRequestReason((scope, deniedList) -> {

                            String message = "“示例应用”需要有相机的访问权限，为了帮您拍照片上传修改头像等";
                            scope.showRequestReasonDialog(deniedList, message, "同意", "不同意");

                        })
                        .onForwardToSettings((scope, deniedList) -> {

                            String message = "“示例应用”需要有相机的访问权限，请到[设置->示例应用->权限管理]开启功能";
                            scope.showForwardToSettingsDialog(deniedList, message, "同意", "不同意");
                        })
                        .request((allGranted, allGrants, allDenied) -> {
                            if (allGranted) {
                                // The camera picker is opened from within the PermissionX result
                                // callback, only after the camera permission has been granted.
                                selectCommonImage("camera");
                            } else {
                                String toastMsg = "您没有给“示例应用”访问相机的权限。";
                                Toast.makeText(mActivity, toastMsg, Toast.LENGTH_LONG).show();
                                // A denial is reported through the shared callback, which resolves
                                // this call's promise as "failed" with the same text as the toast.
                                mSelectImageCallback.onError(toastMsg);
                            }
                        });

            });
        }else{
            //动态申请文件存储权限
            mActivity.runOnUiThread(() -> {
                PermissionX.init((FragmentActivity) mActivity)
                        .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .explainReasonBeforeRequest() //向用户解释权限用途
                        .onExplainRequestReason((scope, deniedList) -> {

                            String message = "“示例应用”需要有文件媒体的访问权限，为了帮您从相册中选择照片上传修改头像等";
                            scope.showRequestReasonDialog(deniedList, message, "同意", "不同意");
                        })
                        .onForwardToSettings((scope, deniedList) -> {

                            String message = "“示例应用”需要有文件媒体的访问权限，请到[设置->示例应用->权限管理->多媒体相关]开启功能";
                            scope.showForwardToSettingsDialog(deniedList, message, "同意", "不同意");
                        })
                        .request((allGranted, allGrants, allDenied) -> {
                            if (allGranted) {
                                // The gallery picker is opened only after storage permission has
                                // been granted; a denial resolves the promise as "failed".
                                selectCommonImage("gallery");
                            } else {
                                String toastMsg = "您没有给“示例应用”访问媒体的权限。";
                                Toast.makeText(mActivity, toastMsg, Toast.LENGTH_LONG).show();
                                mSelectImageCallback.onError(toastMsg);
                            }
                        });
            });
        }
    }


    /**
     * Picks one image from the gallery, then uploads it through uploadMethod. The reply's data is
     * the uploaded image URL, or a "failed" message if picking or uploading fails.
     */
    @HippyMethod(name = "selectAndUploadImage")
    public void selectAndUploadImage(String param, Promise promise) {

        JSONObject options = JSONObject.parseObject(param);

        this.mSelectImageCallback = new SelectImageCallback() {
            @Override
            public void onSuccess(String imagePath) {
                KVConfig.encode("picture", "true");
                // otherParams is passed through to uploadMethod, and it is also carried into that
                // method's single retry.
                JSONObject otherParams = options != null ? options.getJSONObject("otherParams") : null;
                // The upload starts as a first attempt, with isDegrade false, so one network
                // failure can still trigger a retry.
                uploadMethod(new File(imagePath),otherParams,false, promise);
            }

            @Override
            public void onError(String errorMsg) {
                JSONObject errorObject = new JSONObject();
                errorObject.put("result", "failed");
                errorObject.put("msg", errorMsg);
                if (promise instanceof PromiseImpl) {
                    ((PromiseImpl)promise).setContext(mContext);
                    promise.resolve(errorObject.toJSONString());
                }
            }
        };

        //动态申请文件存储权限
        mActivity.runOnUiThread(() -> {
            PermissionX.init((FragmentActivity) mActivity)
                    .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .explainReasonBeforeRequest() //向用户解释权限用途
                    .onExplainRequestReason((scope, deniedList) -> {

                        String message = "“示例应用”需要有文件媒体的访问权限，为了帮您从相册中选择照片上传修改头像等功能";
                        scope.showRequestReasonDialog(deniedList, message, "同意", "不同意");
                    })
                    .onForwardToSettings((scope, deniedList) -> {
                        String message = "“示例应用”需要有文件媒体的访问权限，请到[设置->示例应用->权限管理->多媒体相关]开启功能";
                        scope.showForwardToSettingsDialog(deniedList, message, "同意", "不同意");
                    })
                    .request((allGranted, allGrants, allDenied) -> {
                        // The gallery opens whether or not storage was granted. Camera access
                        // inside the gallery is handled separately by the picker's permission
                        // interceptor.
                        selectAvatarImage();

                    });

        });
    }



    /**
     * Opens the camera or the gallery for one image. Each result is cropped by UCrop and reported
     * through mSelectImageCallback. Only the first item of the result list is read.
     */
    private void selectCommonImage(String openType){
        if("camera".equals(openType)){

            PictureSelector.create(mActivity)
                    .openCamera(SelectMimeType.ofImage())
                    .setCropEngine((fragment, srcUri, destinationUri, dataSources, requestCode) -> {
                        // UCrop limits the cropped output to 800x800 pixels and returns its result
                        // to the picker fragment under the picker's request code.
                        UCrop.of(srcUri, destinationUri, dataSources)
                                .withMaxResultSize(800, 800)
                                .start(fragment.getActivity(), fragment, requestCode);
                    })
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            // Picks a path in priority order: the compressed path if set,
                            // otherwise the crop path, otherwise the real path when either the
                            // original or the real path is set. If none is set, an error is
                            // reported.
                            if(result.get(0).getCompressPath() != null){
                                mSelectImageCallback.onSuccess(result.get(0).getCompressPath());
                            }else if(result.get(0).getCutPath() !=null){
                                mSelectImageCallback.onSuccess(result.get(0).getCutPath());
                            }else if(result.get(0).getOriginalPath() != null){
                                mSelectImageCallback.onSuccess(result.get(0).getRealPath());
                            }else if(result.get(0).getRealPath() != null){
                                mSelectImageCallback.onSuccess(result.get(0).getRealPath());
                            }else{
                                mSelectImageCallback.onError("获取图片失败");
                            }
                        }

                        @Override
                        public void onCancel() {
                            // A cancel is reported as a "failed" reply only when a callback is
                            // installed.
                            if(mSelectImageCallback != null){
                                mSelectImageCallback.onError("用户没有选择照片");
                            }
                        }
                    });

        }else{
            // The gallery allows a single selection, shows a preview, crops through UCrop, and
            // loads thumbnails with Glide4Engine.
            PictureSelector.create(mActivity)
                    .openGallery(SelectMimeType.ofImage())
                    .setPermissionsInterceptListener(new OnPermissionsInterceptListener() {
                        @Override
                        public void requestPermission(Fragment fragment, String[] permissionArray, OnRequestPermissionListener call) {
                            // The request is always for CAMERA, whatever permissionArray holds.
                            PermissionX.init(fragment.getActivity())
                                    .permissions(Manifest.permission.CAMERA)
                                    .explainReasonBeforeRequest() //向用户解释权限用途
                                    .onExplainRequestReason((scope, deniedList) -> {

                                        String message = "“示例应用”需要有相机的访问权限，为了帮您拍照片上传修改头像等";
                                        scope.showRequestReasonDialog(deniedList, message, "同意", "不同意");

                                    })
                                    .onForwardToSettings((scope, deniedList) -> {

                                        String message = "“示例应用”需要有相机的访问权限，请到[设置->示例应用->权限管理]开启功能";
                                        scope.showForwardToSettingsDialog(deniedList, message, "同意", "不同意");
                                    })
                                    .request((allGranted, allGrants, allDenied) -> {
                                        if (allGranted) {
                                            String[] authority = new String[1];
                                            authority[0] = Manifest.permission.CAMERA;
                                            // Tells the picker that CAMERA is granted so it can
                                            // continue. On denial only a toast is shown, and the
                                            // picker is not called back.
                                            call.onCall(authority, true);
                                        } else {
                                            String toastMsg = "您没有给“示例应用”访问相机的权限。";
                                            Toast.makeText(mActivity, toastMsg, Toast.LENGTH_LONG).show();
                                        }
                                    });
                        }

                        @Override
                        public boolean hasPermissions(Fragment fragment, String[] permissionArray) {
                             // The picker treats the requested permissions as held exactly when
                             // CAMERA is granted, whatever other permissions permissionArray
                             // lists.
                             return PermissionX.isGranted(mActivity,Manifest.permission.CAMERA);
                        }
                    })
                    .setPermissionDeniedListener((fragment, permissionArray, requestCode, grantResult) -> {
                        // A denial that the picker reports resolves the pending promise as
                        // "failed" through the shared callback.
                        mSelectImageCallback.onError("您没有给“示例应用”相机的的访问权限");
                    })
                    .setImageEngine(Glide4Engine.createGlideEngine())
                    .setMaxSelectNum(1)
                    .setCropEngine((fragment, srcUri, destinationUri, dataSources, requestCode) -> {
                        // The crop is capped at 800x800, the same limit as in camera mode.
                        UCrop.of(srcUri, destinationUri, dataSources)
                                .withMaxResultSize(800, 800)
                                .start(fragment.getActivity(), fragment, requestCode);
                    })
                    .isPreviewImage(true)
                    .setRequestedOrientation(SCREEN_ORIENTATION_UNSPECIFIED)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> result) {
                                // Same path priority as in camera mode: compressed, then cropped,
                                // then real path.
                                if(result.get(0).getCompressPath() != null){
                                    mSelectImageCallback.onSuccess(result.get(0).getCompressPath());
                                }else if(result.get(0).getCutPath() !=null){
                                    mSelectImageCallback.onSuccess(result.get(0).getCutPath());
                                }else if(result.get(0).getOriginalPath() != null){
                                    mSelectImageCallback.onSuccess(result.get(0).getRealPath());
                                }else if(result.get(0).getRealPath() != null){
                                    mSelectImageCallback.onSuccess(result.get(0).getRealPath());
                                }else{
                                    mSelectImageCallback.onError("获取图片失败");
                                }
                            }

                            @Override
                            public void onCancel() {
                                // Backing out of the gallery resolves the pending promise as
                                // "failed".
                                if(mSelectImageCallback != null){
                                    mSelectImageCallback.onError("用户没有选择照片");
                                }
                            }
                         });
        }
    }

    /**
     * Gallery-only picker used by selectAndUploadImage. It is configured like the gallery branch
     * of selectCommonImage and reports the chosen path through mSelectImageCallback.
     */
    private void selectAvatarImage(){
        PictureSelector.create(mActivity)
                .openGallery(SelectMimeType.ofImage())
                .setPermissionsInterceptListener(new OnPermissionsInterceptListener() {
                    @Override
                    public void requestPermission(Fragment fragment, String[] permissionArray, OnRequestPermissionListener call) {
                        // Camera permission for the in-gallery camera is requested here with the
                        // same dialogs as in the other flows.
                        PermissionX.init(fragment.getActivity())
                                .permissions(Manifest.permission.CAMERA)
                                .explainReasonBeforeRequest() //向用户解释权限用途
                                .onExplainRequestReason((scope, deniedList) -> {

                                    String message = "“示例应用”需要有相机的访问权限，为了帮您拍照片上传修改头像等";
                                    scope.showRequestReasonDialog(deniedList, message, "同意", "不同意");

                                })
                                .onForwardToSettings((scope, deniedList) -> {

                                    String message = "“示例应用”需要有相机的访问权限，请到[设置->示例应用->权限管理]开启功能";
                                    scope.showForwardToSettingsDialog(deniedList, message, "同意", "不同意");
                                })
                                .request((allGranted, allGrants, allDenied) -> {
                                    if (allGranted) {
                                        String[] authority = new String[1];
                                        authority[0] = Manifest.permission.CAMERA;
                                        // The granted CAMERA permission is passed back to the
                                        // picker so its pending camera action can go ahead.
                                        call.onCall(authority, true);
                                    } else {
                                        String toastMsg = "您没有给“示例应用”访问相机的权限。";
                                        Toast.makeText(mActivity, toastMsg, Toast.LENGTH_LONG).show();
                                    }
                                });
                    }

                    @Override
                    public boolean hasPermissions(Fragment fragment, String[] permissionArray) {
                        // Permission is considered held when CAMERA is granted, whatever
                        // permissionArray contains.
                        return PermissionX.isGranted(mActivity,Manifest.permission.CAMERA);
                    }
                })
                .setPermissionDeniedListener((fragment, permissionArray, requestCode, grantResult) -> {
                    mSelectImageCallback.onError("您没有给“示例应用”相机的的访问权限");
                })
                .setImageEngine(Glide4Engine.createGlideEngine())
                .setMaxSelectNum(1)
                .setCropEngine((fragment, srcUri, destinationUri, dataSources, requestCode) -> {
                    // The image is cropped to at most 800x800 before it is uploaded.
                    UCrop.of(srcUri, destinationUri, dataSources)
                            .withMaxResultSize(800, 800)
                            .start(fragment.getActivity(), fragment, requestCode);
                })
                .isPreviewImage(true)
                .setRequestedOrientation(SCREEN_ORIENTATION_UNSPECIFIED)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // The first non-null path in priority order (compressed, crop, real)
                        // becomes the file that uploadMethod sends.
                        if(result.get(0).getCompressPath() != null){
                            mSelectImageCallback.onSuccess(result.get(0).getCompressPath());
                        }else if(result.get(0).getCutPath() !=null){
                            mSelectImageCallback.onSuccess(result.get(0).getCutPath());
                        }else if(result.get(0).getOriginalPath() != null){
                            mSelectImageCallback.onSuccess(result.get(0).getRealPath());
                        }else if(result.get(0).getRealPath() != null){
                            mSelectImageCallback.onSuccess(result.get(0).getRealPath());
                        }else{
                            mSelectImageCallback.onError("获取图片失败");
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling the avatar picker resolves the upload promise as "failed"
                        // instead of starting an upload.
                        if(mSelectImageCallback != null){
                            mSelectImageCallback.onError("用户没有选择照片");
                        }
                    }
                });
    }

    /**
     * Called once for each URL passed to addImage. An empty map means no dimensions are available
     * for that URL.
     */
    public interface ImageInfoGetCallback {
        void onSuccess(String imageUrl,HashMap<String,String> imageInfo);
    }

    /**
     * Expects {"filePath":..., "otherParams":{...}} and uploads the file through uploadMethod. The
     * reply's data is the uploaded image URL.
     */
    @HippyMethod(name = "uploadImages")
    public void uploadImages(String param, Promise promise) {

        JSONObject options = JSONObject.parseObject(param);
        // Missing or unparsable input is replaced by an empty object, so the getters below return
        // null, and the filePath check reports the error.
        if (options == null) options = new JSONObject();
        String filePath = options.getString("filePath");
        JSONObject otherParams = options.getJSONObject("otherParams");

        if(filePath == null){
            JSONObject errorObject = new JSONObject();
            errorObject.put("result", "failed");
            errorObject.put("msg", "Image does not have the correct filePath");
            if (promise instanceof PromiseImpl) {
                ((PromiseImpl)promise).setContext(mContext);
                promise.resolve(errorObject.toJSONString());
            }
            return;
        }

        if(filePath.contains("file://")){
            filePath = filePath.replace("file://","");
        }

        uploadMethod(new File(filePath),otherParams, false, promise);
    }

    /**
     * Fetches a JWT, then runs a GraphQL query for an upload ticket and resolves with data set to
     * the ticket string. If the ticket request fails at the network level, the flow repeats once
     * with isDegrade true.
     */
    @SuppressLint("CheckResult")
    private void getOssToken(String type, boolean isDegrade, Promise promise) {
        JwtHelper.getInstance().getToken("false", "", new GetJwtTokenCallback() {
            @Override
            public void onSuccess(String jwtToken) {
                HuigouV7GraphqlGuestPostAPIService apiService =
                        AppConfig.getRetrofit(isDegrade).create(HuigouV7GraphqlGuestPostAPIService.class);

                HashMap<String, String> headerMap = ApiClientHelper.getHeaderMap();

                // The JWT is sent as a Bearer token, added to the header map from ApiClientHelper.
                headerMap.put("Authorization", "Bearer " + jwtToken);

                Map<String, String> params = new HashMap<>();

                // An empty type defaults to "avatar". Example: "" yields query{getOssTicket(from:
                // "app-client", type:"avatar")}.
                String queryParam = "query{getOssTicket(from: \"app-client\", type:\"" + (!StringUtils.isEmpty(type) ? type : "avatar") + "\")}";

                params.put("query", queryParam);

                Call<JsonObject> call = apiService.query(headerMap, params);
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        try {
                            // On a non-2xx response, body() is null, and the resulting
                            // NullPointerException is caught below and reported as a parse
                            // failure.
                            JsonObject dataObject = response.body().getAsJsonObject("data");

                            if (dataObject != null && dataObject.isJsonObject()) {

                                JSONObject successMsg = new JSONObject();
                                successMsg.put("result", "success");
                                // The ticket value is itself a JSON string, which uploadMethod
                                // parses again to read host, dir, policy, signature and accessid.
                                successMsg.put("data", dataObject.get("getOssTicket").getAsString());

                                if (promise != null) {
                                    promise.resolve(successMsg.toJSONString());
                                }
                            } else {

                                JSONObject errorMsg = new JSONObject();
                                errorMsg.put("result", "failed");
                                errorMsg.put("msg", "\u4e0a\u4f20\u56fe\u7247\u5931\u8d25, token \u6570\u636e\u9519\u8bef\uff0c jwt token \u683c\u5f0f\u9519\u8bef\uff0c\u89e3\u6790\u5931\u8d25");
                                if (promise != null) {
                                    promise.resolve(errorMsg.toJSONString());
                                }
                            }
                        } catch (Exception e) {
                            // Any exception thrown while reading the reply, such as a null body or
                            // a missing field, leads to a "failed" reply.
                            e.printStackTrace();
                            JSONObject errorMsg = new JSONObject();
                            errorMsg.put("result", "failed");
                            errorMsg.put("msg", "\u4e0a\u4f20\u56fe\u7247\u5931\u8d25, \u89e3\u6790oss token \u6570\u636e\u5931\u8d25");
                            if (promise != null) {
                                promise.resolve(errorMsg.toJSONString());
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // The first network failure retries once through the degrade path. A
                        // second failure resolves as "failed".
                        if (!isDegrade) {
                            getOssToken(type, true, promise);
                        } else {
                            JSONObject errorMsg = new JSONObject();
                            errorMsg.put("result", "failed");
                            errorMsg.put("msg", "上传图片失败, 获取 oss token 失败");
                            if (promise != null) {
                                promise.resolve(errorMsg.toJSONString());
                            }
                        }
                    }
                });

            }

            @Override
            public void onFail(String msg) {
                JSONObject errorObject = new JSONObject();
                errorObject.put("result", "failed");
                errorObject.put("msg", "上传图片失败, 获取 jwt token 失败");

                // The context is set only on a PromiseImpl, but any non-null promise is resolved.
                if (promise instanceof PromiseImpl) {
                    ((PromiseImpl) promise).setContext(mContext);
                }
                if (promise != null) {
                    promise.resolve(errorObject.toJSONString());
                }
            }
        });
    }

    /**
     * Uploads one local file. It checks that the file exists, obtains a ticket, posts the file and
     * the signed form fields to the ticket's host, and resolves with host + key when the response
     * is HTTP 204.
     */
    @SuppressLint("CheckResult")
    private void uploadMethod(File f, JSONObject otherParams,boolean isDegrade, Promise promise){
        // A missing file fails immediately, before any network call is made.
        if (!f.exists()) {
            JSONObject errorObject = new JSONObject();
            errorObject.put("result", "failed");
            errorObject.put("msg", "资源文件不存在");

            if (promise instanceof PromiseImpl) {
                ((PromiseImpl)promise).setContext(mContext);
                promise.resolve(errorObject.toJSONString());
            }

            return;
        }

        final File imgFile = f;

        // 第1步 获取文件上传相关的参数
        this.getOssToken("", false, new Promise() {
            @Override
            public void resolve(Object data) {
                // data is the JSON string built by getOssToken, which always contains a "result"
                // field.
                JSONObject jsonObject = JSONObject.parseObject((String) data);
                String ticketResult = (String) jsonObject.get("result");

                if(ticketResult.equals("success")){
                    JSONObject ossObj = JSONObject.parseObject((String) jsonObject.get("data"));

                    String host = ossObj.getString("host");
                    // A random value from 0 to 9999 is appended to the millisecond time. Example:
                    // time 1234 and random 56 give "123456.jpg".
                    int times = (int) (Math.random() * 10000);
                    String fileName = System.currentTimeMillis()+""+ times +".jpg";
                    // The object key is the ticket's dir, a slash, and the generated name, for
                    // example "d/123456.jpg".
                    String key = ossObj.getString("dir")+"/"+fileName;
                    String policy = ossObj.getString("policy");
                    String signature = ossObj.getString("signature");
                    String accessid = ossObj.getString("accessid");


                    // Each upload builds its own Retrofit instance using the ticket host as the
                    // base URL. Retrofit requires that URL to end with "/", and the builder throws
                    // otherwise.
                    Retrofit retrofitImg = new Retrofit.Builder().baseUrl(host).build();

                    HuigouV7FilePostAPIService imgService = retrofitImg.create(HuigouV7FilePostAPIService.class);
                    // The file is streamed as the multipart part named "file", using the local
                    // file name; the stored name comes from key.
                    RequestBody ossRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), imgFile);
                    MultipartBody.Part ossBody = MultipartBody.Part.createFormData("file", imgFile.getName(), ossRequestBody);

                    RequestBody keyRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), key);
                    RequestBody policyRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), policy);
                    RequestBody signatureRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), signature);
                    RequestBody accessidRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), accessid);

                    ApiClientHelper.getHeaderMap();

                    Call<ResponseBody> imgCall = imgService.uploadFile(host,
                            keyRequestBody,policyRequestBody,signatureRequestBody,accessidRequestBody,ossBody);
                    imgCall.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // Only HTTP 204 counts as success. Any other status, including 200, is
                            // reported as "failed".
                            if (response.code() == 204) {
                                // The result URL is a plain concatenation, so host "H/" and key
                                // "d/n.jpg" give "H/d/n.jpg".
                                String retImgUrl = host + key;
                                JSONObject successObject = new JSONObject();
                                successObject.put("result", "success");
                                successObject.put("data", retImgUrl);

                                if (promise instanceof PromiseImpl) {
                                    ((PromiseImpl)promise).setContext(mContext);
                                    promise.resolve(successObject.toJSONString());
                                }

                            } else {

                                JSONObject errorObject = new JSONObject();
                                errorObject.put("result", "failed");
                                errorObject.put("msg", "上传图片失败");

                                if (promise instanceof PromiseImpl) {
                                    ((PromiseImpl)promise).setContext(mContext);
                                    promise.resolve(errorObject.toJSONString());
                                }

                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            if (!isDegrade) {
                                // A network failure repeats the whole flow once, with a fresh
                                // ticket and file name. The retried attempt reports its own
                                // failure instead of retrying again.
                                uploadMethod(imgFile, otherParams, true, promise);
                            } else {
                                JSONObject errorObject = new JSONObject();
                                errorObject.put("result", "failed");
                                errorObject.put("msg", "上传图片失败");

                                if (promise instanceof PromiseImpl) {
                                    ((PromiseImpl)promise).setContext(mContext);
                                    promise.resolve(errorObject.toJSONString());
                                }
                            }
                        }
                    });
                }else{
                    // A failed ticket reply is passed to the caller unchanged, since it is already
                    // a JSON "failed" string.
                    promise.resolve(data);
                }
            }

            // getOssToken reports every outcome through resolve, so this adapter has nothing to
            // handle on reject.
            @Override
            public void reject(Object reason) {

            }
        });
    }

    /**
     * Connects the picker listeners to the promise of the call that opened the picker. An instance
     * is stored in mSelectImageCallback and replaced on each new pick request.
     */
    public interface SelectImageCallback {
        void onSuccess(String imagePath);
        void onError(String errorMsg);
    }
}
