package travel.itours.miyama;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/** Markers that only show a place, such as the toilets of a course; a tap on them opens nothing. */
public class PinItemizedOverlay extends MyItemizedOverlay {

	public PinItemizedOverlay(Drawable defaultMarker) {
		super(defaultMarker, null);
	}

	public void addPoint(GeoPoint point) {
		addOverlay(new OverlayItem(point, null, null));
	}
}
