/*
 * Loads a native library when the class initializes and exposes one native getter for a signature
 * string.
 */
package com.galdanex.campus.security;

/**
 * JNI适配类
 */
public class NativeMethod {
    //加载JNIlib库
	static{
	  System.loadLibrary("CampusString");
	}

     //由native库返回签名字符串
	 public native String getSignString();
}
