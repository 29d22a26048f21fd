/*
 * Pairs each of three web-app packages with a fixed zip download URL and a version string.
 * SerializedName maps the JSON keys static, demo and blade onto these fields, which is needed
 * because static is a Java keyword.
 */
package com.valbefen.param;

import com.google.gson.annotations.SerializedName;

public class HybridParamVersion {
    public final static String demo_url = "https://m.hybridapp.example/Hybrid/webapp/demo.zip";
    public final static String static_url = "https://m.hybridapp.example/Hybrid/webapp/static.zip";
    public final static String blade_url = "https://m.hybridapp.example/Hybrid/webapp/blade.zip";

    @SerializedName("static")
    public String static_version;
    @SerializedName("demo")
    public String demo_version;
    @SerializedName("blade")
    public String blade_version;
}
