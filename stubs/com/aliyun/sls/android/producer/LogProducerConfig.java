// Stand-in for the log service producer SDK (not served): where logs go and with which credentials.
package com.aliyun.sls.android.producer;

import android.content.Context;

/**
 * Context, endpoint, project and credentials are only stored, and nothing reads them, because
 * LogProducerClient in these stubs keeps logs in memory instead of sending them.
 */
public class LogProducerConfig {

    private final String endpoint;
    private final String project;
    private final String logstore;
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;

    public LogProducerConfig(Context context, String endpoint, String project, String logstore) {
        this.endpoint = endpoint;
        this.project = project;
        this.logstore = logstore;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public void resetSecurityToken(String accessKeyId, String accessKeySecret, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }
}
