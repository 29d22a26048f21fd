// Stand-in for the Hippy engine SDK (not served): a resource being fetched (uri, result, headers, bytes).
package com.tencent.vfs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class ResourceDataHolder {
    public String uri;
    public int resultCode = -1;
    private final Map<String, String> responseHeaders = new LinkedHashMap<>();
    private byte[] bytes;

    public ResourceDataHolder(String uri) {
        this.uri = uri;
    }

    public void addResponseHeaderProperty(String key, String value) {
        responseHeaders.put(key, value);
    }

    public void readResourceDataFromStream(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = stream.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        bytes = out.toByteArray();
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
