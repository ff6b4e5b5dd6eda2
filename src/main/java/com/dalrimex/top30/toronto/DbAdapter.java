/*
 * Stores a list of sights in a local SQLite table and hands rows back as cursors. DatabaseHelper
 * creates the table and seeds it with sample rows the first time the database is opened; raising
 * the schema version drops the table and seeds it again. A DbAdapter must have open() called
 * before any insert or query, because that call sets the shared helper and database fields. Three
 * read methods return different column sets of the same table for a map, a detail view and a list,
 * and each returned cursor is left for the caller to close.
 */
package com.dalrimex.top30.toronto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Simple interface to the database.
 */
public class DbAdapter {

    /**
     * Log tag used when the upgrade path writes its warning.
     */
    private static final String TAG = "DbAdapter class";
    
    private static final boolean D = true;

    /**
     * The fields used in the database.
     */
    public static final String KEY_ROWID = "_id";
    /**
     * Stored in a plain int column with no uniqueness rule, so repeated values are accepted;
     * insertRow passes it as a string and SQLite converts it by column affinity.
     */
    public static final String KEY_USERID = "userid";
    public static final String KEY_TITLE = "title";
    public static final String KEY_SNIPPET = "snippet";
    public static final String KEY_ADDRESS = "address";
    
    /**
     * Both image columns are plain text; the sample rows fill both, while rows added through
     * insertRow leave them null.
     */
    public static final String KEY_IMAGEURL = "image_url";
    public static final String KEY_IMAGEASSET = "image_asset";
    
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    /**
     * Relative path of an HTML page per sight; only fetchRow returns this column.
     */
    public static final String KEY_PAGEASSET = "page_asset";
    
    
    /**
     * Every sample row reuses this text. It is pasted between single quotes inside DUMMY_DATA, so
     * any apostrophe added here must be doubled or the seed statement fails to parse.
     */
    private static String dummyDescription = "Lorem Ipsum is simply dummy text of the printing and typesetting industry. "
    			+ "Lorem Ipsum has been the industrys standard dummy text ever since the 1500s, "
    			+ "when an unknown printer took a galley of type and scrambled it to make a type specimen book. "
    			+ "It has survived not only five centuries, but also the leap into electronic typesetting, "
    			+ "remaining essentially unchanged. It was popularised in the 1960s with the release of "
    			+ "Letraset sheets containing Lorem Ipsum passages, and more recently with desktop "
    			+ "publishing software like Aldus PageMaker including versions of Lorem Ipsum.";
    
    /**
     * Same quoting rule as the description: it is spliced into the seed SQL between single quotes.
     */
    private static String dummyAddress = "Place for address and City";
    
