/*
 * Main menu screen that reads a saved settings row, shows a speed target and opens the other
 * screens. onCreate shows the layout, checks that GPS is enabled, and attaches one click listener
 * to four text views. It then calls setDB, which fills dbData from the setting table, updates the
 * 0-to label and requests an ad. Each tap starts another activity with dbData attached as the
 * "DBDATA" extra. onRestart calls setDB again, so the values are refreshed when the user returns.
 */
package start.kaien.HUD;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class AndroHUDActivity extends Activity implements AdListener {
	private SQLiteDatabase db;
	private settingDB setDb;
	private Cursor cur;
	/**
	 * Holds columns 1 to 4 of the setting row, skipping column 0 (the id); index 0 is the unit
	 * flag and index 3 is the target speed.
	 */
	private int[] dbData;
	private TextView cr, set, zeroto, record;
	private LinearLayout lay1, lay2;
	private AdView admob;
	private View.OnClickListener clickMe = new View.OnClickListener() {
		public void onClick(View v) {
			Intent in = null;
			if (v.getId() == R.id.record) {
				in = new Intent(AndroHUDActivity.this, record_.class);
			} else if (v.getId() == R.id.criteria) {
				in = new Intent(AndroHUDActivity.this, go_hud.class);
			} else if (v.getId() == R.id.zeroto) {
				in = new Intent(AndroHUDActivity.this, zeroto.class);
			} else if (v.getId() == R.id.set) {
				in = new Intent(AndroHUDActivity.this, set.class);
			}
			// Every target screen receives the same array as it stood after the last setDB call.
			in.putExtra("DBDATA", dbData);
			startActivity(in);
		}

	};
	
	private void setDB() throws NullPointerException {
		db = setDb.getReadableDatabase();
		cur = db.rawQuery("select * from setting", null);
		// An empty table gets a default row: unit 0 (km/h) and speeds 60, 80 and 100, so the label
		// reads "0 to 100 Km/h".
		if (cur.getCount() == 0) {
			db = setDb.getWritableDatabase();
			db.execSQL("INSERT INTO setting VALUES (null,0,60,80,100);");
		}
		setDb.close();
		cur.close();

		// The table is opened and read a second time so that a row inserted just above is
		// included.
		db = setDb.getReadableDatabase();
		cur = db.rawQuery("select * from setting", null);
		// The array is sized by the query's column count, which must be at least 4 for the writes
		// below; with several rows, the last row read wins.
		dbData = new int[cur.getColumnCount()];
		while (cur.moveToNext()) {
			dbData[0] = cur.getInt(1);
			dbData[1] = cur.getInt(2);
			dbData[2] = cur.getInt(3);
			dbData[3] = cur.getInt(4);
		}
		setDb.close();
		cur.close();
		setText();
		admob=(AdView)findViewById(R.id.AdMobView);
	    admob.loadAd(new AdRequest());
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		// The settingDB helper must exist before setDB runs at the end of onCreate.
		setDb = new settingDB(AndroHUDActivity.this, 1);
		checkGpsService();

		cr = (TextView) findViewById(R.id.criteria);
		set = (TextView) findViewById(R.id.set);
		zeroto = (TextView) findViewById(R.id.zeroto);
		record = (TextView) findViewById(R.id.record);

		cr.setOnClickListener(clickMe);
		set.setOnClickListener(clickMe);
		zeroto.setOnClickListener(clickMe);
		record.setOnClickListener(clickMe);

		lay1 = (LinearLayout) findViewById(R.id.lay1);
		lay2 = (LinearLayout) findViewById(R.id.lay2);

		lay1.setBackgroundResource(R.drawable.de);
		lay2.setBackgroundResource(R.drawable.de);
		record.setBackgroundResource(R.drawable.de);
		set.setBackgroundResource(R.drawable.de);
		setDB();
	}

	public void setText() {
		String unit = "Km/h";
		// Only the value 1 selects mph; any other value keeps km/h.
		if (dbData[0] == 1)
			unit = "mph";
		zeroto.setText("0 to " + dbData[3] + " " + unit);
	}

	private boolean checkGpsService() {
		String gps = Settings.Secure.getString(
				AndroHUDActivity.this.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		// The secure setting lists the enabled location providers; when "gps" is missing, a dialog
		// offers to open the location settings screen.
		if (gps.indexOf("gps", 0) < 0) {
			AlertDialog.Builder gsDialog = new AlertDialog.Builder(
					AndroHUDActivity.this);
			gsDialog.setTitle("GPS status OFF");
			gsDialog.setMessage("Change Setting?");
			// open the location settings screen so the user can enable GPS
			gsDialog.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							startActivity(intent);
						}
					}).create().show();
			return false;
		} else {
			return true;
		}
	}

	public void onRestart() {
		super.onRestart();
		// Rereads the table so the label and dbData show any change made while the user was away.
		setDB();

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			ActivityManager Am = (ActivityManager) this
					.getSystemService(Context.ACTIVITY_SERVICE);
			Am.restartPackage(this.getPackageName());
			break;
		case KeyEvent.KEYCODE_BACK:
			// Back ends the whole process rather than only finishing this screen.
			System.exit(0);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onDismissScreen(Ad arg0) {
	}

	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
	}

	public void onLeaveApplication(Ad arg0) {
	}

	public void onPresentScreen(Ad arg0) {
	}

	public void onReceiveAd(Ad arg0) {
		// Each received ad starts a new request, so the ad keeps reloading.
		admob.loadAd(new AdRequest());
	}
	
}
