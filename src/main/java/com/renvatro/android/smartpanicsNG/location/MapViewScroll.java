/*
 * An osmdroid MapView that, while a finger is down, keeps its ancestor views from intercepting
 * touch events, so dragging pans the map instead of scrolling an enclosing container. On release,
 * interception is allowed again. Constructors only pass their arguments through to MapView.
 */
package com.renvatro.android.smartpanicsNG.location;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.views.MapView;

public class MapViewScroll extends MapView {
    public MapViewScroll(Context context, MapTileProviderBase aTileProvider, Handler tileRequestCompleteHandler, AttributeSet attrs) {
        super(context, aTileProvider, tileRequestCompleteHandler, attrs);
    }

    public MapViewScroll(Context context, MapTileProviderBase tileProvider, Handler tileRequestCompleteHandler, AttributeSet attrs, boolean hardwareAccelerated) {
        super(context, tileProvider, tileRequestCompleteHandler, attrs, hardwareAccelerated);
    }

    public MapViewScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapViewScroll(Context context) {
        super(context);
    }

    public MapViewScroll(Context context, MapTileProviderBase tileProvider) {
        super(context, tileProvider);
    }

    public MapViewScroll(Context context, MapTileProviderBase aTileProvider, Handler tileRequestCompleteHandler) {
        super(context, aTileProvider, tileRequestCompleteHandler);
    }

    /**
     * Runs before the map's own touch handling; after adjusting interception it always hands the
     * event on to MapView.
     */
    @Override
    public boolean dispatchTouchEvent( MotionEvent ev ) {
        // Handles the Touch event.
        switch( ev.getAction() ) {
            case MotionEvent.ACTION_DOWN:
                System.out.println("locked");
                // Requested at the start of each gesture so a scrolling parent cannot take over
                // the drag midway.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                System.out.println("unlocked");
                // Allows the parent (all ancestors) to receive subsequent MotionEvents related to this MotionEvent
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        // Handles the Touch event.
        return super.dispatchTouchEvent (ev) ;

    }
}
