/*
 * Binds a list of Task records to swipeable list rows and turns taps on each row's action buttons
 * into task status changes. fillValues takes the row's task and asks CommonUtil.getProcess for the
 * action codes allowed for the current account. The number of codes returned sets how many buttons
 * show (one, two or three) and their labels; the row also gets a colored priority badge, an avatar
 * cached by executor id and the first line of the body. A tap posts message 201 to the static
 * handler of the activity chosen by isSearch. A worker thread then calls HttpUtil to change or
 * delete the task, updates the local DAO and posts message 200. Rows whose Body equals a fixed
 * marker string are drawn as month/year headers instead of tasks.
 */
package cn.melrevio.enterprise.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrevio.enerprise.model.Attachment;
import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.activity.CompletedActivity;
import cn.melrevio.enterprise.activity.HavegiveActivity;
import cn.melrevio.enterprise.activity.PriorityActivity;
import cn.melrevio.enterprise.activity.TaskReceivedProcessingActivity;
import cn.melrevio.enterprise.activity.TaskStatusActivity;
import cn.melrevio.enterprise.ui.CircularImage;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.CommonUtil;
import cn.melrevio.enterprise.util.HttpUtil;
import cn.melrevio.enterprise.view.BaseSwipehomeAdapter;
import cn.melrevio.enterprise.view.SwipeLayout;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 接收的任务主页面的adapter
 */
public class TaskReceivedhomeAdapter extends BaseSwipehomeAdapter {

	private Context context;
	/**
	 * Holds the same list object passed to the constructor or to refresh(List), so changes the
	 * caller makes to it show after a refresh; getCount treats null as empty.
	 */
	private List<Task> tasks;
	/**
	 * Listeners stored by setTaskOk, setTaskAgain and setTaskDelete at the end of the class.
	 */
	TaskOK ok;
	/**
	 * Both formats are recreated on every fillValues call: taskDateFormat gives the month number
	 * without padding, taskDateFormatNew the four-digit year.
	 */
	SimpleDateFormat taskDateFormatNew;
	SimpleDateFormat taskDateFormat;
	TaskAgain again;
	TaskDelete delete;
	static int count = 0;

	/**
	 * Avatar cache keyed by the executor id as text. fillValues fills it and mapQC empties it, so
	 * an executor's avatar is loaded once until the cache is cleared.
	 */
	HashMap<String, Bitmap> map = new HashMap();
	/**
	 * Current account id as text, passed to CommonUtil.getProcess together with the task's creator
	 * and executor ids.
	 */
	private String myId;
	/**
	 * Picks the screen this adapter serves and so which activity handler gets messages: 0
	 * processing, 1 all tasks, 2 completed, 3 assigned, 4 priority, 5 deleted, as the inline
	 * comments in fillValues name them. Value 3 also hides okText.
	 */
	int isSearch = 0;

	/**
	 * Stores the caller's list itself, replacing the empty ArrayList made just before. myId is
	 * read once from the stored account, so a different account needs a new adapter.
	 */
	public TaskReceivedhomeAdapter(Context context, List<Task> tasks,
			int isSearch) {
		this.context = context;
		this.tasks = new ArrayList<Task>();
		this.tasks = tasks;
		this.isSearch = isSearch;
		myId = DataHelper.get(context).getAccount().getAccountId() + "";
	}

	/**
	 * Swaps in a new list and redraws. The no-argument refresh() only redraws, for a list changed
	 * in place.
	 */
	public void refresh(List<Task> tasks) {
		this.tasks = tasks;
		notifyDataSetChanged();
	}

	/**
	 * After clearing, the next bind of each row fetches its avatar again through AvatarUtil.
	 */
	public void mapQC() {
		map.clear();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tasks == null ? 0 : tasks.size();
	}

