/*
 * Reads and writes rows of the SQLite user table, mostly matched on the m_id column against
 * User.getmId(). A post_id of 1 flags the default (bound) user and -1 clears the flag.
 * findDefaultUser trims several flagged rows down to one, and updateUserPostid clears every flag.
 * bindUser and updateUserVersion write only to flagged rows. Each method fetches the database from
 * DataBaseImpl.getDatabase() on every call and converts rows through UserBuilder; inserts here
 * happen only after IsUserexists finds no row for that m_id.
 */
package com.elnevan.patient.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnevan.patient.api.User;

import java.util.ArrayList;
import java.util.List;

public class UserDbHelper {

	public static UserDbHelper helper;

	private UserDbHelper() {
	}

	/**
	 * Creates the instance on the first call and returns the same one afterward; it holds no data
	 * of its own.
	 */
	public static UserDbHelper getInstance() {
		if (null == helper) {
			helper = new UserDbHelper();
		}
		return helper;
	}

	/**
	 * 添加新用户
	 */
	public void addUser(User user) {
		// A second call with the same mId inserts nothing; the -1 given to UserBuilder.update here
		// differs from the 1 that updateUser passes for new rows.
		if (!IsUserexists(user)) {
			DataBaseImpl mInstance = DataBaseImpl.getDatabase();
			SQLiteDatabase db = mInstance.getDb();
			ContentValues values = new UserBuilder().update(-1, user);
			db.insert("user", null, values);
		}
	}

	// 用户是否存在表中
	public boolean IsUserexists(User user) {
		DataBaseImpl mInstance = DataBaseImpl.getDatabase();
		SQLiteDatabase db = mInstance.getDb();
		Cursor cursor = db.rawQuery("select * from user"
				+ " where m_id = ? ", new String[] { user.getmId() + "" });
		int count = cursor.getCount();
		boolean isuserex = true;
		if (cursor == null || count <= 0) {
			isuserex = false;
		}
		cursor.close();
		return isuserex;
	}

	/**
	 * 更新用户
	 */
	public void updateUser(User user) {
		DataBaseImpl mInstance = DataBaseImpl.getDatabase();
		SQLiteDatabase db = mInstance.getDb();
		// A missing row is inserted with 1 as UserBuilder.update's first argument, the slot
		// updateHttpdataUser fills with its post_id; an existing row is rewritten from deconstruct
		// instead.
		if (!IsUserexists(user)) {
			ContentValues values = new UserBuilder().update(1, user);
			db.insert("user", null, values);
		} else {
			ContentValues values = new UserBuilder().deconstruct(user);
			db.update("user", values, " m_id = ? ",
					new String[] { user.getmId() + "" });
		}

	}

	/**
	 * 用户被选中时间
	 */
	public void updateUserVersion(long versiontime, int userID) {
		DataBaseImpl mInstance = DataBaseImpl.getDatabase();
		SQLiteDatabase db = mInstance.getDb();
		// Writes versiontime into alert_time on every row flagged post_id 1.
		db.execSQL("update user"
				+ " set alert_time = ? where post_id = ?", new String[] {
				versiontime + "", "1" });
	}

	/**
	 * 根据用户ID删除用户
	 */

	public void deleteUser(int userId) {
		DataBaseImpl mInstance = DataBaseImpl.getDatabase();
		SQLiteDatabase db = mInstance.getDb();
		// Matches the user_id column, whereas deleteUserByCount matches m_id.
		db.execSQL("delete from user"
				+ " where user_id = ? ", new String[] { "" + userId });
	}

	/**
	 * 根据m_id删除用户
	 * 
	 * */
	public void deleteUserByCount(int userId) {
		DataBaseImpl mInstance = DataBaseImpl.getDatabase();
		SQLiteDatabase db = mInstance.getDb();
		db.execSQL("delete from user"
				+ " where m_id = ? ", new String[] { userId + "" });
	}

	/**
	 * 查找绑定的用户
	 * 
	 * */

	public User findDefaultUser() {
		DataBaseImpl mInstance = DataBaseImpl.getDatabase();
		SQLiteDatabase db = mInstance.getDb();
		Cursor cursor = db.rawQuery("select * from user"
				+ " where post_id = ? ", new String[] { "1" });
		User user = null;
		int count = cursor.getCount();
		if (count <= 0) {
			cursor.close();
		} else if (count == 1) {
			cursor.moveToNext();
			user = new UserBuilder().build(cursor);

			cursor.close();
		} else {
			// With several flagged rows, keeps the first one the cursor yields and sets post_id to
			// -1 on every other row, so later calls find only one; e.g. flagged m_id 5 then 7
			// returns user 5 and clears 7.
			cursor.moveToNext();
			user = new UserBuilder().build(cursor);
			cursor.close();
			String sql = "update user"
					+ " set post_id=-1 where m_id!=" + user.getmId();
			db.execSQL(sql);
		}
		return user;
	}

