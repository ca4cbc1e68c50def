/*
 * Opens record.db through SQLiteOpenHelper and creates its record table: one row per finished run,
 * holding minute, second, millisecond, target speed and unit, with an autoincremented _id.
 */
package start.kaien.HUD;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class recordDB extends SQLiteOpenHelper {

  public recordDB(Context context, int version) {
    super(context, "record.db", null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE record ( _id INTEGER PRIMARY KEY AUTOINCREMENT," + " minute INTEGER,second INTEGER,msecond INTEGER,speed INTEGER,measure INTEGER);");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // An upgrade drops every stored time before onCreate makes the table again, empty.
    db.execSQL("DROP TABLE IF EXISTS record");
    onCreate(db);
  }
}
