package cn.melrevio.enterprise.util;
import android.content.Context;
import android.util.Log;

import cn.melrevio.enerprise.model.Account;
import cn.melrevio.enerprise.model.City;
import cn.melrevio.enerprise.model.Enterprise;
import cn.melrevio.enerprise.model.EnterpriseApply;
import cn.melrevio.enerprise.model.IndustryList;
import cn.melrevio.enerprise.model.Order;
import cn.melrevio.enerprise.model.Province;
import cn.melrevio.enerprise.model.Task;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Static helpers that each send one GET to the server and map the JSON reply onto a small holder
 * class. Failures are logged and swallowed, and methods return -1, 0 or null instead of throwing,
 * so callers must check the return value.
 */
public class HttpUtil {

	/**
	 * Shared by every method. Dates are read with this pattern, which has milliseconds and no time
	 * zone, so they are taken in the device's default zone. serializeNulls only affects toJson
	 * output.
	 */
	public static Gson gson = new GsonBuilder()
	.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").serializeNulls().create();

	/**
	 * Base URLs ending in "?" expect the caller to append "name=value" with no leading "&".
	 * GET_SEARCH_TEAM_URL, GET_TEAM_URL and GET_SEARCH_TASKS_LIST_URL already end in their first
	 * "name=", so only the value follows.
	 */
	public static final String GET_JOIN_TEAM_URL = new StringBuilder()
	.append(MelreVioConfig.URL).append("/enterprise/joinrequest?")
	.toString(); // 申请加入团队
	public static final String GET_SEARCH_TEAM_URL = new StringBuilder()
	.append(MelreVioConfig.URL).append("/enterprise/search?keyword=")
	.toString(); // 查找团队
	public static final String GET_TEAM_URL = new StringBuilder()
	.append(MelreVioConfig.URL)
	.append("/enterprise/getenterpriseinfo?enterpriseid=").toString();// 获取单个团队信息

	public static final String GET_SEARCH_TASKS_LIST_URL = new StringBuilder()
	.append(MelreVioConfig.URL).append("/task/search?enterpriseid=")
	.toString(); // 查找任务列表

	public static final String GET_CHANGE_ENTERPRISENAME_URL = new StringBuilder()
	.append(MelreVioConfig.URL).append("/enterprise/modifyname?")
	.toString();// 修改企业名称

	public static final String GET_CHANGE_ENTERPRISEBUSINESSSCOPE_URL = new StringBuilder()
	.append(MelreVioConfig.URL)
	.append("/enterprise/modifybusinessscope?").toString();// 修改企业业务范围

	/**
	 * There is no "?" here, and the URL is sent exactly as built, with no query.
	 */
	public static final String GET_PAYMENT_LISTORDERS_URL = new StringBuilder()
	.append(MelreVioConfig.URL).append("/payment/listorders")
	.toString(); // 获取订单列表

	public static final String GET_NEWNUMBERCOUNTS_URL = new StringBuilder()
	.append(MelreVioConfig.URL).append("/enterprise/joinapplycount?")
	.toString(); // 获取新成员数量

	public static final String GET_NEWNUMBERCOUNTSLIST_URL = new StringBuilder()
	.append(MelreVioConfig.URL).append("/enterprise/joinapplylist?")
	.toString(); // 获取新成员列表

	/**
	 * Points at /region/provincecitylist and is used by getCityList with a provinceid, whatever
	 * the name suggests.
	 */
	public static final String GET_COUNTRYLIST_URL = new StringBuilder()
	.append(MelreVioConfig.URL).append("/region/provincecitylist?")
	.toString(); // 获取城市列表

	/**
	 * Points at /region/countryprovincelist and is used by getProinceList with a countryid.
	 */
	public static final String GET_CITYLIST_URL = new StringBuilder()
	.append(MelreVioConfig.URL).append("/region/countryprovincelist?")
	.toString(); // 获取省份列表

	public static final String GET_INDUSTRTYLIST_URL = new StringBuilder()
	.append(MelreVioConfig.URL).append("/industry/industrylist?")
	.toString();// 获取行业列表

