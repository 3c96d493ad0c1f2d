/*
 * Draws an installed app's icon into an ARGB_8888 bitmap and returns it as one byte array: an
 * 8-byte little-endian header holding width and height, then the raw pixel rows as
 * copyPixelsToBuffer writes them. It gets the PackageManager from
 * F3PlatformUtil.getMainActivity(). It returns null while that activity is null, and null on any
 * exception instead of throwing.
 */
package kr.co.seltetro.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import kr.co.seltetro.f3render.F3PlatformUtil;

public class AppInfo {
    private static final String TAG = "AppInfo";

    public static byte[] getAppIcon(String strPackageName) {
        Log.d(TAG, "getAppIcon");
        byte[] result = null;
        if (F3PlatformUtil.getMainActivity() == null) {
            Log.i(TAG, "main activity is null");
            return result;
        }

        try {
            // getApplicationIcon throws for an unknown package name, and the catch below turns
            // that into a null result.
            Drawable icon = F3PlatformUtil.getMainActivity().getPackageManager().getApplicationIcon(strPackageName);

            // Drawables with no intrinsic size report -1 here, which makes createBitmap throw, so
            // such icons also yield null.
            Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            // The bounds must cover the whole bitmap, or draw() would paint using whatever bounds
            // the drawable already had.
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);

            /*
             *          ARGB8888     BYTESPIXEL
             *  ALPHA_8      TRUE             1
             *  RGB_565     FALSE             2
             *  ARGB_8888    TRUE             4
             *  ARGB_4444    TRUE             2
             */
            switch (bitmap.getConfig()) {
                case ALPHA_8:
                    break;
                case ARGB_4444:
                    break;
                case ARGB_8888:
                    break;
                case RGB_565:
                    break;
            }

            int nWidth = bitmap.getWidth();
            int nHeight = bitmap.getHeight();

            // The size comes from getRowBytes, so the buffer holds exactly what copyPixelsToBuffer
            // writes; a 48x48 ARGB_8888 icon gives 192 * 48 = 9216 bytes.
            ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
            bitmap.copyPixelsToBuffer( byteBuffer );

            // Layout: width (4 bytes LE), height (4 bytes LE), raw pixels
            byte[] byteWidth = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(nWidth).array();
            byte[] byteHeight = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(nHeight).array();
            byte[] bytePixel = byteBuffer.array();

            // The length is 8 + pixel bytes, for example 9224 in the 48x48 case; no stride is
            // stored, so a reader has to assume rows of width * 4 bytes.
            result = new byte[byteWidth.length + byteHeight.length + bytePixel.length];

            System.arraycopy(byteWidth, 0, result, 0, byteWidth.length);
            System.arraycopy(byteHeight, 0, result, byteWidth.length, byteHeight.length);
            System.arraycopy(bytePixel, 0, result, byteWidth.length+byteHeight.length, bytePixel.length);
        }
        catch (Exception ex) {
            // Only logs, so the caller cannot tell a missing package from a drawing failure; both
            // return null.
            Log.i(TAG, "GetAppIcon:: get the pixel from  icon failed");
        }

        return result;
    }
}
