/*
 * Caches email rows in a local SQLite table, scoped to the logged-in user. Each insert stamps
 * ACCOUNT with the current user's id, and each read or delete filters on that id together with the
 * message id. Emails are flattened to columns on insert, with sender details included and the time
 * stored as epoch milliseconds. On read they are rebuilt with a GlobalUser attached.
 */
package com.torreto.torreto.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torreto.torreto.MyApplication;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.entity.Email;
import com.torreto.torreto.entity.GlobalUser;
import com.torreto.torreto.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;

public class EmailDBTask {

	/**
	 * Created together with the open helper on the first getInstance call; every later call
	 * returns the same pair.
	 */
	private static EmailDBTask mEmailDBTask;
	private static EmailDBOpenHelper mEmailDBOpenHelper;

	
	protected static String TABLE_NAME = "email";// 表名

	protected static String MESSAGE_ID = "messageId";
	protected static String ACCOUNT = "account";  // 当前用户ID
	protected static String UID = "uid";
	protected static String AVATAR = "userHeadPic";
	protected static String NAME = "userNickname";
	protected static String GENDER = "userGender";
	protected static String TYPE = "type";
	protected static String EMAIL_ID = "messageDetailId";
	protected static String EMAIL_CONTENT = "content";
	/**
	 * Holds the epoch milliseconds written by obj2value, so the ascending sort in getList is
	 * chronological, and cusor2obj formats the value back to text.
	 */
	protected static String TIME = "createTime";
	
	public static EmailDBTask getInstance() {
		if (mEmailDBTask == null) {
			mEmailDBTask = new EmailDBTask();
			mEmailDBOpenHelper = EmailDBOpenHelper.getInstance(MyApplication
					.getInstance());
		}

		return mEmailDBTask;

	}

	public ArrayList<Email> getList(String messageId) {
		SQLiteDatabase database = mEmailDBOpenHelper.getReadableDatabase();
		ArrayList<Email> list = new ArrayList<Email>();
		
		// Concatenating with an empty string turns the id into text for the selection argument
		// that is matched against ACCOUNT.
		String uid = "" + UserInfoManager.getUser().getMeeUserId();
		Cursor c = database.query(TABLE_NAME, null, MESSAGE_ID + "=? AND "+ ACCOUNT + "=?",
				new String[] { messageId, uid }, null, null, TIME + " ASC");

		list.addAll(cusor2obj(c));

		if (c != null) {
			c.close();
		}
		return list;
	}

	public void remove(String messageId) {
		SQLiteDatabase database = mEmailDBOpenHelper.getReadableDatabase();
		
		String uid = "" + UserInfoManager.getUser().getMeeUserId();
		database.delete(TABLE_NAME, MESSAGE_ID + "=? AND "+ ACCOUNT + "=?", new String[] {
				messageId, uid });
	}

	/**
	 * Inserts in list order, one call to add per element; an empty list writes nothing.
	 */
	public void addList(ArrayList<Email> list) {
		for (int i = 0; i < list.size(); i++) {
			add(list.get(i));
		}
	}

	public void add(Email email) {
		SQLiteDatabase database = mEmailDBOpenHelper.getReadableDatabase();
		ContentValues value = obj2value(email);
		database.insert(TABLE_NAME, null, value);
	}

	private ArrayList<Email> cusor2obj(Cursor c) {

		ArrayList<Email> list = new ArrayList<Email>();
		while (c.moveToNext()) {
			Email email = new Email();
			GlobalUser user = new GlobalUser();
			user.setUserId(c.getString(c.getColumnIndex(UID)));
			user.setUserHeadPic(c.getString(c.getColumnIndex(AVATAR)));
			user.setUserNickname(c.getString(c.getColumnIndex(NAME)));
			user.setUserGender(c.getInt(c.getColumnIndex(GENDER)));
			
			email.setMessageId(c.getString(c.getColumnIndex(MESSAGE_ID)));
			email.setType(c.getInt(c.getColumnIndex(TYPE)));
			email.setMessageDetailId(c.getString(c.getColumnIndex(EMAIL_ID)));
			email.setContent(c.getString(c.getColumnIndex(EMAIL_CONTENT)));
			// Reverses the conversion in obj2value, so the returned string has the same yyyy-MM-dd
			// HH:mm:ss pattern that the insert parsed.
			email.setCreateTime(DateUtil.dateToStr(new Date(c.getLong(c.getColumnIndex(TIME))), "yyyy-MM-dd HH:mm:ss"));
			
			email.setFriendUser(user);
			
			list.add(email);
		}
		return list;
	}

	private ContentValues obj2value(Email email) {
		ContentValues values = new ContentValues();
		values.put(ACCOUNT, "" + UserInfoManager.getUser().getMeeUserId());
		values.put(MESSAGE_ID, email.getMessageId());
		// Requires a non-null friend user on the email; its id, picture, nickname and gender
		// become four separate columns.
		values.put(UID, email.getFriendUser().getUserId());
		values.put(AVATAR, email.getFriendUser().getUserHeadPic());
		
		values.put(NAME, email.getFriendUser().getUserNickname());
		values.put(GENDER, email.getFriendUser().getUserGender());
		
		values.put(TYPE, email.getType());
		values.put(EMAIL_ID, email.getMessageDetailId());
		values.put(EMAIL_CONTENT, email.getContent());
		// The text time is parsed with the pattern yyyy-MM-dd HH:mm:ss and stored as milliseconds,
		// which keeps the TIME ordering in getList correct.
		values.put(TIME, DateUtil.strToDate(email.getCreateTime(), "yyyy-MM-dd HH:mm:ss").getTime());
		return values;
	}

}
