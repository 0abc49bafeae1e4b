package com.google.android.gms.internal.base;

import android.support.v4.util.LruCache;

import android.graphics.drawable.Drawable;

/**
 * Capacity counts entries, not bytes, since sizeOf keeps its default of 1 here.
 */
public final class zak extends LruCache<Object, Drawable> {

  /** Creates a cache that holds at most 10 Drawables. */
  public zak() {
    super(10);
  }
}
