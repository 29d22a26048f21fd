// Stand-in for the shop trade SDK protocol (newer generation, not served): what to do when the shop app is missing.
package com.alibaba.alibcprotocol.param;

public enum AlibcDegradeType {
    NONE, H5, Download
}
