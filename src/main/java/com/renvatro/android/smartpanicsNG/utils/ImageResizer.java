package com.renvatro.android.smartpanicsNG.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageResizer {

	/**
	 * Downsamples the photo and rewrites it in place as JPEG at quality 50; false if the file is
	 * missing or not a decodable image, or the write fails.
	 */
	public static boolean resize(File photo) {
		if(!photo.exists())
			return false;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(photo.getAbsolutePath(), options);

		// Double the sample factor until the decoded image has at most 384000 pixels
		int factor = 2;
		// Starts at factor 2, so the image is always at least halved; 4000x3000 needs factor 4
		// (750000 pixels at 4/2 ratio? 12000000/16 = 750000, then 8 gives 187500), so 8.
		while (options.outWidth * options.outHeight * (1 / (Math.pow(factor, 2))) > 384000.0) {
			factor *= 2;
		}

		options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inSampleSize = factor;

		// Null if the file is not a decodable image; nothing is written then.
		Bitmap tempBitmap = BitmapFactory.decodeFile(photo.getAbsolutePath(), options);
		if (tempBitmap == null)
			return false;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		tempBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);

		byte[] bitmapdata = bytes.toByteArray();

		BufferedOutputStream out;

		try {
			out = new BufferedOutputStream(new FileOutputStream(photo));
			out.write(bitmapdata);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

}
