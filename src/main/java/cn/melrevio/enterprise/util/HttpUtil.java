/*
 * Wraps the app's calls to its HTTP server as static methods that block until the reply has been
 * read. Most of them take one path: join a base URL constant with query values, build a GET with
 * the single-argument URI constructor, add headers through setHttpGet, run it on a fresh client
 * from getNewHttpClient, read the body with EntityUtils, and on status 200 parse it with the
 * shared gson into a nested envelope holding ErrorCode, Message and Data. Failures come back as
 * return values rather than exceptions: checked exceptions are printed and the method falls back
 * to -1, 0 or null. Several task fetches also upsert their results into the local task table
 * through DataHelper. The three upload methods stream a file's raw bytes over HttpURLConnection,
 * using setHttpURLConnection for the headers.
 */
package cn.melrevio.enterprise.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.io.Closeable;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import cn.melrevio.enerprise.model.CurrentMonthStatistics;
import cn.melrevio.enerprise.model.Department;
import cn.melrevio.enerprise.model.RanKingInfo;
import org.apache.http.HttpStatus;
import cn.melrevio.enerprise.model.Order;
import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enterprise.DataHelper;
import java.net.URL;
import cn.melrevio.enerprise.model.Account;
import cn.melrevio.enerprise.model.City;
import cn.melrevio.enerprise.model.Enterprise;
import cn.melrevio.enerprise.model.EnterpriseApply;
import cn.melrevio.enerprise.model.IndustryList;
import cn.melrevio.enerprise.model.Province;
import cn.melrevio.enerprise.model.EnterpriseMember;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.FileNameMap;
import java.net.HttpURLConnection;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;
import cn.melrevio.enerprise.model.Actor;
import cn.melrevio.enerprise.model.Attachment;
import cn.melrevio.enterprise.R;
import org.apache.http.client.methods.HttpPost;
import java.net.URLEncoder;
import org.apache.http.entity.StringEntity;
import android.content.SharedPreferences;
import android.location.LocationManager;
import cn.melrevio.enerprise.model.TaskNumber;
import java.sql.SQLException;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The request methods are all static. The nested classes are response envelopes that Gson fills
 * field by field, so their field names must match the JSON keys exactly, case included; renaming a
 * field such as ErrorCode silently leaves it at its default.
 */
public class HttpUtil {

    public static final String ACCOUNT_URI = MelreVioConfig.URL + "/account/";

    /**
     * Shared by every parse and by the JSON body in CreateTeamTask. Dates use this pattern with no
     * zone part, so they are read and written in the device's default time zone. serializeNulls
     * makes toJson emit null fields as JSON null instead of dropping them. A Gson instance can be
     * used from several threads at once, so one static copy serves all callers.
     */
    public static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
            .serializeNulls().create();

    /**
     * 使用系统默认的主机名校验
     */
    public static final HostnameVerifier DO_NOT_VERIFY = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * 获取文件(头像等根路径)
     */
    public static final String GET_TEAM_IMAGE_URI = MelreVioConfig.FILE_URL;

    /**
     * 获取文件(头像等根路径)
     */
    public static final String GET_IMAGE_URI = MelreVioConfig.FILE_URL;

    /**
     * 上传团队头像URL
     */
    public static final String UP_TEAM_IMAGE_URI =MelreVioConfig.URL
            + "/enterprise/uploadavatar?";

    /**
     * 上传头像URL
     */
    public static final String UPIMAGE_URI = MelreVioConfig.URL + "/account/uploadavatar";

    /**
     * 任务+协议网页
     */
    public static final String GET_TASK_PLUS_URL =MelreVioConfig.STATISTIC_URL + "/agreement";

    /**
     * 电话传送验证码
     */
    public static final String GET_PHONETICKET_URL =MelreVioConfig.URL + "/account/signupsendverifyphoneticket?";

    /**
     * 是否生成临时团队
     */
    public static final String IS_CREATE_TEM_URI = MelreVioConfig.URL
            + "/enterprise/createchecking";

    /**
     * 获取任务数量
     */
    public static final String GET_TASKS_URL =MelreVioConfig.URL
            + "/task/taskcount?";

    /**
     * 获取进行中的任务
     */
    public static final String GET_TASK_LIST_URL = MelreVioConfig.URL
            + "/task/doing?";

    /**
     * 修改任务状态
     */
    public static final String GET_CHANGESTATUS_URL = MelreVioConfig.URL
            + "/task/changestatus?";

    /**
     * 删除关注的团队任务
     */
    public static final String GET_DELETETASK_URL = MelreVioConfig.URL
            + "/task/cancelattention?";

    /**
     * 修改任务地点
     */
    public static final String GET_TASK_LOCATION_URL = MelreVioConfig.URL
            + "/task/location?";

    /**
     * 批量修改任务状态
     */
    public static final String GET_TASK_STATUS_URL = MelreVioConfig.URL
            + "/task/status?";

    /**
     * 批量修改任务优先级
     */
    public static final String GET_TASK_PRIORITY_URL =
            MelreVioConfig.URL + "/task/priority?";

    /**
     * 删除文件
     */
    public static final String GET_DEL_FILE_URI = MelreVioConfig.URL
            + "/store/removefile?";

    /**
     * 提交评论URL
     */
    public static final String GET_USERCOMMENT_URL =
            MelreVioConfig.URL + "/task/comment?";

    /**
     * 发送位置URL
     */
    public static final String GET_USEPOSITION_URL =
            MelreVioConfig.URL
                    + "/task/sharelocation?";

    /**
     * 获取任务日志个数
     */
    public static final String GET_TASK_LOG_COUNT_URL =
            MelreVioConfig.URL
                    + "/task/getlogcount?Sentid=";


    /**
     * 获取任务日志
     */
    public static final String GET_TASK_LOG_URL =
            MelreVioConfig.URL + "/task/listadditions?";

    /**
     * 邀请成员加入团队
     */
    public static final String GET_CREATE_ADD_TEAM_MEMBER_URL =
            MelreVioConfig.URL + "/enterprise/addemployeerequest?";

    /**
     * 修改任务执行人
     */
    public static final String GET_CHANGEEXECUTOR_URL =
            MelreVioConfig.URL + "/task/changeexecutor?";

    /**
     * 修改任务参与人
     */
    public static final String CREATE_TEAM_ACTORS_URI = MelreVioConfig.URL
            + "/task/UpdateActors?";

    /**
     * 修改任务内容
     */
    public static final String GET_EDITBODY_URL =
            MelreVioConfig.URL
                    + "/task/editbody?";

    /**
     * 修改任务优先级
     */
    public static final String GET_CHANGEPRIORITY_URL =
            MelreVioConfig.URL + "/task/changepriority?";

    /**
     * 修改结束时间
     */
    public static final String GET_CHANGEENDTIME_URL =
            MelreVioConfig.URL + "/task/changeendtime?";

    /**
     * 修改开始时间
     */
    public static final String GET_CHANGESTARTTIME_URL =
            MelreVioConfig.URL + "/task/changestarttime?";

    /**
     * 修改任务地点
     */
    public static final String GET_CHANGELOCATION_URL =
            MelreVioConfig.URL + "/task/changelocation?";

    /**
     * 删除任务完成URL
     */
    public static final String GET_DELETETASKOVER_URL =
            MelreVioConfig.URL + "/task/delete?";

    /**
     * 获取账户资料
     */
    public static final String GET_SYNC_ACCOUNT_DATA_URL =
            MelreVioConfig.URL + "/account/getprofile";

    /**
     * 修改个人电话
     */
    public static final String GET_CHANGE_PHONE_URL =
            MelreVioConfig.URL + "/account/altersendverifyphoneticket?";

    /**
     * 修改个人邮箱
     */
    public static final String GET_CHANGE_EMAIL_URL =
            MelreVioConfig.URL
                    + "/account/altersendverifyemailticket?";

    /**
     * 保存修改电话
     */
    public static final String GET_CHANGE_PHONE_DATA_URL =
            MelreVioConfig.URL + "/account/alterphone?";

    /**
     * 保存修改Email
     */
    public static final String GET_CHANGE_EMAIL_DATA_URL =
            MelreVioConfig.URL + "/account/alteremail?";

    /**
     * 关于任务+
     */
    public static final String GET_ABOUT_TASK_PLUS_URL =
            MelreVioConfig.STATISTIC_URL
                    + "/downloads/melrevio_android.json";

    /**
     * 我的任务统计图（个人）
     */
    public static final String GET_PERFORMANCE_URI =
            MelreVioConfig.STATISTIC_URL
                    + "/statistic/byaccount?accountid=";

    /**
     * 修改我当前使用的团队
     */
    public static final String GET_CHANGE_ENTERPRISE_URL =
            MelreVioConfig.URL
                    + "/enterprise/changeworking?";

    /**
     * 获取团队列表
     */
    public static final String GET_ENTERPRISES_URI =
            MelreVioConfig.URL + "/enterprise/mine";

    /**
     * 获取"我所在"团队的所有成员
     */
    public static final String GET_ENTERPRISEMEMBERS_URL =
            MelreVioConfig.URL
                    + "/enterprise/employeelist?";

    /**
     * 创建任务
     */
    public static final String CREATE_TEAM_TASK_URI =
            MelreVioConfig.URL + "/task/create";

    /**
     * 查询任务
     */
    public static final String GETSENT_DAILY_URI =
           MelreVioConfig.URL
                    + "/task/find?";

    /**
     * 校验手机验证码
     */
    public static final String PROVING_PHONETICKET_URL =
           MelreVioConfig.URL
                   + "/account/signupcheckphoneticket?";

    /**
     * 获取发送验证码URL(邮箱)
     */
    public static final String GET_EMAILTICKET_URL =
            MelreVioConfig.URL
                    + "/account/signupsendverifyemailticket?";

    /**
     * 校验邮箱验证码
     */
    public static final String PROVING_EMAILTICKET_URL =
            MelreVioConfig.URL
                    + "/account/signupcheckemailticket?";
    /**
     * 用户注册
     */
    public static final String GET_SIGNUP_URL =MelreVioConfig.URL
            + "/account/signup?";

    /**
     * 生成临时团队
     */
    public static final String CREATE_TEM_URI =
            MelreVioConfig.URL + "/enterprise/create?";

    /**
     * 根据关键字查询团队
     */
    public static final String GET_SEARCH_TEAM_URL =
            MelreVioConfig.URL
                    + "/enterprise/search?keyword=";

    /**
     * 加入团队
     */
    public static final String GET_JOIN_TEAM_URL =
            MelreVioConfig.URL
                    + "/enterprise/joinrequest?";

    /**
     * 删除团队成员
     */
    public static final String GET_DEL_MEMBER_URL =
            MelreVioConfig.URL
                    + "/enterprise/removeemployee?";

    /**
     * 团队人员信息
     */
    public static final String GET_MEMBER_URL =
            MelreVioConfig.URL
                    + "/enterprise/getemployeeinfo?";

    /**
     * 查询团队信息
     */
    public static final String GET_TEAM_URL =
            MelreVioConfig.URL
                    + "/enterprise/getenterpriseinfo?enterpriseid=";

    /**
     * 搜索用户
     */
    public static final String GETUSERS_URI = MelreVioConfig.URL
            + "/enterprise/searchuser?";

    /**
     * 获取我的消息
     */
    public static final String GET_TEAM_MESSAGE_URL =
            MelreVioConfig.URL
                    + "/message/mine";

    /**
     * 接受加入团队
     */
    public static final String GET_ACCEPTJOIN_TEAM_URL =
            MelreVioConfig.URL
                    + "/enterprise/acceptjoin?applyid=";

    /**
     * 接受团队邀请
     */
    public static final String GET_ACCEPT_TEAM_URL =
            MelreVioConfig.URL
                    + "/enterprise/acceptaddemployee?applyid=";

    /**
     * 拒绝加入团队
     */
    public static final String GET_REFUSEJOIN_TEAM_URL =
            MelreVioConfig.URL
                    + "/enterprise/refusejoin?applyid=";

    /**
     * 拒绝接受
     */
    public static final String GET_REFUSE_TEAM_URL =
            MelreVioConfig.URL
                    + "/enterprise/refuseaddemployee?applyid=";

    /**
     * 获取我的消息个数
     */
    public static final String GET_TEAM_MESSAGE_COUNT_URL =
            MelreVioConfig.URL
                    + "/message/minecount";

    /**
     * 按手机号查找用户
     */
    public static final String GETPHONE_URI = MelreVioConfig.URL
            + "/account/ListByPhones";

    /**
     * 搜索任务
     */
    public static final String GET_SEARCH_TASKS_LIST_URL =
            MelreVioConfig.URL
                    + "/task/search?enterpriseid=";

    /**
     * 获取用户信息
     */
    public static final String GET_USERINFO_URL =
            MelreVioConfig.URL
                    + "/account/getuserinfo?userid=";

    /**
     * 修改企业名称
     */
    public static final String GET_CHANGE_ENTERPRISENAME_URL =
            MelreVioConfig.URL
                    + "/enterprise/modifyname?";

    /**
     * 修改我的名称
     */
    public static final String GET_CHANGEMYNAME_URL =
            MelreVioConfig.URL
                    + "/account/modifyfullname?";

    /**
     * 修改我的地址
     */
    public static final String GET_CHANGEMYADDRESS_URL =
            MelreVioConfig.URL
                    + "/account/modifyaddress?";

    /**
     * 修改我的城市
     */
    public static final String GET_CHANGEMYCITY_URL = MelreVioConfig.URL
            + "/account/modifycity?";

    /**
     * 修改业务范围
     */
    public static final String GET_CHANGE_ENTERPRISEBUSINESSSCOPE_URL =
            MelreVioConfig.URL
                    + "/enterprise/modifybusinessscope?";


    /**
     * 支付宝支付通知
     */
    public static final String GET_TEAM_TASK_PLUS_URL =
            MelreVioConfig.URL
                    + "/payment/alipaynotify";

    /**
     * 获取订单列表
     */
    public static final String GET_PAYMENT_LISTORDERS_URL = MelreVioConfig.URL
            + "/payment/listorders";

    /**
     * 获取省份及城市列表
     */
    public static final String GET_COUNTRYLIST_URL =
            MelreVioConfig.URL
                    + "/region/provincecitylist?";

    /**
     * 获取国家对应的省份列表
     */
    public static final String GET_CITYLIST_URL =
            MelreVioConfig.URL
                    + "/region/countryprovincelist?";

    /**
     * 获取所有行业和业务范围
     */
    public static final String GET_INDUSTRTYLIST_URL =
            MelreVioConfig.URL
                    + "/industry/industrylist?";

    /**
     * 获取加入“我所在”团队的申请数量
     */
    public static final String GET_NEWNUMBERCOUNTS_URL =
            MelreVioConfig.URL
                    + "/enterprise/joinapplycount?";

    /**
     * 获取加入“我所在”团队的申请列表
     */
    public static final String GET_NEWNUMBERCOUNTSLIST_URL =
            MelreVioConfig.URL
                    + "/enterprise/joinapplylist?";

    /**
     * 获取邀请加入团队的申请列表
     */
    public static final String GET_ADDEMPLOYEEAPPLYLIST_URL = MelreVioConfig.URL
            + "/enterprise/addemployeeapplylist?";

    /**
     * 接受老板邀请
     */
    public static final String GET_ACCEPTADDEMPLOYEE_URL =
            MelreVioConfig.URL
                    + "/enterprise/acceptaddemployee?";

    /**
     * 拒绝老板邀请
     */
    public static final String GET_REFUSEADDEMPLOYEE_URL =
            MelreVioConfig.URL
                    + "/enterprise/refuseaddemployee?";


    /**
     * 修改行业
     */
    public static final String SET_MODIFYINDUSTRY_URL =
            MelreVioConfig.URL
                    + "/enterprise/modifyindustry?";

    /**
     * 修改团队省份
     */
    public static final String SET_MODIFYREGION_URL =
            MelreVioConfig.URL
                    + "/enterprise/modifyregion?";

    /**
     * 修改团队地址
     */
    public static final String SET_MODIFYADDRESS_URL =
            MelreVioConfig.URL
                    + "/enterprise/modifyaddress?";

    /**
     * 修改网址
     */
    public static final String SET_MODIFYWEBSITE_URL =
            MelreVioConfig.URL
                    + "/enterprise/modifywebsite?";

    /**
     * 创建部门
     */
    public static final String SET_CREATEDEPARTMENT_URL =
            MelreVioConfig.URL
                    + "/enterprise/createdepartment?";

    /**
     * 逾期任务
     */
    public static final String GET_TASK_OBSOLETING_URL =
            MelreVioConfig.URL
                    + "/task/obsoleting?";

    /**
     * 解析二维码
     */
    public static final String GET_QRCODECONTENT_URL =
            MelreVioConfig.URL
                    + "/enterprise/getqrcodecontent?";

    /**
     * 修改团队加入密码
     */
    public static final String GET_CHAGEENTERPRISEPASSWOROD_URL =
            MelreVioConfig.URL
                    + "/enterprise/modifyjoinpassword?";

    /**
     * 获取部门信息
     */
    public static final String GET_DEPARTMENTLIST_URL = MelreVioConfig.URL
            + "/enterprise/departmentlist?";

