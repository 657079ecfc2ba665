/*
 * Stores the store's purchase reports in a SQLite file with two tables: history keeps one row per
 * order id with its product and state, and purchased keeps one row per product with how many of
 * its orders are in the PURCHASED state. updatePurchase rewrites both for a product on each
 * report.
 */
package com.lanbetec.ssb.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanbetec.ssb.billing.Consts.PurchaseState;

/**
 * The purchases the store has reported: every order with its state, and the items owned, with how
 * many of each.
 */
public class PurchaseDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	private static final String HISTORY_TABLE = "history";
	private static final String PURCHASED_TABLE = "purchased";
	
	private final SQLiteDatabase mDb;
	
	public PurchaseDatabase(Context context) {
		// getWritableDatabase creates the file and runs onCreate only on first open, so changing
		// the schema here does not alter an existing file while the version stays 1.
		mDb = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + HISTORY_TABLE + " (_id TEXT PRIMARY KEY, productId TEXT, state INTEGER, purchaseTime INTEGER, developerPayload TEXT)");
				db.execSQL("CREATE TABLE " + PURCHASED_TABLE + " (_id TEXT PRIMARY KEY, quantity INTEGER)");
			}
			
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}
	
	/**
	 * Records the order's state and gives how many of the product are now owned.
	 */
	public synchronized int updatePurchase(String orderId, String productId, PurchaseState state,
			long purchaseTime, String developerPayload) {
		ContentValues order = new ContentValues();
		order.put("_id", orderId);
		order.put("productId", productId);
		order.put("state", state.ordinal());
		order.put("purchaseTime", purchaseTime);
		order.put("developerPayload", developerPayload);
		// replace keys on _id, so a new report for the same order overwrites its earlier state
		// instead of adding a row.
		mDb.replace(HISTORY_TABLE, null, order);
		
		// Counts this product's orders whose state is PURCHASED. Example: orders A and B both
		// bought give 2; if B is then refunded, its row changes state and the count falls to 1.
		int quantity = (int) DatabaseUtils.queryNumEntries(mDb, HISTORY_TABLE, "productId=? AND state=?",
				new String[] { productId, String.valueOf(PurchaseState.PURCHASED.ordinal()) });
		// With no bought orders left the product's row is deleted, so the purchased table holds
		// only products with a quantity of at least 1.
		if (quantity == 0) {
			mDb.delete(PURCHASED_TABLE, "_id=?", new String[] { productId });
		} else {
			ContentValues owned = new ContentValues();
			owned.put("_id", productId);
			owned.put("quantity", quantity);
			mDb.replace(PURCHASED_TABLE, null, owned);
		}
		return quantity;
	}
	
	public Cursor queryAllPurchasedItems() {
		// Returns product ids in _id with their quantities; the caller must close the cursor.
		return mDb.query(PURCHASED_TABLE, new String[] { "_id", "quantity" }, null, null, null, null, null);
	}
	
	public void close() {
		mDb.close();
	}
}
