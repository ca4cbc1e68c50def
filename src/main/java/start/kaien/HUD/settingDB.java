/*
 * Opens or creates setting.db, which holds one setting table with the unit, two colour thresholds
 * and the target speed.
 */
package start.kaien.HUD;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class settingDB extends SQLiteOpenHelper {

  public settingDB(Context context, int version) {
    // The version argument is not passed on; the helper always opens schema version 1.
    super(context, "setting.db", null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE setting ( _id INTEGER PRIMARY KEY AUTOINCREMENT," + " measure INTEGER,color1lev INTEGER,color2lev INTEGER,zero INTEGER);");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVirsion, int newVerSion) {
    db.execSQL("DROP TABLE IF EXISTS setting");
    onCreate(db);
  }
}