    /**
     * 任务评分
     */
    public static final String SET_TASKRATING_URL = MelreVioConfig.URL
            + "/task/rating?";

    /**
     * 获取当月统计数据
     */
    public static final String GET_CURRENTMONTHSTATISTICS_URL =
            MelreVioConfig.URL
                    + "/enterprise/GetCurrentMonthStatistics?";

    /**
     * 修改部门
     */
    public static final String GET_CHANGEDEPARTMENT_URL =
            MelreVioConfig.URL
                    + "/enterprise/ChangeDepartment?";

    /**
     * 修改职务
     */
    public static final String GET_CHANGEPOSITION_URL =
            MelreVioConfig.URL
                    + "/enterprise/ChangePosition?";

    /**
     * 修改工号
     */
    public static final String GET_CHANGEJUBNUMBER_URL =
            MelreVioConfig.URL
                    + "/enterprise/ChangeJobNumber?";

    /**
     * 修改部门名字
     */
    public static final String GET_CHANGEDEPARTMRNT_URL =
            MelreVioConfig.URL
                    + "/enterprise/modifydepartmentname?";

    /**
     * 删除部门
     */
    public static final String GET_DELETEDEPARTMRNT_URL = MelreVioConfig.URL
            + "/enterprise/removedepartment?";

    /**
     * 修改部门介绍
     */
    public static final String GET_CHANGEDEPARTMRNTDESCRIPTION_URL =
            MelreVioConfig.URL
                    + "/enterprise/modifydepartmentdescription?";

    /**
     * 修改部门负责人
     */
    public static final String GET_CHANGEDEPARTMRNTBOSS_URL =
            MelreVioConfig.URL
                    + "/enterprise/changedepartmentleader?";

    /**
     * 修改部门上级
     */
    public static final String GET_CHANGEDEPARTMRNTPARENT_URL =
            MelreVioConfig.URL
                    + "/enterprise/changedepartmentparent?";

    /**
     * 获取某个部门名字和领导
     */
    public static final String GET_DEPARTMRNTPARENT_URL =
            MelreVioConfig.URL
                    + "/enterprise/getDepartmentInfo?";
    /**
     * 获取排名
     */
    public static final String GET_RANKING_URL =
            MelreVioConfig.URL
                    + "/enterprise/getStatisticsRank?";

    /**
     * 发送密码
     */
    public static final String GET_SENDPARSSWORD_URL =
            MelreVioConfig.URL
                    + "/account/sendpasswordticket?";

    /**
     * 重置密码
     */
    public static final String GET_RESETPASSWORD_URL =
            MelreVioConfig.URL
                    + "/account/ResetPassword?";

    /**
     * 催促员工完成任务
     */
    public static final String GET_REMINDEXECUTOR_URL =
            MelreVioConfig.URL
                    + "/task/RemindExecutor?";


    /**
     * General envelope for replies whose Data is a whole number, such as a count or a returned
     * status value. It is also used where only ErrorCode is read. A key missing from the body
     * leaves its int at 0 and Message at null.
     */
    public class Count
    {
        /**
         * Holds 0 both when the server sends 0 and when the key is absent from the body.
         */
        public int Data;
        public int ErrorCode;
        public String Message;
    }
    /**
     * 　发送邀请邮件
     */
    public static final String GET_SENDINVITEEMAIL_URL =
                    MelreVioConfig.URL
                    + "/enterprise/SendInviteEmail?";

