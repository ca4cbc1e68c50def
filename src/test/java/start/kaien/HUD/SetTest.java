/*
 * Robolectric tests of the settings screen set. They move its seek bars and unit buttons, read the
 * seven range labels, and check what submit or cancel leaves in the setting table and what the
 * main screen then shows.
 */
package start.kaien.HUD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioGroup;
import android.widget.SeekBar;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SetTest {
	/**
	 * Labels in pairs: green row from and to, blue from and to, red from, then the 0-to-target
	 * range.
	 */
	private static final int[] LABELS = {R.id.seektt1, R.id.seektt1_2, R.id.seektt2, R.id.seektt2_2, R.id.seektt3, R.id.zerott1, R.id.zerott1_2};

	private static void assertLabels(set screen, String... labels) {
		String[] shown = new String[LABELS.length];
		for (int i = 0; i < LABELS.length; i++) {
			shown[i] = App.text(screen, LABELS[i]);
		}
		assertEquals(Arrays.asList(labels), Arrays.asList(shown));
	}

	private static void move(set screen, int bar, int progress) {
		((SeekBar) screen.findViewById(bar)).setProgress(progress);
	}

	@Test
	public void showsTheStoredSettingsWithTheirLabels() {
		App.storeSettings(1, 50, 90, 120);
		set screen = App.open(set.class, R.id.set);
		assertEquals(R.id.mi, ((RadioGroup) screen.findViewById(R.id.sMeasure)).getCheckedRadioButtonId());
		// With thresholds 50 and 90 each row starts one above the last threshold: 51 and 91.
		assertLabels(screen, "0 mph", "50 mph", "51 mph", "90 mph", "91 mph", "0 mph", "120 mph");
	}

	@Test
	public void barsAndUnitChangeTheLabelsAndSubmitStoresThemForTheMainScreen() {
		ActivityController<AndroHUDActivity> main = Robolectric.buildActivity(AndroHUDActivity.class).setup();
		set screen = Robolectric.buildActivity(set.class, App.tap(main.get(), R.id.set)).setup().get();
		assertLabels(screen, "0 km/H", "60 km/H", "61 km/H", "80 km/H", "81 km/H", "0 km/H", "100 km/H");
		// With the first threshold at 60, progress 29 on the second bar gives 90, one more than 60
		// + 29.
		move(screen, R.id.seek2, 29);
		// Progress 5 on the target bar gives a target of 50.
		move(screen, R.id.zero, 5);
		screen.findViewById(R.id.mi).performClick();
		// Switching the unit changes only the unit text, not the numbers.
		assertLabels(screen, "0 mph", "60 mph", "61 mph", "90 mph", "91 mph", "0 mph", "50 mph");
		screen.findViewById(R.id.submit).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(List.of(1, 60, 90, 50), App.settings());
		// The main screen reads the stored row again on restart.
		main.pause().stop().restart().resume();
		assertEquals("0 to 50 mph", App.text(main.get(), R.id.zeroto));
	}

	@Test
	public void theFirstBarCarriesTheSecondThresholdByItsGap() {
		set screen = App.open(set.class, R.id.set);
		// The second threshold keeps its gap of 20: moving the first from 60 to 40 brings it from
		// 80 to 60.
		move(screen, R.id.seek1, 40);
		assertLabels(screen, "0 km/H", "40 km/H", "41 km/H", "60 km/H", "61 km/H", "0 km/H", "100 km/H");
		screen.findViewById(R.id.submit).performClick();
		assertEquals(List.of(0, 40, 60, 100), App.settings());
		// A fresh screen shows the stored values, so the moved second threshold was stored, not
		// just shown.
		assertLabels(App.open(set.class, R.id.set), "0 km/H", "40 km/H", "41 km/H", "60 km/H", "61 km/H", "0 km/H", "100 km/H");
	}

	@Test
	public void cancelStoresNothing() {
		set screen = App.open(set.class, R.id.set);
		move(screen, R.id.seek1, 40);
		move(screen, R.id.zero, 5);
		screen.findViewById(R.id.mi).performClick();
		screen.findViewById(R.id.cancle).performClick();
		assertTrue(screen.isFinishing());
		// The defaults that the main screen stored are left untouched.
		assertEquals(List.of(0, 60, 80, 100), App.settings());
	}
}
