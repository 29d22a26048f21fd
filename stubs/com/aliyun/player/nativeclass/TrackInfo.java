// Stand-in for the video player SDK (not served): a media track.
package com.aliyun.player.nativeclass;

public class TrackInfo {
}
