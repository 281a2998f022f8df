package cn.melrevio.enterprise.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.util.Log;

import cn.melrevio.enerprise.model.Account;
import cn.melrevio.enerprise.model.Enterprise;
import cn.melrevio.enerprise.model.TaskNumber;
import cn.melrevio.enterprise.DataHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.SQLException;
import java.util.List;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	/**
	 * Shared by every call. Dates are read and written in this pattern, which has no time zone,
	 * and null fields are written out rather than dropped.
	 */
	public static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").serializeNulls().create();

	/**
	 * Field names match the JSON keys exactly, capitals included. Renaming one makes Gson leave it
	 * at its default.
	 */
	public class GetTaskNumber {
		public TaskNumber Data;
		public int ErrorCode;
		public String Message;
	}
	
	public static final String GET_TASKS_URL = MelreVioConfig.URL + "/task/taskcount?";
	/**
	 * Values go into the query unencoded. A space or other character illegal in a URI makes the
	 * URI constructor throw, and the method returns null.
	 */
	public static TaskNumber getTasks(Context context, String enterpriseid, String latitude, String longitude, String radius){
		try {
			Log.i("TAG", "获取首页任务数uri：" + GET_TASKS_URL + "enterpriseid=" + enterpriseid + "&lng=" + longitude + "&lat=" + latitude + "&radius=" + radius);
			HttpGet hget = new HttpGet(new URI(GET_TASKS_URL + "enterpriseid=" + enterpriseid + "&lng=" + longitude + "&lat=" + latitude + "&radius=" + radius));
			setHttpGet(hget, context, 1); 
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse;
			hResponse = httClient.execute(hget);
			// The body is read before the status check so that failed responses are logged too.
			String data = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "获取首页任务数" + data);
			
			// On 200 the Data field is returned without checking ErrorCode. Any other status or an
			// exception gives null.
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

	public class Count {
		public int Data;
		public int ErrorCode;
		public String Message;
	}

	public class AccountResult {

		public Account Data;
		public Integer ErrorCode;
		public String Message;

	}

	/**
	 * 同步个人资料
	 * 
	 * @param context
	 * @return
	 */
	public static final String GET_SYNC_ACCOUNT_DATA_URL = MelreVioConfig.URL + "/account/getprofile";

	/**
	 * Returns the parsed result only on HTTP 200 with ErrorCode 0, otherwise null.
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

	/**
	 * 修改个人电话
	 * 
	 * @param context
	 * @return
	 */
	public static final String GET_CHANGE_PHONE_URL = MelreVioConfig.URL + "/account/altersendverifyphoneticket?";

	
	/**
	 * 创建团队
	 * 
	 * @param context
	 * @return
	 */
	public class EnterpriseResult {
		public Enterprise Data;
		public int ErrorCode;
		public String Message;
	}

	public static final String CREATE_TEM_URI = MelreVioConfig.URL + "/enterprise/create?";

	/**
	 * Returns the server's ErrorCode after the enterprise is stored, or -1 on a non-200 status, a
	 * network error or a database error.
	 */
	public static int createEnterprise(String name, String maxEmployees,
			String industryids, String countryId, String provinceId,
			String cityId, String contactphone, String businessscope,
			String organizationcode, String address, String website,
			Context context) {

		try {
			URL url = new URL(CREATE_TEM_URI + "name=" + name + "&maxEmployees=" + maxEmployees + "&industryids=" + industryids + "&countryId=" + countryId + "&provinceId=" + provinceId + "&cityId=" + cityId
					+ "&contactphone=" + contactphone + "&businessscope=" + businessscope + "&organizationcode=" + organizationcode + "&address=" + address + "&website=" + website);
			// Only scheme, host, path and query carry over. This multi-argument URI constructor
			// quotes spaces and non-ASCII text that the single-string constructor used elsewhere
			// rejects, so names and addresses in Chinese can pass here.
			URI uri = new URI(url.getProtocol(), url.getHost(), url.getPath(), url.getQuery(), null);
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
				try {
					// The enterprise is stored locally before the preferences are written. A
					// SQLException skips both the preferences and the return of ErrorCode, so the
					// method gives -1 even though the server has already created it.
					DataHelper.get(context).getEnterpriseDao().create(result.Data);
					SharedPreferences.Editor sharedData = context.getSharedPreferences("MyEnterprise", Context.MODE_PRIVATE).edit();
					sharedData.putString("enterpriseName", result.Data.Name);
					sharedData.putString("enterpriseId", result.Data.EnterpriseId + "");
					// commit() writes synchronously, so the name and id are on disk when this
					// returns.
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
	 * 
	 * 获取团队列表
	 * 
	 * @param context
	 * @return
	 */
	public class EnterprisesResult {

		public List<Enterprise> Data;
		public int ErrorCode;
		public String Message;
	}

	public static final String GET_ENTERPRISES_URI = MelreVioConfig.URL + "/enterprise/mine";

	/**
	 * Returns null both for an empty list and for any failure, so callers cannot tell them apart.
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
				if (result.Data.size() != 0) {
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
     *
     * 团队头像上传
     * @param key
     * @param context
     * @return
     */
    public static final String UP_TEAM_IMAGE_URI = MelreVioConfig.URL + "/enterprise/uploadavatar?";
    /**
     * key is put into the query as enterpriseid. Returns 0 only on HTTP 200 with ErrorCode 0, and
     * -1 in every other case, including any exception.
     */
    public static int uploadTeamFile(final String key, final Context context) {
    	try {
    	 URL url = new URL(UP_TEAM_IMAGE_URI+"enterpriseid=" + key);
    	 Log.i("HttpUtil", "团队图片上传" + UP_TEAM_IMAGE_URI+"enterpriseid=" + key);
    	 HttpURLConnection con = null;
    	 // 发送https请求
    	 if (url.getProtocol().toUpperCase().equals("HTTPS")) {
    	 HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
    	 con = https;
    	 } else { // 发送http请求
    	 con = (HttpURLConnection) url.openConnection();
    	 }
    	 // Headers and the request method are set before getOutputStream(), because once the
    	 // connection opens they can no longer be changed and the setters throw.
    	 setHttpURLConnection(con, context);
    	 con.setDoInput(true);
    	 con.setDoOutput(true);
    	 con.setUseCaches(false);
    	 con.setRequestMethod("POST");
    	 con.setRequestProperty("Charset","UTF-8");
    	 DataOutputStream ds = new DataOutputStream(con.getOutputStream());
    	 // The file bytes are sent as the raw POST body, not as a multipart form. This upload
    	 // always reads teamcreate.jpg, whatever key is passed.
    	 FileInputStream fStream = new FileInputStream(AvatarUtil.AVATAR_PATH + "/teamcreate.jpg");
    	 // Each pass writes only the bytes actually read. A 2500-byte file goes out as 1024, 1024
    	 // and 452.
    	 int bufferSize = 1024;
    	 byte[] buffer = new byte[bufferSize];
    	 int length = -1;
    	 while((length = fStream.read(buffer)) != -1)
    	 {
    	 ds.write(buffer, 0, length);
    	 }
    	 fStream.close();
    	 ds.flush();
    	 // getResponseCode() sends the request. On a status of 400 or above, getInputStream()
    	 // throws IOException, which the catch below turns into -1.
    	 int res = con.getResponseCode();
    	 InputStream inStream = con.getInputStream();
    	 ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    	 byte[] buffer2 = new byte[1024];
    	 int len = -1;
    	 while((len = inStream.read(buffer2)) != -1){
    	 outStream.write(buffer2, 0, len);
    	 }
    	 inStream.close();
    	 byte[] data = outStream.toByteArray();// 网页的二进制数据
    	 // new String(byte[]) decodes with the platform default charset, which is UTF-8 on
    	 // Android.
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
    	}
    	return -1;
    	
    }
    /**
	 * 修改我的城市
	 * @param context
	 * @return
	 */
	public static final String GET_CHANGEMYCITY_URL = MelreVioConfig.URL + "/account/modifycity?";
	/**
	 * Returns 0 on HTTP 200 with ErrorCode 0, otherwise -1. A city that is not legal in a URI
	 * throws in the constructor and also gives -1.
	 */
	public static int changeMyCity(String city,Context context){
		int num = -1;
		try {
			HttpGet hget = new HttpGet(new URI(GET_CHANGEMYCITY_URL + "city=" + city));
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
	 * 修改我的地址
	 * @param context
	 * @return
	 */
	public static final String GET_CHANGEMYADDRESS_URL = MelreVioConfig.URL + "/account/modifyaddress?";
	/**
	 * Same contract as changeMyCity: 0 on success, otherwise -1.
	 */
	public static int changeMyAddress(String address,Context context){
		int num = -1;
		try {
			HttpGet hget = new HttpGet(new URI(GET_CHANGEMYADDRESS_URL + "address=" + address));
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
	 * 修改我的姓名
	 * 
	 * @param context
	 * @return
	 */
	public static final String GET_CHANGEMYNAME_URL = MelreVioConfig.URL + "/account/modifyfullname?";

	/**
	 * Same contract as changeMyCity: 0 on success, otherwise -1.
	 */
	public static int changeMyName(String fullname,Context context){
		int num = -1;
		try {
			HttpGet hget = new HttpGet(new URI(GET_CHANGEMYNAME_URL + "fullname=" + fullname));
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
     * 
     *上传个人头像
     * @param key
     * @param context
     * @return
     */
    public static final String UPIMAGE_URI = MelreVioConfig.URL+"/account/uploadavatar";
    /**
     * key only picks the file AVATAR_PATH/key.jpg and is not sent to the server. Returns 0 on HTTP
     * 200 with ErrorCode 0, otherwise -1.
     */
    public static int uploadAccountImage(final String key, final Context context) {
    	try {
    	 URL url = new URL(UPIMAGE_URI);
    	 HttpURLConnection con = null;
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
    	 DataOutputStream ds = new DataOutputStream(con.getOutputStream());
    	 FileInputStream fStream = new FileInputStream(AvatarUtil.AVATAR_PATH + "/" + key + ".jpg");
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
    	 // Unlike the team upload, the body is read only on 200.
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
    	}
    	return -1;
    	
    }
	
    /**
    * 头像上传的返回结果
    *
    */

    public class AccountImage{
        /**
         * Only ErrorCode and Message are read from the upload reply. Any other keys are ignored.
         */
        public int ErrorCode;
        public String Message;
	}
    
    /**
     * Returns 0 on success and passes ErrorCode 1001 through. Every other error code, status or
     * exception gives -1.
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
	 * Returns 0 on success and passes ErrorCode 1002 through. Every other outcome gives -1. The
	 * body is read only on 200.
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
	 * Declaring this after changeEmail is harmless, because the class is fully initialised before
	 * any static method runs.
	 */
	public static final String GET_CHANGE_EMAIL_URL = MelreVioConfig.URL + "/account/altersendverifyemailticket?";
	
	/**
	 * True if either the GPS or the network provider is enabled in settings. This says nothing
	 * about whether a location fix is available.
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
	
}
