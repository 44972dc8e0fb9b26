/*
 * Map marker drawable that draws a circle bitmap with the uppercase initials of a name in white at
 * its center. Both constructors load a mutable ARGB_8888 copy of the circle resource and build the
 * initials from the first letter of each space-separated word. The second constructor can also
 * combine a rotated bitmap with the circle. draw centers the bitmap and the text on the drawable's
 * bounds, and the intrinsic size is the bitmap's size.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.helper.ImageHelper;

public class SmartPanicDrawable extends Drawable {

	Bitmap bm;
	String iniciales;
	Rect rect;
   	Paint paint;
   	Context context;

   	public SmartPanicDrawable(String text, Context context){
   		this.context = context;
   		
   		// copy with true returns a mutable ARGB_8888 bitmap rather than the decoded resource
   		// itself.
   		bm = BitmapFactory.decodeResource(RenvaTroApplication.getAppContext().getResources(), R.drawable.map_circle_sp).copy(Bitmap.Config.ARGB_8888, true);
   		
         
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
   		
		iniciales = "";
		// "ana maria lopez" gives "AML". Consecutive spaces produce empty tokens, which the length
		// check skips.
		String[] temp = text.split(" ");
        for(String t: temp){
        	if(t.length() > 0){
        		iniciales += t.substring(0, 1).toUpperCase();
        	}
        	
        }

   	}

   	public SmartPanicDrawable(String text, Context context, Bitmap bitmap, int bearing){
   		this.context = context;
   		
   		bm = BitmapFactory.decodeResource(RenvaTroApplication.getAppContext().getResources(), R.drawable.map_circle_sp).copy(Bitmap.Config.ARGB_8888, true);
   		Log.i("SmartPanicDrawable", "Rotation: "+bearing);
   		// A bearing of zero or less keeps the plain circle. Otherwise the passed bitmap is rotated
   		// by the bearing and ImageHelper's overlay of it with the circle replaces bm.
   		if (bearing > 0) {
   			Bitmap temp = ImageHelper.RotateBitmap(bitmap, bearing);
   			bm = ImageHelper.bitmapOverlayToCenter(temp, bm);
		}

	        
	   	paint = new Paint();
	   	paint.setStyle(Paint.Style.FILL);
	   	paint.setColor(Color.WHITE);
	   	paint.setAntiAlias(true);
   		
			iniciales = "";
			String[] temp = text.split(" ");
	       for(String t: temp){
	       	if(t.length() > 0){
	       		iniciales += t.substring(0, 1).toUpperCase();
	       	}
	       }
   	}

   	@Override
	   public void draw(Canvas canvas) {
		   canvas.drawBitmap(bm, (getBounds().centerX() - bm.getWidth() / 2), (getBounds().centerY() - bm.getHeight() / 2), new Paint());
		   int size = 14;
		   // Three or more initials drop the text size from 14 to 12 so they fit in the circle.
		   if(iniciales.length() > 2){
			   size = 12;
		   }
		   paint.setTextSize(getScaled(size));
		   float width = paint.measureText(iniciales);

		   // x subtracts half the measured text width to center it. y adds getScaled(size / 3),
		   // which is 4 for size 14 by integer division, to lower the baseline toward the center.
		   canvas.drawText(iniciales, (float)getBounds().centerX() - (width / 2), (float)getBounds().centerY() + getScaled(size/3), paint);
   	}

   	@Override
   	public int getOpacity(){
		// The value -1 matches PixelFormat.OPAQUE.
		return -1;
	}

   	int getScaled(int value) {
		final float scale = RenvaTroApplication.getAppContext().getResources().getDisplayMetrics().density;
		return (int) ((value * scale) + 0.5f);
	}

   	@Override
   	public void setAlpha(int alpha) {
   	}

   	@Override
   	public void setColorFilter(ColorFilter colorFilter) {
   	}

   	@Override
	   public int getIntrinsicHeight() {
		   return bm.getHeight();
   	}

   	@Override
	   public int getIntrinsicWidth() {
		   return bm.getWidth();
   	}
}
