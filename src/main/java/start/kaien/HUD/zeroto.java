/*
 * Times a run from standstill to a target speed using GPS. Satellite counts from NMEA GGA
 * sentences and speeds from location fixes both feed updateSpeed. That method moves signal through
 * 0 (waiting), 1 (ready) and 2 (timing), draws the speed as digit images coloured by band, and
 * stores the time when the target is reached. While timing, a Timer task computes the elapsed time
 * off the UI thread and posts it to mS, and dbUpdate later parses that same text.
 */
package start.kaien.HUD;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Timer;
import java.util.TimerTask;

public class zeroto extends Activity {

	private Display disp;
	private LocationManager LM;
	private LocationListener myLocationListener;
	private OnNmeaMessageListener nmeaL;

	private SQLiteDatabase db;
	private recordDB rcDb;
	/**
	 * Uses the same layout as the settings screen: 0 is the unit (0 km/H, 1 mph), 1 and 2 are the
	 * colour thresholds, and 3 is the target speed.
	 */
	private int[] DBdata;
	/**
	 * Rows 0 to 2 are one colour band each, with digits 0 to 9 at their own index, the km unit at
	 * 10 and the mile unit at 11. Row 3 holds four signal-strength images.
	 */
	private int[][] colorBitmaps;

	private ImageView satellite;
	private ImageView[] speedImages;
	private ImageView measureImage;

	private Button recordB;
	private Button retryB;

	private TextView mS;
	private TextView mSB;
	private TextView textR;
	private TextView statusR;

	public double speedScaled = 0.0;// 速度
	public double lastSpeed = 0.0;
	/**
	 * The start is set so that mct minus mst is the elapsed run time; both are reset to 0 whenever
	 * a run ends or is retried.
	 */
	private long mct;// clock time
	private long mst;// start time
	private int sat = 0;
	private int signal = 0;
	private String timeText = "";
	private int setSpeed = 100;
	private Timer timer;

