package cn.melrevio.enterprise.util;
import android.content.Context;
import android.util.Log;
import cn.melrevio.enerprise.model.Department;
import cn.melrevio.enerprise.model.Order;
import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enterprise.DataHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Request helpers for enterprise settings, departments, orders, prices and
 * recycle-bin tasks, which build a URL, call the server and parse the JSON reply.
 */
public class HttpUtil {
	/**
	 * Every URL constant ends in "?" so callers append "name=value" pairs directly. Values are
	 * concatenated without escaping, so a space or other illegal character makes new URI throw,
	 * and the method returns its failure value.
	 */
	public static final String SET_MODIFYINDUSTRY_URL = MelreVioConfig.URL
			+ "/enterprise/modifyindustry?";
	public static final String SET_MODIFYREGION_URL = MelreVioConfig.URL
			+ "/enterprise/modifyregion?";
	public static final String SET_MODIFYADDRESS_URL = MelreVioConfig.URL
			+ "/enterprise/modifyaddress?";
	public static final String SET_MODIFYWEBSITE_URL = MelreVioConfig.URL
			+ "/enterprise/modifywebsite?";// 修改企业网址
	public static final String SET_CREATEDEPARTMENT_URL = MelreVioConfig.URL
			+ "/enterprise/createdepartment?";// 创建部门
	public static final String GET_TASK_OBSOLETING_URL = MelreVioConfig.URL
			+ "/task/obsoleting?";// 获取回收站数据
	public static final String GET_QRCODECONTENT_URL = MelreVioConfig.URL
			+ "/enterprise/getqrcodecontent?";// 获取二维码信息
	public static final String GET_CHAGEENTERPRISEPASSWOROD_URL = MelreVioConfig.URL
			+ "/enterprise/modifyjoinpassword?";// 修改企业加入密码
	public static final String GET_DEPARTMENTLIST_URL = MelreVioConfig.URL
			+ "/enterprise/departmentlist?";// 获取企业部门列表
	public static final String SET_TASKRATING_URL = MelreVioConfig.URL
			+ "/task/rating?";// 任务评分

	public static final String SET_CALCUTLATEPRICE_URL = MelreVioConfig.URL
			+ "/payment/calcutlateprice?";// 获取价格URL

	public static final String SET_CREATEORDER = MelreVioConfig.URL
			+ "/payment/createorder?";// 获取订单
	public static final String SET_PROCESSORDER = MelreVioConfig.URL
			+ "/payment/processorder?";// 处理订单

	/**
	 * Shared by every request. Dates are read with this pattern, which has no zone part, so the
	 * device's default time zone applies. serializeNulls only affects JSON written by this Gson,
	 * not parsing.
	 */
	public static Gson gson = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").serializeNulls()
			.create();

	/**
	 * Reply envelope for order calls. Like the classes below, ErrorCode 0 is treated as success by
	 * the methods that check it.
	 */
	public static class CreateOrder {
		public int ErrorCode;
		public String Message;
		public Order Data;
	}

	public class Count {// 无条件的返回
		public int ErrorCode;
		public String Message;
		public int Data;
	}

	public class DoubleCount {// 无条件的返回
		public int ErrorCode;
		public String Message;
		public double Data;
	}

	public class GetDepartment {// 无条件的返回
		public int ErrorCode;
		public String Message;
		public Department Data;
	}

	public class GetDepartmentList {// 无条件的返回
		public int ErrorCode;
		public String Message;
		public List<Department> Data;
	}

	/**
	 * ErrorCode is an Integer, so it stays null when the reply omits it.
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
		// -1 means a transport failure, a non-200 status or a non-zero ErrorCode. Otherwise the
		// server's Data is returned.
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
				// An empty list is reported as null, the same as a failure, so callers never
				// receive an empty list.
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
		// Returns 0 only when the status is 200 and ErrorCode is 0; every other outcome gives -1.
		int err = -1;
		try {
			HttpGet get = new HttpGet(new URI(GET_CHAGEENTERPRISEPASSWOROD_URL
					+ "enterpriseid=" + enterpriseid + "&password=" + password));
			// The logged line leaves out the password parameter; keep it out when editing.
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
		String content = null;
		try {
			// Text that is not a valid URI throws URISyntaxException here, and the method returns
			// null.
			URI uri = new URI(info);
			// A scanned QR code can hold any text, so the request is only sent after the URI is
			// confirmed to point at the configured server. Otherwise null is returned without
			// contacting anything.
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
				// ErrorCode is not checked: on status 200 the server's Data is returned as is, and
				// it may be null. A reply that fails to parse lands in the catch-all and also
				// gives null.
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
		// The body is read only on status 200. Any other status falls through to return null.
		try {
			HttpGet get = new HttpGet(new URI(GET_TASK_OBSOLETING_URL
					+ "enterpriseid=" + enterpriseid + "&p=" + p + "&s=" + s));
			setHttpGet(get, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String json = EntityUtils.toString(hResponse.getEntity());
				Log.i("TAG", "获取回收站任务: " + json);
				NofilshTasks teamTasks = gson.fromJson(json,
						NofilshTasks.class);
				if (teamTasks.Data != null) {
					for (int i = 0; i < teamTasks.Data.size(); i++) {
						try {
							// Each task is stored by TaskId: updated if a row already exists,
							// created otherwise.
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
				// Returns the server's full list even if some rows failed to store locally. It is
				// null when the reply had no Data.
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
		try {
			String url = SET_CREATEDEPARTMENT_URL + "enterpriseid="
					+ enterpriseid + "&name=" + name + "&parentid=" + parentid
					+ "&description=" + disciption + "&leaderId=" + leaderId;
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
				// Data is returned without checking ErrorCode, so a server-side rejection shows up
				// as null or as whatever Data the server sent.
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
				// The whole envelope is returned, not just Data, so the caller can inspect
				// ErrorCode and Message itself. It is null on any failure.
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
				// -1 marks failure. On status 200, Data is returned without checking ErrorCode.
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
		try {
			String url = SET_MODIFYWEBSITE_URL + "enterpriseid=" + enterpriseid
					+ "&website=" + webSite;
			HttpGet get = new HttpGet(new URI(url));
			Log.i("TAG", " 修改网址：" + url);
			setHttpGet(get, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			String json = EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "修改网址：" + json);
			if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Count counts = gson.fromJson(json, Count.class);
				// Returns the server's Data on status 200 and -1 on any failure. The same contract
				// applies to the address, region and industry setters.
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
		try {
			String url = SET_MODIFYADDRESS_URL + "enterpriseid=" + enterpriseid
					+ "&address=" + address;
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
		try {
			// The URL is first parsed as a java.net.URL so its parts can be passed to the
			// multi-argument URI constructor below. A malformed URL throws MalformedURLException,
			// which is an IOException and ends in -1.
			URL url = new URL(SET_MODIFYINDUSTRY_URL + "enterpriseid="
					+ enterpriseid + "&" + "industryids=" + industryId);
			// the multi-argument URI constructor escapes characters that are illegal in the query
			URI uri = new URI(url.getProtocol(), url.getHost(), url.getPath(),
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
	 * Reply envelope for the recycle-bin call; Data may be null or empty.
	 */
	public class NofilshTasks {
		public int ErrorCode;
		public String Message;
		public List<Task> Data;
	}

}
