// Stand-in for the video player SDK's player (not served). It decodes and renders nothing: it holds
// its source and settings, and moves through the states the app listens to (prepare -> prepared,
// start/pause/stop, seek), firing the prepared, state and seek callbacks on the main thread.
package com.aliyun.player;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.source.UrlSource;

/**
 * Call setDataSource with a URL first, because prepare silently does nothing without a URI.
 * Prepare then posts to the main thread and reads autoPlay only when that post runs, so an
 * autoPlay set before it runs still starts playback. Only setState notifies the state listener, so
 * release, which resets the state to idle directly, fires no callback.
 */
public class AliPlayer implements IPlayer {

    private final Handler main = new Handler(Looper.getMainLooper());

    private UrlSource dataSource;
    private SurfaceHolder display;
    private CacheConfig cacheConfig;
    private boolean autoPlay;
    private boolean mute;
    private float volume = 1f;
    private float speed = 1f;
    private long position;
    private int state = idle;

    private OnPreparedListener onPreparedListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnStateChangedListener onStateChangedListener;

    AliPlayer() {
    }

    public void setDataSource(UrlSource source) {
        dataSource = source;
        position = 0;
        setState(idle);
    }

    public UrlSource getDataSource() {
        return dataSource;
    }

    public void prepare() {
        if (dataSource == null || dataSource.getUri() == null) {
            return;
        }
        main.post(() -> {
            setState(prepared);
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared();
            }
            if (autoPlay) {
                start();
            }
        });
    }

    public void start() {
        if (state == prepared || state == paused) {
            setState(started);
        }
    }

    public void pause() {
        if (state == started) {
            setState(paused);
        }
    }

    public void stop() {
        if (state != idle) {
            setState(stopped);
        }
    }

    public void release() {
        dataSource = null;
        display = null;
        state = idle;
    }

    public void seekTo(long positionMs) {
        position = positionMs;
        main.post(() -> {
            if (onSeekCompleteListener != null) {
                onSeekCompleteListener.onSeekComplete();
            }
        });
    }

    public int getState() {
        return state;
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        final OnStateChangedListener l = onStateChangedListener;
        if (l != null) {
            main.post(() -> l.onStateChanged(newState));
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    public void redraw() {
    }

    /** No frame is ever decoded, so there is nothing to snapshot and no callback comes. */
    public void snapshot() {
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setCacheConfig(CacheConfig config) {
        cacheConfig = config;
    }

    // Nothing is decoded, so completion, error, size, rendering, info, loading, subtitle, track and
    // snapshot events never come; those listeners are not kept.

    public void setOnCompletionListener(OnCompletionListener l) {
    }

    public void setOnErrorListener(OnErrorListener l) {
    }

    public void setOnPreparedListener(OnPreparedListener l) { onPreparedListener = l; }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
    }

    public void setOnRenderingStartListener(OnRenderingStartListener l) {
    }

    public void setOnInfoListener(OnInfoListener l) {
    }

    public void setOnLoadingStatusListener(OnLoadingStatusListener l) {
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { onSeekCompleteListener = l; }

    public void setOnSubtitleDisplayListener(OnSubtitleDisplayListener l) {
    }

    public void setOnTrackChangedListener(OnTrackChangedListener l) {
    }

    public void setOnStateChangedListener(OnStateChangedListener l) { onStateChangedListener = l; }

    public void setOnSnapShotListener(OnSnapShotListener l) {
    }
}
