/*
 * Pairs each numeric result code with a display message and offers lookups by code over all the
 * constants.
 */
package api;

/** 
 * 返回码
 */
public enum ResultCode {
	SUCCESS(1, "请求成功！"), PAYSUCCESS_CALLBACK_FAILED(2, "支付成功，回调失败"), PAYSUCCESS_LOAD_CALLBACK(0, "回调未完成"),

	CHECK_SIGN_FAILED(-1, "签名校验失败！"), TOKEN_VERIFY_FAILED(-4, "token校验失败！"), GAME_NOT_EXIST(-7, "游戏不存在！"),
	UID_NOT_EXIST(-9, "用户不存在！"), TRADE_NO_EXIST(-10, "订单不存在！"), 
	APPLE_PAY_CVERIFY_FAIL(-24,"苹果内购支付验证失败"), NOTIFY_GAME_SEND_PRODUCT_FAIL(-27,"通知游戏发货失败，正在尝试再次通知！"), 
	ERORR_PACKAGE_NAME(-29,"错误的包体名"), 
	ERROR_PARAMS(-50,"参数错误"),EXIST_GUEST_ACCOUNT(-53,"该设备已存在游客账号"),ACQUIRE_LOCK_TIMEOUT(-54,"获取锁超时"),
	REPEAT_BIND(-103,"重复绑定"),THIRD_UID_EXIST(-104,"三方账号已绑定"),THIRD_UID_ER0RR(-105,"三方账号无效"),
	BINDTYPE_ER0RR(-106,"绑定类型无效"),VERITY_ERROR(-107,"三方验证失败"), TOKEN_INVALID(-108,"token失效，请重新登录"),
	ERROR_SYSTEM(500,"系统错误，请联系技术人员"), PAY_VERIFY_FAIL(501,"支付验证失败"),
	PATY_ORDERID_EXIST(502,"applePay订单已经被验证！"), PATY_REPEAT_VERIFY(503, "非法重复验证！"),
	PATY_CHANNEL_ERROR(504,"不支持验证类型！"),TRADE_EXIST(505,"订单已存在！"),RANDOM_NUM_ERROR(601,"生成随机数失败"),
	
	ERROR_SIGN(1001,"check sign error.");

	private int code;
	private String message;

	private ResultCode(int code, String msg) {
		this.code = code;
		this.message = msg;
	}

	/**
	 * Scans values() in declaration order and returns the message of the first constant with a
	 * matching code, or null when none matches; for example, -108 gives the token-expired message
	 * and 42 gives null.
	 */
	public static String getMessageByCode(int code) {
		for (ResultCode eumResult : ResultCode.values()) {
			if (eumResult.getCode() == code) {
				return eumResult.getMessage();
			}
		}
		return null;
	}

	/**
	 * Uses the same scan as getMessageByCode and returns whether any constant carries the code.
	 */
	public static boolean isValidCode(int code) {
		for (ResultCode r : ResultCode.values()) {
			if (r.getCode() == code) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Enum constants are shared singletons, so a change made here is seen by every later lookup
	 * for the rest of the process.
	 */
	public void setCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return this.message;
	}
}
