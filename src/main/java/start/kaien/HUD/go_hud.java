/*
 * Runs a full-screen speed display that draws the speed, the clock, the compass heading and the
 * unit suffix as digit images, coloured by speed band. onCreate reads an int array from the
 * launching intent (index 0 picks km/h or mph, indices 1 and 2 are the colour limits), builds the
 * image-id tables and draws an initial zero. It then registers an NMEA listener and, if a provider
 * is enabled, a location listener. Each location fix converts and truncates the speed and calls
 * updateSpeed, which redraws every image. Each NMEA sentence redraws the satellite indicator from
 * the last $GPGGA count. Tapping the satellite image flips which image table the next redraw uses.
 */
package start.kaien.HUD;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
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
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class go_hud extends Activity{
	private Display disp;
	/**
	 * Holds the bearing in degrees from the latest fix, but updateBe overwrites it with the image
	 * index 10 to 17, so between fixes it holds an index rather than degrees.
	 */
	public float be = 0;
	private LocationManager myLocationManager;
	private LocationListener myLocationListener;
	private MyNmeaListener nmeal;
	/**
	 * Index 0 is the unit (0 km/h, 1 mph); indices 1 and 2 are the speed limits that choose the
	 * second and third colour rows.
	 */
	private int[] DBdata;
	private ImageView[] speedImages;
	private ImageView[] clockImages;
	private ImageView measureImage;
	private ImageView satelliteImage;
	private ImageView bearingImage;
	private ImageView timeSeparatorImage;
	/**
	 * Last satellite count read from a $GPGGA sentence; it persists, so other sentence types
	 * redraw the icon with this value.
	 */
	private int sat = 0;
	private double speedScaled = 0;
	/**
	 * Rows 0 to 2 are colour bands, each with digits 0 to 9 at indices 0 to 9, compass points N
	 * through NW at 10 to 17, the time separator at 18, km at 19 and mile at 20; row 3 holds the
	 * four satellite icons.
	 */
	private int[][] colorBitmaps;
	private int[][] uprightColorBitmaps;
	/**
	 * True makes updateSpeed draw from colorBitmaps, false from uprightColorBitmaps; each tap on
	 * the satellite image flips it.
	 */
	private boolean reverse = true;
	private int memCount = 0;
	
	/**
	 * Redraws every HUD image from a whole-number speed, so it must run after onCreate has filled
	 * DBdata, both image tables and the views. Each character of the speed string gets one image,
	 * and only three speed views exist.
	 */
	public void updateSpeed(double speed) {

		String Str = Integer.toString((int) speed);
		// 抓原本的速度轉字串
		String[] sub = new String[Str.length()];
		// 字串陣列長度設置和原本速度轉字串一樣
		for (int i = 0; i < sub.length; i++) {
			sub[i] = Str.substring(i, i + 1);
			// 把速度字串一個一個放進陣列
		}
		// All speed digits are hidden first, so a drop from 105 to 60 leaves no stale third digit.
		speedImages[0].setVisibility(View.GONE);
		speedImages[1].setVisibility(View.GONE);
		speedImages[2].setVisibility(View.GONE);
		// 初始化，全部隱藏
		// 時間計算
		String[] rT = clockDigits();
		// 方位
		int bearingIndex = updateBe(be);
		// 顏色設置
		int setColor = 0;
		// With limits 60 and 90, a speed of 60 or less uses row 0, 75 uses row 1 and 95 uses row
		// 2.
		if (speed <= DBdata[1]) {
			setColor = 0;
		} else if (speed > DBdata[1] && speed <= DBdata[2]) {
			setColor = 1;
		} else if (speed > DBdata[2]) {
			setColor = 2;
		}
		//英文字尾設置
		int setMs = 19;
		// Index 19 is the km suffix and 20 the mile suffix in every colour row.
		if (DBdata[0] == 1) {
			setMs = 20;
		}
		if(!reverse){
		//速度
		for (int k = Str.length() - 1, s = 0; k >= 0; k--, s++) {
			// Digits fill the views from the back: for 57, speedImages[1] shows 5 and
			// speedImages[0] shows 7, the reverse of the other branch.
			speedImages[k].setImageBitmap(BitmapRe(uprightColorBitmaps[setColor][Integer.parseInt(sub[s])], 2));
			speedImages[k].setVisibility(View.VISIBLE);
			// 從最後的陣列開始放，陣列最前面放到個位數
		}
		// 時間
		for (int i = rT.length - 1, k = 0; i >= 0; i--, k++) {
			// rT is least significant first, so clockImages[0] gets the hour tens here but the
			// minute ones in the other branch.
			clockImages[k].setImageBitmap(BitmapRe(uprightColorBitmaps[setColor][Integer.parseInt(rT[i])], 1));
		}
		// 方位
		bearingImage.setImageBitmap(BitmapRe(uprightColorBitmaps[setColor][bearingIndex], 1));
		// 時間
		timeSeparatorImage.setImageBitmap(BitmapRe(uprightColorBitmaps[setColor][18], 1));
		// 符號英文字尾
		measureImage.setImageBitmap(BitmapRe(uprightColorBitmaps[setColor][setMs], 1));
		
		}else{
			// Here digit k goes to speedImages[k]: for 57, speedImages[0] shows 5 and
			// speedImages[1] shows 7.
			for (int k = 0; k < Str.length(); k++) {
				speedImages[k].setImageBitmap(BitmapRe(colorBitmaps[setColor][Integer.parseInt(sub[k])], 2));
				speedImages[k].setVisibility(View.VISIBLE);}
				// 時間
			for (int i = 0; i < rT.length; i++) {
					clockImages[i].setImageBitmap(BitmapRe(colorBitmaps[setColor][Integer.parseInt(rT[i])], 1));
			}
			// 方位
			bearingImage.setImageBitmap(BitmapRe(colorBitmaps[setColor][bearingIndex], 1));
			// 時間
			timeSeparatorImage.setImageBitmap(BitmapRe(colorBitmaps[setColor][18], 1));
			// 符號英文字尾
			measureImage.setImageBitmap(BitmapRe(colorBitmaps[setColor][setMs], 1));}
		// 防編譯記憶體爆
		memCount++;
		// Every third redraw requests a collection, since each redraw decodes and scales up to ten
		// new bitmaps.
		if((memCount % 3) == 0){
			System.gc();
		}
	}

	/**
	 * RoundingMode.DOWN cuts toward zero, so 57.9 gives 57.0 and -3.7 gives -3.0.
	 */
	private double truncateDecimal(double value, int decimalPlace) {
		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(decimalPlace, RoundingMode.DOWN);
		// RoundingMode.DOWN 捨去 RoundingMode.UP進位(9.7-->9)
		return bd.doubleValue();
	}

	/**
	 * Decodes the drawable and scales it by display width and mode: at width 800 or more, mode 1
	 * divides by 3 and mode 2 multiplies by 1.3; below 800, mode 1 divides by 4 and mode 2
	 * multiplies by 0.65; any other mode, such as 0 for the satellite icon, keeps the decoded
	 * size. A 300×450 digit in mode 2 at width 1080 becomes 390×585.
	 */
	public Bitmap BitmapRe(int img, int re) {
		int disp_W = disp.getWidth();
		Bitmap orgImage = BitmapFactory.decodeResource(this.getResources(), img);
		int img_w = orgImage.getWidth();
		int img_h = orgImage.getHeight();
		// 圖片長寬像素
		if (disp_W >= 800) {
			if (re == 1) {
				img_w = img_w / 3;
				img_h = img_h / 3;
				// 影像縮小
				// 1->一般圖片縮小
			} else if (re == 2) {
				img_w = (int) (img_w * 1.3);
				img_h = (int) (img_h * 1.3);
				// 影像放大
				// 2->速度圖片放大
			}
		} else if (disp_W < 800) {
			if (re == 1) {
				img_w = img_w / 4;
				img_h = img_h / 4;
			} else if (re == 2) {
				img_w = (int) (img_w * 0.65);
				img_h = (int) (img_h * 0.65);
			}
		}
		// 長寬和像素回傳
		return Bitmap.createScaledBitmap(orgImage, img_w, img_h, false);

	}

	/**
	 * Gives a TextView cyan stroked text with an outer blur glow of radius 10.
	 */
	public void TextViewRe(TextView tv) {
		Paint paint = tv.getPaint();
		paint.setStyle(Paint.Style.STROKE);
		tv.setTextColor(Color.CYAN);
		paint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.OUTER));
	}

	public String SimpleDate() {
		Date toDay = new Date(System.currentTimeMillis());
		// HH gives two-digit 24-hour hours, which clockDigits relies on to split each side into
		// exactly two characters.
		Format sdf = new SimpleDateFormat("HH:mm");

		return sdf.format(toDay);
	}

	/**
	 * Splits the HH:mm string into four single digits, least significant first: 09:45 gives 5, 4,
	 * 9, 0.
	 */
	public String[] clockDigits() {
		// 產生簡單時間格式字串去分離
		String[] calcTime = SimpleDate().split(":");
		String[] resultTime = new String[4];
		resultTime[3] = calcTime[0].substring(0, 1);
		resultTime[2] = calcTime[0].substring(1);
		resultTime[1] = calcTime[1].substring(0, 1);
		resultTime[0] = calcTime[1].substring(1);

		return resultTime;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hud);

		// Kept for BitmapRe, which reads the display width on every scale.
		disp = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		// 取得畫面像素
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 螢幕不休眠
		Intent in = getIntent();
		DBdata = in.getExtras().getIntArray("DBDATA");

		speedImages = new ImageView[3];
		clockImages = new ImageView[4];
		
		//black HUD
		colorBitmaps = new int[][] { { R.drawable.g0, R.drawable.g1,
				R.drawable.g2, R.drawable.g3, R.drawable.g4, R.drawable.g5,
				R.drawable.g6, R.drawable.g7, R.drawable.g8, R.drawable.g9,
				R.drawable.gn, R.drawable.gne, R.drawable.ge, R.drawable.gse,
				R.drawable.gs, R.drawable.gsw, R.drawable.gw, R.drawable.gnw,
				R.drawable.gg, R.drawable.gkm, R.drawable.gmile },
				{ R.drawable.b0, R.drawable.b1, R.drawable.b2, R.drawable.b3,
						R.drawable.b4, R.drawable.b5, R.drawable.b6,
						R.drawable.b7, R.drawable.b8, R.drawable.b9,
						R.drawable.bn, R.drawable.bne, R.drawable.be,
						R.drawable.bse, R.drawable.bs, R.drawable.bsw,
						R.drawable.bw, R.drawable.bnw, R.drawable.bb,
						R.drawable.bkm, R.drawable.bmile },
				{ R.drawable.r0, R.drawable.r1, R.drawable.r2, R.drawable.r3, R.drawable.r4, R.drawable.r5, R.drawable.r6, R.drawable.r7, R.drawable.r8, R.drawable.r9, R.drawable.rn,
				R.drawable.rne, R.drawable.re, R.drawable.rse, R.drawable.rs, R.drawable.rsw, R.drawable.rw, R.drawable.rnw, R.drawable.rr, R.drawable.rkm, R.drawable.rmile }, {
				R.drawable.wi0, R.drawable.wi1, R.drawable.wi2, R.drawable.wi3 } };
		speedImages[0] = (ImageView) this.findViewById(R.id.speed3);
		speedImages[1] = (ImageView) this.findViewById(R.id.speed2);
		speedImages[2] = (ImageView) this.findViewById(R.id.speed1);
		clockImages[0] = (ImageView) this.findViewById(R.id.Hours1);
		clockImages[1] = (ImageView) this.findViewById(R.id.Hours2);
		clockImages[2] = (ImageView) this.findViewById(R.id.Minutes1);
		clockImages[3] = (ImageView) this.findViewById(R.id.Minutes2);
        uprightColorBitmaps=new int[][]{
        {R.drawable.g0_r,R.drawable.g1_r,R.drawable.g2_r,R.drawable.g3_r,R.drawable.g4_r,R.drawable.g5_r,R.drawable.g6_r,R.drawable.g7_r,R.drawable.g8_r,R.drawable.g9_r,R.drawable.gn_r,R.drawable.gne_r,R.drawable.ge_r,R.drawable.gse_r,R.drawable.gs_r,R.drawable.gsw_r,R.drawable.gw_r,R.drawable.gnw_r,R.drawable.gg,R.drawable.gkm_r,R.drawable.gmile_r},
        {R.drawable.b0_r,R.drawable.b1_r,R.drawable.b2_r,R.drawable.b3_r,R.drawable.b4_r,R.drawable.b5_r,R.drawable.b6_r,R.drawable.b7_r,R.drawable.b8_r,R.drawable.b9_r,R.drawable.bn_r,R.drawable.bne_r,R.drawable.be_r,R.drawable.bse_r,R.drawable.bs_r,R.drawable.bsw_r,R.drawable.bw_r,R.drawable.bnw_r,R.drawable.bb,R.drawable.bkm_r,R.drawable.bmile_r},
        {R.drawable.r0_r,R.drawable.r1_r,R.drawable.r2_r,R.drawable.r3_r,R.drawable.r4_r,R.drawable.r5_r,R.drawable.r6_r,R.drawable.r7_r,R.drawable.r8_r,R.drawable.r9_r,R.drawable.rn_r,R.drawable.rne_r,R.drawable.re_r,R.drawable.rse_r,R.drawable.rs_r,R.drawable.rsw_r,R.drawable.rw_r,R.drawable.rnw_r,R.drawable.rr,R.drawable.rkm_r,R.drawable.rmile_r},
        {R.drawable.wi0,R.drawable.wi1,R.drawable.wi2,R.drawable.wi3}
		};

		satelliteImage = (ImageView) this.findViewById(R.id.satellite);
		bearingImage = (ImageView) this.findViewById(R.id.bearing);
		timeSeparatorImage = (ImageView) this.findViewById(R.id.timequ);
		measureImage = (ImageView) this.findViewById(R.id.measureT);

		// Draws speed 0 before any fix arrives, in the lowest colour with bearing index 10; this
		// needs the views, the tables and DBdata set above.
		updateSpeed(truncateDecimal(speedScaled, 0));
		// 產生速度
		
		satelliteImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Only the flag changes here; the other table appears at the next updateSpeed,
				// which comes with the next location fix.
				if (reverse){
					reverse = false;
				}
				else{
					reverse = true;
				}
			}
		});
		
		myLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		nmeal = new MyNmeaListener();
		// Registered whether or not a location provider is found below, so the satellite icon can
		// update even with no speed.
		myLocationManager.addNmeaListener(nmeal);

        CriteriagetLocation(myLocationManager);
	}

    private void CriteriagetLocation(LocationManager locMan) {
        Criteria cr = new Criteria();

        cr.setAccuracy( Criteria.ACCURACY_FINE);  //精確定位
        cr.setPowerRequirement(Criteria.POWER_LOW);  //低耗電
        cr.setSpeedRequired(true);
        cr.setBearingRequired(true);
        cr.setCostAllowed(true);

        // With enabledOnly true, getBestProvider returns null when no enabled provider matches;
        // then no listener is registered, myLocationListener stays null and the screen keeps
        // showing 0.
        String pr= locMan.getBestProvider(cr, true);             //有可能撈不到任何資料

        if( pr != null && locMan.isProviderEnabled(pr) ){        //確認是否有開啟定位功能
            myLocationListener=new MyLocationListener();
            // Fixes are requested with a minimum time of 1000 ms and a minimum distance of 0.5 m.
            locMan.requestLocationUpdates(pr,1000, 0.5f, myLocationListener);
        }

    }

	private class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location lo) {
			be = lo.getBearing();
			if (DBdata[0] == 0) {
				// 10 m/s gives 36 km/h; in mph, 10 × 3600 × 0.000621371192 ≈ 22.37, drawn as 22.
				// If DBdata[0] is neither 0 nor 1, speedScaled keeps its last value.
				speedScaled = 3600.f * lo.getSpeed() * 0.001;
				// m/s become km/h 0.0036
			} else if (DBdata[0] == 1) {
				speedScaled = 3600.f * lo.getSpeed() * 0.000621371192;
				// m/s become mph 0.00223694
			}
			updateSpeed(truncateDecimal(speedScaled, 0));
		}

		@Override
		public void onProviderDisabled(String Provide) {

		}

		@Override
		public void onProviderEnabled(String Provide) {
		}

		@Override
		public void onStatusChanged(String Provide, int status, Bundle extras) {

		}

	}

    private class MyNmeaListener implements OnNmeaMessageListener{

    	@Override
    	public void onNmeaMessage(String s, long l) {
    		int sl = 0;
           // Field 7 of a GGA sentence is the number of satellites in use; an empty field keeps
           // the previous count.
           if(s.startsWith("$GPGGA")){
              String[] tokens=s.split(",");
              //將GPGGA訊號切開

              if(!tokens[7].equals(""))
              {
              sat=Integer.parseInt(tokens[7]);
              } 
           }
           // Fewer than 4 satellites shows icon 0, 4 shows 1, 5 shows 2 and more than 5 shows 3.
           if(sat == 4){
        	   sl = 1;
           }
           else if(sat == 5){
        	   sl = 2;
           }
           else if(sat > 5){
        	   sl = 3;
           }
           // Runs for every NMEA sentence and decodes the icon each time; mode 0 leaves it
           // unscaled.
           satelliteImage.setImageBitmap(BitmapRe(colorBitmaps[3][sl], 0));
        }
    }

	private int updateBe(float Be) {
		// Degrees map to eight sectors, and the north sector wraps across 0 (above 340 or up to
		// 20). 45 gives 11 (NE) and 350 gives 10 (N).
		if (Be > 340 || Be <= 20) {
			be = 10;
			// N
		} else if (Be > 20 && Be <= 60) {
			be = 11;
			// NE
		} else if (Be > 60 && Be <= 120) {
			be = 12;
			// E
		} else if (Be > 120 && Be <= 160) {
			be = 13;
			// SE
		} else if (Be > 160 && Be <= 200) {
			be = 14;
			// S
		} else if (Be > 200 && Be <= 240) {
			be = 15;
			// SW
		} else if (Be > 240 && Be <= 300) {
			be = 16;
			// W
		} else if (Be > 300 && Be <= 340) {
			be = 17;
			// NW
		}
		return (int) be;

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch (keyCode){
		case KeyEvent.KEYCODE_HOME:
			ActivityManager Am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);			  
		    Am.restartPackage(this.getPackageName());
			break;
		case KeyEvent.KEYCODE_BACK:
				// The listener exists only when a provider was found, hence the null check before
				// removing it.
				if (myLocationListener != null) {
					myLocationManager.removeUpdates(myLocationListener);
				}
				this.finish();	
			break;
	}
	    // Every key, including the two above, still goes on to the default handling.
	    return super.onKeyDown(keyCode,event); 
	}

	@Override
	protected void onDestroy() {
		// However the screen ends, the GPS and the sentences no longer reach it.
		myLocationManager.removeNmeaListener(nmeal);
		if (myLocationListener != null) {
			myLocationManager.removeUpdates(myLocationListener);
		}
		super.onDestroy();
	}
}
