/*
 * Registration types numbered 0 to 3. fromValue turns a stored number back into its constant
 * through a table built when the enum class loads.
 */
package sdk.internal.core.user;

import android.util.SparseArray;

public enum UserRegisterType
{
	USER_REGISTER_TYPE_ANONYMOUSE(0),   //游客登陆
    USER_REGISTER_TYPE_MOBILE(1),   //手机号登录
    USER_REGISTER_TYPE_NAME(2),     //账号登录
    USER_REGISTER_TYPE_THIRD(3);     //第三方登陆
    private int value;
    /**
     * This field is initialised before the static block runs and after all constants exist, so
     * every constant is in the table before fromValue can be called.
     */
    private static final SparseArray<UserRegisterType> BY_VALUE = new SparseArray<UserRegisterType>(1);
    static {
        // Values must be unique, or a later constant replaces an earlier one in this lookup.
        for (UserRegisterType temp : values()) {
            BY_VALUE.put(temp.getValue(), temp);
        }
    }

    private UserRegisterType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static UserRegisterType fromValue(int value) {
        // An unmapped value, such as 4, returns null.
        return BY_VALUE.get(value, null);
    }
}
