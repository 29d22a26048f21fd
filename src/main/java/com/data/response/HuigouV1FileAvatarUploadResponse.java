package com.data.response;


/**
 * Upload answer: data is the stored file url.
 */
public class HuigouV1FileAvatarUploadResponse extends HuigouV1BaseResponse {
    private String data;

    public String getData() {
        return data;
    }
}
