// Stand-in for the Google Maps v1 library's OverlayItem, which no registry serves: a point with a title and a snippet.
package com.google.android.maps;

public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getSnippet() {
		return mSnippet;
	}
}
