// Stand-in for the video player SDK (not served): a playback error.
package com.aliyun.player.bean;

public class ErrorInfo {
}
