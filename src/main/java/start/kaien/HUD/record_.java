/*
 * Shows the ten best times for one target speed and unit, and lets the user delete rows. onCreate
 * reads the same int array from the intent (index 0 unit, index 3 target speed). Dbopen then trims
 * the record table to the ten fastest rows for that speed and unit and reads the distinct best
 * times into recordData. creatTextView builds ten table rows from recordData and adds a Delete
 * view to each filled row. deleteClick reads the time shown in that row back into minute, second
 * and msecond and deletes the matching rows.
 */
package start.kaien.HUD;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

public class record_ extends Activity{
	/* 記錄檔部分 */
	private recordDB rcDb;
	private SQLiteDatabase db;
	private Cursor cur;
	private TextView seted;
	private int[] DBdata;
	private String[] recordData;

	private TableLayout rankTable;

	private LinearLayout.LayoutParams rowParams;//LL的工具
	private LinearLayout.LayoutParams timeParams;//LL工具
	private LinearLayout.LayoutParams deleteParams;//LL工具
	
	public void Dbopen(){
		db = rcDb.getReadableDatabase();
		// LIMIT 10,1000 skips the ten fastest rows and returns up to 1000 of the rest; column 0 of
		// select * is used as the _id deleted below.
		cur = db.rawQuery("select * from record where speed='" + DBdata[3] + "' and measure='" + DBdata[0] + "' order by minute, second, msecond LIMIT 10,1000", null);
		/* 取出前10名以外的資料 Order by 順序 */
		int[] extraIds = new int[cur.getCount()];
		int n = 0;

		while(cur.moveToNext()){
			//轉型成int文字檔
			extraIds[n] = cur.getInt(0);
			n++;
		}//讀取資料比數
		
		//關閉Database
		cur.close();
		rcDb.close();

		n = 0;
		// The readable handle is closed before reopening as writable, and each extra row is
		// removed by its own statement.
		db = rcDb.getWritableDatabase();//開啟Database 可撰寫。
		for(;n < extraIds.length; n++){
			db.execSQL("delete from record where _id=" + extraIds[n] + ";");
			//刪除除了10的外
		}
		rcDb.close();
		//開啟查詢
		db = rcDb.getReadableDatabase();
		// DISTINCT merges equal times, so fewer than ten lines can show while ten rows remain.
		cur = db.rawQuery("select DISTINCT minute,second,msecond from record where speed='" + DBdata[3] + "' and measure='" + DBdata[0] + "' order by minute, second, msecond LIMIT 10", null);

		recordData = new String[10];//經過function重新建構字串的list
		int i = 0;
		while(cur.moveToNext()){
			// Each field is padded to two digits: minute 1, second 5, msecond 7 gives 01:05,07;
			// values of 100 or more keep all their digits.
			String a = "" + cur.getInt(0), b = "" + cur.getInt(1), c = "" + cur.getInt(2);
			if(cur.getInt(0) < 10){
				a = "0" + a;
			}
			if(cur.getInt(1) < 10){
				b = "0" + b;
			}
			if(cur.getInt(2) < 10){
				c = "0" + c;
			}
			recordData[i] = a + ":" + b + "," + c;
			//分有無10分鐘 有無 10秒鐘 有無十個零 時間陣列
			i++;
		}
		rcDb.close();
		cur.close();
	}
	
	/**
	 * Returns " km/H" for 0 and " mph" for any other value.
	 */
	public String sMn(int ac){
		//測量選擇 公里/小時 MPH 英里/時
		String smn;
		if(ac == 0){
			smn = " km/H";
		}else{
			smn = " mph";}
		return smn;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record);
		
		rcDb = new recordDB(this,1);
		//初始化SQLite
		Intent in = getIntent();
		DBdata = in.getExtras().getIntArray("DBDATA");//讓主畫面的資料可傳到這邊,陣列
		Dbopen();//開啟Database
		
