/*
 * Binds a list of Task rows to swipeable list items and runs the status actions offered in each
 * row's swipe menu. For each row, fillValues sets the executor avatar from an in-memory bitmap
 * cache, the first line of the body, a status label coloured by priority, and up to three menu
 * buttons. The number and labels of those buttons come from CommonUtil.getProcess for the
 * signed-in account. Each button click sends a start message to the hosting screen's static
 * handler. A new thread then maps the button's action code to a status code, calls HttpUtil,
 * mirrors the result in the local database and sends a finish message. Avatar misses are fetched
 * through TaskReceivedProcessingActivity with this adapter as the callback, which stores the
 * bitmap and posts a redraw.
 */
package cn.melrevio.enterprise.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrevio.enerprise.model.Attachment;
import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.activity.TaskHttpSearchActivity;
import cn.melrevio.enterprise.activity.TaskReceivedProcessingActivity;
import cn.melrevio.enterprise.ui.CircularImage;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.CommonUtil;
import cn.melrevio.enterprise.util.HttpUtil;
import cn.melrevio.enterprise.view.BaseSwipeAdapter;
import cn.melrevio.enterprise.view.SwipeLayout;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the avatar callback, so bitmaps fetched for a row are stored in map and the list is
 * rebound.
 */
public class TaskReceivedAdapter extends BaseSwipeAdapter implements TaskReceivedProcessingActivity.setAvatarBitmap {
	static int count = 0;
	/**
	 * new Handler() binds to the Looper of the thread that initializes this class. avatarBitmap's
	 * redraw therefore runs on the UI thread only if the class is first loaded there.
	 */
	public static Handler handler = new Handler();
	private Context context;
	private List<Task> tasks;
	private String myId;
	/**
	 * Avatar cache keyed by ExecutorAvatar concatenated with "" (so a null id becomes the key
	 * "null"). avatarBitmap adds to it and mapQC empties it, and nothing else removes entries.
	 */
	HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
	/**
	 * Screen mode chosen by the caller. It decides which activity handler, if any, receives the
	 * start and finish messages from the button clicks, and which message codes are used.
	 */
	int isSearch = 0;

