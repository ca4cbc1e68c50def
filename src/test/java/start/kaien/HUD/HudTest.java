/*
 * Robolectric tests of the head-up display screen. Each one opens go_hud from the main screen and
 * then feeds it GPS fixes or GGA sentences through App. Drawables are told apart by colour. The
 * digits show up as drawables named by colour row (g, b or r), digit and an optional _r for the
 * mirrored view, and the tests check which one each view holds for a given speed, bearing,
 * satellite count and time of day.
 */
package start.kaien.HUD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HudTest {
	/**
	 * Views in this order: the reversed clock string in assertClock is indexed against them.
	 */
	private static final int[] CLOCK = {R.id.Hours1, R.id.Hours2, R.id.Minutes1, R.id.Minutes2};

	private static String now() {
		// Local time of the test machine, the same clock the screen formats.
		return new SimpleDateFormat("HH:mm").format(new Date());
	}

	/** Sends the fix again should the minute turn meanwhile, and returns the time that it shows. */
	private static String fixAtClock(float metresPerSecond, float bearing) {
		String time;
		do {
			time = now();
			App.fix(metresPerSecond, bearing);
		} while (!time.equals(now()));
		return time;
	}

	private static void assertSpeed(go_hud hud, String left, String right) {
		App.assertShows(left, hud, R.id.speed2);
		App.assertShows(right, hud, R.id.speed3);
		// Two-digit speeds hide the hundreds view. Without mirroring, speed2 holds the ones digit
		// and speed3 the tens.
		assertEquals(View.GONE, hud.findViewById(R.id.speed1).getVisibility());
	}

	/** The four clock views, Hours1 to Minutes2, show these digits in the middle colour row. */
	private static void assertClock(go_hud hud, String digits, String suffix) {
		for (int i = 0; i < CLOCK.length; i++) {
			// For example, digits "4312" checks Hours1 against b4, Hours2 against b3, and so on.
			App.assertShows("b" + digits.charAt(i) + suffix, hud, CLOCK[i]);
		}
	}

	@Test
	public void fixShowsKmhDigitsInTheMiddleRowWithUnitClockAndCompass() {
		go_hud hud = App.open(go_hud.class, R.id.criteria);
		App.assertShows("g0", hud, R.id.speed3);
		// 20 m/s × 3.6 = 72 km/h, which lies above the first threshold of 60 and at or below the
		// second of 80, so blue digits 2 and 7.
		String time = fixAtClock(20f, 90f); // 72 km/h, between 60 and 80
		assertSpeed(hud, "b2", "b7");
		App.assertShows("bkm", hud, R.id.measureT);
		App.assertShows("be", hud, R.id.bearing);
		App.assertShows("bb", hud, R.id.timequ);
		// Unmirrored, the views hold the time reversed: for 12:34 Hours1 shows b4 and Minutes2
		// shows b1.
		assertClock(hud, "" + time.charAt(4) + time.charAt(3) + time.charAt(1) + time.charAt(0), "");
	}

	@Test
	public void fixShowsMphAboveTheSecondThresholdInTheLastRow() {
		App.storeSettings(1, 60, 80, 100);
		go_hud hud = App.open(go_hud.class, R.id.criteria);
		// 40 m/s × 3.6 = 144 km/h ÷ 1.609 ≈ 89.48 mph, which shows as 89, above 80 and so red.
		App.fix(40f, 180f); // 89.48 mph
		assertSpeed(hud, "r9", "r8");
		App.assertShows("rmile", hud, R.id.measureT);
		App.assertShows("rs", hud, R.id.bearing);
	}

	@Test
	public void speedIsTruncatedAndEachThresholdBelongsToTheRowBelowIt() {
		go_hud hud = App.open(go_hud.class, R.id.criteria);
		// 16.66 × 3.6 = 59.976 truncates to 59. Next, 16.6667 gives 60.0001, so 60, still green,
		// and 16.9445 gives 61.0002, so 61, blue.
		App.fix(16.66f, 0f); // 59.976 km/h
		assertSpeed(hud, "g9", "g5");
		App.fix(16.6667f, 0f);
		assertSpeed(hud, "g0", "g6");
		App.fix(16.9445f, 0f);
		assertSpeed(hud, "b1", "b6");
		// 22.2223 gives 80.0003, so 80, still blue; 22.5 gives exactly 81, red.
		App.fix(22.2223f, 0f);
		assertSpeed(hud, "b0", "b8");
		App.fix(22.5f, 0f);
		assertSpeed(hud, "r1", "r8");
	}

	@Test
	public void compassSectorsIncludeTheirUpperEdge() {
		go_hud hud = App.open(go_hud.class, R.id.criteria);
		// Pairs a bearing on a sector edge with one half a degree past it: 20 is still n, 20.5 is
		// already ne.
		float[] bearings = {20f, 20.5f, 60f, 60.5f, 120f, 120.5f, 160f, 160.5f, 200f, 200.5f, 240f, 240.5f, 300f, 300.5f, 340f, 340.5f};
		String[] sectors = {"gn", "gne", "gne", "ge", "ge", "gse", "gse", "gs", "gs", "gsw", "gsw", "gw", "gw", "gnw", "gnw", "gn"};
		for (int i = 0; i < bearings.length; i++) {
			App.fix(5f, bearings[i]);
			App.assertShows(sectors[i], hud, R.id.bearing);
		}
	}

	@Test
	public void satelliteIconFollowsTheGgaCountAndAnEmptyFieldKeepsIt() {
		go_hud hud = App.open(go_hud.class, R.id.criteria);
		// Three or fewer satellites give wi0, each extra one steps the icon up, and an empty count
		// leaves the last icon in place.
		String[] counts = {"03", "04", "05", "06", ""};
		String[] icons = {"wi0", "wi1", "wi2", "wi3", "wi3"};
		for (int i = 0; i < counts.length; i++) {
			App.gga(counts[i]);
			App.assertShows(icons[i], hud, R.id.satellite);
		}
	}

	@Test
	public void tapOnTheSatelliteMirrorsFromTheNextFixAndBackStopsTheUpdates() {
		go_hud hud = App.open(go_hud.class, R.id.criteria);
		hud.findViewById(R.id.satellite).performClick();
		String time = fixAtClock(20f, 90f);
		// Mirrored, the digit views swap sides and every drawable takes its _r form.
		assertSpeed(hud, "b7_r", "b2_r");
		App.assertShows("bkm_r", hud, R.id.measureT);
		App.assertShows("be_r", hud, R.id.bearing);
		// The view between hours and minutes stays the same drawable when mirrored.
		App.assertShows("bb", hud, R.id.timequ);
		// Mirrored, the clock reads in normal order, 12:34 as b1_r, b2_r, b3_r, b4_r.
		assertClock(hud, "" + time.charAt(0) + time.charAt(1) + time.charAt(3) + time.charAt(4), "_r");
		hud.findViewById(R.id.satellite).performClick();
		// A second tap turns the mirror off again.
		App.fix(20f, 90f);
		assertSpeed(hud, "b2", "b7");

		hud.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(hud.isFinishing());
		App.fix(5f, 90f);
		// After back, a 5 m/s fix would show 18, so seeing 72 still proves the finished screen no
		// longer listens.
		assertSpeed(hud, "b2", "b7");
	}

	@Test
	public void aRecreatedHudHearsNoMoreFixesOrSentences() {
		go_hud hud = App.open(go_hud.class, R.id.criteria);
		// The old instance is the one checked: it must not react once it has been replaced.
		hud.recreate(); // as on a turn of the screen
		shadowOf(Looper.getMainLooper()).idle();
		App.fix(20f, 90f);
		App.gga("06");
		// Still the startup drawables, so neither the 72 km/h fix nor the six-satellite sentence
		// reached it.
		App.assertShows("g0", hud, R.id.speed3);
		App.assertShows("wi0", hud, R.id.satellite);
	}
}
