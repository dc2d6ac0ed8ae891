/*
 * Integer codes that ApiObserver.onNext compares with BaseModel.getCode(); GENERIC_FAILURE and
 * CHECK_SIGN_FAILED both hold -1, so they cannot be told apart.
 */
package api;

public class ErrorCode {
	public static final int GENERIC_FAILURE = -1;
	public static final int SUCCESS = 1;
	// 签名校验失败
	public static final int CHECK_SIGN_FAILED = -1;
	//提示平台客户端统一提示框
	public static final int PUBLIC_DIALOG = -55;
	// 用户不存在
	public static final int UID_NOT_EXIST = -9;
	// 三方账号已绑定
	public static final int THIRD_UID_EXIST = -104;
	//三方验证失败
	public static final int VERITY_ERROR = -107;
	// token失效
	public static final int TOKEN_INVALID = -108;
}
