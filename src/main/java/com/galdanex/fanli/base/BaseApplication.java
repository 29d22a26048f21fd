/*
 * Application subclass that sets up the app process and exposes static helpers. onCreate stores
 * the application context and resources in static fields, then runs init. init starts MMKV, writes
 * fixed flags and calls initAfterAcceptPolicy only when a "hasShowPolicy" flag reads "true".
 * initAfterAcceptPolicy starts the statistics, Weex, trade, push, Kepler, DNS and VIP SDKs; it is
 * public, so it can also be called later. The static helpers read the fields set in onCreate, and
 * every showToast overload ends in one String variant that drops repeats within two seconds.
 */
package com.galdanex.fanli.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.alibaba.pdns.DNSResolver;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.HonorRegister;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.alibaba.alibctriver.AlibcNavigateCenter;
import com.baichuan.nb_trade.callback.AlibcTradeInitCallback;
import com.baichuan.nb_trade.core.AlibcTradeSDK;
import com.baidu.mobstat.StatService;
import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.login.KeplerApiManager;
import com.galdanex.fanli.R;
import com.galdanex.fanli.aliyunpush.AliyunPushHelper;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.app.lifecycleMonitor.WindowLifecycle;
import com.galdanex.fanli.app.singleton.AppConfig;
import com.galdanex.fanli.app.singleton.LogClient;
import com.galdanex.fanli.baichuan.UrlRouteHandler;
import com.galdanex.fanli.route.RouteVip;
import com.galdanex.fanli.ui.dialog.CommonToast;
import com.galdanex.fanli.utils.TDevice;
import com.galdanex.fanli.weex.WeexSDKManager;
import com.tencent.mmkv.MMKV;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class BaseApplication
              extends
                  Application {
    private static final String TAG = BaseApplication.class
            .getSimpleName();


    /**
     * Set in onCreate and read by every static helper, so a helper called before onCreate sees
     * null here.
     */
    static Context _context;
    static Resources _resource;
    /**
     * dex2 sha1
     */
    public static final String KEY_DEX2_SHA1 = "dex2-SHA1-Digest";

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before init because init's push setup calls context() and expects this value.
        _context = this.getApplicationContext();
        _resource = _context.getResources();
        init();

        // Hooks window lifecycle tracking and a process-wide lifecycle observer after SDK setup.
        WindowLifecycle.getInstance(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new BaseLifecycleListener());
    }

    protected void init() {
        // Statistics start unauthorized; initAfterAcceptPolicy switches this to true once the
        // policy flag is set.
        StatService.setAuthorizedState(this, false);
        // MMKV is started ahead of the KVConfig reads and writes that follow.
        MMKV.initialize(this);

        // These flags are rewritten on every launch, so a value stored by an earlier run does not
        // survive.
        KVConfig.encode("use_http_dns", "false");
        KVConfig.weexEncode("weex_help_status", "close");

        closeAndroidPDialog();

        // The flag is checked in two stores. A "true" from decodeString is copied into the config
        // store; otherwise the config store is read. Either source holding "true" triggers the
        // full SDK setup.
        String hasShowPolicy = KVConfig.decodeString("hasShowPolicy");
        if ("true".equals(hasShowPolicy)) {
            KVConfig.configEncode("hasShowPolicy", "true");
        } else {
            hasShowPolicy = KVConfig.configDecodeString("hasShowPolicy");
        }
        if ("true".equals(hasShowPolicy)) {
            initAfterAcceptPolicy();
        }
    }

    /**
     * Each SDK below reports its own result through callbacks, so failures are only logged or
     * reported and never stop the others.
     */
    public void initAfterAcceptPolicy() {
        StatService.setAuthorizedState(this, true);

        StatService.autoTrace(this);

        WeexSDKManager.setup(this);
        //阿里百川
        AlibcTradeSDK.asyncInit(this, new HashMap<String, Object>(){
            {
                put("open4GDownload", true);
            }
        }, new AlibcTradeInitCallback() {

            @Override
            public void onSuccess() {
                // huigou:// links inside the trade pages open in the app
                AlibcNavigateCenter.registerNavigateUrl(new UrlRouteHandler());
            }

            /**
             * 初始化失败，失败原因[errCode, errMsg]
             */
            @Override
            public void onFailure(int code, String msg) {
                // On failure the navigate handler is never registered; the code and message are
                // sent through LogClient instead.
                HashMap extra = new HashMap<>();
                extra.put("百川初始化失败","初始化异常code:"+code+"message:"+msg);
                LogClient.getInstance().send(extra);
            }
        });
        //阿里推送相关
        initCloudChannel();

        // The success callback is empty; a failure is only written to the log.
        KeplerApiManager.asyncInitSdk(this, "YOUR_KEPLER_APP_KEY", "YOUR_KEPLER_APP_SECRET" ,"",
                new AsyncInitListener() {
                    @Override
                    public void onSuccess() {
                    }
                    @Override
                    public void onFailure() {
                        Log.e("base-----", "onFailure: " );
                    }
                });

        //ali域名解析
        DNSResolver.Init(this,"YOUR_DNS_ACCOUNT_ID");
        DNSResolver.setAccessKeySecret("YOUR_DNS_ACCESS_KEY_SECRET");
        DNSResolver.setAccessKeyId("YOUR_DNS_ACCESS_KEY_ID");
        // Enables the resolver cache and speed testing on port 80 before any domain is preloaded.
        DNSResolver.setEnableCache(true);
        DNSResolver.setEnableSpeedTest(true);
        DNSResolver.setSpeedPort(80);

        // Only the API domain from AppConfig is passed for preloading.
        DNSResolver.getInstance().preLoadDomains(new String[] {AppConfig.getApiDomain()});
        RouteVip.initVipSdk(this);

    }
    /**
     * Starts the cloud push service, then registers each vendor push channel, then creates the
     * notification channels for the device maker. The alias is bound only after registration
     * succeeds.
     */
    private void initCloudChannel() {
        PushServiceFactory.init(context());
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.setLogLevel(2);
        pushService.setNotificationSmallIcon(R.mipmap.push_small);
        pushService.register(context(), new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG,  "init cloudchannel success");
                // Runs only when registration reports success, so a failed registration leaves the
                // alias unbound.
                AliyunPushHelper.bindAlias();
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d(TAG,  "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
        MiPushRegister.register(context(),"YOUR_MIPUSH_APP_ID","YOUR_MIPUSH_APP_KEY");
        HuaWeiRegister.register(context());
        OppoRegister.register(context(), "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");
        VivoRegister.register(context());
        HonorRegister.register(context());


        // equalsIgnoreCase lets "HUAWEI" and "huawei" match alike. OPPO, Honor and Huawei share
        // the same three channel ids, Xiaomi uses numeric ids, and every other maker gets four
        // channels.
        if(Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")){
            createNotificationChannel("114961","金额变动","返利到账、返利可取通知。",NotificationManager.IMPORTANCE_HIGH);
            createNotificationChannel("114963","订单通知","跟踪到订单信息通知。",NotificationManager.IMPORTANCE_HIGH);
            createNotificationChannel("114971","优惠资讯","超值商品、折扣资讯。",NotificationManager.IMPORTANCE_LOW);
        }else if(Build.MANUFACTURER.equalsIgnoreCase("OPPO")){
            createNotificationChannel("ACCOUNT","金额变动","返利到账、返利可取通知。",NotificationManager.IMPORTANCE_HIGH);
            createNotificationChannel("ORDER","订单通知","跟踪到订单信息通知。",NotificationManager.IMPORTANCE_HIGH);
            createNotificationChannel("MARKETING","优惠资讯","超值商品、折扣资讯。",NotificationManager.IMPORTANCE_LOW);
        }else if(Build.MANUFACTURER.equalsIgnoreCase("Honor")){
            createNotificationChannel("ACCOUNT","金额变动","返利到账、返利可取通知。",NotificationManager.IMPORTANCE_HIGH);
            createNotificationChannel("ORDER","订单通知","跟踪到订单信息通知。",NotificationManager.IMPORTANCE_HIGH);
            createNotificationChannel("MARKETING","优惠资讯","超值商品、折扣资讯。",NotificationManager.IMPORTANCE_LOW);
        }else if(Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
            //首先创建一个自定义的channel
            createNotificationChannel("ACCOUNT","金额变动","返利到账、返利可取通知。",NotificationManager.IMPORTANCE_HIGH);
            createNotificationChannel("ORDER","订单通知","跟踪到订单信息通知。",NotificationManager.IMPORTANCE_HIGH);
            createNotificationChannel("MARKETING","优惠资讯","超值商品、折扣资讯。",NotificationManager.IMPORTANCE_LOW);
        }else{
            createNotificationChannel("FINANCE", "返利到账","我们将向您推送返利可取通知。",NotificationManager.IMPORTANCE_HIGH);
            createNotificationChannel("EXPRESS", "跟踪到订单","我们将向您推送跟踪到订单通知。",NotificationManager.IMPORTANCE_HIGH);
            createNotificationChannel("1", "重要通知","我们将向您推送其他一些重要通知。",NotificationManager.IMPORTANCE_LOW);
            createNotificationChannel("2", "优惠资讯","我们将向您推送超值商品、折扣资讯等。",NotificationManager.IMPORTANCE_LOW);
        }

    }

    /**
     * make sure registered you channel
     *
     * @param channelId   Channel id
     * @param channelName Channel name
     * @param channelDes  Channel description
     * @param importance  Importance,
     *                    {@link NotificationManager#IMPORTANCE_NONE}
     *                    {@link NotificationManager#IMPORTANCE_MIN}
     *                    {@link NotificationManager#IMPORTANCE_LOW}
     *                    {@link NotificationManager#IMPORTANCE_DEFAULT}
     *                    {@link NotificationManager#IMPORTANCE_HIGH}
     */
    public void createNotificationChannel(String channelId, String channelName,String channelDes, int importance) {
        // Notification channels exist only from Android O (API 26); below that the method does
        // nothing. Re-creating an existing id updates its name and description but keeps the
        // importance the user already has.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(channelDes);
            channel.enableLights(false);
            channel.setLightColor(Color.RED);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);

        }
    }

    /**
     * Each reflective block has its own try, so a failure in the first does not skip the second.
     * The second fetches the current ActivityThread and sets mHiddenApiWarningShown to true, so
     * the platform treats its hidden-API warning as already shown. On a platform lacking these
     * members, the exception is only printed.
     */
    private void closeAndroidPDialog() {
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取app应用级的Context.
     *
     * @return context.
     */
    public static synchronized BaseApplication context() {
        // The cast holds because onCreate stores this application's context; before onCreate it
        // returns null.
        return (BaseApplication) _context;
    }

    /**
     * 获取app应用级的Resources.
     *
     * @return Resources
     */
    public static Resources resources() {
        return _resource;
    }

    /**
     * 将Editor的修改保存到设置中
     *
     * @param editor
     */
    public static void apply(SharedPreferences.Editor editor) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    /** 首选参数设置的文件名. */
    private static String PREF_NAME = "huigou.info";

    /**
     * 取首选参数设置的对象.
     *
     * @return SharedPreferences对象.
     */
    public static SharedPreferences getPreferences() {
        // Every helper that stores settings here shares this one private preferences file.
        return context().getSharedPreferences(PREF_NAME,
                                              Context.MODE_PRIVATE);
    }

    /**
     * 获取显示区域的宽和高.
     *
     * @return 获取宽和高,int[0]是宽, int[1]是高.
     */
    public static int[] getDisplaySize() {
        int[] displaySize = new int[2];
        // Falls back to 480 by 854 when no size has been stored; this method only reads the
        // values.
        displaySize[0] = getPreferences().getInt("screen_width", 480);
        displaySize[1] = getPreferences().getInt("screen_height", 854);
        return displaySize;
    }

    /**
     * 从strings.xml获取资源的字符串常量.
     *
     * @param id
     *        字符对应于R的id值.
     * @return 字符串对象.
     */
    public static String string(int id) {
        // Throws on a null _resource if called before onCreate.
        return _resource.getString(id);
    }

    /**
     * 从strings.xml获取资源的字符串常量.
     *
     * @param id
     *        字符对应于R的id值.
     * @param args
     *        格式化的参数.
     * @return 字符串对象.
     */
    public static String string(int id, Object... args) {
        return _resource.getString(id, args);
    }

    /**
     * 显示long型提示.
     *
     * @param info
     *        提示信息的String.
     */
    public static void showToast(int info) {
        // The int overloads resolve the string through context(), then reach the String overload
        // with FILL_HORIZONTAL|TOP gravity.
        showToast(info, Toast.LENGTH_LONG, 0);
    }

    /**
     * 显示long型提示.
     *
     * @param info
     *        提示信息的String.
     */
    public static void showToast(String info) {
        showToast(info, Toast.LENGTH_LONG, 0, Gravity.FILL_HORIZONTAL|Gravity.TOP);
    }

    /**
     * 显示long型提示.
     *
     * @param info
     *        提示信息的String.
     */
    public static void showToast(int info, int icon) {
        showToast(info, Toast.LENGTH_LONG, icon);
    }

    /**
     * 显示long型提示.
     *
     * @param info
     *        提示信息的String.
     */
    public static void showToast(String info, int icon) {
        showToast(info, Toast.LENGTH_LONG, icon, Gravity.FILL_HORIZONTAL|Gravity.TOP);
    }

    /**
     * Shared by all showToast calls: the last shown text and when it was shown, used to drop
     * repeats.
     */
    private static String lastToast = "";
    private static long lastToastTime = 0;

    /**
     * 显示short型提示.
     *
     * @param info
     *        提示信息的String.
     */
    public static void showToastShort(int info) {
        showToast(info, Toast.LENGTH_SHORT, 0);
    }

    /**
     * 显示short型提示.
     *
     * @param info
     *        提示信息的String.
     */
    public static void showToastShort(String info) {
        showToast(info, Toast.LENGTH_SHORT, 0, Gravity.FILL_HORIZONTAL|Gravity.TOP);
    }

    /**
     * 显示short型提示.
     *
     * @param info
     *        提示信息的String.
     */
    public static void showToastShort(int info, Object... objs) {
        // objs fill the format arguments of the string resource.
        showToast(info, Toast.LENGTH_SHORT, 0, Gravity.FILL_HORIZONTAL|Gravity.TOP, objs);
    }

    /**
     * 显示提示.
     *
     * @param info
     *        提示信息的String.
     */
    public static void showToast(int info, int duration, int icon) {
        showToast(info, duration, icon, Gravity.FILL_HORIZONTAL|Gravity.TOP);
    }

    /**
     * 显示提示.
     *
     * @param info
     *        提示信息的String.
     */
    public static void showToast(int info, int duration, int icon, int gravity) {
        Context context = context();
        String str = context.getString(info);
        showToast(str, duration, icon, gravity);
    }

    /**
     * 显示提示.
     *
     * @param info
     *        提示信息的String.
     */
    public static void showToast(int info, int duration, int icon, int gravity, Object... objs) {
        Context context = context();
        String str = context.getString(info, objs);
        showToast(str, duration, icon, gravity);
    }

    /**
     * 显示提示.
     *
     * @param info
     *        提示信息的String.
     */
    public static void showToast(String info, int duration, int icon, int gravity) {
        // Null or empty text shows nothing and leaves the repeat record unchanged.
        if (info == null || info.equalsIgnoreCase("")) {
            return;
        }
        long nowTime = System.currentTimeMillis();

        // Example: "OK" shown at 0 ms, "ok" at 1500 ms is dropped because case is ignored, and
        // "OK" at 2500 ms shows. A dropped call does not refresh the stamp, and the absolute value
        // also covers a clock that moved back.
        if (info.equalsIgnoreCase(lastToast) && Math.abs(nowTime - lastToastTime) <= 2000 ){
            return;
        }
        // Inflates the custom toast layout; the icon view is filled and shown only for a nonzero
        // resource id.
        View toastView = LayoutInflater.from(context()).inflate(R.layout.v2_view_toast, null);
        TextView toastTv = (TextView) toastView.findViewById(R.id.title_tv);
        toastTv.setText(info);
        if (icon != 0) {
            ((ImageView) toastView.findViewById(R.id.icon_iv)).setImageResource(icon);
            ((ImageView) toastView.findViewById(R.id.icon_iv)).setVisibility(View.VISIBLE);
        }
        Toast toast = new Toast(context());
        toast.setView(toastView);

        // Offsets the toast downward by the action bar height so it sits below the bar.
        toast.setGravity(gravity, 0, TDevice.getActionBarHeight(context()));
        toast.setDuration(duration);
        toast.show();

        lastToast = info;
        // The stamp is taken after show(), not from nowTime.
        lastToastTime = System.currentTimeMillis();
    }

    /**
     * 显示顶部提示.
     *
     * @param context
     *            .
     * @param id
     *            ，string info内容 id .
     */
    public static void showCommonToast(int id, Context context) {
        // A null context shows nothing and returns silently.
        if (context == null) {
            return;
        }
        String text = context.getString(id);
        showCommonToast(text, context, 2000, Gravity.TOP);
    }

    /**
     * 显示顶部提示.
     *
     * @param context
     *            .
     * @param tips
     *            ，string info
     */
    public static void showCommonToast(String tips, Context context) {
        showCommonToast(tips, context, 2000, Gravity.TOP);
    }

    /**
     * 显示顶部提示.
     *
     * @param context
     *            .
     * @param tips
     *            ，string info
     */
    public static void showCommonToast(String tips, Context context,
            int duration) {
        showCommonToast(tips, context, duration, Gravity.TOP);
    }

    /**
     * For an Activity the toast is built through runOnUiThread; for any other context it is built
     * on the calling thread. The empty-text check runs on both paths.
     */
    public static void showCommonToast(final String tips, final Context context, final int duration, final int gravity) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            ( (Activity) context).runOnUiThread(() -> {
                if (tips == null || tips.equalsIgnoreCase("")) {
                    return;
                }
                CommonToast mLoadingDialog = new CommonToast(context);
                mLoadingDialog.setMessage(tips);
                mLoadingDialog.setDuration(duration);
                mLoadingDialog.setLayoutGravity(gravity);
                mLoadingDialog.show();
            });
        } else {
            if (tips == null || tips.equalsIgnoreCase("")) {
                return;
            }
            CommonToast mLoadingDialog = new CommonToast(context);
            mLoadingDialog.setMessage(tips);
            mLoadingDialog.setDuration(duration);
            mLoadingDialog.setLayoutGravity(gravity);
            mLoadingDialog.show();
        }
    }

    /**
     * Key for the toast bottom margin; the default is 100 dp converted to pixels.
     */
    private static final String KEY_TOAST_MARGIN_BOTTOM_HEIGHT = "key_";
    public static int getToastMarignBottom() {
        return getPreferences().getInt(KEY_TOAST_MARGIN_BOTTOM_HEIGHT, (int) TDevice.dpToPixel(100));
    }

    public static void setToastMarginBottom(int height) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(KEY_TOAST_MARGIN_BOTTOM_HEIGHT, height);
        // Saved synchronously through apply, which calls commit.
        BaseApplication.apply(editor);
    }

    /**
     * Returns the RELEASE_CHANNEL meta-data value from the manifest, or "" when the package lookup
     * throws NameNotFoundException.
     */
    public static String getChannel() {
        PackageManager packageManager = _context.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = packageManager.getPackageInfo(_context.getPackageName(),
                    PackageManager.GET_META_DATA).applicationInfo;
            String channel = appInfo.metaData.getString("RELEASE_CHANNEL");
            return channel;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Never returns null: if the lookup fails, an empty PackageInfo with default fields is
     * returned.
     */
    public static PackageInfo getPackageInfo() {
        PackageInfo info = null;
        try {
            info = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        if (info == null) info = new PackageInfo();
        return info;
    }

    /**
     * True when any listed running process has foreground importance and a process name equal to
     * the package name; a null list gives false.
     */
    public boolean isRunningForeground (){
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && processInfo.processName.equals(getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static Tencent getTencent(){
        // Marks the permission as granted on every call, before each new instance is created.
        Tencent.setIsPermissionGranted(true);
        return Tencent.createInstance("YOUR_QQ_APP_ID", BaseApplication.context());
    }

}