	public TaskReceivedAdapter(Context context, List<Task> tasks, int isSearch) {
		this.context = context;
		this.tasks = new ArrayList<Task>();
		this.tasks = tasks;
		this.isSearch = isSearch;
		// The account id as a string, compared by CommonUtil.getProcess with each task's creator
		// and executor ids to decide which actions this user gets.
		myId = DataHelper.get(this.context).getAccount().getAccountId() + "";
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later changes the caller makes to
	 * that list show up on the next redraw.
	 */
	public void refresh(List<Task> tasks) {
		this.tasks = tasks;
		this.notifyDataSetChanged();
	}

	/**
	 * After clearing, each row falls back to the local avatar on its next bind and requests its
	 * bitmap again.
	 */
	public void mapQC() {
		map.clear();
	}

	public void refresh() {
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (tasks == null) {
			return 0;
		} else {
			return tasks.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever rows are inserted or removed.
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every row uses the same view id for its SwipeLayout, regardless of position.
		return R.id.swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		ViewGroup mItem = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.item_new_processing_task, null);
		return mItem;
	}

	@Override
	public void fillValues(final int position, View itemView) {
		LinearLayout timeLL = (LinearLayout) itemView
				.findViewById(R.id.home_time_ll);
		LinearLayout itemLL = (LinearLayout) itemView
				.findViewById(R.id.home_body2_ll);
		TextView okText = (TextView) itemView.findViewById(R.id.ll_menu_ok);
		TextView deleteText = (TextView) itemView
				.findViewById(R.id.ll_menu_delete);
		TextView threeText = (TextView) itemView
				.findViewById(R.id.ll_menu_three);
		CircularImage avatar = (CircularImage) itemView
				.findViewById(R.id.item_new_processing_task_avatar);
		TextView body = (TextView) itemView
				.findViewById(R.id.item_new_processing_task_avatar_body);
		TextView stateText = (TextView) itemView
				.findViewById(R.id.item_new_processing_task_avatar_stateImage);
		SwipeLayout swipeLayout = (SwipeLayout) itemView
				.findViewById(getSwipeLayoutResourceId(position));
		// The time header in the row layout is always hidden by this adapter.
		timeLL.setVisibility(View.GONE);
		// On an empty list the views are looked up but nothing is bound.
		if (tasks.size() <= 0) {
			return;
		}
		final Task task = tasks.get(position);
		okText.setText(context.getResources().getString(
				R.string.TaskRecrivedAdapter_ok));
		deleteText.setText(context.getResources().getString(
				R.string.TaskRecrivedAdapter_delete));
		// On a cache hit the fetched bitmap is shown. On a miss the row shows AvatarUtil's avatar
		// for ExecutorId and requests ExecutorAvatar. When the callback fills map, the rebind
		// takes the first branch. Each bind before the bitmap arrives issues another request.
		if (map.get(task.ExecutorAvatar + "") != null) {
			avatar.setImageBitmap(map.get(task.ExecutorAvatar + ""));
		} else {
			avatar.setImageBitmap(AvatarUtil.getAvatar(context, task.ExecutorId
					+ ""));
			TaskReceivedProcessingActivity.getAvatarBitmap(context,
					task.ExecutorAvatar, this);
		}
		// Only the first line of the trimmed body is shown. For example, "  Fix pump\nCheck valve"
		// displays "Fix pump". An empty body trims to "", split gives [""], and the row text is
		// empty.
		if (task.Body.trim().split("\n").equals("")) {
			body.setText("");
		} else if (task.Body.trim().split("\n") == null) {
			body.setText("");
		} else {
			body.setText(task.Body.trim().split("\n")[0]);
		}
		// Priority picks the colour: 1 gives gray, 1.5 gives yellow and any other value gives red.
		// The three branches map status codes to the same labels.
		if (task.Priority == 1) {
			stateText.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.shape_hui));
			stateText.setTextColor(context.getResources().getColor(
					R.color.textgray));
			// Codes 0, 5, 10, 90, 100 and 101 get labels status_task0, status_task3, status_task1,
			// status_task2, status_task4 and status_task6 in that order. Any other code leaves the
			// label text unchanged.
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
			stateText.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.shape_yellow));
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
			stateText.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.shape_red));
			stateText.setTextColor(context.getResources()
					.getColor(R.color.red));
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
		// Each element of the returned array is an action code, and the array length is the number
		// of menu buttons shown. Button one reads status[0], button two status[1] and button three
		// status[2] when clicked. The click handlers capture this array, so they act on the codes
		// computed at bind time.
		final int[] status = CommonUtil.getProcess(tasks.get(position).StatusCode,
				tasks.get(position).CreatorId + "",
				tasks.get(position).ExecutorId + "", myId);
		// A null array changes no button visibility or text.
		if (status != null) {
			if (status.length == 1) {
				okText.setVisibility(View.VISIBLE);
				deleteText.setVisibility(View.GONE);
				threeText.setVisibility(View.GONE);
				// Codes without a label here (for example 2, 5 or 9) keep the
				// TaskRecrivedAdapter_ok text set earlier in this method.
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
				// Codes other than 4, 5, 9 and 2 keep the TaskRecrivedAdapter_delete text set
				// earlier in this method.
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
				// With three buttons the labels are fixed and the array values are not read. The
				// clicks still use status[0], status[1] and status[2] to choose the new status.
				okText.setText(context.getResources().getString(
						R.string.TaskRecrivedAdapter_status8));
				deleteText.setText(context.getResources().getString(
						R.string.TaskRecrivedAdapter_status9));
				threeText.setText(context.getResources().getString(
						R.string.TaskRecrivedAdapter_status4));
			}
		}

		okText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断状态
				final Message message = new Message();
				message.what = 201;
				// Message 201 (202 on the search screen) is delivered before the network call
				// starts, only for isSearch 0 and 5.
				if (isSearch == 0) {
					TaskReceivedProcessingActivity.handler.sendMessage(message);
				} else if (isSearch == 1) {
					
				} else if (isSearch == 2) {
					message.arg1 = position;
				} else if (isSearch == 3) {
					message.arg1 = position;
				} else if (isSearch == 4) {
					
				} else if (isSearch == 5) {
					message.what = 202;
					TaskHttpSearchActivity.handler.sendMessage(message);
				}
				// The network call and database writes run off the UI thread. Results reach the
				// screen only through the static handlers.
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Maps the action code to a target status. For example, code 3 gives 100
						// when executor and creator are the same user and 90 otherwise, and codes
						// 1, 7 and 9 all give 10. A code not listed leaves st at 0. Code 11 is
						// sent down the delete path below instead.
						int st = 0;
						if (status[0] == 1) {
							st = 10;
						} else if (status[0] == 2) {
							st = 5;
						} else if (status[0] == 3) {
							if (task.ExecutorId.equals(task.CreatorId)) {
								st = 100;
							} else {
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
						int code;
						// Deletion goes to the server first. Any return other than -1 counts as
						// success, and then the local attachments with this TaskId are removed
						// before the task row itself. An SQLException stops the local removal, but
						// message 200 is still sent.
						if (status[0] == 11) {// 删除任务
							final Task deleteTask = task;
							code = HttpUtil.deleteTask(context,
									deleteTask.TaskId);
							// The server reply code -1 is the only value treated as failure. On
							// failure neither the local database is touched nor a finish message
							// is sent.
							if (-1 != code) {
								try {
									List<Attachment> attachments = DataHelper
											.get(context).getAttachmentDao()
											.queryBuilder().where()
											.eq("TaskId", deleteTask.TaskId)
											.query();
									if (attachments != null) {
										DataHelper.get(context)
												.getAttachmentDao()
												.delete(attachments);
									}
									DataHelper.get(context).getTaskDao()
											.delete(deleteTask);
								} catch (SQLException e) {
									e.printStackTrace();
								}
								Message msg = new Message();
								msg.what = 200;
								// The search screen receives 201 with the row position in arg1 so
								// it can act on that row. Other modes send 200 to the processing
								// screen.
								if (isSearch == 5) {
									msg.what = 201;
									msg.arg1 = position;
									TaskHttpSearchActivity.handler
											.sendMessage(msg);
								} else {
									TaskReceivedProcessingActivity.handler
											.sendMessage(msg);
								}
							}
						} else {
							code = HttpUtil.changeStatus(context,
									task.TaskId, st);
							// Only a non-failing server reply updates the local row. A failed call
							// leaves the old status both locally and on screen.
							if (-1 != code) {
								try {
									// The byte cast holds every st produced here (0 to 101), since
									// all fit under 127. task is the same object held in tasks, so
									// the row shows the new status on its next bind.
									task.StatusCode = (byte) st;
									DataHelper.get(context).getTaskDao()
											.update(task);
									Message msg = new Message();
									msg.what = 200;
									if (isSearch == 5) {
										msg.what = 201;
										msg.arg1 = position;
										TaskHttpSearchActivity.handler
												.sendMessage(msg);
									} else {
										TaskReceivedProcessingActivity.handler
												.sendMessage(msg);
									}
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}).start();
				// The menu closes as soon as the thread starts, without waiting for the server
				// reply.
				swipeLayout.close();
			}
		});
		// The second button follows the same steps with status[1], but never deletes. Every code,
		// including any without a branch, goes through changeStatus.
		deleteText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断状态
				Message message = new Message();
				message.what = 201;
				if (isSearch == 0) {
					TaskReceivedProcessingActivity.handler.sendMessage(message);
				} else if (isSearch == 1) {
					
				} else if (isSearch == 2) {
					message.arg1 = position;
				} else if (isSearch == 3) {
					message.arg1 = position;
				} else if (isSearch == 4) {
					
				} else if (isSearch == 5) {
					message.what = 202;
					TaskHttpSearchActivity.handler.sendMessage(message);
				}
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Same code-to-status table as the first button. Unlisted codes leave st
						// at 0.
						int st = 0;
						if (status[1] == 1) {
							st = 10;
						} else if (status[1] == 2) {
							st = 5;
						} else if (status[1] == 3) {
							if (task.ExecutorId.equals(task.CreatorId)) {
								st = 100;
							} else {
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
						// After a successful update, only mode 0 (message 200) and mode 5 (message
						// 201 with arg1 as the position) send a finish message.
						if (-1 != code) {
							try {
								task.StatusCode = (byte) st;
								DataHelper.get(context).getTaskDao()
										.update(task);
								Message message = new Message();
								message.what = 200;
								// Sent only for isSearch 0 (200) and 5 (201, the row goes).
								if (isSearch == 0) {
									TaskReceivedProcessingActivity.handler
											.sendMessage(message);
								} else if (isSearch == 1) {
									
								} else if (isSearch == 2) {
									message.arg1 = position;
								} else if (isSearch == 3) {
									message.arg1 = position;
								} else if (isSearch == 4) {
									
								} else if (isSearch == 5) {
									message.what = 201;
									message.arg1 = position;
									TaskHttpSearchActivity.handler.sendMessage(message);
								}
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
				// Closes the swipe menu immediately, as the first button does.
				swipeLayout.close();
			}
		});
		// The third button is made visible only when getProcess returns three codes. Its click
		// uses status[2] with the same table and messages as the second button.
		threeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断状态
				Message message = new Message();
				message.what = 201;
				if (isSearch == 0) {
					TaskReceivedProcessingActivity.handler.sendMessage(message);
				} else if (isSearch == 1) {
					
				} else if (isSearch == 2) {
					message.arg1 = position;
				} else if (isSearch == 3) {
					message.arg1 = position;
				} else if (isSearch == 4) {
					
				} else if (isSearch == 5) {
					message.what = 202;
					TaskHttpSearchActivity.handler.sendMessage(message);
				}
				new Thread(new Runnable() {

					@Override
					public void run() {
						// A status[2] value outside the table leaves st at 0, which is then sent
						// to the server as the new status.
						int st = 0;
						if (status[2] == 1) {
							st = 10;
						} else if (status[2] == 2) {
							st = 5;
						} else if (status[2] == 3) {
							if (task.ExecutorId.equals(task.CreatorId)) {
								st = 100;
							} else {
								st = 90;
							}
						} else if (status[2] == 4) {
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
						// As in the other buttons, a -1 reply skips both the local update and the
						// finish message.
						if (-1 != code) {
							try {
								task.StatusCode = (byte) st;
								DataHelper.get(context).getTaskDao()
										.update(task);
								Message message = new Message();
								message.what = 200;
								if (isSearch == 0) {
									TaskReceivedProcessingActivity.handler
											.sendMessage(message);
								} else if (isSearch == 1) {
									
								} else if (isSearch == 2) {
									message.arg1 = position;
								} else if (isSearch == 3) {
									message.arg1 = position;
								} else if (isSearch == 4) {
									
								} else if (isSearch == 5) {
									message.what = 201;
									message.arg1 = position;
									TaskHttpSearchActivity.handler.sendMessage(message);
								}

							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
				// Closes the swipe menu immediately, without waiting for the server reply.
				swipeLayout.close();
			}
		});
	}

	public static class ViewHolder {
		public ImageView memberImage, accessoryImage, naozhongImage,
				stateImage;
		public TextView teamName, deleteText, memberText, accessoryText;
		public 	CircularImage avatar;
		public TextView body;
		public TextView okText;
		public View view;
		public LinearLayout timeLL;
		public LinearLayout itemLL;

	}

	/**
	 * Stores the bitmap under the avatar id it was requested with, then posts notifyDataSetChanged
	 * on the static handler. The whole list rebinds, and every row whose ExecutorAvatar matches
	 * avatarId now finds the bitmap in map.
	 */
	@Override
	public void avatarBitmap(Bitmap bitmap, String avatarId) {
		// 将接口 的Bitmap存在map中，下次获取，判断map里是否有，若没有再获取
		map.put(avatarId, bitmap);
		handler.post(new Runnable() {

			@Override
			public void run() {
				TaskReceivedAdapter.this.notifyDataSetChanged();
			}
		});
	}

}
