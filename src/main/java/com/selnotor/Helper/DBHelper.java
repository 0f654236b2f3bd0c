/*
 * Stores game settings and per-level win counts in SQLite, in two tables. The config table holds
 * one seeded row with level, music flag, last position string and canju. The jifen table holds
 * level and win pairs. getConfig copies the config row into the Config statics and
 * MusicPlayer.musicOn, and the setters write it back. Cursors are put on the owning activity's
 * managed list only while they are read.
 */
package com.selnotor.Helper;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import unnamed.MusicPlayer;

public class DBHelper extends SQLiteOpenHelper
{
	private Activity activity;
	public DBHelper(Context context)
	{
		super(context, "deamfacCC.db", null,1);
		// Passing any Context that is not an Activity throws ClassCastException here; the activity
		// is needed to manage cursors and to start music.
		activity=(Activity)context;
	}


	public void onCreate(SQLiteDatabase db)
	{
		Log.d("AAA","create table start");
		db.execSQL("create table [config] (lv integer,music integer,lstjm [varchar](500),canju integer);");
		db.execSQL("create table [jifen] (level integer,win integer);");

		Log.d("AAA","create table end");
		// Seeds the only config row with level 0, music on, a starting position and canju 4. The
		// updates below have no WHERE clause and rely on this single row.
		db.execSQL("insert into [config] (lv,music,lstjm,canju) values (0,1,'rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w - - 0 1',4)");
		// Levels 1 to 3 each start with 0 wins, so saveWin has a row to increment for them.
		for (int level=1;level<4;level++)
		{
			db.execSQL("insert into [jifen] (level,win) values ("+level+",0)");
		}

	}

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

		// Any version change discards all stored settings and wins and rebuilds the seeded tables.
		db.execSQL("drop table if exists [config]");
		db.execSQL("drop table if exists [jifen]");
		db.execSQL("drop table if exists AdConfig");
		onCreate(db);
    }
	

	public void setLV(int level)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE [config] set lv ="+level);
	}

	public void SaveCanJu(int CanJu)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE [config] set canju ="+CanJu);
	}

	public void saveJM(String jm)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE [config] set lstjm =?", new Object[] { jm });
	}

	public void ChangeMusic(boolean open){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE [config] set music ="+(open? "1":"0"));
		// Turning music off only stores 0; nothing here stops playback.
		if(open){
			MusicPlayer.init(activity);
			MusicPlayer.play();
		}
	}
	
	

	public void saveWin(int level)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE [jifen] set win = win +1 where level="+level);

    }

	public int getWin(int level)
	{
		// Stays -1 when no row matches the level or the query throws, because the exception is
		// swallowed.
		int ret=-1;
    	Cursor cur=null;
    	SQLiteDatabase db = this.getReadableDatabase();

		try
		{
			
			// The limit of 1 means only the first matching row is read if a level appears more
			// than once.
			cur=db.query("jifen", new String[] { "win" }, "level=?", new String[] { ""+ level }, null, null, null, "1"); 
			activity.startManagingCursor(cur);
			if (cur.moveToNext()) 
			{
				ret=cur.getInt(0);
			}
			activity.stopManagingCursor(cur);
			cur.close();
		}
		catch (Throwable e)
		{
		}
		db.close();
		return ret;
	}
	

	public void createNewLV(int level)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("INSERT OR REPLACE INTO [jifen] VALUES ("+level+", 0);");
	}
    
	public void getConfig()
	{
		Cursor cur=null;
		SQLiteDatabase db = this.getReadableDatabase();
		try
		{
			cur=db.query("config", new String[] { "lv","music","lstjm","canju" }, null, null, null, null, null, "1");
			activity.startManagingCursor(cur);
			if (cur.moveToNext())
			{
				Config.Level= cur.getInt(0);
				MusicPlayer.musicOn= cur.getInt(1)==1;
				Config.lastJM =cur.getString(2);
				Config.CanJu =cur.getInt(3);
			}
			// A closed cursor left managed would be requeried, and throw, when the activity restarts.
			activity.stopManagingCursor(cur);
			cur.close();

		}
		catch (Throwable e1)
		{
			Log.d("AAA", "error");
			e1.printStackTrace();
		}
		db.close();
	}
	

}
