/*
 * Shows a course on a Google map and lets the user overlay shops chosen by genre. onCreate sets up
 * the map view, the location overlay and the marker images, and stores the context, dialog and
 * overlay list in static fields that the static methods depend on, so onCreate must run before any
 * of them. onResume rebuilds a slide-down search bar and calls loadCource, which shows a progress
 * dialog and starts a DataDownloadTask for courceId. courceLoaded rebuilds the overlays from
 * courceDataObject, and shopShop swaps in shop markers from shopDataObject. Genre taps toggle
 * entries in searchGenre, and the load button turns them into gStr for loadData's download.
 */
package travel.itours.miyama;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static fields hold whatever the latest onCreate assigned, so the static loaders, builders
 * and tap handler act on the most recently created instance.
 */
public class MyNaviDoActivity extends MapActivity  {
	private SlidingDrawer mDialerDrawer;
	ImageButton button1;
	ImageButton button2;
	static MapView m;
	static Context ctx;
	public RelativeLayout barLayout;
	public static int pId;
	/**
	 * Set from the starting intent in onCreate. It is the key into courceDataObject.shopData in
	 * courceLoaded and the shopId sent by loadCource.
	 */
	public static String courceId;
	/**
	 * Defaults to 1 until onCreate reads YoshizouUtil.getLangId. Value 1 selects the Japanese
	 * dialog text and labels, and the value is also appended to drawable names such as
	 * "search_header_btn_2_" + lang and sent as appId.
	 */
	static int lang = 1;
	/**
	 * One dialog is shared by both loads; loadCource and loadData show it, and courceLoaded and
	 * shopShop dismiss it first thing.
	 */
	static ProgressDialog mDialog;
	static MainActivity  mainActivity;
	// 現在位置の表示に関して追加
	SimpleLocationManager simpleLocationManager;
	/**
	 * This single instance survives every overlay rebuild, and each rebuild appends it last so the
	 * current-position dot draws over the markers.
	 */
	static CurrentLocationOverlay currentLocationOverlay;
	//検索genreIDを格納
	public static HashMap genreId;
	/**
	 * Selected genre codes as strings, in ascending numeric order; loadBtnPush refills it and
	 * loadData hands the same list to DataDownloadTask.
	 */
	static List<String> gStr;
	static String searchGenreId;
	static DataDownloadTask ht;
	
	/**
	 * Marker images for shop icon_id values 1 to 62, loaded in onCreate and chosen in shopShop.
	 */
	static Drawable icon1;
	static Drawable icon2;
	static Drawable icon3;
	static Drawable icon4;
	static Drawable icon5;
	static Drawable icon6;
	static Drawable icon7;
	static Drawable icon8;
	static Drawable icon9;
	static Drawable icon10;
	static Drawable icon11;
	static Drawable icon12;
	static Drawable icon13;
	static Drawable icon14;
	static Drawable icon15;
	static Drawable icon16;
	static Drawable icon17;
	static Drawable icon18;
	static Drawable icon19;
	static Drawable icon20;
	static Drawable icon21;
	static Drawable icon22;
	static Drawable icon23;
	static Drawable icon24;
	static Drawable icon25;
	static Drawable icon26;
	static Drawable icon27;
	static Drawable icon28;
	static Drawable icon29;
	static Drawable icon30;
	static Drawable icon31;
	static Drawable icon32;
	static Drawable icon33;
	static Drawable icon34;
	static Drawable icon35;
	static Drawable icon36;
	static Drawable icon37;
	static Drawable icon38;
	static Drawable icon39;
	static Drawable icon40;
	static Drawable icon41;
	static Drawable icon42;
	static Drawable icon43;
	static Drawable icon44;
	static Drawable icon45;
	static Drawable icon46;
	static Drawable icon47;
	static Drawable icon48;
	static Drawable icon49;
	static Drawable icon50;
	static Drawable icon51;
	static Drawable icon52;
	static Drawable icon53;
	static Drawable icon54;
	static Drawable icon55;
	static Drawable icon56;
	static Drawable icon57;
	static Drawable icon58;
	static Drawable icon59;
	static Drawable icon60;
	static Drawable icon61;
	static Drawable icon62;
	/**
	 * Marker images for the shop genre values tested in shopShop once icon_id has matched none of
	 * the numbered branches.
	 */
	static Drawable icon100;
	static Drawable icon110;
	static Drawable icon120;
	static Drawable icon130;
	static Drawable icon140;
	static Drawable icon150;
	static Drawable icon160;
	static Drawable icon170;
	static Drawable icon180;
	static Drawable icon190;
	static Drawable icon200;
	
