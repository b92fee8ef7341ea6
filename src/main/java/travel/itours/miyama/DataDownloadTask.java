/*
 * Fetches one JSON answer from the server in the background and, back on the main thread, parses
 * it and routes it by returnId. The caller fills the public fields before execute. onPreExecute
 * builds the query from them, doInBackground reads the whole body as UTF-8, and onPostExecute
 * stores the parsed object in shopData.rootObject before calling the static hook of the waiting
 * screen. A failed request yields null, and then no hook is called.
 */
package travel.itours.miyama;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the tour data server (the server_url setting) and hands the answer to the screen that
 * returnId names: 13 a course, 5 the shops of the searched genres, 42 the photo overlay of a
 * position, 7 one shop.
 */
public class DataDownloadTask extends AsyncTask<Void, Void, String> {
	public Context ctx;
	public int returnId;
	public String mode;
	public String shopId;
	public String appId;
	public String searchLat;
	public String searchLon;
	/**
	 * Static, so the genres chosen on one screen go into the genre parameter of every later task
	 * until the list is changed.
	 */
	public static List<String> searchGenre = new ArrayList<String>();
	public shopDataObject shopData = new shopDataObject();
	private String url;

	@Override
	protected void onPreExecute() {
		// Fields that were never set are concatenated as the text null. The genre list is joined
		// with commas, so genres 11 and 12 give genre=11,12.
		url = ctx.getString(R.string.server_url) + "?return_id=" + returnId + "&mode=" + mode
				+ "&app_id=" + appId + "&id=" + shopId + "&lat=" + searchLat + "&lon=" + searchLon
				+ "&genre=" + TextUtils.join(",", searchGenre);
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// The whole body is collected before decoding, so a multibyte character split across
			// two reads is still decoded intact.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.d("itours", "Err:" + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			return;
		}
		try {
			shopData.rootObject = new JSONObject(result);
			if (returnId == 13) {
				// Stores the course under the id this task sent, then lets the map screen draw it.
				courceDataObject.shopData.put(shopId, shopData.rootObject);
				MyNaviDoActivity.courceLoaded();
			} else if (returnId == 5) {
				JSONArray shops = shopData.rootObject.getJSONArray("shops");
				// Both statics are cleared first, so the result replaces the previous search
				// instead of adding to it. A JSON error partway through leaves only the shops read
				// so far.
				shopDataObject.shopList.clear();
				shopDataObject.shopData.clear();
				for (int i = 0; i < shops.length(); i++) {
					JSONObject shop = shops.getJSONObject(i);
					shopDataObject.shopList.add(shop.getString("id"));
					shopDataObject.shopData.put(shop.getString("id"), shop);
				}
				MyNaviDoActivity.shopShop();
			} else if (returnId == 42) {
				WithPhotoActivity.searchDone();
			} else if (returnId == 7) {
				ShopDetailActivity.shopLoaded();
			}
		} catch (JSONException e) {
			Log.d("itours", "Err:" + e);
		}
	}
}
