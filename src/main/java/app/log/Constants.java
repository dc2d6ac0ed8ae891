/*
 * Holds the string constants for the SDK's action reporting. ReportKeys and ActionKeys name the
 * fields of each report map, the Actions interfaces hold the action names, and the Ids interfaces
 * hold the numeric codes sent with them. Nested interface members are implicitly public static
 * final, so every value is a compile-time constant used without instances. DeviceInfo pairs each
 * action with its id in a lookup table, so adding an action means adding both constants and a
 * mapping line there.
 */
package app.log;

public interface Constants {


    public interface BlankValue{
        public String EMPTY = "";
    }


    /**
     * Field names of the device block that DeviceInfo.buildBaseParams writes into every report;
     * the values are wire names, so changing a value changes what the server receives.
     */
    public interface ReportKeys{

        public String TYPE = "type";

        public String VER = "ver";

        public String DEV_ID = "devId";

        public String AID = "aid";

        public String OS = "os";

        public String LANGUAGE = "language";

        public String DEVICE_MODEL = "deviceModel";

        public String DEVICE_BRAND = "deviceBrand";

        public String DEVICE_VERSION = "deviceVersion";

        public String DEVICE_NETWORK = "deviceNetwork";

        /**
         * buildBaseParams writes this same key as a string literal rather than through this
         * constant, so editing the value here would not change the sent key.
         */
        public String GAME_ID = "gameId";

    }

    /**
     * Per-report fields that DeviceInfo.reportAction adds on top of the base map: the action name,
     * its mapped code and the caller's message.
     */
    public interface ActionKeys{
        public String SDK_ACTION_TYPE = "sdkActionType";

        public String SDK_ACTION_ID = "sdkActionId";

        public String ERROR_MSG = "errorMsg";
    }


    /**
     * Each value is sent as-is as sdkActionType and is also the lookup key in
     * DeviceInfo.actionIds, so spelling and case must stay exactly as written, for example
     * actionLoginsuccess.
     */
    public interface LoginActions{
        public String LOGIN_REQUEST = "actionLoginRequest";

        public String CHECK_UID = "actionCheckUid";

        public String LOGIN_EXECUTE = "actionLoginExecute";

        public String LOGIN_SUCCESS = "actionLoginsuccess";

        public String LOGIN_ERROR = "actionLoginError";

        public String UID_NULL = "actionUidNull";

        public String TO_REGISTER = "actionToRegister";

        public String REGISTER_SUCCESS = "actionRegisterSuccess";

        public String REGISTER_ERROR = "actionRegisterError";

        public String UI_LOGIN_REQUEST = "actionUILoginRequest";

        public String CHECK_USER_ID = "actionCheckUserId";

        public String TO_QUICK_LOGIN = "actionToQuickLogin";

        public String TO_THIRD_LOGIN = "actionToThirdLogin";

        public String CHECK_OTHER_ACCOUNT = "actionCheckOtherAccount";

        public String GUEST_LOGIN = "actionGuestLogin";

        public String GP_LOGIN = "actionGpLogin";

        public String FB_LOGIN = "actionFbLogin";

        public String SWITCH_ACCOUNT = "actionSwitchAccount";

        public String LOGOUT = "actionLogout";

        /**
         * This and the three actions below have no counterpart in LoginIds, so actionIds holds no
         * entry for them and reportAction sends a null sdkActionId.
         */
        public String CANCEL_ACCOUNT = "actionCancelAccount";

        public String TO_RECOVER = "actionToRecover";

        public String RECOVER_ACCOUNT = "actionRecoverAccount";

        public String TO_DELETE = "actionToDelete";
    }

    /**
     * The 100xx ids that DeviceInfo.actionIds gives the LoginActions constants of the same names.
     */
    public interface LoginIds{
        /**
         * Codes run consecutively from 10001 in the same order as LoginActions, ending with LOGOUT
         * at 10019.
         */
        public String LOGIN_REQUEST = "10001";

        public String CHECK_UID = "10002";

        public String LOGIN_EXECUTE = "10003";

        public String LOGIN_SUCCESS = "10004";

        public String LOGIN_ERROR = "10005";

        public String UID_NULL = "10006";

        public String TO_REGISTER = "10007";

        public String REGISTER_SUCCESS = "10008";

        public String REGISTER_ERROR = "10009";

        public String UI_LOGIN_REQUEST = "10010";

        public String CHECK_USER_ID = "10011";

        public String TO_QUICK_LOGIN = "10012";

        public String TO_THIRD_LOGIN = "10013";

        public String CHECK_OTHER_ACCOUNT = "10014";

        public String GUEST_LOGIN = "10015";

        public String GP_LOGIN = "10016";

        public String FB_LOGIN = "10017";

