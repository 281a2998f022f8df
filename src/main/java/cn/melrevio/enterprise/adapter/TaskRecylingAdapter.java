/*
 * Binds a list of tasks to swipeable rows. Each row is either a month/year header or a task with
 * avatar, first body line, a priority-coloured status badge and up to three swipe-menu actions.
 * fillValues does all the binding. CommonUtil.getProcess, given the task's status, creator,
 * executor and the signed-in account id, decides which actions appear. A tapped action sends
 * message 201 to RecylingActivity.handler, then on a background thread turns the action code into
 * a new status code. It pushes that change through HttpUtil, updates the local task table and
 * sends 200 on success. Avatars are cached per executor across rows until mapQC clears them.
 */
package cn.melrevio.enterprise.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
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
import cn.melrevio.enterprise.activity.RecylingActivity;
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

public class TaskRecylingAdapter extends BaseSwipehomeAdapter {
	private Context context;
	private List<Task> tasks;
	static int counter = 0;
	SimpleDateFormat taskDateFormat;
	SimpleDateFormat taskDateFormatNew;
	/**
	 * Avatar cache keyed by the executor id as a string; filled lazily in fillValues and emptied
	 * only by mapQC.
	 */
	HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
	TaskOK ok;
	TaskAgain again;
	TaskDelete delete;
	/**
	 * Signed-in account id as a string, read once at construction and passed to getProcess so the
	 * offered actions depend on whether this user created or executes the task.
	 */
	private String myId;

	public TaskRecylingAdapter(Context context, List<Task> tasks) {
		this.context = context;
		this.tasks = new ArrayList<Task>();
		// The field ends up holding the caller's list itself, so the adapter shows whatever that
		// list contains at the next redraw.
		this.tasks = tasks;
		myId = DataHelper.get(context).getAccount().getAccountId() + "";
	}

	/**
	 * Swaps in a new list and redraws; passing null yields zero rows, since getCount treats a null
	 * list as empty.
	 */
	public void refresh(List<Task> tasks) {
		this.tasks = tasks;
		notifyDataSetChanged();
	}

