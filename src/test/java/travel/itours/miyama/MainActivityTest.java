/*
 * Checks the start menu by clicking its two buttons in layout order and reading which activity
 * each one asked to start. The test runner records started intents instead of launching the
 * activities.
 */
package travel.itours.miyama;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void buttonsOpenTheCourseMapAndThePhotoScreen() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The content frame's first child is the vertical layout set in onCreate, and its children
		// are the buttons in the order they were added.
		ViewGroup layout = (ViewGroup) activity.findViewById(android.R.id.content);
		ViewGroup buttons = (ViewGroup) layout.getChildAt(0);

		buttons.getChildAt(0).performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyNaviDoActivity.class.getName(), map.getComponent().getClassName());
		// Expects the cource_id resource to be 1, the same course that the map tests download.
		assertEquals("1", map.getStringExtra("CourceId"));

		buttons.getChildAt(1).performClick();
		assertEquals(WithPhotoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
