package cn.melrevio.enterprise.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.melrevio.enerprise.model.Account;
import cn.melrevio.enerprise.model.Actor;
import cn.melrevio.enerprise.model.Attachment;
import cn.melrevio.enerprise.model.City;
import cn.melrevio.enerprise.model.CurrentMonthStatistics;
import cn.melrevio.enerprise.model.Department;
import cn.melrevio.enerprise.model.Enterprise;
import cn.melrevio.enerprise.model.EnterpriseApply;
import cn.melrevio.enerprise.model.EnterpriseMember;
import cn.melrevio.enerprise.model.IndustryList;
import cn.melrevio.enerprise.model.Order;
import cn.melrevio.enerprise.model.Province;
import cn.melrevio.enerprise.model.RanKingInfo;
import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enerprise.model.TaskNumber;
import cn.melrevio.enterprise.R;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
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
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	public static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").serializeNulls().create();
	
	/**
	 * 是否能创建企业
	 */
	public static final String IS_CREATE_TEM_URI = MelreVioConfig.URL + "/enterprise/createchecking";
	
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
	
	public static class GetAccount {
		public Account Data;
		public int ErrorCode;
		public String Message;
	}
	
	public static class CreateOrder {
		public Order Data;
		public int ErrorCode;
		public String Message;
	}
	public static class listAccount{
		public List<Account> Data;
		public int ErrorCode;
		public String Message;
	}
	
	/**
	 * 根据TaskID获取任务详情
	 */
	public static final String GETSENT_DAILY_URI = MelreVioConfig.URL + "/task/find?";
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

	public class CodeTask {
		public int ErrorCode;
		public String Message;
		public Task Data;

	}
	/**
	 * 产生验证手机的ticket url
	 */
	public static final String GET_PHONETICKET_URL = MelreVioConfig.URL
			+ "/account/signupsendverifyphoneticket?";
	/**
	 * 产生验证手机验证code url
	 */
	public static final String PROVING_PHONETICKET_URL = MelreVioConfig.URL
			+ "/account/signupcheckphoneticket?";
	/**
	 * 产生邮箱验证码的url
	 */
	public static final String GET_EMAILTICKET_URL = MelreVioConfig.URL
			+ "/account/signupsendverifyemailticket?";
	/**
	 * 输入邮箱验证码验证地址
	 */
	public static final String PROVING_EMAILTICKET_URL = MelreVioConfig.URL
			+ "/account/signupcheckemailticket?";
	/**
	 * 注册账号URL
	 */
	public static final String GET_SIGNUP_URL = MelreVioConfig.URL
			+ "/account/signup?";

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
		AccountResult signupResult = null;
		try {
			HttpGet get = new HttpGet(
					new URI(HttpUtil.GET_SIGNUP_URL + "email=" + email
							+ "&phone=" + phone + "&fullname=" + fullname
							+ "&ticketcode=" + ticketcode + "&password="
							+ password + "&enterpriseid="));
			Log.i("HttpUtil", "注册" + HttpUtil.GET_SIGNUP_URL + "email=" + email
					+ "&phone=" + phone + "&fullname=" + fullname
					+ "&ticketcode=" + ticketcode + "&password=***"
					+ "&enterpriseid=");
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
					SharedPreferences sp = context.getSharedPreferences(
							"AccessToken", Context.MODE_PRIVATE);
					SharedPreferences.Editor mEditor = sp.edit();
					mEditor.putString("accesstoken", accessToken.split(":")[1]);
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
		return null;
	}

	public class AccountResult {
		public Account Data;
		public Integer ErrorCode;
		public String Message;
	}

	/**
	 * 获取邮箱验证码
	 * 
	 * @param email
	 * @param context
	 * @return
	 */
	public static int getEmailTicketcode(String email, Context context) {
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
		return NetIsOnLine("http://www.baidu.com");
	}

	/**
	 * 判断手机是否可以上网 url为要请求的地址
	 * 
	 * @param url
	 * @return
	 */
	public static boolean NetIsOnLine(String url) {
		boolean statew = false;
		try {
			URL userUrl = new URL(url);
			HttpURLConnection httpURLConnection = (HttpURLConnection) userUrl
					.openConnection();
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
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public class DoubleCount {
		public double Data;
		public int ErrorCode;
		public String Message;
	}

	public class GetCurrentMonthStatistics {
		public CurrentMonthStatistics Data;
		public int ErrorCode;
		public String Message;
	}

	public class GetTaskNumber {
		public TaskNumber Data;
		public int ErrorCode;
		public String Message;
	}

	public class EnterpriseResult {
		public Enterprise Data;
		public int ErrorCode;
		public String Message;
	}

	public class EnterprisesResult {
		public List<Enterprise> Data;
		public int ErrorCode;
		public String Message;
	}

	public class SignupResult {
		public Integer Data;
		public Integer ErrorCode;
		public String Message;
	}

	/**
	 * 返回一个Integer的Data
	 * 
	 */
	public class Count {
		public int Data;
		public int ErrorCode;
		public String Message;
	}

	public class IsCreateResult {
		public String Data;
		public Integer ErrorCode;
		public String Message;
	}

	/**
	 * 行动类
	 */
	public class ListActor {
		public List<Actor> Data;
		public int ErrorCode;
		public String Message;
	}

	/**
	 * 加入申请
	 */

	public class ListTeamApply {
		public List<EnterpriseApply> Data;
		public int ErrorCode;
		public String Message;
	}

	public class AboutMelreVio {
		public String URL;
		public String VersionName;
		public String VersioinCode;
	}

	public class GetRanKingInfoList {
		public List<RanKingInfo> Data;
		public int ErrorCode;
		public String Message;
	}

	public class NofilshTasks {
		public List<Task> Data;
		public int ErrorCode;
		public String Message;
	}
	public class EnterpriseMembersResult {
		public List<EnterpriseMember> Data;
		public int ErrorCode;
		public String Message;
	}

	public class EnterpriseMemberResult {
		public EnterpriseMember Data;
		public int ErrorCode;
		public String Message;
	}
	public class GetIndustrys{
		public List<IndustryList> Data;
		public int ErrorCode;
		public String Message;
	}
	public class GetDepartment{
		public Department Data;
		public int ErrorCode;
		public String Message;
	}
	public class GetDepartmentList{
		public List<Department> Data;
		public int ErrorCode;
		public String Message;
	}
	public class GetAddresss{
		public List<City> Data;
		public int ErrorCode;
		public String Message;
	}
	public class AccountImage{
		public int ErrorCode;
		public String Message;
	}
	public class GetOrders{
		public List<Order> Data;
		public int ErrorCode;
		public String Message;
	}
	public class GetCitys{
		public List<Province> Data;
		public int ErrorCode;
		public String Message;
	}
	public class GetAttachment{
		public List<Attachment> Data;
		public int ErrorCode;
		public String Message;
	}
}
