/*
 * Maps login-method numbers to constants and back. Each constant carries its number, and a static
 * table filled once when the enum loads serves fromValue.
 */
package sdk.internal.core.user;

import android.util.SparseArray;

/**
 * 用户登录方式
 */
public enum UserLoginWay
{
	// 游客登录
	USER_LOGIN_WAY_ANONYMOUSE(1),
	// 手机号密码登录
	USER_LOGIN_WAY_MOBILE_PASSWORD(2),
	// 快手登录
	USER_LOGIN_WAY_KUAISHOU(3),
	// 触信号登录
	USER_LOGIN_WAY_CHUXINH(4),
	// 邻友登录
	USER_LOGIN_WAY_LINYOU(5);
	private int value;
	/**
	 * SparseArray takes int keys without boxing. The starting capacity of 1 only sizes the first
	 * allocation, and the table grows to hold all five constants.
	 */
	private static final SparseArray<UserLoginWay> BY_VALUE = new SparseArray<UserLoginWay>(
			1);
	static
	{
		for (UserLoginWay temp : values())
		{
			// Each value must be unique: a repeated value would overwrite the earlier constant
			// here, and fromValue would return only the later one.
			BY_VALUE.put(temp.getValue(), temp);
		}
	}

	private UserLoginWay(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	/**
	 * Returns null for a value with no constant, such as 0 or 6.
	 */
	public static UserLoginWay fromValue(int value)
	{
		return BY_VALUE.get(value);
	}
}
