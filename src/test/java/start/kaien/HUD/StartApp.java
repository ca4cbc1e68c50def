/*
 * Starts the launcher activity under Robolectric and prints its view tree to standard output, one
 * view per line.
 */
package start.kaien.HUD;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start (README): runs the launcher activity in Robolectric and prints its main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		AndroHUDActivity main = Robolectric.setupActivity(AndroHUDActivity.class);
		show(main.findViewById(android.R.id.content), "");
	}

	private static void show(View view, String indent) {
		// Views without an id print no name, since only a real id can be resolved to an entry
		// name.
		String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
		// A TextView also prints its text, so labels such as the zeroto target show up.
		System.out.println(indent + view.getClass().getSimpleName() + id + (view instanceof TextView ? ": " + ((TextView) view).getText() : ""));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Each level of depth indents by two more spaces.
				show(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