    /**
     * Sends an invitation to each address for one enterprise. Returns 0 only for a 200 reply with
     * ErrorCode 0; otherwise it returns -1.
     */
    public static int sendInviteEmail(String enterpriseId, List<String> emails, Context context){
        try {
            // Each address becomes its own emails parameter, so the server receives a repeated
            // key. With enterpriseId 7 and addresses e1 and e2, the query reads
            // enterpriseid=7&emails=e1&emails=e2. An empty list sends only enterpriseid. Addresses
            // go in unencoded, so one holding a space makes new URI throw, and the method returns
            // -1.
            StringBuffer buString = new StringBuffer();
            for (int i = 0; i < emails.size(); i++) {
                buString.append("&emails=" + emails.get(i));
            }
            HttpGet get = new HttpGet(new URI(HttpUtil.GET_SENDINVITEEMAIL_URL + "enterpriseid=" + enterpriseId + buString.toString()));
            Log.i("HttpUtil","邮件邀请"+HttpUtil.GET_SENDINVITEEMAIL_URL + buString.toString());
            // islogin 1 makes setHttpGet attach the Access-Token header. That header identifies
            // the caller for every authenticated call in this class.
            HttpUtil.setHttpGet(get, context, 1);
            HttpClient httClient = HttpUtil.getNewHttpClient();
            // execute blocks the calling thread until the reply arrives. Each method builds its
            // own client, so connections are not reused between calls.
            HttpResponse hResponse = httClient.execute(get);
            // The body is read before the status is checked, so the log also shows error replies.
            String json = EntityUtils.toString(hResponse.getEntity());
            Log.i("HttpUtil","邮件邀请"+json);
            int code = hResponse.getStatusLine().getStatusCode();
            if(code ==200){
                Count count = gson.fromJson(json, Count.class);
                // Narrows the result to two values: 0 when the server reports ErrorCode 0, and -1
                // otherwise. Specific server error codes are not passed on.
                return count.ErrorCode == 0 ? count.ErrorCode:-1;
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
         // Reached on a non-200 status or after any of the three caught exceptions.
         return -1;
    }

    /**
     * Takes no query values of its own. The user is identified only by the Access-Token header
     * that setHttpGet adds.
     */
    public static final String GET_ADDEMPLOYEEAPPLYCOUNT_URL =
            MelreVioConfig.URL
                    + "/enterprise/addemployeeapplyCount?";

    /**
     * Returns Data from a 200 reply without looking at ErrorCode. A non-200 status or a caught
     * exception gives 0, so 0 means either "none" or "failed".
     */
    public static int getAddemployeeapplyCount(Context context){
        try {
            HttpGet get = new HttpGet(new URI(HttpUtil.GET_ADDEMPLOYEEAPPLYCOUNT_URL));
            HttpUtil.setHttpGet(get, context, 1);
            HttpClient httClient = HttpUtil.getNewHttpClient();
            HttpResponse hResponse = httClient.execute(get);
            String json = EntityUtils.toString(hResponse.getEntity());
            Log.i("TAG","获取邀请加入企业的申请数量:"+json);
            int code = hResponse.getStatusLine().getStatusCode();
            if(code ==200){
                Count counts = gson.fromJson(json, Count.class);
              int count = counts.Data;
                return count;
            }else{
                Log.i("TAG","获取邀请加入企业的申请数量没有连接上");
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 计算价格
     */
    public static final String SET_CALCUTLATEPRICE_URL =
            MelreVioConfig.URL
                    + "/payment/calcutlateprice?";
    /**
     * 创建订单
     */
    public static final String SET_CREATEORDER =
            MelreVioConfig.URL + "/payment/createorder?";
    /**
     * 处理订单
     */
    public static final String SET_PROCESSORDER =
            MelreVioConfig.URL
                    + "/payment/processorder?";

	
	/**
	 * Status-only envelope. Calls that change something on the server parse into it and read
	 * ErrorCode, with 0 meaning success.
	 */
	public class AccountImage {
		public int ErrorCode;
		public String Message;
	}

	/**
	 * Envelope for replies that carry one Department, used by getDepartment and
	 * getCreateDepartment.
	 */
	public class GetDepartment {
		public int ErrorCode;
		public String Message;
		public Department Data;
	}

	/**
	 * Envelope for the ranking list that getRanKingLsit returns.
	 */
	public class GetRanKingInfoList {
		public int ErrorCode;
		public String Message;
		public List<RanKingInfo> Data;
	}

	/**
	 * Envelope for the single monthly statistics object that getCurrentMonthStatistics returns.
	 */
	public class GetCurrentMonthStatistics {
		public int ErrorCode;
		public String Message;
		public CurrentMonthStatistics Data;
	}

	/**
	 * Returns 0 only for a 200 reply with ErrorCode 0, and -1 otherwise. Inside the branch, count
	 * takes ErrorCode, which is 0 there. taskid is appended unencoded.
	 */
	public static int remindExecutor(String taskid, Context mContext) {
		int count = -1;
		HttpGet mHttpGet = null;
		try {
			mHttpGet = new HttpGet(new URI((GET_REMINDEXECUTOR_URL + "taskid=" + taskid)));
			Log.i("HttpUtil", "提醒执行人" + GET_REMINDEXECUTOR_URL + "taskid=" + taskid);
			setHttpGet(mHttpGet, mContext, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(mHttpGet);
			String string = EntityUtils.toString(hResponse.getEntity());
			Log.i("HttpUtil", "提醒执行人" + string);
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Count ms = gson.fromJson(string, Count.class);
				if (ms.ErrorCode == 0) {
					count = ms.ErrorCode;
				} 
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	
	/**
	 * Unlike most methods here, it never calls setHttpGet, so the request carries no Access-Token
	 * or Terminal headers. Only newpassword is percent-encoded. channel and ticketcode must
	 * already be legal URI text: a space in either makes new URI throw, and the result is -1.
	 * Returns 0 for ErrorCode 0 and -1 for anything else.
	 */
	public static int resetPassword(String channel, String newpassword,
			String ticketcode, Context mContext) {
		int count = -1;
		HttpGet mHttpGet = null;
		try {
			mHttpGet = new HttpGet(new URI((GET_RESETPASSWORD_URL + "channel="
					+ channel + "&newpassword=" + Uri.encode(newpassword) + "&ticketcode="
					+ ticketcode)));
			// password and ticket are kept out of the log
			Log.i("HttpUtil", "发送验证码"+GET_RESETPASSWORD_URL + "channel="
					+ channel);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(mHttpGet);
			String string = EntityUtils.toString(hResponse.getEntity());
			Log.i("HttpUtil", "发送验证码"+string);
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Count ms = gson.fromJson(string, Count.class);
				if (ms.ErrorCode == 0) {
					count = ms.ErrorCode;
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Also sent without the setHttpGet headers. For a 200 reply with ErrorCode 0 it returns the
	 * server's Data value rather than 0. Every other outcome gives -1.
	 */
	public static int senPassword(String channel, Context mContext) {
		int count = -1;
		HttpGet mHttpGet = null;
		try {
			mHttpGet = new HttpGet(new URI((GET_SENDPARSSWORD_URL + "channel="
					+ channel)));
			Log.i("HttpUtil", "发送找回密码的验证码"+GET_SENDPARSSWORD_URL + "channel="
					+ channel);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(mHttpGet);
			String string = EntityUtils.toString(hResponse.getEntity());
			Log.i("HttpUtil", "发送找回密码的验证码"+string);
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Count ms = gson.fromJson(string, Count.class);
				if (ms.ErrorCode == 0) {
					count = ms.Data;
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * The two dates are appended exactly as given, so they must be text the server accepts and
	 * that contains no spaces. Returns the Data list only for a 200 reply with ErrorCode 0. Any
	 * other outcome gives null, including a reply that carries a server error code.
	 */
	public static List<RanKingInfo> getRanKingLsit(String enterpriseid,
			String startDate, String endDate, Context mContext) {
		List<RanKingInfo> appList = null;
		HttpGet mHttpGet = null;
		try {
			mHttpGet = new HttpGet(new URI((GET_RANKING_URL + "enterpriseid="
					+ enterpriseid + "&startDate=" + startDate + "&endDate="
					+ endDate)));
			Log.i("HttpUtil", "获取排行榜" + GET_RANKING_URL + "enterpriseid="
					+ enterpriseid + "&startDate=" + startDate + "&endDate="
					+ endDate);
			setHttpGet(mHttpGet, mContext, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(mHttpGet);
			String string = EntityUtils.toString(hResponse.getEntity());
			Log.i("HttpUtil", "获取排行榜" + string);
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				GetRanKingInfoList ms = gson.fromJson(string,
						GetRanKingInfoList.class);
				if (ms.ErrorCode == 0) {
					appList = ms.Data;
				} 
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return appList;
	}

	
	/**
	 * Returns the department from Data only for a 200 reply with ErrorCode 0, and null otherwise.
	 * departmentId is appended unencoded.
	 */
	public static Department getDepartment(String departmentId,
			Context mContext) {
		Department department = null;
		HttpGet mHttpGet = null;
		try {
			mHttpGet = new HttpGet(new URI((GET_DEPARTMRNTPARENT_URL
					+ "departmentId=" + departmentId)));
			Log.i("HttpUtil", "获取部门资料" + GET_DEPARTMRNTPARENT_URL
					+ "departmentId=" + departmentId);
			setHttpGet(mHttpGet, mContext, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(mHttpGet);
			String string = EntityUtils.toString(hResponse.getEntity());
			Log.i("HttpUtil", "获取部门资料" + string);
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				GetDepartment ms = gson.fromJson(string,
						GetDepartment.class);
				if (ms.ErrorCode == 0) {
					department = ms.Data;
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return department;
	}
	
	
	
	
	/**
	 * The department and employee update methods from here through changeDepartment share one
	 * shape. Each builds the query, sends a GET with the token, parses the reply into the
	 * status-only AccountImage, and returns 0 for ErrorCode 0 or -1 otherwise.
	 */
	public static int changeDepartmentParent(String departmentId,
			String parentid, Context context) {
		int count = -1;;
		HttpGet mHttpGet = null;
		try {
			mHttpGet = new HttpGet(
					new URI((GET_CHANGEDEPARTMRNTPARENT_URL + "departmentId="
							+ departmentId + "&parentid=" + parentid)));
			Log.i("HttpUtil", "切换上级部门" + GET_CHANGEDEPARTMRNTPARENT_URL
					+ "departmentId=" + departmentId + "&parentid=" + parentid);
			setHttpGet(mHttpGet, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(mHttpGet);
			String string = EntityUtils.toString(hResponse.getEntity());
			Log.i("HttpUtil", "切换上级部门" + string);
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				AccountImage ms = gson.fromJson(string, AccountImage.class);
				if (ms.ErrorCode == 0) {
					count = ms.ErrorCode;
				} 
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Sets a department's leader by employee id. Both ids go into the query unencoded.
	 */
	public static int changeDepartmentBoss(String departmentId,
			String employeeid, Context context) {
		int count = -1;;
		HttpGet mHttpGet = null;
		try {
			mHttpGet = new HttpGet(new URI((GET_CHANGEDEPARTMRNTBOSS_URL
					+ "departmentId=" + departmentId + "&employeeid="
					+ employeeid)));
			Log.i("HttpUtil", "切换部门领导人" + GET_CHANGEDEPARTMRNTBOSS_URL
					+ "departmentId=" + departmentId + "&employeeid="
					+ employeeid);
			setHttpGet(mHttpGet, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(mHttpGet);
			String string = EntityUtils.toString(hResponse.getEntity());
			Log.i("HttpUtil", "切换部门领导人" + string);
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				AccountImage ms = gson.fromJson(string,
						AccountImage.class);
				if (ms.ErrorCode == 0) {
					count = ms.ErrorCode;
				} 
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Changes a department's description. Returns 0 or -1, like the other department updates.
	 */
	public static int changeDepartmentdescription(String departmentId,
			String description, Context context) {
		int count = -1;;
		HttpGet mHttpGet = null;
		try {
			mHttpGet = new HttpGet(new URI((GET_CHANGEDEPARTMRNTDESCRIPTION_URL
					+ "departmentId=" + departmentId + "&description="
					+ Uri.encode(description))));
			Log.i("HttpUtil", "修改部门描述"
					+ GET_CHANGEDEPARTMRNTDESCRIPTION_URL + "departmentId="
					+ departmentId + "&description=" + description);
			setHttpGet(mHttpGet, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(mHttpGet);
			String string = EntityUtils.toString(hResponse.getEntity());
			Log.i("HttpUtil", "修改部门描述" + string);
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				AccountImage ms = gson.fromJson(string,
						AccountImage.class);
				if (ms.ErrorCode == 0) {
					count = ms.ErrorCode;
				} 
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Removes a department by id. It returns 0 only when the server reports ErrorCode 0.
	 */
	public static int deleteDepartment(String departmentId, Context context) {
		int count = -1;;
		HttpGet mHttpGet = null;
		try {
			mHttpGet = new HttpGet(
					new URI((GET_DELETEDEPARTMRNT_URL + "departmentId="
							+ departmentId)));
			Log.i("HttpUtil", "移除部门" + GET_DELETEDEPARTMRNT_URL
					+ "departmentId=" + departmentId);
			setHttpGet(mHttpGet, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(mHttpGet);
			String string = EntityUtils.toString(hResponse.getEntity());
			Log.i("HttpUtil", "移除部门" + string);
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				AccountImage ms = gson.fromJson(string,
						AccountImage.class);
				if (ms.ErrorCode == 0) {
					count = ms.ErrorCode;
				} 
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * The name is percent-encoded, just like the description above, so spaces and non-ASCII text
	 * are accepted.
	 */
	public static int changeDepartmentName(String departmentId, String name,
			Context context) {
		int count = -1;;
		HttpGet mHttpGet = null;
		try {
			mHttpGet = new HttpGet(new URI((GET_CHANGEDEPARTMRNT_URL + "departmentId="
					+ departmentId + "&name=" + Uri.encode(name))));
			Log.i("HttpUtil", "修改部门名称" + GET_CHANGEDEPARTMRNT_URL
					+ "departmentId=" + departmentId + "&name=" + name);
			setHttpGet(mHttpGet, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(mHttpGet);
			String string = EntityUtils.toString(hResponse.getEntity());
			Log.i("HttpUtil", "修改部门名称" + string);
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				AccountImage ms = gson.fromJson(string,
						AccountImage.class);
				if (ms.ErrorCode == 0) {
					count = ms.ErrorCode;
				} 
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * accountid, enterpriseId and position are all appended unencoded. A position containing a
	 * space makes new URI throw, and the method returns -1.
	 */
	public static int changePosition(String accountid, String enterpriseId,
			String position, Context context) {
		int count = -1;;
		HttpGet mHttpGet = null;
		try {
			mHttpGet = new HttpGet(new URI((GET_CHANGEPOSITION_URL + "accountid="
					+ accountid + "&enterpriseId=" + enterpriseId
					+ "&position=" + position)));
			Log.i("HttpUtil", "修改职位" + GET_CHANGEPOSITION_URL + "accountid="
					+ accountid + "&enterpriseId=" + enterpriseId
					+ "&position=" + position);
			setHttpGet(mHttpGet, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(mHttpGet);
			String string = EntityUtils.toString(hResponse.getEntity());
			Log.i("HttpUtil", "修改职位" + string);
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				AccountImage ms = gson.fromJson(string,
						AccountImage.class);
				if (ms.ErrorCode == 0) {
					count = ms.ErrorCode;
				} 
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return count;
	}

	
	/**
	 * jobnumber is appended unencoded, so it must contain no spaces. Returns 0 or -1, like its
	 * neighbours.
	 */
	public static int changeJobNumber(String accountid, String enterpriseId,
			String jobnumber, Context context) {
		int count = -1;
		HttpGet mHttpGet = null;
		try {
			mHttpGet = new HttpGet(new URI((GET_CHANGEJUBNUMBER_URL + "accountid="
					+ accountid + "&enterpriseId=" + enterpriseId
					+ "&jobnumber=" + jobnumber)));
			Log.i("HttpUtil", "修改工号" + GET_CHANGEJUBNUMBER_URL + "accountid="
					+ accountid + "&enterpriseId=" + enterpriseId
					+ "&jobnumber=" + jobnumber);
			setHttpGet(mHttpGet, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(mHttpGet);
			String string = EntityUtils.toString(hResponse.getEntity());
			Log.i("HttpUtil", "修改工号" + string);
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				AccountImage ms = gson.fromJson(string,
						AccountImage.class);
				if (ms.ErrorCode == 0) {
					count = ms.ErrorCode;
				} 
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	
	/**
	 * Moves a member into a department. Every value is raw text, and the result is 0 or -1.
	 */
	public static int changeDepartment(String accountid, String enterpriseId,
			String departmentid, Context context) {
		int count = -1;
		HttpGet mHttpGet = null;
		try {
			mHttpGet = new HttpGet(new URI(
					(GET_CHANGEDEPARTMENT_URL + "accountid=" + accountid
							+ "&enterpriseId=" + enterpriseId
							+ "&departmentid=" + departmentid)));
			Log.i("HttpUtil", "设置成员的所属部门" + GET_CHANGEDEPARTMENT_URL
					+ "accountid=" + accountid + "&enterpriseId="
					+ enterpriseId + "&departmentid=" + departmentid);
			setHttpGet(mHttpGet, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(mHttpGet);
			String string = EntityUtils.toString(hResponse.getEntity());
			Log.i("HttpUtil", "设置成员的所属部门" + string);
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				AccountImage ms = gson.fromJson(string,
						AccountImage.class);
				if (ms.ErrorCode == 0) {
					count = ms.ErrorCode;
				} 
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 获取当前月的满意度和贡献值
	 * @param enterpriseid
	 * @param accountid
	 * @param mContext
	 * @return
	 */
	public static CurrentMonthStatistics getCurrentMonthStatistics(
			String enterpriseid, String accountid, Context mContext) {
		// Stays null unless the reply is 200 with ErrorCode 0. That makes null the only failure
		// signal the caller gets.
		CurrentMonthStatistics cStatistics = null;
		HttpGet mHttpGet = null;
		try {
			mHttpGet = new HttpGet(new URI(
					(GET_CURRENTMONTHSTATISTICS_URL + "enterpriseid="
							+ enterpriseid + "&accountid=" + accountid)));
			Log.i("HttpUtil", "获取当前月的满意度和贡献值"+GET_CURRENTMONTHSTATISTICS_URL + "enterpriseid="
					+ enterpriseid + "&accountid=" + accountid);
			setHttpGet(mHttpGet, mContext, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(mHttpGet);
			String string = EntityUtils.toString(hResponse.getEntity());
			Log.i("HttpUtil", "获取当前月的满意度和贡献值"+string);
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				GetCurrentMonthStatistics ms = gson.fromJson(string,
						GetCurrentMonthStatistics.class);
				if (ms.ErrorCode == 0) {
					cStatistics = ms.Data;
				} 
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return cStatistics;
	}

	/**
	 * Declared static, unlike most envelopes here, so it can be created without an HttpUtil
	 * instance. getCreateorder hands the whole envelope to callers, while getProcessorder returns
	 * only its Order.
	 */
	public static class CreateOrder {
		public int ErrorCode;
		public String Message;
		public Order Data;
	}

	/**
	 * Same envelope shape with a double Data, used for the calculated upgrade price.
	 */
	public class DoubleCount {// 无条件的返回
		public int ErrorCode;
		public String Message;
		public double Data;
	}

	/**
	 * List envelope for departments, read by getDepartmentList.
	 */
	public class GetDepartmentList {// 无条件的返回
		public int ErrorCode;
		public String Message;
		public List<Department> Data;
	}

	/**
	 * ErrorCode is a boxed Integer, so it stays null when the key is absent. Data is plain text,
	 * read by the enterprise-creation check and by both QR code calls.
	 */
	public class IsCreateResult {// 是否创建返回结果
		public String Data;
		public Integer ErrorCode;
		public String Message;

	}

	/**
	 * 评分
	 */
	public static int setTaskRating(String rate, String taskid, Context context) {
		// The query key here is Taskid with a capital T, while the other task calls send taskid.
		// Returns the server's Data for a 200 reply with ErrorCode 0, and -1 otherwise.
		int err = -1;
		try {
			HttpGet get = new HttpGet(new URI(SET_TASKRATING_URL + "Taskid="
					+ taskid + "&rate=" + rate));
			Log.i("HttpUtil", "任务评价" + SET_TASKRATING_URL + "Taskid=" + taskid
					+ "&rate=" + rate);

			setHttpGet(get, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("HttpUtil", "任务评价" + json);
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Count count = gson.fromJson(json, Count.class);
				if (count.ErrorCode == 0) {
					err = count.Data;
				}
			}

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return err;
	}

	/**
	 * 获取部门列表
	 */
	public static List<Department> getDepartmentList(String enterpriseid,
			Context context) {
		// Null is returned both on failure and when the server sends an empty list. Callers cannot
		// tell an enterprise with no departments from a failed call.
		List<Department> l = null;
		try {
			HttpGet get = new HttpGet(new URI(GET_DEPARTMENTLIST_URL
					+ "enterpriseid=" + enterpriseid));
			Log.i("HttpUtil", "获取企业部门列表" + GET_DEPARTMENTLIST_URL
					+ "enterpriseid=" + enterpriseid);
			setHttpGet(get, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("HttpUtil", "获取企业部门列表" + json);
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				GetDepartmentList count = gson.fromJson(json,
						GetDepartmentList.class);
				if (count.ErrorCode == 0
						&& count.Data.size() != 0) {
					l = count.Data;
				}
			}

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

		}

		return l;
	}

	/**
	 * 修改企业加入密码
	 */
	public static int changeEnterprisePassword(String enterpriseid,
			String password, Context context) {
		// The password goes into the query unencoded and is left out of the log line. A password
		// containing a space makes new URI throw and gives -1. Otherwise the result is 0 for
		// ErrorCode 0 and -1 for anything else.
		int err = -1;
		try {
			HttpGet get = new HttpGet(new URI(GET_CHAGEENTERPRISEPASSWOROD_URL
					+ "enterpriseid=" + enterpriseid + "&password=" + password));
			Log.i("HttpUtil", "修改企业加入密码" + GET_CHAGEENTERPRISEPASSWOROD_URL
					+ "enterpriseid=" + enterpriseid);

			setHttpGet(get, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("HttpUtil", "修改企业加入密码" + json);
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Count count = gson.fromJson(json, Count.class);
				if (count.ErrorCode == 0) {
					err = 0;
				}
			}

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return err;
	}

	/**
	 * 二维码加入企业
	 */
	public static String addQREnterprise(Context context, String info) {
		// Makes a request to a URL taken from a scanned code and returns the Data text of the
		// reply. Returns null when the link is not accepted or the call fails.
		String content = null;
		try {
			// The scanned text is used as the complete request URI. Text that is not URI syntax
			// throws here, and the method returns null.
			URI uri = new URI(info);
			if (!isServerUri(uri)) {
				Log.i("TAG", "扫一扫加入企业地址不属于服务器: " + info);
				return content;
			}
			HttpGet get = new HttpGet(uri);
			Log.i("TAG", "扫一扫加入企业: " + info);
			setHttpGet(get, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "扫一扫加入企业" + json);
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				IsCreateResult teamTasks = gson
						.fromJson(json, IsCreateResult.class);
				// Returns Data whatever ErrorCode says. A reply without Data also yields null, the
				// same value as a failure.
				return teamTasks.Data;
			}
			Log.i("TAG", "扫一扫加入企业没有连接上");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * 获取二维码信息
	 */
	public static String getQrcodeContent(Context context, String enterpriseid) {
		// Fetches the QR content for an enterprise. Returns the Data text on any 200 reply, and
		// null for other statuses or errors.
		String content = null;
		try {
			HttpGet get = new HttpGet(new URI(GET_QRCODECONTENT_URL
					+ "enterpriseid=" + enterpriseid));
			Log.i("TAG", "获取二维码信息: " + GET_QRCODECONTENT_URL + "enterpriseid="
					+ enterpriseid);
			setHttpGet(get, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "获取二维码信息: " + json);
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				IsCreateResult teamTasks = gson
						.fromJson(json, IsCreateResult.class);
				return teamTasks.Data;
			}
			Log.i("TAG", "获取二维码信息没有连接上");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * 回收站使用任务，结果同时写入本地数据库
	 */
	public static List<Task> getObsoleingTasks(Context context,
			String enterpriseid, int teamId, int isAlarm, int p, int s) {
		// Fetches one page of tasks and merges it into the local task table before returning the
		// server list. p and s are passed through unchanged as the p and s query values.
		try {
			HttpGet get = new HttpGet(new URI(GET_TASK_OBSOLETING_URL
					+ "enterpriseid=" + enterpriseid + "&p=" + p + "&s=" + s));
			setHttpGet(get, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			// The body is read only on a 200 reply. Any other status returns null.
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String json = EntityUtils.toString(hResponse.getEntity());
				Log.i("TAG", "获取回收站任务: " + json);
				NofilshTasks teamTasks = gson.fromJson(json,
						NofilshTasks.class);
				// When Data is absent, nothing is stored and the null list is returned.
				if (teamTasks.Data != null) {
					for (int i = 0; i < teamTasks.Data.size(); i++) {
						try {
							// Upsert by TaskId: an existing row is overwritten with the server
							// copy, and a missing one is inserted. Local rows that are not in this
							// page are left alone. A failure on one task is printed and the loop
							// continues, so one bad row does not stop the rest.
							if (DataHelper.get(context).getTaskDao()
									.queryForId(teamTasks.Data.get(i).TaskId) != null) {
								DataHelper.get(context).getTaskDao()
										.update(teamTasks.Data.get(i));
							} else {
								DataHelper.get(context).getTaskDao()
										.create(teamTasks.Data.get(i));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// The server list is returned even if some of the local writes failed.
				return teamTasks.Data;
			}
			Log.i("TAG", "获取回收站任务");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 创建部门
	 */
	public static Department getCreateDepartment(Context context,
			String enterpriseid, String name, String parentid,
			String disciption, String leaderId) {
		// Only name and description are percent-encoded, so parentid and leaderId must already be
		// legal URI text. Returns the created Department from Data on any 200 reply, whatever
		// ErrorCode is. Other statuses and exceptions give null.
		try {
			String url = SET_CREATEDEPARTMENT_URL + "enterpriseid="
					+ enterpriseid + "&name=" + Uri.encode(name) + "&parentid=" + parentid
					+ "&description=" + Uri.encode(disciption) + "&leaderId=" + leaderId;
			HttpGet get = new HttpGet(new URI(url));
			Log.i("TAG", "创建部门：" + url);
			setHttpGet(get, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "创建部门：" + json);
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				GetDepartment counts = gson.fromJson(json,
						GetDepartment.class);
				return counts.Data;
			}
			Log.i("TAG", "创建部门没有连接上");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 处理一个订单
	 */
	public static Order getProcessorder(Context context, String orderid) {
		try {
			// orderid is appended unencoded. Returns the Order from Data on any 200 reply, without
			// checking ErrorCode, and null otherwise.
			String url = SET_PROCESSORDER + "orderid=" + orderid;
			HttpGet get = new HttpGet(new URI(url));
			Log.i("TAG", "处理订单：" + url);
			setHttpGet(get, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "处理订单：" + json);
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				CreateOrder counts = gson.fromJson(json,
						CreateOrder.class);
				return counts.Data;
			}
			Log.i("TAG", "处理订单没有连接上");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取订单信息
	 */
	public static CreateOrder getCreateorder(Context context,
			String enterpriseid, String months, String persons) {
		try {
			// appid is always sent with an empty value. The whole envelope is returned, so the
			// caller can read ErrorCode and Message alongside the Order.
			String url = SET_CREATEORDER + "enterpriseid=" + enterpriseid
					+ "&months=" + months + "&persons=" + persons + "&appid=";
			HttpGet get = new HttpGet(new URI(url));
			Log.i("TAG", "获取订单：" + url);
			setHttpGet(get, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "获取订单：" + json);
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return gson.fromJson(json, CreateOrder.class);
			}
			Log.i("TAG", "获取订单没有连接上");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取当前升级的价格
	 */
	public static double getUpgradePresentPrice(Context context,
			String enterpriseid, String months, String persons) {
		try {
			// Sends the same enterpriseid, months, persons and empty appid as getCreateorder. The
			// price comes back as Data. ErrorCode is not checked, so a reply without Data reads as
			// 0.0, while -1 marks a non-200 status or an exception.
			String url = SET_CALCUTLATEPRICE_URL + "enterpriseid=" + enterpriseid
					+ "&months=" + months + "&persons=" + persons
					+ "&appid=";
			HttpGet get = new HttpGet(new URI(url));
			Log.i("TAG", "获取价格：" + url);
			setHttpGet(get, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "获取价格：" + json);
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				DoubleCount counts = gson.fromJson(json,
						DoubleCount.class);
				return counts.Data;
			}
			Log.i("TAG", " 获取价格没有连接上");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 修改企业网址
	 */
	public static int setModifyWebsite(Context context, String enterpriseid,
			String webSite) {
		// The website is percent-encoded, so ':' and '/' become %3A and %2F; "a/b", for example,
		// becomes "a%2Fb". Returns Data from any 200 reply without checking ErrorCode, and -1
		// otherwise.
		try {
			String url = SET_MODIFYWEBSITE_URL + "enterpriseid=" + enterpriseid
					+ "&website=" + Uri.encode(webSite);
			HttpGet get = new HttpGet(new URI(url));
			Log.i("TAG", " 修改网址：" + url);
			setHttpGet(get, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "修改网址：" + json);
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Count counts = gson.fromJson(json, Count.class);
				return counts.Data;
			}
			Log.i("TAG", " 修改网址没有连接上");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 修改企业地址
	 */
	public static int setModifyAddress(Context context, String enterpriseid,
			String address) {
		// The address is percent-encoded. The result follows the same rule as the website update:
		// Data on a 200 reply, -1 otherwise.
		try {
			String url = SET_MODIFYADDRESS_URL + "enterpriseid=" + enterpriseid
					+ "&address=" + Uri.encode(address);
			HttpGet get = new HttpGet(new URI(url));
			Log.i("TAG", " 修改地址：" + url);
			setHttpGet(get, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", " 修改地址：" + json);
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Count counts = gson.fromJson(json, Count.class);
				return counts.Data;
			}
			Log.i("TAG", " 修改地址没有连接上");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 修改企业城市
	 */
	public static int setModifyregion(Context context, String enterpriseid,
			String provinceId, String cityId) {
		// countryId is always sent as 1. provinceId and cityId come from the caller unencoded.
		try {
			String url = SET_MODIFYREGION_URL + "enterpriseid=" + enterpriseid
					+ "&countryId=" + 1 + "&provinceId=" + provinceId
					+ "&cityId=" + cityId;
			HttpGet get = new HttpGet(new URI(url));
			Log.i("TAG", " 修改城市：" + url);
			setHttpGet(get, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", " 修改城市：" + json);
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Count counts = gson.fromJson(json, Count.class);
				return counts.Data;
			}
			Log.i("TAG", " 修改城市没有连接上");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 修改企业行业
	 */
	public static int setModifyindustry(Context context, String enterpriseid,
			String industryId) {
		// new URL throws MalformedURLException for text it cannot parse. Because that is an
		// IOException, the failure lands in the IOException branch and returns -1.
		try {
			URL url = new URL(SET_MODIFYINDUSTRY_URL + "enterpriseid="
					+ enterpriseid + "&" + "industryids=" + industryId);
			// the multi-argument URI constructor escapes characters that are illegal in the query
			URI uri = new URI(url.getProtocol(), url.getAuthority(), url.getPath(),
					url.getQuery(), null);

			HttpGet get = new HttpGet(uri);
			Log.i("TAG", "修改行业：" + SET_MODIFYINDUSTRY_URL + "enterpriseid="
					+ enterpriseid + "&" + "industryids=" + industryId);
			setHttpGet(get, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "修改行业：" + json);
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Count counts = gson.fromJson(json, Count.class);
				return counts.Data;
			}
			Log.i("TAG", "修改行业没有连接上");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Only a URI with the same scheme, host and effective port as MelreVioConfig.URL counts as the
	 * server. The path is not compared, so any path on that origin passes. A URI without a scheme
	 * or host never matches.
	 */
	private static boolean isServerUri(URI uri) throws URISyntaxException {
		// The base is parsed again on every call. If the configured URL is not URI syntax, the
		// exception goes to the caller, and addQREnterprise turns it into null.
		URI base = new URI(MelreVioConfig.URL);
		return base.getScheme() != null
				&& base.getScheme().equalsIgnoreCase(uri.getScheme())
				&& base.getHost() != null
				&& base.getHost().equalsIgnoreCase(uri.getHost())
				&& effectivePort(base) == effectivePort(uri);
	}

	private static int effectivePort(URI uri) {
		if (uri.getPort() != -1) {
			return uri.getPort();
		}
		return "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
	}

	/**
	 * Lets finally blocks close each stream even when it is null because it was never opened, or
	 * when closing it throws. An IOException from close is printed, not thrown, so the remaining
	 * cleanup still runs.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Task-list envelope shared by the recycle-bin, search, priority, status, nearby and
	 * in-progress task calls.
	 */
	public class NofilshTasks {
		public int ErrorCode;
		public String Message;
		public List<Task> Data;
	}// 拒绝加入企业

	/**
	 * Single-enterprise envelope. Accept, refuse and add-member calls return it whole, and
	 * createEnterprise stores its Data.
	 */
	public class EnterpriseResult {
		public Enterprise Data;
		public int ErrorCode;
		public String Message;
	}

	/**
	 * Enterprise-list envelope, read by SearchTeam and getEnterprises.
	 */
	public class EnterprisesResult {
		public List<Enterprise> Data;
		public int ErrorCode;
		public String Message;
	}

	/**
	 * ErrorCode is a boxed Integer. The comparisons with 0, 1001 and other ints elsewhere unbox
	 * it.
	 */
	public class AccountResult {
		public Account Data;
		public Integer ErrorCode;
		public String Message;
	}

	/**
	 * Application-list envelope, used for invitation lists, join applications and team messages
	 * alike.
	 */
	public class ListTeamApply {
		public int ErrorCode;
		public String Message;
		public List<EnterpriseApply> Data;
	}

	public class GetIndustrys {
		public int ErrorCode;
		public String Message;
		public List<IndustryList> Data;
	}

	public class GetCitys {
		public int ErrorCode;
		public String Message;
		public List<Province> Data;
	}

	public class GetAddresss {
		public int ErrorCode;
		public String Message;
		public List<City> Data;
	}

	public class GetOrders {
		public int ErrorCode;
		public String Message;
		public List<Order> Data;
	}


	/**
	 * 拒绝邀请加入
	 */
	public static  int getRefuseAddEmployee(Context context, String applyid) {

		// applyid is appended unencoded. On a 200 reply the method returns Data without checking
		// ErrorCode. Other statuses and exceptions give -1.
		try {
			HttpGet get = new HttpGet( new URI(GET_REFUSEADDEMPLOYEE_URL + "applyid=" + applyid));
			HttpUtil.setHttpGet(get, context, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "拒绝邀请加入企业：" + json);
			switch (hResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				Count counts = gson.fromJson(json, Count.class);
				return counts.Data;
			default:
				Log.i("TAG", "拒绝邀请加入企业没有连接上");
				break;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * 同意邀请加入企业
	 */
	public static  int getAcceptAddEmployee(Context context, String applyid) {

		// Same flow as the refusal above, against the accept endpoint: Data on a 200 reply, -1
		// otherwise.
		try {
			HttpGet get = new HttpGet( new URI( GET_ACCEPTADDEMPLOYEE_URL + "applyid=" + applyid));
			Log.i("TAG", "同意邀请加入企业：" +  GET_ACCEPTADDEMPLOYEE_URL + "applyid="
					+ applyid);
			HttpUtil.setHttpGet(get, context, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "同意邀请加入企业：" + json);
			switch (hResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				Count counts = gson.fromJson(json, Count.class);
				return counts.Data;
			default:
				Log.i("TAG", "同意邀请加入企业没有连接上");
				break;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return -1;
	}
	
	/**
	 * 获取邀请加入企业列表
	 */
	public static  List<EnterpriseApply> getEmployeeapplylist(Context context) {

		// An empty or missing list leaves the switch through break and ends as null, the same as a
		// failure.
		try {
			HttpGet get = new HttpGet( new URI(GET_ADDEMPLOYEEAPPLYLIST_URL));
			HttpUtil.setHttpGet(get, context, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "获取邀请加入企业列表：" + json);
			switch (hResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				ListTeamApply counts = gson.fromJson(json, ListTeamApply.class);
				if (counts.Data != null && counts.Data.size() != 0) {
					return counts.Data;
				}
				break;
			default:
				Log.i("TAG", "获取邀请加入企业列表没有连接上");
				break;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 获取行业列表
	 */
	public static  List<IndustryList> getIndustryList(Context context) {

		// Returns the Data list from any 200 reply, and null for other statuses or errors.
		try {
			HttpGet get = new HttpGet( new URI(GET_INDUSTRTYLIST_URL));
			HttpUtil.setHttpGet(get, context, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "获取行业列表：" + json);
			switch (hResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				GetIndustrys counts = gson.fromJson(json, GetIndustrys.class);
				return counts.Data;
			default:
				Log.i("TAG", "获取行业列表没有连接上");
				break;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 获取城市列表
	 */
	public static  List<City> getCityList(Context context, String provinceid) {

		// Sends provinceid to the province-city list path and reads City rows from Data.
		try {
			HttpGet get = new HttpGet( new URI(GET_COUNTRYLIST_URL + "provinceid="
					+ provinceid));
			HttpUtil.setHttpGet(get, context, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "获取城市列表：" + json);
			switch (hResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				GetAddresss counts = gson.fromJson(json, GetAddresss.class);
				return counts.Data;
			default:
				Log.i("TAG", "获取城市列表没有连接上");
				break;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 获取省份列表
	 */
	public static  List<Province> getProinceList(Context context, String countryid) {

		// Sends countryid to the country-province list path and reads Province rows from Data.
		try {
			HttpGet get = new HttpGet( new URI(GET_CITYLIST_URL + "countryid="
					+ countryid));
			HttpUtil.setHttpGet(get, context, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "获取省份列表:" + json);
			switch (hResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				GetCitys counts = gson.fromJson(json, GetCitys.class);
				return counts.Data;
			default:
				Log.i("TAG", "获取省份列表没有连接上");
				break;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 获取新成员列表
	 */
	public static  List<EnterpriseApply> getNewMemberCountsList(Context context,
			String enterpriseid) {

		// Returns the pending join applications for one enterprise from Data, or null when the
		// call fails.
		try {
			HttpGet get = new HttpGet( new URI(GET_NEWNUMBERCOUNTSLIST_URL
					+ "enterpriseid=" + enterpriseid));
			HttpUtil.setHttpGet(get, context, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "获取新成员列表:" + json);
			switch (hResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				ListTeamApply counts = gson.fromJson(json, ListTeamApply.class);
				return counts.Data;
			default:
				Log.i("TAG", "获取新成员列表没有连接上");
				break;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 获取新成员数量
	 */
	public static  int getNewMemberCounts(Context context, String enterpriseid) {

		// Returns Data from a 200 reply without checking ErrorCode. The fallback is 0, so a
		// failure looks the same as "no new members".
		try {
			HttpGet get = new HttpGet( new URI(GET_NEWNUMBERCOUNTS_URL
					+ "enterpriseid=" + enterpriseid));
			HttpUtil.setHttpGet(get, context, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "获取新成员数量:" + json);
			switch (hResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				Count counts = gson.fromJson(json, Count.class);
				return counts.Data;
			default:
				Log.i("TAG", "获取新成员数量没有连接上");
				break;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 获取订单列表
	 */
	public static  List<Order> getPaymentListOrders(Context context) {

		// The body is read only for a 200 reply. The Data list is returned whatever ErrorCode is.
		try {
			HttpGet get = new HttpGet( new URI(GET_PAYMENT_LISTORDERS_URL));
			HttpUtil.setHttpGet(get, context, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			switch (hResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				String json = EntityUtils.toString(hResponse.getEntity());
				Log.i("TAG", "获取订单列表: " + json);
				GetOrders orders = gson.fromJson(json, GetOrders.class);
				return orders.Data;
			default:
				Log.i("TAG", "获取订单列表没有连上");
				break;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 修改企业业务范围
	 */
	public static  int changeEnterpriseBusinessScope(String enterprise,
			String businessScope, Context context) {
		// businessScope is appended unencoded, so a value with a space makes new URI throw and
		// gives -1. The result is 0 for ErrorCode 0, 1001 when the server answers 1001, and -1 for
		// any other code or failure.
		try {
			HttpGet get = new HttpGet( new URI(
					GET_CHANGE_ENTERPRISEBUSINESSSCOPE_URL + "enterpriseid="
							+ enterprise + "&businessscope=" + businessScope));
			HttpUtil.setHttpGet(get, context, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			switch (hResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				String json = EntityUtils.toString(hResponse.getEntity());
				Log.i("HttpUtil", "修改修改企业名称" + json);
				AccountResult emailAffirm = gson.fromJson(json,
						AccountResult.class);
				if (emailAffirm.ErrorCode == 0) {
					return 0;
				} else if (emailAffirm.ErrorCode == 1001) {
					return 1001;
				} else {
					return -1;
				}
			default:
				break;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 修改企业名称
	 */
	public static  int changeEnterpriseName(String enterprise, String name,
			Context context) {
		// The name is percent-encoded, unlike the business scope above. The return values are the
		// same: 0, 1001 or -1.
		try {
			HttpGet get = new HttpGet( new URI(GET_CHANGE_ENTERPRISENAME_URL
					+ "enterpriseid=" + enterprise + "&name=" + Uri.encode(name)));
			HttpUtil.setHttpGet(get, context, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			switch (hResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				String json = EntityUtils.toString(hResponse.getEntity());
				Log.i("HttpUtil", "修改修改企业名称" + json);
				AccountResult emailAffirm = gson.fromJson(json,
						AccountResult.class);
				if (emailAffirm.ErrorCode == 0) {
					return 0;
				} else if (emailAffirm.ErrorCode == 1001) {
					return 1001;
				} else {
					return -1;
				}
			default:
				break;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 查找任务
	 */
	public static  List<Task> getSearchTasks(Context context,
			String enterpriseid, String searchText, int page, int size) {

		try {
			// the base URL already ends with "enterpriseid="
			HttpGet get = new HttpGet( new URI(GET_SEARCH_TASKS_LIST_URL
					+ enterpriseid + "&text=" + Uri.encode(searchText) + "&p=" + page
					+ "&s=" + size));

			HttpUtil.setHttpGet(get, context, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			// searchText is percent-encoded, so free text with spaces builds a legal URI. The body
			// is read only on a 200 reply, and the Data list is returned as sent.
			switch (hResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				String json = EntityUtils.toString(hResponse.getEntity());
				Log.i("TAG", "搜索任务: " + json);
				NofilshTasks tasks = gson.fromJson(json, NofilshTasks.class);
				return tasks.Data;
			default:
				Log.i("TAG", "搜索任务没有连接上");
				break;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 获取单个团队信息
	 */
	public static  Enterprise getOneTeam(int id, Context context) {

		new Enterprise();
		try {

			// id is appended to a base that ends in enterpriseid=, so id 42 produces a query of
			// enterpriseid=42.
			HttpGet get = new HttpGet( new URI(GET_TEAM_URL + id));
			Log.i("TAG", GET_TEAM_URL + id);
			HttpUtil.setHttpGet(get, context, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "获取一个团队" + json);
			switch (hResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				EnterpriseResult teamResult = gson.fromJson(json,
						EnterpriseResult.class);
				return teamResult.Data;
			default:
				Log.i("TAG", "获取一个团队没有连接上");
				break;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 查找团队
	 */
	public static  List<Enterprise> SearchTeam(String keyword,
			Context context) {

		// keyword is appended unencoded to a base that ends in keyword=. A keyword with a space
		// makes new URI throw, and the method returns null.
		try {
			HttpGet get = new HttpGet( new URI(GET_SEARCH_TEAM_URL
					+ keyword));
			HttpUtil.setHttpGet(get, context, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);

			Log.i("TAG", "查找团队: " + GET_SEARCH_TEAM_URL + keyword);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "查找团队: " + json);

			switch (hResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				EnterprisesResult team = gson.fromJson(json,
						EnterprisesResult.class);

				return team.Data;
			default:
				Log.i("TAG", "查找团队没有连接上");
				break;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 我的团队申请加入团队
	 */
	public static  AccountImage JoinTeam(int teamId, Context context) {

		// Returns the whole status envelope on a 200 reply, so the caller can show Message when
		// ErrorCode is non-zero. Other statuses and errors give null.
		try {
			HttpGet get = new HttpGet( new URI(GET_JOIN_TEAM_URL
					+ "enterpriseid=" + teamId));
			HttpUtil.setHttpGet(get, context, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "申请加入团队: " + json);
			switch (hResponse.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:
				AccountImage acountImage = gson.fromJson(json,
						AccountImage.class);
				return acountImage;
			default:
				Log.i("TAG", "申请加入团队没有连接上");
				break;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	// 上传文件路径
	public static final String UPFILE_URI = MelreVioConfig.URL + "/task/uploadattachment?";
	/**
	 * Single-member envelope, read by getMember.
	 */
	public class EnterpriseMemberResult {
		public int ErrorCode;
		public String Message;
		public EnterpriseMember Data;
	}
	/**
	 * Task envelope. The task change calls read only its ErrorCode, while getSentAndDaily and
	 * CreateTeamTask also use Data.
	 */
	public class CodeTask {
		public int ErrorCode;
		public String Message;
		public Task Data;
	}
	/**
	 * 团队成员---踢出团队
	 */
	public static AccountImage getDelMember(Context c,int teamId, int  memberid){
		// Both ids are ints, so the query is always legal URI text. Returns the status envelope on
		// a 200 reply, and null otherwise.
		try {
			HttpGet httpGet = new HttpGet(new URI(GET_DEL_MEMBER_URL+"enterpriseid="+teamId+"&employeeid="+memberid));
			HttpUtil.setHttpGet(httpGet, c, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(httpGet);
			String jsonStr = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "移除成员: " + jsonStr);
			if (hResponse.getStatusLine().getStatusCode() == 200) {
				AccountImage accountImage = gson.fromJson(jsonStr, AccountImage.class);
				return accountImage;
			} else {
				Log.i("TAG", "移除成员没有连接上");
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 获取团队成员个人详细资料
	 */
	public static EnterpriseMember getMember(Context c,int enterpriseid, int  employeeid){
		// Returns the member detail from Data on any 200 reply without checking ErrorCode. Other
		// outcomes give null.
		try {
			HttpGet httpGet = new HttpGet(new URI(GET_MEMBER_URL+"enterpriseid="+enterpriseid+"&employeeid="+employeeid));
			Log.i("TAG", " 获取团队成员个人详细资料: " + GET_MEMBER_URL+"enterpriseid="+enterpriseid+"&employeeid="+employeeid);
			HttpUtil.setHttpGet(httpGet, c, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(httpGet);
			String jsonStr = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", " 获取团队成员个人详细资料: " + jsonStr);
			if (hResponse.getStatusLine().getStatusCode() == 200) {
				EnterpriseMemberResult team = gson.fromJson(jsonStr,
						EnterpriseMemberResult.class);
				return team.Data;
			} else {
				Log.i("TAG", " 获取团队成员个人详细资料没有连接上");
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 获取团队通知
	 */
	public static List<EnterpriseApply> getTeamMessge(Context c){
		// The body is read only for a 200 reply. The message list comes back in ListTeamApply's
		// Data.
		try {
			HttpGet httpGet = new HttpGet(new URI(GET_TEAM_MESSAGE_URL));
			HttpUtil.setHttpGet(httpGet, c, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(httpGet);
			if (hResponse.getStatusLine().getStatusCode() == 200) {
				String jsonStr = EntityUtils.toString(hResponse.getEntity());
				Log.i("TAG", "获取团队通知: " + jsonStr);
				ListTeamApply teams = gson.fromJson(jsonStr,
						ListTeamApply.class);
				return teams.Data;
			} else {
				Log.i("TAG", "获取团队通知没有连接上");
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 别人拉我进团队，我不同意
	 */
	public static EnterpriseResult RefuseTeam(int id, Context c){
		// id is appended to a base that ends in applyid=. The whole EnterpriseResult is returned
		// on a 200 reply so the caller can check ErrorCode.
		try {
			HttpGet httpGet = new HttpGet(new URI(GET_REFUSE_TEAM_URL+id));
			HttpUtil.setHttpGet(httpGet, c, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(httpGet);
			if (hResponse.getStatusLine().getStatusCode() == 200) {
				String jsonStr = EntityUtils.toString(hResponse.getEntity());
				Log.i("TAG", "Teampayment: "+jsonStr);
				EnterpriseResult result = gson.fromJson(jsonStr,EnterpriseResult.class);
				return result;
			} else {
				Log.i("TAG","没有连接上");
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 拒绝忽略加入团队
	 */
	public static EnterpriseResult refuseJoin(int teamid, Context c){
		// teamid fills the applyid value of the refuse-join endpoint. The envelope is returned
		// only for status 200.
		try {
			HttpGet httpGet = new HttpGet(new URI(GET_REFUSEJOIN_TEAM_URL+teamid));
			HttpUtil.setHttpGet(httpGet, c, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(httpGet);
			int code=hResponse.getStatusLine().getStatusCode();
			Log.i("TAG", "addTeamMemberRequest: " + hResponse.toString());
			if (code == 200) {
				String jsonStr = EntityUtils.toString(hResponse.getEntity());
				Log.i("TAG", "addTeamMemberRequest: " + jsonStr);
				EnterpriseResult result = gson.fromJson(jsonStr,EnterpriseResult.class);
				return result;
			} else {
				Log.i("TAG", "没有连接上");
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 别人拉我进团队，我同意
	 */
	public static EnterpriseResult AcceptTeam(int id, Context c){
		// Accepts an invitation by application id. The result follows the same 200-or-null rule as
		// RefuseTeam.
		try {
			HttpGet httpGet = new HttpGet(new URI(GET_ACCEPT_TEAM_URL+id));
			HttpUtil.setHttpGet(httpGet, c, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(httpGet);
			if (hResponse.getStatusLine().getStatusCode() == 200) {
				String jsonStr = EntityUtils.toString(hResponse.getEntity());
				Log.i("TAG", "Teampayment: "+jsonStr);
				EnterpriseResult result = gson.fromJson(jsonStr,EnterpriseResult.class);
				return result;
			} else {
				Log.i("TAG","别人拉我进团队，我同意没有连接上");
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 同意加入团队
	 */
	public static EnterpriseResult acceptJoin(int teamid, Context c){
		// Accepts someone's application to join, by application id, and returns the envelope on a
		// 200 reply.
		try {
			HttpGet httpGet = new HttpGet(new URI(GET_ACCEPTJOIN_TEAM_URL+teamid));
			HttpUtil.setHttpGet(httpGet, c, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(httpGet);
			int code=hResponse.getStatusLine().getStatusCode();
			Log.i("TAG", "addTeamMemberRequest: " + hResponse.toString());
			if (code == 200) {
				String jsonStr = EntityUtils.toString(hResponse.getEntity());
				Log.i("TAG", "addTeamMemberRequest: " + jsonStr);
				EnterpriseResult result = gson.fromJson(jsonStr,EnterpriseResult.class);
				return result;
			} else {
				Log.i("TAG", "没有连接上");
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 获取团队通知数量
	 */
	public static int getTeamMessgeCount(Context c){
		// Returns Data from a 200 reply, and 0 on failure. A failed call therefore reads as "no
		// messages".
		try {
			HttpGet httpGet = new HttpGet(new URI(GET_TEAM_MESSAGE_COUNT_URL));
			HttpUtil.setHttpGet(httpGet, c, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(httpGet);
			Log.i("TAG", "获取团队通知数量: " + GET_TEAM_MESSAGE_COUNT_URL);
			Log.i("TAG", "获取团队通知数量: " + hResponse.getStatusLine().getStatusCode());
			String jsonStr = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "获取团队通知数量: " + jsonStr);
			if (hResponse.getStatusLine().getStatusCode() == 200) {
				Count code = gson.fromJson(jsonStr,
						Count.class);
				return code.Data;
			} else {
				Log.i("TAG", "获取团队通知数量没有连接上");
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * 修改任务优先级
	 */
	public static int changepriority(Context c, int taskid, double priority){
		// A Java double always prints with a fractional part, so priority 2 is sent as
		// priority=2.0. Returns the server's ErrorCode for a 200 reply (0 on success) and -1 when
		// no reply was parsed.
		try {
			HttpGet httpGet = new HttpGet(new URI(GET_CHANGEPRIORITY_URL+"taskid="+taskid+"&priority="+priority));
			HttpUtil.setHttpGet(httpGet, c, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(httpGet);
			String jsonStr = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "修改优先级: " + jsonStr);
			if (hResponse.getStatusLine().getStatusCode() == 200) {
				CodeTask team = gson.fromJson(jsonStr,
						CodeTask.class);
				return team.ErrorCode;
			} else {
				Log.i("TAG", "修改优先级没有连接上");
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * 修改任务开始时间
	 */
	public static int changeStartTime(Context c, int taskid, String starttime){
		// starttime is sent exactly as given. Text containing a space makes new URI throw and
		// gives -1. Otherwise the server's ErrorCode is returned on a 200 reply.
		try {
			HttpGet httpGet = new HttpGet(new URI(GET_CHANGESTARTTIME_URL+"taskid="+taskid+"&starttime="+starttime));
			Log.i("changeendtime", "changeendtime" + GET_CHANGESTARTTIME_URL+"taskid="+taskid+"&starttime="+starttime);
			HttpUtil.setHttpGet(httpGet, c, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(httpGet);
			String jsonStr = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "修改开始时间: " + jsonStr);
			if (hResponse.getStatusLine().getStatusCode() == 200) {
				CodeTask team = gson.fromJson(jsonStr,
						CodeTask.class);
				return team.ErrorCode;
			} else {
				Log.i("TAG", "修改截止时间没有连接上");
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * 修改任务结束时间
	 */
	public static int changeendtime(Context c, int taskid, String endtime){
		// Same flow as changeStartTime, using the endtime key.
		try {
			HttpGet httpGet = new HttpGet(new URI(GET_CHANGEENDTIME_URL+"taskid="+taskid+"&endtime="+endtime));
			Log.i("changeendtime", "changeendtime" + GET_CHANGEENDTIME_URL+"taskid="+taskid+"&endtime="+endtime);
			HttpUtil.setHttpGet(httpGet, c, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(httpGet);
			String jsonStr = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "修改截止时间: " + jsonStr);
			if (hResponse.getStatusLine().getStatusCode() == 200) {
				CodeTask team = gson.fromJson(jsonStr,
						CodeTask.class);
				return team.ErrorCode;
			} else {
				Log.i("TAG", "修改截止时间没有连接上");
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * 修改任务位置
	 */
	public static int changelocation(Context c, int taskid, String
			address, String Lng, String lat){
		// Address and coordinates are sent unencoded under the keys address, Lng and lat. Note the
		// capital L in Lng, which differs from lng in userPosition.
		try {
			HttpGet httpGet = new HttpGet(new URI(GET_CHANGELOCATION_URL+"taskid="+taskid+"&address="+address+"&Lng="+Lng+"&lat="+lat));
			HttpUtil.setHttpGet(httpGet, c, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(httpGet);
			String jsonStr = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "修改位置: " + jsonStr);
			if (hResponse.getStatusLine().getStatusCode() == 200) {
				CodeTask team = gson.fromJson(jsonStr,
						CodeTask.class);
				return team.ErrorCode;
			} else {
				Log.i("TAG", "修改位置没有连接上");
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * 编辑任务内容
	 */
	public static int setEditbody(Context c, int taskid, String body){
		// The body text goes in unencoded, so any space in it makes new URI throw and gives -1.
		try {
			HttpGet httpGet = new HttpGet(new URI(GET_EDITBODY_URL+"taskid="+taskid+"&body="+body));
			HttpUtil.setHttpGet(httpGet, c, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(httpGet);
			String jsonStr = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "编辑任务: " + jsonStr);
			if (hResponse.getStatusLine().getStatusCode() == 200) {
				CodeTask team =  gson.fromJson(jsonStr,
						CodeTask.class);
				return team.ErrorCode;
			} else {
				Log.i("TAG", "编辑任务没有连接上");
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}
	// 文件上传
	public static int uploadFiles(String name, final String accountid,
			final String mastertype, final String masterid, String path,
			Context c) {
		// masterid becomes the taskid value and name becomes the filename value, both unencoded.
		String upFileUrl = UPFILE_URI + "taskid=" + masterid + "&filename="
				+ name;
		Log.i("HttpUtil--upFile", "上传的url：" + upFileUrl);
		HttpURLConnection con = null;
		DataOutputStream ds = null;
		FileInputStream fStream = null;
		try {
			URL url = new URL(upFileUrl); 
			// Both branches leave con holding the same connection object; the https cast only
			// confirms its type.
			if (url.getProtocol().toUpperCase().equals("HTTPS")) {
				HttpsURLConnection https = (HttpsURLConnection) url
						.openConnection();
				con = https;
			} else {
				con = (HttpURLConnection) url.openConnection();
			}

			// Headers are set before getOutputStream below, because HttpURLConnection rejects new
			// request properties once it has connected.
			HttpUtil.setHttpURLConnection(con, c);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);

			// 参数
			con.setRequestMethod("POST"); // Post方式
			con.setRequestProperty("Charset", "UTF-8");
			// The Content-Type is guessed from the path's file extension through the platform's
			// file-name map. An extension the map does not know yields null.
			FileNameMap fileNameMap = HttpURLConnection.getFileNameMap();
			String type = fileNameMap.getContentTypeFor(path);
			con.setRequestProperty("Content-Type", type);
			Log.i("HttpUtil--upFile", "上传的的文件类型：" + type);

			// The request body is the file's raw bytes with no multipart framing, so the server
			// reads the whole stream as the file.
			ds = new DataOutputStream(con.getOutputStream());// 此类允许应用程序以可移植方式将基本 Java
																				// 数据类型写入输出流。然后，应用程序可以使用数据输入流将数据读入。
			fStream = new FileInputStream(path);
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			// Copies in 1024-byte chunks. read returns -1 at end of file, and length limits each
			// write, so a final partial chunk of, say, 300 bytes writes only 300.
			while ((length = fStream.read(buffer)) != -1) {
				ds.write(buffer, 0, length);
			}
			fStream.close();
			ds.flush();


			// getResponseCode completes the request. getInputStream then throws an IOException for
			// error statuses such as 500, and the catch turns that into -1.
			int res = con.getResponseCode();
			InputStream inStream = con.getInputStream();
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer1 = new byte[1024];
			int len = -1;
			while ((len = inStream.read(buffer1)) != -1) {
				outStream.write(buffer1, 0, len);
			}
			inStream.close();
			byte[] data = outStream.toByteArray();
			// new String decodes with the platform default charset, which is UTF-8 on Android.
			String jsonStr = new String(data);
			Log.i("HttpUtil--upFile", "文件上传返回" + jsonStr);
			// Returns 0 for ErrorCode 0 and 2008 when the server answers 2008. Any other code,
			// status or exception falls through to -1.
			if (res == 200) {
				AccountImage accountImage = gson.fromJson(jsonStr,
						AccountImage.class);
				
				if (accountImage.ErrorCode == 0) {

					Log.i("HttpUtil--upFile", "文件上传成功！返回code：" + res);
					return 0;
				}else if(accountImage.ErrorCode == 2008){
					return 2008;
				}
			}
			// Closing ds here as well as in finally is tolerated, because closeQuietly absorbs any
			// error from the second close.
			ds.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early returns, so the file is released and the
			// connection disconnected.
			closeQuietly(fStream);
			closeQuietly(ds);
			if (con != null) {
				con.disconnect();
			}
		}
		return -1;
	}
	//任务参与者列表
	public  class ListActor {

		/**
		 * Holds the task's participant list from the UpdateActors reply.
		 */
		public List<Actor> Data;

		public String Message;

		public int ErrorCode;
	}
	//任务动态列表
	public  class GetAttachment{
		
		/**
		 * Holds one page of task history entries, read by getTaskLogs.
		 */
		public List<Attachment> Data;

		public String Message;

		public int ErrorCode;
		
	}
	/**
	 * Declared static, like CreateOrder. Used by getAccount and getUsersList, each of which
	 * returns only the single Account in Data.
	 */
	public static class GetAccount{

		public Account Data;

		public String Message;

		public int ErrorCode;
	}
	
	/**
	 * 
	 *http接口类
	 */
	// 任务新增参与者
	public static ListActor setActor(Context context, int taskid, List<Integer> memberids) {
		// POSTs with every value in the URL. For taskid 9 and ids [3, 5], the URL ends in
		// taskid=9&actorids=3&actorids=5. An empty list sends only taskid.
		try {

			HttpClient httClient = getNewHttpClient();
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < memberids.size(); i++) {
				buffer.append("&actorids=" + String.valueOf(memberids.get(i)));
			}
			// The string constructor of HttpPost throws an unchecked exception on bad syntax,
			// which the catch-all below turns into null.
			HttpPost request = new HttpPost(CREATE_TEAM_ACTORS_URI + "taskid=" + taskid + buffer.toString());
			Log.i("addActor", "添加任务参与者" + CREATE_TEAM_ACTORS_URI + "taskid=" + taskid);
			setHttpPost(request, context);
			// The form content type is declared even though no entity is attached; every value
			// travels in the URL.
			request.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			HttpResponse response = httClient.execute(request);
			Log.i("TAG", "任务参与者服务器状态：" + String.valueOf(response.getStatusLine().getStatusCode()));
			String json = EntityUtils.toString(response.getEntity());
			Log.i("TAG", "任务参与者返回" + json);
			if (response.getStatusLine().getStatusCode() == 200) {

				ListActor actor = gson.fromJson(json, ListActor.class);
				Log.i("TAG", "任务参与者返回Code200");
				return actor;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	//修改执行人
	public  static int changeExecutor(Context context,int taskid,int executorid){
		// Both ids are ints. Returns the server's ErrorCode on a 200 reply and -1 otherwise.
		try {
						
			HttpGet request = new HttpGet(new URI(GET_CHANGEEXECUTOR_URL+ "taskid=" + taskid + "&executorid=" + executorid));
			setHttpGet(request, context, 1);
			HttpClient httClient=getNewHttpClient();
			HttpResponse hResponse=httClient.execute(request);
			String json=EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "修改执行人: "+json);
			if (hResponse.getStatusLine().getStatusCode()==200) {
				CodeTask team=gson.fromJson(json, CodeTask.class);
				return team.ErrorCode;
			}else {
				Log.i("TAG", "修改执行人没有连接上");
			}			
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return -1;		
	}
	// 获取一个人的信息
	public static Account getAccount(String accountId, Context context) {
		// accountId is appended to a base that ends in userid=. Returns Data from any 200 reply.
		try {

			HttpGet request = new HttpGet(new URI(GET_USERINFO_URL + accountId));
			Log.i("TAG", " 获取一个人的详情" + GET_USERINFO_URL + accountId);
			setHttpGet(request, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(request);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", " 获取一个人的详情" + json);
			if (hResponse.getStatusLine().getStatusCode() == 200) {
				GetAccount teamResult = gson.fromJson(json, GetAccount.class);
				return teamResult.Data;
			} else {
				Log.i("TAG", " 获取一个人的详情没有连接上");
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	//搜索用户
	public static Account getUsersList(Context context,String enterpriseid,String vlaue){
		// Returns null at once, without making a request, when isNetWork finds no connected
		// interface. The reply's Data holds a single Account rather than a list.
		if (isNetWork(context)) {			
			try {
				HttpGet request=new HttpGet(new URI(GETUSERS_URI+"enterpriseid="+enterpriseid+"&keyword="+vlaue));
				setHttpGet(request, context, 1);
				HttpClient httClient=getNewHttpClient();
				HttpResponse hResponse=httClient.execute(request);
				String json=EntityUtils.toString(hResponse.getEntity());
				Log.i("getTeamMember", "搜索用户:"+GETUSERS_URI+"enterpriseid="+enterpriseid+"&keyword="+vlaue);

				Log.i("getTeamMember", hResponse.getStatusLine().getStatusCode()+"搜索用户:"+json);
				if (hResponse.getStatusLine().getStatusCode()==200) {
					GetAccount userList=gson.fromJson(json, GetAccount.class);
					return userList.Data;
				}else {
					Log.i("TAG", "搜索用户没有连接上");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	//添加团队成员
	public static EnterpriseResult addMemberRequest(int enterpriseid,int userid,Context context)
	{
		// Returns the whole EnterpriseResult on a 200 reply, so the caller can read ErrorCode and
		// Message.
		try {
			HttpGet request =new HttpGet(new URI(GET_CREATE_ADD_TEAM_MEMBER_URL +"enterpriseid="+enterpriseid+"&userid="+userid));
			setHttpGet(request, context,1);
			HttpClient httClient=getNewHttpClient();
			HttpResponse hResponse=httClient.execute(request);
			int code=hResponse.getStatusLine().getStatusCode();
			Log.i("TAG", "添加团队成员请求: "+hResponse.toString());
			if (code==200) {				
				String json=EntityUtils.toString(hResponse.getEntity());
				Log.i("TAG", "addTeamMember: "+json);
				EnterpriseResult enterpriseResult=gson.fromJson(json, EnterpriseResult.class);
				return enterpriseResult;				
			}else {
				Log.i("TAG", "添加团队成员请求没有连接上");
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	//获取任务动态
	public static List<Attachment> getTaskLogs(Context context,String sentid,int page,int size){
		// sentid is sent as taskid, and page and size as p and s. Returns the Data list from any
		// 200 reply.
		try {
			Log.i("TAG", "获取任务动态参数:"+sentid+"p="+page+"s="+size);
			HttpGet request =new HttpGet(new URI(GET_TASK_LOG_URL +"taskid="+sentid+"&p="+page+"&s="+size));
			setHttpGet(request, context, 1);
			HttpClient httClient=getNewHttpClient();
			HttpResponse hResponse=httClient.execute(request);
			String json=EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "获取任务动态:"+json);
			if (hResponse.getStatusLine().getStatusCode()==200) {
				
				GetAttachment taskLog=gson.fromJson(json, GetAttachment.class);
				return taskLog.Data;
			}else {
				Log.i("TAG", "获取任务动态没有连接上");
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	//获取任务动态数量
	public static int getTaskLogsCount(Context context,String sentid){
		// sentid is appended to a base that ends in Sentid=. The body is read only for a 200
		// reply.
		try {
			HttpGet request =new HttpGet(new URI(GET_TASK_LOG_COUNT_URL +sentid));
			setHttpGet(request, context, 1);
			HttpClient httClient=getNewHttpClient();
			HttpResponse hResponse=httClient.execute(request);
			if (hResponse.getStatusLine().getStatusCode()==200) {
				String json=EntityUtils.toString(hResponse.getEntity());
				// Only an exact match of the whole body is rewritten; any difference in spacing
				// leaves it unchanged.
				if (json.equals("{\"Count\":[]}")) {
					json="{\"Count\":\"0\"}";
				}
				Log.i("TAG", "获取任务动态数量:"+json);
				Count counts= gson.fromJson(json, Count.class);
				// A body without Data yields 0, the same value as the failure fallback below.
				return counts.Data;
			}else {
				Log.i("TAG", "获取任务动态数量没有连接上");
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	//用户分享位置
	public  static int userPosition(Context context,String taskid,String address,double lng,double lat){
		try {
			
			// Java's Double.toString prints the coordinates, so 121.5 is sent as 121.5, and values
			// below 0.001 switch to exponent form: 0.0001 becomes 1.0E-4. The address goes in
			// unencoded.
			HttpGet request=new HttpGet(new URI(GET_USEPOSITION_URL +"taskid=" 
					+ taskid + "&address=" + address + "&lng=" + lng + "&lat=" + lat));
			Log.i("TAG","分享位置: "+ GET_USEPOSITION_URL +"taskid=" 
					+ taskid + "&address=" + address + "&lng=" + lng + "&lat=" + lat);
			setHttpGet(request, context, 1);
			HttpClient httClient=getNewHttpClient();
			HttpResponse hResponse=httClient.execute(request);
			String json=EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "分享位置: "+json);
			if (hResponse.getStatusLine().getStatusCode()==200) {
				CodeTask team=gson.fromJson(json, CodeTask.class);
				return team.ErrorCode;
			}else {
				Log.i("TAG", "分享位置没有连接上");
			}			
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return -1;		
	}
	//用户评论
		public  static int userComments(Context context, String taskid, String body){
			try {
							
				// The comment text is sent unencoded under the key words, so text with a space
				// makes new URI throw and gives -1.
				HttpGet request = new HttpGet(new URI(GET_USERCOMMENT_URL + "taskid=" + taskid + "&words=" + body));
				setHttpGet(request, context, 1);
				HttpClient httClient = getNewHttpClient();
				HttpResponse hResponse = httClient.execute(request);
				String json = EntityUtils.toString(hResponse.getEntity());
				Log.i("TAG", "用户评论: "+json);
				if (hResponse.getStatusLine().getStatusCode()==200) {
					CodeTask team=gson.fromJson(json, CodeTask.class);
					return team.ErrorCode;
				}else {
					Log.i("TAG", "用户评论没有连接上");
				}			
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return -1;		
		}
		//任务满的提示
		public static void taskMaxSize(final Context contact,String string,int teamId){
			// Builds the dialog with the context it is given, so that context must be able to show
			// windows, such as an Activity. The OK button only shows a toast when isNetWork finds
			// no connection. Cancel just dismisses.
			AlertDialog.Builder buider=new AlertDialog.Builder(contact).setTitle(contact.getResources().getString(R.string.taskreceived_Prompt))
					.setMessage(string);
			buider.setPositiveButton(contact.getResources().getString(R.string.String_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (!isNetWork(contact)) {
						Toast.makeText(contact, contact.getResources().getString(R.string.String_network), Toast.LENGTH_SHORT).show();
					}
				}
			});
			buider.setNegativeButton(contact.getResources().getString(R.string.String_Cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			buider.create().show();
		}
		/**
		 * Fetches one page of tasks from the priority path, replaces part of the local table with
		 * it, and returns the server list. A null list leaves the database untouched.
		 */
		public static List<Task> getPriorityNoFinish(Context context, String enterpriseid, int teamId, int isAlarm, int page, int size) {
			try {
				
				HttpGet request=new HttpGet(new URI(GET_TASK_PRIORITY_URL + "enterpriseid=" + enterpriseid + "&p=" + page + "&s=" + size));
				Log.i("TAG", "获取重要，未完成任务" + GET_TASK_PRIORITY_URL +"enterpriseid=" + enterpriseid + "&p=" + page + "&s=" + size);
				setHttpGet(request,context,1);
				HttpClient httClient=getNewHttpClient();
				HttpResponse hResponse=httClient.execute(request);
				String json=EntityUtils.toString(hResponse.getEntity());
				Log.i("TAG", "获取重要，未完成任务: "+json);
				if (hResponse.getStatusLine().getStatusCode()==200) {
					NofilshTasks teamTasks=gson.fromJson(json, NofilshTasks.class);
					// Local rows are deleted before the page is inserted, so a matching local task
					// missing from this page disappears. With teamId 0, the rows deleted are the
					// current user's tasks with a Priority other than 0. Otherwise they are the
					// user's tasks in that team whose StatusCode is not 100.
					if (teamTasks.Data!=null) {
							// 判断返回任务列表个人还是团队。
							if (teamId == 0) {
								// 个人任务
								List<Task> dailyTasks = DataHelper.get(context).getTaskDao().queryBuilder().where().eq("ExecutorId",
										DataHelper.get(context).getAccount().getAccountId()).and().ne("Priority", 0).query();
								// A database error here reaches the outer catch, so the method
								// returns null and the upsert below never runs.
								DataHelper.get(context).getTaskDao().delete(dailyTasks);
							} else {
								// 团队任务
								// 获取本地数据库团队任务，并删除
								List<Task> dailyTasks = DataHelper.get(context).getTaskDao().queryBuilder().where().eq("ExecutorId",
										DataHelper.get(context).getAccount().getAccountId()).and().ne("StatusCode", (byte) 100).and().eq("TeamId", teamId).query();
								DataHelper.get(context).getTaskDao().delete(dailyTasks);
							}

							// 将返回数据插入到本地DB
							for (int j = 0; j < teamTasks.Data.size(); j++) {
								// Upsert by TaskId, as in the recycle-bin fetch. A failure on one
								// task is printed and the loop moves on.
								try {
									if (DataHelper.get(context).getTaskDao().queryForId(teamTasks.Data.get(j).TaskId) != null) {
										DataHelper.get(context).getTaskDao().update(teamTasks.Data.get(j));
										
										if (teamTasks.Data.get(j).ExecutorId == DataHelper.get(context).getAccount().getAccountId()) {
										}
									} else {
										
										DataHelper.get(context).getTaskDao().create(teamTasks.Data.get(j));
										if (teamTasks.Data.get(j).ExecutorId == DataHelper.get(context).getAccount().getAccountId()) {
										}
									}
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}
					// Data is returned as parsed, so a 200 reply without Data yields null, the
					// same as a failure.
					return teamTasks.Data;
				}else {
					Log.i("TAG", "获取重要，未完成任务没有连接上");
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;			
		}

	/**
	 * Same flow as getPriorityNoFinish, with the status sent as an extra query value. It uses the
	 * same two deletion rules keyed on teamId, followed by the same upsert.
	 */
	public static List<Task> getStatus(Context context, String enterpriseid,
			int teamId, int isAlarm, int status, int page, int size) {
		try {
			HttpGet get = new HttpGet(new URI(GET_TASK_STATUS_URL
					+ "enterpriseid=" + enterpriseid + "&status=" + status + "&p=" + page + "&s=" + size));
			Log.i("TAG", "获取状态任务: " + GET_TASK_STATUS_URL
					+ "enterpriseid=" + enterpriseid + "&status=" + status + "&p=" + page + "&s=" + size);
			setHttpGet(get, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			if (hResponse.getStatusLine().getStatusCode() == 200) {
				String json = EntityUtils.toString(hResponse.getEntity());
				Log.i("TAG", "获取状态任务: " + json);
				NofilshTasks teamTasks = gson.fromJson(json,
						NofilshTasks.class);
				if (teamTasks.Data != null) {
					// As in getPriorityNoFinish, teamId 0 selects the Priority rule and any other
					// teamId selects the team and StatusCode rule.
					if(teamId == 0){
						List<Task> dailyTasks = DataHelper.get(context)
								.getTaskDao()
								.queryBuilder()
								.where()
								.eq("ExecutorId",
										DataHelper.get(context).getAccount()
												.getAccountId()).and()
								.ne("Priority", 0).query();
						DataHelper.get(context).getTaskDao().delete(dailyTasks);
					}else{
						List<Task> dailyTasks = DataHelper.get(context)
								.getTaskDao()
								.queryBuilder()
								.where()
								.eq("ExecutorId",
										DataHelper.get(context).getAccount()
												.getAccountId()).and()
								.ne("StatusCode", (byte) 100).and().eq("TeamId", teamId).query();
						DataHelper.get(context).getTaskDao().delete(dailyTasks);
					}
					// The insert loop runs only after the delete succeeds. If the delete throws,
					// the outer catch returns null.
					for (int i = 0; i < teamTasks.Data.size(); i++) {
						try {
							if (null != DataHelper.get(context).getTaskDao()
									.queryForId(teamTasks.Data.get(i).TaskId)) {
								DataHelper.get(context).getTaskDao()
										.update(teamTasks.Data.get(i));
								if (teamTasks.Data.get(i).ExecutorId == DataHelper
										.get(context).getAccount()
										.getAccountId()) {

								}
							} else {
								DataHelper.get(context).getTaskDao()
										.create(teamTasks.Data.get(i));
								if (teamTasks.Data.get(i).ExecutorId == DataHelper
										.get(context).getAccount()
										.getAccountId()) {

								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				return teamTasks.Data;
			} else {
				Log.i("TAG", "获取状态任务没有连接上");
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 获取附近的未完成任务
	public static List<Task> getAddressTask(Context context,
			String enterpriseid, String lng, String lat, int radius) {
		// Sends lng, lat and radius as given and returns the Data list without writing anything
		// locally.
		try {
			HttpGet get = new HttpGet(new URI(GET_TASK_LOCATION_URL
					+ "enterpriseid=" + enterpriseid + "&lng=" + lng + "&lat="
					+ lat + "&radius=" + radius));
			Log.i("TAG", "获取附近的未完成任务: " + GET_TASK_LOCATION_URL
					+ "enterpriseid=" + enterpriseid + "&lng=" + lng + "&lat="
					+ lat + "&radius=" + radius);
			setHttpGet(get, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			if (hResponse.getStatusLine().getStatusCode() == 200) {
				String json = EntityUtils.toString(hResponse.getEntity());
				Log.i("TAG", "获取附近的未完成任务: " + json);
				NofilshTasks teamTasks = gson.fromJson(json,
						NofilshTasks.class);

				return teamTasks.Data;
			} else {
				Log.i("TAG", "获取附近的未完成任务，没有连接上");
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 删除任务(永久删除)
	public static int deleteTaskOver(Context context, int taskid) {
		// Returns the server's ErrorCode on a 200 reply and -1 otherwise, like the other task
		// change calls.
		try {
			HttpGet get = new HttpGet(new URI(GET_DELETETASKOVER_URL + "taskid="
					+ taskid));
			setHttpGet(get, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "删除任务永久: " + json);
			if (hResponse.getStatusLine().getStatusCode() == 200) {

				CodeTask team = gson.fromJson(json, CodeTask.class);
				return team.ErrorCode;
			} else {
				Log.i("TAG", "删除任务永久没有连接上");
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	// 删除任务
	public static int deleteTask(Context context, int taskid) {
		// Calls the cancel-attention path for the task. The return values are the same as
		// deleteTaskOver.
		try {
			HttpGet get = new HttpGet(new URI(GET_DELETETASK_URL + "taskid="
					+ taskid));
			setHttpGet(get, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "删除任务: " + json);
			if (hResponse.getStatusLine().getStatusCode() == 200) {

				CodeTask team = gson.fromJson(json, CodeTask.class);
				return team.ErrorCode;
			} else {
				Log.i("TAG", "删除任务没有连接上");
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	// 修改状态
	public static int changeStatus(Context context, int taskid, int status) {
		// status is an int passed through unchanged. The server's ErrorCode comes back on a 200
		// reply.
		try {
			HttpGet get = new HttpGet(new URI(GET_CHANGESTATUS_URL + "taskid="
					+ taskid + "&status=" + status));
			setHttpGet(get, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "修改状态: " + json);
			if (hResponse.getStatusLine().getStatusCode() == 200) {

				CodeTask team = gson.fromJson(json, CodeTask.class);
				return team.ErrorCode;
			} else {
				Log.i("TAG", "修改状态没有连接上");
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;

	}

	// 获取未完成任务
	public static List<Task> getNoFinishTeam(Context context,
			String enterpriseid, int isAlarm, int day) {
		// Unlike the priority and status fetches, this one deletes nothing first. It only upserts,
		// so local tasks missing from the reply stay in the table.
		try {
			HttpGet get = new HttpGet(new URI(GET_TASK_LIST_URL
					+ "enterpriseid=" + enterpriseid + "&day=" + day));
			Log.i("TAG", "获取未完成任务" + GET_TASK_LIST_URL + "enterpriseid="
					+ enterpriseid + "&day=" + day);
			setHttpGet(get, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			if (hResponse.getStatusLine().getStatusCode() == 200) {
				String json = EntityUtils.toString(hResponse.getEntity());
				Log.i("TAG", "获取未完成任务: " + json);
				NofilshTasks teamTasks = gson.fromJson(json,
						NofilshTasks.class);
				if (teamTasks.Data != null) {
					for (int i = 0; i < teamTasks.Data.size(); i++) {
						try {
							if (null != DataHelper.get(context).getTaskDao()
									.queryForId(teamTasks.Data.get(i).TaskId)) {
								DataHelper.get(context).getTaskDao()
										.update(teamTasks.Data.get(i));
								if (teamTasks.Data.get(i).ExecutorId == DataHelper
										.get(context).getAccount()
										.getAccountId()) {

								}
							} else {
								DataHelper.get(context).getTaskDao()
										.create(teamTasks.Data.get(i));
								if (teamTasks.Data.get(i).ExecutorId == DataHelper
										.get(context).getAccount()
										.getAccountId()) {

								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return teamTasks.Data;
			} else {
				Log.i("TAG", "获取未完成任务没有连接上");
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * POSTs the task as a JSON body and returns the CodeTask envelope from a 200 reply. Any
	 * exception, including a JSON error, gives null.
	 */
	public static CodeTask CreateTeamTask(Context context, Task task) {
		try {
			HttpClient httpClient = getNewHttpClient();
			HttpPost request = new HttpPost(CREATE_TEAM_TASK_URI);
			Log.i("TAG", "创建任务:" + CREATE_TEAM_TASK_URI);
			setHttpPost(request,context);
			request.addHeader("Content-Type",
					"application/json; charset=utf-8");
			// Because of serializeNulls, every null field of the task is sent as JSON null, and
			// dates use the shared gson pattern.
			request.setEntity(new StringEntity(gson.toJson(task), "utf-8"));
			// StringEntity is repeatable, so reading it for the log leaves it intact for execute.
			Log.i("TAG", "创建任务" + EntityUtils.toString(request.getEntity()));
			HttpResponse response = httpClient.execute(request);
			Log.i("TAG",
					"服务器状态："
							+ String.valueOf(response.getStatusLine()
									.getStatusCode()));
			String json = EntityUtils.toString(response.getEntity());
			Log.i("TAG", "创建任务返回" + json);
			if (response.getStatusLine().getStatusCode() == 200) {
				CodeTask task1 = gson.fromJson(json, CodeTask.class);
				Log.i("TAG", "创建团队任务返回Code" + task1.ErrorCode);
				return task1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the member list only when ErrorCode is 0, and null for a server error, a non-200
	 * status or an exception.
	 */
	public static List<EnterpriseMember> getEnterpriseMembers(
			String enterpriseid, Context context) {
		try {
			HttpGet get = new HttpGet(new URI(GET_ENTERPRISEMEMBERS_URL
					+ "enterpriseid=" + enterpriseid));
			Log.i("HttpUtil", "获取企业成员" + GET_ENTERPRISEMEMBERS_URL
					+ "enterpriseid=" + enterpriseid);
			setHttpGet(get, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("HttpUtil", "获取企业成员返回来的数据" + json);
			if (hResponse.getStatusLine().getStatusCode() == 200) {
				EnterpriseMembersResult emailAffirm = gson.fromJson(json,
						EnterpriseMembersResult.class);
				if (emailAffirm.ErrorCode == 0) {
					return emailAffirm.Data;
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Switches the current user's working enterprise. Returns 0 only for a 200 reply with
	 * ErrorCode 0.
	 */
	public static int changeEnterprise(String enterpriseid, Context context) {
		try {
			HttpGet get = new HttpGet(new URI(GET_CHANGE_ENTERPRISE_URL
					+ "enterpriseid=" + enterpriseid));
			Log.i("HttpUtil", "切换工作企业" + GET_CHANGE_ENTERPRISE_URL
					+ "enterpriseid=" + enterpriseid);
			setHttpGet(get, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			if (hResponse.getStatusLine().getStatusCode() == 200) {
				String json = EntityUtils.toString(hResponse.getEntity());
				Log.i("HttpUtil", "切换工作企业返回来的数据" + json);
				AccountImage emailAffirm = gson.fromJson(json,
						AccountImage.class);
				if (emailAffirm.ErrorCode == 0) {
					return 0;
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Member-list envelope, read by getEnterpriseMembers.
	 */
	public class EnterpriseMembersResult {
		public int ErrorCode;
		public String Message;
		public List<EnterpriseMember> Data;
	}

	/**
	 * Reads a JSON file from the statistics host and parses it directly into AboutMelreVio, not
	 * into an envelope.
	 */
	public static AboutMelreVio aboutMelreVio(Context context) {
		try {
			HttpGet get = new HttpGet(new URI(GET_ABOUT_TASK_PLUS_URL));
			setHttpGet(get, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("HttpUtil.aboutMelreVio", json);
			if (hResponse.getStatusLine().getStatusCode() == 200) {
				return gson.fromJson(json, AboutMelreVio.class);
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Gson fills these by exact key name, so the server file must use the same spellings,
	 * VersioinCode included.
	 */
	public class AboutMelreVio {
		public String VersioinCode;
		public String VersionName;
		public String URL;
	}

	/**
	 * Returns 0 for ErrorCode 0, passes 1099, 1004 and 1003 through as they are, and returns -1
	 * for any other code or failure. The ticket code is appended unencoded.
	 */
	public static int changeEmailData(String email, String verification,
			Context context) {
		try {
			// the address may hold '+' or '&', so it is encoded for the query
			HttpGet get = new HttpGet(new URI(GET_CHANGE_EMAIL_DATA_URL
					+ "newemail=" + URLEncoder.encode(String.valueOf(email), "UTF-8") + "&" + "ticketcode=" + verification));
			Log.i("HttpUtil", "修改邮箱资料" + GET_CHANGE_EMAIL_DATA_URL
					+ "newemail=" + email);
			setHttpGet(get, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			if (hResponse.getStatusLine().getStatusCode() == 200) {

				String json = EntityUtils.toString(hResponse.getEntity());
				Log.i("HttpUtil", "修改修改邮箱资料返回来的数据" + json);
				AccountResult emailAffirm = gson.fromJson(json,
						AccountResult.class);
				if (emailAffirm.ErrorCode == 0) {
					return 0;
				} else if (emailAffirm.ErrorCode == 1099) {
					return 1099;
				} else if (emailAffirm.ErrorCode == 1004) {
					return 1004;
				} else if (emailAffirm.ErrorCode == 1003) {
					return 1003;
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Same flow and return values as changeEmailData, for the phone number.
	 */
	public static int changePhoneData(String phone, String verification,
			Context context) {
		try {
			// the number may start with '+', so it is encoded for the query
			HttpGet get = new HttpGet(new URI(GET_CHANGE_PHONE_DATA_URL
					+ "newphone=" + URLEncoder.encode(String.valueOf(phone), "UTF-8") + "&ticketcode=" + verification));
			setHttpGet(get, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			if (hResponse.getStatusLine().getStatusCode() == 200) {
				String json = EntityUtils.toString(hResponse.getEntity());
				Log.i("HttpUtil", "修改手机资料返回来的数据" + json);
				AccountResult phoneAffirm = gson.fromJson(json,
						AccountResult.class);
				if (phoneAffirm.ErrorCode == 0) {
					return 0;
				} else if (phoneAffirm.ErrorCode == 1099) {
					return 1099;
				} else if (phoneAffirm.ErrorCode == 1004) {
					return 1004;
				} else if (phoneAffirm.ErrorCode == 1003) {
					return 1003;
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public class GetTaskNumber {
		public TaskNumber Data;
		public int ErrorCode;
		public String Message;
	}
	/**
	 * The query sends longitude as lng before latitude as lat, although the parameters arrive the
	 * other way round. Returns the TaskNumber from Data on any 200 reply.
	 */
	public static TaskNumber getTasks(Context context, String enterpriseid, String latitude, String longitude, String radius){
		try {
			Log.i("TAG", "获取首页任务数uri：" + GET_TASKS_URL + "enterpriseid=" + enterpriseid + "&lng=" + longitude + "&lat=" + latitude + "&radius=" + radius);
			HttpGet hget = new HttpGet(new URI(GET_TASKS_URL + "enterpriseid=" + enterpriseid + "&lng=" + longitude + "&lat=" + latitude + "&radius=" + radius));
			setHttpGet(hget, context, 1); 
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse;
			hResponse = httClient.execute(hget);
			String data = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "获取首页任务数" + data);
			
			if(hResponse.getStatusLine().getStatusCode() == 200 ){
				GetTaskNumber result = gson.fromJson(data, GetTaskNumber.class);
				return result.Data;
			}else{
				Log.i("TAG", " 获取首页任务数没有连接上");	
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the envelope only when ErrorCode is 0. A server error, a non-200 status or an
	 * exception all give null.
	 */
	public static AccountResult syncProfile(Context context) {
		AccountResult account = null;
		try {
			HttpGet hget = new HttpGet(new URI(GET_SYNC_ACCOUNT_DATA_URL));
			setHttpGet(hget, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse;
			hResponse = httClient.execute(hget);
			if (hResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				String data = EntityUtils.toString(hResponse.getEntity());
				Log.i("HttpUtil", "同步个人资料返回来的数据" + data);
				account = gson.fromJson(data, AccountResult.class);
				if (account.ErrorCode == 0) {
					return account;
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static int createEnterprise(String name, String maxEmployees,
			String industryids, String countryId, String provinceId,
			String cityId, String contactphone, String businessscope,
			String organizationcode, String address, String website,
			Context context) {

		try {
			// Every value is concatenated raw into one URL string. URL accepts spaces that URI's
			// single-string constructor would reject.
			URL url = new URL(CREATE_TEM_URI + "name=" + name + "&maxEmployees=" + maxEmployees + "&industryids=" + industryids + "&countryId=" + countryId + "&provinceId=" + provinceId + "&cityId=" + cityId
					+ "&contactphone=" + contactphone + "&businessscope=" + businessscope + "&organizationcode=" + organizationcode + "&address=" + address + "&website=" + website);
			// Only scheme, host and port, path and query carry over. This multi-argument URI constructor
			// quotes spaces and non-ASCII text that the single-string constructor used elsewhere
			// rejects, so names and addresses in Chinese can pass here.
			URI uri = new URI(url.getProtocol(), url.getAuthority(), url.getPath(), url.getQuery(), null);
			// islogin 1 sends the token, so the new enterprise is created for the signed-in user.
			HttpGet hget = new HttpGet(uri);
			setHttpGet(hget, context, 1);
			Log.i("TAG", "创建企业" + CREATE_TEM_URI + "name=" + name + "&maxEmployees=" + maxEmployees
					+ "&industryids=" + industryids + "&countryId=" + countryId + "&provinceId="
					+ provinceId + "&cityId=" + cityId + "&contactphone=" + contactphone
					+ "&businessscope=" + businessscope + "&organizationcode=" + organizationcode
					+ "&address=" + address + "&website=" + website);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse;
			hResponse = httClient.execute(hget);
			String data = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "创建企业返回来的数据" + data);
			if (hResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				EnterpriseResult result = gson.fromJson(data, EnterpriseResult.class);
				// a refused creation has no enterprise to store
				if (result.Data == null) {
					return result.ErrorCode;
				}
				try {
					// Saves the new enterprise locally, then records its name and id in the
					// MyEnterprise preferences. If the database write throws, the preferences are
					// left as they were and the method returns -1.
					DataHelper.get(context).getEnterpriseDao().create(result.Data);
					SharedPreferences.Editor sharedData = context.getSharedPreferences("MyEnterprise", Context.MODE_PRIVATE).edit();
					sharedData.putString("enterpriseName", result.Data.Name);
					sharedData.putString("enterpriseId", result.Data.EnterpriseId + "");
					// commit writes the preferences synchronously before the method returns the
					// ErrorCode.
					sharedData.commit();
					return result.ErrorCode;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Returns null for an empty list as well as for a failure, so callers treat "no enterprises"
	 * and "call failed" alike.
	 */
	public static List<Enterprise> getEnterprises(Context context) {
		List<Enterprise> enterprises = null;
		try {
			HttpGet hget = new HttpGet(new URI(GET_ENTERPRISES_URI));
			Log.i("TAG", "获取我的企业" + GET_ENTERPRISES_URI);
			setHttpGet(hget, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse;
			hResponse = httClient.execute(hget);
			String data = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "获取我的企业返回来的数据" + data);
			if (hResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				EnterprisesResult result = gson.fromJson(data, EnterprisesResult.class);
				if (result.Data != null && result.Data.size() != 0) {
					enterprises = result.Data;
					return enterprises;
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
    /**
     * Uploads the image at a fixed path for the enterprise whose id is key. Returns 0 for
     * ErrorCode 0 and -1 for everything else.
     */
    public static int uploadTeamFile(final String key, final Context context) {
    	HttpURLConnection con = null;
    	DataOutputStream ds = null;
    	FileInputStream fStream = null;
    	try {
    	 URL url = new URL(UP_TEAM_IMAGE_URI+"enterpriseid=" + key);
    	 Log.i("HttpUtil", "团队图片上传" + UP_TEAM_IMAGE_URI+"enterpriseid=" + key);
    	 // 发送https请求
    	 if (url.getProtocol().toUpperCase().equals("HTTPS")) {
    	 HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
    	 con = https;
    	 } else { // 发送http请求
    	 con = (HttpURLConnection) url.openConnection();
    	 }
    	 setHttpURLConnection(con, context);
    	 con.setDoInput(true);
    	 con.setDoOutput(true);
    	 con.setUseCaches(false);
    	 con.setRequestMethod("POST");
    	 con.setRequestProperty("Charset","UTF-8");
    	 // No Content-Type is set, unlike uploadFiles. The body is the image's raw bytes.
    	 ds = new DataOutputStream(con.getOutputStream());
    	 // Always sends teamcreate.jpg under AvatarUtil.AVATAR_PATH, so that file must be written
    	 // before this call.
    	 fStream = new FileInputStream(AvatarUtil.AVATAR_PATH + "/teamcreate.jpg");
    	 int bufferSize = 1024;
    	 byte[] buffer = new byte[bufferSize];
    	 int length = -1;
    	 while((length = fStream.read(buffer)) != -1)
    	 {
    	 ds.write(buffer, 0, length);
    	 }
    	 fStream.close();
    	 ds.flush();
    	 int res = con.getResponseCode();
    	 // The reply is read before res is checked, so an error status throws here and ends as -1.
    	 InputStream inStream = con.getInputStream();
    	 ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    	 byte[] buffer2 = new byte[1024];
    	 int len = -1;
    	 while((len = inStream.read(buffer2)) != -1){
    	 outStream.write(buffer2, 0, len);
    	 }
    	 inStream.close();
    	 byte[] data = outStream.toByteArray();// 网页的二进制数据
    	 String json = new String(data);
    
    	 Log.i("HttpUtil", "团队图片上传"+json);
    	 if(res == 200){
      Log.i("HttpUtil", "团队图片上传"+json);
    	 AccountImage account =  gson.fromJson(json, AccountImage.class);	
    	 if(account.ErrorCode == 0){
    		  Log.i("HttpUtil", "团队图片上传成功！返回code：" + res);
    	 return 0;
    	 }
    	 }
    	 ds.close();
    	} catch (Exception e) {
    	 e.printStackTrace();
    	} finally {
    	 closeQuietly(fStream);
    	 closeQuietly(ds);
    	 if (con != null) {
    	 con.disconnect();
    	 }
    	}
    	return -1;
    	
    }
	/**
	 * The city is percent-encoded. Returns 0 for ErrorCode 0, otherwise -1.
	 */
	public static int changeMyCity(String city,Context context){
		int num = -1;
		try {
			HttpGet hget = new HttpGet(new URI(GET_CHANGEMYCITY_URL + "city=" + Uri.encode(city)));
			Log.i("HttpUtil", "修改个人城市返回来的数据" + GET_CHANGEMYCITY_URL + "city=" + city);
			setHttpGet(hget, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse;
			hResponse = httClient.execute(hget);
			String data = EntityUtils.toString(hResponse.getEntity());
			Log.i("HttpUtil", "修改个人城市返回来的数据" + data);
			if(hResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK){
				Count count = gson.fromJson(data, Count.class);
				if(count.ErrorCode == 0){
					num = 0;
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return num;
	}
	/**
	 * The address is percent-encoded. Returns 0 or -1, like changeMyCity.
	 */
	public static int changeMyAddress(String address,Context context){
		int num = -1;
		try {
			HttpGet hget = new HttpGet(new URI(GET_CHANGEMYADDRESS_URL + "address=" + Uri.encode(address)));
			Log.i("HttpUtil", "修改个人地址返回来的数据" + GET_CHANGEMYADDRESS_URL + "address=" + address);
			setHttpGet(hget, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse;
			hResponse = httClient.execute(hget);
			String data = EntityUtils.toString(hResponse.getEntity());
			Log.i("HttpUtil", "修改个人地址返回来的数据" + data);
			if(hResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK){
				Count count = gson.fromJson(data, Count.class);
				if(count.ErrorCode == 0){
					num = 0;
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return num;
	}

	/**
	 * The full name is percent-encoded, so Chinese names build a legal URI. Returns 0 or -1.
	 */
	public static int changeMyName(String fullname,Context context){
		int num = -1;
		try {
			HttpGet hget = new HttpGet(new URI(GET_CHANGEMYNAME_URL + "fullname=" + Uri.encode(fullname)));
			Log.i("HttpUtil", "修改个人姓名返回来的数据" + GET_CHANGEMYNAME_URL + "fullname=" + fullname);
			setHttpGet(hget, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse;
			hResponse = httClient.execute(hget);
			String data = EntityUtils.toString(hResponse.getEntity());

			Log.i("HttpUtil", "修改个人姓名返回来的数据" + data);
			if(hResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK){
				Count count = gson.fromJson(data, Count.class);
				if(count.ErrorCode == 0){
					num = 0;
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return num;
	}
    /**
     * Sends AVATAR_PATH/key.jpg. key only names the file; the URL carries no query.
     */
    public static int uploadAccountImage(final String key, final Context context) {
    	HttpURLConnection con = null;
    	DataOutputStream ds = null;
    	FileInputStream fStream = null;
    	try {
    	 URL url = new URL(UPIMAGE_URI);
    	 // 发送https请求
    	 if (url.getProtocol().toUpperCase().equals("HTTPS")) {
    	 	HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
    	 	con = https;
    	 } else { // 发送http请求
    	     con = (HttpURLConnection) url.openConnection();
    	 }
    	 setHttpURLConnection(con, context);
    	 con.setDoInput(true);
    	 con.setDoOutput(true);
    	 con.setUseCaches(false);
    	 con.setRequestMethod("POST");
    	 con.setRequestProperty("Charset","UTF-8");
    	 ds = new DataOutputStream(con.getOutputStream());
    	 fStream = new FileInputStream(AvatarUtil.AVATAR_PATH + "/" + key + ".jpg");
    	 /*设定每次写入1024bytes*/
    	 int bufferSize = 1024;
    	 byte[] buffer = new byte[bufferSize];
    	 int length = -1;
    	 /*从文件读取数据到缓冲区*/
    	 while((length = fStream.read(buffer)) != -1)
    	 {
    	 /*将数据写入DataOutputStream中*/
    	 ds.write(buffer, 0, length);
    	 }

    	 fStream.close();
    	 ds.flush();
    	 int res = con.getResponseCode();
    	 // Unlike uploadTeamFile, the reply is read only for status 200. Any other status skips
    	 // straight to -1.
    	 if(res == 200){
    	 InputStream inStream = con.getInputStream();
    	 ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    	 byte[] buffer2 = new byte[1024];
    	 int len = -1;
    	 while((len = inStream.read(buffer2)) != -1){
    	 outStream.write(buffer2, 0, len);
    	 }
    	 inStream.close();
    	 byte[] data = outStream.toByteArray();// 网页的二进制数据
    	 String json = new String(data);
    
    	 Log.i("HttpUtil", "图片上传"+json);
    	 AccountImage account =  gson.fromJson(json, AccountImage.class);	
    	 if(account.ErrorCode == 0){
    		  Log.i("HttpUtil", "图片上传成功！返回code：" + res);
    	 return 0;
    	 }

    	
    	 }
    	 ds.close();
    	} catch (Exception e) {
    	 e.printStackTrace();
    	} finally {
    	 closeQuietly(fStream);
    	 closeQuietly(ds);
    	 if (con != null) {
    	 con.disconnect();
    	 }
    	}
    	return -1;
    	
    }
    
    /**
     * The address is appended unencoded. Returns 0, or 1001 when the server answers 1001, and -1
     * otherwise.
     */
    public static int changeEmail(String email,Context context){
		int num = -1;
		try {
			HttpGet hget = new HttpGet(new URI(GET_CHANGE_EMAIL_URL +"newemail="+ email));
			setHttpGet(hget, context, 1); 
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse;
			hResponse = httClient.execute(hget);
			String data = EntityUtils.toString(hResponse.getEntity());
			Log.i("HttpUtil", "修改手机资料返回来的数据" + data);
			if(hResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK){
				AccountResult result = gson.fromJson(data, AccountResult.class);
				if(result.ErrorCode==0){
					num = 0;
				}else if(result.ErrorCode == 1001){
					num = 1001;
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return num;
	}
	
	/**
	 * The number is appended unencoded. Returns 0, or 1002 when the server answers 1002, and -1
	 * otherwise.
	 */
	public static int changePhone(String phone,Context context){
		int num = -1;
		try {
			HttpGet hget = new HttpGet(new URI(GET_CHANGE_PHONE_URL +"newphone="+ phone));
			setHttpGet(hget, context, 1); 
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse;
			hResponse = httClient.execute(hget);
			if(hResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK){
				String data = EntityUtils.toString(hResponse.getEntity());
				Log.i("HttpUtil", "修改手机资料返回来的数据" + data);
				AccountResult result= gson.fromJson(data, AccountResult.class);
				if(result.ErrorCode==0){
					num = 0;
				}else if(result.ErrorCode == 1002){
					num = 1002;
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return num;
	}
	
	/**
	 * True when either the GPS or the network location provider is enabled. It checks settings
	 * only, not whether a location fix exists.
	 */
	public static final boolean isOPen(Context context) { 
		LocationManager locationManager  = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); 
		// 通过GPS卫星定位
		boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER); 
		// 通过WLAN或移动网络确定的位置
		boolean network = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER); 
		if(gps||network)
		{
			return true;
		}
		else
		{
		
			return false;
		}
	}
	
	/**
	 * Sent with the token. Returns the server's ErrorCode from a 200 reply and -1 for other
	 * statuses or exceptions.
	 */
	public static int isCreateEnterprise(Context context) {
		try {
			HttpGet get = new HttpGet(new URI(IS_CREATE_TEM_URI));
			HttpUtil.setHttpGet(get, context, 1);
			Log.i("TAG", "判断能否创建企业" + IS_CREATE_TEM_URI);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "判断能否创建企业返回来的数据" + json);
			if (hResponse.getStatusLine().getStatusCode() == 200) {
				IsCreateResult teamResult = gson.fromJson(json,
						IsCreateResult.class);
				return teamResult.ErrorCode;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;

	}
	/**
	 * Account-list envelope. Declared static, like GetAccount.
	 */
	public static class listAccount{
		public List<Account> Data;
		public int ErrorCode;
		public String Message;
	}
	/**
	 * Returns the Task from Data on any 200 reply without checking ErrorCode. Other outcomes give
	 * null.
	 */
	public static Task getSentAndDaily(int TaskId, Context context) {
		try {
			HttpGet get = new HttpGet(new URI(GETSENT_DAILY_URI + "taskid="+ TaskId));
			HttpUtil.setHttpGet(get, context, 1);
			Log.i("TAG", "把SendId传给服务器" + GETSENT_DAILY_URI+ "taskid=" + TaskId);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "把SendId传给服务器返回来的数据" + json);
			if (hResponse.getStatusLine().getStatusCode() == 200) {
				CodeTask task = gson.fromJson(json, CodeTask.class);
				return task.Data;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 设置验证码和邮箱注册的账号
	 * @param email
	 *            email
	 * @param phone
	 *            电话
	 * @param fullname
	 *            姓名
	 * @param ticketcode
	 *            验证码
	 * @param password
	 *            密码
	 * @param context
	 */
	public static AccountResult setSignup(String email, String phone,
			String fullname, String ticketcode, String password,
			Context context) {
		// Stays null unless a 200 reply is parsed. A reply with a non-zero ErrorCode is still
		// returned, so callers must check ErrorCode themselves.
		AccountResult signupResult = null;
		try {
			HttpGet get = new HttpGet(
					new URI(HttpUtil.GET_SIGNUP_URL + "email=" + email
							+ "&phone=" + phone + "&fullname=" + Uri.encode(fullname)
							+ "&ticketcode=" + ticketcode + "&password="
							+ Uri.encode(password) + "&enterpriseid="));
			Log.i("HttpUtil", "注册" + HttpUtil.GET_SIGNUP_URL + "email=" + email
					+ "&phone=" + phone + "&fullname=" + fullname
					+ "&ticketcode=" + ticketcode + "&password=***"
					+ "&enterpriseid=");
			// islogin 0 leaves out the Access-Token header, which is expected before an account
			// exists.
			HttpUtil.setHttpGet(get, context, 0);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("HttpUtil", "注册返回来的数据" + json);
			if (hResponse.getStatusLine().getStatusCode() == 200) {
				signupResult = gson.fromJson(json, AccountResult.class);
				if (signupResult.ErrorCode == 0) {
					// 设置Shoppreferunce
					String accessToken = hResponse.getFirstHeader(
							"Access-Token").toString();
					// Header.toString renders the header as its name, a colon and its value.
					// Element 1 of the split is therefore the text between the first colon and any
					// next colon, and that is what gets stored under accesstoken.
					SharedPreferences sp = context.getSharedPreferences(
							"AccessToken", Context.MODE_PRIVATE);
					SharedPreferences.Editor mEditor = sp.edit();
					mEditor.putString("accesstoken", accessToken.split(":")[1]);
					// commit writes the token synchronously before the result is returned.
					mEditor.commit();
					return signupResult;
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return signupResult;
	}

	/**
	 * 获取邮箱验证码
	 * 
	 * @param email
	 * @param context
	 * @return
	 */
	public static int getEmailTicketcode(String email, Context context) {
		// Sent without a token. Returns 0, or 1001 when the server answers 1001, and -1 otherwise.
		// The address is appended unencoded.
		int i = -1;
		try {
			HttpGet get = new HttpGet(new URI(HttpUtil.GET_EMAILTICKET_URL
					+ "email=" + email));
			Log.i("HttpUtil", "发送 验证邮箱" + HttpUtil.GET_EMAILTICKET_URL
					+ "email=" + email);
			HttpUtil.setHttpGet(get, context, 0);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("HttpUtil", "发送 验证邮箱返回来的数据" + json);
			if (hResponse.getStatusLine().getStatusCode() == 200) {
				AccountResult emailAffirm = gson.fromJson(json,
						AccountResult.class);
				if (emailAffirm.ErrorCode == 0) {
					i = 0;
				} else if (emailAffirm.ErrorCode == 1001) {
					i = 1001;
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * 提交邮箱验证码验证
	 * 
	 * @param email
	 * @param ticketcode
	 * @param context
	 * @return
	 */
	public static int provingEmailTicketcode(String email, String ticketcode,
			Context context) {
		// Returns 0, or 1003 or 1004 as the server answers them, and -1 for any other code or
		// failure.
		int i = -1;
		try {
			HttpGet get = new HttpGet(new URI(
					HttpUtil.PROVING_EMAILTICKET_URL + "email=" + email
							+ "&ticketcode=" + ticketcode));
			Log.i("HttpUtil", " 验证邮箱" + HttpUtil.PROVING_EMAILTICKET_URL
					+ "email=" + email + "&ticketcode=" + ticketcode);
			HttpUtil.setHttpGet(get, context, 0);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("HttpUtil", " 验证邮箱返回来的数据" + json);
			if (hResponse.getStatusLine().getStatusCode() == 200) {
				AccountResult emailAffirm = gson.fromJson(json,
						AccountResult.class);

				if (emailAffirm.ErrorCode == 0) {
					i = 0;
				} else if (emailAffirm.ErrorCode == 1003) {
					i = 1003;
				} else if (emailAffirm.ErrorCode == 1004) {
					i = 1004;
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * 根据手机号获取验证码
	 * 
	 * @param phone
	 * @param context
	 * @return
	 */
	public static int getPhoneTicketcode(String phone, Context context) {
		// Sent without a token. Returns 0, or 1002 when the server answers 1002, and -1 otherwise.
		int i = -1;
		try {
			HttpGet get = new HttpGet(new URI(HttpUtil.GET_PHONETICKET_URL
					+ "phone=" + phone));
			Log.i("HttpUtil", "发送验证手机号" + HttpUtil.GET_PHONETICKET_URL + "phone="
					+ phone);
			HttpUtil.setHttpGet(get, context, 0);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("HttpUtil", "发送验证手机号返回来的数据" + json);
			if (hResponse.getStatusLine().getStatusCode() == 200) {
				AccountResult emailAffirm = gson.fromJson(json,
						AccountResult.class);

				if (emailAffirm.ErrorCode == 0) {
					i = 0;
				} else if (emailAffirm.ErrorCode == 1002) {
					i = 1002;
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * 根据手机号和验证码 验证
	 * 
	 * @param phone
	 * @param ticketcode
	 * @param context
	 * @return
	 */
	public static int provingPhoneTicketcode(String phone, String ticketcode,
			Context context) {
		// Same result mapping as provingEmailTicketcode: 0, 1003, 1004, or -1.
		int i = -1;
		try {
			HttpGet get = new HttpGet(new URI(
					HttpUtil.PROVING_PHONETICKET_URL + "phone=" + phone
							+ "&ticketcode=" + ticketcode));
			Log.i("HttpUtil", "验证手机号" + HttpUtil.PROVING_PHONETICKET_URL
					+ "phone=" + phone + "&ticketcode=" + ticketcode);
			HttpUtil.setHttpGet(get, context, 0);

			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("HttpUtil", "验证手机号返回来的数据" + json);
			if (hResponse.getStatusLine().getStatusCode() == 200) {
				AccountResult emailAffirm = gson.fromJson(json,
						AccountResult.class);

				if (emailAffirm.ErrorCode == 0) {
					i = 0;
				} else if (emailAffirm.ErrorCode == 1003) {
					i = 1003;
				} else if (emailAffirm.ErrorCode == 1004) {
					i = 1004;
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * 网络服务
	 * 
	 * 判断有没有网络连接
	 */
	public static boolean isNetWorkService() {
		// Asks the probe URL directly, so this blocks for up to the connect timeout in
		// NetIsOnLine.
		return NetIsOnLine(MelreVioConfig.PROBE_URL);
	}

	/**
	 * 判断手机是否可以上网 url为要请求的地址
	 * 
	 * @param url
	 * @return
	 */
	public static boolean NetIsOnLine(String url) {
		// True only when the URL answers with status 200. A redirect that ends in 200 also counts,
		// because HttpURLConnection follows redirects by default. Any exception gives false.
		boolean statew = false;
		try {
			URL userUrl = new URL(url);
			HttpURLConnection httpURLConnection = (HttpURLConnection) userUrl
					.openConnection();
			// Only the connect phase is limited to 3000 ms; no read timeout is set.
			httpURLConnection.setConnectTimeout(3000);
			httpURLConnection.setRequestMethod("GET");
			int res = httpURLConnection.getResponseCode();
			if (res == 200) // 连接正常
			{
				statew = true;
			}
		} catch (ProtocolException e) {
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}
		return statew;
	}

	/**
	 * True when any interface reports CONNECTED. A missing or empty info array gives false. Once
	 * set to true, state is never set back to false.
	 */
	public static boolean isNetWork(Context context) {
		boolean state = false;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = manager.getAllNetworkInfo();
		if (info != null && info.length > 0) {
			for (int i = 0; i < info.length; i++) {

				if (info[i].getState() == NetworkInfo.State.CONNECTED
						&& info[i].isConnected()) {
					state = true;
				}
			}
		}

		return state;
	}

	/**
	 * 当前版本
	 */
	public static PackageInfo getVersionName(Context context) {
		// Flag 0 requests only the basic package data. The method returns null if the package
		// lookup fails.
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		return packInfo;
	}

	/**
	 * The OK button casts the context to Activity and finishes it, so the context must be an
	 * Activity. Cancel just dismisses.
	 */
	static public void taskDialog(final Context contact, String string,
			final int isSub) {

		AlertDialog.Builder builder = new AlertDialog.Builder(contact)
				.setTitle(
						contact.getResources().getString(
								R.string.taskreceived_Prompt)).setMessage(
						string);
		builder.setPositiveButton(contact.getResources().getString(
				R.string.String_ok),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((Activity) contact).finish();
					}
				});
		builder.setNegativeButton(contact.getResources().getString(
				R.string.String_Cancel),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();

	}

	/**
	 * islogin 0 leaves out Access-Token, for calls made before sign-in. Every call gets both
	 * Terminal headers: versionName 2.1 gives Terminal-Type android2.1, and versionCode 21 gives
	 * Terminal-Version 21. getVersionName runs four times per request. The same request is
	 * returned for chaining.
	 */
	public static HttpGet setHttpGet(HttpGet get, Context context, int islogin) {
		if (islogin != 0) {
			get.addHeader("Access-Token", CommonUtil.getAccesstoken(context));
		}
		get.addHeader("Terminal-Type",
				"android" + getVersionName(context).versionName);
		get.addHeader("Terminal-Version",
				getVersionName(context).versionCode + "");

		Log.i("Terminal-Type",
				"android" + getVersionName(context).versionName);
		Log.i("Terminal-Version", getVersionName(context).versionCode + "");
		return get;
	}

	/**
	 * Always adds Access-Token. POSTs here are only made for signed-in calls.
	 */
	public static HttpPost setHttpPost(HttpPost post, Context context) {

		Log.i("Terminal-Type",
				"android" + getVersionName(context).versionName);
		Log.i("Terminal-Version", getVersionName(context).versionCode + "");

		post.addHeader("Access-Token", CommonUtil.getAccesstoken(context));
		post.addHeader("Terminal-Type",
				"android" + getVersionName(context).versionName);
		post.addHeader("Terminal-Version",
				getVersionName(context).versionCode + "");
		return post;
	}

	/**
	 * Must run before the connection opens its output stream, because request properties cannot be
	 * added after it connects.
	 */
	public static HttpURLConnection setHttpURLConnection(
			HttpURLConnection connection, Context context) {

		Log.i("Terminal-Type",
				"android" + getVersionName(context).versionName);
		Log.i("Terminal-Version", getVersionName(context).versionCode + "");
		connection
				.addRequestProperty("Access-Token", CommonUtil.getAccesstoken(context));
		connection.addRequestProperty("Terminal-Type", "android"
				+ getVersionName(context).versionName);
		connection.addRequestProperty("Terminal-Version",
				getVersionName(context).versionCode + "");
		return connection;
	}

	/**
	 * Builds a new client on every call, so its connection pool is never shared. http maps to port
	 * 80 and https to port 443, using the library's default SSL socket factory. No timeouts are
	 * set, so the library defaults apply. If setup throws, a plain DefaultHttpClient is returned
	 * instead.
	 */
	public static HttpClient getNewHttpClient() {
		org.apache.http.client.HttpClient client;
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			client = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			client = new DefaultHttpClient();
		}
		return client;
	}

	/**
	 * 使用系统默认的证书校验
	 */
	public static void trustAllHosts() {
		// Install an SSL context that uses the platform's default trust managers
		try {
			// Passing null for the managers makes the context use the platform defaults.
			// setDefaultSSLSocketFactory then applies it process-wide to later HttpsURLConnection
			// objects, such as those the upload methods open, but not to the Apache clients.
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Envelope with a boxed Integer Data, so that both fields stay null when the keys are absent.
	 */
	public class SignupResult {
		public Integer Data;
		public Integer ErrorCode;
		public String Message;
	}
}
