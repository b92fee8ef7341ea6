/*
 * Camera screen that finds the device's position, asks a server for an overlay picture for that
 * spot, shows it over the live preview and, on the shutter button, saves the photo composited with
 * that overlay. onResume starts a location search with a 15 s timeout behind a progress dialog.
 * Once a fix is accurate enough, checkNishii stops the search and runs a DataDownloadTask with the
 * coordinates, and searchDone then either reports the server's error or calls setNishii. The JSON
 * value "img" (1 to 28) picks one of 28 numbered drawables, both for the on-screen overlay and for
 * the saved composite, and much state is static so the static methods can reach the current screen
 * through it.
 */
package travel.itours.miyama;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.json.JSONException;

/**
 * Activity that owns the preview and the overlay; it implements Camera.PictureCallback, but
 * savePhoto hands takePicture mPicJpgListener, so the activity's own onPictureTaken gets no data
 * from that path.
 */
public class WithPhotoActivity extends Activity implements Camera.PictureCallback{

	private static final int MATRIX_SIZE = 16;
	private static final int DIMENSION = 3;
	static final long FPS = 1;
	static final long FRAME_TIME = 10000;
	
	int cHeight;
	/**
	 * One progress dialog shared by the location search and the download; it is static so
	 * searchDone and the location callbacks can dismiss it.
	 */
	static ProgressDialog mDialog;
	static CustomCameraView cv;
	static LocationManager locMan;
	static TextView scrollView;
	static RelativeLayout rl;
	static Thread thread;
	static int range = 3;
	// センサーを管理する変数
	public static SensorManager sensorMan;
	SensorEventListener mSensorEventListener;
	RelativeLayout mainLayout;
	// スマートフォンの加速度センサーの値を保持する変数
	private float[] accelerometerValues = new float[DIMENSION];
	// スマートフォンの地磁気センサーの値を保持する変数
	private float[] magneticValues = new float[DIMENSION];
	// センサーが使用可能かどうかを保持する変数
	boolean sensorReady;
	int topDiff = 0;
	int OpenFlag = 0;
	static int doFlag = 0;
	public int startId = 0;
	double SmoothFactorCompass = 0.2;
	double SmoothThresholdCompass = 30;
	double oldCompass = 0;
	public static MainActivity mainActivity;

	static int width;
	static int height;

	Uri imageUri;

	public double inclination;
	private final float xAngleWidth = 50f;
	private final float yAngleWidth = 19f;
	// スクリーンの幅を保持する変数
	public float screenWidth = 480f;
	// スクリーンの高さを保持する変数
	public float screenHeight = 320f;
	public float direction = 22.4f;
	// x軸とz軸回転の値を保持する変数
	public double rollingX = 0;
	public double rollingZ = 0;

	// フィルタのためのファクタを設定する変数
	public float kFilteringFactor = 0.05f;
	// 加速度センサーの三方向の値を保持する変数
	public float one = 0;
	public float two = 0;
	public float three = 0;

	TextView lengthView;

	private GestureDetector gesDetect;

	private Location lastLocation;
	static volatile Location curLocation = null;
	/**
	 * ctx and me are set in onCreate to the latest instance and let the static methods build
	 * dialogs and finish the screen.
	 */
	static Context ctx;
	static ArrayList<String> searchGenre = new ArrayList<String>();
	static int searchLength = 0;
	File picFile;
	static volatile Vector arViews = new Vector();
	private boolean locationChanged = false;
	public boolean debug = false;

	/**
	 * Scale from the 640-pixel-wide design to the display width, set in activityMake; being
	 * static, it holds 0 until activityMake has run once and keeps the last value across
	 * instances.
	 */
	static float per;

	float[] geomagneticMatrix = new float[DIMENSION];

