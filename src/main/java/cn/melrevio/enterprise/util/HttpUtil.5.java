package cn.melrevio.enterprise.util;
import android.content.Context;
import android.util.Log;
import cn.melrevio.enerprise.model.Enterprise;
import cn.melrevio.enerprise.model.EnterpriseApply;
import cn.melrevio.enerprise.model.EnterpriseMember;
import cn.melrevio.enerprise.model.Task;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.FileNameMap;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	// 上传文件路径
	public static final String UPFILE_URI = MelreVioConfig.URL + "/task/uploadattachment?";
	/**
	 * Constants ending in "?" take "name=value" with no leading '&'. Those ending in "applyid="
	 * take the id appended directly.
	 */
	public static final String GET_EDITBODY_URL =MelreVioConfig.URL +"/task/editbody?";//修改任务内容
	public static final String GET_CHANGEPRIORITY_URL =MelreVioConfig.URL +"/task/changepriority?";//修改任务优先级
	public static final String GET_CHANGEENDTIME_URL =MelreVioConfig.URL +"/task/changeendtime?";//修改任务结束时间
	public static final String GET_CHANGESTARTTIME_URL =MelreVioConfig.URL +"/task/changestarttime?";//修改任务开始时间
	public static final String GET_CHANGELOCATION_URL =MelreVioConfig.URL +"/task/changelocation?";//修改任务地址
	public static final String GET_TEAM_MESSAGE_COUNT_URL =MelreVioConfig.URL +"/message/minecount";//获取团队通知的数量
	public static final String GET_ACCEPTJOIN_TEAM_URL =MelreVioConfig.URL +"/enterprise/acceptjoin?applyid=";//同意加入团队
	public static final String GET_ACCEPT_TEAM_URL =MelreVioConfig.URL +"/enterprise/acceptaddemployee?applyid=";//别人拉我进团队，我同意
	public static final String GET_REFUSEJOIN_TEAM_URL =MelreVioConfig.URL +"/enterprise/refusejoin?applyid=";//拒绝忽略加入团队
	public static final String GET_REFUSE_TEAM_URL =MelreVioConfig.URL +"/enterprise/refuseaddemployee?applyid=";//别人拉我进团队，我不同意
	public static final String GET_TEAM_MESSAGE_URL =MelreVioConfig.URL +"/message/mine";//获取团队通知
	public static final String GET_MEMBER_URL =MelreVioConfig.URL +"/enterprise/getemployeeinfo?";//获取团队成员个人详细资料
	public static final String GET_DEL_MEMBER_URL =MelreVioConfig.URL +"/enterprise/removeemployee?";//移除成员
	/**
	 * The date pattern has no zone part, so dates such as "2015-03-01T08:30:00.000" are read in
	 * the device's default time zone. serializeNulls only affects output; this class only parses.
	 */
	public static Gson gson = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").serializeNulls().create();

	/**
	 * Field names must match the JSON keys exactly (ErrorCode, Message, Data), since no naming
	 * policy is set. Renaming a field leaves it at its default value.
	 */
	public class AccountImage {
		public int ErrorCode;
		public String Message;
	}
	public class EnterpriseResult {
		public int ErrorCode;
		public String Message;
		public Enterprise Data;
	}
	public class ListTeamApply {
		public int ErrorCode;
		public String Message;
		public List<EnterpriseApply> Data;
	}
	public class EnterpriseMemberResult {
		public int ErrorCode;
		public String Message;
		public EnterpriseMember Data;
	}
	public class CodeTask {
		public int ErrorCode;
		public String Message;
		public Task Data;
	}
	public class Count {
		public int ErrorCode;
		public String Message;
		/**
		 * A response without Data leaves this at 0.
		 */
		public int Data;
	}
	/**
	 * 团队成员---踢出团队
	 */
	public static AccountImage getDelMember(Context c,int teamId, int  memberid){
		try {
			HttpGet httpGet = new HttpGet(new URI(GET_DEL_MEMBER_URL+"enterpriseid="+teamId+"&employeeid="+memberid));
			HttpUtil.setHttpGet(httpGet, c, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(httpGet);
			String jsonStr = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "移除成员: " + jsonStr);
			// The body is read before the status check so it can be logged even on failure.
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
		// null covers every failure here, including a non-200 status; callers must check for it.
		return null;
	}
	/**
	 * 获取团队成员个人详细资料
	 */
	public static EnterpriseMember getMember(Context c,int enterpriseid, int  employeeid){
		try {
			HttpGet httpGet = new HttpGet(new URI(GET_MEMBER_URL+"enterpriseid="+enterpriseid+"&employeeid="+employeeid));
			Log.i("TAG", " 获取团队成员个人详细资料: " + GET_MEMBER_URL+"enterpriseid="+enterpriseid+"&employeeid="+employeeid);
			HttpUtil.setHttpGet(httpGet, c, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(httpGet);
			String jsonStr = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", " 获取团队成员个人详细资料: " + jsonStr);
			if (hResponse.getStatusLine().getStatusCode() == 200) {
				// An empty body makes fromJson return null, and the next line then throws
				// NullPointerException, which none of the catches handle.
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
		try {
			HttpGet httpGet = new HttpGet(new URI(GET_TEAM_MESSAGE_URL));
			HttpUtil.setHttpGet(httpGet, c, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(httpGet);
			// On a non-200 status the body is never read.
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
				// Returns 0 both when there are no messages and when the request fails, so callers
				// cannot tell these apart.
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
		try {
			// priority is a double, so concatenation sends its decimal form: 2 becomes
			// "&priority=2.0".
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
		// -1 means no server ErrorCode was read: bad URI, I/O error or non-200 status. Otherwise
		// the server's ErrorCode is passed through unchanged.
		return -1;
	}
	/**
	 * 修改任务开始时间
	 */
	public static int changeStartTime(Context c, int taskid, String starttime){
		try {
			// starttime is sent as given. A value with a space, such as "2015-03-01 08:00", fails
			// URI parsing and returns -1.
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
		try {
			// address, Lng and lat are appended unencoded, so a space in any of them ends in
			// URISyntaxException and -1.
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
		try {
			// body is appended unencoded. A space makes new URI throw URISyntaxException, which is
			// caught and gives -1. An '&' or '=' in body splits it into extra query parameters.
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
		// masterid is sent as the taskid parameter. name is appended unencoded.
		String upFileUrl = UPFILE_URI + "taskid=" + masterid + "&filename="
				+ name;
		Log.i("HttpUtil--upFile", "上传的url：" + upFileUrl);
		try {
			URL url = new URL(upFileUrl); 
			HttpURLConnection con;
			// Both branches give the same connection object; the HTTPS cast only makes the type
			// explicit.
			if (url.getProtocol().toUpperCase().equals("HTTPS")) {
				HttpsURLConnection https = (HttpsURLConnection) url
						.openConnection();
				con = https;
			} else {
				con = (HttpURLConnection) url.openConnection();
			}

			HttpUtil.setHttpURLConnection(con, c);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);

			// 参数
			con.setRequestMethod("POST"); // Post方式
			con.setRequestProperty("Charset", "UTF-8");
			FileNameMap fileNameMap = HttpURLConnection.getFileNameMap();
			// For an extension the map does not know, type is null.
			String type = fileNameMap.getContentTypeFor(path);
			con.setRequestProperty("Content-Type", type);
			Log.i("HttpUtil--upFile", "上传的的文件类型：" + type);

			// Opening the output stream connects, so every request property must be set above this
			// line. The body is the raw file bytes, not multipart; the file name travels only in
			// the query string.
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());// 此类允许应用程序以可移植方式将基本 Java
																				// 数据类型写入输出流。然后，应用程序可以使用数据输入流将数据读入。
			FileInputStream fStream = new FileInputStream(path);
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			// Copies the file in 1024-byte chunks; read returns -1 only at end of file.
			while ((length = fStream.read(buffer)) != -1) {
				ds.write(buffer, 0, length);
			}
			fStream.close();
			ds.flush();


			// getResponseCode() must come before getInputStream(): for a 4xx or 5xx status
			// getInputStream() throws IOException, which the catch below turns into -1.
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
			// Decodes with the platform default charset, which is UTF-8 on Android.
			String jsonStr = new String(data);
			Log.i("HttpUtil--upFile", "文件上传返回" + jsonStr);
			if (res == 200) {
				AccountImage accountImage = gson.fromJson(jsonStr,
						AccountImage.class);
				
				// Only ErrorCode 0 and 2008 are returned as themselves. Any other server code,
				// like any exception, ends in -1.
				if (accountImage.ErrorCode == 0) {

					Log.i("HttpUtil--upFile", "文件上传成功！返回code：" + res);
					return 0;
				}else if(accountImage.ErrorCode == 2008){
					return 2008;
				}
			}
			ds.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

}