	private int memCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zeroto);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		disp = wm.getDefaultDisplay();
		rcDb = new recordDB(zeroto.this, 1);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 画面ON

		Intent in = getIntent();
		DBdata = in.getExtras().getIntArray("DBDATA");

		colorBitmaps = new int[][] { { R.drawable.g0_r, R.drawable.g1_r, R.drawable.g2_r, R.drawable.g3_r, R.drawable.g4_r, R.drawable.g5_r, R.drawable.g6_r, R.drawable.g7_r, R.drawable.g8_r, R.drawable.g9_r, R.drawable.gkm_r, R.drawable.gmile_r },
				{ R.drawable.b0_r, R.drawable.b1_r, R.drawable.b2_r, R.drawable.b3_r, R.drawable.b4_r, R.drawable.b5_r, R.drawable.b6_r, R.drawable.b7_r, R.drawable.b8_r, R.drawable.b9_r, R.drawable.bkm_r, R.drawable.bmile_r },
				{ R.drawable.r0_r, R.drawable.r1_r, R.drawable.r2_r, R.drawable.r3_r, R.drawable.r4_r, R.drawable.r5_r, R.drawable.r6_r, R.drawable.r7_r, R.drawable.r8_r, R.drawable.r9_r, R.drawable.rkm_r, R.drawable.rmile_r },
				{ R.drawable.wi0, R.drawable.wi1, R.drawable.wi2, R.drawable.wi3 }, };

		speedImages = new ImageView[3];
		speedImages[0] = (ImageView) findViewById(R.id.speed1);
		speedImages[1] = (ImageView) findViewById(R.id.speed2);
		speedImages[2] = (ImageView) findViewById(R.id.speed3);

		mS = (TextView) findViewById(R.id.mS); // 測定時間
		mSB = (TextView) findViewById(R.id.mSbest); // 過去最高記録
		textR = (TextView) findViewById(R.id.textR); // スタート
		statusR = (TextView) findViewById(R.id.statusR);
		textR.setTextSize(80);
		textR.setSelected(true);
		statusR.setSelected(true);
		recordB = (Button) findViewById(R.id.record);// レコード
		retryB = (Button) findViewById(R.id.retry);// やり直し

		recordB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops location fixes before switching to the record screen; the NMEA listener is
				// removed in onDestroy.
				LM.removeUpdates(myLocationListener);
				Intent in = new Intent(zeroto.this, record_.class);
				in.putExtra("DBDATA", DBdata);
				startActivity(in);
				finish();
			}
		});

		retryB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textR.setText("Wait");
				statusR.setText("Screen shows 'Ready', when GPS signal is over the average rate and speed is '0'.");
				// Returns to waiting and stops any running timer. The next zero-speed fix with
				// enough satellites makes the screen ready again.
				signal = 0;
				mst = mct = 0;
				if (timer != null) {
					timer.cancel();
					timer.purge();
					timer = null;
				}
			}
		});

		satellite = (ImageView) findViewById(R.id.satellite);
		measureImage = (ImageView) findViewById(R.id.measureT);// km/H or mph

		setSpeed = DBdata[3];

		updateSpeed(truncateDecimal(speedScaled, 2));

		LM = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		nmeaL = new MyNmeaListener();
		LM.addNmeaListener(nmeaL);
		CriteriagetLocation(LM);
	}

	public void updateSpeed(double speed) {
		// Ready needs a reading of exactly 0 and three or more satellites. One or two satellites
		// only show a weak-signal notice, and zero changes nothing.
		if (speed == 0 && signal == 0) {
			if (sat >= 3) {
				textR.setTextSize(80);
				textR.setText("Ready");
				statusR.setText("When strared (if your speed is not '0'), speed measuring begins automatically.");
				signal = 1;
			} else if (sat < 3 && sat != 0) {
				statusR.setText("GPS signal is weak.");
			}
		}

		if (speed > 0 && signal == 1) {
			signal = 2;
			textR.setText("Start");
			statusR.setText("...but measured time is not accurate. Just have fun with this function.");
			// スタート時間
			mst = System.currentTimeMillis() - mct;

			timer = new Timer();
			TimerTask tt = new UpdateTt();
			// The first tick comes after 100 ms and then every 200 ms, so the shown time moves in
			// 0.2 s steps.
			timer.schedule(tt, 100, 200);
		}

		// 計測中
		if (signal == 2) {
			// A drop of more than 10 from the previous reading aborts the run: after 50, a reading
			// of 39.9 retires it, while 40 does not.
			if (speed < lastSpeed - 10) {
				textR.setText("Retire");
				statusR.setText("Measurement failed, because measured speed is slower than previous speed.");
				signal = 0;
				mct = mst = 0;
				if (timer != null) {
					timer.cancel();
					timer.purge();
					timer = null;
				}
			}

			// The timer is cancelled before dbUpdate, which reads the last time posted to mS.
			if (speed >= setSpeed) {
				textR.setText("Finish");
				statusR.setText("Measurement done. Data saved in DB.");
				signal = 0;
				mct = mst = 0;
				if (timer != null) {
					timer.cancel();
					timer.purge();
					timer = null;
				}
				dbUpdate();
			}
		}

		// Only the whole part is drawn, one image per digit: 105.7 becomes 1, 0 and 5, across at
		// most three image views.
		String Str = Integer.toString((int) speed);
		String[] sub = new String[Str.length()];
		for (int i = 0; i < sub.length; i++) {
			sub[i] = Str.substring(i, i + 1);
		}

		// とりあえず速度表示
		speedImages[0].setVisibility(View.GONE);
		speedImages[1].setVisibility(View.GONE);
		speedImages[2].setVisibility(View.GONE);

		int setColor = 0;

		// With thresholds 60 and 100, a speed of 60 uses row 0, 80 uses row 1, and 101 uses row 2.
		if (speed <= DBdata[1]) {
			setColor = 0;
		} else if (speed > DBdata[1] && speed <= DBdata[2]) {
			setColor = 1;
		} else if (speed > DBdata[2]) {
			setColor = 2;
		}

		for (int i = 0; i < Str.length(); i++) {
			speedImages[i].setImageBitmap(BitmapRe(colorBitmaps[setColor][Integer.parseInt(sub[i])], 1));
			speedImages[i].setVisibility(View.VISIBLE);
		}
		// km/H
		int setMs = 10;
		if (DBdata[0] == 1) {
			setMs = 11;
		}
		measureImage.setImageBitmap(BitmapRe(colorBitmaps[setColor][setMs], 1));

		// The speed is stored truncated, so the retire check compares against the whole number.
		lastSpeed = (int) speed;

		memCount++;

		// Requests a garbage collection every third update, since each update decodes and scales
		// new bitmaps.
		if ((memCount % 3) == 0) {
			System.gc();
		}
	}

	// db保存
	private void dbUpdate() throws NumberFormatException {
		// Parses the "MM : SS , CC" text. "00 : 07 , 43" splits at ':' into "00 " and " 07 , 43",
		// then at ',' into 7 and 43.
		String[] cut = mS.getText().toString().split(":");
		String[] cutm = cut[1].split(",");
		int lapTime[] = new int[6];
		lapTime[0] = Integer.parseInt(cut[0].trim(), 10);
		lapTime[1] = Integer.parseInt(cutm[0].trim(), 10);
		lapTime[2] = Integer.parseInt(cutm[1].trim(), 10);

		db = rcDb.getWritableDatabase();
		// Adds a row with an automatic id holding the minute, second, hundredths, target speed and
		// unit.
		db.execSQL("INSERT INTO record VALUES (null," + "'" + lapTime[0] + "'," + "'" + lapTime[1] + "'," + "'" + lapTime[2] + "'," + "'" + DBdata[3] + "'," + "'" + DBdata[0] + "');");
		rcDb.close();

		db = rcDb.getReadableDatabase();
		// Fetches the fastest time for the same target and unit, ordered by minute, then second,
		// then hundredths. The row just inserted is included, so the cursor always has a row.
		Cursor cur = db.rawQuery("select DISTINCT minute,second,msecond from record where speed='" + DBdata[3] + "' and measure='" + DBdata[0] + "' order by minute, second, msecond LIMIT 1", null);
		cur.moveToFirst();
		lapTime[3] = cur.getInt(0);
		lapTime[4] = cur.getInt(1);
		lapTime[5] = cur.getInt(2);
		cur.close();
		rcDb.close();

		// Because the new row is among those ranked, this field-by-field test holds exactly when
		// the new time equals the fastest stored one.
		if (lapTime[0] <= lapTime[3] && lapTime[1] <= lapTime[4] && lapTime[2] <= lapTime[5]) {
			mSB.setText("Best Record  " + lapTime[0] + " : " + lapTime[1] + " , " + lapTime[2]);
			textR.setText("Best record");
		}
	}

	private double truncateDecimal(double value, int decimalPlace) {
		// Cuts toward zero at the given scale: 12.3456 with 2 places gives 12.34.
		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(decimalPlace, RoundingMode.DOWN);
		return bd.doubleValue();
	}

	class UpdateTt extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread. For 67,430 ms, 67 s gives 1 minute and 7 seconds, and 6743
			// % 100 gives 43 hundredths, shown as "01 : 07 , 43".
			mct = System.currentTimeMillis();
			long millis = mct - mst;

			int seconds = (int) (millis / 1000);
			int minutes = seconds / 60;
			seconds = seconds % 60;
			millis = (millis / 10 % 100);
			timeText = String.format("%02d : %02d , %02d", minutes, seconds, millis);
			// Views may only be changed on the UI thread, so the text goes through timeText and a
			// post to mS.
			mS.post(showTime);
		}
	}

	final Runnable showTime = new Runnable() {
		@Override
		public void run() {
			mS.setText(timeText);
		}
	};

	/**
	 * With re equal to 1, the image shrinks to a third on displays 800 px wide or more, and to
	 * 0.28 otherwise. A 300 by 450 image on a 720 px display becomes 84 by 126; any other re keeps
	 * the original size.
	 */
	public Bitmap BitmapRe(int img, int re) {
		int disp_W = disp.getWidth();
		Bitmap orgImage = BitmapFactory.decodeResource(getResources(), img);
		int img_w = orgImage.getWidth();
		int img_h = orgImage.getHeight();

		// 縮小
		if (disp_W >= 800) {
			if (re == 1) {
				img_w = img_w / 3;
				img_h = img_h / 3;
			}
		} else if (disp_W < 800) {
			if (re == 1) {
				img_w = (int) (img_w * 0.28);
				img_h = (int) (img_h * 0.28);
			}
		}
		return Bitmap.createScaledBitmap(orgImage, img_w, img_h, false);
	}

	public void TextViewRe(TextView tv) {
		// Draws the text as a cyan outlined stroke with an outer blur of radius 100.
		TextPaint paint = tv.getPaint();
		paint.setStyle(Paint.Style.STROKE);
		tv.setTextColor(Color.CYAN);// 文字の色
		paint.setMaskFilter(new BlurMaskFilter(100, BlurMaskFilter.Blur.OUTER));
	}

	private void CriteriagetLocation(LocationManager locMan) {
		Criteria cr = new Criteria();
		cr.setAccuracy(Criteria.ACCURACY_FINE);
		cr.setPowerRequirement(Criteria.POWER_HIGH);
		cr.setSpeedRequired(true);
		cr.setCostAllowed(true);

		// Only enabled providers are considered, so with none enabled pr is null.
		String pr = locMan.getBestProvider(cr, true);

		// The listener is created even when no provider qualifies, so later removeUpdates calls
		// receive a non-null listener.
		myLocationListener = new MyLocationListener();
		if (pr != null && locMan.isProviderEnabled(pr)) {
			// A zero minimum time and distance means every fix is delivered.
			locMan.requestLocationUpdates(pr, 0, 0, myLocationListener);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			ActivityManager Am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
			Am.restartPackage(this.getPackageName());
			break;
		case KeyEvent.KEYCODE_BACK:
			LM.removeUpdates(myLocationListener);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// However the screen ends, the clock, the GPS and the sentences stop with it.
		if (timer != null) {
			timer.cancel();
		}
		LM.removeNmeaListener(nmeaL);
		LM.removeUpdates(myLocationListener);
		super.onDestroy();
	}

	private class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location lo) {

			if (DBdata[0] == 0) {
				// getSpeed is in metres per second. Multiplying by 3600 and 0.001 gives km/h, and
				// by 3600 and 0.000621371192 gives mph: 10 m/s is 36 km/h, or about 22.37 mph.
				speedScaled = lo.getSpeed() * 3600 * 0.001;
			} else if (DBdata[0] == 1) {
				speedScaled = lo.getSpeed() * 3600 * 0.000621371192;
			}
			updateSpeed(truncateDecimal(speedScaled, 2));
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}

	private class MyNmeaListener implements OnNmeaMessageListener {
		@Override
		public void onNmeaMessage(String nmea, long timestamp) {
			if (nmea.startsWith("$GPGGA")) {
				String tokens[] = nmea.split(",");
				// In a GGA sentence, field 7 is the number of satellites in use; an empty field
				// keeps the previous count.
				if (!tokens[7].equals("")) {
					sat = Integer.parseInt(tokens[7]);
				}
			}

			// Runs for every sentence: fewer than 4 satellites shows image 0, 4 shows 1, 5 shows 2
			// and more shows 3, each at original size.
			int sl = 0;
			if (sat == 4) {
				sl = 1;
			} else if (sat == 5) {
				sl = 2;
			} else if (sat > 5) {
				sl = 3;
			}

			satellite.setImageBitmap(BitmapRe(colorBitmaps[3][sl], 0));
		}

	}
}
