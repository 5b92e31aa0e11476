/*
 * Wraps a user database helper behind a process-wide singleton and caches the last-read default
 * user in currentUser. Writes that can change the logged-in user (addUser, updateUser,
 * updateHttpdataUser) go through the helper and then re-read the default user, so the cache
 * follows the database. Other calls just forward to the helper. A user with id -1 acts as the
 * trial user: getDefaultUser falls back to it, and overrideUser copies it onto a registered
 * default user, deletes it and broadcasts "user_override_event" through HandlerManager.
 */
package com.elnevan.patient.api;

import android.content.Context;

import com.elrinex.tkecg_h01.api.IListener;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.db.UserDbHelper;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;

import java.util.ArrayList;
import java.util.List;

public class UserManager implements IListener<UserManager.UserChangeListener> {

	public interface UserChangeListener {
		void changeUser(User user);
	}

	/**
	 * bind and unBind check contains first, so a listener is held at most once.
	 */
	private List<UserChangeListener> mListeners = new ArrayList<UserChangeListener>();

	private UserDbHelper dbHelper;
	/**
	 * Refreshed by getDefaultUser, isHaveLogin and changeCurrentUser, and it can become null after
	 * a refresh when no default row exists.
	 */
	private User currentUser;
	/**
	 * Created on the first getUserManager call and reused after that.
	 */
	public static UserManager userManager = null;

	/**
	 * The context is not kept, because the helper comes from its own singleton.
	 */
	private UserManager(Context context) {
		dbHelper = UserDbHelper.getInstance();
	}

	public static UserManager getUserManager() {
		if (userManager == null) {
			userManager = new UserManager(DfthMonitorApplication.getInstance());
		}
		return userManager;
	}

	/**
	 * 获取默认用户
	 */
	public User getDefaultUser() {
		if (dbHelper != null) {
			currentUser = dbHelper.findDefaultUser();
		}
		// With no default row, the stored trial record (count -1) is used, or else a blank User.
		// Its id is then forced to -1 and ecgTemp to 0, so callers can treat getmId() != -1 as "a
		// registered user is logged in".
		if (currentUser == null) {
			// 试探模式
			currentUser = dbHelper.findUserByCount(-1);
			if (currentUser == null) {
				currentUser = new User();
			}
			currentUser.setmId(-1);
			currentUser.setEcgTemp(0);
		}
		return currentUser;
	}

	/**
	 * Returns null when no trial record is stored.
	 */
	public User getDemoUser() {
		return dbHelper.findUserByCount(-1);
	}

	/**
	 * 添加用户
	 * 
	 * @param user
	 */
	public void addUser(User user) {
		if (dbHelper != null) {
			dbHelper.addUser(user);
		}
		// Re-reads the default user so the cache reflects the newly added row if it became the
		// default.
		changeCurrentUser();
	}
	/**
	 * 试探模式转注册模式
	 * 
	 * @param user
	 */
	public void addDemoUser(User user) {
		// Inserts or updates depending on whether the record already exists, and leaves the cached
		// current user untouched.
		if (dbHelper != null) {
			if (!dbHelper.IsUserexists(user)) {
				dbHelper.addUser(user);
			} else {
				dbHelper.updateUser(user);
			}
		}
	}
	

	/**
	 * 改变当前登录用户
	 */
	private void changeCurrentUser() {
		if (dbHelper != null) {
			currentUser = dbHelper.findDefaultUser();
		}
	}

	/**
	 * 修改用户信息
	 * 
	 * @param user
	 */
	public void updateUser(User user) {
		if (dbHelper != null) {
			dbHelper.updateUser(user);
		}
		changeCurrentUser();
	}

	/**
	 * 修改用户信息
	 * 
	 * @param user
	 */
	public void updateHttpdataUser(User user, int post_id) {
		if (dbHelper != null) {
			dbHelper.updateHttpdataUser(user, post_id);
		}
		changeCurrentUser();
	}

	/**
	 * 修改所有用户post_id 为未做
	 */
	public void updateUserPostid() {
		if (dbHelper != null) {
			dbHelper.updateUserPostid();
		}
	}

	/**
	 * 删除用户信息
	 * 
	 * @param id
	 */
	public void deleteUserByCount(int id) {
		if (dbHelper != null) {
			dbHelper.deleteUserByCount(id);
		}
	}

	/**
	 * 获取当前的登录用户id
	 */
	public int getDefaultUserCount() {
		User user;
		// Stays -1 both when the helper is missing and when no default row exists.
		int current_user = -1;
		if (dbHelper != null) {
			user = dbHelper.findDefaultUser();
			if (user == null) {
				current_user = -1;
			} else {
				current_user = user.getmId();
			}
		}
		return current_user;
	}

	public void updateUserVersion(long versiontime, int userID) {
		if (dbHelper != null) {
			dbHelper.updateUserVersion(versiontime, userID);
		}
	}

	public User findUserByCount(int userCount) {
		User user = null;
		if (dbHelper != null) {
			user = dbHelper.findUserByCount(userCount);
		}
		return user;
	}

	/**
	 * 获取用户post_id
	 * 
	 * @param user
	 */
	public int findUserIsDoPost(User user) {
		int postid = -1;
		if (dbHelper != null) {
			postid = dbHelper.findUserIsDoPost(user);
		}
		return postid;
	}

	public List<User> getAllUsers() {
		List<User> userarray = null;
		if (dbHelper != null) {
			userarray = dbHelper.getAllUsers();
		}
		return userarray;
	}

	public void bindUser(String num) {
		if (dbHelper != null) {
			dbHelper.bindUser(num);
		}
	}

	public void alertUser(User user) {
		if (dbHelper != null) {
			dbHelper.alertUser(user);
		}
	}

	public boolean isHaveLogin() {
		if (dbHelper != null) {
			// Also refreshes the cache, but unlike getDefaultUser it never falls back to the trial
			// user, so only a real default row gives true.
			currentUser = dbHelper.findDefaultUser();
		}
		return currentUser != null;
	}

	////转化为注册用户(覆盖默认用户数据)
	public void overrideUser() {
		// The demo user must be read before anything is overwritten. getDefaultUser returns id -1
		// when nobody is registered, so the copy only runs when both a trial record and a
		// registered default exist. The registered user then takes the trial data, the cache is
		// refreshed by updateUser, and the -1 row is removed. The event is posted whether or not a
		// copy happened.
		User demoUser = UserManager.getUserManager().getDemoUser(); // 先获取demo模式的用户信息
		User currentUser = UserManager.getUserManager().getDefaultUser();
		if (demoUser != null && currentUser.getmId() != -1) {
			currentUser.clone(demoUser);
			UserManager.getUserManager().updateUser(currentUser); // 覆盖
			UserManager.getUserManager().deleteUserByCount(-1); 
		}
		HandlerManager
				.getManager()
				.sendEvent(
						new com.elnevan.patient.handler.HandlerEvent(
								"user_override_event", 0L, null));
	}
	
	@Override
	public void bind(UserChangeListener t) {
		if (mListeners != null && !mListeners.contains(t)) {
			mListeners.add(t);
		}
	}

	@Override
	public void unBind(UserChangeListener t) {
		if (mListeners != null && mListeners.contains(t)) {
			mListeners.remove(t);
		}
	}

	@Override
	public void clear() {
		if (mListeners != null) {
			mListeners.clear();
		}
	}
}
