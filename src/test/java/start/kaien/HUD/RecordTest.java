/*
 * Robolectric tests of the records screen record_. They seed the record table through App, open
 * the screen from the main screen and check the ten row texts (view ids 10 to 19) and the delete
 * buttons (view ids 0 to 9), and what is left in the table.
 */
package start.kaien.HUD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
	private static int count(int speed, int measure) {
		// rawQuery binds only strings, so the numbers go in as text.
		return App.rows(App.recordDb(), "select _id from record where speed = ? and measure = ?", "" + speed, "" + measure).size();
	}

	@Test
	public void listsTheTenBestDistinctTimesFastestFirstAndTrimsTheRest() {
		// Twelve km/h runs to 100: second 2 twice, and 10 with minute 1, making 1:10,05 the
		// slowest.
		int[] seconds = {9, 2, 11, 5, 1, 10, 3, 7, 2, 6, 4, 8};
		for (int s : seconds) {
			App.storeRecord(s == 10 ? 1 : 0, s, 5, 100, 0);
		}
		// Other unit and other target: these must neither show up nor be trimmed.
		App.storeRecord(0, 0, 1, 100, 1);
		App.storeRecord(0, 0, 1, 50, 0);
		record_ list = App.open(record_.class, R.id.record);
		assertEquals("Zero to 100 km/H", App.text(list, R.id.seted));
		// The ten kept rows hold nine distinct times, because 00:02,05 is stored twice, so the
		// tenth line is a placeholder.
		String[] rows = {"   00:01,05", "   00:02,05", "   00:03,05", "   00:04,05", "   00:05,05", "   00:06,05", "   00:07,05", "   00:08,05", "   00:09,05", "   -- : --,--"};
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], App.text(list, i + 10));
		}
		// The placeholder row gets no delete button.
		assertNull(list.findViewById(9));
		assertEquals(10, count(100, 0));
		// Trimming keeps exactly ten rows, and 0:11 and 1:10 are gone.
		assertEquals(List.of(List.of(0, 9)), App.rows(App.recordDb(), "select max(minute), max(second) from record where speed = 100 and measure = 0"));
		assertEquals(1, count(100, 1));
		assertEquals(1, count(50, 0));
	}

	@Test
	public void anEmptyListInMphShowsPlaceholdersWithoutDelete() {
		App.storeSettings(1, 60, 80, 70);
		// Target 70 in km/h, while the settings ask for 70 mph, so it must not be listed.
		App.storeRecord(0, 4, 0, 70, 0);
		record_ list = App.open(record_.class, R.id.record);
		assertEquals("Zero to 70 mph", App.text(list, R.id.seted));
		for (int i = 0; i < 10; i++) {
			assertEquals("   -- : --,--", App.text(list, i + 10));
			assertNull(list.findViewById(i));
		}
	}

	@Test
	public void deleteRemovesThatTimeForThisTargetAndUnit() {
		App.storeRecord(0, 5, 20, 100, 0);
		// The same time is stored twice, and one delete must remove both rows.
		App.storeRecord(0, 5, 20, 100, 0);
		App.storeRecord(0, 6, 0, 100, 0);
		App.storeRecord(0, 5, 20, 100, 1);
		App.storeRecord(0, 5, 20, 50, 0);
		record_ list = App.open(record_.class, R.id.record);
		list.findViewById(0).performClick();
		// The deleted line reads Deleted and loses its button, and the next line keeps its place.
		assertEquals("   Deleted", App.text(list, 10));
		assertEquals(View.GONE, list.findViewById(0).getVisibility());
		assertEquals("   00:06,00", App.text(list, 11));
		// Only the 0:06 row remains for this target and unit.
		assertEquals(List.of(List.of(6)), App.rows(App.recordDb(), "select second from record where speed = 100 and measure = 0"));
		assertEquals(1, count(100, 1));
		assertEquals(1, count(50, 0));
	}
}
