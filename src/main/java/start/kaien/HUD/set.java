/*
 * Edits the stored display settings. On creation it loads the setting table into DBdata and shows
 * the values on four seek bars and a unit radio group; the listeners then keep DBdata in step as
 * the user drags or switches. TextChn rebuilds every range label from the bar positions, and sMn
 * supplies the unit suffix. Submit writes DBdata back and closes the screen; cancel closes without
 * writing.
 */
package start.kaien.HUD;

import android.app.Activity;
import android.app.ActivityManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

public class set extends Activity {

	private SeekBar seek1;
	private SeekBar seek2;
	private SeekBar seek3;
	private SeekBar seek4;
	private Button submit;
	private Button cancle;
	/**
	 * Holds the setting columns after the id: 0 is the unit (0 km/H, 1 mph), 1 and 2 are the
	 * colour thresholds, and 3 is the target speed. The array is sized to the column count, so
	 * with settingDB's five columns index 4 is not used.
	 */
	private int[] DBdata;
	private TextView[] seekT1;
	private TextView[] seekT2;
	private TextView seekT3;
	private TextView[] seekT4;
	private RadioGroup radio;
	private settingDB setDb;
	private SQLiteDatabase db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);

		setDb = new settingDB(this, 1);
		try {
			db = setDb.getReadableDatabase();
			Cursor cur = db.rawQuery("select * from setting", null);
			DBdata = new int[cur.getColumnCount()];
			// With several rows the last one wins; with none, DBdata keeps its zero defaults.
			while (cur.moveToNext()) {
				DBdata[0] = cur.getInt(1);
				DBdata[1] = cur.getInt(2);
				DBdata[2] = cur.getInt(3);
				DBdata[3] = cur.getInt(4);
			}
			setDb.close();
			cur.close();

			submit = (Button) findViewById(R.id.submit);
			cancle = (Button) findViewById(R.id.cancle);
			radio = (RadioGroup) findViewById(R.id.sMeasure);
			radio.setOnCheckedChangeListener(checkRadio);
			seek1 = (SeekBar) findViewById(R.id.seek1);
			seek2 = (SeekBar) findViewById(R.id.seek2);
			seek3 = (SeekBar) findViewById(R.id.seek3);
			seek4 = (SeekBar) findViewById(R.id.zero);

			// This bar has no thumb and its listener pins it at 100, so it only marks the band
			// above the second threshold.
			seek3.setThumb(null);

			seekT1 = new TextView[2];
			seekT1[0] = (TextView) findViewById(R.id.seektt1);
			seekT1[1] = (TextView) findViewById(R.id.seektt1_2);
			seekT2 = new TextView[2];
			seekT2[0] = (TextView) findViewById(R.id.seektt2);
			seekT2[1] = (TextView) findViewById(R.id.seektt2_2);
			seekT3 = (TextView) findViewById(R.id.seektt3);
			seekT4 = new TextView[2];
			seekT4[0] = (TextView) findViewById(R.id.zerott1);
			seekT4[1] = (TextView) findViewById(R.id.zerott1_2);

			seek1.setProgress(DBdata[1]);
			seek1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int pro, boolean fromUser) {
					DBdata[1] = pro;
					// The second threshold follows the first but keeps seek2's gap. With seek2 at
					// 39, moving seek1 to 70 gives 70 + 39 + 1 = 110, so it stays at least one
					// above the first threshold.
					DBdata[2] = DBdata[1] + seek2.getProgress() + 1;
					TextChn();
				}
			});
			// seek2 holds the gap minus one: thresholds 60 and 100 give progress 39.
			seek2.setProgress((DBdata[2] - DBdata[1]) - 1);
			seek2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int pro, boolean fromUser) {
					DBdata[2] = DBdata[1] + pro + 1;
					TextChn();
				}
			});
			seek3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int pro, boolean fromUser) {
					seek3.setProgress(100);
				}
			});
			// The target speed is kept in tens. A stored 100 puts the bar at 10, and the listener
			// multiplies the progress by 10 to store it back.
			seek4.setProgress(DBdata[3] / 10);
			seek4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int pro, boolean fromUser) {
					DBdata[3] = pro * 10;
					TextChn();
				}
			});

			// Each setProgress above ran before that bar's listener was attached, so the labels
			// are filled here once.
			TextChn();

			submit.setOnClickListener(goset);
			cancle.setOnClickListener(goset);
		} catch (NullPointerException e) {
		}
	}

	public void TextChn() {
		// With seek1 at 60 and seek2 at 39, the labels read 0–60, 61–100 and 101 upwards. The
		// target label appends "0" to the tens value, so progress 10 reads 100.
		seekT1[0].setText(0 + sMn());
		seekT1[1].setText(seek1.getProgress() + sMn());
		seekT2[0].setText((seek1.getProgress() + 1) + sMn());
		seekT2[1].setText((seek1.getProgress() + seek2.getProgress() + 1) + sMn());
		seekT3.setText((seek1.getProgress() + seek2.getProgress() + 2) + sMn());
		seekT4[0].setText(0 + sMn());
		seekT4[1].setText(seek4.getProgress() + "0" + sMn());
	}

	/**
	 * Besides returning the suffix, this also checks the radio button that matches DBdata[0]; any
	 * other value returns null.
	 */
	public String sMn() {
		String smn = null;
		if (DBdata[0] == 0) {
			radio.check(R.id.km);
			smn = " km/H";
		} else if (DBdata[0] == 1) {
			radio.check(R.id.mi);
			smn = " mph";
		}
		return smn;
	}

	RadioGroup.OnCheckedChangeListener checkRadio = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (group.getId() == R.id.sMeasure) {
				switch (checkedId) {
					case R.id.km:
						DBdata[0] = 0;
						TextChn();
						break;
					case R.id.mi:
						DBdata[0] = 1;
						TextChn();
						break;
				}
			}
		}
	};

	public View.OnClickListener goset = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.submit) {
				// The UPDATE has no WHERE clause, so it sets every row of setting, and it changes
				// nothing if the table is empty.
				db = setDb.getWritableDatabase();
				db.execSQL("UPDATE setting set " + "measure = '" + DBdata[0] + "'," + "color1lev = '" + DBdata[1] + "'," + "color2lev = '" + DBdata[2] + "'," + "zero = '" + DBdata[3] + "'");
				setDb.close();
				finish();
			} else if (v.getId() == R.id.cancle) {
				finish();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Home asks ActivityManager to restart this app's package, and Back only closes the
		// screen; both keys are still passed on to the superclass.
		case KeyEvent.KEYCODE_HOME:
			ActivityManager Am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
			Am.restartPackage(this.getPackageName());
			break;
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
