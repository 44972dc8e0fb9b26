/*
 * osmdroid tile source fetching ArcGIS World Imagery tiles, zoom 1 to 18, 256 pixels square.
 */
package com.renvatro.android.smartpanicsNG.utils;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.MapTileIndex;

public class EsriTileSource extends OnlineTileSourceBase {

	private static final String[] esriBaseUrl = {
			"http://server.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer/tile/"
	};

	@Override
	public String getTileURLString(final long pMapTileIndex) {
		// Builds base, zoom, y, x in that order, e.g. zoom 5, x 10, y 12 gives .../tile/5/12/10.
		return new StringBuffer(getBaseUrl())
				.append(MapTileIndex.getZoom(pMapTileIndex))
				.append("/")
				.append(MapTileIndex.getY(pMapTileIndex))
				.append("/")
				.append(MapTileIndex.getX(pMapTileIndex))
				.toString();
	}

	public EsriTileSource() {
		super("esritiles",
				1,
				18,
				256,
				"",
				esriBaseUrl);
	}
}
