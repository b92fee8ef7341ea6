/*
 * Builds a two-button menu in code. The first button opens the course map, passing the cource_id
 * string resource as the CourceId extra; the second opens the photo screen. The buttons are added
 * in that order, and MainActivityTest clicks them by position, so reordering them breaks the test.
 */
package travel.itours.miyama;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/** The start: opens the course map of the cource_id setting, or the photo screen. */
public class MainActivity extends Activity {
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button button1 = new Button(this);
		button1.setText("コースマップ");
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, MyNaviDoActivity.class);
				// The id is read from resources each time the button is pressed and is passed as a
				// string.
				intent.putExtra("CourceId", getString(R.string.cource_id));
				startActivity(intent);
			}
		});
		layout.addView(button1);
		Button button2 = new Button(this);
		button2.setText("記念撮影");
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, WithPhotoActivity.class));
			}
		});
		layout.addView(button2);
		setContentView(layout);
	}
}
