package cn.melrevio.enterprise.util;

import android.content.Context;
import android.util.Log;
import cn.melrevio.enerprise.model.CurrentMonthStatistics;
import cn.melrevio.enerprise.model.Department;
import cn.melrevio.enerprise.model.RanKingInfo;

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
 * 管理后台的restful的接口
 */
public class HttpUtil {

	public static final String GET_CURRENTMONTHSTATISTICS_URL = MelreVioConfig.URL
			+ "/enterprise/GetCurrentMonthStatistics?";// 获取当前月的满意度和贡献值
	public static final String GET_CHANGEDEPARTMENT_URL = MelreVioConfig.URL
			+ "/enterprise/ChangeDepartment?"; // 设置成员的所属部门
	public static final String GET_CHANGEPOSITION_URL = MelreVioConfig.URL
			+ "/enterprise/ChangePosition?"; // 修改职位
	public static final String GET_CHANGEJUBNUMBER_URL = MelreVioConfig.URL
			+ "/enterprise/ChangeJobNumber?"; // 修改工号
	public static final String GET_CHANGEDEPARTMRNT_URL = MelreVioConfig.URL
			+ "/enterprise/modifydepartmentname?"; // 修改部门名称
	public static final String GET_DELETEDEPARTMRNT_URL = MelreVioConfig.URL
			+ "/enterprise/removedepartment?";// 删除部门
	public static final String GET_CHANGEDEPARTMRNTDESCRIPTION_URL = MelreVioConfig.URL
			+ "/enterprise/modifydepartmentdescription?";// 修改部门描述
	public static final String GET_CHANGEDEPARTMRNTBOSS_URL = MelreVioConfig.URL
			+ "/enterprise/changedepartmentleader?";// 切换部门领导人
	public static final String GET_CHANGEDEPARTMRNTPARENT_URL = MelreVioConfig.URL
			+ "/enterprise/changedepartmentparent?";// 切换上级部门
	public static final String GET_DEPARTMRNTPARENT_URL = MelreVioConfig.URL
			+ "/enterprise/getDepartmentInfo?";// 获取部门资料
	public static final String GET_RANKING_URL = MelreVioConfig.URL
			+ "/enterprise/getStatisticsRank?";// 获取排行榜
	public static final String GET_SENDPARSSWORD_URL = MelreVioConfig.URL
			+ "/account/sendpasswordticket?";// 发送找回密码的验证码
	public static final String GET_RESETPASSWORD_URL = MelreVioConfig.URL
			+ "/account/ResetPassword?";// 重置密码
	public static final String GET_REMINDEXECUTOR_URL = MelreVioConfig.URL
			+ "/task/RemindExecutor?";// 提醒执行人
	public static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
			.serializeNulls().create();

	public class Count {
		public int ErrorCode;
		public String Message;
		public int Data;
	}
	
	public class AccountImage {
		public int ErrorCode;
		public String Message;
	}

	public class GetDepartment {
		public int ErrorCode;
		public String Message;
		public Department Data;
	}

	public class GetRanKingInfoList {
		public int ErrorCode;
		public String Message;
		public List<RanKingInfo> Data;
	}

	public class GetCurrentMonthStatistics {
		public int ErrorCode;
		public String Message;
		public CurrentMonthStatistics Data;
	}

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
	
	
	public static int resetPassword(String channel, String newpassword,
			String ticketcode, Context mContext) {
		int count = -1;
		HttpGet mHttpGet = null;
		try {
			mHttpGet = new HttpGet(new URI((GET_RESETPASSWORD_URL + "channel="
					+ channel + "&newpassword=" + newpassword + "&ticketcode="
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

	public static int changeDepartmentdescription(String departmentId,
			String description, Context context) {
		int count = -1;;
		HttpGet mHttpGet = null;
		try {
			mHttpGet = new HttpGet(new URI((GET_CHANGEDEPARTMRNTDESCRIPTION_URL
					+ "departmentId=" + departmentId + "&description="
					+ description)));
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

	public static int changeDepartmentName(String departmentId, String name,
			Context context) {
		int count = -1;;
		HttpGet mHttpGet = null;
		try {
			mHttpGet = new HttpGet(new URI((GET_CHANGEDEPARTMRNT_URL + "departmentId="
					+ departmentId + "&name=" + name)));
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

}
