/*
 * Holds app-wide constants: integer result codes, storage folders under external storage, and
 * server base addresses. Each address is chosen once, when the class loads. If the melrevio.server
 * system property is unset, a fixed default is used; otherwise the address is built from the
 * property, e.g. a value S gives URL S + "/api" and FILE_URL S + "/files/". Setting the property
 * after the class has loaded changes nothing. The address fields are not final, so code can
 * reassign them at runtime.
 */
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
     * These codes must stay distinct from 0, 1001 to 1003, 1099 and 3004; a duplicate value would
     * make two outcomes indistinguishable.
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
     * 服务器地址的设置(系统属性 melrevio.server),未设置时用下面的正式地址
     */
    private static final String SERVER = System.getProperty("melrevio.server");

    /**
     * URL
     */
    public static String URL = SERVER == null ? "https://www.app-host.example/api" : SERVER + "/api";

    /**
     * URL
     */
    public static String STATISTIC_URL = SERVER == null ? "https://www.app-host.example" : SERVER;

    /**
     * URL
     */
    public static String FILE_URL = SERVER == null ? "https://store.app-host.example/" : SERVER + "/files/";

    /**
     * 检测网络的地址
     */
    public static String PROBE_URL = SERVER == null ? "http://www.baidu.com" : SERVER + "/probe";

    /**
     * 百度静态地图的地址
     */
    public static String BAIDU_MAP_URL = SERVER == null ? "http://api.map.baidu.com/staticimage" : SERVER + "/staticimage";
}
