/*
 * Caches images in a SQLite table keyed by URL, with an in-memory map in front of it. One shared
 * instance comes from GetInstance, and open() must be called before the data methods because it
 * creates the static mDB they use. SelectData answers from the map when it can; otherwise it
 * queries the table and caches the row. InsertData and UpdateData write both the table and the
 * map.
 */
package kr.co.seltetro.momak;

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

public class DbOpenHelper {

    private static final String DATABASE_NAME = "profileimage.db";
    /**
     * Raising this number makes onUpgrade drop the table, discarding every stored image.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * Created by the first GetInstance call and kept for the process, holding the Context passed
     * that time.
     */
    private static DbOpenHelper mHelper;
    /**
     * Static and public, so it is shared by all users of the class; it is null until open() runs
     * and is closed by close().
     */
    public static SQLiteDatabase mDB;
    private DatabaseHelper mDBHelper;
    private Context mCtx;
    /**
     * Per-URL cache of Content objects. Nothing here removes entries, including close(), so it
     * grows with every distinct URL seen.
     */
    private Map<String, Content> mContentMap;

    public static DbOpenHelper GetInstance(Context context) {
        if(mHelper == null) {
            mHelper = new DbOpenHelper(context);
        }
        return mHelper;
    }
    private DbOpenHelper(Context context){
        this.mCtx = context;
        mContentMap = new HashMap<String, Content>();
    }

    /**
     * getWritableDatabase creates the file and calls onCreate on first use, or calls onUpgrade
     * when the stored version is older.
     */
    public DbOpenHelper open() throws SQLException {
        Log.d(C.LOG_TAG,"DbOpenHelper open start");
        mDBHelper = new DatabaseHelper(mCtx, DATABASE_NAME, null, DATABASE_VERSION);
        Log.d(C.LOG_TAG,"DbOpenHelper open 1 - 1");
        mDB = mDBHelper.getWritableDatabase();
        Log.d(C.LOG_TAG,"DbOpenHelper open end");
        return this;
    }

    /**
     * Returns the new row id, or -1 when the insert fails, for example when the URL already
     * exists, since url is the primary key. The map entry is replaced with the given values
     * whatever the result.
     */
    public long InsertData(String url,byte []image,int imgsize,int imgtype,int time){
        Log.d(C.LOG_TAG,"DbOpenHelper InsertData start");
        long result = 0;

        ContentValues values = new ContentValues();
        values.put(DataBases.CreateDB.URL, url);
        values.put(DataBases.CreateDB.IMAGE, image);
        values.put(DataBases.CreateDB.IMAGESIZE, imgsize);
        values.put(DataBases.CreateDB.IMGTYPE, imgtype);
        values.put(DataBases.CreateDB.TIME, time);
        result = mDB.insert(DataBases.CreateDB._TABLENAME, null, values);
        Log.d(C.LOG_TAG,"DbOpenHelper InsertData result = " + result );

        Content content = new Content();
        content.URL = url;
        content.image = image;
        content.imgsize = imgsize;
        content.imgtype = imgtype;
        content.time = time;
        mContentMap.put(url, content);

        return result;
    }

    /**
     * A cache hit returns the stored object itself, so changes a caller makes to it also change
     * the cached entry. On a miss, the row for url is read, cached and returned; no row gives null
     * and nothing is cached.
     */
    public Content SelectData(String url){
        //url,image,imagesize,imgtype,time : column : 0 ~ 4

        if(mContentMap.containsKey(url)) {
            Log.d(C.LOG_TAG,"is Map existence result = " + url );
            return mContentMap.get(url);
        }

        Log.d(C.LOG_TAG,"DbOpenHelper SelectData result = " + url );
        String query = "select " + DataBases.CreateDB.URL + "," + DataBases.CreateDB.IMAGE + "," + DataBases.CreateDB.IMAGESIZE
                + "," + DataBases.CreateDB.IMGTYPE + "," + DataBases.CreateDB.TIME + " from " + DataBases.CreateDB._TABLENAME + " where "+ DataBases.CreateDB.URL + " = ?;";

        Log.d(C.LOG_TAG,"DbOpenHelper SelectData query = " + query );
        Content returnData = null;
        Cursor result = mDB.rawQuery(query, new String[]{url});
        Log.d(C.LOG_TAG,"DbOpenHelper SelectData count = " +  result.getCount());
        if(result.getCount() > 0){
            if(result.moveToFirst()){
                returnData = new Content();
                Log.d(C.LOG_TAG,"DbOpenHelper SelectData succes _ 1" );
                returnData.URL = result.getString(0);
                Log.d(C.LOG_TAG,"DbOpenHelper SelectData succes _ 1 _ 1 " + result.getString(0) );
                returnData.imgsize = result.getInt(2);
                Log.d(C.LOG_TAG,"DbOpenHelper SelectData succes _ 1 _ 3 " + result.getInt(2) );
                returnData.imgtype = result.getInt(3);
                Log.d(C.LOG_TAG,"DbOpenHelper SelectData succes _ 1 _ 4 " + result.getInt(3) );
                returnData.time = result.getInt(4);
                Log.d(C.LOG_TAG,"DbOpenHelper SelectData succes _ 2 " + result.getInt(4) );
                returnData.image = result.getBlob(1);
                Log.d(C.LOG_TAG,"DbOpenHelper SelectData succes _ 1 _ 2");
                mContentMap.put(url,returnData);
            }
        }else{
            Log.d(C.LOG_TAG,"DbOpenHelper SelectData fail" );
        }
        result.close();
        return returnData;
    }

