/*
 * Manages picture files on external storage and in memory: it deletes the stored pictures folder
 * once the message store is empty, rotates an image file in place, shrinks camera photos to a
 * 1280-pixel longest side with upright orientation, and encodes bitmaps as PNG bytes.
 * compressPicture reads only the image bounds first to choose a sample size, decodes the
 * subsampled bitmap, scales it, rotates it by the angle from readExifRotation, and then overwrites
 * the original file. All methods are static and share no state, and file errors are caught and
 * logged or printed instead of propagated.
 */
package app.scan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;

import com.zendania.db.MessageStore;
import com.zendania.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图像处理工具类
 *
 */
public class ImageUtils {
    /**
     * Does nothing unless the message store reports zero records, and does nothing if the pics
     * folder is missing.
     */
    public static void deleteOldPictures() {
        if (MessageStore.getInstance().getNumberOfRecords() == 0) {
            try {
                File picDir = null;
                // From Android 11 (API 30) the folder is looked up under the public Documents
                // directory; on earlier versions it is looked up directly under the external
                // storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // android 11
                    picDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                            "/com.zendania.dxMobile/pics/");
                    if (!picDir.exists()) return;
                    new DirectoryCleaner(picDir).clean();
                } else { // before android 11
                    picDir = new File(Environment.getExternalStorageDirectory(), "/com.zendania.dxMobile/pics/");
                    if (!picDir.exists()) return;
                    new DirectoryCleaner(picDir).clean();
                }
                // The folder itself is removed only after DirectoryCleaner has emptied it, because
                // File.delete cannot remove a non-empty directory.
                picDir.delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Decodes the whole file at full size, rotates it by degress with filtering, and rewrites the
     * same path as a JPEG at quality 100; returns true once the compress call returns without
     * throwing.
     */
    public static boolean rotateImage(File file, float degress) {
        boolean ret = false;
        try {
            if (file != null && file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.setRotate(degress);

                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                file.delete();
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(file));
                ret = true;
            } else {
                Logger.info("Rotate Pic", "file:" + file.getAbsolutePath() + "Not exist.");
            }
        } catch (Exception ex) {
            Logger.error("Rotate Pic", ex.getMessage());
        }
        return ret;
    }

    /**
     * Returns false when the file is missing or any step throws; on success the file holds a JPEG
     * at quality 80 whose longest side is 1280 pixels, turned upright according to its EXIF
     * orientation.
     */
    public static boolean compressPicture(String fileName) {
        long imageLength;
        File file = new File(fileName);
        if (file.exists()) {
            Bitmap originalBitmap = null;
            Bitmap resizedBitmap = null;
            Bitmap scaledBitmap = null;
            Bitmap rotatedBitmap = null;
            try {
                Logger.info("Compress Pic", "1. resampling file:" + file.getAbsolutePath());

                BitmapFactory.Options mOptions = new BitmapFactory.Options();
                mOptions.inJustDecodeBounds = true; //只读边,不读图
                // 读取图片像素, 用于设置压缩的样品大小
                int rotation = readExifRotation(file.getAbsolutePath());
                // Because inJustDecodeBounds is set, decodeStream only fills outWidth and
                // outHeight and returns null, so originalBitmap stays null. The EXIF angle is read
                // before this point because the file is replaced later.
                originalBitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, mOptions);

                // 对相片进行缩放
                int rate1 = (int) Math.ceil(mOptions.outWidth / 1080.0f);
                // Each rate is the ceiling of a side divided by its limit; for example, a
                // 4000x3000 photo gives rate1 = 4 and rate2 = 3.
                int rate2 = (int) Math.ceil(mOptions.outHeight / 1440.0f);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Subsampling is used only when both sides exceed their limits, and the larger
                // rate is chosen, so the example decodes at inSampleSize 4 to about 1000x750. If
                // either side fits its limit, the image decodes at full size.
                if (rate1 > 1 && rate2 > 1) {
                    if (rate1 > rate2) {
                        options.inSampleSize = rate1;
                    } else {
                        options.inSampleSize = rate2;
                    }
                }
                options.inJustDecodeBounds = false; // 读图
                resizedBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                // 设置缩放
                int originMaxSide = resizedBitmap.getHeight() > resizedBitmap.getWidth() ?
                        resizedBitmap.getHeight() : resizedBitmap.getWidth();
                // The multiplier maps the longest side to 1280 and can enlarge as well as shrink:
                // 1000x750 gives 1.28 and a 1280x960 bitmap.
                float scaleMultiplier = 1280.0f / originMaxSide;

                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.setScale(scaleMultiplier, scaleMultiplier);
                scaledBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(),
                        resizedBitmap.getHeight(), matrix, true);

                // The same matrix is reused for rotation, so it is reset first; a rotation of 90
                // or 270 swaps width and height.
                matrix.reset();
                matrix.setRotate(rotation);
                rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, // 自动校正方向
                        scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);

                int quality = 80;
                file.delete();
                FileOutputStream out = new FileOutputStream(file);
                //Image quality between 0 and 100. 0 means compress for small size, 100 means compress for max quality. Some formats, like PNG which is lossless, will ignore the quality setting
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);

                imageLength = file.length();
                Logger.info("Compress Pic", "2.  imageSize=1280.0 sampleSize="
                        + options.inSampleSize + " scale=" + scaleMultiplier
                        + " quality=" + quality + " imageLength=" + imageLength + " file=" + file.getAbsolutePath());
                return true;
            } catch (Exception ex) {
                Logger.error("Compress Picture", ex.getMessage());
                ex.printStackTrace();
            } finally {
                // Runs on success and on failure. createBitmap can return its source unchanged
                // when the matrix is identity, for example when rotation is 0, so one object may
                // be held by two variables; the isRecycled checks stop it from being recycled
                // twice.
                if (originalBitmap != null && !originalBitmap.isRecycled()) {
                    originalBitmap.recycle();
                }
                if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
                    resizedBitmap.recycle();
                }
                if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                    scaledBitmap.recycle();
                }
                if (rotatedBitmap != null && !rotatedBitmap.isRecycled()) {
                    rotatedBitmap.recycle();
                }
                Logger.info("Compress Pic", "5. file:" + file.getAbsolutePath());
            }
            return false;
        }
        Logger.info("Compress Pic", "file:" + file.getAbsolutePath() + "Not exist.");
        return false;
    }

    /**
     * Returns null for a null bitmap. PNG is lossless, so the quality value 80 has no effect on
     * the output.
     */
    public static byte[] toBytes(Bitmap bitmap) {

        byte[] bytes = null;
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
            bytes = baos.toByteArray();
            System.out.println("btyeBitmap.length=" + bytes.length);
            try {
                baos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return bytes;
    }

    // Reads the EXIF orientation of the image and returns it as a rotation in degrees
    public static int readExifRotation(String fileName) {
        int rotation = 0;
        int orientation = 0;
        try {
            // A missing tag is read as ORIENTATION_NORMAL and an unreadable file is printed and
            // skipped, so both return 0, as do mirrored or transposed orientations.
            ExifInterface exif = new ExifInterface(fileName);
            // We only recognize a subset of orientation tag values.
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    rotation = 0;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return rotation;
    }
}
