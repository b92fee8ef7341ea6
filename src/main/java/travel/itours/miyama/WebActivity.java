/*
 * Fills the screen with a web view and loads the address passed in the url extra when the activity
 * is created.
 */
package travel.itours.miyama;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows the page of the "url" extra. */
public class WebActivity extends Activity {
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
