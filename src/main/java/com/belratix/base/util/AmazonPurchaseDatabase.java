/*
 * Keeps a local SQLite record of in-app purchase requests and purchase responses, in two tables
 * named request and response inside amazon_purchase.db. The constructor opens the writable
 * database at once, which makes the nested helper create both tables on first use. The insert,
 * delete and query methods then all work on that one open handle until close() is called. Rows are
 * addressed by their autoincrement _id, which insertResponse returns and the delete methods take.
 */
package com.belratix.base.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.amazon.inapp.purchasing.PurchaseResponse;

public class AmazonPurchaseDatabase {

    private static final String DATABASE_NAME = "amazon_purchase.db";
    private static final int DATABASE_VERSION = 1;
    private static final String PURCHASE_REQUEST_TABLE_NAME = "request";
    private static final String PURCHASE_RESPONSE_TABLE_NAME = "response";
    /**
     * Column names are package-visible so other classes in this package can read cursor columns by
     * name. Both tables use _id as their key.
     */
    static final String REQUEST_ID_COL = "_id";
    static final String REQUEST_REQUEST_ID = "request_id";
    static final String REQUEST_PRODUCT_ID = "product_id";
    static final String RESPONSE_ID_COL = "_id";
    static final String RESPONSE_AMAZON_USER_ID = "amazon_user_id";
    static final String RESPONSE_REQUEST_ID = "request_id";
    static final String RESPONSE_PURCHASE_TOKEN = "purchase_token";
    static final String RESPONSE_SKU = "sku";
    static final String RESPONSE_STATUS = "status";	
    /**
     * The order of names in these arrays is the order of columns in the cursors that queryRequest
     * and queryAllResponses return.
     */
    private static final String[] REQUEST_COLUMNS = new String[] { REQUEST_ID_COL, REQUEST_REQUEST_ID, REQUEST_PRODUCT_ID };
    private static final String[] RESPONSE_COLUMNS = new String[] { RESPONSE_ID_COL, RESPONSE_AMAZON_USER_ID,
            RESPONSE_REQUEST_ID, RESPONSE_PURCHASE_TOKEN, RESPONSE_SKU, RESPONSE_STATUS };

    private DatabaseHelper mDatabaseHelper;
    private SQLiteDatabase mDb;

    public AmazonPurchaseDatabase(Context context) {
        mDatabaseHelper = new DatabaseHelper(context);
        // Because the database is opened here, any failure to open or create it surfaces from the
        // constructor rather than from a later insert or query.
        mDb = mDatabaseHelper.getWritableDatabase();
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createPurchaseTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Switches on the target version only. With DATABASE_VERSION at 1, the case matches
            // and nothing happens. If the version is raised without adding a matching case,
            // control falls to default, which drops both tables and recreates them, losing every
            // stored row.
            switch (newVersion) {
            case DATABASE_VERSION:
                break;
            default:
                db.execSQL("DROP TABLE IF EXISTS " + PURCHASE_REQUEST_TABLE_NAME);
                db.execSQL("DROP TABLE IF EXISTS " + PURCHASE_RESPONSE_TABLE_NAME);
                createPurchaseTable(db);
            }
        }
        
        private void createPurchaseTable(SQLiteDatabase db) {
            // Both tables get an INTEGER PRIMARY KEY AUTOINCREMENT _id, so ids keep growing and
            // are not reused after a delete. Every other column is TEXT except status.
            db.execSQL("CREATE TABLE " + PURCHASE_REQUEST_TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + REQUEST_REQUEST_ID + " TEXT, " + REQUEST_PRODUCT_ID + " TEXT)");
            db.execSQL("CREATE TABLE " + PURCHASE_RESPONSE_TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + RESPONSE_AMAZON_USER_ID + " TEXT, " + RESPONSE_REQUEST_ID + " TEXT, " + RESPONSE_PURCHASE_TOKEN
                    + " TEXT, " + RESPONSE_SKU + " TEXT, " + RESPONSE_STATUS + " INTEGER)");
        }
    }
    
    public void insertRequest(String requestId, String productId) {
        ContentValues values = new ContentValues();
        values.put(REQUEST_REQUEST_ID, requestId);
        values.put(REQUEST_PRODUCT_ID, productId);
        mDb.insert(PURCHASE_REQUEST_TABLE_NAME, null, values);
    }

    public long insertResponse(String amazonUserId, String requestId, String purchaseToken, String sku, 
            PurchaseResponse.PurchaseRequestStatus status) {
        ContentValues values = new ContentValues();
        values.put(RESPONSE_AMAZON_USER_ID, amazonUserId);
        values.put(RESPONSE_REQUEST_ID, requestId);
        values.put(RESPONSE_PURCHASE_TOKEN, purchaseToken);
        values.put(RESPONSE_SKU, sku);
        // The status is stored as the enum's ordinal. Reordering the PurchaseRequestStatus
        // constants would therefore change how existing rows read back.
        values.put(RESPONSE_STATUS, status.ordinal());
        // SQLiteDatabase.insert returns the new row's _id, or -1 if the row could not be written.
        return mDb.insert(PURCHASE_RESPONSE_TABLE_NAME, null, values);
    }

	public void deleteRequest(long id) {
		mDb.delete(PURCHASE_REQUEST_TABLE_NAME, "_id=?", new String[] { String.valueOf(id) });
	}

	public void deleteResponse(long id) {
		mDb.delete(PURCHASE_RESPONSE_TABLE_NAME, "_id=?", new String[] { String.valueOf(id) });
	}
	
    /**
     * 
     * @param requestId
     * @param productId
     * @return null if exception, else Cursor for results (possibly empty)
     */
    public Cursor queryRequest(String requestId, String productId) {
    	Cursor cursor = null;
    	try {
        	// Both values are bound as selection arguments rather than pasted into the SQL. Any
        	// exception is swallowed, which leaves cursor null.
        	cursor = 
        			mDb.query(PURCHASE_REQUEST_TABLE_NAME, REQUEST_COLUMNS, REQUEST_REQUEST_ID + "=? AND " + REQUEST_PRODUCT_ID + "=?", new String[] {
                    requestId, productId }, null, null, null);			
		} catch (Exception e) {
		}
    	return cursor;
    }
	
    public Cursor queryAllResponses() {
        // Unlike queryRequest, this does not catch exceptions. The caller owns the returned cursor
        // and must close it.
        return mDb.query(PURCHASE_RESPONSE_TABLE_NAME, RESPONSE_COLUMNS, null, null, null, null, null);
    }
    
    public void close() {
        // Closing the helper also closes mDb, so no other method may be called on this object
        // afterwards.
        mDatabaseHelper.close();
    }
}
