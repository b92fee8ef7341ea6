/*
 * Exercises the photo screen with a shadow camera and simulated location fixes. open runs the
 * surface callbacks by hand so that CustomCameraView opens the camera and starts its preview, fix
 * delivers a GPS fix, and finish waits for the overlay download. The tests cover the no-provider
 * and 15 second timeout alerts, the rule that an inaccurate fix starts no search, the nearest
 * spot's overlay, the rotated stored photo and its share intent, and sendConfirm's three choices.
 */
package travel.itours.miyama;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WithPhotoActivityTest.ShadowJpegCamera.class)
public class WithPhotoActivityTest extends ServerTest {
	/**
	 * A single flat colour lets the saved photo be checked pixel by pixel despite JPEG loss.
	 */
	static final int PHOTO_COLOUR = Color.rgb(40, 160, 60);

	/** A camera whose picture, delivered later as a device does, is a real 1136x640 JPEG of one colour. */
	@Implements(Camera.class)
	public static class ShadowJpegCamera extends ShadowCamera {
		@RealObject
		Camera realCamera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// The frame is landscape, 1136 by 640, so a saved image of 640 by 1136 shows that it
			// was rotated.
			Bitmap photo = Bitmap.createBitmap(1136, 640, Bitmap.Config.ARGB_8888);
			photo.eraseColor(PHOTO_COLOUR);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
			// Posted to the main looper, so the picture arrives only when the test idles the
			// looper, after the shutter click has returned.
			new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(out.toByteArray(), realCamera));
		}
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	private static WithPhotoActivity open() {
		WithPhotoActivity activity = Robolectric.setupActivity(WithPhotoActivity.class);
		// The surface is not created by itself under the test runner, so each registered callback
		// is run by hand, and a size change then starts the preview.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(WithPhotoActivity.cv).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 470);
		return activity;
	}

	private static void fix(double lat, double lon, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(accuracy);
		// Hands the fix to the listeners, and the idle below runs them.
		shadowOf(locationManager()).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the screen at the photo spot of img 3 and waits for its overlay. */
	private static WithPhotoActivity openAtPhotoSpot() throws Exception {
		WithPhotoActivity activity = open();
		fix(33.1531, 130.4754, 30);
		finish(WithPhotoActivity.downloadTask);
		return activity;
	}

	private static void assertAlertOkFinishes(String message, WithPhotoActivity activity) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(alert).getMessage().toString());
		// The negative button is the alert's OK. Pressing it is expected to finish the screen.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void opensWithPreviewHeaderAndButtonsAndWaitsForTheLocation() {
		WithPhotoActivity activity = open();
		// The surface callbacks in open have opened the camera and started the preview.
		assertTrue(shadowOf(WithPhotoActivity.cv.camera).isPreviewing());
		// Views 101 and 103 are the header and the shutter, and 102 is the back control pressed
		// below.
		assertEquals(R.drawable.header_bg, shadowOf(activity.findViewById(101).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.withphoto_btn1, shadowOf(activity.findViewById(103).getBackground()).getCreatedFromResId());
		ShadowProgressDialog dialog = shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog());
		// The waiting message ends with the maximum search time of 15 seconds.
		assertTrue(dialog.getMessage().toString().endsWith("最長で15秒間検索します"));
		activity.findViewById(102).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noProviderShowsAnAlertWhoseOkFinishes() {
		// Turning GPS off before the screen opens leads to the no-provider path. Its notice is
		// posted, which is why the looper is idled before checking.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		WithPhotoActivity activity = Robolectric.setupActivity(WithPhotoActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertAlertOkFinishes("位置情報の取得に失敗しました。\n端末の設定を確認して再度実行してください。", activity);
	}

	@Test
	public void noFixInFifteenSecondsShowsAnAlertWhoseOkFinishes() {
		WithPhotoActivity activity = open();
		// At 14 seconds the waiting dialog is still up. By 16 seconds the 15 second timer has
		// finished and the timeout alert is showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertAlertOkFinishes("位置情報の取得に失敗しました。\n屋外など見晴らしのよいところで再度実行してください。", activity);
	}

	@Test
	public void aFixUnder500mShowsTheOverlayOfTheNearestPhotoSpot() throws Exception {
		WithPhotoActivity.downloadTask = null;
		open();
		// A fix with 800 m accuracy is ignored, and no download task is created.
		fix(33.1531, 130.4754, 800);
		assertNull(WithPhotoActivity.downloadTask);
		fix(33.1531, 130.4754, 30);
		finish(WithPhotoActivity.downloadTask);
		// The overlay is the last child added to the screen's layout.
		View overlay = WithPhotoActivity.rl.getChildAt(WithPhotoActivity.rl.getChildCount() - 1);
		assertEquals(R.drawable.withphoto_3, shadowOf(overlay.getBackground()).getCreatedFromResId());
	}

	@Test
	public void farFromEveryPhotoSpotShowsTheServersMessage() throws Exception {
		WithPhotoActivity activity = open();
		// This fix is far from every spot, and the server answers with the message the alert
		// shows.
		fix(35.0, 135.0, 30);
		finish(WithPhotoActivity.downloadTask);
		assertAlertOkFinishes("近くに撮影スポットがありません。\nスポットの近くで再度実行してください。", activity);
	}

	private static void assertNear(int expected, int actual) {
		// Each channel may differ by less than 12 to allow for JPEG rounding.
		assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) < 12);
		assertTrue(Math.abs(Color.green(expected) - Color.green(actual)) < 12);
		assertTrue(Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
	}

	@Test
	public void shutterStoresTheRotatedPhotoWithTheOverlayAndSharesIt() throws Exception {
		WithPhotoActivity activity = openAtPhotoSpot();
		activity.findViewById(103).performClick();
		// Reports a successful focus, which leads to takePicture in the shadow camera above.
		shadowOf(WithPhotoActivity.cv.camera).invokeAutoFocusCallback(true, WithPhotoActivity.cv.camera);
		// a second tap while the picture is taken takes none
		activity.findViewById(103).performClick();
		// No focus request is recorded, so the second tap started nothing.
		assertFalse(shadowOf(WithPhotoActivity.cv.camera).hasRequestedAutoFocus());
		// Runs the posted picture callback, which stores the photo.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("完了", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The photo is read back from file_name and is 640 wide by 1136 tall, the landscape frame
		// turned upright.
		Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(ImageManager.file_name));
		assertEquals(640, saved.getWidth());
		assertEquals(1136, saved.getHeight());
		assertNear(PHOTO_COLOUR, saved.getPixel(100, 100));
		// the overlay covers (240, 568) to (640, 968) when the photo is 640 wide
		Bitmap overlay = BitmapFactory.decodeResource(activity.getResources(), R.drawable.withphoto_3);
		// The overlay's centre is at 440, 768, that is 240 + 400 / 2 across and 568 + 400 / 2
		// down.
		assertNear(overlay.getPixel(overlay.getWidth() / 2, overlay.getHeight() / 2), saved.getPixel(440, 768));
		// y 1000 lies below the overlay, so the photo shows through there.
		assertNear(PHOTO_COLOUR, saved.getPixel(440, 1000));

		// Choice 2 shares the stored file by mail with a preset address, subject and body.
		activity.sendConfirm(2);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(new File(ImageManager.file_name)), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertArrayEquals(new String[] { "photo@tour-guide.example" }, share.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("記念写真", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("観光案内所で撮った写真です。", share.getStringExtra(Intent.EXTRA_TEXT));

		// the next tap takes the next picture
		activity.findViewById(103).performClick();
		// Focus is requested again, so the busy state ended once the photo was saved.
		assertTrue(shadowOf(WithPhotoActivity.cv.camera).hasRequestedAutoFocus());
	}

	@Test
	public void shutterWithoutOverlayAfterTheAlertIsDismissedSaysNothingWasSaved() {
		WithPhotoActivity.downloadTask = null;
		WithPhotoActivity activity = open();
		// The search times out, and the alert is cancelled without pressing OK, so the screen
		// stays open without an overlay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		activity.findViewById(103).performClick();
		shadowOf(WithPhotoActivity.cv.camera).invokeAutoFocusCallback(true, WithPhotoActivity.cv.camera);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		// Without an overlay nothing is stored, and an error alert says the photo could not be
		// saved.
		assertEquals("エラー", shadowOf(result).getTitle().toString());
		assertEquals("写真を保存できませんでした。", shadowOf(result).getMessage().toString());
	}

	@Test
	public void sendConfirmOpensThePageOrANewPhotoScreen() throws Exception {
		WithPhotoActivity activity = openAtPhotoSpot();
		// Choice 0 opens a page in WebActivity.
		activity.sendConfirm(0);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
		WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		// The web view loads the address passed in the url extra.
		assertEquals("http://www.tour-guide.example/p.html", shadowOf(webView).getLastLoadedUrl());

		// Choice 1 starts a fresh photo screen.
		activity.sendConfirm(1);
		assertEquals(WithPhotoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
