// Stand-in for the video player SDK (not served): a playback info event.
package com.aliyun.player.bean;

public class InfoBean {
}
