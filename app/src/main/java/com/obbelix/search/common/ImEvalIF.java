/*
 * Wraps a native library loaded at class init: getBitmapOcrInfo has native code fill a seven-int
 * array and unpacks it into an OcrInfo on a zero result, while compressByPath downscales a bitmap
 * when needed and saves it as a JPEG.
 */
package com.obbelix.search.common;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import com.obbelix.common.utils.DensityUtils;

import java.io.FileOutputStream;

public class ImEvalIF {
	static {
		System.loadLibrary("imeval");
	}

	public static class OcrInfo {
		private boolean rotated;
		public int orientation;
		public float confidence;
		public int width;
		public int height;
		private int colorType;
		private int textCount;
	}

	public int getBitmapOcrInfo(Bitmap bmp, OcrInfo calOcrInfo) {
		int[] info = new int[7];
		int nativeResult = fun_372e20cf5ece410586813e19f8d97d21(bmp, info);
		// On a non-zero result or a null target, calOcrInfo is left untouched, and the native code
		// is returned either way.
		if (nativeResult == 0 && calOcrInfo != null) {
			calOcrInfo.rotated = info[0] == 1 ? true : false;
			calOcrInfo.orientation = info[1];
			calOcrInfo.width = info[2];
			calOcrInfo.height = info[3];
			calOcrInfo.colorType = info[4];
			// The value arrives in hundredths, e.g. 87 becomes 0.87.
			calOcrInfo.confidence = (float) info[5] / 100f;
			calOcrInfo.textCount = info[6];
		}
		return nativeResult;
	}

	private native int fun_372e20cf5ece410586813e19f8d97d21(Bitmap bmp, int[] ocrInfo);

	/**
	 * 压缩bitmap图片，降低其质量和尺寸。
	 * 
	 * @param src
	 *            原始Bitmap
	 * @param savePath
	 *            压缩后保存的地方
	 * @param compress
	 *            压缩质量0～100，该值越低，图片越模糊
	 * @param scale
	 *            缩放比例
	 * @return 如果压缩成功返回0,如果保存时发生异常返回-2,如果原始图片为空，返回-1
	 */
	public static int compressByPath(final Bitmap src, final String savePath,
			final int compress, final float scale) {
		if (src == null) {
			return -1;
		}
		Bitmap bitmap = src;
		// 缩放比例不低于0.85时保持原尺寸
		if (scale < 0.85) {
			// E.g. 1000x800 at scale 0.5 gives 500x400, and if either side truncates to 0 the
			// original is kept.
			final int newWidth = (int) (src.getWidth() * scale);
			final int newHeight = (int) (src.getHeight() * scale);
			if (newWidth != 0 && newHeight != 0) {
				bitmap = Bitmap.createScaledBitmap(src, newWidth, newHeight,
						true);
			}

		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(savePath);
			bitmap.compress(CompressFormat.JPEG, compress, fos);
			// Only the scaled copy is recycled, since src still belongs to the caller.
			if (bitmap != src) {
				bitmap.recycle();
			}
			return 0;
		} catch (final Exception e) {
			return -2;
		} finally {
			DensityUtils.closeQuietly(fos);
		}
	}

}
