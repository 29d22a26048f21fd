/*
 * Builds an identity string from the app's first signing certificate: the package name, a newline,
 * the certificate's MD5 in hex, then a string from the native library. The result is returned only
 * when the running package name equals a fixed value; otherwise the caller gets an empty string.
 */
package com.galdanex.campus.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * 获取应用签名的MD5值与native签名字符串
 */
public class SignEncrypt{

	public String getEncrypt(Context c) {
		StringBuilder builder = new StringBuilder();
		String packageName = "";
		// 加载JNIlib库
		System.loadLibrary("CampusString");
		try {
			PackageManager packageManager = c.getPackageManager();
			packageName = c.getPackageName();
			int flags = PackageManager.GET_SIGNATURES;
			PackageInfo packageInfo = null;
			packageInfo = packageManager.getPackageInfo(packageName, flags);
			Signature[] signatures = packageInfo.signatures;
			// With no signatures there is nothing to hash, so the method returns an empty string
			// before the package check.
			if (signatures.length == 0) {
				return "";
			}
			// 只取第一个签名
			Signature signature = signatures[0];
			// 利用MD5将运行的应用的签名值加密
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(signature.toByteArray());
			// MD5 yields 16 bytes, so signMd5 is 32 lowercase hex characters.
			String signMd5 = toHex(md.digest());

			builder.append("Signature of ").append(packageInfo.packageName)
					.append('\n').append(signMd5);
		} catch (Throwable e) {
			// Failures are only printed. The package check below still runs, so a matching package
			// whose hashing failed returns just the native string.
			e.printStackTrace();
		}
		return packageName.equals("com.galdanex.campus") ? builder.toString()
				+ new NativeMethod().getSignString() : "";
	}

	// 字节数组转十六进制字符串
	private String toHex(byte[] data) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// The "%02x" format pads each byte to two digits: -1 becomes "ff" and 10 becomes "0a".
			sb.append(String.format("%02x", data[i]));
		}
		return sb.toString();
	}
}
