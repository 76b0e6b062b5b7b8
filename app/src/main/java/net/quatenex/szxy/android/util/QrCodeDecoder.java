/*
 * Converts between text and QR images with ZXing. createQrBitmap encodes the content into a
 * 400x400 BitMatrix and copies it pixel by pixel into an ARGB bitmap. scanImageFile works the
 * other way: it reads a file's pixels into a luminance source, binarizes them and decodes them
 * with MultiFormatReader. Both methods return null on failure instead of throwing.
 */
package net.quatenex.szxy.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成与识别
 */
public abstract class QrCodeDecoder {

    private static final int QR_SIZE = 400;

    public static Bitmap createQrBitmap(String content) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            // UTF-8 is set so non-ASCII content such as Chinese text is encoded correctly.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
            int[] pixels = new int[QR_SIZE * QR_SIZE];
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    // Row-major indexing: the module at x=3, y=2 lands at 2*400+3 = 803, black
                    // when set and white otherwise.
                    pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
            return bitmap;
        } catch (Exception e) {
            LogUtils.error("sxzy", "生成二维码失败" + e.getMessage());
            return null;
        }
    }

    /**
     * 识别图片文件中的二维码，失败返回null
     */
    public static String scanImageFile(String path) {
        // A missing or non-image file decodes to null and returns null before any pixel work.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            // HybridBinarizer thresholds the luminance into black and white; MultiFormatReader
            // tries several barcode formats, and a not-found or checksum error is caught and gives
            // null.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
