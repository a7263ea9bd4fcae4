/*
 * Decodes bitmaps at a reduced sample size chosen from the requested dimensions and from a memory
 * tier of the device. Both decoders first run a bounds-only pass to read the image size. They then
 * pick the largest power-of-two subsampling that keeps both sides at or above the target, raise it
 * to the tier's divisor, and decode for real with fresh options. The divisor is read from
 * AppGlobal's image cache size, while getCacheSize derives a tier from the device's memory limits.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.InputStream;

public class BitmapDecoder {
    public enum ImageCacheSize {
        LOW(16, 4), MEDIUM(32, 2), HIGH(64, 1);

        private final int thresholdMb;
        private final int sizeDivisor;
        ImageCacheSize(int threshold, int sizeDivisor) {
            this.thresholdMb = threshold;
            this.sizeDivisor = sizeDivisor;
        }

        public int getSizeDivisor() {
            return sizeDivisor;
        }

        /**
         * Returns the first tier, in declaration order, whose threshold is at least the given
         * megabytes. For example, 24 gives MEDIUM with divisor 2, and anything above 64 falls
         * through to HIGH.
         */
        static ImageCacheSize forMemoryClass(int memoryClass) {
            for (ImageCacheSize cacheSize: values()) {
                if (memoryClass <= cacheSize.thresholdMb)
                    return cacheSize;
            }

            return HIGH;
        }
    }

    public static ImageCacheSize getCacheSize(Context context) {
        // Takes the smaller of the reported memory class and the VM's maximum heap, both in
        // megabytes, so the lower limit decides the tier.
        int normalized = Math.min(((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass(), (int) (Runtime.getRuntime().maxMemory() / (1024 * 1024)));
        return ImageCacheSize.forMemoryClass(normalized);
    }


    @SuppressLint("NewApi")
    public static Bitmap decodeSampledStream(InputStream stream, int reqWidth, int reqHeight, boolean scaleSize, Bitmap recycleBitmap, boolean alpha) {
        // The stream is read fully into memory because it is decoded twice and cannot be rewound
        // for the second pass.
        byte[] bytes = AppUtils.readAllBytes(stream);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        int sampleSize = 1;
        // For a 2000x1000 image and a 400x300 request: at size 1, 1000>=400 and 500>=300, so it
        // doubles to 2; at 2, 500>=400 but 250<300, so it stops at 2 and the result is about
        // 1000x500.
        while ((options.outWidth / sampleSize / 2 >= reqWidth) && (options.outHeight / sampleSize / 2 >= reqHeight)) {
            sampleSize *= 2;
        }

        // With scaleSize the sample size is at least 2, or the tier divisor if that is larger.
        if (scaleSize)
            sampleSize = Math.max(sampleSize, Math.max(2, AppGlobal.getInstance().getImageCacheSize().getSizeDivisor()));

        // Fresh options clear inJustDecodeBounds, so the second pass returns pixels and not just
        // bounds.
        options = new BitmapFactory.Options();
        // A supplied bitmap is reused as the decode target; otherwise the result is marked
        // purgeable and input-shareable.
        if (recycleBitmap == null) {
            options.inPurgeable = true;
            options.inInputShareable = true;
        } else {
            options.inBitmap = recycleBitmap;
        }
        options.inSampleSize = sampleSize;
        // RGB_565 has no alpha channel and uses half the bytes per pixel of ARGB_8888.
        options.inPreferredConfig = (alpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    public static Bitmap decodeSampledResource(Context context, int resourceId, Point target, boolean alpha) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resourceId, options);

        int sampleSize = 1;
        while ((options.outWidth / sampleSize / 2 >= target.x) && (options.outHeight / sampleSize / 2 >= target.y)) {
            sampleSize *= 2;
        }

        // Unlike the stream decoder, this one always applies the tier divisor and has no minimum
        // of 2, so the HIGH tier (divisor 1) keeps the computed sample size.
        sampleSize = Math.max(sampleSize, AppGlobal.getInstance().getImageCacheSize().getSizeDivisor());

        options = new BitmapFactory.Options();

        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = (alpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        options.inSampleSize = sampleSize;

        return BitmapFactory.decodeResource(context.getResources(), resourceId, options);
    }
}
