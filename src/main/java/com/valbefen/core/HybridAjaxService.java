/*
 * Builds Retrofit services for page ajax calls and keeps the offline packages current. getService
 * creates a client rooted at a URL's scheme and host. checkVersion fetches the server's version
 * list and then, on a separate thread, runs updatePackage for each of demo, static and blade.
 * updatePackage downloads and unzips a package only when its version differs from the one stored
 * in shared preferences. The version is recorded only after extraction succeeds, so a failed
 * update is retried on the next check.
 */
package com.valbefen.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.galdanex.fanli.app.singleton.AppConfig;
import com.google.gson.Gson;
import com.valbefen.param.HybridParamVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * 站内 ajax 请求，以及离线包（demo/static/blade）的版本检查
 */
public class HybridAjaxService {

    /**
     * Each method takes a relative path that keeps its slashes unescaped, because the path is
     * marked encoded; for example "hybrid/version" is sent as is.
     */
    public interface IApiService {

        @GET("{path}")
        Call<String> get(@HeaderMap HashMap<String, String> headers,
                         @Path(value = "path", encoded = true) String path,
                         @QueryMap HashMap<String, String> params);

        /**
         * Field values are marked encoded, so they are sent as given and not form-encoded a second
         * time.
         */
        @FormUrlEncoded
        @POST("{path}")
        Call<String> post(@HeaderMap HashMap<String, String> headers,
                          @Path(value = "path", encoded = true) String path,
                          @FieldMap(encoded = true) HashMap<String, String> params);

        @FormUrlEncoded
        @PUT("{path}")
        Call<String> put(@HeaderMap HashMap<String, String> headers,
                         @Path(value = "path", encoded = true) String path,
                         @FieldMap(encoded = true) HashMap<String, String> params);

        /**
         * Sent as a POST that carries an X-HTTP-Method-Override header naming DELETE.
         */
        @FormUrlEncoded
        @Headers({
                "X-API-KEY:YOUR_API_KEY",
                "X-HTTP-Method-Override:DELETE"
        })
        @POST("{path}")
        Call<String> delete(@HeaderMap HashMap<String, String> headers,
                            @Path(value = "path", encoded = true) String path,
                            @FieldMap(encoded = true) HashMap<String, String> params);
    }

    public static IApiService getService(Uri uri, Boolean useHttpDegrade) {
        String baseUrl = uri.getScheme() + "://" + uri.getHost();
        return AppConfig.getRetrofit(AppConfig.redirect(baseUrl), useHttpDegrade).create(IApiService.class);
    }

    /**
     * 取线上离线包版本，与本地记录不同的包下载并解压到 FILE_HYBRID_DATA_PATH/<包名>/
     */
    public static void checkVersion(Activity activity) {
        final Context context = activity.getApplicationContext();
        getService(Uri.parse(HybridConfig.VERSION_HOST), false)
                .get(new HashMap<String, String>(), "hybrid/version", new HashMap<String, String>())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // A failed response or an empty body leaves every package as it is.
                        if (!response.isSuccessful() || response.body() == null) {
                            return;
                        }
                        final HybridParamVersion version = new Gson().fromJson(response.body(), HybridParamVersion.class);
                        final Map<String, String[]> packages = new HashMap<>();
                        packages.put("demo", new String[]{version.demo_version, HybridParamVersion.demo_url});
                        packages.put("static", new String[]{version.static_version, HybridParamVersion.static_url});
                        packages.put("blade", new String[]{version.blade_version, HybridParamVersion.blade_url});
                        // updatePackage downloads with the blocking execute(), so the loop runs on
                        // its own thread instead of inside the callback.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (Map.Entry<String, String[]> entry : packages.entrySet()) {
                                    updatePackage(context, entry.getKey(), entry.getValue()[0], entry.getValue()[1]);
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
    }

    /**
     * Extracts into <FILE_HYBRID_DATA_PATH dir>/<name>. This is the same directory that
     * HybridBaseActivity reads offline files from.
     */
    private static void updatePackage(Context context, String name, String version, String url) {
        SharedPreferences versions = context.getSharedPreferences(HybridConfig.FILE_HYBRID_DATA_VERSION, Context.MODE_PRIVATE);
        // Skips the package when the server sends no version or the version equals the stored one;
        // any other string, older ones included, triggers a download.
        if (version == null || version.equals(versions.getString(name, null))) {
            return;
        }
        File dir = new File(context.getDir(HybridConfig.FILE_HYBRID_DATA_PATH, Context.MODE_PRIVATE), name);
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
             ResponseBody body = response.body();
             ZipInputStream zip = new ZipInputStream(body.byteStream())) {
            // A non-2xx response returns before anything is written or recorded.
            if (!response.isSuccessful()) {
                return;
            }
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                // Skips entries whose canonical path does not start with the package directory's
                // canonical path, such as names containing "../".
                if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created here because a zip need not list directory entries
                // before the files inside them.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    int read;
                    while ((read = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            }
            // Reached only when every entry was read without an exception; an exception in the
            // catch leaves the old version stored.
            versions.edit().putString(name, version).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
