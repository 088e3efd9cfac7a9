/*
 * Reads a picture file twice: first for its size only, then at a sample size chosen from that
 * size. Memory use therefore follows the asked size rather than the camera's resolution.
 */
package squarecamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes photo files at a reduced size, so a full camera picture is not held in memory.
 */
public class ImageUtility {

    /**
     * Decodes the file with the largest power-of-two sample size that still leaves both sides at
     * least the asked size. For example, a 1280x960 picture asked at 320x320 is decoded at
     * 640x480, because a sample of 4 would make it 320x240.
     */
    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the picture's size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        // Dividing before comparing tests the next doubling, so a picture already smaller than the
        // asked size on either side is decoded at full size with a sample of 1.
        while ((options.outWidth / (inSampleSize * 2)) >= reqWidth
                && (options.outHeight / (inSampleSize * 2)) >= reqHeight) {
            inSampleSize *= 2;
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
