/*
 * Holds an Activity reference and a Gson instance, and declares no methods.
 */
package com.galdanex.user;

import android.app.Activity;

import com.google.gson.Gson;

public class GetUserInfo {
    private Activity activity;

    private Gson gson = new Gson();

}