	/**
	 * Empties the avatar cache so the next bind of each executor's row loads the avatar again.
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
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so an id names a slot, not a particular task.
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		ViewGroup v = null;
		// Inflates with a null parent, so the row is built without the list's layout params; all
		// content is set later in fillValues.
		v = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.item_home_processing_task, null);
		return v;
	}

	@Override
	public void fillValues(int position, View convertView) {
		SwipeLayout swipe = (SwipeLayout) convertView
				.findViewById(getSwipeLayoutResourceId(position));
		final LinearLayout timeLL = (LinearLayout) convertView
				.findViewById(R.id.home_time_ll);
		LinearLayout bodyLL = (LinearLayout) convertView
				.findViewById(R.id.home_body_ll);
		LinearLayout youLL = (LinearLayout) convertView
				.findViewById(R.id.ll_menu_okanddelete);
		TextView timeMM = (TextView) convertView
				.findViewById(R.id.home_time_text_mm);
		TextView timeYYYY = (TextView) convertView
				.findViewById(R.id.home_time_text_yyyy);
		TextView okText = (TextView) convertView.findViewById(R.id.ll_menu_ok);
		TextView deleteText = (TextView) convertView
				.findViewById(R.id.ll_menu_delete);
		TextView threeText = (TextView) convertView
				.findViewById(R.id.ll_menu_three);
		CircularImage avatar = (CircularImage) convertView
				.findViewById(R.id.item_new_processing_task_avatar);
		TextView body = (TextView) convertView
				.findViewById(R.id.item_new_processing_task_avatar_body);
		TextView stateImage = (TextView) convertView
				.findViewById(R.id.item_new_processing_task_avatar_stateImage);
		// Month is formatted without padding and year as four digits, e.g. month 3 renders as
		// "3月/".
		taskDateFormat = new SimpleDateFormat("M", Locale.getDefault());
		taskDateFormatNew = new SimpleDateFormat("yyyy", Locale.getDefault());
		// Both action labels start visible on every bind; the header branch and the getProcess
		// result below hide whichever does not apply.
		okText.setVisibility(View.VISIBLE);
		deleteText.setVisibility(View.VISIBLE);
		// Giving the header a click listener makes it clickable, so taps on it are consumed there
		// instead of reaching the row beneath.
		timeLL.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

					}
				});

		// Returning false lets the header's normal touch handling, including the click above,
		// still run.
		timeLL.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						return false;
					}
				});
		// With an empty list nothing is bound and the row keeps its inflated defaults.
		if (tasks.size() > 0) {
			final Task task = tasks.get(position);
			// A task whose body equals this fixed marker is drawn as a section header: only the
			// month/year strip shows and both action labels plus the body and menu areas are
			// hidden.
			if (task.Body.equals("WaNgPeNgChEnG")) {
				okText.setVisibility(View.GONE);
				deleteText.setVisibility(View.GONE);
				timeLL.setVisibility(View.VISIBLE);
				timeMM.setText(taskDateFormat.format(task.StatusTime) + "月/");
				timeYYYY.setText(taskDateFormatNew.format(task.StatusTime) + "");
				bodyLL.setVisibility(View.GONE);
				youLL.setVisibility(View.GONE);
			} else {
				// Ordinary tasks hide the header strip but still receive the formatted date text.
				timeLL.setVisibility(View.GONE);
				timeMM.setText(taskDateFormat.format(task.StatusTime) + "月/");
				timeYYYY.setText(taskDateFormatNew.format(task.StatusTime) + "");
				bodyLL.setVisibility(View.VISIBLE);
				youLL.setVisibility(View.VISIBLE);

			}

			okText.setText(context.getResources().getString(
					R.string.TaskRecrivedAdapter_ok));
			deleteText.setText(context.getResources().getString(
					R.string.TaskRecylingAdapter_delete));
			// On a cache miss the avatar is loaded from AvatarUtil and stored under the executor
			// id, so later rows for the same executor reuse the bitmap.
			if (map.get("" + task.ExecutorId) != null) {
				avatar.setImageBitmap(map.get("" + task.ExecutorId));
			} else {
				avatar.setImageBitmap(AvatarUtil.getAvatar(context, ""
						+ task.ExecutorId));
				map.put("" + task.ExecutorId,
						AvatarUtil.getAvatar(context, "" + task.ExecutorId));
			}
			if (task.Body.trim().split("\n").equals("")) {
				body.setText("");
			} else if (task.Body.trim().split("\n") == null) {
				body.setText("");
			} else {
				// Only the first line of the trimmed body is shown, e.g. "Buy paper\nA4 size"
				// displays "Buy paper".
				body.setText(task.Body.trim().split("\n")[0]);
			}
			// Every body in this list is drawn struck through, with anti-aliasing so the line
			// renders smoothly.
			body.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			body.getPaint().setAntiAlias(true);
			// Priority picks the badge colour: 1 (or none, as on header rows) is grey, 1.5 is
			// yellow, anything else is red. Status codes other than 0, 5, 10, 90, 100 and 101 leave
			// the label unchanged.
			if (task.Priority == null || task.Priority == 1) {
				stateImage.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.shape_hui));
				stateImage.setTextColor(context.getResources().getColor(
						R.color.textgray));
				// All three priority branches map status codes to the same labels: 0→status_task0,
				// 5→status_task3, 10→status_task1, 90→status_task2, 100→status_task4,
				// 101→status_task6.
				if (task.StatusCode == 0) {
					stateImage.setText(context.getResources().getString(
							R.string.status_task0));
				} else if (task.StatusCode == 5) {
					stateImage.setText(context.getResources().getString(
							R.string.status_task3));
				} else if (task.StatusCode == 10) {
					stateImage.setText(context.getResources().getString(
							R.string.status_task1));
				} else if (task.StatusCode == 90) {
					stateImage.setText(context.getResources().getString(
							R.string.status_task2));
				} else if (task.StatusCode == 100) {
					stateImage.setText(context.getResources().getString(
							R.string.status_task4));
				} else if (task.StatusCode == 101) {
					stateImage.setText(context.getResources().getString(
							R.string.status_task6));
				}
			} else if (task.Priority == 1.5) {
				stateImage.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.shape_yellow));
				stateImage.setTextColor(context.getResources().getColor(
						R.color.yellow));
				if (task.StatusCode == 0) {
					stateImage.setText(context.getResources().getString(
							R.string.status_task0));
				} else if (task.StatusCode == 5) {
					stateImage.setText(context.getResources().getString(
							R.string.status_task3));
				} else if (task.StatusCode == 10) {
					stateImage.setText(context.getResources().getString(
							R.string.status_task1));
				} else if (task.StatusCode == 90) {
					stateImage.setText(context.getResources().getString(
							R.string.status_task2));
				} else if (task.StatusCode == 100) {
					stateImage.setText(context.getResources().getString(
							R.string.status_task4));
				} else if (task.StatusCode == 101) {
					stateImage.setText(context.getResources().getString(
							R.string.status_task6));
				}
			} else {
				stateImage.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.shape_red));
				stateImage.setTextColor(context.getResources().getColor(
						R.color.red));
				if (task.StatusCode == 0) {
					stateImage.setText(context.getResources().getString(
							R.string.status_task0));
				} else if (task.StatusCode == 5) {
					stateImage.setText(context.getResources().getString(
							R.string.status_task3));
				} else if (task.StatusCode == 10) {
					stateImage.setText(context.getResources().getString(
							R.string.status_task1));
				} else if (task.StatusCode == 90) {
					stateImage.setText(context.getResources().getString(
							R.string.status_task2));
				} else if (task.StatusCode == 100) {
					stateImage.setText(context.getResources().getString(
							R.string.status_task4));
				} else if (task.StatusCode == 101) {
					stateImage.setText(context.getResources().getString(
							R.string.status_task6));
				}
			}

			// This fixed text stays on the first action only when getProcess returns null or a
			// first code the branches below do not map.
			okText.setText("\ufffd\ufffd\u052d");
			// The result's length sets how many menu actions show (1, 2 or 3), and each entry is
			// an action code that the click handlers below turn into a new status; null leaves the
			// labels as set above and the third label untouched.
			final int[] status = CommonUtil.getProcess(tasks.get(position).StatusCode, ""+tasks.get(position).CreatorId, ""+tasks.get(position).ExecutorId, myId);
			if (status != null) {
				// One action: only the first label shows, named after status[0]; codes outside 1,
				// 3, 4, 6, 7, 8, 10 and 11 keep the earlier text.
				if (status.length == 1) {
					okText.setVisibility(View.VISIBLE);
					deleteText.setVisibility(View.GONE);
					threeText.setVisibility(View.GONE);
					if (status[0] == 1) {
						okText.setText(context.getResources().getString(
								R.string.TaskRecrivedAdapter_status1));
					} else if (status[0] == 3) {
						okText.setText(context.getResources().getString(
								R.string.TaskRecrivedAdapter_status3));
					} else if (status[0] == 4) {
						okText.setText(context.getResources().getString(
								R.string.TaskRecrivedAdapter_status4));
					} else if (status[0] == 6) {
						okText.setText(context.getResources().getString(
								R.string.TaskRecrivedAdapter_status6));
					} else if (status[0] == 7) {
						okText.setText(context.getResources().getString(
								R.string.TaskRecrivedAdapter_status7));
					} else if (status[0] == 8) {
						okText.setText(context.getResources().getString(
								R.string.TaskRecrivedAdapter_status8));
					} else if (status[0] == 10) {
						okText.setText(context.getResources().getString(
								R.string.TaskRecrivedAdapter_status10));
					} else if (status[0] == 11) {
						okText.setText(context.getResources().getString(
								R.string.TaskRecrivedAdapter_status11));
					}
				} else if (status.length == 2) {
					okText.setVisibility(View.VISIBLE);
					deleteText.setVisibility(View.VISIBLE);
					threeText.setVisibility(View.GONE);
					if (status[0] == 1) {
						okText.setText(context.getResources().getString(
								R.string.TaskRecrivedAdapter_status1));
					} else if (status[0] == 3) {
						okText.setText(context.getResources().getString(
								R.string.TaskRecrivedAdapter_status3));
					} else if (status[0] == 4) {
						okText.setText(context.getResources().getString(
								R.string.TaskRecrivedAdapter_status4));
					} else if (status[0] == 6) {
						okText.setText(context.getResources().getString(
								R.string.TaskRecrivedAdapter_status6));
					} else if (status[0] == 7) {
						okText.setText(context.getResources().getString(
								R.string.TaskRecrivedAdapter_status7));
					} else if (status[0] == 8) {
						okText.setText(context.getResources().getString(
								R.string.TaskRecrivedAdapter_status8));
					} else if (status[0] == 10) {
						okText.setText(context.getResources().getString(
								R.string.TaskRecrivedAdapter_status10));
					} else if (status[0] == 11) {
						okText.setText(context.getResources().getString(
								R.string.TaskRecrivedAdapter_status11));
					}
					if (status[1] == 4) {
						deleteText.setText(context.getResources().getString(
								R.string.TaskRecrivedAdapter_status4));
					} else if (status[1] == 5) {
						deleteText.setText(context.getResources().getString(
								R.string.TaskRecrivedAdapter_status5));
					} else if (status[1] == 9) {
						deleteText.setText(context.getResources().getString(
								R.string.TaskRecrivedAdapter_status9));
					} else if (status[1] == 2) {
						deleteText.setText(context.getResources().getString(
								R.string.TaskRecrivedAdapter_status2));
					}
				} else if (status.length == 3) {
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
			// The first action notifies the activity with 201 on the UI thread, runs the server
			// call off the UI thread and closes the swipe menu at once without waiting for the
			// result.
			okText.setOnClickListener(new View.OnClickListener() {// 制定第一个行为
						@Override
						public void onClick(View arg0) {

							Message msg = new Message();
							msg.what = 201;
							RecylingActivity.handler.sendMessage(msg);
							new Thread(new Runnable() {
								@Override
								public void run() {
									// map the chosen action to the new status code
									int st = 0;
									if (status[0] == 1) {
										st = 10;
									} else if (status[0] == 2) {
										st = 5;
									} else if (status[0] == 3) {
										if (task.ExecutorId.equals(task.CreatorId)) {
											st = 100;	
										}else {
											st = 90;
										}
									} else if (status[0] == 4) {
										st = 101;
									} else if (status[0] == 5) {
										st = 0;
									} else if (status[0] == 6) {
										st = 90;
									} else if (status[0] == 7) {
										st = 10;
									} else if (status[0] == 8) {
										st = 100;
									} else if (status[0] == 9) {
										st = 10;
									} else if (status[0] == 10) {
										st = 0;
									}
									int code = -1;
									// Action 11 deletes instead of changing status: the server
									// delete runs first, then the task's local attachments and the
									// task row are removed.
									if (status[0] == 11) {
										Task task2 = task;
										code = HttpUtil.deleteTask(context,
												task2.TaskId);
										// A result of -1 means the server call failed; then
										// nothing local changes and no 200 is sent.
										if (-1 != code) {
											try {
												List<Attachment> attachments = DataHelper
														.get(context)
														.getAttachmentDao()
														.queryBuilder()
														.where()
														.eq("TaskId",
																task2.TaskId)
														.query();
												if (attachments != null) {
													DataHelper
															.get(context)
															.getAttachmentDao()
															.delete(attachments);
												}
												DataHelper.get(context)
														.getTaskDao()
														.delete(task2);
											} catch (SQLException e) {
												e.printStackTrace();
											}
											// This 200 is sent after a successful server delete
											// even if the local delete threw, because it sits
											// outside the try.
											Message msg = new Message();
											msg.what = 200;
											RecylingActivity.handler
													.sendMessage(msg);
										}
									} else {
										code = HttpUtil.changeStatus(context,
												task.TaskId, st);
										if (-1 != code) {
											try {
												// Every mapped status (at most 101) fits in a byte,
												// so the cast keeps its value.
												task.StatusCode = (byte) st;
												DataHelper.get(context)
														.getTaskDao()
														.update(task);
												// Here 200 is sent only if the local update
												// succeeds; an SQLException leaves the server
												// changed and the activity unnotified.
												Message msg = new Message();
												msg.what = 200;
												RecylingActivity.handler
														.sendMessage(msg);
											} catch (SQLException e) {
												e.printStackTrace();
											}
										}
									}

								}
							}).start();
							swipe.close();
						}
					});
			// The second action applies the same action-to-status mapping to status[1] and always
			// goes through changeStatus, never deleteTask.
			deleteText.setOnClickListener(new View.OnClickListener() {// 制定第二个行为
						@Override
						public void onClick(View arg0) {
							Message msg = new Message();
							msg.what = 201;
							RecylingActivity.handler.sendMessage(msg);
							new Thread(new Runnable() {
								@Override
								public void run() {
									Task task2 = task;
									int st = 0;
									if (status[1] == 1) {
										st = 10;
									} else if (status[1] == 2) {
										st = 5;
									} else if (status[1] == 3) {
										if (task.ExecutorId.equals(task.CreatorId)) {
											st = 100;
										}else {
											st = 90;
										}
									} else if (status[1] == 4) {
										st = 101;
									} else if (status[1] == 5) {
										st = 0;
									} else if (status[1] == 6) {
										st = 90;
									} else if (status[1] == 7) {
										st = 10;
									} else if (status[1] == 8) {
										st = 100;
									} else if (status[1] == 9) {
										st = 10;
									} else if (status[1] == 10) {
										st = 0;
									}
									int code = HttpUtil.changeStatus(context,
											task.TaskId, st);
									if (-1 != code) {
										try {
											task.StatusCode = (byte) st;
											DataHelper.get(context)
													.getTaskDao().update(task);
											Message msg = new Message();
											msg.what = 200;
											RecylingActivity.handler
													.sendMessage(msg);
										} catch (SQLException e) {
											e.printStackTrace();
										}
									}
								}
							}).start();
							swipe.close();
						}
					});
			// The third action is shown only when getProcess returns three codes; it maps
			// status[2] the same way as the others.
			threeText.setOnClickListener(new View.OnClickListener() {// 制定第三个行为
						@Override
						public void onClick(View arg0) {
							Message msg = new Message();
							msg.what = 201;
							RecylingActivity.handler.sendMessage(msg);
							new Thread(new Runnable() {

								@Override
								public void run() {
									Task task2 = task;
									int st = 0;
									if (status[2] == 1) {
										st = 10;
									} else if (status[2] == 2) {
										st = 5;
									} else if (status[2] == 3) {
										if (task.ExecutorId.equals(task.CreatorId)) {
											st = 100;
										}else {
											st = 90;
										}
										}
									 else if (status[2] == 4) {
										st = 101;
									} else if (status[2] == 5) {
										st = 0;
									} else if (status[2] == 6) {
										st = 90;
									} else if (status[2] == 7) {
										st = 10;
									} else if (status[2] == 8) {
										st = 100;
									} else if (status[2] == 9) {
										st = 10;
									} else if (status[2] == 10) {
										st = 0;
									}
									int code = HttpUtil.changeStatus(context,
											task.TaskId, st);
									if (-1 != code) {
										try {
											task.StatusCode = (byte) st;
											DataHelper.get(context)
													.getTaskDao().update(task);
											Message msg = new Message();
											msg.what = 200;
											RecylingActivity.handler
													.sendMessage(msg);
										} catch (SQLException e) {
											e.printStackTrace();
										}
									}
								}
							}).start();
							swipe.close();
						}
					});

		}

	}

	/**
	 * Stores the callback in a field; fillValues itself never calls it.
	 */
	public void setTaskOk(TaskOK ok) {
		this.ok = ok;
	}

	public void setTaskDelete(TaskDelete delete) {
		this.delete = delete;
	}

	/**
	 * Field holder for row views; fillValues looks its views up directly each time rather than
	 * through this holder.
	 */
	public static class ViewHolder {
		public CircularImage avatar;
		public TextView teamName;
		public TextView body;
		public TextView memberText;
		public TextView accessoryText;
		public TextView deleteText;
		public TextView okText;
		public ImageView memberImage;
		public ImageView naozhongImage;
		public ImageView stateImage;
		public ImageView accessoryImage;
		public View view;
		public LinearLayout timeLL;
		public LinearLayout bodyLL;
		public LinearLayout youLL;
		public TextView timeYYYY;
		public TextView timeMM;
	}

	public void setTaskAgain(TaskAgain again) {
		this.again = again;
	}

	/**
	 * Callback that receives a row position.
	 */
	public interface TaskOK {
		public void setTaskOk(int position);
	}

	public interface TaskDelete {
		public void setTaskDelete(int position);
	}

	public interface TaskAgain {
		public void setTaskAgain(int position);
	}

}
