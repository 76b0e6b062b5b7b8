/*
 * Image helpers for bitmaps. One shrinks a bitmap to a fifth of its size, then lowers JPEG quality
 * in steps until the encoded bytes fit a kilobyte limit. The other builds a new bitmap with a
 * resource image either stretched into a band under the source or drawn at a given point. Both
 * leave the caller's input bitmap as it is and return new data.
 */
package com.chinamobile.ots.util.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ThumbnailUtils;

import java.io.ByteArrayOutputStream;

public class GraphUtil {

    /** 
	* 创建一个新的实例 GraphUtil. 
	*/
	private GraphUtil() {

	}

	/**
	 * @description 各种图片压缩方式
	 */
	/**
	 * 压缩法一： 先将图片缩小为原图的1/5，再通过改变图片的质量来压缩图片，这个压缩算法比较通用，处理后的字节数组可以直接以保存成图片的形式
	 * 
	 * @param bitmap
	 * @param limitSize 压缩后大小的上限(KB)
	 * @return
	 * @throws Exception
	 */
	public static byte[] convertBitmap2Bytes(Bitmap bitmap, int limitSize) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		int options = 100;
		// Each side is divided by 5 with integer division, so a 1000x800 bitmap becomes 200x160
		// before any JPEG encoding.
		Bitmap temp = ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth() / 5, bitmap.getHeight() / 5);
		temp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		// Size is rounded up to whole KB, so 51201 bytes gives 51, which exceeds a limit of 50.
		// Quality then steps through 90, 80 and down to 0; if quality 0 still exceeds the limit,
		// the next pass throws.
		while (Math.ceil(baos.toByteArray().length / (double) 1024) > limitSize) {
			if (options > 0) {
				baos.reset();
				options -= 10;
				temp.compress(Bitmap.CompressFormat.JPEG, options, baos);
			} else {
				// 大小压不缩到指定值时抛出异常
				throw new Exception("the bitmap can not compress below limitSize; bitmap size:" + Math.ceil(baos.toByteArray().length / (double) 1024)
						+ " bitmap options:" + options);
			}
		}
		temp.recycle();
		return baos.toByteArray();
	}

	public static Bitmap addWaterMark(Bitmap bitmap, Context ctx, int id, Point position) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Bitmap water = BitmapFactory.decodeResource(ctx.getResources(), id);

		// 计算出水印采用matrix 缩放的比例 用水印原始宽度和要缩放的水印宽度 来计算缩放比
		float scale = (float) (w * 1.0) / water.getWidth();
		// 声明了一个矩阵
		Matrix m = new Matrix();
		// The scale is the source width over the watermark width. A source 600 wide with a 200x50
		// watermark gives 3, so waterH is 150 and the result is 600 x (h+150).
		m.setScale(scale, scale);
		// Translating after scaling moves the stretched watermark down by the source height, so it
		// fills the added white band instead of covering the image.
		m.postTranslate(0, bitmap.getHeight());// 设置图片的矩阵
		// 此处我们是利用一个水印来缩放后的宽度，来按原始水印的比例来计算缩放后的高度，这个可以根据自己的需求来
		double waterH = Math.ceil(water.getHeight() * Double.parseDouble(scale + ""));
		h += (int) waterH;

		// 最终合成的图的绘制
		Bitmap temp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		Canvas cvs = new Canvas(temp);

		// 默认整体是白色的
		cvs.drawColor(Color.WHITE);
		// 新点绘制背景原图
		cvs.drawBitmap(bitmap, 0, 0, null);
		// 设置水印位置
		if (position != null) {
			// 注：drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) 中的matrix
			// 只能是来缩放用的，所以这里用正常坐标来画水印，不然不正确
			cvs.drawBitmap(water, position.x, position.y, null);
		} else {
			cvs.drawBitmap(water, m, null);
		}

		cvs.save(Canvas.ALL_SAVE_FLAG);

		return temp;

	}
}
