package travel.itours.miyama;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Markers of the course and of the shops. type 1 marks a shop marker, type 2 a course marker;
 * parentActivity names the screen that a tap goes to (13 is MyNaviDoActivity).
 */
public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	public int type;
	public int prevView;
	public int parentActivity;
	private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

	public MyItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(boundCenterBottom(defaultMarker));
		populate();
	}

	public void addOverlay(OverlayItem item) {
		items.add(item);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	protected boolean onTap(int index) {
		// The snippet holds the spot's or shop's id.
		if (parentActivity == 13) {
			MyNaviDoActivity.onObjectTap(Integer.parseInt(getItem(index).getSnippet()));
			return true;
		}
		return false;
	}
}
