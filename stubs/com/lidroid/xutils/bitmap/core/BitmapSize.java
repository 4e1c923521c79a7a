// Stand-in for xUtils 2 (not served): a width/height pair limiting decoded bitmaps.
package com.lidroid.xutils.bitmap.core;

public class BitmapSize {
	private final int width;
	private final int height;

	public BitmapSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public BitmapSize scaleDown(int divisor) {
		return new BitmapSize(width / divisor, height / divisor);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
