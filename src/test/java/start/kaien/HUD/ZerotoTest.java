/*
 * Robolectric tests of the 0-to-target timing screen zeroto. A run goes Wait, then Ready once
 * there are enough satellites and a standstill fix, then Start when moving, then Finish or Best
 * record when the target speed is passed, or Retire after a drop of more than 10. The tests drive
 * it with GGA sentences and fixes through App and check the status text, the clock, the drawables
 * and the record rows the run stores.
 */
package start.kaien.HUD;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZerotoTest {
	/** Lets the run's clock tick on its own timer, then shows what it posted. */
	private static String runFor(zeroto run, long millis) throws InterruptedException {
		// A real sleep, because the clock ticks on a thread outside the looper; the idle then runs
		// the UI updates it posted.
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
		return App.text(run, R.id.mS);
	}

	private static zeroto started() {
		zeroto run = App.open(zeroto.class, R.id.zeroto);
		// Until enough satellites are reported, the screen waits.
		assertEquals("Wait", App.text(run, R.id.textR));
		App.gga("08");
		// Eight satellites and a standstill fix make it Ready.
		App.fix(0f, 0f);
		assertEquals("Ready", App.text(run, R.id.textR));
		// 5 m/s × 3.6 = 18 km/h; moving off starts the clock.
		App.fix(5f, 0f); // 18 km/h
		assertEquals("Start", App.text(run, R.id.textR));
		return run;
	}

	@Test
	public void runFromWaitToFinishStoresItsTimeAsTheBestRecord() throws InterruptedException {
		zeroto run = started();
		App.assertShows("wi3", run, R.id.satellite);
		String shown = runFor(run, 500);
		assertTrue(shown, shown.matches("\\d\\d : \\d\\d , \\d\\d"));
		assertNotEquals("00 : 00 , 00", shown);
		App.fix(30f, 0f); // 108 km/h, past the target of 100
		assertEquals("Best record", App.text(run, R.id.textR));
		// 108 km/h needs the hundreds view, red and mirrored.
		App.assertShows("r1_r", run, R.id.speed1);
		App.assertShows("rkm_r", run, R.id.measureT);
		App.fix(31f, 0f); // a second fix past the target stores nothing more
		List<List<Integer>> stored = App.rows(App.recordDb(), "select minute, second, msecond, speed, measure from record");
		assertEquals(1, stored.size());
		List<Integer> time = stored.get(0);
		// The stored run carries the target 100 and unit 0 from the settings.
		assertEquals(List.of(100, 0), time.subList(3, 5));
		// The best-record text prints the stored numbers without zero padding.
		assertEquals("Best Record  " + time.get(0) + " : " + time.get(1) + " , " + time.get(2), App.text(run, R.id.mSbest));
	}

	@Test
	public void aRunSlowerThanTheBestOfItsTargetAndUnitFinishesWithoutBestRecord() throws InterruptedException {
		// A 1 ms time for the same target and unit is faster than any real run; the mph row must
		// not count as the best.
		App.storeRecord(0, 0, 1, 100, 0);
		App.storeRecord(0, 0, 0, 100, 1);
		zeroto run = started();
		runFor(run, 500);
		App.fix(30f, 0f);
		assertEquals("Finish", App.text(run, R.id.textR));
		assertEquals("", App.text(run, R.id.mSbest));
		// Two seeded rows plus the new one: a slower run is still stored.
		assertEquals(3, App.rows(App.recordDb(), "select _id from record").size());
	}

	@Test
	public void aDropOfMoreThanTenRetiresAndRetryWaitsAgain() throws InterruptedException {
		zeroto run = started();
		App.fix(15f, 0f); // 54 km/h
		// 12.2223 × 3.6 = 44.0003, which truncates to 44, exactly ten below 54, so the run goes
		// on.
		App.fix(12.2223f, 0f); // 44: exactly ten less goes on
		assertEquals("Start", App.text(run, R.id.textR));
		// 9.1667 × 3.6 = 33.0001, so 33, a drop of 21 from the last 54, which retires the run.
		App.fix(9.1667f, 0f); // 33
		assertEquals("Retire", App.text(run, R.id.textR));
		String stopped = runFor(run, 0);
		// The stopped clock shows the same text 300 ms later.
		assertEquals(stopped, runFor(run, 300));
		App.fix(30f, 0f); // past the target after the retire
		assertEquals("Retire", App.text(run, R.id.textR));
		// A retired run stores nothing, even once it passes the target.
		assertEquals(0, App.rows(App.recordDb(), "select _id from record").size());
		run.findViewById(R.id.retry).performClick();
		assertEquals("Wait", App.text(run, R.id.textR));
		App.fix(0f, 0f);
		assertEquals("Ready", App.text(run, R.id.textR));
	}

	@Test
	public void aRecreatedRunStopsItsClockAndHearsNoMore() throws InterruptedException {
		// Threads that existed before the run are left out, so only the run's own timer is
		// checked.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		zeroto run = started();
		run.recreate(); // as on a turn of the screen
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread clock : Thread.getAllStackTraces().keySet()) {
			if (clock.getName().startsWith("Timer") && !before.contains(clock)) {
				// Waits up to a second for the timer thread to end.
				clock.join(1000);
				assertFalse(clock.isAlive());
			}
		}
		App.gga("03");
		App.fix(30f, 0f);
		// The replaced instance keeps wi3 and the 18 km/h ones digit, so neither the
		// three-satellite sentence nor the 108 km/h fix reached it.
		App.assertShows("wi3", run, R.id.satellite);
		App.assertShows("g8_r", run, R.id.speed2);
	}

	@Test
	public void oneOrTwoSatellitesSayTheSignalIsWeak() {
		zeroto run = App.open(zeroto.class, R.id.zeroto);
		// Two satellites hold the run at Wait and show the weak-signal text; three are enough for
		// Ready.
		App.gga("02");
		App.fix(0f, 0f);
		assertEquals("Wait", App.text(run, R.id.textR));
		assertEquals("GPS signal is weak.", App.text(run, R.id.statusR));
		App.gga("03");
		App.fix(0f, 0f);
		assertEquals("Ready", App.text(run, R.id.textR));
	}

	@Test
	public void recordButtonStopsTheUpdatesAndOpensTheRecords() {
		zeroto run = App.open(zeroto.class, R.id.zeroto);
		Intent in = App.tap(run, R.id.record);
		assertEquals(record_.class.getName(), in.getComponent().getClassName());
		// The records screen gets the same DBDATA the main screen passed in.
		assertArrayEquals(new int[] {0, 60, 80, 100, 0}, in.getIntArrayExtra("DBDATA"));
		assertTrue(run.isFinishing());
		App.gga("08");
		App.fix(0f, 0f);
		// Eight satellites and a standstill fix would make a listening screen Ready, so Wait shows
		// the updates stopped.
		assertEquals("Wait", App.text(run, R.id.textR));
	}
}
