package com.minonix.iportal.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumMap;
import java.util.Map;

/**
 * 图片: tells whether an image is a QR code.
 */
public class ImageUtil {

    /** the last image decoded is a QR code */
    public static boolean isQR = false;
    /** the QR code of the last image (its text is toString()), or null */
    public static Result result = null;

    /**
     * Loads the image (an http(s) address or a file path) and decodes a QR code from it; sets isQR
     * and result. Runs network and decoding on the calling thread.
     */
    public static void decodeImage(String path) {
        isQR = false;
        result = null;
        try {
            Bitmap bitmap = loadBitmap(path);
            if (bitmap == null) {
                return;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            result = new QRCodeReader().decode(binaryBitmap, hints);
            isQR = result != null;
        } catch (Exception e) {
            // no QR code in the image, or the image could not be read
            result = null;
            isQR = false;
        }
    }

    private static Bitmap loadBitmap(String path) throws Exception {
        if (path == null) {
            return null;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        }
        return BitmapFactory.decodeFile(path);
    }
}