	static SimpleLocationManager simpleLocationManager;
	static private Activity me;
	static DataDownloadTask ht;
	/**
	 * The download whose shopData JSON drives the overlay choice, the save and the mail fields in
	 * sendConfirm; it stays null until the first accurate fix, and each later search replaces it.
	 */
	static DataDownloadTask downloadTask;
	// True from the shutter until the picture is stored, so a second tap takes no second picture.
	boolean takingPicture = false;

/**
 * Receives the JPEG bytes from cv.camera.takePicture in savePhoto and hands them, with the camera,
 * to savePicture.
 */
Camera.PictureCallback mPicJpgListener = new Camera.PictureCallback()
{
	@Override
	public void onPictureTaken(byte[] data,Camera camera)
	{
		savePicture(data,camera);
	}
};

/**
 * Builds the screen in code: cv fills a RelativeLayout, then a header image (id 101), a back
 * button (102) and a shutter button (103) are stacked on it; the ids let activityMake and
 * onWindowFocusChanged find and resize them later. Setup errors in the try block are only printed,
 * and the buttons are still added.
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);	
	mDialog = new ProgressDialog(this);
	ctx = this;
	me = this;
    try
    {
		// スリープ無効化設定
    getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
	// カメラビューのインスタンスを生成
	cv = new CustomCameraView(getApplicationContext());
	
	WindowManager w = getWindowManager();
    Display d = w.getDefaultDisplay();
	
    // Width and height are taken so that height ends up the larger side, giving portrait sizes
    // whatever the rotation; this local width shadows the static field, which only activityMake
    // assigns.
    int width = d.getHeight();
    height = d.getWidth();
    if( height < width )
    {
    	int t = width;
    	width = height;
    	height = t;
    }
	cHeight = height;
	rl = new RelativeLayout(ctx);
	// カメラビューをレイアウトに追加
	rl.addView(cv, width, height);
	screenWidth = width;
	
	// ビューを設定
	setContentView(rl);
	
	simpleLocationManager = new SimpleLocationManager((LocationManager)getSystemService(LOCATION_SERVICE));
	// getParent is non-null only when this activity is hosted in another; a host of another type
	// throws ClassCastException, which the catch below prints.
	mainActivity = (MainActivity)this.getParent();
	doFlag = 1;
	lengthView = new TextView(this);
    } catch(Exception e)
    {
    	e.printStackTrace();
    }
    
    ImageView imageView = new ImageView(this);
	imageView.setId(101);
	imageView.setBackgroundResource(R.drawable.header_bg);
	// Sizes here use per as it stands before activityMake runs for this instance; onResume then
	// resizes the header and back button, and onWindowFocusChanged moves the shutter.
	RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) (640f * per), (int) (65f * per));
    param.setMargins(0, 0, 0, 0);
    rl.addView(imageView, param);
	  	
	ImageButton button = new ImageButton(this);
	button.setId(102);
	button.setBackgroundResource(R.drawable.header_btn_back);
	RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams((int) (85f * per), (int) (65f * per));
    param1.setMargins(0, 0, 0, 0);
    rl.addView(button, param1);
    
    button.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
    	finish();
		}
	});
    
    ImageButton button1 = new ImageButton(this);
	button1.setId(103);
	button1.setBackgroundResource(R.drawable.withphoto_btn1);
	RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams((int) (472f * per), (int) (128f * per));
    // The shutter is 472 by 128 design pixels, 84 in from the left and 168 above the bottom; per
    // 1.125 and height 1280 give a 531 by 144 button at left 94, top 1091.
    param2.setMargins((int) (84f * per),height-((int) (168f * per)), 0, 0);
    rl.addView(button1, param2);
    
    button1.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		// Starts autofocus and capture; the picture reaches savePicture through mPicJpgListener.
		savePhoto();
		}
	});
}

/**
 * Runs once the window has real bounds: the usable height is the display height less the status
 * bar (the top of the visible frame), and the shutter is moved so its bottom meets that height.
 * With per 1.125, display height 1280 and a 50-pixel bar, height is 1230 and the top margin 1230 -
 * 144 = 1086. This static height is also what setNishii uses to place the overlay.
 */
@Override
public void onWindowFocusChanged(boolean paramBoolean) {
	
	WindowManager w = (WindowManager)getSystemService(WINDOW_SERVICE);
	Display d = w.getDefaultDisplay();
	
	Rect rectgle = new Rect();
    Window window= getWindow();
    window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
    int StatusBarHeight= rectgle.top;
    height = (d.getHeight()) - StatusBarHeight;
	
	ImageButton button = (ImageButton)findViewById(103);
    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) (472f * per), (int) (128f * per));
    param.setMargins((int) (84f * per),(height)-((int) (128f * per)), 0, 0);
    button.setLayoutParams(param);
	
	super.onWindowFocusChanged(paramBoolean);
}

