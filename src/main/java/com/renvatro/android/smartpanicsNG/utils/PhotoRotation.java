/*
 * Loads a photo file downsampled toward a requested size, turns it upright from its EXIF
 * orientation tag and, when it had to turn it, overwrites the file with the turned image as JPEG
 * at quality 60. rotateImageAndReplaceFileIfNeeded drives the steps; getRotatedBitmap returns the
 * very same Bitmap object when no turn applies, which is how the caller detects a change. The
 * rewritten file holds the downsampled size, not the original resolution.
 */
package com.renvatro.android.smartpanicsNG.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoRotation {

    private String mPhotoPath;

    public PhotoRotation(String photoPath) {
        this.mPhotoPath = photoPath;
    }

    public Bitmap rotateImageAndReplaceFileIfNeeded(int reqWidth, int reqHeight){
        Bitmap oldBitmap = getDecodeSampledBitmapFromResource(reqWidth, reqHeight);
        Bitmap newBitmap = getRotatedBitmap(oldBitmap);
        if (oldBitmap != newBitmap){
            copyRotatedImageToFile(newBitmap);
        }
        return newBitmap;
    }

    private Bitmap getDecodeSampledBitmapFromResource(int reqWidth, int reqHeight){
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mPhotoPath, options);

        //Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        //Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(mPhotoPath, options);
    }

    /**
     * Largest power of two that keeps both halved sides at least the requested size, e.g.
     * 4000x3000 toward 1000x1000: halves are 2000x1500, 1 passes and becomes 2, then 750 < 1000
     * stops, giving 2 and a 2000x1500 bitmap.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        // Raw height y width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the request on either side is decoded at full size.
        if (height > reqHeight || width > reqWidth) {

            //Calculate ratios of height and width to request height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            //Calculate the largest inSampleSize value that is a power of 2 and keeps both height and width larger than requested
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    private Bitmap getRotatedBitmap(Bitmap oldBitmap){
        Bitmap newBitmap = oldBitmap;

        if (mPhotoPath != null){
            try {
                ExifInterface exif = new ExifInterface(mPhotoPath);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);

                float rotationDegrees = 0;
                // Only the three plain turns are handled; mirrored, transposed, normal or missing
                // tags leave the bitmap unchanged.
                switch (orientation){
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotationDegrees = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotationDegrees = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotationDegrees = 270;
                        break;
                }

                if (rotationDegrees != 0) {
                    newBitmap = rotateImage(newBitmap, rotationDegrees);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return newBitmap;
    }

    private Bitmap rotateImage(Bitmap oldBitmap, float rotationDegrees){
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegrees);
        // Filtering is on for a smoother result; the rotated copy swaps width and height for 90
        // and 270 degrees.
        return Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, true);
    }

    private void copyRotatedImageToFile(Bitmap newBitmap) {
        try {
            File photoFile = new File(mPhotoPath);
            FileOutputStream fos = new FileOutputStream(photoFile);
            // Bitmap.compress writes no EXIF data, so the rewritten file has no orientation tag
            // and a later pass does not turn it again.
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



}
