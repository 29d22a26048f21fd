/*
 * Embeds a video player in a Weex page: an Aliyun AliPlayer draws into a SurfaceView inside a
 * FrameLayout, with a full-size poster image and a centred 70dp play/pause button layered on top.
 * Weex props set the source, poster and autoplay flag, and `src` prepares the player at once. The
 * JS methods play, pause and stop keep the `isPlaying` flag, the poster visibility and the button
 * icon in step, and fire start, pause or finish only when the page listens for them. Completion
 * and activity pause rewind and reset the overlays the same way. The player is created with the
 * host view and released once through `releasePlayer`.
 */
package com.galdanex.fanli.weex.component.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.UrlSource;
import com.bumptech.glide.Glide;
import com.galdanex.fanli.R;
import com.galdanex.fanli.base.BaseApplication;
import com.galdanex.fanli.utils.StringUtils;
import com.galdanex.fanli.utils.TDevice;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.WXEnvironment;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.annotation.Component;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXComponentProp;
import org.apache.weex.ui.component.WXVContainer;

/******
 * 说明: video视频组件 如果需要自定义视频组件，可以参考这个配置
 * ********/
@Component(lazyload = false)
public class VideoComponent extends WXComponent<FrameLayout> {
    public static final String TAG = "VideoComponent";

    /**音频与视频播放的事件信息*/
    private String START = "start";  //开始
    /**
     * These strings must match the event names the page binds: start comes from play, pause from
     * pause, finish only from stop (natural completion fires nothing), and fail from the player's
     * error listener.
     */
    private String PAUSE = "pause";//暂停
    private String FINISH = "finish";//完成
    private String FAIL = "fail";//异常

    /**
     * Created in initComponentHostView; every prop setter and JS method uses it without a null
     * check, so they rely on the host view already being built.
     */
    private AliPlayer aliyunVodPlayer;//视频播放
    /**
     * Serves as both host and real view, and its postDelayed/removeCallbacks queue holds the
     * button auto-hide task.
     */
    private FrameLayout mContainer; //页面容器
    /**
     * Drawn above the surface, so it hides the video until play makes it invisible; stop,
     * completion and activity pause show it again.
     */
    private ImageView videoPreviewImage;//视频播放的预览图片
    private ProgressBar progressBar;// 缓冲进入的等待

    private ImageView controlImageView;//控制播放与暂停的按钮
    /**
     * Kept by this class rather than read from the player; the click handlers use it to choose
     * between play and pause and to decide whether the button may auto-hide.
     */
    private boolean isPlaying = false;//是否正在播放
    /**
     * Starts true to match the setMute(true) call at creation; getMuted reports this field instead
     * of asking the player.
     */
    private boolean isMuted = true;//是否静音 默认静音
    /**
     * Makes releasePlayer run once, because both onActivityDestroy and destroy call it.
     */
    private boolean isReleased = false;//播放器是否已释放

    /**
     * Only network posters are stored here; a local_resource poster is applied directly and leaves
     * this field unchanged.
     */
    private String poster = "";//视频播放的预览图片 (1.可以是网络图片地址, 2.可以是项目中图片路径(格式: file://local_resource/ 以下是图片文件名))
    private String videoSrc = "";//视频播放地址
    private boolean autoPlay = false;//是否自动播放, 默认不自动播放
    /**
     * The pending auto-hide task is kept so that a new tap can cancel it before scheduling
     * another, which leaves at most one hide pending.
     */
    private Runnable runnable;

    public VideoComponent(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
    }

    /**
     * Ignores instanceId and delegates to the four-argument constructor.
     */
    @Deprecated
    public VideoComponent(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean isLazy, BasicComponentData basicComponentData) {
        this(instance, parent, isLazy, basicComponentData);
    }

    @Override
    public FrameLayout getRealView() {
        return mContainer;
    }