/**
 * Recomputes per from the display width (720 wide gives 1.125) and applies it to the header and
 * back button by editing their existing layout params; it also sets the static width and height
 * that setNishii reads, though onWindowFocusChanged replaces height when it runs.
 */
public void activityMake()
{
	WindowManager w = getWindowManager();
    Display d = w.getDefaultDisplay();
	
    height = d.getHeight();
    width = d.getWidth();
    per = width / 640f;	
    
    ImageView imageView = (ImageView)findViewById(101);
    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
    param.width = (int) (640f * per);
    param.height = (int) (65f * per);
    imageView.setLayoutParams(param);
    
    ImageButton button = (ImageButton)findViewById(102);
    RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams)button.getLayoutParams();
    param1.width = (int) (85f * per);
    param1.height = (int) (65f * per);
    button.setLayoutParams(param1);  
}

/**
 * activityMake runs before the location search so per and the sizes are current by the time the
 * overlay is placed.
 */
@Override
protected void onResume() {
	
	activityMake();
	// A picture still pending when the screen paused is not delivered after the camera is released.
	takingPicture = false;

	// Each resume starts a fresh location search, so returning to the screen leads to a new
	// download and overlay.
	startGpsGet();
	
    super.onResume();
}

/**
 * Sets the 15000 ms timeout before starting, matching the 15 seconds in the message, and shows a
 * non-cancelable dialog that stays up until an accurate fix, the timeout or a provider failure
 * dismisses it.
 */
public void startGpsGet() {
    simpleLocationManager.timeout = 15000;
	simpleLocationManager.start();
	mDialog.setCancelable(false);
    if(mDialog != null && mDialog.isShowing()) mDialog.dismiss();
    mDialog.setMessage("位置情報を取得しています....\n最長で15秒間検索します");
    mDialog.show();
}

/**
 * Called from onUpdateLocation once a fix is accurate enough: it stops the search before the
 * download, swaps the dialog message, and starts a DataDownloadTask for the current coordinates.
 */
public void checkNishii() {
	if(null != mDialog && mDialog.isShowing()) {
		mDialog.dismiss();
	}
	
    simpleLocationManager.stop();
    
    mDialog.setCancelable(false);
    if(mDialog != null && mDialog.isShowing()) mDialog.dismiss();
    mDialog.setMessage("位置情報を取得中です....");
    mDialog.show();
    
	downloadTask = new DataDownloadTask();
    downloadTask.ctx = ctx;
	downloadTask.returnId = 42;
	
    // Coordinates come from the manager's currentLocation rather than the fix passed to
    // onUpdateLocation, and are sent as decimal strings.
    downloadTask.searchLat = Double.toString(simpleLocationManager.currentLocation.getLatitude());
    downloadTask.searchLon = Double.toString(simpleLocationManager.currentLocation.getLongitude());
    downloadTask.execute();

}

/**
 * Closes the dialog, then reads errCode from the downloaded JSON: nonzero shows the server's msg
 * and finishes the screen when OK is pressed, zero adds the overlay through setNishii. A missing
 * key raises JSONException, which is only printed, leaving the screen without an overlay.
 */
public static void searchDone() {
    if(mDialog != null && mDialog.isShowing()) mDialog.dismiss();
	try {
        if(downloadTask.shopData.rootObject.getInt("errCode") != 0) {
            new AlertDialog.Builder(ctx)
            .setMessage(downloadTask.shopData.rootObject.getString("msg"))
            .setCancelable(true)
            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    me.finish();
                }
            })
            .show();
            return;
        	}
        	else {
        		setNishii();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
}

