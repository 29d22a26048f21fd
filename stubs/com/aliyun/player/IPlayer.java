// Stand-in for the video player SDK (not served): the player's listener types.
package com.aliyun.player;

import android.graphics.Bitmap;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.TrackInfo;

public interface IPlayer {

    /**
     * Only five states are defined here, and this player moves only among them; the real IPlayer
     * also defines initialized, completion and error states, which no code in this stub ever
     * reports.
     */
    int idle = 0;
    int prepared = 2;
    int started = 3;
    int paused = 4;
    int stopped = 5;

    interface OnCompletionListener { void onCompletion(); }

    interface OnErrorListener { void onError(ErrorInfo errorInfo); }

    interface OnPreparedListener { void onPrepared(); }

    interface OnVideoSizeChangedListener { void onVideoSizeChanged(int width, int height); }

    interface OnRenderingStartListener { void onRenderingStart(); }

    interface OnInfoListener { void onInfo(InfoBean infoBean); }

    interface OnLoadingStatusListener {
        void onLoadingBegin();

        void onLoadingProgress(int percent, float netSpeed);

        void onLoadingEnd();
    }

    interface OnSeekCompleteListener { void onSeekComplete(); }

    interface OnSubtitleDisplayListener {
        void onSubtitleExtAdded(int trackIndex, String url);

        void onSubtitleHeader(int trackIndex, String header);

        void onSubtitleHide(int trackIndex, long id);

        void onSubtitleShow(int trackIndex, long id, String data);
    }

    interface OnTrackChangedListener {
        void onChangedSuccess(TrackInfo trackInfo);

        void onChangedFail(TrackInfo trackInfo, ErrorInfo errorInfo);
    }

    interface OnStateChangedListener { void onStateChanged(int newState); }

    interface OnSnapShotListener { void onSnapShot(Bitmap bitmap, int width, int height); }
}
