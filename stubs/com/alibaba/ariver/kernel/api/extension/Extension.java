// Stand-in for the mini-app container's extension marker (not served).
package com.alibaba.ariver.kernel.api.extension;

public interface Extension {
}
