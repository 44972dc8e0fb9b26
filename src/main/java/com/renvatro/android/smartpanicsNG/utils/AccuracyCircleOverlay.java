/*
 * Draws a translucent red filled circle on an osmdroid map, centered on a fixed geographic point.
 */
package com.renvatro.android.smartpanicsNG.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class AccuracyCircleOverlay extends Overlay {

    private GeoPoint coords;
    private float radius;

    public AccuracyCircleOverlay(Context context, GeoPoint coords, float radius) {
        super(context);
        this.coords = coords;
        this.radius = radius;
    }

    @Override
    public void draw(Canvas c, MapView osmv, boolean shadow) {
        Point pt = new Point();
        // The point is converted to screen pixels on every draw, so the circle follows panning and
        // zooming.
        osmv.getProjection().toPixels(coords, pt);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // An alpha of 50 out of 255 makes the fill about 20% opaque, so the map stays visible
        // beneath it.
        paint.setColor(Color.argb(50, 255, 50, 50));
        // drawCircle takes the radius in pixels, so the circle keeps the same on-screen size at
        // every zoom level.
        c.drawCircle(pt.x, pt.y, radius, paint);
    }
}
