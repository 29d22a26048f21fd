// Stand-in for the shop trade SDK protocol (newer generation, not served): how a shop page is opened.
package com.alibaba.alibcprotocol.param;

public enum OpenType {
    Auto, Native
}