	@Override
	public Object getItem(int position) {
		// No bounds or null check: position must be below getCount().
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so the same task gets a different id after the list is reordered.
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every row uses the same SwipeLayout id; fillValues uses it to find the layout it closes
		// after a button tap.
		return R.id.swipe;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		// Inflated without a parent, so the layout's root layout params are not applied here;
		// content is filled later by fillValues.
		ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.item_home_processing_task, null);
		return view;
	}

	/**
	 * Named slots for a row's views. fillValues looks its views up with findViewById on each call.
	 */
	public static class ViewHolder {
		public CircularImage avatar;// 头像
		public ImageView stateImage;// 任务当前的状态背景
		public TextView teamName;// 团队名字
		public TextView body;// 任务内容
		public TextView accessoryText;// 附件个数
		public ImageView memberImage;
		public TextView memberText;
		public LinearLayout timeLL;
		public TextView timeYYYY;
		public TextView timeMM;
		public LinearLayout bodyLL;
		public LinearLayout youLL;
		public TextView okText;
		public TextView deleteText;
		public ImageView accessoryImage;
		public View view;
		public ImageView naozhongImage;

	}

	/**
	 * Binds one recycled row, so every visibility and text must be set again on each call or the
	 * row keeps values from the task it showed before. The status array and task are captured by
	 * the click listeners set at the end.
	 */
	@Override
	public void fillValues(final int position, View convertView) {

		final SwipeLayout swipeLayout = (SwipeLayout) (convertView
				.findViewById(getSwipeLayoutResourceId(position)));

		final LinearLayout timeLL = (LinearLayout) convertView
				.findViewById(R.id.home_time_ll);
		final LinearLayout bodyLL = (LinearLayout) convertView
				.findViewById(R.id.home_body_ll);
		final LinearLayout youLL = (LinearLayout) convertView
				.findViewById(R.id.ll_menu_okanddelete);

		final TextView timeMM = (TextView) convertView
				.findViewById(R.id.home_time_text_mm);
		final TextView timeYYYY = (TextView) convertView
				.findViewById(R.id.home_time_text_yyyy);
		final TextView okText = (TextView) convertView
				.findViewById(R.id.ll_menu_ok);
		final TextView deleteText = (TextView) convertView
				.findViewById(R.id.ll_menu_delete);
		final TextView threeText = (TextView) convertView
				.findViewById(R.id.ll_menu_three);

		CircularImage avatar = (CircularImage) convertView
				.findViewById(R.id.item_new_processing_task_avatar);
		TextView body = (TextView) convertView
				.findViewById(R.id.item_new_processing_task_avatar_body);
		TextView stateText = (TextView) convertView
				.findViewById(R.id.item_new_processing_task_avatar_stateImage);

		// "M" gives the month without padding: a StatusTime in March becomes "3", shown as "3月/".
		taskDateFormat = new SimpleDateFormat("M", Locale.getDefault());
		taskDateFormatNew = new SimpleDateFormat("yyyy", Locale.getDefault());

		// okText's final visibility is decided in steps. It is shown here and hidden for isSearch
		// 3, then changed by the marker check and the action count. The creator/executor check
		// near the end of the method has the last word.
		okText.setVisibility(View.VISIBLE);

		/**
		 * 如果是指派给
		 */
		if (isSearch == 3) {
			okText.setVisibility(View.GONE);
		}

		deleteText.setVisibility(View.VISIBLE);

		// 顶部时间
		timeLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Returning false lets the view's normal touch handling, and so the click listener above,
		// still run.
		timeLL.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// With an empty list nothing is bound and the row keeps its old content.
		if (tasks.size() > 0) {
			final Task task = tasks.get(position);

			// A Body exactly equal to this marker makes the row a month header: only the time
			// strip shows, and both buttons and the task body are hidden.
			if (task.Body.equals("WaNgPeNgChEnG")) {
				okText.setVisibility(View.GONE);
				deleteText.setVisibility(View.GONE);
				timeLL.setVisibility(View.VISIBLE);
				timeMM.setText(taskDateFormat.format(task.StatusTime) + "月/");
				timeYYYY.setText(taskDateFormatNew.format(task.StatusTime) + "");
				bodyLL.setVisibility(View.GONE);
				youLL.setVisibility(View.GONE);
			} else {
				// Normal rows still fill the time texts but keep the strip hidden.
				timeLL.setVisibility(View.GONE);
				timeMM.setText(taskDateFormat.format(task.StatusTime) + "月/");
				timeYYYY.setText(taskDateFormatNew.format(task.StatusTime) + "");
				bodyLL.setVisibility(View.VISIBLE);
				youLL.setVisibility(View.VISIBLE);
			}

			// Action codes for this task and account. The array length decides how many buttons
			// show; status[0], status[1] and status[2] are later read by the okText, deleteText
			// and threeText threads respectively.
			final int[] status = CommonUtil.getProcess(
					tasks.get(position).StatusCode, tasks.get(position)
							.CreatorId
							+ "", tasks.get(position).ExecutorId + "",
					myId);

			// A null result leaves the buttons as set above.
			if (status != null) {
				// One code: only okText shows, labelled from status[0]. A code with no case here
				// keeps the label the recycled row had.
				if (status.length == 1) {
					okText.setVisibility(View.VISIBLE);
					deleteText.setVisibility(View.GONE);
					threeText.setVisibility(View.GONE);
					if (status[0] == 1) {
						okText.setText(context
								.getResources()
								.getString(
										R.string.TaskRecrivedAdapter_status1));
					} else if (status[0] == 3) {
						okText.setText(context
								.getResources()
								.getString(
										R.string.TaskRecrivedAdapter_status3));
					} else if (status[0] == 4) {
						okText.setText(context
								.getResources()
								.getString(
										R.string.TaskRecrivedAdapter_status4));
					} else if (status[0] == 6) {
						okText.setText(context
								.getResources()
								.getString(
										R.string.TaskRecrivedAdapter_status6));
					} else if (status[0] == 7) {
						okText.setText(context
								.getResources()
								.getString(
										R.string.TaskRecrivedAdapter_status7));
					} else if (status[0] == 8) {
						okText.setText(context
								.getResources()
								.getString(
										R.string.TaskRecrivedAdapter_status8));
					} else if (status[0] == 10) {
						okText.setText(context
								.getResources()
								.getString(
										R.string.TaskRecrivedAdapter_status10));
					} else if (status[0] == 11) {
						okText.setText(context
								.getResources()
								.getString(
										R.string.TaskRecrivedAdapter_status11));
					}
				} else if (status.length == 2) {
					// Two codes: okText is labelled from status[0] and deleteText from status[1].
					// deleteText has labels only for codes 2, 4, 5 and 9.
					okText.setVisibility(View.VISIBLE);
					deleteText.setVisibility(View.VISIBLE);
					threeText.setVisibility(View.GONE);
					if (status[0] == 1) {
						okText.setText(context
								.getResources()
								.getString(
										R.string.TaskRecrivedAdapter_status1));
					} else if (status[0] == 3) {
						okText.setText(context
								.getResources()
								.getString(
										R.string.TaskRecrivedAdapter_status3));
					} else if (status[0] == 4) {
						okText.setText(context
								.getResources()
								.getString(
										R.string.TaskRecrivedAdapter_status4));
					} else if (status[0] == 6) {
						okText.setText(context
								.getResources()
								.getString(
										R.string.TaskRecrivedAdapter_status6));
					} else if (status[0] == 7) {
						okText.setText(context
								.getResources()
								.getString(
										R.string.TaskRecrivedAdapter_status7));
					} else if (status[0] == 8) {
						okText.setText(context
								.getResources()
								.getString(
										R.string.TaskRecrivedAdapter_status8));
					} else if (status[0] == 10) {
						okText.setText(context
								.getResources()
								.getString(
										R.string.TaskRecrivedAdapter_status10));
					} else if (status[0] == 11) {
						okText.setText(context
								.getResources()
								.getString(
										R.string.TaskRecrivedAdapter_status11));
					}
					if (status[1] == 4) {
						deleteText.setText(context
								.getResources()
								.getString(
										R.string.TaskRecrivedAdapter_status4));
					} else if (status[1] == 5) {
						deleteText.setText(context
								.getResources()
								.getString(
										R.string.TaskRecrivedAdapter_status5));
					} else if (status[1] == 9) {
						deleteText.setText(context
								.getResources()
								.getString(
										R.string.TaskRecrivedAdapter_status9));
					} else if (status[1] == 2) {
						deleteText.setText(context
								.getResources()
								.getString(
										R.string.TaskRecrivedAdapter_status2));
					}
				} else if (status.length == 3) {
					// Three codes: the labels are fixed to the status8, status9 and status4
					// strings without reading the array. Each button's thread still reads its own
					// entry to pick the new status.
					okText.setVisibility(View.VISIBLE);
					deleteText.setVisibility(View.VISIBLE);
					threeText.setVisibility(View.VISIBLE);
					okText.setText(context.getResources().getString(
							R.string.TaskRecrivedAdapter_status8));
					deleteText.setText(context.getResources().getString(
							R.string.TaskRecrivedAdapter_status9));
					threeText.setText(context.getResources().getString(
							R.string.TaskRecrivedAdapter_status4));
				}
			}

			// On a miss the avatar is loaded and stored under the executor id; on a hit the stored
			// bitmap is reused. The key is the id joined to an empty string, so a null ExecutorId
			// becomes the key "null".
			if (map.get(task.ExecutorId + "") != null) {
				avatar.setImageBitmap(map.get(task.ExecutorId + ""));
			} else {
				avatar.setImageBitmap(AvatarUtil.getAvatar(context,
						task.ExecutorId + ""));
				map.put(task.ExecutorId + "",
						AvatarUtil.getAvatar(context,
								task.ExecutorId + ""));
			}
			// Shows only the first line of the trimmed body: "  Call supplier\nthen report  " is
			// shown as "Call supplier".
			if (task.Body.trim().split("\n").equals("")) {
				body.setText("");
			} else if (task.Body.trim().split("\n") == null) {
				body.setText("");
			} else {
				body.setText(task.Body.trim().split("\n")[0]);
			}

			// Priority picks the badge color: 1.0 gray, 1.5 yellow, any other value red. A null
			// Priority leaves the recycled badge unchanged.
			if (task.Priority != null) {
				if (task.Priority == 1.0) {
					stateText.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.shape_hui));
					stateText.setTextColor(context.getResources().getColor(
							R.color.textgray));

					// Status text mapping, the same in all three color branches: 0→status_task0,
					// 5→status_task3, 10→status_task1, 90→status_task2, 100→status_task4,
					// 101→status_task6. Other codes keep the previous text.
					if (task.StatusCode == 0) {
						stateText.setText(context.getResources().getString(
								R.string.status_task0));
					} else if (task.StatusCode == 5) {
						stateText.setText(context.getResources().getString(
								R.string.status_task3));
					} else if (task.StatusCode == 10) {
						stateText.setText(context.getResources().getString(
								R.string.status_task1));
					} else if (task.StatusCode == 90) {
						stateText.setText(context.getResources().getString(
								R.string.status_task2));
					} else if (task.StatusCode == 100) {
						stateText.setText(context.getResources().getString(
								R.string.status_task4));
					} else if (task.StatusCode == 101) {
						stateText.setText(context.getResources().getString(
								R.string.status_task6));
					}
				} else if (task.Priority == 1.5) {
					stateText.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.shape_yellow));
					stateText.setTextColor(context.getResources().getColor(
							R.color.yellow));

					if (task.StatusCode == 0) {
						stateText.setText(context.getResources().getString(
								R.string.status_task0));
					} else if (task.StatusCode == 5) {
						stateText.setText(context.getResources().getString(
								R.string.status_task3));
					} else if (task.StatusCode == 10) {
						stateText.setText(context.getResources().getString(
								R.string.status_task1));
					} else if (task.StatusCode == 90) {
						stateText.setText(context.getResources().getString(
								R.string.status_task2));
					} else if (task.StatusCode == 100) {
						stateText.setText(context.getResources().getString(
								R.string.status_task4));
					} else if (task.StatusCode == 101) {
						stateText.setText(context.getResources().getString(
								R.string.status_task6));
					}
				} else {
					stateText.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.shape_red));
					stateText.setTextColor(context.getResources().getColor(
							R.color.red));
					if (task.StatusCode == 0) {
						stateText.setText(context.getResources().getString(
								R.string.status_task0));
					} else if (task.StatusCode == 5) {
						stateText.setText(context.getResources().getString(
								R.string.status_task3));
					} else if (task.StatusCode == 10) {
						stateText.setText(context.getResources().getString(
								R.string.status_task1));
					} else if (task.StatusCode == 90) {
						stateText.setText(context.getResources().getString(
								R.string.status_task2));
					} else if (task.StatusCode == 100) {
						stateText.setText(context.getResources().getString(
								R.string.status_task4));
					} else if (task.StatusCode == 101) {
						stateText.setText(context.getResources().getString(
								R.string.status_task6));
					}
				}
			}

			// Final rule for okText on normal rows: it shows only when the current account is the
			// task's creator or executor, and stays hidden for isSearch 3 even then.
			if (!task.Body.equals("WaNgPeNgChEnG")) {
				// 任务接收和指派给
				if (task.CreatorId.intValue() == DataHelper.get(context).getAccount()
						.getAccountId()
						|| task.ExecutorId.intValue() == DataHelper.get(context)
								.getAccount().getAccountId()) {
					okText.setVisibility(View.VISIBLE);
					if (isSearch == 3) {
						okText.setVisibility(View.GONE);
					}

				} else {
					okText.setVisibility(View.GONE);
				}
			}

			// Runs the action in status[0]. The listener captures the task and status array from
			// this bind, so it acts on the task shown when the row was last bound.
			okText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A 201 message is sent as soon as the button is tapped, before any network
					// work. A 200 message follows from the worker thread only on success. For the
					// 已完成 and 已指派 screens, arg1 carries the row position (for 全部任务, in 200).
					final Message message = new Message();
					message.what = 201;
					if (isSearch == 0) {// 正在处理
						TaskReceivedProcessingActivity.handler
								.sendMessage(message);
					} else if (isSearch == 1) {// 全部任务
						TaskStatusActivity.handler.sendMessage(message);
					} else if (isSearch == 2) {// 已完成
						message.arg1 = position;
						CompletedActivity.handler.sendMessage(message);
					} else if (isSearch == 3) {// 已指派
						message.arg1 = position;
						HavegiveActivity.handler.sendMessage(message);
					} else if (isSearch == 4) {// 双优先级
						PriorityActivity.handler.sendMessage(message);
					} else if (isSearch == 5) {// 已删除
						message.arg1 = position;
						message.arg2 = task.StatusCode;
					}
					// Server and database calls run on a new thread; their outcome reaches the
					// screen only through the 200 message.
					new Thread(new Runnable() {

						// Stays 0 when status[0] matches no case below, so changeStatus is then
						// sent 0.
						int st;

						@Override
						public void run() {
							// Maps the action code to the StatusCode sent to the server: 1→10,
							// 2→5, 3→100 or 90, 4→101, 5→0, 6→90, 7→10, 8→100, 9→10, 10→0.
							if (status[0] == 1) {// 接受，改为待办
								st = 10;
							} else if (status[0] == 2) {// 拒绝，改为拒绝
								st = 5;
							} else if (status[0] == 3) {// 完成，改为已共享汇报或待反馈
								// Null-safe id comparison. With creator 7 and executor 7 the
								// result is 100; with creator 7 and executor 9 it is 90. Both ids
								// null also counts as equal, giving 100.
								if (task.ExecutorId != null ? task.ExecutorId
										.equals(task.CreatorId)
										: task.CreatorId == null) {
									st = 100;
								} else {
									st = 90;
								}
							} else if (status[0] == 4) {// 删除，改为相应的状态
								st = 101;
							} else if (status[0] == 5) {// 设为待審，改為在待審中
								st = 0;
							} else if (status[0] == 6) {// 不同意，改為待反饋
								st = 90;
							} else if (status[0] == 7) {// 拒绝，改为激活
								st = 10;
							} else if (status[0] == 8) {// 完成，改为已共享汇报或待反馈
								st = 100;
							} else if (status[0] == 9) {// 拒绝，改为激活
								st = 10;
							} else if (status[0] == 10) {// 设为待修改，改為在待修改中
								st = 0;
							}
							// Code 11 bypasses the status change: the task is deleted on the
							// server first, then its local attachments and the task row are
							// removed.
							if (status[0] == 11) {// 删除任务及其附件
								int result = HttpUtil
										.deleteTask(context, task.TaskId);
								// A result of -1 skips all local changes and the 200 message; any
								// other value goes ahead.
								if (-1 != result) {
									try {
										// Finds every attachment whose TaskId column matches this
										// task and removes them in one DAO call, before deleting
										// the task itself.
										List<Attachment> attachments = DataHelper
												.get(context)
												.getAttachmentDao()
												.queryBuilder()
												.where()
												.eq("TaskId", task.TaskId)
												.query();
										if (attachments != null) {
											DataHelper.get(context)
													.getAttachmentDao()
													.delete(attachments);
										}

										DataHelper.get(context).getTaskDao()
												.delete(task);

									} catch (SQLException e) {
										e.printStackTrace();
									}
									// Built after the try block, so the 200 message goes out even
									// if a local delete threw SQLException. arg1 carries the
									// position only for screens 1 to 3.
									Message message = new Message();
									message.what = 200;
									if (isSearch == 0) {// 正在处理
										TaskReceivedProcessingActivity.handler
												.sendMessage(message);
									} else if (isSearch == 1) {// 全部任务
										message.arg1 = position;
										TaskStatusActivity.handler
												.sendMessage(message);
									} else if (isSearch == 2) {// 已完成
										message.arg1 = position;
										CompletedActivity.handler
												.sendMessage(message);
									} else if (isSearch == 3) {// 已指派
										message.arg1 = position;
										HavegiveActivity.handler
												.sendMessage(message);
									} else if (isSearch == 4) {// 双优先级
										PriorityActivity.handler
												.sendMessage(message);
									} else if (isSearch == 5) {// 已删除
									}
								}

							} else {
								// Other codes send the new status to the server, then copy it into
								// the local task.
								int result = HttpUtil.changeStatus(context,
										task.TaskId, st);
								if (-1 != result) {
									try {

										// Narrowed to a byte. Every code in the table, up to 101,
										// fits the byte range of -128 to 127.
										task.StatusCode = (byte) st;
										DataHelper.get(context).getTaskDao()
												.update(task);

										// Inside the try, so a failed DAO update suppresses the
										// 200 message although the server was already changed.
										Message message = new Message();
										message.what = 200;
										if (isSearch == 0) {// 正在处理
											TaskReceivedProcessingActivity.handler
													.sendMessage(message);
										} else if (isSearch == 1) {// 全部任务
											message.arg1 = position;
											TaskStatusActivity.handler
													.sendMessage(message);
										} else if (isSearch == 2) {// 已完成
											message.arg1 = position;
											CompletedActivity.handler
													.sendMessage(message);
										} else if (isSearch == 3) {// 已指派
											message.arg1 = position;
											HavegiveActivity.handler
													.sendMessage(message);
										} else if (isSearch == 4) {// 双优先级
											PriorityActivity.handler
													.sendMessage(message);
										} else if (isSearch == 5) {// 已删除
										}
									} catch (SQLException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}).start();

					// Closes the swipe menu at once, without waiting for the thread to finish.
					swipeLayout.close();
				}

			});
			// Same flow as okText, but reads status[1] and has no delete-task branch, so every
			// code goes through changeStatus.
			deleteText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Message message = new Message();
					message.what = 201;
					if (isSearch == 0) {// 正在处理
						TaskReceivedProcessingActivity.handler
								.sendMessage(message);
					} else if (isSearch == 1) {// 全部任务
						TaskStatusActivity.handler.sendMessage(message);
					} else if (isSearch == 2) {// 已完成
						message.arg1 = position;
						CompletedActivity.handler.sendMessage(message);
					} else if (isSearch == 3) {// 已指派
						message.arg1 = position;
						HavegiveActivity.handler.sendMessage(message);
					} else if (isSearch == 4) {// 双优先级
						PriorityActivity.handler.sendMessage(message);
					} else if (isSearch == 5) {// 已删除
						message.arg1 = position;
						message.arg2 = task.StatusCode;
					}
					new Thread(new Runnable() {
						// Stays 0 when status[1] matches no case, so changeStatus is then sent 0.
						int st;

						@Override
						public void run() {
							// Same code table as for okText, applied to status[1].
							if (status[1] == 1) {// 接受，改为待办
								st = 10;
							} else if (status[1] == 2) {// 拒绝，改为拒绝,放弃指派
								st = 5;
							} else if (status[1] == 3) {// 完成，改为已共享汇报或待反馈
								if (task.ExecutorId != null ? task.ExecutorId
										.equals(task.CreatorId)
										: task.CreatorId == null) {
									st = 100;
								} else {
									st = 90;
								}
							} else if (status[1] == 4) {// 删除，改为相应的状态
								st = 101;
							} else if (status[1] == 5) {// 设为待審，改為在待審中
								st = 0;
							} else if (status[1] == 6) {// 不同意，改為待反饋
								st = 90;
							} else if (status[1] == 7) {// 拒绝，改为激活
								st = 10;
							} else if (status[1] == 8) {// 完成，改为已共享汇报或待反馈
								st = 100;
							} else if (status[1] == 9) {// 拒绝，改为激活
								st = 10;
							} else if (status[1] == 10) {// 设为待修改，改為在待修改中
								st = 0;
							}

							int result = HttpUtil.changeStatus(context,
									task.TaskId, st);
							// As for okText, -1 skips the local update and the 200 message. A
							// SQLException in the update also stops the message.
							if (-1 != result) {
								try {

									task.StatusCode = (byte) st;
									DataHelper.get(context).getTaskDao()
											.update(task);

									Message message = new Message();
									message.what = 200;
									if (isSearch == 0) {// 正在处理
										TaskReceivedProcessingActivity.handler
												.sendMessage(message);
									} else if (isSearch == 1) {// 全部任务
										message.arg1 = position;
										TaskStatusActivity.handler
												.sendMessage(message);
									} else if (isSearch == 2) {// 已完成
										message.arg1 = position;
										CompletedActivity.handler
												.sendMessage(message);
									} else if (isSearch == 3) {// 已指派
										message.arg1 = position;
										HavegiveActivity.handler
												.sendMessage(message);
									} else if (isSearch == 4) {// 双优先级
										PriorityActivity.handler
												.sendMessage(message);
									} else if (isSearch == 5) {// 已删除
										message.what = 201;
										message.arg1 = position;
									}
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}

						}
					}).start();

					swipeLayout.close();
				}

			});
			// Shown only when getProcess returns three codes. Its thread reads status[2] and uses
			// the same code table as the other buttons.
			threeText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Message message = new Message();
					message.what = 201;
					if (isSearch == 0) {// 正在处理
						TaskReceivedProcessingActivity.handler
								.sendMessage(message);
					} else if (isSearch == 1) {// 全部任务
						TaskStatusActivity.handler.sendMessage(message);
					} else if (isSearch == 2) {// 已完成
						message.arg1 = position;
						CompletedActivity.handler.sendMessage(message);
					} else if (isSearch == 3) {// 已指派
						message.arg1 = position;
						HavegiveActivity.handler.sendMessage(message);
					} else if (isSearch == 4) {// 双优先级
						PriorityActivity.handler.sendMessage(message);
					} else if (isSearch == 5) {// 已删除
						message.arg1 = position;
						message.arg2 = task.StatusCode;
					}
					new Thread(new Runnable() {
						// Stays 0 when status[2] matches no case below.
						int st;

						@Override
						public void run() {
							if (status[2] == 1) {// 接受，改为待办
								st = 10;
							} else if (status[2] == 2) {// 拒绝，改为拒绝
								st = 5;
							} else if (status[2] == 3) {// 完成，改为已共享汇报或待反馈
								// Same creator/executor comparison as for okText: equal ids, or
								// both null, give 100; otherwise 90.
								if (task.ExecutorId != null ? task.ExecutorId
										.equals(task.CreatorId)
										: task.CreatorId == null) {
									st = 100;
								} else {
									st = 90;
								}
							} else if (status[2] == 4) {// 删除，改为相应的状态
								st = 101;
							} else if (status[2] == 5) {// 设为待審，改為在待審中
								st = 0;
							} else if (status[2] == 6) {// 不同意，改為待反饋
								st = 90;
							} else if (status[2] == 7) {// 拒绝，改为激活
								st = 10;
							} else if (status[2] == 8) {// 完成，改为已共享汇报或待反馈
								st = 100;
							} else if (status[2] == 9) {// 拒绝，改为激活
								st = 10;
							} else if (status[2] == 10) {// 设为待修改，改為在待修改中
								st = 0;
							}

							// Sends the chosen code, then mirrors it into the local task only when
							// the result is not -1.
							int result = HttpUtil.changeStatus(context,
									task.TaskId, st);
							if (-1 != result) {
								try {

									task.StatusCode = (byte) st;
									DataHelper.get(context).getTaskDao()
											.update(task);

									Message message = new Message();
									message.what = 200;
									if (isSearch == 0) {// 正在处理
										TaskReceivedProcessingActivity.handler
												.sendMessage(message);
									} else if (isSearch == 1) {// 全部任务
										message.arg1 = position;
										TaskStatusActivity.handler
												.sendMessage(message);
									} else if (isSearch == 2) {// 已完成
										message.arg1 = position;
										CompletedActivity.handler
												.sendMessage(message);
									} else if (isSearch == 3) {// 已指派
										message.arg1 = position;
										HavegiveActivity.handler
												.sendMessage(message);
									} else if (isSearch == 4) {// 双优先级
										PriorityActivity.handler
												.sendMessage(message);
									} else if (isSearch == 5) {// 已删除
										message.what = 201;
										message.arg1 = position;
									}
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}

						}
					}).start();

					// Closes the swipe menu at once, as for the other buttons.
					swipeLayout.close();
				}

			});

		}
	}

	/**
	 * Single-method callbacks that take a row position. The setters below store them in ok, again
	 * and delete.
	 */
	public interface TaskOK {
		public void setTaskOk(int position);
	}

	public interface TaskAgain {
		public void setTaskAgain(int position);
	}

	public interface TaskDelete {
		public void setTaskDelete(int position);
	}

	public void setTaskAgain(TaskAgain again) {
		this.again = again;
	}

	public void setTaskDelete(TaskDelete delete) {
		this.delete = delete;
	}

	public void setTaskOk(TaskOK ok) {
		this.ok = ok;
	}

}
