/*
 * Drives the course map screen from start to finish against the local tour data server that
 * ServerTest starts. Each test builds the activity with course 1 and waits for its download with
 * finish. It then checks the result by drawing the map into a bitmap and sampling pixels where
 * markers, the route and the location dot should fall. Helpers reach the screen through its static
 * fields (m, overlays, ht and the icons), so they read the activity built last. Japanese is the
 * default language, and one test switches to English.
 */
package travel.itours.miyama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProgressDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyNaviDoActivityTest extends ServerTest {

	/**
	 * Runs onCreate, start and resume for course 1, then waits for the course download so the
	 * overlays exist before the caller looks at them.
	 */
	private MyNaviDoActivity open() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyNaviDoActivity.class).putExtra("CourceId", "1");
		MyNaviDoActivity activity = Robolectric.buildActivity(MyNaviDoActivity.class, intent).setup().get();
		finish(MyNaviDoActivity.ht);
		return activity;
	}

	private static Bitmap drawMap() {
		// Renders the whole map view at its laid-out size. The tests read colours from this bitmap
		// rather than from the overlay objects.
		Bitmap map = Bitmap.createBitmap(MyNaviDoActivity.m.getWidth(), MyNaviDoActivity.m.getHeight(), Bitmap.Config.ARGB_8888);
		MyNaviDoActivity.m.draw(new Canvas(map));
		return map;
	}

	private static Point pixel(double lat, double lon) {
		// Converts degrees to the map library's microdegree integers, so 33.153 becomes 33153000,
		// and then to pixels in the current projection.
		return MyNaviDoActivity.m.getProjection().toPixels(new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)), null);
	}

	/** The colour in the middle of a marker whose bottom stands on the point. */
	private static int markerAt(Bitmap map, double lat, double lon, Drawable marker) {
		Point p = pixel(lat, lon);
		// Markers are anchored at their bottom centre, so the middle of the image lies half its
		// height above the point.
		return map.getPixel(p.x, p.y - marker.getIntrinsicHeight() / 2);
	}

	private static int middle(Drawable drawable) {
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// The reference colour is the centre pixel of the icon bitmap, to be compared with the
		// centre of the drawn marker.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private static int count(Class<?> type, int markerType) {
		int n = 0;
		for (Overlay overlay : MyNaviDoActivity.overlays) {
			// The class must match exactly, so PinItemizedOverlay, a subclass, is not counted as
			// MyItemizedOverlay. A markerType of 0 counts every overlay of the class.
			if (overlay.getClass() == type && (markerType == 0 || ((MyItemizedOverlay) overlay).type == markerType)) {
				n++;
			}
		}
		return n;
	}

	private static void assertCurrentLocationOnceAndLast() {
		// The location overlay must appear exactly once and be last in the list, so it is drawn
		// above every marker however often the overlays are rebuilt.
		assertEquals(1, count(MyNaviDoActivity.CurrentLocationOverlay.class, 0));
		assertEquals(MyNaviDoActivity.currentLocationOverlay, MyNaviDoActivity.overlays.get(MyNaviDoActivity.overlays.size() - 1));
	}

	@Test
	public void courseIsDrawnAndCentredOnItsFirstSpot() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyNaviDoActivity.class).putExtra("CourceId", "1");
		Robolectric.buildActivity(MyNaviDoActivity.class, intent).setup();
		// The loading dialog is the latest dialog shown. Its message is the Japanese one because
		// the class runs with the ja qualifier.
		ShadowProgressDialog dialog = shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog());
		assertEquals("データを読み込み中です", dialog.getMessage().toString());
		finish(MyNaviDoActivity.ht);
		// Once the course arrives the dialog is dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		Point first = pixel(33.153, 130.4753);
		// The first route point lands exactly on the view centre, so the map is centred there.
		assertEquals(MyNaviDoActivity.m.getWidth() / 2, first.x);
		assertEquals(MyNaviDoActivity.m.getHeight() / 2, first.y);
		Bitmap map = drawMap();
		// The start, stop and goal icons sit on the course spots, and the toilet icon sits on its
		// point.
		assertEquals(middle(MyNaviDoActivity.iconStart), markerAt(map, 33.153, 130.4753, MyNaviDoActivity.iconStart));
		assertEquals(middle(MyNaviDoActivity.iconStop), markerAt(map, 33.157313, 130.480450, MyNaviDoActivity.iconStop));
		assertEquals(middle(MyNaviDoActivity.iconGoal), markerAt(map, 33.163063, 130.485600, MyNaviDoActivity.iconGoal));
		assertEquals(middle(MyNaviDoActivity.iconStop), markerAt(map, 33.158750, 130.468433, MyNaviDoActivity.iconStop));
		assertEquals(middle(MyNaviDoActivity.iconToilet), markerAt(map, 33.148687, 130.478733, MyNaviDoActivity.iconToilet));
		// halfway between the second and third points of the route
		Point a = pixel(33.154438, 130.477875);
		Point b = pixel(33.157313, 130.480450);
		// Samples the line between two route points, where no marker stands.
		int route = map.getPixel((a.x + b.x) / 2, (a.y + b.y) / 2);
		// The route colour is partly transparent orange-red, so after blending its alpha is still
		// above half and red still exceeds green.
		assertTrue(Color.alpha(route) > 0x80 && Color.red(route) > Color.green(route));
		assertCurrentLocationOnceAndLast();
	}

	@Test
	public void genreSearchPutsAMarkerPerShopAndReplacesTheLastSearch() throws Exception {
		MyNaviDoActivity activity = open();
		RelativeLayout bar = activity.barLayout;
		// Child 1 of the bar opens the genre panel. Button 10100, labelled 飲食店, shows the group
		// that contains 10112.
		bar.getChildAt(1).performClick();
		assertEquals("飲食店", ((Button) activity.findViewById(10100)).getText().toString());
		activity.findViewById(10100).performClick();
		assertEquals("スイーツ", ((Button) activity.findViewById(10112)).getText().toString());
		// The second search below clicks 10111, 10112 and 10200 again plus 10600 and expects one
		// shop, so a second click deselects a genre.
		activity.findViewById(10111).performClick();
		activity.findViewById(10112).performClick();
		activity.findViewById(10200).performClick();
		// Child 2 of the bar runs the search with the chosen genres.
		bar.getChildAt(2).performClick();
		finish(MyNaviDoActivity.ht);

		// The search adds four shop markers of type 1, and the four course markers of type 2 stay.
		assertEquals(4, count(MyItemizedOverlay.class, 1));
		assertEquals(4, count(MyItemizedOverlay.class, 2));
		Bitmap map = drawMap();
		assertEquals(middle(MyNaviDoActivity.icon1), markerAt(map, 33.145812, 130.466716, MyNaviDoActivity.icon1));
		assertEquals(middle(MyNaviDoActivity.icon38), markerAt(map, 33.142937, 130.471867, MyNaviDoActivity.icon38));
		// A shop at the first spot hides the start icon, so shop markers are drawn above course
		// markers.
		assertEquals(middle(MyNaviDoActivity.icon200), markerAt(map, 33.153, 130.4753, MyNaviDoActivity.icon200));
		assertEquals(middle(MyNaviDoActivity.icon60), markerAt(map, 33.157313, 130.480450, MyNaviDoActivity.icon60));
		assertCurrentLocationOnceAndLast();

		activity.findViewById(10111).performClick();
		activity.findViewById(10112).performClick();
		activity.findViewById(10200).performClick();
		activity.findViewById(10600).performClick();
		bar.getChildAt(2).performClick();
		finish(MyNaviDoActivity.ht);

		// Only the newest search's shop is left; the earlier shop markers are removed rather than
		// kept alongside it.
		assertEquals(1, count(MyItemizedOverlay.class, 1));
		assertEquals(4, count(MyItemizedOverlay.class, 2));
		map = drawMap();
		// A pixel value of 0 means nothing at all is drawn where the first shop stood.
		assertEquals(0, markerAt(map, 33.145812, 130.466716, MyNaviDoActivity.icon1));
		assertEquals(middle(MyNaviDoActivity.icon58), markerAt(map, 33.163063, 130.485600, MyNaviDoActivity.icon58));
		assertCurrentLocationOnceAndLast();
	}

	@Test
	public void eachFixMovesTheCurrentLocationDotAndItsCircle() throws Exception {
		MyNaviDoActivity activity = open();
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The dot colour comes from the current_dot drawable that the screen draws at each fix.
		int dot = middle(activity.getResources().getDrawable(R.drawable.current_dot));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(33.1500);
		fix.setLongitude(130.4700);
		fix.setAccuracy(200);
		// The shadow location manager hands the fix to registered listeners, and idling the main
		// looper runs the resulting callbacks before drawing.
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap map = drawMap();
		Point p = pixel(33.1500, 130.4700);
		assertEquals(dot, map.getPixel(p.x, p.y));
		// 200 m is about 25 px at zoom 14 here: inside the circle, outside the 20 px dot
		int circle = map.getPixel(p.x + 18, p.y);
		// The accuracy circle is translucent and bluish, so its alpha is above zero and blue
		// exceeds red.
		assertTrue(Color.alpha(circle) > 0 && Color.blue(circle) > Color.red(circle));

		Location next = new Location(fix);
		next.setLatitude(33.1450);
		shadowOf(lm).simulateLocation(next);
		shadowOf(Looper.getMainLooper()).idle();
		map = drawMap();
		// The old position is empty again, so the overlay moves instead of adding a second dot.
		assertEquals(0, map.getPixel(p.x, p.y));
		Point q = pixel(33.1450, 130.4700);
		// The dot now sits on the new fix.
		assertEquals(dot, map.getPixel(q.x, q.y));
	}

	private static void tap(Point at) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make the map treat the event as a tap on
		// whatever marker covers that point.
		MyNaviDoActivity.m.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		MyNaviDoActivity.m.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.x, at.y, 0));
	}

	@Test
	public void aTapOnAMarkerOpensItsShop() throws Exception {
		MyNaviDoActivity activity = open();
		Point toilet = pixel(33.148687, 130.478733);
		// Ten pixels above the point falls inside a marker anchored at its bottom. The toilet pin
		// opens nothing.
		tap(new Point(toilet.x, toilet.y - 10));
		assertNull(shadowOf(activity).getNextStartedActivity());

		Point stop = pixel(33.157313, 130.480450);
		// The stop's tap starts the detail screen with 105, the id that the server data gives that
		// spot.
		tap(new Point(stop.x, stop.y - 10));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("105", intent.getStringExtra("ShopId"));
		Robolectric.buildActivity(ShopDetailActivity.class, intent).setup();
		// Waits for the detail download so that shopLoaded has filled the static views.
		finish(ShopDetailActivity.ht);
		assertEquals("展望台", ShopDetailActivity.nameView.getText().toString());
		assertEquals("町を見下ろす高台\n", ShopDetailActivity.textView.getText().toString());
	}

	@Test
	public void backButtonOfTheBarFinishes() throws Exception {
		MyNaviDoActivity activity = open();
		// Child 3 of the bar is the back button.
		activity.barLayout.getChildAt(3).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "en")
	public void englishDeviceGetsEnglishLabelsAndButtons() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyNaviDoActivity.class).putExtra("CourceId", "1");
		MyNaviDoActivity activity = Robolectric.buildActivity(MyNaviDoActivity.class, intent).setup().get();
		// Language id 2 gives the English dialog message.
		assertEquals("Loading", shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		finish(MyNaviDoActivity.ht);
		RelativeLayout bar = activity.barLayout;
		// The English screen uses the _2 variants of the bar images.
		assertEquals(R.drawable.search_header_btn_2_2, shadowOf(bar.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.search_header_btn_5_2, shadowOf(bar.getChildAt(2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.search_header_back_2, shadowOf(bar.getChildAt(3).getBackground()).getCreatedFromResId());
		bar.getChildAt(1).performClick();
		assertEquals("Gourmet", ((Button) activity.findViewById(10100)).getText().toString());
		activity.findViewById(10100).performClick();
		assertEquals("Sweets", ((Button) activity.findViewById(10112)).getText().toString());
	}

	@Test
	public void aFailedDownloadIsLoggedAndDrawsNothing() throws Exception {
		// With the server stopped the download fails. The stored course is cleared so that nothing
		// left from an earlier test gets drawn.
		stopServer();
		courceDataObject.shopData.clear();
		open();
		assertNull(courceDataObject.shopData.get("1"));
		// Only one overlay is present, so no course markers or route were added.
		assertEquals(1, MyNaviDoActivity.overlays.size());
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("itours")) {
			logged |= item.msg.startsWith("Err:");
		}
		// The failure has to leave an Err: line in the itours log.
		assertTrue(logged);
		startServer(); // for stopServer after the test

	}

	@Test
	public void langIdFollowsTheDeviceLanguage() {
		Context app = RuntimeEnvironment.getApplication();
		// Each qualifier is paired with its expected id. French falls back to English (2), and
		// zh-rTW gives 4 through the country check.
		String[] qualifiers = { "ja", "en", "zh-rCN", "zh-rTW", "ko", "fr" };
		int[] ids = { 1, 2, 3, 4, 5, 2 };
		for (int i = 0; i < qualifiers.length; i++) {
			RuntimeEnvironment.setQualifiers(qualifiers[i]);
			// The qualifier is the failure message, so a mismatch names the language that failed.
			assertEquals(qualifiers[i], ids[i], YoshizouUtil.getLangId(app));
		}
	}
}