    @Override
    protected FrameLayout initComponentHostView(final Context context) {
        // Children are added as surface, poster, then button; later FrameLayout children draw on
        // top, so the poster covers the video and the button sits above both.
        mContainer = new FrameLayout(context);
        // Muting here, before any source is set, is what keeps the initial isMuted = true
        // accurate.
        aliyunVodPlayer = AliPlayerFactory.createAliPlayer(context); //创建播放界面
        aliyunVodPlayer.setMute(true);//默认静音
        addListeners();

        SurfaceView surfaceView = new SurfaceView(context);
        //获取SurfaceHolder对象
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {

            // The player only renders once a holder is attached, and the display is detached again
            // in surfaceDestroyed.
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // 设置显示画布
                aliyunVodPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Redraws into the resized surface so the picture follows the new dimensions.
                aliyunVodPlayer.redraw();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                aliyunVodPlayer.setDisplay(null);
            }
        });

        // A tap while the button is visible and playing hides it and cancels the timer. A visible
        // button while not playing stays put so the user can press it. A hidden button is shown
        // and scheduled to hide after 3000 ms.
        surfaceView.setOnClickListener(v->{
            if(controlImageView.getVisibility() == View.VISIBLE){
                if(isPlaying){
                    controlImageView.setVisibility(View.INVISIBLE);
                    if(runnable != null){
                        mContainer.removeCallbacks(runnable);
                    }
                }
            }else{
                controlImageView.setVisibility(View.VISIBLE);
                if(runnable != null){
                    mContainer.removeCallbacks(runnable);
                }

                //播放中3秒后自动隐藏控制按钮
                runnable = () -> {
                    ((Activity)context).runOnUiThread(()->{
                        // The flag is checked when the timer fires, not when it was posted, so
                        // pausing within the 3 seconds keeps the button visible.
                        if(isPlaying){
                            controlImageView.setVisibility(View.INVISIBLE);
                        }
                    });
                };
                mContainer.postDelayed(runnable, 3000);
            }
        });
        mContainer.addView(surfaceView);



        //设置视频预览图片
        videoPreviewImage = new ImageView(context);
        // FIT_XY stretches the poster to the container without keeping its aspect ratio.
        videoPreviewImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mContainer.addView(videoPreviewImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        //设置播放控制图片
        controlImageView = new ImageView(context);
        // 70dp is converted to pixels so the button has the same physical size on every screen
        // density.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)TDevice.dpToPixel(70),
                (int)TDevice.dpToPixel(70));
        lp.gravity = Gravity.CENTER;
        mContainer.addView(controlImageView, lp);
        controlImageView.setImageResource(R.mipmap.play);
        controlImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPlaying) {
                    play();
                } else {
                    pause();
                }
            }
        });

        return mContainer;
    }

    private void addListeners() {
        //播放器的相关信号接口
        aliyunVodPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                //结束播放
                isPlaying = false;
                aliyunVodPlayer.seekTo(0);
                videoPreviewImage.setVisibility(View.VISIBLE);
                controlImageView.setImageResource(R.mipmap.play);
                controlImageView.setVisibility(View.VISIBLE);
                Log.e(TAG, "onCompletion: " );
            }
        });

        // Only the fail event is fired, with an empty map; isPlaying and the overlays are left as
        // they were.
        aliyunVodPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                //播放错误信号
                if (getEvents() != null && getEvents().contains(FAIL)) {
                    fireEvent(FAIL, new HashMap<String, Object>());
                }
            }
        });

        // The remaining listeners either do nothing or only log.
        aliyunVodPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                //准备完成监听器
            }
        });
        aliyunVodPlayer.setOnVideoSizeChangedListener(new IPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int i, int i1) {
                //在播放的时候显示视频大小发生变化的信号
            }
        });
        aliyunVodPlayer.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                //开始播放显示第一帧的事件回调
            }
        });
        aliyunVodPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                //播放过程中的一些信息回调
                Log.e(TAG, "onInfo: " );
            }
        });
        aliyunVodPlayer.setOnLoadingStatusListener(new IPlayer.OnLoadingStatusListener() {
            @Override
            public void onLoadingBegin() {
                //网络实时流播放缓冲加载开始信号
            }

            @Override
            public void onLoadingProgress(int i, float v) {
                //网络实时流播放缓冲加载过程中的信号
            }

            @Override
            public void onLoadingEnd() {
                //网络实时流播放缓冲加载结束信号
            }
        });

        aliyunVodPlayer.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                //SeekTo操作完成信号
            }
        });

        aliyunVodPlayer.setOnSubtitleDisplayListener(new IPlayer.OnSubtitleDisplayListener() {
            @Override
            public void onSubtitleExtAdded(int i, String s) {
                //外挂字幕的标题
                Log.e(TAG, "onSubtitleExtAdded: " );
            }

            @Override
            public void onSubtitleHeader(int i, String s) {
                //外挂字幕的头信号，一般用于ssa字幕
            }

            @Override
            public void onSubtitleHide(int i, long l) {
                //字幕隐藏信号
            }

            @Override
            public void onSubtitleShow(int i, long l, String s) {
                //字幕显示信号
            }

        });

        aliyunVodPlayer.setOnTrackChangedListener(new IPlayer.OnTrackChangedListener() {

            @Override
            public void onChangedSuccess(TrackInfo trackInfo) {

                //流切换成功事件。
                Log.e(TAG, "onChangedSuccess: " );
            }

            @Override
            public void onChangedFail(TrackInfo trackInfo, ErrorInfo errorInfo) {
                //流切换失败事件。
                Log.e(TAG, "onChangedFail: " );
            }
        });

        aliyunVodPlayer.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int i) {

                //状态改变事件。
            }
        });
    }

    /**
     * 设置自动播放
     * @param autoPlay  "true" 自动播放
     */
    @WXComponentProp(name = "autoPlay")
    public void setAutoPlay(String autoPlay) {
        // Only the exact lowercase string "true" enables autoplay; null, "false" or "TRUE" all
        // disable it. The value is pushed straight to the player.
        if ("true".equals(autoPlay)) {
            this.autoPlay = true;
        } else {
            this.autoPlay = false;
        }
        aliyunVodPlayer.setAutoPlay(this.autoPlay);
    }

    @WXComponentProp(name = "src")
    public void setSrc(String src) {

        // Every new src replaces the data source and starts preparing immediately, so setting it
        // again discards the previous source.
        this.videoSrc = src;

        //构造视频源。
        UrlSource source = new UrlSource();
        source.setUri(this.videoSrc);
        //播放器使用的是UrlSource,直接配置即可
        aliyunVodPlayer.setDataSource(source);
        aliyunVodPlayer.prepare();
    }


    @WXComponentProp(name = "poster")
    public void setPoster(String poster) {
        if (poster.startsWith("file://local_resource/")) {
            String name = poster.substring(22);
            int id = BaseApplication.resources().getIdentifier(name, "mipmap", "com.galdanex.fanli");
            if (id > 0) {
                Drawable drawable = ContextCompat.getDrawable(BaseApplication.context(), id);
                videoPreviewImage.setImageDrawable(drawable);
            }
        } else {
            // A protocol-relative address starting with "//" gets "http:" prepended before Glide
            // loads it.
            if (poster.startsWith("//")) {
                poster = "http:" + poster;
            }
            this.poster = poster;
            // Glide loads the image asynchronously with the application context and sets it on the
            // poster view when it arrives.
            Glide.with(WXEnvironment.getApplication()).load(this.poster).into(videoPreviewImage);
        }
    }


    /**
     * 播放视频
     */
    @JSMethod
    public void play() {
        // The flag is set before start, the poster is hidden and the button switches to the pause
        // icon but stays hidden until the surface is tapped.
        isPlaying = true;
        aliyunVodPlayer.start();
        videoPreviewImage.setVisibility(View.INVISIBLE);
        controlImageView.setImageResource(R.mipmap.suspended);
        controlImageView.setVisibility(View.INVISIBLE);
        if (getEvents() != null && getEvents().contains(START)) {
            fireEvent(START, new HashMap<String, Object>());
        }
    }

    /**
     * 暂停视频
     */
    @JSMethod
    public void pause() {
        // The poster stays hidden, so the paused frame remains on screen behind the visible play
        // button.
        isPlaying = false;
        aliyunVodPlayer.pause();
        //显示播放按钮
        controlImageView.setImageResource(R.mipmap.play);
        controlImageView.setVisibility(View.VISIBLE);
        if (getEvents() != null && getEvents().contains(PAUSE)) {
            fireEvent(PAUSE, new HashMap<String, Object>());
        }
    }

    /**
     * 停止视频
     */
    @JSMethod
    public void stop() {
        // Uses pause plus seekTo(0) rather than the player's stop, which is called only in
        // releasePlayer.
        isPlaying = false;
        aliyunVodPlayer.pause();
        aliyunVodPlayer.seekTo(0);
        videoPreviewImage.setVisibility(View.VISIBLE);
        controlImageView.setImageResource(R.mipmap.play);
        controlImageView.setVisibility(View.VISIBLE);
        if (getEvents() != null && getEvents().contains(FINISH)) {
            fireEvent(FINISH, new HashMap<String, Object>());
        }
    }

    /**
     * 设置静音 默认静音
     * @param parms, callback 参数 muted: "false" 取消静音; "true" 静音
     */
    @JSMethod
    public void setMuted(JSONObject parms, JSCallback callback) {
        Map<String,Object> result = new HashMap<>(2);
        // A missing params object or missing "muted" key produces a failed result and changes
        // nothing.
        if (parms == null || parms.getString("muted")  == null) {
            result.put("result", "failed");
            result.put("msg", "参数不能为空");
            if (callback != null) {
                callback.invoke(result);
            }
            return;
        }
        // Any value other than "true", including "no" or "1", unmutes; the params are echoed back
        // as data.
        if(("true").equals(parms.getString("muted"))){
            aliyunVodPlayer.setMute(true);//设置静音
            this.isMuted = true;
        }else{
            aliyunVodPlayer.setMute(false); //取消静音
            this.isMuted = false;
        }

        result.put("result", "success");
        result.put("data", parms);
        if (callback != null) {
            callback.invoke(result);
        }
    }

    /**
     * 获取静音状态
     * @param callback true 静音; false 取消静音
     */
    @JSMethod
    public void getMuted(JSCallback callback) {
        Map<String,Object> result = new HashMap<>(2);
        result.put("result", "success");
        // Returned as the strings "true" or "false", not as a boolean.
        result.put("data", this.isMuted?"true": "false");
        if (callback != null) {
            callback.invoke(result);
        }
    }

    /**
     * 设置音量,
     * @param parms, callback 参数 volume
     */
    @JSMethod
    public void setVolume(JSONObject parms, JSCallback callback) {
        Map<String,Object> result = new HashMap<>(2);
        if (parms == null || parms.getString("volume")  == null) {
            result.put("result", "failed");
            result.put("msg", "参数不能为空");
            if (callback != null) {
                callback.invoke(result);
            }
            return;
        }
        // The string is converted by StringUtils.toFloat and passed to the player with no range
        // check here.
        float v = StringUtils.toFloat(parms.getString("volume"));
        aliyunVodPlayer.setVolume(v);//设置音量

        result.put("result", "success");
        result.put("data", parms);
        if (callback != null) {
            callback.invoke(result);
        }
    }

    /**
     * 获取音量
     */
    @JSMethod
    public void getVolume(JSCallback callback) {
        Map<String,Object> result = new HashMap<>(2);
        result.put("result", "success");
        // Unlike getMuted, this value is read from the player itself.
        result.put("data", aliyunVodPlayer.getVolume());
        if (callback != null) {
            callback.invoke(result);
        }
    }


    /**
     * 设置播放速度为正常速度
     */
    @JSMethod
    public void setSpeed() {
        // Takes no argument and always restores 1.0x speed.
        aliyunVodPlayer.setSpeed(1.0f);
    }

    /**
     * 设置播放画面快照
     */
    @JSMethod
    public void setSnapshot() {
        // The listener is registered before snapshot() so that a callback is in place when the
        // capture completes.
        aliyunVodPlayer.setOnSnapShotListener(new IPlayer.OnSnapShotListener() {

            @Override
            public void onSnapShot(Bitmap bitmap, int i, int i1) {
                //快照回调
            }
        });
        aliyunVodPlayer.snapshot();
    }

    /**
     * 设置缓存
     */
    @JSMethod
    public void setCacheConfig() {
        // Limits the cache to files of at most 100 seconds each and 200 MB in total, under
        // shareData/ in the app's external Downloads files directory.
        CacheConfig cacheConfig = new CacheConfig();
        //开启缓存功能
        cacheConfig.mEnable = true;
        //能够缓存的单个文件最大时长。单位秒
        cacheConfig.mMaxDurationS = 100;
        //缓存路径
        cacheConfig.mDir = getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/shareData/";
        //缓存目录的最大大小。单位MB，设置200MB
        cacheConfig.mMaxSizeMB = 200;

        //设置缓存配置给到SDK
        aliyunVodPlayer.setCacheConfig(cacheConfig);
    }

    /**
     * 设置播放链接
     */
    @JSMethod
    public void setDataSource(String url) {
        //构造视频源。
        UrlSource urlSource = new UrlSource();
        // Same steps as setSrc, except the URL is not stored in videoSrc.
        urlSource.setUri(url);
        //播放器使用的是UrlSource,直接配置即可
        aliyunVodPlayer.setDataSource(urlSource);
        aliyunVodPlayer.prepare();

    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        //暂停并回到开头
        isPlaying = false;
        // Applies the same rewind and overlay reset as stop, but fires no finish event.
        aliyunVodPlayer.pause();
        aliyunVodPlayer.seekTo(0);
        videoPreviewImage.setVisibility(View.VISIBLE);
        controlImageView.setImageResource(R.mipmap.play);
        controlImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityStop() {
        super.onActivityStop();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        //释放所有资源
        releasePlayer();
    }

    @Override
    public void destroy() {
        super.destroy();
        releasePlayer();
    }

    private void releasePlayer() {
        // Returning here avoids calling stop and release on a player that has already been
        // released.
        if (isReleased) {
            return;
        }
        isReleased = true;
        aliyunVodPlayer.stop();
        aliyunVodPlayer.release();
    }

}
