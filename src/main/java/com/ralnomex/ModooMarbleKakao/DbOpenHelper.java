/*
 * Caches images keyed by URL in an SQLite table, with an in-memory map in front of it. A single
 * shared instance comes from GetInstance. open must run before any insert, select or update,
 * because it sets the static database handle they all use. Inserts and updates write both the
 * table and the map. Selects read the map first and fall back to the table, storing any row found
 * in the map. A database version change drops the table and recreates it empty.
 */
package com.ralnomex.ModooMarbleKakao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DbOpenHelper
{
	private static final String DATABASE_NAME = "profileimage.db";
    private static final int DATABASE_VERSION = 2;
    /**
     * Static, so it is shared by every caller and stays null until open has run.
     */
    public static SQLiteDatabase mDB;
    private DatabaseHelper mDBHelper;
    private Context mCtx = null;
    private static DbOpenHelper mHelper = null;
    /**
     * Keyed by URL. Filled by InsertData, UpdateData and successful SelectData lookups, and never
     * emptied here.
     */
    private Map<String,Content> mContentMap;
    
    
    /**
     * Lazily creates the shared instance; the context passed on the first call is kept for all
     * later calls.
     */
    public static DbOpenHelper GetInstance(Context context)
    {
		if(null == mHelper)
		{
			mHelper = new DbOpenHelper(context);
		}

		return mHelper;
    }
	
    private DbOpenHelper(Context context) 
    {
        this.mCtx = context;
        mContentMap = new HashMap<String, Content>();
    }

    public DbOpenHelper open() throws SQLException 
    {
    	Log.d("ModooMarble", "DbOpenHelper open start");
        // getWritableDatabase runs onCreate on first use, or onUpgrade when the stored version is
        // below DATABASE_VERSION.
        mDBHelper = new DatabaseHelper(mCtx, DATABASE_NAME, null, DATABASE_VERSION);
        Log.d("ModooMarble", "DbOpenHelper open 1 - 1");
        mDB = mDBHelper.getWritableDatabase();
        Log.d("ModooMarble", "DbOpenHelper open end");
        return this;
    }
    
    public long InsertData(String URL, byte[] Image,int size,int imgtype,int Time)
    {
    	Log.d("ModooMarble", "DbOpenHelper InsertData start");
    	
    	ContentValues values = new ContentValues();
    	values.put(DataBases.CreateDB.URL, URL);
    	values.put(DataBases.CreateDB.IMAGE, Image);
    	values.put(DataBases.CreateDB.IMAGESIZE, size);
    	values.put(DataBases.CreateDB.IMGTYPE, imgtype);
    	values.put(DataBases.CreateDB.TIME, Time);  
        // insert returns the new row id, or -1 on error, for example when the url primary key
        // already exists; the map below is filled regardless of that result.
        long result =  mDB.insert(DataBases.CreateDB._TABLENAME, null, values);
        
        Log.d("ModooMarble", "DbOpenHelper InsertData result = "+result);
        Content con  =new Content();
        con.URL = URL;
        con.image = Image;
        con.imgsize = size;
        con.imgtype = imgtype;
        con.time = Time;
        mContentMap.put(URL, con);
        return result;
    }
    
    public Content SelectData(String URL)
    {
    	Content con = null;
    	// A map hit skips the database entirely, so a value stored in the map is returned instead
    	// of the row in the table.
    	if(mContentMap.containsKey(URL))
    	{
    		Log.d("ModooMarble", "is Map existence result = "+URL);
    		con = mContentMap.get(URL);
    	}
    	else
    	{
		    Log.d("ModooMarble", "DbOpenHelper SelectData result = "+URL);
		     String query = "select url,image,imagesize,imgtype,time from "
		            + DataBases.CreateDB._TABLENAME 
		            + " where " 
		            + DataBases.CreateDB.URL
		            + " = ?;";
		     Log.d("ModooMarble", "DbOpenHelper SelectData query = "+query);
		     // The URL is bound to the ? placeholder as a parameter rather than concatenated into
		     // the SQL.
		     Cursor cursor = mDB.rawQuery(query, new String[] { URL });
		     Log.d("ModooMarble", "DbOpenHelper SelectData count = "+cursor.getCount());
		     if(cursor.getCount()>0)
		     {  
		         if(cursor.moveToFirst())
		         {
		        	 con = new Content();
		        	 Log.d("ModooMarble", "DbOpenHelper SelectData succes _ 1");
		        	 // Column indices follow the select list order: 0 url, 1 image, 2 imagesize, 3
		        	 // imgtype, 4 time.
		        	 con.URL = cursor.getString(0);
		        	 Log.d("ModooMarble", "DbOpenHelper SelectData succes _ 1 _ 1 "+cursor.getString(0));
		        	 con.imgsize = cursor.getInt(2);
		        	 Log.d("ModooMarble", "DbOpenHelper SelectData succes _ 1 _ 3 "+cursor.getInt(2));
		        	 con.imgtype = cursor.getInt(3);
		        	 Log.d("ModooMarble", "DbOpenHelper SelectData succes _ 1 _ 4 "+cursor.getInt(3));
		        	 con.time = cursor.getInt(4);
		        	 Log.d("ModooMarble", "DbOpenHelper SelectData succes _ 2 "+cursor.getInt(4));
		        	 con.image = cursor.getBlob(1);
		        	 Log.d("ModooMarble", "DbOpenHelper SelectData succes _ 1 _ 2");
		        	 // Only found rows are cached; a miss returns null and queries the table again
		        	 // on the next call.
		        	 mContentMap.put(URL, con);
		         }
		     }
		     else
		     {
		    	 Log.d("ModooMarble", "DbOpenHelper SelectData fail");
		     }  
		     cursor.close();
    	}
     return con;
    }
    
    public boolean UpdateData(String URL, byte[] Image,int size,int imgtype, int Time)
    {
        Log.d("ModooMarble", "DbOpenHelper UpdateData URL ="+URL);     
        // Image.length is read here, so a null Image throws before anything is written.
        Log.d("ModooMarble", "DbOpenHelper  size = "+Image.length+"  "+size);     
        ContentValues values = new ContentValues();
        values.put(DataBases.CreateDB.IMAGESIZE, size);
        values.put(DataBases.CreateDB.IMAGE, Image);
        values.put(DataBases.CreateDB.TIME, Time);
        values.put(DataBases.CreateDB.IMGTYPE, imgtype);
        
        Content con  = new Content();
        con.URL = URL;
        con.image = Image;
        con.imgsize = size;
        con.imgtype = imgtype;
        con.time = Time;
        // The map is updated before the table, and even when no row has this URL.
        mContentMap.put(URL, con);
        
        // True only when a row matched the URL; since url is the primary key, at most one row can
        // match.
        return mDB.update(DataBases.CreateDB._TABLENAME, values, DataBases.CreateDB.URL + "= ?", new String[] { URL }) > 0;
    }
    
    public void close()
    {
        // open must be called again before further queries, since every method uses this same
        // handle.
        mDB.close();
    }
    
    private class DatabaseHelper extends SQLiteOpenHelper 
    {
	    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) 
	    {
	        super(context, name, factory, version);
	    }
	    
	    @Override
	    public void onCreate(SQLiteDatabase _db) 
	    {
	    	Log.d("ModooMarble", "DatabaseHelper onCreate ");
	        _db.execSQL(DataBases.CreateDB._CREATE);
	    }
	    @Override
	    public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) 
	    {
	    	Log.d("ModooMarble", "DatabaseHelper onUpgrade");
			// Upgrading discards every cached image: the table is dropped and onCreate builds it
			// empty.
			_db.execSQL("DROP TABLE IF EXISTS "+ DataBases.CreateDB._TABLENAME);
			Log.d("ModooMarble", "DatabaseHelper onUpgrade table created!");
			onCreate(_db);
	    }
	}

    public final class DataBases
    {
    	public final class CreateDB implements BaseColumns
	    {
	        public final static String URL = "url";
	        public final static String IMAGE = "image";
	        public final static String IMAGESIZE = "imagesize";
	        public final static String IMGTYPE = "imgtype";
	        public final static String TIME = "time";
	        public final static String _TABLENAME = "ImageTb";
	        /**
	         * url is the primary key, so the table holds at most one row per URL.
	         */
	        public final static String _CREATE = "create table "+_TABLENAME+"("
	            +URL+" text primary key ,"
	            +IMAGE+" blob , "
	            +IMAGESIZE+" integer not null ,"
	            +IMGTYPE+" integer not null ,"
	            +TIME+" integer not null );";
	    }
    }

    
    /**
     * One cached row held in memory, with one field per table column.
     */
    public class Content
    {
    	public String URL;
    	public byte[] image;
    	public int imgsize;
    	public int imgtype;
    	public int time;
    }
}