/**
 * Adds the overlay chosen by the JSON img value to the preview layout. Each value from 1 to 28
 * maps to the drawable with the same number; any other value, or a missing key, leaves the
 * ImageView without a background, though it is still added.
 */
public static void setNishii() {
	ImageView imageView = new ImageView(ctx);
	
	try {
		downloadTask.shopData.rootObject.getInt("img");
		if(downloadTask.shopData.rootObject.getInt("img") == 1)
			{imageView.setBackgroundResource(R.drawable.withphoto_1);}
		if(downloadTask.shopData.rootObject.getInt("img") == 2)
			{imageView.setBackgroundResource(R.drawable.withphoto_2);}
		if(downloadTask.shopData.rootObject.getInt("img") == 3)
			{imageView.setBackgroundResource(R.drawable.withphoto_3);}
		if(downloadTask.shopData.rootObject.getInt("img") == 4)
			{imageView.setBackgroundResource(R.drawable.withphoto_4);}
		if(downloadTask.shopData.rootObject.getInt("img") == 5)
			{imageView.setBackgroundResource(R.drawable.withphoto_5);}
		if(downloadTask.shopData.rootObject.getInt("img") == 6)
			{imageView.setBackgroundResource(R.drawable.withphoto_6);}
		if(downloadTask.shopData.rootObject.getInt("img") == 7)
			{imageView.setBackgroundResource(R.drawable.withphoto_7);}
		if(downloadTask.shopData.rootObject.getInt("img") == 8)
			{imageView.setBackgroundResource(R.drawable.withphoto_8);}
		if(downloadTask.shopData.rootObject.getInt("img") == 9)
			{imageView.setBackgroundResource(R.drawable.withphoto_9);}
		if(downloadTask.shopData.rootObject.getInt("img") == 10)
			{imageView.setBackgroundResource(R.drawable.withphoto_10);}
		if(downloadTask.shopData.rootObject.getInt("img") == 11)
			{imageView.setBackgroundResource(R.drawable.withphoto_11);}
		if(downloadTask.shopData.rootObject.getInt("img") == 12)
			{imageView.setBackgroundResource(R.drawable.withphoto_12);}
		if(downloadTask.shopData.rootObject.getInt("img") == 13)
			{imageView.setBackgroundResource(R.drawable.withphoto_13);}
		if(downloadTask.shopData.rootObject.getInt("img") == 14)
			{imageView.setBackgroundResource(R.drawable.withphoto_14);}
		if(downloadTask.shopData.rootObject.getInt("img") == 15)
			{imageView.setBackgroundResource(R.drawable.withphoto_15);}
		if(downloadTask.shopData.rootObject.getInt("img") == 16)
			{imageView.setBackgroundResource(R.drawable.withphoto_16);}
		if(downloadTask.shopData.rootObject.getInt("img") == 17)
			{imageView.setBackgroundResource(R.drawable.withphoto_17);}
		if(downloadTask.shopData.rootObject.getInt("img") == 18)
			{imageView.setBackgroundResource(R.drawable.withphoto_18);}
		if(downloadTask.shopData.rootObject.getInt("img") == 19)
			{imageView.setBackgroundResource(R.drawable.withphoto_19);}
		if(downloadTask.shopData.rootObject.getInt("img") == 20)
			{imageView.setBackgroundResource(R.drawable.withphoto_20);}
		if(downloadTask.shopData.rootObject.getInt("img") == 21)
			{imageView.setBackgroundResource(R.drawable.withphoto_21);}
		if(downloadTask.shopData.rootObject.getInt("img") == 22)
			{imageView.setBackgroundResource(R.drawable.withphoto_22);}
		if(downloadTask.shopData.rootObject.getInt("img") == 23)
			{imageView.setBackgroundResource(R.drawable.withphoto_23);}
		if(downloadTask.shopData.rootObject.getInt("img") == 24)
			{imageView.setBackgroundResource(R.drawable.withphoto_24);}
		if(downloadTask.shopData.rootObject.getInt("img") == 25)
			{imageView.setBackgroundResource(R.drawable.withphoto_25);}
		if(downloadTask.shopData.rootObject.getInt("img") == 26)
			{imageView.setBackgroundResource(R.drawable.withphoto_26);}
		if(downloadTask.shopData.rootObject.getInt("img") == 27)
			{imageView.setBackgroundResource(R.drawable.withphoto_27);}
		if(downloadTask.shopData.rootObject.getInt("img") == 28)
			{imageView.setBackgroundResource(R.drawable.withphoto_28);}
	} catch (JSONException e) {
		e.printStackTrace();
	}
	
	
	// The overlay is a square of 400 design pixels, right-aligned, with its top 568 design pixels
	// above the bottom. With width 720, height 1230 and per 1.125 it is 450 pixels wide at left
	// 270, top 591.
	RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) (400f * per), (int) (400f * per));
    param.setMargins((int) (width-(400f * per)),(int) ((height)-(568f * per)), 0, 0);
    rl.addView(imageView, param);
}

