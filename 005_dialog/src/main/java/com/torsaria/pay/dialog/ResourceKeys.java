package com.torsaria.pay.dialog;

/** Plain values of the names that the code reads through StringDecoder.decode. */
public final class ResourceKeys {
    public static final String ACCOUNT_DELETE_ICON = "wplogin_account_delete";
    public static final String ACCOUNT_ITEM_BACKGROUND = "wplogin_account_item_bg";
    /** RegisterTask 以 REGISTER_REQUEST 请求，SessionClient 按 ACTION_DEVICE_LOGIN 组装参数：同一个方法名 */
    public static final String ACTION_DEVICE_LOGIN = "register";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_USER_LOOKUP = "userinfo";
    public static final String BACKGROUND = "wppay_dialog_bg";
    public static final String COLOR_TYPE = "color";
    public static final String CURRENT_ACCOUNT = "last_paylogin_username";
    public static final String CURRENT_SESSION = "session_id";
    public static final String DEF_TYPE = "drawable";
    public static final String DIALOG_BACKGROUND = "wppay_dialog_bg";
    public static final String DIVIDER = "wppay_divider";
    public static final String DRAWABLE = "drawable";
    public static final String DRAWABLE_TYPE = "drawable";
    public static final String LAST_ACCOUNT = "last_paylogin_username";
    public static final String LAST_PASSWORD = "last_paylogin_password";
    public static final String LOGGED_IN = "logged_in";
    public static final String LOGIN_ACTION = "login";
    public static final String LOGIN_BACKGROUND = "wplogin_bg";
    public static final String LOGIN_ID = "login_id";
    public static final String LOGIN_KEY = "login_key";
    public static final String LOGIN_LOGO = "wplogin_logo";
    public static final String LOGIN_STATE = "login_state";
    /** LoginTask 写入最近登录的账号，登录框按 LAST_ACCOUNT / CURRENT_ACCOUNT 读取：同一个键 */
    public static final String LOGIN_USER = "last_paylogin_username";
    public static final String MAC_ID_PREFIX = "mac";
    public static final String MESSAGE = "message";
    public static final String MESSAGE_TEXT_COLOR = "wppay_message_text";
    public static final String NICKNAME = "nickname";
    public static final String PANEL_BACKGROUND = "wplogin_bg";
    public static final String PAY_BACKGROUND = "wppay_dialog_bg";
    public static final String PAY_SUCCESS_IMAGE = "wppay_success";
    public static final String PREVIOUS_PAGE = "login_page";
    public static final String PROGRESS_DRAWABLE = "wppay_progress";
    public static final String QUERY_ACTION = "userinfo";
    public static final String REGISTER_BACKGROUND = "wplogin_bg";
    public static final String REGISTER_FAILED = "register_failed";
    public static final String REGISTER_LOGO = "wplogin_logo";
    public static final String REGISTER_PAGE = "register_page";
    public static final String REGISTER_REQUEST = "register";
    public static final String RESOURCE_TYPE = "drawable";
    public static final String RESULT_FIELD = "result";
    public static final String RES_TYPE_DRAWABLE = "drawable";
    public static final String STATUS = "status";
    public static final String SUCCESS = "1";
    public static final String SUCCESS_CODE = "1";
    public static final String SUCCESS_IMAGE = "wppay_success";
    public static final String TOKEN = "token";
    public static final String backgroundName = "wppay_dialog_bg";
    public static final String fragmentFieldName = "mChildFragmentManager";
    public static final String logoName = "wppay_logo_wa";
    public static final String methodPageTag = "register_page";
    public static final String progressPageTag = "login_page";
    public static final String resourceType = "drawable";
    public static final String styleName = "WpPayDialog";
    public static final String styleType = "style";
    public static final String successResultCode = "1";
    public static final String titleBarName = "wppay_title_bar";
}
