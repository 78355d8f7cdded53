/*
 * Gives access to a prebuilt SQLite file, gzcx.db, shipped in the app's assets. The constructor
 * checks whether DB_PATH holds a file that opens, copies the asset there if not, then opens it
 * into mDataBase, which every query method uses. The helper's own onCreate and onUpgrade do
 * nothing, so the copied file is never created or upgraded through them.
 */
package com.jalreria.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class GetDbData extends SQLiteOpenHelper {

	private static final int VERSION = 1;

	private static String DB_NAME = "gzcx.db";
	public static final String PACKAGE_NAME = "com.jalreria.gzcx";
	/**
	 * Example: with a data directory of "/data", this path is
	 * "/data/data/com.jalreria.gzcx/databases".
	 */
	public static final String DB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/"
			+ PACKAGE_NAME + "/databases";

	private SQLiteDatabase mDataBase;
	private Context mContext;

	public GetDbData(Context context) {
		// A null name gives the helper an in-memory database; the file that gets queried is opened
		// separately in openDataBase.
		super(context, null, null, VERSION);
		this.mContext = context;

		// Order matters: the copy must exist before openDataBase opens it.
		createDataBase();
		openDataBase();
		getDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private void createDataBase() {
		boolean dbExist = checkDataBase();
		if (dbExist) {
			// do nothing - database already exist
		} else {
			this.getReadableDatabase();
			try {
				copyDataBase();
			} catch (IOException e) {
				// A failed copy becomes an Error thrown out of the constructor.
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Returns true only when the file exists and opens read-only. An open that throws
	 * SQLiteException counts as missing, so a damaged file is copied over again. The directory is
	 * created here so that the later copy has somewhere to write.
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			File file = new File(DB_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			String myPath = DB_PATH + "/" + DB_NAME;
			File dbFile = new File(myPath);
			if (dbFile.exists()) {
				checkDB = SQLiteDatabase.openDatabase(myPath, null,
						SQLiteDatabase.OPEN_READONLY);
			}
		} catch (SQLiteException e) {
		}

		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}

	private void copyDataBase() throws IOException {
		InputStream myInput = mContext.getAssets().open(DB_NAME);
		String outFileName = DB_PATH + "/" + DB_NAME;
		File file = new File(DB_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		OutputStream myOutput = new FileOutputStream(outFileName);
		try {
			byte[] buffer = new byte[1024];
			int length;
			// Copies 1 KB at a time until read returns -1 at the end of the asset.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		} finally {
			myOutput.close();
			myInput.close();
		}
	}

	private void openDataBase() {
		// NO_LOCALIZED_COLLATORS without OPEN_READONLY opens the file for reading and writing,
		// without Android's localized collator.
		mDataBase = SQLiteDatabase.openDatabase(DB_PATH + "/" + DB_NAME, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	private SQLiteDatabase getDatabase() {
		return mDataBase;
	}

	/**
	 * 根据城市名称获取城市简写
	 */
	public String getSzm(String city) {
		// The last matching row wins, and null is returned when no row matches. String.valueOf
		// turns a null city into the text "null", which is then what gets searched for.
		String szm = null;
		String sql = "select code from szm where city=?";
		Cursor cursor = mDataBase.rawQuery(sql,
				new String[] { String.valueOf(city) });
		while (cursor.moveToNext()) {
			szm = cursor.getString(cursor.getColumnIndex("code"));
		}
		cursor.close();
		return szm;
	}

	/**
	 * 获取飞机城市
	 * 
	 * @param city
	 * @return
	 */
	public String getAirportCityName(String city) {
		String cityName = null;
		String sql = "select cityname from szm where city=?";
		Cursor cursor = mDataBase.rawQuery(sql,
				new String[] { String.valueOf(city) });
		while (cursor.moveToNext()) {
			cityName = cursor.getString(cursor.getColumnIndex("cityname"));
		}
		cursor.close();
		return cityName;
	}

	/**
	 * 查询城市
	 * 
	 * @return 城市
	 */
	public ArrayList<String> getHintCity() {
		// Any failure returns the rows read so far, possibly an empty list, never null.
		ArrayList<String> lists = new ArrayList<String>();
		try {
			String sql = "select * from szm";
			Cursor cursor = mDataBase.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				lists.add(cursor.getString(cursor.getColumnIndex("city")));
			}
			cursor.close();
		} catch (Exception e) {
		}
		return lists;
	}

	/**
	 * 查询站点
	 * 
	 * @return 站点
	 */
	public ArrayList<String> getHintStation() {
		// Unlike getHintCity, a failure returns null, so callers must check for it.
		ArrayList<String> list = null;
		try {
			String sql = "select * from stations";
			Cursor cursor = mDataBase.rawQuery(sql, null);
			list = new ArrayList<String>();
			while (cursor.moveToNext()) {
				list.add(cursor.getString(cursor.getColumnIndex("Station")));
			}
			cursor.close();
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	/**
	 * 关闭数据库
	 */
	public void closeDb() {
		// Any query after this fails, since every query uses the closed mDataBase.
		mDataBase.close();
	}

	public ArrayList<String> queryBusStas(String query) {
		String sql = "select name from busstation where city like ? or "
				+ "district like ? or " + "name like ?";
		// The text is wrapped for a substring match: "江" becomes "%江%", tested against city,
		// district and name. A typed % or _ acts as a wildcard, and SQLite LIKE ignores ASCII
		// case.
		String pattern = "%" + query + "%";
		Cursor cursor = mDataBase.rawQuery(sql, new String[] { pattern,
				pattern, pattern });
		ArrayList<String> lists = new ArrayList<String>();
		while (cursor.moveToNext()) {
			lists.add(cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();
		return lists;
	}
}
