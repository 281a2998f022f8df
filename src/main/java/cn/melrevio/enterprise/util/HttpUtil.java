package cn.melrevio.enterprise.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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

/**
 * Holds the server endpoints and a few blocking request helpers. Constants ending in "?" expect
 * "name=value" pairs appended with no leading "&". Constants ending in "=" expect only the value
 * appended. Constants with neither are used as is.
 */
public class HttpUtil {

    /**
     * Ends in "/" so callers append an action name directly, with no separator.
     */
    public static final String ACCOUNT_URI = MelreVioConfig.URL + "/account/";

    /**
     * One shared instance used by every helper here. Dates use a pattern with milliseconds and no
     * zone, so they are read and written in the device's default time zone. serializeNulls makes
     * null fields go out as JSON null instead of being dropped, so the server sees every key.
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
     * Mirrors the JSON envelope these helpers read. Gson matches keys to the field names exactly,
     * so the capitalised names have to stay as they are, and renaming a field silently yields 0 or
     * null.
     */
    public class Count
    {
        /**
         * The count value. getAddemployeeapplyCount returns this field.
         */
        public int Data;
        /**
         * sendInviteEmail treats 0 as success. A missing key also reads as 0.
         */
        public int ErrorCode;
        /**
         * Parsed but never read by the helpers in this class.
         */
        public String Message;
    }
    /**
     * 　发送邀请邮件
     */
    public static final String GET_SENDINVITEEMAIL_URL =
                    MelreVioConfig.URL
                    + "/enterprise/SendInviteEmail?";

    /**
     * Sends the invite emails for one enterprise and returns 0 on success, -1 otherwise. Every
     * failure collapses to -1: a bad URI, an I/O error, a non-200 status, or a body whose
     * ErrorCode is not 0. The call blocks on the network, so it has to run off the main thread.
     */
    public static int sendInviteEmail(String enterpriseId, List<String> emails, Context context){
        try {
            StringBuffer buString = new StringBuffer();
            // Repeats the "emails" key once per address so the server receives them as one list.
            // Input ["a@x", "b@y"] gives "&emails=a@x&emails=b@y". An empty list adds nothing, and
            // a null list throws NullPointerException, which none of the catches below handle.
            for (int i = 0; i < emails.size(); i++) {
                buString.append("&emails=" + emails.get(i));
            }
            // The constant ends in "?", so the first pair carries no "&" and the email pairs
            // follow it. With id "e1" and the two addresses above, the query is
            // "?enterpriseid=e1&emails=a@x&emails=b@y". Values go in unencoded, so a space in the
            // id or an address makes new URI throw URISyntaxException, and the method returns -1.
            HttpGet get = new HttpGet(new URI(HttpUtil.GET_SENDINVITEEMAIL_URL + "enterpriseid=" + enterpriseId + buString.toString()));
            Log.i("HttpUtil","邮件邀请"+HttpUtil.GET_SENDINVITEEMAIL_URL + buString.toString());
            // Runs before execute so whatever it sets on the request goes out with it.
            HttpUtil.setHttpGet(get, context, 1);
            HttpClient httClient = HttpUtil.getNewHttpClient();
            HttpResponse hResponse = httClient.execute(get);
            // The body is read before the status is checked, so it gets logged even for error
            // statuses.
            String json = EntityUtils.toString(hResponse.getEntity());
            Log.i("HttpUtil","邮件邀请"+json);
            int code = hResponse.getStatusLine().getStatusCode();
            if(code ==200){
                // Gson leaves absent keys at their defaults. A 200 body without an ErrorCode key
                // therefore reads as 0 and counts as success. An empty body makes fromJson return
                // null, and the field access then throws NullPointerException, which is not caught
                // here.
                Count count = gson.fromJson(json, Count.class);
                // Maps ErrorCode 0 to 0 and any other server code to -1, so callers never see the
                // server's own error code.
                return count.ErrorCode == 0 ? count.ErrorCode:-1;
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
         // Reached on any non-200 status and after every caught exception.
         return -1;
    }

    /**
     * Used with no query pairs, so only the trailing "?" follows the path.
     */
    public static final String GET_ADDEMPLOYEEAPPLYCOUNT_URL =
            MelreVioConfig.URL
                    + "/enterprise/addemployeeapplyCount?";

    /**
     * Returns the number of pending invitations to join an enterprise, or 0. A non-200 status, a
     * caught exception and a genuine zero all give the same 0, so a caller cannot tell them apart.
     * ErrorCode is not consulted, only Data. The call blocks on the network.
     */
    public static int getAddemployeeapplyCount(Context context){
        try {
            // The constant ends in "?" but no pairs are appended, so the request goes out with an
            // empty query string.
            HttpGet get = new HttpGet(new URI(HttpUtil.GET_ADDEMPLOYEEAPPLYCOUNT_URL));
            HttpUtil.setHttpGet(get, context, 1);
            HttpClient httClient = HttpUtil.getNewHttpClient();
            HttpResponse hResponse = httClient.execute(get);
            String json = EntityUtils.toString(hResponse.getEntity());
            Log.i("TAG","获取邀请加入企业的申请数量:"+json);
            int code = hResponse.getStatusLine().getStatusCode();
            if(code ==200){
                // If the 200 body lacks a Data key, Gson leaves it at 0. A null result from an
                // empty body throws NullPointerException, which is not caught here.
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
        // Reached on a non-200 status and after every caught exception.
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


}
