/*
 * Test helpers that drive the app the way a user and the GPS would. Screens are reached through
 * the main screen, so each one gets the Intent extras that the main screen adds. GPS fixes and
 * NMEA sentences go through Robolectric's shadow location manager, and the main looper is idled
 * after each one, so the app's listeners have run before a test asserts. The database helpers open
 * the app's own helper classes at version 1 on the test application, run one statement and close
 * again, so tests can seed or inspect rows around what the screens write.
 */
package start.kaien.HUD;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Joins the screens as the app does, and feeds the GPS through Robolectric's location manager. */
final class App {
	/**
	 * Static and never reset, so every fix lies 0.001 degree of latitude beyond the last one,
	 * whichever test sent it.
	 */
	private static int fixes;

	/** Taps a view and returns the Intent that the screen started. */
	static Intent tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Gives null if the click started nothing.
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Starts the main screen, taps one of its entries and starts the screen that it asked for. */
	static <T extends Activity> T open(Class<T> screen, int entry) {
		Intent in = tap(Robolectric.setupActivity(AndroHUDActivity.class), entry);
		// Fails the test at once if the entry leads to another screen.
		assertEquals(screen.getName(), in.getComponent().getClassName());
		// Building from the tapped Intent hands the new screen the extras the main screen put in,
		// such as DBDATA.
		return Robolectric.buildActivity(screen, in).setup().get();
	}

	static LocationManager gps() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** One GPS fix a second later and a little further on than the last one. */
	static void fix(float metresPerSecond, float bearing) {
		// Moving the looper's clock on one second first makes this fix's elapsed realtime a second
		// later than the last one's.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(++fixes * 0.001);
		fix.setSpeed(metresPerSecond);
		fix.setBearing(bearing);
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(gps()).simulateLocation(fix);
		// Runs the listener callbacks that the simulated fix posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A GGA sentence with the given satellites-in-use field. */
	static void gga(String satellites) {
		// The satellites-in-use field is the seventh field after $GPGGA, so "08" gives a fix with
		// eight satellites and "" leaves the field empty.
		shadowOf(gps()).simulateNmeaMessage("$GPGGA,123519,4807.038,N,01131.000,E,1," + satellites + ",0.9,545.4,M,46.9,M,,*47", 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Each placeholder image has its own solid colour, so the colour tells which one a view shows. */
	static void assertShows(String drawable, Activity screen, int id) {
		ImageView view = screen.findViewById(id);
		// Looks the drawable up by name in the app's package and takes its top-left pixel as the
		// colour to match.
		int expected = BitmapFactory.decodeResource(screen.getResources(), screen.getResources().getIdentifier(drawable, "drawable", "start.kaien.HUD")).getPixel(0, 0);
		assertEquals(View.VISIBLE, view.getVisibility());
		// Comparing hex strings makes a failure print both colours readably, labelled with the
		// drawable's name.
		assertEquals(drawable, Integer.toHexString(expected), Integer.toHexString(((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0)));
	}

	static void exec(SQLiteOpenHelper db, String sql, Object... args) {
		db.getWritableDatabase().execSQL(sql, args);
		// Closing after each statement leaves no connection open between the test and the screen
		// it drives.
		db.close();
	}

	/** The rows of a query, each as its int columns. */
	static List<List<Integer>> rows(SQLiteOpenHelper db, String sql, String... args) {
		List<List<Integer>> rows = new ArrayList<>();
		// Arguments bind as strings. The try block closes the cursor even when reading fails.
		try (Cursor cur = db.getReadableDatabase().rawQuery(sql, args)) {
			while (cur.moveToNext()) {
				List<Integer> row = new ArrayList<>();
				for (int i = 0; i < cur.getColumnCount(); i++) {
					// Every column is read with getInt, so only integer columns give meaningful
					// values.
					row.add(cur.getInt(i));
				}
				rows.add(row);
			}
		}
		db.close();
		return rows;
	}

	static settingDB settingDb() {
		return new settingDB(RuntimeEnvironment.getApplication(), 1);
	}

	static recordDB recordDb() {
		return new recordDB(RuntimeEnvironment.getApplication(), 1);
	}

	/** Stores a settings row before the main screen first reads the table. */
	static void storeSettings(int measure, int color1lev, int color2lev, int zero) {
		// A null first value lets SQLite pick the row id.
		exec(settingDb(), "INSERT INTO setting VALUES (null, ?, ?, ?, ?)", measure, color1lev, color2lev, zero);
	}

	static void storeRecord(int minute, int second, int msecond, int speed, int measure) {
		exec(recordDb(), "INSERT INTO record VALUES (null, ?, ?, ?, ?, ?)", minute, second, msecond, speed, measure);
	}

	/** The stored settings: measure, color1lev, color2lev, zero. */
	static List<Integer> settings() {
		// Only the first row counts, and get(0) throws if the table is still empty.
		return rows(settingDb(), "select measure, color1lev, color2lev, zero from setting").get(0);
	}
}
