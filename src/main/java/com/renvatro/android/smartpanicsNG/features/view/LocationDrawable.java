/*
 * Map marker drawn as a pin background bitmap with the tracked position's date, time and battery
 * percentage written in white on top. The bitmap is decoded once in the constructor and sets the
 * intrinsic size. draw centres it in the current bounds, then writes three text lines at fixed
 * offsets from its top-left corner. Offsets and text sizes are in dp and are converted through
 * getScaled, so the layout follows screen density.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.PosicionSeguimiento;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LocationDrawable extends Drawable {
	PosicionSeguimiento posicion;
	Bitmap bm;
	Paint paint;
	
	SimpleDateFormat formatDay;
	SimpleDateFormat formatHour;
	
	Rect rect;

	public LocationDrawable(PosicionSeguimiento posicion) {
		this.posicion = posicion;
		// The decoded resource is copied into a mutable ARGB_8888 bitmap.
		bm = BitmapFactory.decodeResource(RenvaTroApplication.getAppContext().getResources(),R.drawable.map_pin_background).copy(Bitmap.Config.ARGB_8888, true);
		formatDay = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		formatHour = new SimpleDateFormat("HH:mm:ss", Locale.US);
		paint = new Paint();
		paint.setStyle(Style.FILL);
		paint.setColor(Color.WHITE);
	}

	@Override
	public int getIntrinsicHeight() {
		return bm.getHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		return bm.getWidth();
	}

	/**
	 * setAlpha and setColorFilter below do nothing, so alpha or tint set by callers leave the
	 * marker unchanged.
	 */
	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public void draw(Canvas canvas) {
		Paint p1 = new Paint();
		// Integer division centres the bitmap: bounds centred at (100,100) with a 60x80 bitmap
		// draw it from (70,60).
		canvas.drawBitmap(bm, getBounds().centerX() - bm.getWidth()/2, getBounds().centerY() - bm.getHeight()/2, p1);
		paint.setTextSize(getScaled(14));
		// Text baselines sit 17, 32 and 47 dp below the bitmap top and 7 dp in from its left edge.
		// The first line uses 14 dp text and the other two 12 dp.
		canvas.drawText(formatDay.format(posicion.getFechaHora()), getBounds().centerX() - bm.getWidth()/2 + getScaled(7), getBounds().centerY() - bm.getHeight()/2 + getScaled(7 + 10), paint);
		paint.setTextSize(getScaled(12));
		canvas.drawText(formatHour.format(posicion.getFechaHora()), getBounds().centerX() - bm.getWidth()/2 + getScaled(7), getBounds().centerY() - bm.getHeight()/2 + getScaled(7 + 25), paint);
		canvas.drawText(String.valueOf(posicion.getBateria())+ " %", getBounds().centerX() - bm.getWidth()/2 + getScaled(7), getBounds().centerY() - bm.getHeight()/2 + getScaled(7 + 40), paint);
	}
	
	/**
	 * Rounds dp to the nearest pixel: 7 at density 1.5 gives 10.5 + 0.5 = 11, and 14 at density
	 * 2.0 gives 28.
	 */
	int getScaled(int size){
		float density = RenvaTroApplication.getAppContext().getResources().getDisplayMetrics().density;
		return (int) (size * density + 0.5f);
	}
}