/**
 * takingPicture turns a second tap into a no-op until savePicture or onResume clears it. Capture
 * waits for autofocus to finish and runs whether or not focusing succeeded.
 */
void savePhoto() {
	if(takingPicture) return;
	takingPicture = true;
	cv.camera.autoFocus(new Camera.AutoFocusCallback(){
		 @Override
		public void onAutoFocus(boolean success, Camera camera) {
			 cv.camera.takePicture(null, null, mPicJpgListener);
		 }		
	});
}

public void cameraBtnPush() {
}


/**
 * Turns the JPEG into a saved composite: decode at full size, rotate 90 degrees, draw the overlay
 * for the current img value on an offscreen copy, store it through ImageManager, tell the user,
 * then restart the preview stopped at the start.
 */
@SuppressLint("NewApi")
public void savePicture(byte[] data,Camera camera)
{
	camera.stopPreview();
	camera.setDisplayOrientation(90);
	
	BitmapFactory.Options mOptions = new BitmapFactory.Options();
	
	// inSampleSize 1 keeps the full camera resolution, so the overlay scale below follows the real
	// photo width.
	mOptions.inSampleSize = 1;
	mOptions.inJustDecodeBounds = false;

    camera.getParameters().getPreviewSize();

	Bitmap mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, mOptions);
	
	BitmapFactory.Options options = new BitmapFactory.Options();
    // ARGB_8888 keeps the overlay's alpha channel when it is decoded.
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    
    Bitmap bmp_nishi = null;
    boolean saved = false;
	
    Matrix matrix = new Matrix();
    // Rotating by 90 degrees swaps width and height, so a 1920 by 1080 frame becomes 1080 by 1920;
    // createBitmap with filter true smooths the result.
    matrix.postRotate(90);
    
    Bitmap dimg = Bitmap.createBitmap(
    	       mBitmap,
    	       0,
    	       0,
    	       mBitmap.getWidth(),
    	       mBitmap.getHeight(),
    	       matrix,
    	       true
    	       );
	
    // Without a download (the location alert was dismissed with Back) there is no overlay either.
    if(downloadTask != null) try {
    	Resources r = getResources();
    	
	    // The img value is read again for every comparison; only 1 to 28 set bmp_nishi, and a
	    // missing key throws JSONException on the first read, leaving it null.
	    if(downloadTask.shopData.rootObject.getInt("img") == 1)
	    {bmp_nishi = BitmapFactory.decodeResource(r,R.drawable.withphoto_1,options);}
	    
	    if(downloadTask.shopData.rootObject.getInt("img") == 2)
	    {bmp_nishi = BitmapFactory.decodeResource(r,R.drawable.withphoto_2,options);}

	    if(downloadTask.shopData.rootObject.getInt("img") == 3)
	    {bmp_nishi = BitmapFactory.decodeResource(r,R.drawable.withphoto_3,options);}
	    
	    if(downloadTask.shopData.rootObject.getInt("img") == 4)
	    {bmp_nishi = BitmapFactory.decodeResource(r,R.drawable.withphoto_4,options);}
	    
	    if(downloadTask.shopData.rootObject.getInt("img") == 5)
	    {bmp_nishi = BitmapFactory.decodeResource(r,R.drawable.withphoto_5,options);}
	    
	    if(downloadTask.shopData.rootObject.getInt("img") == 6)
	    {bmp_nishi = BitmapFactory.decodeResource(r,R.drawable.withphoto_6,options);}
	    
	    if(downloadTask.shopData.rootObject.getInt("img") == 7)
	    {bmp_nishi = BitmapFactory.decodeResource(r,R.drawable.withphoto_7,options);}
	
	    if(downloadTask.shopData.rootObject.getInt("img") == 8)
	    {bmp_nishi = BitmapFactory.decodeResource(r,R.drawable.withphoto_8,options);}
	
	    if(downloadTask.shopData.rootObject.getInt("img") == 9)
	    {bmp_nishi = BitmapFactory.decodeResource(r,R.drawable.withphoto_9,options);}
	
	    if(downloadTask.shopData.rootObject.getInt("img") == 10)
	    {bmp_nishi = BitmapFactory.decodeResource(r,R.drawable.withphoto_10,options);}
	
	    if(downloadTask.shopData.rootObject.getInt("img") == 11)
	    {bmp_nishi = BitmapFactory.decodeResource(r,R.drawable.withphoto_11,options);}

	    if(downloadTask.shopData.rootObject.getInt("img") == 12)
	    {bmp_nishi = BitmapFactory.decodeResource(r,R.drawable.withphoto_12,options);}

	    if(downloadTask.shopData.rootObject.getInt("img") == 13)
	    {bmp_nishi = BitmapFactory.decodeResource(r,R.drawable.withphoto_13,options);}

	    if(downloadTask.shopData.rootObject.getInt("img") == 14)
	    {bmp_nishi = BitmapFactory.decodeResource(r,R.drawable.withphoto_14,options);}

	    if(downloadTask.shopData.rootObject.getInt("img") == 15)
	    {bmp_nishi = BitmapFactory.decodeResource(r,R.drawable.withphoto_15,options);}
	    
	    if(downloadTask.shopData.rootObject.getInt("img") == 16)
	    {bmp_nishi = BitmapFactory.decodeResource(r,R.drawable.withphoto_16,options);}

	    if(downloadTask.shopData.rootObject.getInt("img") == 17)
	    {bmp_nishi = BitmapFactory.decodeResource(r,R.drawable.withphoto_17,options);}

	    if(downloadTask.shopData.rootObject.getInt("img") == 18)
	    {bmp_nishi = BitmapFactory.decodeResource(r,R.drawable.withphoto_18,options);}

	    if(downloadTask.shopData.rootObject.getInt("img") == 19)
	    {bmp_nishi = BitmapFactory.decodeResource(r,R.drawable.withphoto_19,options);}

	    if(downloadTask.shopData.rootObject.getInt("img") == 20)
	    {bmp_nishi = BitmapFactory.decodeResource(r,R.drawable.withphoto_20,options);}

	    if(downloadTask.shopData.rootObject.getInt("img") == 21)
	    {bmp_nishi = BitmapFactory.decodeResource(r,R.drawable.withphoto_21,options);}

	    if(downloadTask.shopData.rootObject.getInt("img") == 22)
	    {bmp_nishi = BitmapFactory.decodeResource(r,R.drawable.withphoto_22,options);}

	    if(downloadTask.shopData.rootObject.getInt("img") == 23)
	    {bmp_nishi = BitmapFactory.decodeResource(r,R.drawable.withphoto_23,options);}

	    if(downloadTask.shopData.rootObject.getInt("img") == 24)
	    {bmp_nishi = BitmapFactory.decodeResource(r,R.drawable.withphoto_24,options);}

	    if(downloadTask.shopData.rootObject.getInt("img") == 25)
	    {bmp_nishi = BitmapFactory.decodeResource(r,R.drawable.withphoto_25,options);}

	    if(downloadTask.shopData.rootObject.getInt("img") == 26)
	    {bmp_nishi = BitmapFactory.decodeResource(r,R.drawable.withphoto_26,options);}

	    if(downloadTask.shopData.rootObject.getInt("img") == 27)
	    {bmp_nishi = BitmapFactory.decodeResource(r,R.drawable.withphoto_27,options);}

	    if(downloadTask.shopData.rootObject.getInt("img") == 28)
	    {bmp_nishi = BitmapFactory.decodeResource(r,R.drawable.withphoto_28,options);}

	    downloadTask.shopData.rootObject.getInt("img");
	} catch (JSONException e1) {
		e1.printStackTrace();
	}
    
    // 撮影画像に重ね画像を合成する
    if(bmp_nishi != null) {
    	// The composite is built and stored only when an overlay bitmap exists; otherwise saved
    	// stays false and the error dialog is shown.
    	final Bitmap offBitmap;      // オフスクリーン
        Canvas offScreen;            // オフスクリーンのcanvas

        // オフスクリーン作成用
        offBitmap  = Bitmap.createBitmap(
        			dimg.getWidth(),
        			dimg.getHeight(),
                    Bitmap.Config.ARGB_8888 );
        // オフスクリーンcanvas作成
        offScreen = new Canvas( offBitmap );
        // Bitmapの描画
        offScreen.drawBitmap(
        	dimg,
        	null,
            new Rect(
                0,
                0,
                dimg.getWidth(),
                dimg.getHeight() ),
            null );
        // 幅640基準の配置を撮影画像の幅に合わせて拡大する
        double p = dimg.getWidth() / 640.0;
        // Placement mirrors setNishii in photo pixels: p scales the 640-wide design to the photo
        // width, and the whole overlay is drawn into a 400p square whose right edge is the photo's
        // right edge and whose top is 568p above the bottom. For a 1080 by 1920 photo p is 1.6875,
        // so the square is 675 pixels at left 405, top 962.
        offScreen.drawBitmap(
                bmp_nishi,
                new Rect(
                    0,
                    0,
                    bmp_nishi.getWidth(),
                    bmp_nishi.getHeight() ),
                new Rect(
                    dimg.getWidth() - (int) (400.0 * p),
                    dimg.getHeight() - (int) (568.0 * p),
                    (int) (400.0 * p) + dimg.getWidth() - (int) (400.0 * p),
                    (int) (400.0 * p) + dimg.getHeight() - (int) (568.0 * p)
                    ),
                null );
        
       
        // Storing goes through ImageManager with the app's ContentResolver; saved is set only
        // after that call returns without throwing.
        try {
        ContentResolver contentResolver = ctx.getContentResolver();

        // A failure to store the image is logged, and the dialog below tells the user.
        ImageManager.addImageAsApplication(contentResolver,offBitmap);
        saved = true;
        } catch (Exception e) {
        	Log.d("itours", "Err:" + e);
        }
    }
    
    {
    	// One dialog reports either outcome from the saved flag; its OK button only closes it.
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    	
    	alertDialogBuilder.setTitle(saved ? "完了" : "エラー");    	
    	alertDialogBuilder.setMessage(saved ? "写真をスマートフォン内に保存しました。" : "写真を保存できませんでした。");
    	alertDialogBuilder.setCancelable(true);

    	alertDialogBuilder.setCancelable(true);
    	
    	alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    		}
    	});
    	// The dialog tells whether the composite was saved.
    	alertDialogBuilder.create().show();
    }
    
    // The preview restarts and takingPicture clears only after the save, so the shutter stays
    // inactive while the photo is processed.
    camera.startPreview();
    takingPicture = false;
}

