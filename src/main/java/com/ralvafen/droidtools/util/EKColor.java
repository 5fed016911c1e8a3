package com.ralvafen.droidtools.util;

public class EKColor {
	public static final int OPAQUE = 255;

	/**
	 * Apply an alpha value to a color integer.
	 *
	 * @param alpha an integer between 0 and 255
	 */
	public static int applyAlpha(int color, int alpha) {
		// Only the low 8 bits of alpha are kept, e.g. applyAlpha(0xFF112233, 0x80) gives
		// 0x80112233.
		return (alpha & 0xff) << 24 | (0x00ffffff & color);
	}
}
