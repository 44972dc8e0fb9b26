/*
 * Static, stateless Bitmap and Drawable utilities: aspect-preserving resizing (optionally in dp
 * through the display density), turning a drawable into a bitmap, scaling, centring one bitmap
 * over another, rotation, state-list selectors and tinting. The dp resize hands off to the plain
 * resize, and scaleImage first turns its drawable into a bitmap with drawableToBitmap. No method
 * keeps state between calls.
 */
package com.renvatro.android.smartpanicsNG.helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;

import androidx.core.graphics.drawable.DrawableCompat;

public class ImageHelper {

    /**
     * Fits the image inside maxWidth x maxHeight while keeping its aspect ratio, so one side can
     * end up shorter than the box, and a small image is scaled up. A zero or negative bound
     * returns the same instance.
     */
    public static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            // A box wider than the image keeps the full height and derives width, e.g. box 200x100 with a 1:2
            // image gives 50x100; otherwise width is kept and height derived.
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) ((float) maxHeight * ratioBitmap);
            } else {
                // Example: a 100x100 box with a 2:1 image gives 100/2 = 50, so 100x50. Both casts
                // truncate rather than round.
                finalHeight = (int) ((float) maxWidth / ratioBitmap);
            }
            image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
            return image;
        } else {
            return image;
        }
    }

    /**
     * Bounds in dp are multiplied by the density factor before the plain resize, e.g. 100 at
     * density 2 becomes 200; zero or negative bounds return the input unchanged.
     */
    public static Bitmap resize(Bitmap image, int maxWidth, int maxHeight, DisplayMetrics metrics) {
        if (maxHeight > 0 && maxWidth > 0) {
            // Adding 0.5f before truncating rounds to the nearest pixel. For example, 75 at
            // density 1.5 gives 112.5, which becomes 113.
            maxWidth = (int) (maxWidth * metrics.density + 0.5f);
            maxHeight = (int) (maxHeight * metrics.density + 0.5f);

            float density = metrics.scaledDensity;

            image = resize(image, maxWidth, maxHeight);
            return image;
        } else {
            return image;
        }
    }

    /**
     * Draws the drawable at its intrinsic size, then scales to intrinsic size times scaleFactor,
     * rounded. For example, 48x48 at 0.5 gives 24x24. Filtering is off, so pixels are sampled
     * without smoothing.
     */
    public static Drawable scaleImage(Drawable image, float scaleFactor, Resources resources) {
        Drawable scaleImage;

        if (image == null) {
            return null;
        }
        Bitmap bitmapOrig = drawableToBitmap(image);
        //Get the image's width and height

        int width = Math.round(image.getIntrinsicWidth() * scaleFactor);
        int height = Math.round(image.getIntrinsicHeight() * scaleFactor);

        Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmapOrig, width, height, false);
        scaleImage = new BitmapDrawable(resources, bitmapScaled);
        return scaleImage;
    }

    /**
     * When a BitmapDrawable already holds a bitmap, that same bitmap object is returned, not a
     * copy. Otherwise the drawable is drawn into a new ARGB_8888 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable draw) {
        if (draw instanceof BitmapDrawable) {
            BitmapDrawable bmpDrawable = (BitmapDrawable) draw;
            if (bmpDrawable.getBitmap() != null) {
                return bmpDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        // Drawables with no intrinsic size, such as a ColorDrawable reporting -1, get a 1x1
        // bitmap.
        if (draw.getIntrinsicWidth() <= 0 || draw.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(draw.getIntrinsicWidth(), draw.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // draw() paints within the drawable's bounds, so they are set to the canvas size. This
        // change stays on the caller's drawable.
        draw.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        draw.draw(canvas);
        return bitmap;
    }

    /**
     * The result takes the base bitmap's size and config. The overlay is offset by half the size
     * difference, e.g. (100-40)/2 = 30, and an overlay larger than the base gets a negative offset
     * and is clipped.
     */
    public static Bitmap bitmapOverlayToCenter(Bitmap bitmap1, Bitmap overlayBitmap) {
        int bitmap1Width = bitmap1.getWidth();
        int bitmap1Height = bitmap1.getHeight();
        int bitmap2Width = overlayBitmap.getWidth();
        int bitmap2Height = overlayBitmap.getHeight();
        double marginBitmap1Left = bitmap1Width * 0.5;
        double marginBitmap2Left = bitmap2Width * 0.5;
        double marginTopBitmap1 = bitmap1Height * 0.5;
        double marginTopBitmap2 = bitmap2Height * 0.5;
        Bitmap bmOverlay = Bitmap.createBitmap(bitmap1Width, bitmap1Height, bitmap1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bitmap1, new Matrix(), null);
        canvas.drawBitmap(overlayBitmap, (float) (marginBitmap1Left - marginBitmap2Left), (float) (marginTopBitmap1 - marginTopBitmap2), null);
        return bmOverlay;
    }

    /**
     * createBitmap with a matrix sizes the output to fit the rotated bounds, so 90 degrees turns
     * 100x50 into 50x100. Filtering smooths any angle that is not a right angle.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Pressed shows the colour and every other state is transparent. The alpha of 45 out of 255
     * applies to the whole selector, and leaving a state fades out over 400 ms. The empty state
     * set matches anything, so it has to be added last.
     */
    public static StateListDrawable makeSelector(int color) {
        StateListDrawable res = new StateListDrawable();
        res.setExitFadeDuration(400);
        res.setAlpha(45);
        res.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color));
        res.addState(new int[]{}, new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return res;
    }

    /**
     * States are matched in insertion order, so the selected entry must come before the empty
     * catch-all.
     */
    public static StateListDrawable makeSelector(Drawable drawableNormal, Drawable drawableSelected) {
        StateListDrawable res = new StateListDrawable();

        res.addState(new int[]{android.R.attr.state_selected}, drawableSelected);
        res.addState(new int[]{}, drawableNormal);
        return res;
    }

    public static StateListDrawable makeSelector(Drawable image) {
        Drawable originalImage = image;
        // The default state gets a second drawable built from the same constant state, so both
        // entries show the same image.
        Drawable copyImage = image.getConstantState().newDrawable();
        StateListDrawable res = new StateListDrawable();
        res.addState(new int[]{android.R.attr.state_selected}, originalImage);
        res.addState(new int[]{}, copyImage);
        return res;
    }

    public static Drawable setTint(Drawable drawable, int color) {
        // wrap may return a different object, and the tint applies to that object, so callers must
        // use the returned drawable.
        Drawable drawable1 = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable1, color);
        return drawable1;
    }

}
