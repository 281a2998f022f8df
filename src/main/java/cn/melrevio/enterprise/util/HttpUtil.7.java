package cn.melrevio.enterprise.util;

import android.content.Context;
import android.util.Log;

import cn.melrevio.enerprise.model.Account;
import cn.melrevio.enerprise.model.EnterpriseMember;
import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enterprise.DataHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	/**
	 * Each GET base URL ends with '?' so callers append "name=value" pairs directly; the create
	 * URL has none because its data goes in the POST body.
	 */
	public static final String GET_CHANGE_PHONE_DATA_URL = MelreVioConfig.URL + "/account/alterphone?";
	public static final String GET_CHANGE_EMAIL_DATA_URL = MelreVioConfig.URL + "/account/alteremail?";
	/**
	 * This one is built on STATISTIC_URL, not URL, and takes no query.
	 */
	public static final String GET_ABOUT_TASK_PLUS_URL = MelreVioConfig.STATISTIC_URL + "/downloads/melrevio_android.json";
	public static final String GET_CHANGE_ENTERPRISE_URL = MelreVioConfig.URL + "/enterprise/changeworking?";
	public static final String GET_ENTERPRISEMEMBERS_URL = MelreVioConfig.URL + "/enterprise/employeelist?";
	public static final String CREATE_TEAM_TASK_URI = MelreVioConfig.URL + "/task/create";
	public static final String GET_TASK_LIST_URL = MelreVioConfig.URL + "/task/doing?";
	public static final String GET_CHANGESTATUS_URL = MelreVioConfig.URL + "/task/changestatus?";
	public static final String GET_DELETETASK_URL = MelreVioConfig.URL + "/task/cancelattention?";
	public static final String GET_DELETETASKOVER_URL = MelreVioConfig.URL + "/task/delete?";
	public static final String GET_TASK_LOCATION_URL = MelreVioConfig.URL + "/task/location?";
	public static final String GET_TASK_STATUS_URL = MelreVioConfig.URL + "/task/status?";

	/**
	 * Dates are written and read without a zone offset, and serializeNulls makes a Task sent by
	 * CreateTeamTask carry its null fields as explicit JSON nulls.
	 */
	public static Gson gson = new GsonBuilder().setDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSS").serializeNulls().create();

	/**
	 * Replaces the current account's cached tasks with the server's list, then upserts each
	 * returned task. Returns null on a non-200 reply or any exception.
	 */
	public static List<Task> getStatus(Context context, String enterpriseid,
			int teamId, int isAlarm, int status, int page, int size) {
		try {
			// enterpriseid is inserted unencoded, so a character illegal in a URI makes new URI
			// throw, and the method returns null.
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
				// The local delete runs only when Data is present, so an error reply leaves the
				// cache as it was.
				if (teamTasks.Data != null) {
					// teamId 0 clears every task of this executor whose Priority is not 0;
					// otherwise only this team's tasks whose StatusCode is not 100 are cleared.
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
					for (int i = 0; i < teamTasks.Data.size(); i++) {
						// Each task has its own catch, so one failed insert or update does not
						// stop the rest.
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

				// Data may be null here, which callers cannot tell apart from a failed request.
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

				// Unlike getStatus, nothing is written to the local task table.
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
		try {
			HttpGet get = new HttpGet(new URI(GET_DELETETASKOVER_URL + "taskid="
					+ taskid));
			setHttpGet(get, context, 1);
			HttpClient httClient = getNewHttpClient();
			HttpResponse hResponse = httClient.execute(get);
			// The body is read before the status check, so it is logged for every status.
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
	 * Returns the parsed reply only on status 200. Any exception, and any other status, gives
	 * null.
	 */
	public static CodeTask CreateTeamTask(Context context, Task task) {
		try {
			HttpClient httpClient = getNewHttpClient();
			HttpPost request = new HttpPost(CREATE_TEAM_TASK_URI);
			Log.i("TAG", "创建任务:" + CREATE_TEAM_TASK_URI);
			setHttpPost(request,context);
			request.addHeader("Content-Type",
					"application/json; charset=utf-8");
			request.setEntity(new StringEntity(gson.toJson(task), "utf-8"));
			// StringEntity is repeatable, so reading it here for the log leaves the body intact
			// for execute.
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
	 * Gives the member list only when ErrorCode is 0. A server error and a network failure both
	 * yield null.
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
	 * Returns 0 only when the server reports ErrorCode 0; everything else, including a non-200
	 * status, gives -1.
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
	 * Gson maps JSON keys to these field names, so renaming any field in these reply classes
	 * breaks parsing.
	 */
	public class AccountImage {
		public int ErrorCode;
		public String Message;
	}

	public class AccountResult {
		/**
		 * Unlike the other reply classes, this ErrorCode is a boxed Integer.
		 */
		public Integer ErrorCode;
		public String Message;
		public Account Data;
	}

	public class EnterpriseMembersResult {
		public int ErrorCode;
		public String Message;
		public List<EnterpriseMember> Data;
	}

	public class NofilshTasks {
		public int ErrorCode;
		public String Message;
		public List<Task> Data;
	}

	public class CodeTask {
		public int ErrorCode;
		public String Message;
		public Task Data;
	}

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

	public class AboutMelreVio {
		/**
		 * The spelling must match the JSON key; correcting it would leave the field null.
		 */
		public String VersioinCode;
		public String VersionName;
		public String URL;
	}

	/**
	 * Passes through the server codes 0, 1099, 1004 and 1003. Any other code collapses to -1, the
	 * same value as a network failure.
	 */
	public static int changeEmailData(String email, String verification,
			Context context) {
		try {
			// the address may hold '+' or '&', so it is encoded for the query
			HttpGet get = new HttpGet(new URI(GET_CHANGE_EMAIL_DATA_URL
					+ "newemail=" + URLEncoder.encode(String.valueOf(email), "UTF-8") + "&" + "ticketcode=" + verification));
			// The log shows the address before encoding, not the exact URL sent.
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
	 * Same return rules as changeEmailData: 0, 1099, 1004 or 1003 from the server, otherwise -1.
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
}
