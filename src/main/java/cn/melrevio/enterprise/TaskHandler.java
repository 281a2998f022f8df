package cn.melrevio.enterprise;

import java.util.List;

import android.content.Context;
import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enterprise.util.AlarmUtil;

/**
 * 任务处理: 程序启动时重新设置本地任务的提醒
 */
public class TaskHandler {

	private static TaskHandler taskHandler = null;
	private Context mContext;

	public synchronized static TaskHandler getInstance() {
		if (taskHandler == null) {
			taskHandler = new TaskHandler();
		}
		return taskHandler;
	}

	public void init(Context applicationContext) {
		mContext = applicationContext;
		new Thread() {
			public void run() {
				// 未登录时没有需要提醒的任务
				if (DataHelper.get(mContext).getAccount() == null) {
					return;
				}
				AlarmUtil alarmUtil = AlarmUtil.getInstance(mContext);
				List<Task> tasks = alarmUtil.getTaskAlarms();
				if (tasks != null) {
					for (Task task : tasks) {
						// 已经响过的一次性提醒没有规则可推算下一次, 不再设置
						if (task.RemindTime == null || (task.RemindRule == null
								&& task.RemindTime.getTime() < System.currentTimeMillis())) {
							continue;
						}
						alarmUtil.addTaskAlarm(task);
					}
				}
			}
		}.start();
	}
}
