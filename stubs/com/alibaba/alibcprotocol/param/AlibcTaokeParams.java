// Stand-in for the shop trade SDK protocol (newer generation, not served): affiliate parameters.
package com.alibaba.alibcprotocol.param;

import java.util.Map;

public class AlibcTaokeParams {

    public String pid;
    public String subPid;
    public String unionId;
    public String relationId;
    public String materialSourceUrl;
    public Map<String, String> extParams;

    public AlibcTaokeParams(String pid, String subPid, String unionId) {
        this.pid = pid;
        this.subPid = subPid;
        this.unionId = unionId;
    }
}
