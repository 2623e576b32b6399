/*
 * Stores conversation summaries in the "conversine" table, one row per message id and account.
 * Every query, insert and delete is scoped by the meeUserId of UserInfoManager's user, so a user
 * must be logged in before any call. Rows map to EmailConversine objects with a nested GlobalUser
 * for the other party. Recent time is a "yyyy-MM-dd HH:mm:ss" string on the objects but epoch
 * milliseconds in the table.
 */
package com.torreto.torreto.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torreto.torreto.MyApplication;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.entity.EmailConversine;
import com.torreto.torreto.entity.GlobalUser;
import com.torreto.torreto.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;

public class EmailConversineDBTask {
	/**
	 * These column names are shared with EmailDBOpenHelper, which builds the CREATE TABLE
	 * statement from them.
	 */
	protected static String TABLE_NAME = "conversine";
	protected static String ACCOUNT = "account";
	protected static String UID = "uid";
	protected static String AVATAR = "userHeadPic";
	protected static String NAME = "userNickname";
	protected static String GENDER = "userGender";
	protected static String MESSAGE_ID = "messageId";
	protected static String RECENT_MESSAGE = "recentMessageDetail";
	protected static String RECENT_TIME = "recentTime";
	private static EmailDBOpenHelper mEmailDBOpenHelper;
	private static EmailConversineDBTask mConversineDBTask;

	/**
	 * The first call also binds the shared open helper to the application context, so both statics
	 * are set together.
	 */
	public static EmailConversineDBTask getInstance() {
		if (mConversineDBTask == null) {
			mConversineDBTask = new EmailConversineDBTask();
			mEmailDBOpenHelper = EmailDBOpenHelper.getInstance(MyApplication.getInstance());
		}
		return mConversineDBTask;
	}
	
	public ArrayList<EmailConversine> getConversineList(){
		SQLiteDatabase db = mEmailDBOpenHelper.getReadableDatabase();
		ArrayList<EmailConversine> conversines= new ArrayList<EmailConversine>();;
		// Because RECENT_TIME holds milliseconds, sorting it descending lists the newest
		// conversation first; appending "" turns the numeric id into a selection-argument string.
		Cursor c = db.query(TABLE_NAME, null, ACCOUNT+"=?", new String[]{UserInfoManager.getUser().getMeeUserId()+""} ,null, null, RECENT_TIME+" DESC");
		conversines.addAll(cusor2obj(c));
		if(c!=null){
			c.close();
		}
		return conversines;
	}
	public EmailConversine getConversineByUid(String uid){
		SQLiteDatabase db = mEmailDBOpenHelper.getReadableDatabase();
		EmailConversine conversine= null;
		ArrayList<EmailConversine> lists = new ArrayList<EmailConversine>();
		// Several rows may match the uid; only the newest is returned, or null when none match.
		Cursor c = db.query(TABLE_NAME, null, ACCOUNT+"=? AND "+UID+"=?", new String[]{UserInfoManager.getUser().getMeeUserId()+"",uid} ,null, null, RECENT_TIME+" DESC");
		lists.addAll(cusor2obj(c));
		if(c!=null){
			c.close();
		}
		if(!lists.isEmpty()){
			conversine = lists.get(0);
		}
		return conversine;
	}
	public void remove(String groupId){
		SQLiteDatabase db = mEmailDBOpenHelper.getReadableDatabase();
		// The argument is matched against the message id column, not a separate group column.
		db.delete(TABLE_NAME, MESSAGE_ID+"=? AND "+ACCOUNT+"=?",new String[]{groupId,UserInfoManager.getUser().getMeeUserId()+""});
	}
	public void saveList(ArrayList<EmailConversine> conversineList){
		// Each element goes through add, so a row that already has the same message id is
		// replaced; the loop runs without a transaction.
		for(int i=0 ; i<conversineList.size() ;i++){
			EmailConversine conversine = conversineList.get(i);
			add(conversine);
		}
	}
	public void add(EmailConversine conversine){
		SQLiteDatabase db = mEmailDBOpenHelper.getReadableDatabase();
		// The table has no unique constraint, so deleting first and then inserting makes add
		// replace any row with the same message id and account.
		db.delete(TABLE_NAME, MESSAGE_ID+"=? AND "+ACCOUNT+"=?",new String[]{conversine.getMessageId(),UserInfoManager.getUser().getMeeUserId()+""});
		ContentValues value = obj2value(conversine);
		db.insert(TABLE_NAME, null, value);
	}
	
	/**
	 * The caller owns the cursor and closes it after this returns.
	 */
	private ArrayList<EmailConversine> cusor2obj(Cursor c){
		ArrayList<EmailConversine> conversines= new ArrayList<EmailConversine>();
		while(c.moveToNext()){
			
			EmailConversine emailConversine = new EmailConversine();
			GlobalUser friendUser = new GlobalUser();
			friendUser.setUserId(c.getString(c.getColumnIndex(UID)));
			friendUser.setUserHeadPic(c.getString(c.getColumnIndex(AVATAR)));
			friendUser.setUserNickname(c.getString(c.getColumnIndex(NAME)));
			friendUser.setUserGender(c.getInt(c.getColumnIndex(GENDER)));
			emailConversine.setMessageId(c.getString(c.getColumnIndex(MESSAGE_ID)));
			emailConversine.setRecentMessageDetail(c.getString(c.getColumnIndex(RECENT_MESSAGE)));
			
			emailConversine.setRecentTime(DateUtil.dateToStr(new Date(c.getLong(c.getColumnIndex(RECENT_TIME))),"yyyy-MM-dd HH:mm:ss"));
			emailConversine.setFriendUser(friendUser);
	
			conversines.add(emailConversine);
		}
		return conversines;
	}
	private ContentValues obj2value(EmailConversine emailConversine){
		ContentValues values = new ContentValues();
		values.put(ACCOUNT, UserInfoManager.getUser().getMeeUserId());
		values.put(UID, emailConversine.getFriendUser().getUserId());
		values.put(AVATAR, emailConversine.getFriendUser().getUserHeadPic());
		values.put(NAME, emailConversine.getFriendUser().getUserNickname());
		values.put(GENDER, emailConversine.getFriendUser().getUserGender());
		values.put(MESSAGE_ID, emailConversine.getMessageId());
		values.put(RECENT_MESSAGE, emailConversine.getRecentMessageDetail());
		// The date string is parsed back to epoch milliseconds, the reverse of the formatting in
		// cusor2obj; the pattern has no milliseconds field, so a round trip keeps only whole
		// seconds.
		values.put(RECENT_TIME, DateUtil.strToDate(emailConversine.getRecentTime(), "yyyy-MM-dd HH:mm:ss").getTime());
		return values;
	}
}
