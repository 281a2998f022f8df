/*
 * Schedules and cancels AlarmManager reminders for tasks stored through DataHelper's task DAO, and
 * daily repeating alarms keyed by an integer id. addTaskAlarm and addTaskAlarm2 first cancel any
 * pending alarm for the task. They then pick the next RemindTime from RemindMode: 0 is a one-off
 * time, 1 an interval in days, 2 weekdays and 3 days of the month. Each arms a one-shot RTC_WAKEUP
 * broadcast and saves the task with a fresh RowVersion. A task alarm is found again by its action
 * plus request code RowId.hashCode(), which is why removeTaskAlarm rebuilds the same Intent. The
 * weekly and monthly branches call getNextMonday and getNextMonthFirst, which count from today
 * rather than from the task's RemindTime.
 */
package cn.melrevio.enterprise.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.melrevio.enerprise.model.RemindRule;
import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.MelreVioReceiver;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 闹钟工具类
 * 设置、取消任务的闹钟以及每日重复的闹钟
 */
public class AlarmUtil {
	public final static String TAG = AlarmUtil.class.getSimpleName();
	/**
	 * Shared instance built lazily by getInstance; it keeps whatever Context was passed on the
	 * first call.
	 */
	private static AlarmUtil mAlarmUtil = null;
	/**
	 * Used for the DAO lookup, for building every Intent and PendingIntent, and for fetching
	 * AlarmManager.
	 */
	private Context mContext;
	/**获取所有需要提醒的任务**/
	public List<Task> getTaskAlarms(){
		List<Task>taskList=null;
		try {
			// The query returns tasks of the current account that have a reminder mode and have
			// StatusCode below 100. On SQLException the result is null, not an empty list.
			taskList = DataHelper.get(mContext).getTaskDao().queryBuilder().where()
					.ne("RemindMode", 0)//提醒方式不为0
					.and().eq("ExecutorId", DataHelper.get(mContext).getAccount().getAccountId())//执行人为自己
					.and().lt("StatusCode", (byte) 100)//状态值小于100
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return taskList;
	}
	
	/**
	 * Public, so callers can also build separate instances that bypass getInstance; each instance
	 * works only with its own Context.
	 */
	public AlarmUtil(Context context) {
		mContext = context;
	}

	/**
	 * Synchronized so two threads cannot both see null and create two instances. The context
	 * argument is ignored once the instance exists.
	 */
	public synchronized static AlarmUtil getInstance(Context context) {
		if (mAlarmUtil == null) {
			mAlarmUtil = new AlarmUtil(context);
		}
		return mAlarmUtil;
	}
	
	//增加任务的闹钟
	public void addTaskAlarm(Task task) {
		//增加之前先取消,防止重复
		removeTaskAlarm(task);
		// The task row is written with a new RowVersion before any branch runs, so it is saved
		// even when RemindMode is null or outside 0 to 3 and no alarm is armed.
		if(task!=null){
			task.RowVersion=new Date();
			try {
				DataHelper.get(mContext).getTaskDao().update(task);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		// With a null RemindMode only the cancel and the first update above take effect.
		if(task.RemindMode!=null){
			// Mode 0 is a single reminder at RemindTime. A future time is armed. A past or missing
			// time clears the reminder, which also drops the task from getTaskAlarms, whose query
			// skips RemindMode 0.
			if (task.RemindMode == 0) {
				if (task.RemindTime!=null) {
					//提醒时间在当前日期之后
					if(task.RemindTime.getTime()>System.currentTimeMillis()){
						
						Intent alarmIntent = new Intent(mContext, MelreVioReceiver.class);
						// task_id carries RowId as a string. alarm_title is the first line of Body
						// followed by a fixed suffix, and alarm_content is the whole Body.
						alarmIntent.putExtra("task_id", "" + task.RowId);
						alarmIntent.putExtra("alarm_content", task.Body);
						alarmIntent.putExtra("alarm_title", task.Body.split("\n")[0]+":\ufffd\ufffd\ufffd\ufffd");
						alarmIntent.setAction("com.rajasoft.melrevio.action.Alarm");
						alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// FLAG_UPDATE_CURRENT reuses a PendingIntent that has the same component,
						// action and request code, replacing its extras. Each task therefore has
						// one alarm slot, and removeTaskAlarm can address it.
						PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, task.RowId.hashCode(),
								alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

						AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(mContext.ALARM_SERVICE);
						// set arms a single delivery. Nothing in this class re-arms it after it
						// fires, so the next occurrence needs another addTaskAlarm call.
						alarmManager.set(AlarmManager.RTC_WAKEUP, task.RemindTime.getTime(),
								pendingIntent);
						// An armed one-off reminder is stored with RemindMode 1, so TaskHandler's
						// query arms it again. Weekly and monthly reminders keep their own mode.
						task.RemindMode=(byte)1;
						task.RowVersion=new Date();
						try {
							DataHelper.get(mContext).getTaskDao().update(task);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}else{//提醒时间在当前时间之前
						// A reminder whose time has already passed is turned off rather than
						// fired: mode 0, no time, and the row is saved.
						task.RemindMode=0;
						task.RemindTime=null;
						task.RowVersion=new Date();
			    		try {
							DataHelper.get(mContext).getTaskDao().update(task);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}else{//提醒时间为空
					task.RemindMode=0;
					task.RemindTime=null;
					task.RowVersion=new Date();
		    		try {
						DataHelper.get(mContext).getTaskDao().update(task);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}else if(task.RemindMode == 1){
				//如果提醒时间在当前时间之前，
				if(task.RemindTime.getTime()<System.currentTimeMillis()){
					//根据规则进行调整
					Calendar cal=Calendar.getInstance();
					// A past RemindTime is moved forward by exactly one Frequency step, in days.
					// For example, Mar 1 09:00 with Frequency 3 becomes Mar 4 09:00, whatever the
					// current date is.
					cal.setTime(task.RemindTime);
					// RemindRule is parsed from the JSON string stored on the task. In this branch
					// only its Frequency field is read.
					RemindRule remind=HttpUtil.gson.fromJson(task.RemindRule, RemindRule.class);
					cal.add(Calendar.DAY_OF_MONTH, remind.Frequency);
					task.RemindTime=cal.getTime();
				}
				
				Intent alarmIntent = new Intent(mContext, MelreVioReceiver.class);
				alarmIntent.putExtra("task_id", "" + task.RowId);
				alarmIntent.putExtra("alarm_content", task.Body);
				alarmIntent.putExtra("alarm_title", task.Body.split("\n")[0]+":\ufffd\ufffd\ufffd\ufffd");
				alarmIntent.setAction("com.rajasoft.melrevio.action.Alarm");
				alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, task.RowId.hashCode(),
						alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(mContext.ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, task.RemindTime.getTime(),
						pendingIntent);
				// The mode stays 1, so the interval reminder keeps matching getTaskAlarms and is
				// armed again from the saved RemindTime.
				task.RemindMode=(byte)1;
				task.RowVersion=new Date();
				try {
					DataHelper.get(mContext).getTaskDao().update(task);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}else if(task.RemindMode==(byte)2){
				// The weekly rule is computed relative to the stored RemindTime, whose hour and
				// minute carry into the new time.
				Calendar cal=Calendar.getInstance();
				cal.setTime(task.RemindTime);
				// DAY_OF_WEEK minus 1 numbers the week from Sunday = 0 to Saturday = 6. Sunday is
				// then moved to 7, the numbering that remind.Days is compared against.
				int currentWeek=cal.get(Calendar.DAY_OF_WEEK)-1;
				int dangqian=cal.get(Calendar.DAY_OF_WEEK)-1;
				if(dangqian==0)dangqian=7;//星期天记为7
				
				RemindRule remind=HttpUtil.gson.fromJson(task.RemindRule, RemindRule.class);//得到提醒的规则
				int[]days = CommonUtil.sort(remind.Days);//把提醒规则中的天数排序
				for(int i=0;i<days.length;i++)if(days[i]==0)days[i]=7;//星期天排在星期六之后, 与下面从周一起算的偏移一致
				Arrays.sort(days);
				// The loop takes the first rule day at or after dangqian when RemindTime is still
				// ahead, and strictly after it once it has passed. If none qualifies, it falls
				// back to days[0], the earliest day, for the following week. With days {1,3,5} and
				// a Wednesday RemindTime (3), a future time keeps 3 and a past one gives 5. With
				// an empty Days array the loop is skipped and currentWeek keeps the Sunday-as-0
				// weekday.
				for(int i=0;i<days.length;i++){				
					
					if(task.RemindTime.getTime()>System.currentTimeMillis()){//如果预设时间在当前时间之后
						if(days[i]>=dangqian){							
							currentWeek=days[i]; 
					    	break;
						}else{
							currentWeek=days[0]; 
						}						
					}else{//如果预设时间在当前时间之前
						if(days[i]>dangqian){							
							currentWeek=days[i];
							break;
						}else{
							currentWeek=days[0];
						}
							
					}
				
				}
				
				if(currentWeek<=dangqian){//如果所选的星期几小于等于当前星期
					if(currentWeek==dangqian){//如果所选的星期几就是当前星期
						
						if(task.RemindTime.getTime()>System.currentTimeMillis()){//如果预设的时间是当前时间之后的话
							cal.setTime(task.RemindTime);
							// In this branch currentWeek equals dangqian, so day is 0 and
							// RemindTime is kept unchanged.
							int day=currentWeek-dangqian;
							cal.add(Calendar.DAY_OF_WEEK,day);
							task.RemindTime=cal.getTime();
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd  HH:mm");
							String s=sdf.format(task.RemindTime);
							Log.i("AlarmUtil", "\ufffd\ufffd\ufffd\ufffd\ufffd\u8da8\ufffd\ufffd\u02b1\ufffd\ufffd\ufffd\u01e3\ufffd-------"+s);
						}else{//预设的时间是当前时间之前
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd  HH:mm");
							// The target week starts from the Monday of next week, measured from
							// today, not from RemindTime.
							Date date=getNextMonday();
							String s=sdf.format(date);
							
							Calendar cal2=Calendar.getInstance();
							cal2.setTime(date);
							// Only year, month and day are replaced, so cal keeps RemindTime's
							// hour, minute and second on the new date.
							cal.set(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), cal2.get(Calendar.DAY_OF_MONTH));
							
							// Turns the Monday=1 to Sunday=7 numbering into an offset from Monday.
							// Friday 5 becomes 4, giving Monday+4 = Friday, and Sunday 7 becomes
							// 6. A 0, which only an empty rule leaves here, also maps to 6.
							if((currentWeek-1)==-1){
								currentWeek=6;
							}else{
								currentWeek-=1;
							}
							
							cal.add(Calendar.DAY_OF_WEEK, (currentWeek));//星期天是从0开始的，所以所有的星期都减去一天							
							task.RemindTime=cal.getTime();							
							String s1=sdf.format(task.RemindTime);
							Log.i("AlarmUtil", "\ufffd\ufffd\ufffd\ufffd\ufffd\u8da8\ufffd\ufffd\u02b1\ufffd\ufffd\ufffd\u01e3\ufffd-------"+s1);
						}
							
					}else{//如果所选的星期几小于当前星期
						// An earlier weekday than RemindTime's can only come next week, so this
						// repeats the next-Monday placement above.
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd  HH:mm");
						Date date=getNextMonday();
						String s=sdf.format(date);
						
						Calendar cal2=Calendar.getInstance();
						cal2.setTime(date);
						cal.set(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), cal2.get(Calendar.DAY_OF_MONTH));
						
						if((currentWeek-1)==-1){
							currentWeek=6;
						}else{
							currentWeek-=1;
						}
											
						cal.add(Calendar.DAY_OF_WEEK, (currentWeek));//星期天是从0开始的，所以所有的星期都减去一天 
						task.RemindTime=cal.getTime();						
						String s1=sdf.format(task.RemindTime);
						Log.i("AlarmUtil", "\ufffd\ufffd\ufffd\ufffd\ufffd\u8da8\ufffd\ufffd\u02b1\ufffd\ufffd\ufffd\u01e3\ufffd-------"+s1);
					}					
						
				}else{//所选的星期几为当前星期之后
					
					// Because dangqian is 7 on a Sunday, nothing is greater, and this branch never
					// runs for a Sunday RemindTime. For Monday to Saturday, DAY_OF_WEEK-1 equals
					// dangqian, so a Tuesday (2) with Friday (5) chosen adds 3 days in the same
					// week.
					cal.setTime(task.RemindTime);
					int day=currentWeek-(cal.get(Calendar.DAY_OF_WEEK)-1);
					cal.add(Calendar.DAY_OF_WEEK,day);
					task.RemindTime=cal.getTime();
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd  HH:mm");
					String s=sdf.format(task.RemindTime);
					Log.i("AlarmUtil", "\ufffd\ufffd\ufffd\ufffd\ufffd\u8da8\ufffd\ufffd\u02b1\ufffd\ufffd\ufffd\u01e3\ufffd-------"+s);
						
				}
				//结束  然后设置闹钟
				
				Intent alarmIntent = new Intent(mContext, MelreVioReceiver.class);
				alarmIntent.putExtra("task_id", "" + task.RowId);
				alarmIntent.putExtra("alarm_content", task.Body);
				alarmIntent.putExtra("alarm_title", task.Body.split("\n")[0]+":\ufffd\ufffd\ufffd\ufffd");
				alarmIntent.setAction("com.rajasoft.melrevio.action.Alarm");
				alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, task.RowId.hashCode(),
						alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(mContext.ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, task.RemindTime.getTime(),
						pendingIntent);
				// RemindMode stays 2. The saved RemindTime becomes the base that the next call
				// measures from.
				task.RowVersion=new Date();
				try {
					DataHelper.get(mContext).getTaskDao().update(task);
				} catch (SQLException e) {
					e.printStackTrace();
				}			
					
			}else if(task.RemindMode==(byte)3){
				// The monthly rule is computed from the stored RemindTime, keeping its time of
				// day.
				Calendar cal=Calendar.getInstance();
				cal.setTime(task.RemindTime);
				int currentdate=cal.get(Calendar.DAY_OF_MONTH);
				int dangqian=cal.get(Calendar.DAY_OF_MONTH);
				// Marking the month's last day as 32 lets a rule day of 0, also stored as 32,
				// match it. For example, Feb 28 in a non-leap year gives dangqian 32.
				if(dangqian==cal.getActualMaximum(Calendar.DAY_OF_MONTH))dangqian=32;//当月最后一天记为32
				
				RemindRule remind=HttpUtil.gson.fromJson(task.RemindRule, RemindRule.class);//得到提醒的规则
				int[]days = CommonUtil.sort(remind.Days);//把提醒规则中的天数排序
				for(int i=0;i<days.length;i++)if(days[i]==0)days[i]=32;//最后一天(0)记为32, 排在所有日期之后
				Arrays.sort(days);
				// Same selection as the weekly loop. With days {1,15,0} sorted to {1,15,32} and a
				// past RemindTime on the 20th, the result is 32.
				for(int i=0;i<days.length;i++){				
					
					if(task.RemindTime.getTime()>System.currentTimeMillis()){//如果预设时间在当前时间之后
						if(days[i]>=dangqian){							
							currentdate=days[i];  
					    	break;
						}else{
							currentdate=days[0];
						}
											
					}else{//如果预设时间在当前时间之前
						if(days[i]>dangqian){							
							currentdate=days[i];
							break;
						}else{
							currentdate=days[0];
						}							
					}				
				}
				
				if(currentdate<=dangqian){//如果所选的日期小于等于当前日期
					if(currentdate==dangqian){//如果所选的日期就是当前日期
						
						if(task.RemindTime.getTime()>System.currentTimeMillis()){//如果预设的时间是当前时间之后的话
							cal.setTime(task.RemindTime);							
							// 32 stands for the last day of the month, which Math.min turns into
							// the month's own last day.
							int day=Math.min(currentdate,cal.getActualMaximum(Calendar.DAY_OF_MONTH))-cal.get(Calendar.DAY_OF_MONTH);
							cal.add(Calendar.DAY_OF_MONTH, day);
							task.RemindTime=cal.getTime();
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd  HH:mm");
							String s=sdf.format(task.RemindTime);
							Log.i("AlarmUtil", "\ufffd\ufffd\ufffd\ufffd\ufffd\u8da8\ufffd\ufffd\u02b1\ufffd\ufffd\ufffd\u01e3\ufffd-------"+s);
						}else{//预设的时间是当前时间之前
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd  HH:mm");
							// Counts from the first of next month relative to today, not relative
							// to RemindTime.
							Date date=getNextMonthFirst();//获取下个月
							String s=sdf.format(date);								
							Calendar cal2=Calendar.getInstance();
							cal2.setTime(date);
							// Setting only the date keeps RemindTime's time of day on the new day.
							cal.set(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), cal2.get(Calendar.DAY_OF_MONTH));
							
							// Counting from the 1st, day 15 means adding 14, which gives the 15th, and 32
							// gives the month's last day.
							cal.add(Calendar.DAY_OF_MONTH, (Math.min(currentdate,cal.getActualMaximum(Calendar.DAY_OF_MONTH))-1));//从1号起加上所选日期减一的天数
							task.RemindTime=cal.getTime();							
							String s1=sdf.format(task.RemindTime);
							Log.i("AlarmUtil", "\ufffd\ufffd\ufffd\ufffd\ufffd\u8da8\ufffd\ufffd\u02b1\ufffd\ufffd\ufffd\u01e3\ufffd-------"+s1);
						}							
					}else{//如果所选的日期小于当前日期
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd  HH:mm");
							Date date=getNextMonthFirst();//获取下个月
							String s=sdf.format(date);								
							Calendar cal2=Calendar.getInstance();
							cal2.setTime(date);
							cal.set(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), cal2.get(Calendar.DAY_OF_MONTH));
											
							cal.add(Calendar.DAY_OF_MONTH, (Math.min(currentdate,cal.getActualMaximum(Calendar.DAY_OF_MONTH))-1));//从1号起加上所选日期减一的天数
							task.RemindTime=cal.getTime();						
							String s1=sdf.format(task.RemindTime);
							Log.i("AlarmUtil", "\ufffd\ufffd\ufffd\ufffd\ufffd\u8da8\ufffd\ufffd\u02b1\ufffd\ufffd\ufffd\u01e3\ufffd-------"+s1);
					}					
				}else{//所选的日期为当前日期之后
					cal.setTime(task.RemindTime);
					// With the rule day 32 and RemindTime Jan 20, Math.min(32,31)-20 = 11, so the
					// alarm moves to Jan 31.
					int day=Math.min(currentdate,cal.getActualMaximum(Calendar.DAY_OF_MONTH))-cal.get(Calendar.DAY_OF_MONTH);
					cal.add(Calendar.DAY_OF_MONTH,day);
					task.RemindTime=cal.getTime();
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd  HH:mm");
					String s=sdf.format(task.RemindTime);
					Log.i("AlarmUtil", "\ufffd\ufffd\ufffd\ufffd\ufffd\u8da8\ufffd\ufffd\u02b1\ufffd\ufffd\ufffd\u01e3\ufffd-------"+s);					
				}
				//结束  然后设置闹钟
				
				Intent alarmIntent = new Intent(mContext, MelreVioReceiver.class);
				alarmIntent.putExtra("task_id", "" + task.RowId);
				alarmIntent.putExtra("alarm_content", task.Body);
				alarmIntent.putExtra("alarm_title", task.Body.split("\n")[0]+":\ufffd\ufffd\ufffd\ufffd");
				alarmIntent.setAction("com.rajasoft.melrevio.action.Alarm");
				alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, task.RowId.hashCode(),
						alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(mContext.ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, task.RemindTime.getTime(),
						pendingIntent);
				// RemindMode stays 3, and the moved RemindTime is saved as the base for the next
				// call.
				task.RowVersion=new Date();
				try {
					DataHelper.get(mContext).getTaskDao().update(task);
				} catch (SQLException e) {
					e.printStackTrace();
				}			
					
			}		
		}			
		
	}
	
	//增加任务的闹钟
	public void addTaskAlarm2(Task task) {
		//增加之前先取消,防止重复
		removeTaskAlarm(task);
		// This variant handles only modes 1 to 3 and arms nothing for mode 0. Weekly and monthly
		// rules pick strictly later days and skip ahead by Frequency weeks or months. One outer
		// try covers the first update, so an SQLException there skips all scheduling.
		try {
			if(task!=null){
				task.RowVersion=new Date();
				DataHelper.get(mContext).getTaskDao().update(task);
			}
			
			// When RemindTime is null, only the cancel and the RowVersion update happen.
			if (task.RemindTime!=null) {
				if(task.RemindMode == 1){
					//如果提醒时间在当前时间之前，
					if(task.RemindTime.getTime()<System.currentTimeMillis()){
						//根据规则进行调整
						Calendar cal=Calendar.getInstance();
						cal.setTime(task.RemindTime);
						// Same one-step Frequency advance as the mode 1 branch of addTaskAlarm.
						RemindRule remind=HttpUtil.gson.fromJson(task.RemindRule, RemindRule.class);
						cal.add(Calendar.DAY_OF_MONTH, remind.Frequency);
						task.RemindTime=cal.getTime();
					}
					
					Intent alarmIntent = new Intent(mContext, MelreVioReceiver.class);
					alarmIntent.putExtra("task_id", "" + task.RowId);
					alarmIntent.putExtra("alarm_content", task.Body);
					alarmIntent.putExtra("alarm_title", task.Body.split("\n")[0]+":\ufffd\ufffd\ufffd\ufffd");
					alarmIntent.setAction("com.rajasoft.melrevio.action.Alarm");
					alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, task.RowId.hashCode(),
							alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(mContext.ALARM_SERVICE);
					alarmManager.set(AlarmManager.RTC_WAKEUP, task.RemindTime.getTime(),
							pendingIntent);
					task.RemindMode=(byte)1;
					task.RowVersion=new Date();
					try {
						DataHelper.get(mContext).getTaskDao().update(task);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}else if(task.RemindMode==(byte)2){
					Calendar cal=Calendar.getInstance();
					cal.setTime(task.RemindTime);
					int currentWeek=cal.get(Calendar.DAY_OF_WEEK)-1;
					// Unlike addTaskAlarm, Sunday stays 0 here. Rule days are mapped so Sunday is
					// 7, so on a Sunday every rule day is greater and the same-week branch is
					// taken.
					int dangqian=cal.get(Calendar.DAY_OF_WEEK)-1;
					
					RemindRule remind=HttpUtil.gson.fromJson(task.RemindRule, RemindRule.class);//得到提醒的规则
					int[]days = CommonUtil.sort(remind.Days);//把提醒规则中的天数排序
					for(int i=0;i<days.length;i++)if(days[i]==0)days[i]=7;//星期天排在星期六之后, 与下面从周一起算的偏移一致
					Arrays.sort(days);
					// Both arms pick the first rule day strictly after dangqian, so the
					// past/future test does not change the choice. With days {2,4} and a Tuesday
					// RemindTime, the result is 4. With a Thursday RemindTime, the loop falls back
					// to 2.
					for(int i=0;i<days.length;i++){				
						
						if(task.RemindTime.getTime()>System.currentTimeMillis()){//如果预设时间在当前时间之后
							if(days[i]>dangqian){							
								currentWeek=days[i];
						    	break;
							}else{
								currentWeek=days[0];
							}
							
							
						}else{//如果预设时间在当前时间之前
							if(days[i]>dangqian){							
								currentWeek=days[i];
								break;
							}else{
								currentWeek=days[0];
							}
								
						}
					
					}
					
					// A weekday on or before the RemindTime weekday rolls into a later week. A later
					// weekday stays in the same week.
					if(currentWeek<=(cal.get(Calendar.DAY_OF_WEEK)-1)){
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd  HH:mm");
							
							Date date=getNextMonday();
							
							String s=sdf.format(date);							
							
							Calendar cal2=Calendar.getInstance();
							cal2.setTime(date);
							
							//按提醒频率顺延若干周
							cal2.add(Calendar.DAY_OF_MONTH, ((remind.Frequency-1)*7));
							// Year, month and day are set one by one, so RemindTime's hour and
							// minute survive on the new date.
							cal.set(Calendar.YEAR, cal2.get(Calendar.YEAR));
							cal.set(Calendar.MONTH, cal2.get(Calendar.MONTH));
							cal.set(Calendar.DAY_OF_MONTH, cal2.get(Calendar.DAY_OF_MONTH));
														
							// Converts the Monday-based 1 to 7 day into a 0 to 6 offset from that
							// Monday, as in addTaskAlarm.
							if((currentWeek-1)==-1){
								currentWeek=6;
							}else{
								currentWeek-=1;
							}							
							
							cal.add(Calendar.DAY_OF_WEEK, (currentWeek));//星期天是从0开始的，所以所有的星期都减去1
							
							task.RemindTime=cal.getTime();
							
							String s1=sdf.format(task.RemindTime);
							Log.i("AlarmUtil", "\ufffd\ufffd\ufffd\ufffd\ufffd\u8da8\ufffd\ufffd\u02b1\ufffd\ufffd\ufffd\u01e3\ufffd-------"+s1);
						
					}else{//所选的星期几不小于当前星期
						cal.setTime(task.RemindTime);
						// A later weekday in the same week: Monday (1) with Thursday (4) chosen
						// adds 3 days.
						int day=currentWeek-(cal.get(Calendar.DAY_OF_WEEK)-1);
						cal.add(Calendar.DAY_OF_WEEK,day);
						task.RemindTime=cal.getTime();
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd  HH:mm");
						String s=sdf.format(task.RemindTime);
						Log.i("AlarmUtil", "\ufffd\ufffd\ufffd\ufffd\ufffd\u8da8\ufffd\ufffd\u02b1\ufffd\ufffd\ufffd\u01e3\ufffd-------"+s);
							
					}
					//结束  然后设置闹钟
					
					Intent alarmIntent = new Intent(mContext, MelreVioReceiver.class);
					alarmIntent.putExtra("task_id", "" + task.RowId);
					alarmIntent.putExtra("alarm_content", task.Body);
					alarmIntent.putExtra("alarm_title", task.Body.split("\n")[0]+":\ufffd\ufffd\ufffd\ufffd");
					alarmIntent.setAction("com.rajasoft.melrevio.action.Alarm");
					alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, task.RowId.hashCode(),
							alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(mContext.ALARM_SERVICE);
					alarmManager.set(AlarmManager.RTC_WAKEUP, task.RemindTime.getTime(),
							pendingIntent);
					task.RowVersion=new Date();
					try {
						DataHelper.get(mContext).getTaskDao().update(task);
					} catch (SQLException e) {
						e.printStackTrace();
					}			
						
				}else if(task.RemindMode==(byte)3){
					Calendar cal=Calendar.getInstance();
					cal.setTime(task.RemindTime);
					int currentdate=cal.get(Calendar.DAY_OF_MONTH);
					int dangqian=cal.get(Calendar.DAY_OF_MONTH);
					if(dangqian==cal.getActualMaximum(Calendar.DAY_OF_MONTH))dangqian=32;//当月最后一天记为32
					
					RemindRule remind=HttpUtil.gson.fromJson(task.RemindRule, RemindRule.class);//得到提醒的规则
					int[]days = CommonUtil.sort(remind.Days);//把提醒规则中的天数排序
					for(int i=0;i<days.length;i++)if(days[i]==0)days[i]=32;//最后一天(0)记为32, 排在所有日期之后
					Arrays.sort(days);
					for(int i=0;i<days.length;i++){				
						
						// Strictly later days only, regardless of whether RemindTime has passed. A
						// RemindTime on the rule day itself therefore rolls over to a later month.
						if(days[i]>dangqian){							
							currentdate=days[i];
					    	break;
						}else{
							currentdate=days[0];
						}						
					
					}
					
					if(currentdate<=dangqian){//所选日期不大于当前日期时顺延到之后的月份
							
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd  HH:mm");
							Date date=getNextMonthFirst();//获取下个月
							String s=sdf.format(date);								
							Calendar cal2=Calendar.getInstance();
							cal2.setTime(date);
							// Frequency 1 stays on next month's first day and Frequency 3 moves
							// two months further. For example, days {10}, Frequency 2, today in
							// June and RemindTime Jun 10 give Aug 1, then Aug 10.
							cal2.add(Calendar.MONTH, (remind.Frequency-1));
							cal.set(Calendar.YEAR, cal2.get(Calendar.YEAR));
							cal.set(Calendar.MONTH, cal2.get(Calendar.MONTH));
							cal.set(Calendar.DAY_OF_MONTH, cal2.get(Calendar.DAY_OF_MONTH));
							// 32 (the last day) gives the month's last day.
							cal.add(Calendar.DAY_OF_MONTH, (Math.min(currentdate,cal.getActualMaximum(Calendar.DAY_OF_MONTH))-1));//从1号起加上所选日期减一的天数
							task.RemindTime=cal.getTime();						
							String s1=sdf.format(task.RemindTime);
							Log.i("AlarmUtil", "\ufffd\ufffd\ufffd\ufffd\ufffd\u8da8\ufffd\ufffd\u02b1\ufffd\ufffd\ufffd\u01e3\ufffd-------"+s1);
						
					}else{//所选的日期不小于当前日期
						cal.setTime(task.RemindTime);
						// The min with the month's length turns 32 into the real last day, such as
						// 30 in April.
						int day=Math.min(currentdate,cal.getActualMaximum(Calendar.DAY_OF_MONTH))-cal.get(Calendar.DAY_OF_MONTH);
						cal.add(Calendar.DAY_OF_MONTH,day);
						task.RemindTime=cal.getTime();
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd  HH:mm");
						String s=sdf.format(task.RemindTime);
						Log.i("AlarmUtil", "\ufffd\ufffd\ufffd\ufffd\ufffd\u8da8\ufffd\ufffd\u02b1\ufffd\ufffd\ufffd\u01e3\ufffd-------"+s);					
					}
					//结束  然后设置闹钟
					
					Intent alarmIntent = new Intent(mContext, MelreVioReceiver.class);
					alarmIntent.putExtra("task_id", "" + task.RowId);
					alarmIntent.putExtra("alarm_content", task.Body);
					alarmIntent.putExtra("alarm_title", task.Body.split("\n")[0]+":\ufffd\ufffd\ufffd\ufffd");
					alarmIntent.setAction("com.rajasoft.melrevio.action.Alarm");
					alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, task.RowId.hashCode(),
							alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(mContext.ALARM_SERVICE);
					alarmManager.set(AlarmManager.RTC_WAKEUP, task.RemindTime.getTime(),
							pendingIntent);
					task.RowVersion=new Date();
					try {
						DataHelper.get(mContext).getTaskDao().update(task);
					} catch (SQLException e) {
						e.printStackTrace();
					}			
						
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}	
		
	}
	/**
	 * Needs a non-null task with non-null Body and RowId, since both are dereferenced. It matches
	 * the armed alarm by component, action and request code; Intent matching ignores extras.
	 */
	public void removeTaskAlarm(Task task) {
		Intent alarmIntent = new Intent(mContext, MelreVioReceiver.class);
		alarmIntent.putExtra("task_id", "" + task.RowId);
		alarmIntent.putExtra("alarm_content", task.Body);
		alarmIntent.putExtra("alarm_title", task.Body.split("\n")[0]+":\ufffd\ufffd\ufffd\ufffd");
		alarmIntent.setAction("com.rajasoft.melrevio.action.Alarm");
		alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_CANCEL_CURRENT cancels any existing PendingIntent in that slot and returns a fresh
		// one. The cancel call then removes the alarm registered with the matching PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, task.RowId.hashCode(),
				alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(mContext.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}
	
	//增加每日重复的闹钟
		public void addSetAlarm(Calendar cal,String content,int signSetId) {
			//增加之前先取消,防止重复
			removeSetAlarm(content,signSetId);			
					
			// A time still ahead is used as the first trigger. Otherwise cal is moved 24 hours on,
			// so today 08:00 checked at 09:30 first fires tomorrow at 08:00. The caller's Calendar
			// is modified in place.
			if(cal.getTimeInMillis()>System.currentTimeMillis()){
				Intent alarmIntent = new Intent(mContext, MelreVioReceiver.class);
				alarmIntent.putExtra("alarm_id", signSetId);
				alarmIntent.putExtra("alarm_content", content);
				alarmIntent.putExtra("alarm_title", "\ufffd\ufffd\ufffd\ufffd+:\ufffd\ufffd\ufffd\ufffd");
				alarmIntent.setAction("com.rajasoft.melrevio.action.SetAlarm");
				alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, signSetId,
						alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(mContext.ALARM_SERVICE);
				// setRepeating re-fires every INTERVAL_DAY after the first trigger, so no
				// re-arming is needed here, unlike the task alarms.
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);				
				
			}else{
				//如果已经超过当前时间，就24小时后出现
				cal.add(Calendar.HOUR_OF_DAY, 24);
				Intent alarmIntent = new Intent(mContext, MelreVioReceiver.class);
				alarmIntent.putExtra("alarm_id", signSetId);
				alarmIntent.putExtra("alarm_content", content);
				alarmIntent.putExtra("alarm_title", "\ufffd\ufffd\ufffd\ufffd+:\ufffd\ufffd\ufffd\ufffd");
				alarmIntent.setAction("com.rajasoft.melrevio.action.SetAlarm");
				alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, signSetId,
						alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(mContext.ALARM_SERVICE);
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);				
				
			}		
			
		}
		
		
		
		/**
		 * Cancels the daily alarm for signSetId by rebuilding its action and request code.
		 * alarm_id is put as a string here but as an int in addSetAlarm; extras do not affect the
		 * match.
		 */
		public void removeSetAlarm(String content,int signSetId) {
			Intent alarmIntent = new Intent(mContext, MelreVioReceiver.class);
			alarmIntent.putExtra("alarm_id", ""+signSetId);
			alarmIntent.putExtra("alarm_content", content);
			alarmIntent.putExtra("alarm_title", "\ufffd\ufffd\ufffd\ufffd+:\ufffd\ufffd\ufffd\ufffd");
			alarmIntent.setAction("com.rajasoft.melrevio.action.SetAlarm");
			alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, signSetId,
					alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(mContext.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);	
		}
	
	//获取当前日期的下一周的周一的日期
	public Date getNextMonday(){
		int mondayPlus = getMondayPlus();
		GregorianCalendar currentDate = new GregorianCalendar();
		// Adds mondayPlus plus 7 days to today, not to any task time. On a Wednesday that is -2+7
		// = 5 days, giving the coming Monday. On a Sunday it is -6+7 = 1 day. The time of day is
		// the current time.
		currentDate.add(GregorianCalendar.DATE, mondayPlus+7);		
		// Keeps the current time of day. The weekly branches overwrite only year, month and day
		// from this value.
		Date monday = currentDate.getTime();
		return monday;
	}
	
	 /**
     * @return 从今天到本周一相差的天数
      */
     private int getMondayPlus() {
         // Reads today's weekday from the default locale and time zone Calendar.
         Calendar cd = Calendar.getInstance();
         int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK)-1;       //获得今天是一周的第几天，星期日为0，星期一为1......
         if(dayOfWeek == 0){
             return -6;
         }else{
             // With Sunday as 0, the result is 0 on Monday, -1 on Tuesday and -5 on Saturday. On a
             // Sunday it is -6, since the current week began on the Monday before.
             return 1 - dayOfWeek;
         }
     }
     
     //获得下个月的第一天
     public Date getNextMonthFirst(){
    	  SimpleDateFormat DURATION_FORMAT = new SimpleDateFormat("yyyy-MM-dd");    	
    	  Calendar lastDate = Calendar.getInstance();   	    	 
    	  
    	  // The month is added before the day is set, so Jan 31 becomes Feb 28 or 29 through
    	  // Calendar's clamping, and then Feb 1. The time of day is still the current time.
    	  lastDate.add(Calendar.MONTH, 1);    
    	  lastDate.set(Calendar.DATE,1);   
    	  // Copies the Calendar's millisecond value into a new Date for the caller.
    	  Date date=new Date();
    	  date.setTime(lastDate.getTimeInMillis());
    	
    	return date;    
         
     }
     
   //获取当月的最后一天
     public Calendar getDefaultDay(){
         SimpleDateFormat DURATION_FORMAT = new SimpleDateFormat("yyyy-MM-dd");    	
    	  Calendar lastDate = Calendar.getInstance();
    	   
    	  // Setting day 1 before adding a month avoids clamping. Jan 31 becomes Jan 1, then Feb 1,
    	  // and minus one day gives Jan 31. The returned Calendar keeps the current time of day.
    	  lastDate.set(Calendar.DATE,1);//设为当前月的1号
    	  lastDate.add(Calendar.MONTH,1);//加一个月，变为下月的1号
    	  lastDate.add(Calendar.DATE,-1);//减一天，即当月最后一天
         
         return lastDate;
     }
}
