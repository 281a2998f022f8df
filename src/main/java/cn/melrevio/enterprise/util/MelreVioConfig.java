package cn.melrevio.enterprise.util;

import android.os.Environment;

/**
 * App config
 */
public class MelreVioConfig {

    //Http请求返回成功
    public static final int RESULT_SUCCESS = 0;
    //http请求返回失败
    public static final int RESULT_FAILURE = 1001;
    //注册
    public static final int RESULT_SIGNUP = 1002;
    //未激活
    public static final int RESULT_INACTIVATED = 1003;
    /**
     * Like the codes above, these are compared with the code a request returns, so each value must
     * stay distinct and unchanged.
     */
    public static final int RESULT_CHANGEPASSWORD = 1004;
    public static final int RESULT_ACCOUNT = 1005;
    //团队成员
    public static final int RESULT_TEAMMEMBERS = 3004;
    //数据格式错误
    public static final int RESULT_FORMAT_ERROR = 1099;



    /**
     * 图片存放路径
     */
    public  static final String AVATAR_PATH = Environment.getExternalStorageDirectory().getPath() + "/melrevio/files/";

    /**
     * Log存放路径
     */
    public static final String LOG_PATH = Environment.getExternalStorageDirectory().getPath() + "/melrevio/crash/";



    /**
     * URL
     */
    public static String URL = "https://www.app-host.example/api";

    /**
     * URL
     */
    public static String STATISTIC_URL = "https://www.app-host.example";

    /**
     * URL
     */
    public static String FILE_URL = "https://store.app-host.example/";
}
