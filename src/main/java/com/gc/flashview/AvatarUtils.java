/*
 * Rewrites the size suffix in avatar URLs. The middle and large getters swap the last
 * underscore-and-digits group for a fixed size, while the small getter returns the URL unchanged.
 */
package com.gc.flashview;

public class AvatarUtils {
	public static final String LARGE_SIZE = "_200";
	public static final String MIDDLE_SIZE = "_100";
	public static final String AVATAR_SIZE_REG="_[0-9]{1,3}";
	
	public static String getSmallAvatar(String url){
		return url;
	}
	

	public static String getMiddleAvatar(String url) {
		if (url == null) {
			return null;
		}
		// The negative lookahead rejects any match that has another such group after it, so only
		// the last one is replaced. For example, "a_50_120.jpg" becomes "a_50_100.jpg", and a URL
		// with no such group comes back unchanged.
		String targetUrl = url.replaceFirst(AvatarUtils.AVATAR_SIZE_REG + "(?!.*" + AvatarUtils.AVATAR_SIZE_REG + ")",
				MIDDLE_SIZE);
		return targetUrl;

	}

	public static String getLargeAvatar(String url) {
		if (url == null) {
			return null;
		}
		// Uses the same last-group rule with the large size: "a_50_120.jpg" becomes
		// "a_50_200.jpg".
		String targetUrl = url.replaceFirst(AvatarUtils.AVATAR_SIZE_REG + "(?!.*" + AvatarUtils.AVATAR_SIZE_REG + ")",
				LARGE_SIZE);
		return targetUrl;
	}
}