        public String SWITCH_ACCOUNT = "10018";

        public String LOGOUT = "10019";
    }

    /**
     * As with LoginActions, the literal text is the map key, so values such as actioncheckService
     * and actionPayfail must match exactly what callers pass.
     */
    public interface PayActions{
        // 检查是否登录
        public String CHECK_IS_LOGIN = "actionCheckIsLogin";
        // 检查商品
        public String CHECK_PRODUCT = "actionCheckProduct";
        // 查询商品成功
        public String CHECK_PRODUCT_SUCCESS = "actionCheckProductSuccess";
        // 没查到商品
        public String CHECK_PRODUCT_ERROR = "actionCheckProductError";
        // 创建订单上报
        public String CREATE_ORDER = "actionCreateOrder";
        // 创建订单上报成功
        public String CREATE_ORDER_SUCCESS = "actionCreateOrderSuccess";
        // 创建订单上报失败
        public String CREATE_ORDER_FAIL = "actionCreateOrderFail";
        // 开始支付
        public String BEGIN_PAY = "actionBeginPay";
        // 创建支付请求上报
        public String CREATE_PAY_REQUEST = "actionCreatePayRequest";
        // 检查服务
        public String CHECK_SERVICE = "actioncheckService";
        // 发送请求
        public String SEND_REQUEST = "actionSendRequest";
        // 连接服务
        public String CONNECT_SERVICE = "actionConnectService";
        // 连接服务成功
        public String CONNECT_SUCCESS = "actionConnectSuccess";
        // 连接服务失败
        public String CONNECT_FAIL = "actionConnectFail";
        // 支付成功
        public String PAY_SUCCESS = "actionPaySuccess";
        // 支付失败
        public String PAY_FAIL = "actionPayfail";

    }

    /**
     * Codes 20001 to 20016, one for each PayActions constant in the same order and under the same
     * name, paired in DeviceInfo's static block.
     */
    public interface PayIds{
        // 检查是否登录
        public String CHECK_IS_LOGIN = "20001";
        // 检查商品
        public String CHECK_PRODUCT = "20002";
        // 查询商品成功
        public String CHECK_PRODUCT_SUCCESS = "20003";
        // 没查到商品
        public String CHECK_PRODUCT_ERROR = "20004";
        // 创建订单上报
        public String CREATE_ORDER = "20005";
        // 创建订单上报成功
        public String CREATE_ORDER_SUCCESS = "20006";
        // 创建订单上报失败
        public String CREATE_ORDER_FAIL = "20007";
        // 开始支付
        public String BEGIN_PAY = "20008";
        // 创建支付请求上报
        public String CREATE_PAY_REQUEST = "20009";
        // 检查服务
        public String CHECK_SERVICE = "20010";
        // 发送请求
        public String SEND_REQUEST = "20011";
        // 连接服务
        public String CONNECT_SERVICE = "20012";
        // 连接服务成功
        public String CONNECT_SUCCESS = "20013";
        // 连接服务失败
        public String CONNECT_FAIL = "20014";
        // 支付成功
        public String PAY_SUCCESS = "20015";
        // 支付失败
        public String PAY_FAIL = "20016";

    }

    /**
     * Each value here is paired in DeviceInfo with a UserCenterIds constant whose name differs,
     * for instance CLICK_BIND_GP with GP_BIND, so the pairing exists only in that table.
     */
    public interface UserCenterActions{
        // 打开用户中心
        public String OPEN_USER_CENTER = "actionOpenUserCenter";
        // 关闭用户中心
        public String CLOSE_USER_CENTER = "actionCloseUserCenter";
        // 点击切换账户
        public String CLICK_SWITCH_ACCOUNT = "actionClickSwitchAccount";
        // 点击绑定
        public String CLICK_BIND = "actionClickBind";
        // 点击绑定google play
        public String CLICK_BIND_GP = "actionClickBindGp";
        // 点击绑定Facebook
        public String CLICK_BIND_FB = "actionClickBindFb";
        // 点击创建新账户
        public String CLICK_CREATE_NEW_ACCOUNT = "actionClickCreateNewAccounr";

    }

    /**
     * Codes start at 30000 rather than 30001 and run through CREATE_NEW_ACCOUNT at 30006.
     */
    public interface UserCenterIds{
        // 打开用户中心
        public String OPEN = "30000";
        // 关闭用户中心
        public String CLOSE = "30001";
        // 点击切换账户
        public String SWITCH_ACCOUNT = "30002";
        // 点击绑定
        public String BIND = "30003";
        // 点击绑定google play
        public String GP_BIND = "30004";
        // 点击绑定Facebook
        public String FB_BIND = "30005";
        // 点击创建新账户
        public String CREATE_NEW_ACCOUNT = "30006";

    }

}
