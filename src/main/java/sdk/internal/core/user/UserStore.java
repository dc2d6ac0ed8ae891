/*
 * Keeps a process-wide list of recently logged-in users plus session flags, and persists that list
 * as encrypted JSON in preferences. init must run first, because it sets the context that the save
 * and load methods pass to PrefsStore. It also loads the stored list into memory. Changes made
 * through addFirst, removeAt or removeById stay in memory until saveUserInfo writes them back.
 */
package sdk.internal.core.user;

import android.content.Context;
import android.util.Log;

import com.soltetec.globalsdk.model.DeviceUidList;
import com.soltetec.globalsdk.userinfo.DpsUserModel;

import crypto.internal.core.CipherHelper;
import com.google.gson.Gson;
import app.inner.core.util.PrefsStore;

public class UserStore
{

	private Context context;
	private String key;
	private UserLoginWay loginWay;
	private String uid;
	private boolean synced = false;
	private boolean logged = false;
	private static UserStore instance;
	private static final int MAX_USERS = 5;
	// 加密解密工具
	private CipherHelper cipher = new CipherHelper("YOUR_CIPHER_PASSWORD",
			128 * 2, "YOUR_CIPHER_SALT");

	private UserInfoStorageModel store = new UserInfoStorageModel();
	
	private UserStore()
	{

	}

	/**
	 * The whole check runs under the class lock on every call, so concurrent first callers still
	 * create only one instance.
	 */
	public static UserStore getInstance()
	{
		synchronized (UserStore.class)
		{
			if (instance == null)
			{
				instance = new UserStore();
			}
		}
		return instance;
	}
	public UserInfoStorageModel getStore()
	{
		return store;
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public int size()
	{
		return store.size();
	}

	public DpsUserModel removeAt(int index)
	{
		return store.removeAt(index);
	}

	/**
	 * The context kept here is the one later used by saveUserInfo and saveUidList.
	 */
	public void init(Context context)
	{
		this.context = context;
		loadUserInfo(context);
	}

	/**
	 * 存储账号列表
	 */
	@Deprecated
	public void saveUidList(DeviceUidList deviceUidList)
	{
		String json = new Gson().toJson(deviceUidList);
		String encrypted = cipher.encrypt(json);
		PrefsStore.getInstance(context).putString("uidlist",
				encrypted);
	}

	public void addFirst(DpsUserModel model)
	{
		store.addFirst(model);
		// Trims the list after inserting. For example, with 5 users stored, adding a sixth makes
		// the size 6, and the entry at index 5 is removed, leaving 5.
		if(store.size() > MAX_USERS )
		{
			store.removeAt(store.size() - 1);
		}
	}
	
	public void removeById(String aid)
	{
		DpsUserModel model = getInstance().getUser(aid);
		if(model == null)
		{
			return;
		}
		store.remove(model);
	}

	public void setLoginWay(UserLoginWay loginWay)
	{
		this.loginWay = loginWay;
	}

	public void setLogged(boolean logged)
	{
		this.logged = logged;
	}

	public String getUid()
	{
		return uid;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	/**
	 * 存储账号信息
	 */

	public void saveUserInfo()
	{
		String json = new Gson().toJson(store);
		String encrypted = cipher.encrypt(json);
		PrefsStore.getInstance(context).putString(
				"userinfo", encrypted);
	}

	public boolean isSynced()
	{
		return synced;
	}

	/**
	 * 获取当前用户的模型，副本copy，当前用户即是最近一次登录用户
	 */
	public DpsUserModel getCurrentUser()
	{
		// Index 0 is taken as the current user. An empty store yields a new blank model, so
		// callers never get null.
		DpsUserModel user = getUser(0);
		if(user == null)
		{
			user = new DpsUserModel();
		}
		return user;
	}
	
	public DpsUserModel getUser(int i)
	{
		// Negative or too-large indices return null. For example, with size 3, both i = 3 and i =
		// -1 give null.
		if(i >= size() || i < 0)
		{
			return null;
		}
		// Looks up by position through the aid list, then by aid through the model map.
		String aid = store.getAids().get(i);
		return getUser(aid);
	}
	public DpsUserModel getUser(String aid)
	{
		if(aid == null)
		{
			return null;
		}
		DpsUserModel temp = store.getModels().get(aid);
		if(temp == null)
		{
			return null;
		}
		// Returns clone() of the stored model rather than the stored instance itself.
		return temp.clone();
	}

	public void loadUserInfo(Context context)
	{
		String encryptStr = PrefsStore.getInstance(context)
				.getString("userinfo");
		if (encryptStr != null && !encryptStr.isEmpty())
		{
			String json = cipher.decrypt(encryptStr);
			// Gson yields null for empty decrypted text, and the null check below then restores an
			// empty model.
			store = new Gson().fromJson(json, UserInfoStorageModel.class);
		}
		if(store == null)
		{
			store = new UserInfoStorageModel();
		}
		Log.d(getClass().getSimpleName(), "userInfoStoregeModel size:"+ store.size());
	}

	public void removeUser(DpsUserModel model)
	{
		store.remove(model);
	}

	public void setSynced(boolean synced)
	{
		this.synced = synced;
	}

	public boolean isLogged()
	{
		return logged;
	}

	/**
	 * @return 本地已登录过的用户列表
	 */
	@Deprecated
	public DeviceUidList loadUidList()
	{
		String encryptStr = PrefsStore
				.getInstance(context)
				.getString("uidlist");
		// Starts with an empty list, so the result is non-empty only when a stored value was
		// found.
		DeviceUidList modelList = new DeviceUidList();
		if (encryptStr != null && !encryptStr.isEmpty())
		{
			String json = cipher.decrypt(encryptStr);
			modelList = new Gson().fromJson(json,
					DeviceUidList.class);
		}
		return modelList;
	}

	public UserLoginWay getLoginWay()
	{
		return this.loginWay;
	}
}
