// Stand-in for the Google Maps v1 library's Projection, which no registry serves: Web Mercator at the map's zoom and
// centre, with the centre at the view's middle.
package com.google.android.maps;

import android.graphics.Point;

/**
 * A class here, whereas the Maps library declares Projection as an interface and MapView supplies
 * the implementation.
 */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double worldSize() {
		return 256.0 * Math.pow(2, mapView.zoom);
	}

	private double worldX(int longitudeE6) {
		return (longitudeE6 / 1E6 + 180.0) / 360.0 * worldSize();
	}

	private double worldY(int latitudeE6) {
		double lat = Math.toRadians(latitudeE6 / 1E6);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize();
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.x = (int) Math.round(worldX(in.getLongitudeE6()) - worldX(mapView.center.getLongitudeE6()) + mapView.getWidth() / 2.0);
		out.y = (int) Math.round(worldY(in.getLatitudeE6()) - worldY(mapView.center.getLatitudeE6()) + mapView.getHeight() / 2.0);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double wx = x - mapView.getWidth() / 2.0 + worldX(mapView.center.getLongitudeE6());
		double wy = y - mapView.getHeight() / 2.0 + worldY(mapView.center.getLatitudeE6());
		double lon = wx / worldSize() * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize()))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}
}