/**
 * Routes a choice index: 0 opens WebActivity on a fixed page, 1 starts a new instance of this
 * screen, 2 shares the stored image file by mail. Other values do nothing.
 */
public void sendConfirm(int idx) {
	if(idx == 0) {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("url", "http://www.tour-guide.example/p.html");
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);
	}
	if(idx == 1) {
		Intent intent = new Intent(this, WithPhotoActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);
	}
	if(idx == 2) {
		  Intent intent = new Intent();
		  intent.setAction(android.content.Intent.ACTION_SEND);
		  intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(ImageManager.file_name)));
		  try {
		    // Recipient, subject and body come from the downloaded JSON; a missing key throws
		    // before startActivity, so nothing is sent. The later setType replaces message/rfc822,
		    // so the intent goes out as image/jpeg.
		    intent.setType("message/rfc822");
		    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{downloadTask.shopData.rootObject.getString("mail_to")});
		    intent.putExtra(Intent.EXTRA_SUBJECT, downloadTask.shopData.rootObject.getString("mail_subject"));
		    intent.putExtra(Intent.EXTRA_TEXT, downloadTask.shopData.rootObject.getString("mail_body"));

		    intent.setType("image/jpeg");
		    getFilesDir();
		    startActivity(intent);
		  } catch (JSONException e) {
			e.printStackTrace();
		}
	}    
}