	public static final String GET_ADDEMPLOYEEAPPLYLIST_URL = new StringBuilder()
	.append(MelreVioConfig.URL)
	.append("/enterprise/addemployeeapplylist?").toString();// 获取邀请加入企业列表

	public static final String GET_ACCEPTADDEMPLOYEE_URL = new StringBuilder()
	.append(MelreVioConfig.URL)
	.append("/enterprise/acceptaddemployee?").toString();// 同意加入企业

	public static final String GET_REFUSEADDEMPLOYEE_URL = new StringBuilder()
	.append(MelreVioConfig.URL)
	.append("/enterprise/refuseaddemployee?").toString();// 拒绝加入企业

	/**
	 * Reply envelopes. Gson matches field names to JSON keys exactly, capitals included, so a
	 * renamed field is silently left at its default of null or 0.
	 */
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

	/**
	 * ErrorCode is an Integer here, unlike in the other envelopes, so it stays null when the key
	 * is absent.
	 */
	public class AccountResult {
		public Account Data;
		public Integer ErrorCode;
		public String Message;
	}

	public class AccountImage {
		public int ErrorCode;
		public String Message;
	}

	/**
	 * Data is a primitive int, so a reply without Data reads as 0.
	 */
	public class Count {
		public int ErrorCode;
		public String Message;
		public int Data;
	}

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

	public class NofilshTasks {
		public int ErrorCode;
		public String Message;
		public List<Task> Data;
	}


	/**
	 * 拒绝邀请加入
	 */
	public static  int getRefuseAddEmployee(Context context, String applyid) {

		// Returns the server's Data value on HTTP 200, and -1 on any other status or exception.
		try {
			HttpGet get = new HttpGet( new URI(GET_REFUSEADDEMPLOYEE_URL + "applyid=" + applyid));
			HttpUtil.setHttpGet(get, context, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "拒绝邀请加入企业：" + json);
			// The body is read before the status is checked, so it is logged even when the status
			// is not 200.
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

		// Same contract as getRefuseAddEmployee: Data on 200, otherwise -1.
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

		// Returns null for an empty list as well as for any failure, so callers cannot tell the
		// two apart.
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
				if (counts.Data.size() != 0) {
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

		// Returns Data as parsed, which may be an empty list. It returns null only on a non-200
		// status or an exception.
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

		// Returns 0 on failure, which is the same value as a real count of zero.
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

		// Unlike the methods above, this one reads the body only on a 200 reply, so for other
		// statuses only the fixed message is logged.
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
		// Returns 0 when the server's ErrorCode is 0 and passes 1001 through unchanged. Every
		// other ErrorCode, a non-200 status and any exception all give -1.
		try {
			// Values are concatenated unencoded. A space or any other character not allowed in a
			// URI makes the URI constructor throw URISyntaxException, and the method then returns
			// -1 without sending anything.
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
		// Same result mapping as changeEnterpriseBusinessScope: 0, 1001 or -1.
		try {
			HttpGet get = new HttpGet( new URI(GET_CHANGE_ENTERPRISENAME_URL
					+ "enterpriseid=" + enterprise + "&name=" + name));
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

		// page and size go out as p and s. For enterpriseid "7", text "abc", page 1 and size 20,
		// the query ends "enterpriseid=7&text=abc&p=1&s=20".
		try {
			// the base URL already ends with "enterpriseid="
			HttpGet get = new HttpGet( new URI(GET_SEARCH_TASKS_LIST_URL
					+ enterpriseid + "&text=" + searchText + "&p=" + page
					+ "&s=" + size));

			HttpUtil.setHttpGet(get, context, 1);
			HttpClient httClient = HttpUtil.getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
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

			// id is appended straight after "enterpriseid=", so id 12 yields
			// "...getenterpriseinfo?enterpriseid=12".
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

		// Returns the parsed list on 200 and null otherwise. A keyword with characters not allowed
		// in a URI fails in the URI constructor and also yields null.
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

		// Returns the whole envelope so the caller can read ErrorCode and Message. It returns null
		// on a non-200 status or an exception.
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

}