		seted = (TextView)findViewById(R.id.seted);
		//紀錄設置階段燈號TextView
		seted.setText("Zero to " + DBdata[3] + sMn(DBdata[0]) + "");//顯示開始--幾MPH或者km/hr
		
		rankTable = (TableLayout)findViewById(R.id.ranktable);//記錄的表格
		//紀錄LL的條件
		rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);//LL的工具
		//紀錄LL的條件
		timeParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4);//LL工具
		//紀錄LL的條件
		deleteParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);//LL工具

		creatTextView();
	}
	
	public void creatTextView(){
		// Row i gets a time view with id i + 10 and a Delete view with id i; deleteClick relies on
		// that offset.
		for(int i = 0; i < 10; i++){
			// The placeholder contains "--", which the check below uses to tell an empty row from
			// a filled one.
			String nullok = "   -- : --,--";
			//排名
			LinearLayout ll = new LinearLayout(this);
			//加入細條列結構
			ll.setOrientation(2);
			
			TextView tv = new TextView(this);
			//設置TextView的工具
			tv.setId(i + 10);
			tv.setTextSize(20);
			tv.setTextColor(Color.rgb(25, 139, 198));
			if(recordData[i] != null){
				//有資料即顯示 舊有資料
				nullok = "   " + recordData[i];
			}
			//顯示 資料刪除
			tv.setText(nullok);
			ll.addView(tv, timeParams);
			//tv顯示加入LL結構中
			
			if(nullok.indexOf("--") == -1){// 如果有資料即設置刪除鍵樣式
				TextView tvv = new TextView(this);
				tvv.setId(i);
				tvv.setTextSize(12);
				tvv.setTextColor(Color.rgb(25, 139, 198));
				tvv.setText("Delete");
				tvv.setGravity(Gravity.CENTER);				
				tvv.setOnClickListener(deleteClick);
				ll.addView(tvv, deleteParams);
			}
			
			ImageView lineM = new ImageView(this);//刪除鍵設置下劃線
			lineM.setImageResource(R.drawable.line);
			lineM.setScaleType(ImageView.ScaleType.FIT_END);
			
			// A 1-pixel coloured bar drawn under each row as a divider.
			TextView tv_l = new TextView(this);//劃線
			tv_l.setBackgroundColor(Color.rgb(25, 139, 198));
			tv_l.setHeight(1);
			
			rankTable.addView(ll, rowParams);//加入rankTable表格
			rankTable.addView(lineM, rowParams);
			rankTable.addView(tv_l, rowParams);
		}
		
		
	}
	
	private View.OnClickListener deleteClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// From "   01:05,07" the text splits on ":" then ",", and after trimming gives 1, 5
			// and 7.
			int timeId = v.getId() + 10;
			//從刪除找ID id刪除資料id_ TextView_ 資料display
			TextView del = (TextView)findViewById(timeId);//刪除資料
			TextView del_b = (TextView)findViewById(v.getId());//刪除後的TextView設置消失
			
			String[] timeParts = del.getText().toString().split(":");
			String[] secondParts = (timeParts[1]).split(",");
			int[] delData = {Integer.parseInt(timeParts[0].trim(), 10), Integer.parseInt(secondParts[0].trim(), 10), Integer.parseInt(secondParts[1].trim(), 10)};
			//要刪除的 分 秒 毫秒
			
			db = rcDb.getWritableDatabase();//開啟Database
			// Removes every row with this exact time for the current speed and unit, duplicates
			// included; the ranking is not rebuilt until the screen opens again.
			db.execSQL("delete from record where minute='" + delData[0] + "' and second='" + delData[1] + "' and msecond='" + delData[2] + "' and speed='" + DBdata[3] + "' and measure='" + DBdata[0] + "';");//依照資料庫list刪除
			rcDb.close();//關閉Database
			del.setText("   Deleted");//刪除後 消失
			// Hiding the Delete view stops the same row from being parsed again after its text
			// became "   Deleted".
			del_b.setVisibility(View.GONE);
		}
	};
}
