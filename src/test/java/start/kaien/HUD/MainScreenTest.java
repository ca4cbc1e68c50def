/*
 * Robolectric tests of the launcher screen AndroHUDActivity. They check what it stores in and
 * reads back from the setting table, the GPS-off dialog it raises when it starts, and the DBDATA
 * int array it puts into the Intent for each screen it opens.
 */
package start.kaien.HUD;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import com.google.ads.AdView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Test
	public void firstStartStoresTheDefaultRowAndShowsItsTarget() {
		AndroHUDActivity main = Robolectric.setupActivity(AndroHUDActivity.class);
		// On a first start, with an empty table, the screen writes the defaults: measure 0 (km/h),
		// thresholds 60 and 80, target 100.
		assertEquals(List.of(0, 60, 80, 100), App.settings());
		assertEquals("0 to 100 Km/h", App.text(main, R.id.zeroto));
		assertTrue(main.findViewById(R.id.AdMobView) instanceof AdView);
		// With the GPS provider left enabled, no dialog is shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void gpsOffAsksToChangeTheSettingAndOkOpensTheLocationSettings() {
		// Disabled before the activity is set up, so its check at startup sees the GPS as off.
		shadowOf(App.gps()).setProviderEnabled("gps", false);
		AndroHUDActivity main = Robolectric.setupActivity(AndroHUDActivity.class);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS status OFF", shadowOf(dialog).getTitle().toString());
		assertEquals("Change Setting?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that the positive button posted before the started activity is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void eachEntryOpensItsScreenWithTheSettings() {
		AndroHUDActivity main = Robolectric.setupActivity(AndroHUDActivity.class);
		int[] entries = {R.id.criteria, R.id.set, R.id.zeroto, R.id.record};
		Class<?>[] screens = {go_hud.class, set.class, zeroto.class, record_.class};
		for (int i = 0; i < entries.length; i++) {
			Intent in = App.tap(main, entries[i]);
			assertEquals(screens[i].getName(), in.getComponent().getClassName());
			// DBDATA is the four settings in table order followed by a fifth value, 0 here.
			assertArrayEquals(new int[] {0, 60, 80, 100, 0}, in.getIntArrayExtra("DBDATA"));
		}
	}

	@Test
	public void backOnTheMainScreenReadsChangedSettings() {
		ActivityController<AndroHUDActivity> main = Robolectric.buildActivity(AndroHUDActivity.class).setup();
		// Changes the table behind the running screen's back.
		App.exec(App.settingDb(), "UPDATE setting SET measure = ?, zero = ?", 1, 50);
		// Going through stop and restart makes the screen read the table again, so the text and
		// DBDATA follow the update.
		main.pause().stop().restart().resume();
		assertEquals("0 to 50 mph", App.text(main.get(), R.id.zeroto));
		assertArrayEquals(new int[] {1, 60, 80, 50, 0}, App.tap(main.get(), R.id.criteria).getIntArrayExtra("DBDATA"));
	}
}
