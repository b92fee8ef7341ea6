/*
 * Shows one shop or spot. onCreate builds empty name and text views, shows a progress dialog that
 * cannot be cancelled, and starts a DataDownloadTask with returnId 7. That task calls the static
 * shopLoaded when its answer arrives. The views, dialog and task are static so that shopLoaded can
 * reach them without an instance, which means the screen created most recently is the one that
 * gets filled.
 */
package travel.itours.miyama;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/** One shop or spot, by the "ShopId" extra: its name and its other text fields. */
public class ShopDetailActivity extends Activity {
	static ProgressDialog mDialog;
	static DataDownloadTask ht;
	static TextView nameView;
	static TextView textView;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		nameView = new TextView(this);
		nameView.setTextSize(20.0f);
		layout.addView(nameView);
		textView = new TextView(this);
		layout.addView(textView);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(layout);
		setContentView(scrollView);

		int lang = YoshizouUtil.getLangId(this);
		mDialog = new ProgressDialog(this);
		mDialog.setCancelable(false);
		// Language id 1 is Japanese; every other language gets the English message.
		if (lang == 1) {
			mDialog.setMessage("データを読み込み中です");
		} else {
			mDialog.setMessage("Loading");
		}
		mDialog.show();
		// Mode 1 and the ShopId extra make up the request. The extra must be present, or getExtras
		// fails before the task starts.
		ht = new DataDownloadTask();
		ht.returnId = 7;
		ht.ctx = this;
		ht.mode = "1";
		ht.shopId = getIntent().getExtras().getString("ShopId");
		ht.appId = String.valueOf(lang);
		ht.execute();
	}

	public static void shopLoaded() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		JSONObject shop = ht.shopData.rootObject;
		try {
			nameView.setText(shop.getString("field_1001"));
			StringBuilder text = new StringBuilder();
			// Every field_ key except the name becomes one line, in key iteration order, each
			// followed by a newline. A shop with a single extra field therefore gives its text
			// plus one trailing newline.
			for (Iterator<String> keys = shop.keys(); keys.hasNext();) {
				String key = keys.next();
				if (key.startsWith("field_") && !key.equals("field_1001")) {
					text.append(shop.getString(key)).append("\n");
				}
			}
			textView.setText(text);
		} catch (JSONException e) {
			Log.d("itours", "Err:" + e);
		}
	}
}
