/*
 * Creates the version-1 "email.db" SQLite database with two tables, one for conversation summaries
 * and one for individual email rows. Column names come from the constants of the two DB task
 * classes. A single instance is kept, built from the application context. closeDB closes its
 * database and drops the instance, so the next getInstance creates a new helper.
 */
package com.torreto.torreto.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EmailDBOpenHelper extends SQLiteOpenHelper{
	/**
	 * onUpgrade is empty, so raising this number leaves the existing tables as they are.
	 */
	private static final int DATABASE_VERSION = 1;

	// 数据库名称
	private static final String DATABASE_NAME = "email.db";

	/**
	 * SQLite gives the LONG type numeric affinity, which stores the millisecond times written by
	 * EmailConversineDBTask as integers.
	 */
	private static final String CONVERSINE = "CREATE TABLE IF NOT EXISTS " + EmailConversineDBTask.TABLE_NAME + "("
			+ EmailConversineDBTask.ACCOUNT + " VARCHAR, " + EmailConversineDBTask.RECENT_MESSAGE + " VARCHAR, "
			+ EmailConversineDBTask.MESSAGE_ID	+ " VARCHAR, " + EmailConversineDBTask.AVATAR + " VARCHAR, " + EmailConversineDBTask.RECENT_TIME+ " LONG, " + EmailConversineDBTask.GENDER + " INTEGER, "
			+ EmailConversineDBTask.UID + " VARCHAR, " + EmailConversineDBTask.NAME  + " VARCHAR )";
	
	private static final String EMAIL = "CREATE TABLE IF NOT EXISTS " + EmailDBTask.TABLE_NAME + "("
			+ EmailDBTask.ACCOUNT + " VARCHAR, " + EmailDBTask.MESSAGE_ID + " VARCHAR, "
			+ EmailDBTask.EMAIL_CONTENT	+ " VARCHAR, " + EmailDBTask.EMAIL_ID + " VARCHAR, " + EmailDBTask.AVATAR + " VARCHAR, " + EmailDBTask.TIME + " LONG, "
			+ EmailDBTask.TYPE + " INTEGER, " + EmailDBTask.GENDER
			+ " INTEGER, " + EmailDBTask.UID + " VARCHAR, " + EmailDBTask.NAME + " VARCHAR )";

	private static EmailDBOpenHelper instance;

	public static EmailDBOpenHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is used so the helper never holds an Activity.
			instance = new EmailDBOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	

	public EmailDBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets both statements run against a file that already has the tables.
		db.execSQL(CONVERSINE);
		db.execSQL(EMAIL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}


	/**
	* 关闭数据库
	*/
	public void closeDB() {
		if (instance != null) {
			try {
				// getWritableDatabase opens the database if it is not yet open, then it is closed.
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			instance = null;
		}
	}
	
}
