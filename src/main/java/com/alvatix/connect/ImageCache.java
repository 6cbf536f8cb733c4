/*
 * Caches downloaded LWUIT images by source string in one lazily created shared instance, reached
 * only through static methods. After each insert it holds at most 20 entries and evicts the one
 * stored earliest. getSize totals the key bytes plus the sizes that callers passed in.
 */
package com.alvatix.connect;

import com.sun.lwuit.Image;

import java.util.Enumeration;
import java.util.Hashtable;

public class ImageCache
{
	private static ImageCache s_ImageCache = null;
	private final int MAX_IMAGE_COUNT = 20;

	Hashtable m_htImageCache = null;

	public ImageCache() {
		super();
		m_htImageCache = new Hashtable();
	}

	/**
	 * A null src or image is ignored. Adding an src again replaces its entry and resets its
	 * creation time, so it becomes the newest.
	 */
	public static void addImage(String src, Image img, long size) {
		if (src == null || img == null) {
			return;
		}
		if (s_ImageCache == null) {
			s_ImageCache = new ImageCache();
		}
		s_ImageCache.m_htImageCache.put(src, s_ImageCache.new MyImage(img, size));
		s_ImageCache.deleteOldImg();
	}

	/**
	 * Returns null both for a missing entry and before any image has been added.
	 */
	public static Image getImage(String src) {
		if (s_ImageCache != null && s_ImageCache.m_htImageCache != null) {
			if (s_ImageCache.m_htImageCache.containsKey(src)) {
				return ((MyImage) s_ImageCache.m_htImageCache.get(src)).img;
			}
		}
		return null;
	}

	/**
	 * Each image size is the value the caller reported on insertion, not measured here, plus
	 * src.getBytes().length in the platform encoding.
	 */
	public static long getSize() {
		if (s_ImageCache != null && s_ImageCache.m_htImageCache != null) {
			long size = 0;
			Enumeration e = s_ImageCache.m_htImageCache.keys();
			String src = null;
			while (e.hasMoreElements()) {
				src = (String) e.nextElement();
				long imgSize = ((MyImage) s_ImageCache.m_htImageCache.get(src)).size;
				size += src.getBytes().length;
				size += imgSize;
			}
			return size;
		}
		return 0;
	}

	/**
	 * Keeps the shared instance and removes only its entries.
	 */
	public static void clear() {
		if (s_ImageCache != null && s_ImageCache.m_htImageCache != null) {
			s_ImageCache.m_htImageCache.clear();
		}
	}

	// drops the entry with the earliest creation time once the cache is full
	private void deleteOldImg() {
		// Runs after every put, so the count is over the limit by at most one and a single removal
		// restores it. With 21 entries the one with the smallest createTime is dropped; on a tie
		// the first one enumerated is chosen.
		if (m_htImageCache != null && m_htImageCache.size() > MAX_IMAGE_COUNT) {
			Enumeration keys = m_htImageCache.keys();
			Object oldestKey = keys.nextElement();
			MyImage oldestImage = (MyImage) m_htImageCache.get(oldestKey);
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				MyImage img = (MyImage) m_htImageCache.get(key);
				if (img.createTime < oldestImage.createTime) {
					oldestKey = key;
					oldestImage = img;
				}
			}
			m_htImageCache.remove(oldestKey);
		}
	}

	/**
	 * Inner class, so its instances are created through s_ImageCache.new.
	 */
	private class MyImage
	{
		Image img = null;
		long size = 0;
		long createTime = 0;

		public MyImage(Image img, long size) {
			super();
			this.img = img;
			this.size = size;
			this.createTime = System.currentTimeMillis();
		}
	}

}