	/**
	 * 根据m_id查找用户
	 */
	public User findUserByCount(int userCount) {
		DataBaseImpl mInstance = DataBaseImpl.getDatabase();
		SQLiteDatabase db = mInstance.getDb();
		Cursor cursor = db.rawQuery("select * from user"
				+ " where m_id = ? ", new String[] { userCount + "" });
		User user = null;
		int count = cursor.getCount();
		if (count <= 0) {
			cursor.close();
		} else {
			cursor.moveToNext();
			user = new UserBuilder().build(cursor);
			cursor.close();
		}
		return user;
	}

	/**
	 * 查找user是否已绑定
	 */

	public int findUserIsDoPost(User user) {
		// -1 comes back for a null user or a missing row, the same value that clears the flag, so
		// callers cannot tell those cases from an unflagged user.
		int postid = -1;
		if (user != null) {
			DataBaseImpl mInstance = DataBaseImpl.getDatabase();
			SQLiteDatabase db = mInstance.getDb();
			Cursor cursor = db.rawQuery("select post_id from user"
					+ " where m_id = ? ",
					new String[] { user.getmId() + "" });
			int count = cursor.getCount();
			if (count <= 0) {
				cursor.close();
			} else {
				cursor.moveToNext();
				int postindex = cursor
						.getColumnIndex("post_id");
				postid = cursor.getInt(postindex);
				cursor.close();
			}
		}
		return postid;
	}

	/**
	 * 更新服务器数据库信息
	 */

	public void updateHttpdataUser(User user, int post_id) {
		DataBaseImpl imple = DataBaseImpl.getDatabase();
		SQLiteDatabase db = imple.getDb();
		// Only updates a row already matched on m_id; nothing is inserted when none matches.
		ContentValues cv = new UserBuilder().update(post_id, user);
		db.update("user", cv, " m_id = ?",
				new String[] { user.getmId() + "" });
	}

	/**
	 * 将所有默认用户的post_id重置为-1
	 * 
	 * */

	public void updateUserPostid() {
		DataBaseImpl imple = DataBaseImpl.getDatabase();
		SQLiteDatabase db = imple.getDb();
		/** 此处由于可能出现多个默认用户，查询以及更改全部的默认用户 **/
		String sql = "update user"
				+ " set post_id=-1 where post_id=1";
		db.execSQL(sql);
	}

	/**
	 * 获取所有用户信息
	 */
	public List<User> getAllUsers() {
		ArrayList<User> list = new ArrayList<User>();
		DataBaseImpl mInstance = DataBaseImpl.getDatabase();
		SQLiteDatabase db = mInstance.getDb();
		// Reads the rows matching the accessToken value bound below and keeps only users whose
		// getUser_count is non-empty; no match gives an empty list.
		Cursor cursor = db.rawQuery("select * from user"
				+ " where accessToken = ?", new String[] { "" });
		if (cursor == null || cursor.getCount() <= 0) {
			cursor.close();
		} else {
			while (cursor.moveToNext()) {
				UserBuilder builder = new UserBuilder();
				User temp = builder.build(cursor);
				if (!"".equals(temp.getUser_count())) {
					list.add(temp);
				}
			}
			cursor.close();
		}
		return list;
	}

	public void bindUser(String telNum) {
		// 更新mobilephone字段信息
		DataBaseImpl mInstance = DataBaseImpl.getDatabase();
		SQLiteDatabase db = mInstance.getDb();
		ContentValues cv = new ContentValues();
		cv.put("mobilephone", telNum);
		// Sets mobilephone on every row flagged post_id 1, which is a single row once
		// findDefaultUser has trimmed the flags.
		db.update("user", cv, "post_id=?",
				new String[] { "1" });
	}

	/**
	 * 绑定用户，从服务器更改密码
	 */
	public void alertUser(User user) {
		DataBaseImpl mInstance = DataBaseImpl.getDatabase();
		SQLiteDatabase db = mInstance.getDb();
		Cursor cursor = db.rawQuery("select * from user"
				+ " where m_id=?", new String[] { user.getmId() + "" });
		// A found row changes only its password, located through the id column read from that row;
		// a missing row falls back to addUser, which inserts the whole user.
		int count = cursor.getCount();
		if (count > 0) {
			cursor.moveToNext();
			int index = cursor.getColumnIndex("id");
			int id = cursor.getInt(index);
			cursor.close();
			ContentValues cv = new ContentValues();
			cv.put("password", user.getUser_password());
			db.update("user", cv, "id"
					+ "=?", new String[] { "" + id });
		} else {
			cursor.close();
			addUser(user);
		}
	}

}