@SuppressLint("NewApi")
@Override
public void onPictureTaken(byte[] data, Camera camera) {
}

/**
 * Formats the current time as yyyyMMdd_HHmmss, a 15-character stamp that sorts in time order as
 * text.
 */
private static String getDate() {
	SimpleDateFormat sdf = new SimpleDateFormat ( "yyyyMMdd_HHmmss" );
	Date date = new Date( System.currentTimeMillis() );
	return sdf.format(date);
}

/**
 * Inner, non-static class, so its callbacks act on the enclosing activity: they call checkNishii,
 * finish and getApplicationContext on it and share its static dialog.
 */
final class SimpleLocationManager extends BetterLocationManager {
	public SimpleLocationManager(LocationManager locationManager) {
		super(locationManager);
	}
	
	/**
	 * Starts the download only when the manager already holds a location with an accuracy figure
	 * and the new fix is accurate to under 500 metres; a 650-metre fix is ignored and the search
	 * goes on.
	 */
	@Override
	protected void onUpdateLocation(Location location, int updateCount) {
		if(this.currentLocation != null && this.currentLocation.hasAccuracy()) {
			if(location.getAccuracy() < 500f) {
				checkNishii();
			}
		}
	}
	
	/**
	 * Shows a reminder toast only when the countdown reaches exactly 0 with no location yet;
	 * earlier ticks do nothing.
	 */
	@Override
	protected void onLocationProgress(long millisUntilFinished) {
		if(this.getCurrentLocation() == null) {
			if(millisUntilFinished == 0) {
				Toast toast = Toast.makeText(getApplicationContext(), "現在地を特定しています。", Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}

	/**
	 * A missing provider ends the search: the dialog closes and the alert's OK finishes the
	 * screen; backing out of the alert leaves the screen open with downloadTask still null.
	 */
	@Override
	protected void onLocationProviderNotAvailable() {
		if(mDialog != null && mDialog.isShowing()) mDialog.dismiss();
		new AlertDialog.Builder(ctx)
        .setMessage("位置情報の取得に失敗しました。\n端末の設定を確認して再度実行してください。")
        .setCancelable(true)
        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
        })
        .show();
	}
	
	/**
	 * Same handling as a missing provider when the search times out without an accurate fix; only
	 * the message differs.
	 */
	@Override
	protected void onLocationTimeout() {
		if(mDialog != null && mDialog.isShowing()) mDialog.dismiss();
		new AlertDialog.Builder(ctx)
        .setMessage("位置情報の取得に失敗しました。\n屋外など見晴らしのよいところで再度実行してください。")
        .setCancelable(true)
        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
        })
        .show();
	}
}
}
