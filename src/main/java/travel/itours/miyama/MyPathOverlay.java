/*
 * Draws a course route over the map as a single anti-aliased line. Each geographic point is
 * converted to screen pixels on every draw, so the line follows panning and zooming.
 */
package travel.itours.miyama;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.List;

/** The route of a course, drawn as a line through its points. */
public class MyPathOverlay extends Overlay {
	private List<GeoPoint> points;

	public MyPathOverlay(List<GeoPoint> points) {
		this.points = points;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Skipping the shadow pass draws the line once per frame, and an empty route draws
		// nothing. A route with a single point only moves the pen, so it shows nothing.
		if (shadow || points.isEmpty()) {
			return;
		}
		Projection projection = mapView.getProjection();
		Path path = new Path();
		for (int i = 0; i < points.size(); i++) {
			Point p = projection.toPixels(points.get(i), null);
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		// Orange-red at alpha 0xCC of 0xFF, which is about 80 percent opaque.
		paint.setColor(Color.argb(0xCC, 0xFF, 0x33, 0x00));
		canvas.drawPath(path, paint);
	}
}