    // Sample sights inserted when the database is created
    private static final String DUMMY_DATA =
    			"insert into locations (userid,title," +
    			"snippet,latitude,longitude," +
    			"description,address," +
    			"image_url,image_asset,page_asset) " +
    			"select 1, 'Art Gallery of Ontario', 'Art museum', 43.65389, -79.39278, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i4.ytimg.com/vi/oz3J9Hr1hdA/default.jpg', " +
    			"'images/sights/ago.jpg', " +
    			"'webpages/sights/Art_Gallery_of_Ontario.html' " +
    			"union select 2, 'Casa Loma', 'Gothic Revival style house', 43.67815, -79.4094556, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i2.ytimg.com/vi/MV_3Dpw-BRY/default.jpg', " +
    			"'images/sights/casaloma.jpg', " +
    			"'webpages/sights/Casa_Loma.html' " +
    			"union select 3, 'Chinatown', 'One of the largest Chinatowns in North America'," +
    				" 43.6529458, -79.3980432, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i3.ytimg.com/vi/Vncy40nAMr0/default.jpg', " +
    			"'images/sights/chinatown.jpg', " +
    			"'webpages/sights/Chinatown,_Toronto.html' " +
    			"union select 4, 'CN Tower', 'Communications and observation tower'," +
    			" 43.6426, -79.3871, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i1.ytimg.com/vi/PopaGbcMAxI/default.jpg', " +
    			"'images/sights/cntower.jpg', " +
    			"'webpages/sights/CN_Tower.html' " +
    			"union select 5, 'Gooderham Building', 'Historic landmark of Toronto'," +
    			" 43.648366, -79.374284, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i1.ytimg.com/vi/tv7nzYG64go/default.jpg', " +
    			"'images/sights/gooderham.jpg', " +
    			"'webpages/sights/Flatiron_Building_(Toronto,_1892).html' " +
    			"union select 6, 'Hockey Hall of Fame', 'Museum and a hall of fame'," +
    			" 43.646976, -79.377253, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i1.ytimg.com/vi/DNYGs4vhHCo/default.jpg', " +
    			"'images/sights/hockey.jpg', " +
    			"'webpages/sights/Hockey_Hall_of_Fame.html' " +
    			"union select 7, 'Kensington Market', 'Distinctive multicultural neighbourhood'," +
    			" 43.6547722, -79.4006778, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i3.ytimg.com/vi/b-LZMWxyk70/default.jpg', " +
    			"'images/sights/kensington.jpg', " +
    			"'webpages/sights/Kensington_Market.html' " +
    			"union select 8, 'Ontario Science Centre', 'Science museum'," +
    			" 43.7166667, -79.33833, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i2.ytimg.com/vi/aOMZyIsdT0g/default.jpg', " +
    			"'images/sights/osc.jpg', " +
    			"'webpages/sights/Ontario_Science_Centre.html' " +
    			"union select 9, 'Queen''s park', 'Urban park'," +
    			" 43.662637, -79.393308, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i4.ytimg.com/vi/KP85OvlJCqA/default.jpg', " +
    			"'images/sights/qpark.jpg', " +
    			"'webpages/sights/Queen''s_Park_(Toronto).html' " +
    			"union select 10, 'Royal Ontario Museum', 'Canada''s largest museum of world culture and natural history'," +
    			" 43.6675, -79.39417, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i2.ytimg.com/vi/aOMZyIsdT0g/default.jpg', " +
    			"'images/sights/rom.jpg', " +
    			"'webpages/sights/Royal_Ontario_Museum.html' " +
    			"union select 11, 'St Lawrence', 'The oldest neighbourhood in Toronto'," +
    			" 43.649, -79.372, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i2.ytimg.com/vi/aOMZyIsdT0g/default.jpg', " +
    			"'images/sights/stlawrence.jpg', " +
    			"'webpages/sights/St._Lawrence,_Toronto.html' " +
    			"union select 12, 'The Beaches', 'Popular tourist destination'," +
    			" 43.667266, -79.297128, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i2.ytimg.com/vi/aOMZyIsdT0g/default.jpg', " +
    			"'images/sights/thebeaches.jpg', " +
    			"'webpages/sights/The_Beaches.html' " +
    			"union select 13, 'Eaton Centre', 'large shopping mall and office complex'," +
    			" 43.653982, -79.380319, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i2.ytimg.com/vi/aOMZyIsdT0g/default.jpg', " +
    			"'images/sights/eaton.jpg', " +
    			"'webpages/sights/Toronto_Eaton_Centre.html' " +
    			"union select 14, 'Toronto Islands', 'A chain of small islands'," +
    			" 43.62083, -79.37861, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i2.ytimg.com/vi/aOMZyIsdT0g/default.jpg', " +
    			"'images/sights/tislands.jpg', " +
    			"'webpages/sights/Toronto_Islands.html' " +
    			"union select 15, 'Toronto Zoo', 'Largest zoo in Canada'," +
    			" 43.82028, -79.18278, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i2.ytimg.com/vi/aOMZyIsdT0g/default.jpg', " +
    			"'images/sights/tzoo.jpg', " +
    			"'webpages/sights/Toronto_Zoo.html' " +
    			"union select 16, 'Roy Thomson Hall', 'Concert hall'," +
    			" 43.646615, -79.386443, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i2.ytimg.com/vi/aOMZyIsdT0g/default.jpg', " +
    			"'images/sights/rthall.jpg', " +
    			"'webpages/sights/Roy_Thomson_Hall.html' " +
    			"union select 17, 'Toronto City Hall', 'Home of the city''s municipal government'," +
    			" 43.65333, -79.38389, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i2.ytimg.com/vi/aOMZyIsdT0g/default.jpg', " +
    			"'images/sights/tcityhall.jpg', " +
    			"'webpages/sights/Toronto_City_Hall.html' " +
    			"union select 18, 'Old City Hall', 'Home of city council from 1899 to 1966'," +
    			" 43.652414, -79.381805, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i2.ytimg.com/vi/aOMZyIsdT0g/default.jpg', " +
    			"'images/sights/ocityhall.jpg', " +
    			"'webpages/sights/Old_City_Hall_(Toronto).html' " +
    			"union select 19, 'Roger''s Centre', 'Multi-purpose stadium'," +
    			" 43.64139, -79.38917, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i2.ytimg.com/vi/aOMZyIsdT0g/default.jpg', " +
    			"'images/sights/rogerscentre.jpg', " +
    			"'webpages/sights/Rogers_Centre.html' " +
    			"union select 20, 'Princess of Wales Theatre', 'Theatre'," +
    			" 43.64694, -79.38938, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i2.ytimg.com/vi/aOMZyIsdT0g/default.jpg', " +
    			"'images/sights/powtheatre.jpg', " +
    			"'webpages/sights/Princess_of_Wales_Theatre.html' " +
    			"union select 21, 'St. James Cemetery', 'Urban park behind the Liverpool Cathedral'," +
    			" 43.670528, -79.3681361, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i2.ytimg.com/vi/aOMZyIsdT0g/default.jpg', " +
    			"'images/sights/tislands.jpg', " +
    			"'webpages/sights/St._James_Cemetery_(Toronto).html' " +
    			"union select 22, 'Mt Pleasant Cemetery', 'Cemetery'," +
    			" 43.696502, -79.384847, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i2.ytimg.com/vi/aOMZyIsdT0g/default.jpg', " +
    			"'images/sights/mtpcemetery.jpg', " +
    			"'webpages/sights/Mount_Pleasant_Cemetery,_Toronto.html' " +
    			"union select 23, 'Distillery District', 'Historic and entertainment precinct'," +
    			" 43.650764, -79.359527, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i2.ytimg.com/vi/aOMZyIsdT0g/default.jpg', " +
    			"'images/sights/ddistirct.jpg', " +
    			"'webpages/sights/Distillery_District.html' " +
    			"union select 24, 'Black Creek Pioneer Village', 'Historic site'," +
    			" 43.652414, -79.376564, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i2.ytimg.com/vi/aOMZyIsdT0g/default.jpg', " +
    			"'images/sights/bcpvillage.jpg', " +
    			"'webpages/sights/Black_Creek_Pioneer_Village.html' " +
    			"union select 25, 'University College', 'College'," +
    			" 43.663339, -79.395093, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i2.ytimg.com/vi/aOMZyIsdT0g/default.jpg', " +
    			"'images/sights/ucollege.jpg', " +
    			"'webpages/sights/University_College,_University_of_Toronto.html' " +
    			"union select 26, 'Union Station', 'Major inter-city rail station'," +
    			" 43.64528, -79.38056, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i2.ytimg.com/vi/aOMZyIsdT0g/default.jpg', " +
    			"'images/sights/ustation.jpg', " +
    			"'webpages/sights/Union_Station_(Toronto).html' " +
    			"union select 27, 'St.Michael''s Cathedral', 'Roman Catholic cathedral'," +
    			" 43.654956, -79.376564, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i2.ytimg.com/vi/aOMZyIsdT0g/default.jpg', " +
    			"'images/sights/stmcathedral.jpg', " +
    			"'webpages/sights/St._Michael''s_Cathedral_(Toronto).html' " +
    			"union select 28, 'Canada''s Wonderland', 'Amusement park '," +
    			" 43.8425444, -79.54194, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i2.ytimg.com/vi/aOMZyIsdT0g/default.jpg', " +
    			"'images/sights/cwonderland.jpg', " +
    			"'webpages/sights/Canada''s_Wonderland.html' " +
    			"union select 29, 'High Park', 'City park'," +
    			" 43.647846, -79.461665, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i2.ytimg.com/vi/aOMZyIsdT0g/default.jpg', " +
    			"'images/sights/hpark.jpg', " +
    			"'webpages/sights/High_Park.html' " +
    			"union select 15, 'Museum of Inuit Art', 'Museum of Inuit Art and culture'," +
    			" 43.647846, -79.461665, " +
    			"'" + dummyDescription +"'," +
    			"'" + dummyAddress +"', " +
    			"'http://i1.ytimg.com/vi/lF0TzvImsl0/default.jpg', " +
    			"'images/sights/iamuseum.jpg', " +
    			"'webpages/sights/Museum_of_Inuit_Art.html';";
    			

