/*
 * Rewrites avatar image URLs to a larger size by replacing the size suffix: an underscore followed
 * by one to three digits. The small avatar is the stored URL unchanged. The middle and large
 * variants swap the last such suffix for _100 or _200.
 */
package com.galdanex.utils;

public class AvatarUtils {

	public final static String MIDDLE_SIZE = "_100";
	public final static String LARGE_SIZE = "_200";

	public final static String AVATAR_SIZE_REG = "_[0-9]{1,3}";

	/**
	 * Returns the input unchanged, null included.
	 */
	public static String getSmallAvatar(String source) {
		return source;
	}


	public static String getMiddleAvatar(String source) {
		if (null == source) {
            return null;
        }
		// The negative lookahead only matches a suffix with no later suffix after it, so the last
		// occurrence is replaced. For example, "u_50_80.jpg" becomes "u_50_100.jpg". A URL with no
		// suffix is returned as it is.
		return source.replaceFirst(AVATAR_SIZE_REG + "(?!.*" + AVATAR_SIZE_REG + ")", MIDDLE_SIZE);
	}

	public static String getLargeAvatar(String source) {
		if (null == source) {
            return null;
        }
		return source.replaceFirst(AVATAR_SIZE_REG + "(?!.*" + AVATAR_SIZE_REG + ")", LARGE_SIZE);
	}

}