	static Drawable iconShop;
	static Drawable iconStart;
	static Drawable iconStop;
	static Drawable iconToilet;
	static Drawable iconGoal;
	/**
	 * This is the map view's own list from getOverlays, so adding or removing here changes what
	 * the map draws after invalidate.
	 */
	static List<Overlay> overlays;
	/**
	 * Genre selection keyed by code, value 1 when selected and 0 or absent otherwise. Top-row keys
	 * are 100 to 600, and sub-row keys are bId+11+i, such as 111, 112 and 113 under 100.
	 */
	SparseIntArray searchGenre = new SparseIntArray();
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.navi_do_view);
        // Precondition: the starting intent carries extras containing "CourceId".
        courceId = this.getIntent().getExtras().getString("CourceId");
        m = (MapView) findViewById(R.id.mapview);
		m.setEnabled(true);
		m.setClickable(true);
		// Built-in zoom buttons are off, but the ZoomControls obtained next are still given
		// full-size layout params anchored bottom-centre.
		m.setBuiltInZoomControls(false);
		m.setSatellite(false);
		ZoomControls z = (ZoomControls) m.getZoomControls();
		ViewGroup.LayoutParams param = 
            new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT
            );
        z.setLayoutParams(param);
        z.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        barLayout = (RelativeLayout)findViewById(R.id.mapBarLayout);
        simpleLocationManager = new SimpleLocationManager(
				(LocationManager) getSystemService(Context.LOCATION_SERVICE));
        overlays = m.getOverlays();
        // The overlay has no item until a location fix arrives (size() is 0 while the location is
        // null), so adding it early draws nothing.
        currentLocationOverlay = new CurrentLocationOverlay();
        overlays.add(currentLocationOverlay);
		MapController c = m.getController();
		// The starting centre is in microdegrees at zoom 14; courceLoaded later recentres on the
		// course's first spot when there is one.
		c.setZoom(14);
		genreId = new HashMap();
		c.setCenter(new GeoPoint(33152425, 130474720));

		icon1 = getResources().getDrawable(R.drawable.map_icon_1);
		icon2 = getResources().getDrawable(R.drawable.map_icon_2);
		icon3 = getResources().getDrawable(R.drawable.map_icon_3);
		icon4 = getResources().getDrawable(R.drawable.map_icon_4);
		icon5 = getResources().getDrawable(R.drawable.map_icon_5);
		icon6 = getResources().getDrawable(R.drawable.map_icon_6);
		icon7 = getResources().getDrawable(R.drawable.map_icon_7);
		icon8 = getResources().getDrawable(R.drawable.map_icon_8);
		icon9 = getResources().getDrawable(R.drawable.map_icon_9);
		icon10 = getResources().getDrawable(R.drawable.map_icon_10);
		icon11 = getResources().getDrawable(R.drawable.map_icon_11);
		icon12 = getResources().getDrawable(R.drawable.map_icon_12);
		icon13 = getResources().getDrawable(R.drawable.map_icon_13);
		icon14 = getResources().getDrawable(R.drawable.map_icon_14);
		icon15 = getResources().getDrawable(R.drawable.map_icon_15);
		icon16 = getResources().getDrawable(R.drawable.map_icon_16);
		icon17 = getResources().getDrawable(R.drawable.map_icon_17);
		icon18 = getResources().getDrawable(R.drawable.map_icon_18);
		icon19 = getResources().getDrawable(R.drawable.map_icon_19);
		icon20 = getResources().getDrawable(R.drawable.map_icon_20);
		icon21 = getResources().getDrawable(R.drawable.map_icon_21);
		icon22 = getResources().getDrawable(R.drawable.map_icon_22);
		icon23 = getResources().getDrawable(R.drawable.map_icon_23);
		icon24 = getResources().getDrawable(R.drawable.map_icon_24);
		icon25 = getResources().getDrawable(R.drawable.map_icon_25);
		icon26 = getResources().getDrawable(R.drawable.map_icon_26);
		icon27 = getResources().getDrawable(R.drawable.map_icon_27);
		icon28 = getResources().getDrawable(R.drawable.map_icon_28);
		icon29 = getResources().getDrawable(R.drawable.map_icon_29);
		icon30 = getResources().getDrawable(R.drawable.map_icon_30);
		icon31 = getResources().getDrawable(R.drawable.map_icon_31);
		icon32 = getResources().getDrawable(R.drawable.map_icon_32);
		icon33 = getResources().getDrawable(R.drawable.map_icon_33);
		icon34 = getResources().getDrawable(R.drawable.map_icon_34);
		icon35 = getResources().getDrawable(R.drawable.map_icon_35);
		icon36 = getResources().getDrawable(R.drawable.map_icon_36);
		icon37 = getResources().getDrawable(R.drawable.map_icon_37);
		icon38 = getResources().getDrawable(R.drawable.map_icon_38);
		icon39 = getResources().getDrawable(R.drawable.map_icon_39);
		icon40 = getResources().getDrawable(R.drawable.map_icon_40);
		icon41 = getResources().getDrawable(R.drawable.map_icon_41);
		icon42 = getResources().getDrawable(R.drawable.map_icon_42);
		icon43 = getResources().getDrawable(R.drawable.map_icon_43);
		icon44 = getResources().getDrawable(R.drawable.map_icon_44);
		icon45 = getResources().getDrawable(R.drawable.map_icon_45);
		icon46 = getResources().getDrawable(R.drawable.map_icon_46);
		icon47 = getResources().getDrawable(R.drawable.map_icon_47);
		icon48 = getResources().getDrawable(R.drawable.map_icon_48);
		icon49 = getResources().getDrawable(R.drawable.map_icon_49);
		icon50 = getResources().getDrawable(R.drawable.map_icon_50);
		icon51 = getResources().getDrawable(R.drawable.map_icon_51);
		icon52 = getResources().getDrawable(R.drawable.map_icon_52);
		icon53 = getResources().getDrawable(R.drawable.map_icon_53);
		icon54 = getResources().getDrawable(R.drawable.map_icon_54);
		icon55 = getResources().getDrawable(R.drawable.map_icon_55);
		icon56 = getResources().getDrawable(R.drawable.map_icon_56);
		icon57 = getResources().getDrawable(R.drawable.map_icon_57);
		icon58 = getResources().getDrawable(R.drawable.map_icon_58);
		icon59 = getResources().getDrawable(R.drawable.map_icon_59);
		icon60 = getResources().getDrawable(R.drawable.map_icon_60);
		icon61 = getResources().getDrawable(R.drawable.map_icon_61);
		icon62 = getResources().getDrawable(R.drawable.map_icon_62);
		
		icon110 = getResources().getDrawable(R.drawable.map_icon_110);
		icon120 = getResources().getDrawable(R.drawable.map_icon_120);
		icon130 = getResources().getDrawable(R.drawable.map_icon_130);
		icon140 = getResources().getDrawable(R.drawable.map_icon_140);
		icon150 = getResources().getDrawable(R.drawable.map_icon_150);
		icon160 = getResources().getDrawable(R.drawable.map_icon_160);
		icon170 = getResources().getDrawable(R.drawable.map_icon_170);
		icon180 = getResources().getDrawable(R.drawable.map_icon_180);
		icon190 = getResources().getDrawable(R.drawable.map_icon_190);
		icon200 = getResources().getDrawable(R.drawable.map_icon_200);
		
		iconShop = getResources().getDrawable(
				R.drawable.map_icon_shop);
		iconStart = getResources().getDrawable(
				R.drawable.map_icon_start);
		iconStop = getResources().getDrawable(
				R.drawable.map_icon_stop);
		iconToilet = getResources().getDrawable(
				R.drawable.map_icon_toilet);
		
		iconGoal = getResources().getDrawable(
				R.drawable.map_icon_goal);
		// ctx must be set before getLangId, which takes it. loadCource, loadData and onObjectTap
		// also use this stored context later.
		ctx = this;
		lang = YoshizouUtil.getLangId(ctx);
		// onResume calls loadCource, which uses this dialog; onResume always follows onCreate, so
		// the dialog exists by then.
		mDialog = new ProgressDialog(this);
		gStr = new ArrayList();
		
    }
	/**
	 * MapActivity requires this method; false reports that no route is being displayed.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		
		return false;
	}
	/**
	 * Rebuilds every overlay from the course JSON stored under courceId, in this order: route
	 * line, optional stops, toilet pins, then spot markers. Precondition:
	 * courceDataObject.shopData holds an entry for courceId.
	 */
	public static void courceLoaded()
    {
    	if (mDialog != null && mDialog.isShowing()){
 	   		mDialog.dismiss();
    	}
    	// Clearing also removes the location overlay. It is appended again after the try block, so
    	// it comes back even when parsing stops partway.
    	overlays.clear();
    	JSONObject shopData = courceDataObject.shopData.get(courceId);
    		int lat;
    		int lon;
    			try {
			    	MyItemizedOverlay spotOverlay;
    				List<GeoPoint> listGeoPoint = new ArrayList<GeoPoint>();
		    	
    				// Each route point's degrees are multiplied by 1E6 and truncated to int
    				// microdegrees, e.g. 33.152425 becomes 33152425. The points feed one
    				// MyPathOverlay in array order, so that order is the drawing order.
    				if(shopData.has("route")){
				        for (int k = 0; k < ((JSONArray) shopData.get("route")).length(); k++) {		        	
				        	JSONObject spot = (JSONObject) ((JSONArray) shopData
									.get("route")).get(k);
							lat = (int) (spot.getDouble("lat") * 1E6);
							lon = (int) (spot.getDouble("lon") * 1E6);
							listGeoPoint.add(new GeoPoint(lat,lon));
						}
	
							MyPathOverlay myPathOverlay = new MyPathOverlay(listGeoPoint);
							overlays.add(myPathOverlay);
				        }
				        
				     // Each optional stop gets its own MyItemizedOverlay using the stop icon, type
				     // 2, with "name" as the item title and "id" as the snippet.
				     if(shopData.has("optional")){
							for (int k = 0; k < ((JSONArray) shopData.get("optional")).length(); k++) {						        	
									JSONObject spot = (JSONObject) ((JSONArray) shopData
											.get("optional")).get(k);
							lat = (int) (spot.getDouble("lat") * 1E6);
							lon = (int) (spot.getDouble("lon") * 1E6);
							
								MyItemizedOverlay optionalOverlay = new MyItemizedOverlay(iconStop,m);
								optionalOverlay.type = 2;
								optionalOverlay.prevView = 20;
								OverlayItem overlayItem = new OverlayItem(new GeoPoint(lat,lon),spot.getString("name"),spot.getString("id"));
								optionalOverlay.addOverlay(overlayItem);
								optionalOverlay.parentActivity = 13;
								overlays.add(optionalOverlay);
							}
				     }
				       // Toilet pins carry only a position, with no name or id, through
				       // PinItemizedOverlay.
				       if(shopData.has("toilet")){
								for (int k = 0; k < ((JSONArray) shopData.get("toilet")).length(); k++) {						        	
										JSONObject spot = (JSONObject) ((JSONArray) shopData
												.get("toilet")).get(k);
								lat = (int) (spot.getDouble("lat") * 1E6);
								lon = (int) (spot.getDouble("lon") * 1E6);
								
									PinItemizedOverlay pinItemizedOverlay = new PinItemizedOverlay(iconToilet);
									pinItemizedOverlay.addPoint(new GeoPoint(lat,lon));
									overlays.add(pinItemizedOverlay);
								}
					     }
				    
				     if(shopData.has("spot")){
				     for (int k = 0; k < ((JSONArray) shopData.get("spot")).length(); k++) {
				     JSONObject spot = (JSONObject) ((JSONArray) shopData
								.get("spot")).get(k);
					lat = (int) (spot.getDouble("lat") * 1E6);
					lon = (int) (spot.getDouble("lon") * 1E6);
					
						// The first spot gets the start icon, the last the goal icon, and the rest
						// the stop icon. With three spots that gives start, stop, goal; with a
						// single spot the k==0 test wins, so it shows start.
						if(k==0){
							spotOverlay = new MyItemizedOverlay(iconStart,m);
						}else if(k==(((JSONArray) shopData.get("spot")).length()-1)){
							spotOverlay = new MyItemizedOverlay(iconGoal,m);
						}else{
							spotOverlay = new MyItemizedOverlay(iconStop,m);
						}
						
						// Type 2 marks course markers; shopShop removes only type 1, so these stay
						// when shops are loaded.
						spotOverlay.type = 2;
						OverlayItem overlayItem = new OverlayItem(new GeoPoint(lat,lon),spot.getString("name"),spot.getString("id"));
						spotOverlay.parentActivity = 13;
						spotOverlay.prevView = 20;
						spotOverlay.addOverlay(overlayItem);
						overlays.add(spotOverlay);	
						}
						// The map recentres on the first spot only if the array is non-empty.
						if(((JSONArray) shopData.get("spot")).length()>0){
							JSONObject spot = (JSONObject) ((JSONArray) shopData
									.get("spot")).get(0);
						lat = (int) (spot.getDouble("lat") * 1E6);
						lon = (int) (spot.getDouble("lon") * 1E6);
						MapController c = m.getController();
						c.setCenter(new GeoPoint(lat,lon));
						}
				       
				     }
				     
				    
	        } catch (JSONException e) {
	        	Log.d("itours", "Err:"+e);
	        	
	        }
			
				    	overlays.add(currentLocationOverlay);
				    	m.invalidate();
			    }
	/**
	 * Replaces shop markers: keeps every overlay except MyItemizedOverlay instances of type 1,
	 * then adds one type-1 marker per shop, in shopDataObject.shopList order.
	 */
	public static void shopShop()
    {
    	if (mDialog != null && mDialog.isShowing()){
 	   	mDialog.dismiss();
    	}
    	MyItemizedOverlay itemizedOverlay;
    	// A copy is needed because the live list is cleared and refilled from it.
    	List<Overlay> overlays2 = new ArrayList<Overlay>(overlays);
    	overlays.clear();
    	for(int i=0;i<overlays2.size();i++){
			// The comparison is on the exact class, so any subclass of MyItemizedOverlay is kept
			// whatever its type.
			if(overlays2.get(i).getClass() != MyItemizedOverlay.class){
				overlays.add(overlays2.get(i));
			}else{
				if(((MyItemizedOverlay)overlays2.get(i)).type!=1){
					overlays.add(overlays2.get(i));
				}
			}
		}
    		int lat;
    		int lon;
    		for (int i = 0; i < shopDataObject.shopList.size(); i++) {
    	try {
    		String shopId = shopDataObject.shopList.get(i);
    		JSONObject shopInfo = shopDataObject.shopData.get(shopId);
    		// lat, lon and genre must each be present, non-null and non-empty as text, or the shop
    		// is passed over. Genre is only checked here and is read later only when icon_id
    		// misses.
    		if(shopInfo.has("lat") && !shopInfo.isNull("lat")  && shopInfo.get("lat").toString().length()>=1 
    			&& shopInfo.has("lon") && !shopInfo.isNull("lon") && shopInfo.get("lon").toString().length()>=1 
    			&& shopInfo.has("genre") && !shopInfo.isNull("genre") && shopInfo.get("genre").toString().length()>=1){
			lat = (int) (shopInfo.getDouble("lat") * 1E6);
			lon = (int) (shopInfo.getDouble("lon") * 1E6);
			// icon1 is the starting choice. Example: icon_id 35 with genre 120 reaches the
			// genre-120 test before the icon_id 31 test and keeps icon1.
			itemizedOverlay = new MyItemizedOverlay(icon1,m);

			// icon_id is read for every shop that passed the check. If it or the name is missing,
			// or icon_id is not numeric, a JSONException skips that shop only. The branches are
			// tested in order, so each genre test applies only when icon_id matched none of the
			// earlier values. Moving a branch changes which icon wins.
			if(shopInfo.getInt("icon_id") == 1){
				itemizedOverlay = new MyItemizedOverlay(icon1,m);
			}else if(shopInfo.getInt("icon_id") == 2){
				itemizedOverlay = new MyItemizedOverlay(icon2,m);
			}else if(shopInfo.getInt("icon_id") == 3){
				itemizedOverlay = new MyItemizedOverlay(icon3,m);
			}else if(shopInfo.getInt("icon_id") == 4){
				itemizedOverlay = new MyItemizedOverlay(icon4,m);
			}else if(shopInfo.getInt("icon_id") == 5){
				itemizedOverlay = new MyItemizedOverlay(icon5,m);
			}else if(shopInfo.getInt("icon_id") == 6){
				itemizedOverlay = new MyItemizedOverlay(icon6,m);
			}else if(shopInfo.getInt("icon_id") == 7){
				itemizedOverlay = new MyItemizedOverlay(icon7,m);
			}else if(shopInfo.getInt("icon_id") == 8){
				itemizedOverlay = new MyItemizedOverlay(icon8,m);
			}else if(shopInfo.getInt("icon_id") == 9){
				itemizedOverlay = new MyItemizedOverlay(icon9,m);
			}else if(shopInfo.getInt("icon_id") == 10){
				itemizedOverlay = new MyItemizedOverlay(icon10,m);
			}else if(shopInfo.getInt("icon_id") == 11){
				itemizedOverlay = new MyItemizedOverlay(icon11,m);
			}else if(shopInfo.getInt("icon_id") == 12){
				itemizedOverlay = new MyItemizedOverlay(icon12,m);
			}else if(shopInfo.getInt("icon_id") == 13){
				itemizedOverlay = new MyItemizedOverlay(icon13,m);
			}else if(shopInfo.getInt("icon_id") == 14){
				itemizedOverlay = new MyItemizedOverlay(icon14,m);
			}else if(shopInfo.getInt("icon_id") == 15){
				itemizedOverlay = new MyItemizedOverlay(icon15,m);
			}else if(shopInfo.getInt("icon_id") == 16){
				itemizedOverlay = new MyItemizedOverlay(icon16,m);
			}else if(shopInfo.getInt("icon_id") == 17){
				itemizedOverlay = new MyItemizedOverlay(icon17,m);
			}else if(shopInfo.getInt("icon_id") == 18){
				itemizedOverlay = new MyItemizedOverlay(icon18,m);
			}else if(shopInfo.getInt("icon_id") == 19){
				itemizedOverlay = new MyItemizedOverlay(icon19,m);
			}else if(shopInfo.getInt("icon_id") == 20){
				itemizedOverlay = new MyItemizedOverlay(icon20,m);
			}else if(shopInfo.getInt("icon_id") == 21){
				itemizedOverlay = new MyItemizedOverlay(icon21,m);
			}else if(shopInfo.getInt("icon_id") == 22){
				itemizedOverlay = new MyItemizedOverlay(icon22,m);
			}else if(shopInfo.getInt("icon_id") == 23){
				itemizedOverlay = new MyItemizedOverlay(icon23,m);
			}else if(shopInfo.getInt("icon_id") == 24){
				itemizedOverlay = new MyItemizedOverlay(icon24,m);
			}else if(shopInfo.getInt("icon_id") == 25){
				itemizedOverlay = new MyItemizedOverlay(icon25,m);
			}else if(shopInfo.getInt("icon_id") == 26){
				itemizedOverlay = new MyItemizedOverlay(icon26,m);
			}else if(shopInfo.getInt("icon_id") == 27){
				itemizedOverlay = new MyItemizedOverlay(icon27,m);
			}else if(shopInfo.getInt("icon_id") == 28){
				itemizedOverlay = new MyItemizedOverlay(icon28,m);
			}else if(shopInfo.getInt("icon_id") == 29){
				itemizedOverlay = new MyItemizedOverlay(icon29,m);
			}else if(shopInfo.getInt("icon_id") == 30){
				itemizedOverlay = new MyItemizedOverlay(icon30,m);
				}else if(shopInfo.getInt("genre") == 120){
				// genre 120 keeps the default icon
				}else if(shopInfo.getInt("icon_id") == 31){
				itemizedOverlay = new MyItemizedOverlay(icon31,m);
			}else if(shopInfo.getInt("icon_id") == 32){
				itemizedOverlay = new MyItemizedOverlay(icon32,m);
			}else if(shopInfo.getInt("icon_id") == 33){
				itemizedOverlay = new MyItemizedOverlay(icon33,m);
			}else if(shopInfo.getInt("icon_id") == 34){
				itemizedOverlay = new MyItemizedOverlay(icon34,m);
			}else if(shopInfo.getInt("icon_id") == 35){
				itemizedOverlay = new MyItemizedOverlay(icon35,m);
			}else if(shopInfo.getInt("icon_id") == 36){
				itemizedOverlay = new MyItemizedOverlay(icon36,m);
			}else if(shopInfo.getInt("icon_id") == 37){
				itemizedOverlay = new MyItemizedOverlay(icon37,m);
			}else if(shopInfo.getInt("icon_id") == 38){
				itemizedOverlay = new MyItemizedOverlay(icon38,m);
			}else if(shopInfo.getInt("icon_id") == 39){
				itemizedOverlay = new MyItemizedOverlay(icon39,m);
			}else if(shopInfo.getInt("icon_id") == 40){
				itemizedOverlay = new MyItemizedOverlay(icon40,m);
			}else if(shopInfo.getInt("icon_id") == 41){
				itemizedOverlay = new MyItemizedOverlay(icon41,m);
			}else if(shopInfo.getInt("icon_id") == 42){
				itemizedOverlay = new MyItemizedOverlay(icon42,m);
			}else if(shopInfo.getInt("icon_id") == 43){
				itemizedOverlay = new MyItemizedOverlay(icon43,m);
			}else if(shopInfo.getInt("icon_id") == 44){
				itemizedOverlay = new MyItemizedOverlay(icon44,m);
			}else if(shopInfo.getInt("icon_id") == 45){
				itemizedOverlay = new MyItemizedOverlay(icon45,m);
			}else if(shopInfo.getInt("icon_id") == 46){
				itemizedOverlay = new MyItemizedOverlay(icon46,m);
			}else if(shopInfo.getInt("icon_id") == 47){
				itemizedOverlay = new MyItemizedOverlay(icon47,m);
			}else if(shopInfo.getInt("icon_id") == 48){
				itemizedOverlay = new MyItemizedOverlay(icon48,m);
			}else if(shopInfo.getInt("icon_id") == 49){
				itemizedOverlay = new MyItemizedOverlay(icon49,m);
			}else if(shopInfo.getInt("icon_id") == 50){
				itemizedOverlay = new MyItemizedOverlay(icon50,m);
			}else if(shopInfo.getInt("icon_id") == 51){
				itemizedOverlay = new MyItemizedOverlay(icon51,m);
			}else if(shopInfo.getInt("icon_id") == 52){
				itemizedOverlay = new MyItemizedOverlay(icon52,m);
			}else if(shopInfo.getInt("icon_id") == 53){
				itemizedOverlay = new MyItemizedOverlay(icon53,m);
			}else if(shopInfo.getInt("icon_id") == 54){
				itemizedOverlay = new MyItemizedOverlay(icon54,m);
			}else if(shopInfo.getInt("icon_id") == 55){
				itemizedOverlay = new MyItemizedOverlay(icon55,m);
			}else if(shopInfo.getInt("icon_id") == 56){
				itemizedOverlay = new MyItemizedOverlay(icon56,m);
			}else if(shopInfo.getInt("icon_id") == 57){
				itemizedOverlay = new MyItemizedOverlay(icon57,m);
			}else if(shopInfo.getInt("icon_id") == 58){
				itemizedOverlay = new MyItemizedOverlay(icon58,m);
			}else if(shopInfo.getInt("icon_id") == 59){
				itemizedOverlay = new MyItemizedOverlay(icon59,m);
			}else if(shopInfo.getInt("icon_id") == 60){
				itemizedOverlay = new MyItemizedOverlay(icon60,m);
			}else if(shopInfo.getInt("icon_id") == 61){
				itemizedOverlay = new MyItemizedOverlay(icon61,m);
			}else if(shopInfo.getInt("icon_id") == 62){
				new MyItemizedOverlay(icon62,m);
				itemizedOverlay = new MyItemizedOverlay(icon120,m);
				}else if(shopInfo.getInt("genre") == 130){
					itemizedOverlay = new MyItemizedOverlay(icon130,m);
				}else if(shopInfo.getInt("genre") == 140){
					itemizedOverlay = new MyItemizedOverlay(icon140,m);
				}else if(shopInfo.getInt("genre") == 150){
					itemizedOverlay = new MyItemizedOverlay(icon150,m);
				}else if(shopInfo.getInt("genre") == 160){
					itemizedOverlay = new MyItemizedOverlay(icon160,m);
				}else if(shopInfo.getInt("genre") == 170){
					itemizedOverlay = new MyItemizedOverlay(icon170,m);
				}else if(shopInfo.getInt("genre") == 180){
					itemizedOverlay = new MyItemizedOverlay(icon180,m);
				}else if(shopInfo.getInt("genre") == 190){
					itemizedOverlay = new MyItemizedOverlay(icon190,m);
				}else if(shopInfo.getInt("genre") == 200){
					itemizedOverlay = new MyItemizedOverlay(icon200,m);
				}else{
					// Any genre without its own branch ends here. Example: icon_id 0 with genre
					// 110 gets icon200, because there is no 110 branch.
					itemizedOverlay = new MyItemizedOverlay(icon200,m);
				}
			
			// Type 1 is what the filter at the top of this method removes, so repeated calls
			// replace shop markers instead of stacking them.
			itemizedOverlay.type = 1;
			itemizedOverlay.prevView = 20;
			itemizedOverlay.parentActivity = 13;
			// "field_1001" becomes the item title and "id" the snippet; if either is missing, a
			// JSONException skips this shop.
			OverlayItem overlayItem = new OverlayItem(new GeoPoint(lat,lon),shopInfo.getString("field_1001"),shopInfo.getString("id"));
			itemizedOverlay.addOverlay(overlayItem);
		 
			overlays.add(itemizedOverlay);
    		}
			}catch (JSONException e) {
				
			}
        }
			// The current-location overlay kept from the copy above is moved to the end, so it
			// stays once and is drawn above the markers.
			overlays.remove(currentLocationOverlay);
			overlays.add(currentLocationOverlay);
			m.invalidate(); 
    }
    /**
     * Starts the course download: a fresh DataDownloadTask in mode "1" with shopId set to courceId
     * and returnId 13.
     */
    public static void loadCource()
    {
    	// A non-cancelable dialog cannot be closed by the user; it stays until code dismisses it,
    	// as courceLoaded and shopShop do.
    	mDialog.setCancelable(false);
    	// Dismissing before show resets a dialog still open from an earlier load.
    	if (mDialog != null && mDialog.isShowing()){
 	   		mDialog.dismiss();
    	}
    	if(lang==1){
	    	mDialog.setMessage("データを読み込み中です");
    	}else{
    		mDialog.setMessage("Loading");
    	}
	   	mDialog.show();
    	ht = new DataDownloadTask();
	    ht.returnId = 13;
	    ht.ctx = ctx;
	    ht.mode = "1";
	    ht.shopId = courceId;
	    ht.appId = String.valueOf(lang);
		ht.execute();
    }
	/**
	 * Starts the genre search download, which differs from loadCource in returnId 5 and in passing
	 * gStr instead of a shopId.
	 */
	public static void loadData()
    {
    	mDialog.setCancelable(false);
    	if (mDialog != null && mDialog.isShowing()){
 	   		mDialog.dismiss();
    	}
    	if(lang==1){
	    	mDialog.setMessage("データを読み込み中です");
    	}else{
    		mDialog.setMessage("Loading");
    	}
	   	mDialog.show();
    	ht = new DataDownloadTask();
    	// This assigns a reference to a static field, so the task sees the same list that
    	// loadBtnPush filled just before this call.
    	DataDownloadTask.searchGenre = gStr;
	    ht.returnId = 5;
	    ht.ctx = ctx;
	    ht.mode = "1";
	    ht.appId = String.valueOf(lang);
		ht.execute();
    }
	public void onClickBtn1()
	{
		finish();

	}


	/**
	 * Layout sizes are designed for a 640-pixel-wide screen and scaled by per; a 1080-pixel screen
	 * gives per = 1.6875. loadCource runs on every resume, not only the first.
	 */
	@Override
    protected void onResume() {
		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		int width = d.getWidth();
		double per = width / 640.0f;
		makeSearchBar();
		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		m.setLayoutParams(param2);
		// A top margin of -430*per is the collapsed position, with only the bar's lower strip
		// visible.
		moveBarLayout(0, (int) (-430 * per));
			loadCource();
		 // 現在位置の取得を開始
		if (simpleLocationManager.getCurrentLocation() == null)
			simpleLocationManager.start();
		
		super.onResume();
	}
	/**
	 * Builds the search bar, 640×568 before scaling, with a negative top margin of 420*per so most
	 * of it sits above the screen. removeAllViews keeps repeated calls from onResume from stacking
	 * views.
	 */
	public void makeSearchBar(){
		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		int width = d.getWidth();
		double per = width / 640.0f;
		int imageOffset = (int) (420 * per);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) (640 * per),(int) (568 * per));
		param.setMargins(0, -imageOffset , 0, imageOffset);
		barLayout.setLayoutParams(param);
		this.barLayout.removeAllViews();
		ImageView imageView = new ImageView(ctx);
		imageView.setImageResource(R.drawable.search_header_bg);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams((int) (640 * per),(int) (533 * per));
		barLayout.addView(imageView, param1);
		
		ImageButton button = new ImageButton(this);
		// Drawable names depend on lang, e.g. lang 2 gives "search_header_btn_2_2"; the resource
		// is looked up by name at run time.
		button.setBackgroundResource(getResources().getIdentifier(
				"search_header_btn_2_" + lang, "drawable", getPackageName()));
		RelativeLayout.LayoutParams param11 = new RelativeLayout.LayoutParams((int) (58 * per),(int) (58 * per));
		param11.setMargins((int) (580 * per), (int) (438 * per), 0, 0);
		// This button opens the top row of genre buttons.
		button.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				topBtnClick(1);
			}
		});
		barLayout.addView(button, param11);
		ImageButton button1 = new ImageButton(this);
		button1.setBackgroundResource(getResources().getIdentifier(
				"search_header_btn_5_" + lang, "drawable", getPackageName()));
		// This button collapses the bar and searches the selected genres.
		button1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				loadBtnPush();
			}
		});
		RelativeLayout.LayoutParams param12 = new RelativeLayout.LayoutParams((int) (300.0 * per),(int) (50.0 * per));
		param12.setMargins((int) (168.0 * per), (int) (372.0 * per), 0, 0);
		barLayout.addView(button1, param12);

		ImageButton button2 = new ImageButton(this);
		button2.setBackgroundResource(getResources().getIdentifier(
				"search_header_back_" + lang, "drawable", getPackageName()));
		RelativeLayout.LayoutParams param13 = new RelativeLayout.LayoutParams((int) (117 * per),(int) (81 * per));
		param13.setMargins(0, (int) (428 * per), 0, 0);
		// The back button closes the activity.
		button2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				onClickBtn1();
			}
		});
		barLayout.addView(button2, param13);
	}
	
	/**
	 * Removes all views with ids 10000 to 11999, which covers every genre button made earlier. For
	 * btnId 1 it drops the bar to -245*per and adds one button per label, with ids
	 * (i+1)*100+10000, from 10100 up.
	 */
	protected void topBtnClick(int btnId) {
		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		int width = d.getWidth();
		double per = width / 640.0f;
		for(int i=10000;i<12000;i++){
			this.barLayout.removeView(this.barLayout.findViewById(i));
		}
		if (btnId == 1) {
			moveBarLayout(0, (int) (-245 * per));
		// Languages 3 and 5 have five labels, so only ids 10100 to 10500 are created for them.
		String[] buttonText;
		if (lang == 1) {
			buttonText = new String[]{"飲食店","観光","おみやげ","イベント","伝統行事","歴史"};
		} else if (lang == 2) {
			buttonText = new String[]{"Gourmet","Sightseeing","Souvenirs","Events","Traditions","History"};
		}else if (lang == 3) {
			buttonText = new String[]{"旅游","经验","住宿","饮食","公共汽车站"};
		}else if (lang == 4) {
			buttonText = new String[]{"用餐處","觀光","禮品","活動","傳統儀式","歷史"};
		}else if (lang == 5) {
			buttonText = new String[]{"견학","체험","숙박","식사","버스정류장"};
		}else{
			buttonText = new String[]{"식탕","관광","선물","이벤트","전통 행사","역사"};
		}
		for(int i=0;i<buttonText.length;i++){
			Button btn = new Button(this);
			btn.setId((i+1)*100+10000);
			// The listeners need a value fixed per iteration, and i keeps changing, so each one
			// captures its own copy k.
			int k = i;
		// Colours come from searchGenre, so selections made before the row was rebuilt still show
		// as on.
		if (this.searchGenre.get((i+1)*100, 0) == 1) {
			btn.setBackgroundResource(R.drawable.border_button_on);
			} else {
			btn.setBackgroundResource(R.drawable.border_button_off);
			}
		
		// Only the first button, code 100, opens a sub-row; the others toggle their codes 200 to
		// 600 directly.
		if(i==0){
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					secondBtnClick((k+1)*100);
				}
			});
		}else{
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					thirdBtnClick((k+1)*100);
				}
			});
		}
		RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams((int)(106 * per),(int)(90 * per));
		
		// Buttons 106 wide sit side by side; six span 636 of the 640 design pixels.
		param1.setMargins((int)(106 * i * per), (int)(240 * per), 0, 0);
		btn.setGravity(Gravity.CENTER);
		btn.setTextSize(13.0f);
		btn.setTextColor(Color.BLACK);
		btn.setText(buttonText[i]);
		barLayout.addView(btn, param1);
		}
		
	}
	}
	/**
	 * Expects button 10100 to exist, so topBtnClick must have run. For bId 100 the off and on
	 * steps hit the same button, leaving it on. Only its look changes: no searchGenre entry is
	 * written for 100.
	 */
	public void secondBtnClick(int bId) {
		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		int width = d.getWidth();
		double per = width / 640.0f;
		Button btn10 = (Button) findViewById(10100);
		btn10.setBackgroundResource(R.drawable.border_button_off);
		Button btn1 = (Button) findViewById(bId+10000);
		btn1.setBackgroundResource(R.drawable.border_button_on);
		// These loops clear sub-row ids 10101 to 10618, which include every sub-button id this
		// method makes.
		for(int i=10601;i<10619;i++){
			this.barLayout.removeView(this.barLayout.findViewById(i));
		}
		for(int i=10501;i<10519;i++){
			this.barLayout.removeView(this.barLayout.findViewById(i));
		}
		for(int i=10401;i<10419;i++){
			this.barLayout.removeView(this.barLayout.findViewById(i));
		}
		for(int i=10301;i<10319;i++){
			this.barLayout.removeView(this.barLayout.findViewById(i));
		}
		for(int i=10201;i<10219;i++){
			this.barLayout.removeView(this.barLayout.findViewById(i));
		}
		for(int i=10101;i<10119;i++){
			this.barLayout.removeView(this.barLayout.findViewById(i));
		}
		if(bId==100){
		String[] buttonText;
		if (bId == 100) {
			if (lang == 1) {
				buttonText = new String[]{"食事処","スイーツ","その他"};
			} else if (lang == 2) {
				buttonText = new String[]{"Caf\u00e9s and Restaurants","Sweets","Others"};
			}else if (lang== 3) {
				buttonText = new String[]{"食事処","スイーツ","その他"};
			}else if (lang== 4) {
				buttonText = new String[]{"用餐處","甜品","其他"};
			}else if (lang== 5) {
				buttonText = new String[]{"식탕","스위트","기타"};
			}else {
				buttonText = new String[]{"食事処","スイーツ","その他"};
			}
		} else if (bId == 200) {
			buttonText = new String[]{"公園","レジャー","体験","登山"};
		} else if (bId == 300) {
			buttonText = new String[]{"組合","ホテル","旅館"};
		} else if (bId == 400) {
			buttonText = new String[]{"磐梯熱海","市街地","郊外","日帰り"};
		} else if (bId == 500) {
			buttonText = new String[]{"食べる","呑む","カフェ･スイーツ","その他"};
		} else {
			buttonText = new String[]{"食品","民工芸品","銘菓","地酒","その他"};
		}
		for(int i=0;i<buttonText.length;i++){
			Button btn = new Button(this);
			// For bId 100, ids are 10111, 10112 and 10113, matching genre keys 111, 112 and 113.
			btn.setId(bId+10000+11+i);
			int k = i;
			if (this.searchGenre.get(bId+11+i, 0) == 1) {
				btn.setBackgroundResource(R.drawable.border_button_on);
				} else {
				btn.setBackgroundResource(R.drawable.border_button_off);
				}
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					thirdBtnClick(bId+11+k);
				}
			});

		RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams((int)(128 * per),(int)(90 * per));
		// Up to five labels fit in one row at y=150, with the bar lowered to -155*per. More than
		// five would use two rows of six at y=20 and y=110.
		if(buttonText.length>5){
		if(i<6){
		param1.setMargins((int)((i * 128+1) * per), (int)((20) * per), 0, 0);
		}else{
		param1.setMargins((int)(((i-6) * 128+1) * per), (int)((110) * per), 0, 0);
		}
		moveBarLayout(0, (int) (-20 * per));
		}else{
		moveBarLayout(0, (int) (-155 * per));
		param1.setMargins((int)((i * 128+1)* per), (int)((150) * per), 0, 0);
		}
		btn.setGravity(Gravity.CENTER);
		btn.setTextSize(13.0f);
		btn.setTextColor(Color.BLACK);
		btn.setText(buttonText[i]);
		barLayout.addView(btn, param1);
		}
	}
	}
	/**
	 * Toggles one genre key and its button, whose id is the key plus 10000; e.g. key 112 uses
	 * button 10112. An absent key reads as 0, so the first tap selects.
	 */
	public void thirdBtnClick(int bId) {
			Button btn1 = (Button) findViewById(bId+10000);
		if (this.searchGenre.get(bId, 0) == 1) {
			btn1.setBackgroundResource(R.drawable.border_button_off);
			this.searchGenre.put(bId, 0);
		} else {
			btn1.setBackgroundResource(R.drawable.border_button_on);
			this.searchGenre.put(bId, 1);
		}
	}
	/**
	 * Sets only the top margin and zeroes the other three, replacing the bottom margin set in
	 * makeSearchBar. Less negative values show more of the bar: -430 collapsed, -245 top row, -155
	 * sub-row.
	 */
	protected void moveBarLayout(int dx, int dy) {
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) barLayout
				.getLayoutParams();
		param.setMargins(0, dy, 0, 0);
		barLayout.setLayoutParams(param);
	}
	/**
	 * Collapses the bar, then scans keys 0 to 999 in ascending order into gStr. For example,
	 * selections 300 and 112 give ["112","300"]. Keys at or above 1000 are ignored; every key made
	 * here is at most 618.
	 */
	public void loadBtnPush()
    {
		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		int width = d.getWidth();
		double per = width / 640.0f;
		moveBarLayout(0, (int) (-430 * per));
	gStr.clear();
	for (int i = 0; i < 1000; i++) {
		if (this.searchGenre.get(i, 0) == 1) {
			gStr.add(String.valueOf(i));
		}
	}
	loadData();
    }
    /**
     * Stopping here pairs with the start in onResume, which runs only while getCurrentLocation
     * returns null.
     */
    @Override
    protected void onPause() {
 
    	// 現在位置の監視を終了
		simpleLocationManager.stop();
 
    	super.onPause();
 
    }
	/**
	 * Of these callbacks, only onUpdateLocation acts: it passes each fix to the shared overlay and
	 * redraws the map.
	 */
	final class SimpleLocationManager extends BetterLocationManager {

		public SimpleLocationManager(LocationManager locationManager) {
			super(locationManager);
		}

		@Override
		protected void onLocationProviderNotAvailable() {
		}

		@Override
		protected void onLocationProgress(long duration) {
			if (getCurrentLocation() == null) {
			}
		}

		@Override
		protected void onLocationTimeout() {
			getCurrentLocation();
		}

		@Override
		protected void onUpdateLocation(Location location, int updateCount) {
			// 位置情報変化
			Log.d("itours","Update Do");
			// setCurrentLocation repopulates the overlay, so its single item moves to the new fix.
			currentLocationOverlay.setCurrentLocation(location);
			m.invalidate();
		}
	}
	/**
	 * Holds at most one item, built on demand from currentLocation; boundCenter centres the dot
	 * image on the point.
	 */
	final class CurrentLocationOverlay extends ItemizedOverlay<OverlayItem> {
		private Location currentLocation;

		public CurrentLocationOverlay() {
			super(boundCenter(MyNaviDoActivity.this.getResources().getDrawable(R.drawable.current_dot)));
			// populate must run before drawing; with no location, size() is 0 and createItem is
			// never called.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			// Coordinates are converted to microdegrees; the item has no title or snippet.
			return new OverlayItem(
					new GeoPoint((int) (currentLocation.getLatitude() * 1E6),
							(int) (currentLocation.getLongitude() * 1E6)),
					null, null);
		}

		public int size() {
			return ((currentLocation == null) ? 0 : 1);
		}

		/**
		 * Draws the accuracy circle and then the dot, in the non-shadow pass only. The radius is
		 * the pixel width of 0.01 degree of longitude times accuracy metres, divided by the metres
		 * that 0.01 degree covers. Example: 40 px, 50 m accuracy and a results[0] of 930 m give a
		 * radius of about 2.15 px.
		 */
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			if (!shadow) {
				// 精度円を描画
				if (currentLocation != null && currentLocation.hasAccuracy()) {
					// 地図の縮尺から現在位置を中心とする大きさを算出
					double testLongitude = currentLocation.getLongitude() + 0.01;

					float[] results = new float[1];

					Location
							.distanceBetween(currentLocation.getLatitude(),
									currentLocation.getLongitude(),
									currentLocation.getLatitude(),
									testLongitude, results);

					GeoPoint geoPoint = getItem(0).getPoint();
					GeoPoint testGeoPoint = new GeoPoint(geoPoint.getLatitudeE6(),
							(int) (testLongitude * 1000000));

					Projection projection = mapView.getProjection();

					Point point = projection.toPixels(geoPoint, null);
					Point testPoint = projection.toPixels(testGeoPoint, null);

					int pixels = Math.abs(point.x - testPoint.x);

					// At very low zoom, 0.01 degree can map to the same pixel; this check then
					// skips the circle instead of drawing radius zero.
					if (pixels > 0) {
						float radius = pixels
								* currentLocation.getAccuracy()
								/ results[0];

						Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

						paint.setStyle(Paint.Style.FILL);
						// A translucent fill is drawn first, then a more opaque outline of the
						// same radius.
						paint.setColor(Color.argb(0x22, 0x33, 0x99, 0xFF));

						canvas.drawCircle(point.x, point.y, radius, paint);

						paint.setStyle(Paint.Style.STROKE);
						paint.setColor(Color.argb(0xAA, 0x00, 0x66, 0xFF));

						canvas.drawCircle(point.x, point.y, radius, paint);
					}
				}

				// Drawing the base after the circle puts the dot on top; the shadow pass draws
				// nothing.
				super.draw(canvas, mapView, shadow);
			}
		}

	

		/**
		 * populate is needed after each change so the overlay re-reads size() and rebuilds its
		 * item.
		 */
		public void setCurrentLocation(Location currentLocation) {
			this.currentLocation = currentLocation;

			populate();
		}
	}
	/**
	 * Opens ShopDetailActivity for the tapped object, passing its number as a string, e.g. 42
	 * becomes "42". It uses the static ctx, so onCreate must have run first.
	 */
	public static void onObjectTap(int objectId) {
		
		Intent intent = new Intent(ctx, ShopDetailActivity.class);	
		intent.putExtra("ShopId", String.valueOf(objectId));
		intent.setAction(Intent.ACTION_VIEW);
		ctx.startActivity(intent);
	}
}