    public boolean UpdateData(String url,byte []image,int imgsize,int imgtype, int time){
        Log.d(C.LOG_TAG,"DbOpenHelper UpdateData URL =" + url );
        // image must be non-null here, because its length is read for the log.
        Log.d(C.LOG_TAG,"DbOpenHelper  size = " + image.length+ "  " + imgsize);
        ContentValues values = new ContentValues();
        values.put(DataBases.CreateDB.IMAGESIZE, imgsize);
        values.put(DataBases.CreateDB.IMAGE, image);
        values.put(DataBases.CreateDB.TIME, time);
        values.put(DataBases.CreateDB.IMGTYPE, imgtype);

        Content content = new Content();
        content.URL = url;
        content.image = image;
        content.imgsize = imgsize;
        content.imgtype = imgtype;
        content.time = time;
        mContentMap.put(url,content);
        // The update matches by URL and never inserts, so it returns false when no row has that
        // URL, though the map already holds the new values.
        boolean returnData = mDB.update(DataBases.CreateDB._TABLENAME, values,DataBases.CreateDB.URL+"= ?", new String[]{url})>0;

        return returnData;
    }

    /**
     * Closes the shared mDB, after which the data methods need open() again, except SelectData for
     * URLs already in the map.
     */
    public void close(){
        mDB.close();
    }


    /**
     * Both callbacks run inside the getWritableDatabase call made from open().
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        // 생성자
        public DatabaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        // 최초 DB를 생성할때 자호출됨. 따라서 테이블을 생성하는 코드를 넣음.
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(C.LOG_TAG,"DatabaseHelper onCreate " );
            db.execSQL(DataBases.CreateDB._CREATE);
        }

        // 버전이 업그레이드 되었을 때, 기존 테이블을 삭제하고 새로 만듦.
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(C.LOG_TAG,"DatabaseHelper onUpgrade");
 
            db.execSQL("DROP TABLE IF EXISTS "+ DataBases.CreateDB._TABLENAME);
            Log.d(C.LOG_TAG,"DatabaseHelper onUpgrade table created!");
            onCreate(db);
        }
    }

    public final class DataBases {
        /**
         * Schema for ImageTb: url is the text primary key, image is a nullable blob, and
         * imagesize, imgtype and time are required integers.
         */
        public final class CreateDB implements BaseColumns{
            public static final String URL = "url";
            public static final String IMAGE = "image";
            public static final String IMAGESIZE = "imagesize";
            public static final String IMGTYPE = "imgtype";
            public static final String TIME = "time";
            public static final String _TABLENAME = "ImageTb";
            public static final String _CREATE =
                    "create table "+_TABLENAME+"("
                            +URL+" text primary key ,"
                            +IMAGE+" blob , "
                            +IMAGESIZE+" integer not null ,"
                            +IMGTYPE+" integer not null ,"
                            +TIME+" integer not null );";
        }
    }
    /**
     * One row as plain mutable fields that mirror the table columns. It is a non-static inner
     * class, so each instance refers to its DbOpenHelper.
     */
    public class Content{
        public String URL;
        public byte[] image;
        public int imgsize;
        public int imgtype;
        public int time;
    }
}