    /**
     * _id is filled by autoincrement when an insert leaves it out. latitude and longitude are NOT
     * NULL, so any insert that omits them fails. SQLite does not enforce the varchar lengths.
     */
    private static final String DATABASE_CREATE =
            "create table locations (_id integer primary key autoincrement, userid int, "
                    + "title varchar(255), snippet text, address varchar(600), " +
            			"image_url varchar(1000), image_asset varchar(1000)," +
            			" description text, latitude double not null, longitude double not null," +
            			"page_asset varchar(1000)" +
            			");";
                

    /**
     * Name of the database file the helper opens or creates in the app's private storage.
     */
    private static final String DATABASE_NAME = "gpsframework";
    private static final String DATABASE_TABLE = "locations";
    /**
     * The helper compares this with the version stored in the file; a higher value here makes
     * open() run onUpgrade, which wipes every row, including ones added by insertRow, and reseeds
     * the sample data.
     */
    private static final int DATABASE_VERSION = 15;

    /**
     * Kept only so open() can build the helper.
     */
    private final Context mCtx;

    /**
     * Supplies the SQLiteOpenHelper callbacks that getWritableDatabase() runs on first open and on
     * a version change.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Constructor.
         */
        public DatabaseHelper(final Context context) {
            // No cursor factory is passed, so the default cursors are used.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        
        /**
         * Create the table and fill it with the sample sights.
         */
        @Override
        public void onCreate(final SQLiteDatabase db) {
            // The table must exist before the seed insert runs, so these two statements cannot be
            // swapped.
            db.execSQL(DATABASE_CREATE);
            // A single INSERT ... SELECT joined by UNION, with thirty branches. UNION removes only
            // rows that are identical in every column. Each branch has a different title, so all
            // thirty rows are inserted, and _id is assigned by autoincrement because the column
            // list leaves it out.
            db.execSQL(DUMMY_DATA);
        }

        /**
         * Used for any rise in version. No data is migrated: the table is rebuilt from scratch.
         */
        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
                final int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // IF EXISTS keeps the drop from failing when the table is already gone.
            db.execSQL("DROP TABLE IF EXISTS locations");
            // Reuses the create path, so an upgraded database ends up with the same schema and
            // seed rows as a new one.
            onCreate(db);
        }
    }

    /**
     * Both fields stay null until open() runs; every other method besides the constructor
     * dereferences one of them.
     */
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    
    /**
     * Constructor.
     */
    public DbAdapter(final Context ctx) {
        // Only stores the context; no database work happens until open().
        this.mCtx = ctx;
    }

    /**
     * Open the database, letting the helper create it if it does not exist yet.
     */
    public DbAdapter open() throws SQLException {
        
    	// A new helper is built on each call to open().
    	mDbHelper = new DatabaseHelper(mCtx);
        
        // The first call on a device creates the file and runs onCreate. A call with a higher
        // DATABASE_VERSION runs onUpgrade. The call throws if the database cannot be opened for
        // writing.
        mDb = mDbHelper.getWritableDatabase();
        // Returns this so a caller can chain it, e.g. new DbAdapter(ctx).open().
        return this;
    }

    /**
     * Close the database.
     */
    public void close() {
        // Closing the helper closes the database it opened; open() must have been called first,
        // since mDbHelper is null before that.
        mDbHelper.close();
    }

    /**
     * Insert a new location. If the row is successfully created return the
     * new rowId, otherwise return a -1 to indicate failure.
     */
    public long insertRow(final String userid, final String title,
            final String description, final String latitude, final String longitude) {
        // Every value goes in as a string. For example, latitude "43.65" is stored as the real
        // 43.65 because the double column has REAL affinity. Snippet, address, image and page
        // columns are left null.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_USERID, userid);
        initialValues.put(KEY_TITLE, title);
        initialValues.put(KEY_DESCRIPTION, description);
        // A null latitude or longitude breaks the NOT NULL constraint, and then insert returns -1
        // instead of a row id.
        initialValues.put(KEY_LATITUDE, latitude);
        initialValues.put(KEY_LONGITUDE, longitude);
        // Uses the insert variant that reports failure through the -1 return value rather than by
        // throwing.
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Returns every row with no filter and no ORDER BY, so row order is whatever SQLite returns.
     * The eight columns include coordinates and images but not address or page_asset.
     */
    public Cursor getAllMarkers() {
        return mDb.query(DATABASE_TABLE, new String[] {
        		KEY_ROWID,KEY_LATITUDE, KEY_LONGITUDE,KEY_TITLE,KEY_DESCRIPTION,KEY_SNIPPET,KEY_IMAGEURL,KEY_IMAGEASSET
        }, null, null, null, null, null);
    }
   
    /**
     * Selects at most one row, because _id is the primary key. The distinct flag does not change
     * the result here. The selection is built by concatenating the long rowId, e.g. 7 gives
     * "_id=7".
     */
    public Cursor fetchRow(final long rowId) throws SQLException {
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE, new String[] {
                		KEY_ROWID,KEY_LATITUDE, KEY_LONGITUDE,KEY_TITLE,
                		KEY_DESCRIPTION,KEY_SNIPPET,KEY_ADDRESS, 
                		KEY_IMAGEURL,KEY_IMAGEASSET,KEY_PAGEASSET
                        }, KEY_ROWID + "=" + rowId, null,
                        null, null, null, null);
        // moveToFirst puts the cursor on the matching row. If no row has that id, the cursor is
        // empty and moveToFirst returns false, so callers must check getCount() or the move result
        // before reading columns.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Columns needed to show the sights list.
     */
    public Cursor getSightsForList() {
        // Narrower than getAllMarkers: no coordinates, description or page path, only what a list
        // row shows. Like the other queries it has no ordering, and the caller closes the cursor.
        return mDb.query(DATABASE_TABLE, new String[] {
        		KEY_ROWID, KEY_TITLE, KEY_SNIPPET, KEY_IMAGEURL, KEY_IMAGEASSET
        }, null, null, null, null, null);
    }
}
