/*
 * Holds app-wide settings as static fields: the server address and the request base URL built from
 * it, screen size, cache and database names, keys for stored user fields, intent keys, a broadcast
 * action string, and reset flags. Most are final constants. The non-final fields can be changed at
 * runtime by any class. logOpen and logClose switch all six xUtils LogUtils levels together.
 */
package com.torrezo.edu.config;

import com.lidroid.xutils.util.LogUtils;

public class Constant {
    /**
     * 服务器地址
     */
       public static final String URL = "http://www.school-portal.example";
    /**
     * 网络请求URL
     */
    public static String BASE_URL = URL + "/yzzxapp/";

    /**
     * 屏幕的宽和高
     */
    public static int screenW;
    /**
     * Both start at 0. DialogMore sizes itself from them, so they must be set before such a dialog
     * is created.
     */
    public static int screenH;

    public static final String CACHE_PATH = "yzzx_image";

    /**
     * True by default. Changing it does not touch LogUtils; only logOpen and logClose do that.
     */
    public static boolean LOG_OPEN = true;

    public static String PATH_PHOTO;
    /**
     * 启动页与登陆页的key
     */
    public static final String LOGIN_KEY = "go_to_login";
    public static final String FORWARD_KEY = "forward_key";
    /**
     * 数据库的名字
     */
    public static final String DATA_BASE_NAME = "Yzzx.db";
    public static boolean resetData;

    public static boolean resetEditState;

    public static boolean resetLoginState;

    public static String ACTION_LOGIN_STATUS = "com.torrezo.edu.loginorlognout";

    /**
     * 登录页面的参数
     */
    public static final String SP_USERENTITY = "SP_USERENTITY";
    public static final String SP_USERENTITY_uid = "SP_USERENTITY_uid";
    public static final String SP_USERENTITY_name = "SP_USERENTITY_name";
    public static final String SP_USERENTITY_mobile = "SP_USERENTITY_mobile";
    public static final String SP_USERENTITY_email = "SP_USERENTITY_email";
    /**
     * The key string is "SP_USERENTITY_str_c", not "..._sc", so the value can only be read back
     * through this constant.
     */
    public static final String SP_USERENTITY_sc = "SP_USERENTITY_str_c";
    public static final String SP_USERENTITY_city = "SP_USERENTITY_city";
    public static final String SP_USERENTITY_province = "SP_USERENTITY_province";
    public static final String SP_USERENTITY_token = "SP_USERENTITY_token";
    public static final String SP_USERENTITY_avatar = "SP_USERENTITY_avatar";
    public static final String SP_HAS_LOGIN = "HAS_LOGIN";
    public static final String SP_FIRST_USED = "first_used";

    public static final String JPUSH_TAG = "jpush_yzzx_key";

    public static void logOpen()
    {
        LogUtils.allowD = true;
        LogUtils.allowE = true;
        LogUtils.allowI = true;
        LogUtils.allowV = true;
        LogUtils.allowW = true;
        LogUtils.allowWtf = true;
    }

    /**
     * Mirrors logOpen, clearing the same six flags.
     */
    public static void logClose()
    {
        LogUtils.allowD = false;
        LogUtils.allowE = false;
        LogUtils.allowI = false;
        LogUtils.allowV = false;
        LogUtils.allowW = false;
        LogUtils.allowWtf = false;
    }
}
