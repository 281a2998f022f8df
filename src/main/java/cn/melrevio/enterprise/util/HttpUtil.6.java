package cn.melrevio.enterprise.util;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import cn.melrevio.enerprise.model.Account;
import cn.melrevio.enerprise.model.Actor;
import cn.melrevio.enerprise.model.Attachment;
import cn.melrevio.enerprise.model.Enterprise;
import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	/**
	 * Dates are read and written as local timestamps with milliseconds and no zone, for example
	 * 2015-03-01T09:30:00.000. serializeNulls makes outgoing JSON keep null fields instead of
	 * dropping them.
	 */
	public static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").serializeNulls().create();
	//用户评论
	static public final String GET_USERCOMMENT_URL=new StringBuilder(String.valueOf(MelreVioConfig.URL)).append("/task/comment?").toString();
	//用户位置
	static public final String GET_USEPOSITION_URL=new StringBuilder(String.valueOf(MelreVioConfig.URL)).append("/task/sharelocation?").toString();
	//获取任务动态数量
	static public final String GET_TASK_LOG_COUNT_URL=new StringBuilder(String.valueOf(MelreVioConfig.URL)).append("/task/getlogcount?Sentid=").toString();
	//获取任务动态
	static public final String GET_TASK_LOG_URL=new StringBuilder(String.valueOf(MelreVioConfig.URL)).append("/task/listadditions?").toString();
	//添加团队成员请求
	static public final String GET_CREATE_ADD_TEAM_MEMBER_URL=new StringBuilder(String.valueOf(MelreVioConfig.URL)).append("/enterprise/addemployeerequest?").toString();
	//搜索用户
	static public final String GETUSERS_URI=new StringBuilder(String.valueOf(MelreVioConfig.URL)).append("/enterprise/searchuser?").toString();
	//获取用户信息
	static public final String GET_USERINFO_URL=new StringBuilder(String.valueOf(MelreVioConfig.URL)).append("/account/getuserinfo?userid=").toString();
	//修改执行人
	static public final String GET_CHANGEEXECUTOR_URL=new StringBuilder(String.valueOf(MelreVioConfig.URL)).append("/task/changeexecutor?").toString();
	//任务新增参与者
	static public final String CREATE_TEAM_ACTORS_URI=new StringBuilder(String.valueOf(MelreVioConfig.URL)).append("/task/UpdateActors?").toString();
	/**
	 * 获取重要未完成的任务
	 */
	static public final String GET_TASK_PRIORITY_URL=new StringBuilder(String.valueOf(MelreVioConfig.URL)).append("/task/priority?").toString();

	/**
	 * HTTP请求结果类
	 */
	//任务操作结果
	public  class CodeTask{
		
		/**
		 * Gson fills these wrapper fields by exact name, so Data, Message and ErrorCode must keep
		 * the server's capitalisation.
		 */
		public Task Data;

		public String Message;

		public int ErrorCode;
	}
	//企业操作结果类
	public  class EnterpriseResult {
		
		public Enterprise Data;

		public String Message;

		public int ErrorCode;
	}
	//任务参与者列表
	public  class ListActor {

		public List<Actor> Data;

		public String Message;

		public int ErrorCode;
	}
	//返回数量
	public  class Count {

		public int Data;

		public String Message;

		public int ErrorCode;
	}
	//任务动态列表
	public  class GetAttachment{
		
		public List<Attachment> Data;

		public String Message;

		public int ErrorCode;
		
	}
	//未完成任务
		public  class NofilshTasks{

		public List<Task> Data;

		public String Message;

		public int ErrorCode;
	}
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
		try {

			HttpClient httClient = getNewHttpClient();
			StringBuffer buffer = new StringBuffer();
			// Each id adds a repeated actorids parameter, so ids 3 and 7 give
			// "&actorids=3&actorids=7". An empty list sends only taskid.
			for (int i = 0; i < memberids.size(); i++) {
				buffer.append("&actorids=" + String.valueOf(memberids.get(i)));
			}
			// The parameters travel in the query string of this POST, not in a request body.
			HttpPost request = new HttpPost(CREATE_TEAM_ACTORS_URI + "taskid=" + taskid + buffer.toString());
			Log.i("addActor", "添加任务参与者" + CREATE_TEAM_ACTORS_URI + "taskid=" + taskid);
			setHttpPost(request, context);
			// This header is added after setHttpPost, so it is set on top of whatever that call
			// puts on the request.
			request.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			HttpResponse response = httClient.execute(request);
			Log.i("TAG", "任务参与者服务器状态：" + String.valueOf(response.getStatusLine().getStatusCode()));
			String json = EntityUtils.toString(response.getEntity());
			Log.i("TAG", "任务参与者返回" + json);
			// A non-200 status, or any exception above, ends in a null return.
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
		try {
						
			// Values are joined into the URI unencoded. A value with a space or other character
			// illegal in a URI makes new URI throw, and the method returns -1.
			HttpGet request = new HttpGet(new URI(GET_CHANGEEXECUTOR_URL+ "taskid=" + taskid + "&executorid=" + executorid));
			setHttpGet(request, context, 1);
			HttpClient httClient=getNewHttpClient();
			HttpResponse hResponse=httClient.execute(request);
			String json=EntityUtils.toString(hResponse.getEntity());
			Log.i("TAG", "修改执行人: "+json);
			if (hResponse.getStatusLine().getStatusCode()==200) {
				CodeTask team=gson.fromJson(json, CodeTask.class);
				// The server's ErrorCode is passed through. -1 at the end means the request or
				// parsing failed locally or the status was not 200.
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
		try {

			// accountId is appended directly after "userid=", which ends the constant.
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
		// When there is no network this returns null without sending anything, the same result as
		// a failed request.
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
		try {
			HttpGet request =new HttpGet(new URI(GET_CREATE_ADD_TEAM_MEMBER_URL +"enterpriseid="+enterpriseid+"&userid="+userid));
			setHttpGet(request, context,1);
			HttpClient httClient=getNewHttpClient();
			HttpResponse hResponse=httClient.execute(request);
			int code=hResponse.getStatusLine().getStatusCode();
			Log.i("TAG", "添加团队成员请求: "+hResponse.toString());
			if (code==200) {				
				// The body is read only on a 200 response. On other statuses it is left unread.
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
		try {
			Log.i("TAG", "获取任务动态参数:"+sentid+"p="+page+"s="+size);
			// sentid is sent as the taskid parameter. p and s are the page number and page size
			// passed in.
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
		try {
			// GET_TASK_LOG_COUNT_URL already ends in "Sentid=", so only the id is appended.
			HttpGet request =new HttpGet(new URI(GET_TASK_LOG_COUNT_URL +sentid));
			setHttpGet(request, context, 1);
			HttpClient httClient=getNewHttpClient();
			HttpResponse hResponse=httClient.execute(request);
			if (hResponse.getStatusLine().getStatusCode()==200) {
				String json=EntityUtils.toString(hResponse.getEntity());
				// Only this exact body text is rewritten. The empty array becomes the string "0".
				if (json.equals("{\"Count\":[]}")) {
					json="{\"Count\":\"0\"}";
				}
				Log.i("TAG", "获取任务动态数量:"+json);
				Count counts= gson.fromJson(json, Count.class);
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
		// 0 is returned on failure, so a failed call cannot be told apart from a task with no
		// logs.
		return 0;
	}
	//用户分享位置
	public  static int userPosition(Context context,String taskid,String address,double lng,double lat){
		try {
			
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
							
				// The comment text goes into the query as it is. A space in body makes new URI
				// throw, and the method returns -1.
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
			AlertDialog.Builder buider=new AlertDialog.Builder(contact).setTitle(contact.getResources().getString(R.string.taskreceived_Prompt))
					.setMessage(string);
			buider.setPositiveButton(contact.getResources().getString(R.string.String_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// OK only reacts when offline, by showing a network toast. Cancel just closes
					// the dialog.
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
		public static List<Task> getPriorityNoFinish(Context context, String enterpriseid, int teamId, int isAlarm, int page, int size) {
			try {
				
				// teamId is not sent to the server. It only chooses which local rows are replaced
				// below.
				HttpGet request=new HttpGet(new URI(GET_TASK_PRIORITY_URL + "enterpriseid=" + enterpriseid + "&p=" + page + "&s=" + size));
				Log.i("TAG", "获取重要，未完成任务" + GET_TASK_PRIORITY_URL +"enterpriseid=" + enterpriseid + "&p=" + page + "&s=" + size);
				setHttpGet(request,context,1);
				HttpClient httClient=getNewHttpClient();
				HttpResponse hResponse=httClient.execute(request);
				String json=EntityUtils.toString(hResponse.getEntity());
				Log.i("TAG", "获取重要，未完成任务: "+json);
				if (hResponse.getStatusLine().getStatusCode()==200) {
					NofilshTasks teamTasks=gson.fromJson(json, NofilshTasks.class);
					// Local rows are cleared and refilled only when Data is present. An empty list
					// still clears the matching rows and inserts nothing.
					if (teamTasks.Data!=null) {
							// 判断返回任务列表个人还是团队。
							if (teamId == 0) {
								// 个人任务
								List<Task> dailyTasks = DataHelper.get(context).getTaskDao().queryBuilder().where().eq("ExecutorId",
										DataHelper.get(context).getAccount().getAccountId()).and().ne("Priority", 0).query();
								// teamId 0 clears every local task the current account executes
								// whose Priority is not 0.
								DataHelper.get(context).getTaskDao().delete(dailyTasks);
							} else {
								// 团队任务
								// 获取本地数据库团队任务，并删除
								List<Task> dailyTasks = DataHelper.get(context).getTaskDao().queryBuilder().where().eq("ExecutorId",
										DataHelper.get(context).getAccount().getAccountId()).and().ne("StatusCode", (byte) 100).and().eq("TeamId", teamId).query();
								// A non-zero teamId clears the current account's tasks in that
								// team whose StatusCode is not 100.
								DataHelper.get(context).getTaskDao().delete(dailyTasks);
							}

							// 将返回数据插入到本地DB
							for (int j = 0; j < teamTasks.Data.size(); j++) {
								// A failure on one task is logged and the loop moves on, so the
								// remaining tasks are still stored.
								try {
									// Rows are matched by TaskId: an existing id is updated and a
									// new one is created.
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
					// Data is returned even when it is null.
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
}
