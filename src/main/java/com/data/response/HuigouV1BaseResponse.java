package com.data.response;

import java.io.Serializable;

/**
 * Status ("success" or "error"), code and message every v1 response carries.
 */
public class HuigouV1BaseResponse implements Serializable {
    public String status;
    public int code;
    public String msg;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
