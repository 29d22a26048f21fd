/*
 * Cache key for a URI: equality compares the whole URI, while the hash is computed once from at
 * most its last 128 characters.
 */
package com.obvito.pool;

public class ImageDataKey {
  private static final int MAX_SOURCE_KEY_LEN = 128;
  private final String mUri;
  private int mUriKey = 0;

  public ImageDataKey(String uri) {
    this.mUri = uri;
  }

  public String getUri() {
    return mUri;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof ImageDataKey) {
      return mUri.equals(((ImageDataKey) o).getUri());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Zero marks the hash as not yet computed, so a suffix whose hash is 0 is rehashed on every
    // call.
    if (mUriKey == 0) {
      String cacheKey = mUri;

      if (cacheKey.length() > MAX_SOURCE_KEY_LEN) {
        // A 200-character URI is hashed from index 72 on; equal URIs have equal suffixes, so equal
        // keys hash alike.
        cacheKey = cacheKey.substring(cacheKey.length() - MAX_SOURCE_KEY_LEN);
      }
      mUriKey = cacheKey.hashCode();
    }
    return mUriKey;
  }
}
