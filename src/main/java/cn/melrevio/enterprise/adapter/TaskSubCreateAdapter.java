/*
 * Renders a task's subtasks as list rows, and the final element of subList is drawn as an "add
 * subtask" row instead of a real task. Callers register callback interfaces through the setters,
 * and getView wires each row's action buttons to them, passing the row position. In create mode
 * (isCreate 0) a row offers only the delete action. Otherwise CommonUtil.getProcess receives the
 * task status, creator, executor and the signed-in account id, and returns codes that decide how
 * many actions show and how they are labelled. Each real row also shows the executor's name and
 * avatar, plus a status badge coloured by priority.
 */
package cn.melrevio.enterprise.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.CommonUtil;

import java.util.List;

public class TaskSubCreateAdapter extends BaseAdapter {
	boolean isShow = false;
	/**
	 * Receives the position of a row whose done button was clicked. It must be set before such a
	 * click, because the click handler calls it without a null check.
	 */
	SubOKList okList;
	SubAmendOKList amendOKList;

	public interface SubOKList {
		void okSubItem(int i);
	}

	public void setSubOKList(SubOKList okList) {
		this.okList = okList;
	}
	/**
	 * Called with the row position from both the second action button and the delete icon. Like
	 * the other listeners, it is invoked without a null check.
	 */
	SubDelList delList;

	public interface SubDelList {
		void delSubItem(int i);
	}

	public void setSubDelList(SubDelList delList) {
		this.delList = delList;
	}
	/**
	 * Called with the row position from the third action button, which only becomes visible when
	 * getProcess returns three codes.
	 */
	SubThreeList threeList;

	public interface SubThreeList {
		void threeSubItem(int i);
	}

	public void setSubThreeList(SubThreeList threeList) {
		this.threeList = threeList;
	}
	SubAmendList amendList;

	public interface SubAmendList {
		void amendSubItem(int i);
	}

	public void setSubAmendOKList(SubAmendOKList amendOKList) {
		this.amendOKList = amendOKList;
	}

	public interface SubAmendOKList {
		void amendOKSubItem(int i);
	}

	public void setSubAmendList(SubAmendList amendList) {
		this.amendList = amendList;
	}
	SubAddList addList;

	public interface SubAddList {
		void addSubItem(int i);
	}

	public void setSubAddList(SubAddList addList) {
		this.addList = addList;
	}
	TaskAgain again;

	public interface TaskAgain {
		void setTaskAgain(int i);
	}

	public void setTaskAgain(TaskAgain again) {
		this.again = again;
	}
	TaskDelete delete;

	public interface TaskDelete {
		void setTaskDelete(int i);
	}

	public void setTaskDelete(TaskDelete delete) {
		this.delete = delete;
	}
	TaskOK ok;

	public interface TaskOK {
		void setTaskOk(int i);
	}

	public void setTaskOk(TaskOK ok) {
		this.ok = ok;
	}

	Context context;
	List<Task> subList;
	/**
	 * Only compared against 1 in getView, so the -1 default matches no branch there.
	 */
	int taskCreateId = -1;
	/**
	 * 0 selects create mode, where only the delete button shows. Any other value asks getProcess
	 * for the row's actions.
	 */
	int isCreate = 0;
	InputMethodManager imm;
	/**
	 * The signed-in account id as a string, so getProcess can compare it with a task's creator and
	 * executor ids, which are also passed as strings.
	 */
	private String myId;

	public TaskSubCreateAdapter(Context context, List<Task> subList, byte isContact, int taskCreateId, int isCreate) {
		super();
		this.context = context;
		this.subList = subList;
		this.taskCreateId = taskCreateId;
		this.isCreate = isCreate;
		this.imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The account is read once at construction, so getProcess keeps seeing this id for the
		// adapter's lifetime.
		myId = DataHelper.get(context).getAccount().getAccountId() + "";
	}

	/** 刷新adapter */
	public void refresh() {
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list never calls getItem or getView on it.
		return subList == null ? 0 : subList.size();
	}

	@Override
	public Object getItem(int position) {
		return subList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when a subtask is inserted or removed.
		return position;
	}

	@SuppressLint("CutPasteId")
	@Override
	public View getView(final int position, View v, ViewGroup arg2) {
		// A fresh row is inflated on every call and the recycled view is discarded. Every
		// visibility and text set below therefore starts from the layout defaults, and anything
		// left unset keeps those defaults.
		v = View.inflate(context, R.layout.item_subtask_item, null);
		v.getHeight();

		final Task task = subList.get(position);
		// 整个子任务view
		final LinearLayout layout = (LinearLayout) v.findViewById(R.id.subtask_ll);
		// 内容view
		LinearLayout ll2 = (LinearLayout) v.findViewById(R.id.subtask_ll2);
		// 编辑内容task
		TextView text = (TextView) v.findViewById(R.id.list_sub_task_text);
		// 添加子任务文本
		final TextView addText = (TextView) v.findViewById(R.id.list_sub_task_text_add);
		// 任务人员姓名textview
		TextView name = (TextView) v.findViewById(R.id.list_sub_task_name);
		// 状态文本，颜色按优先级
		TextView yxjtext = (TextView) v.findViewById(R.id.list_sub_task_add_image);
		// 添加子任务imageview
		final ImageView addImageView = (ImageView) v.findViewById(R.id.list_add_image);
		// 删除子任务imageview
		ImageView delText = (ImageView) v.findViewById(R.id.sub_task_del_image);
		// 任务人员imageview
		ImageView imageView = (ImageView) v.findViewById(R.id.profile_new_avatar);
		// 子任务之间的view
		View view = v.findViewById(R.id.subtask_view);
		// 完成
		TextView done = (TextView) v.findViewById(R.id.ll_menu_ok);
		// 删除
		TextView del = (TextView) v.findViewById(R.id.ll_menu_delete);
		// 第三个操作按钮
		TextView three = (TextView) v.findViewById(R.id.ll_menu_three);

		if (isCreate == 0) {
			done.setVisibility(View.GONE);
			del.setVisibility(View.VISIBLE);
			three.setVisibility(View.GONE);
		} else {
			// getProcess returns null or an array whose length gives the number of actions: 1
			// shows done only, 2 shows done and del, and 3 shows all three with fixed labels. A
			// null result or any other length leaves the buttons at their layout visibility.
			int[] a = CommonUtil.getProcess(subList.get(position).StatusCode, subList.get(position).CreatorId + "", subList.get(position).ExecutorId + "", myId);
			if (a != null) {
				if (a.length == 1) {
					done.setVisibility(View.VISIBLE);
					del.setVisibility(View.GONE);
					three.setVisibility(View.GONE);
					// a[0] picks the done label from codes 1, 3, 4, 6, 7, 8, 10 and 11; any other
					// code keeps the layout's text. For example, a = {3} shows only done, labelled
					// status3.
					if (a[0] == 1) {
						done.setText(context.getResources().getString(R.string.TaskRecrivedAdapter_status1));
					} else if (a[0] == 3) {
						done.setText(context.getResources().getString(R.string.TaskRecrivedAdapter_status3));
					} else if (a[0] == 4) {
						done.setText(context.getResources().getString(R.string.TaskRecrivedAdapter_status4));
					} else if (a[0] == 6) {
						done.setText(context.getResources().getString(R.string.TaskRecrivedAdapter_status6));
					} else if (a[0] == 7) {
						done.setText(context.getResources().getString(R.string.TaskRecrivedAdapter_status7));
					} else if (a[0] == 8) {
						done.setText(context.getResources().getString(R.string.TaskRecrivedAdapter_status8));
					} else if (a[0] == 10) {
						done.setText(context.getResources().getString(R.string.TaskRecrivedAdapter_status10));
					} else if (a[0] == 11) {
						done.setText(context.getResources().getString(R.string.TaskRecrivedAdapter_status11));
					}
				} else if (a.length == 2) {
					done.setVisibility(View.VISIBLE);
					del.setVisibility(View.VISIBLE);
					three.setVisibility(View.GONE);
					if (a[0] == 1) {
						done.setText(context.getResources().getString(R.string.TaskRecrivedAdapter_status1));
					} else if (a[0] == 3) {
						done.setText(context.getResources().getString(R.string.TaskRecrivedAdapter_status3));
					} else if (a[0] == 4) {
						done.setText(context.getResources().getString(R.string.TaskRecrivedAdapter_status4));
					} else if (a[0] == 6) {
						done.setText(context.getResources().getString(R.string.TaskRecrivedAdapter_status6));
					} else if (a[0] == 7) {
						done.setText(context.getResources().getString(R.string.TaskRecrivedAdapter_status7));
					} else if (a[0] == 8) {
						done.setText(context.getResources().getString(R.string.TaskRecrivedAdapter_status8));
					} else if (a[0] == 10) {
						done.setText(context.getResources().getString(R.string.TaskRecrivedAdapter_status10));
					} else if (a[0] == 11) {
						done.setText(context.getResources().getString(R.string.TaskRecrivedAdapter_status11));
					}
					// a[1] labels del from codes 4, 5, 9 and 2. For a = {1, 5}, done reads status1
					// and del reads status5.
					if (a[1] == 4) {
						del.setText(context.getResources().getString(R.string.TaskRecrivedAdapter_status4));
					} else if (a[1] == 5) {
						del.setText(context.getResources().getString(R.string.TaskRecrivedAdapter_status5));
					} else if (a[1] == 9) {
						del.setText(context.getResources().getString(R.string.TaskRecrivedAdapter_status9));
					} else if (a[1] == 2) {
						del.setText(context.getResources().getString(R.string.TaskRecrivedAdapter_status2));
					}
				} else if (a.length == 3) {
					done.setVisibility(View.VISIBLE);
					del.setVisibility(View.VISIBLE);
					three.setVisibility(View.VISIBLE);
					// With three actions the labels ignore the codes: done gets status8, del gets
					// status9 and three gets status4.
					done.setText(context.getResources().getString(R.string.TaskRecrivedAdapter_status8));
					del.setText(context.getResources().getString(R.string.TaskRecrivedAdapter_status9));
					three.setText(context.getResources().getString(R.string.TaskRecrivedAdapter_status4));
				}
			}
		}

		// Only the last row, the add row, hides its divider, so no separator trails the list.
		if (position == subList.size() - 1) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
		// Runs after the getProcess branch, so the add row never shows action buttons, whatever
		// getProcess returned for its Task.
		if ((position + 1) == subList.size()) {
			done.setVisibility(View.GONE);
			del.setVisibility(View.GONE);
			three.setVisibility(View.GONE);
		}
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is fixed when the row is bound, but the size is read at click time. In
				// a 4-element list, position 3 is the add row and its click is ignored.
				if (position != (subList.size() - 1)) {
					okList.okSubItem(position);
				}
			}
		});
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position != (subList.size() - 1)) {
					delList.delSubItem(position);
				}
			}
		});
		three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position != (subList.size() - 1)) {
					threeList.threeSubItem(position);
				}
			}
		});

		yxjtext.setVisibility(View.VISIBLE);
		// Name and avatar are set for every row, including the add row, which hides them further
		// down.
		name.setText(subList.get(position).ExecutorName);
		imageView.setImageBitmap(AvatarUtil.getAvatar(context, subList.get(position).ExecutorId + ""));
		// Every branch here hides the delete icon.
		if (taskCreateId == 1) {
			if (isCreate == 1) {
				delText.setVisibility(View.GONE);
			} else {
				delText.setVisibility(View.GONE);
			}
		} else {
			delText.setVisibility(View.GONE);
		}

		// 优先级 1 灰 1.5 黄 其他 红
		if (task.Priority != null) {
			// Priority is compared by exact double equality, so only exactly 1.0 gets gray and
			// exactly 1.5 gets yellow. A null Priority leaves the badge unstyled and without
			// status text.
			if (task.Priority.doubleValue() == 1.0) {
				yxjtext.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_hui));
				yxjtext.setTextColor(context.getResources().getColor(R.color.textgray));
				// Status codes map to labels the same way in all three priority branches:
				// 0→status_task0, 5→status_task3, 10→status_task1, 90→status_task2,
				// 100→status_task4, 101→status_task6. Other codes keep the layout text.
				if (task.StatusCode == 0) {
					yxjtext.setText(context.getResources().getString(R.string.status_task0));
				} else if (task.StatusCode == 5) {
					yxjtext.setText(context.getResources().getString(R.string.status_task3));
				} else if (task.StatusCode == 10) {
					yxjtext.setText(context.getResources().getString(R.string.status_task1));
				} else if (task.StatusCode == 90) {
					yxjtext.setText(context.getResources().getString(R.string.status_task2));
				} else if (task.StatusCode == 100) {
					yxjtext.setText(context.getResources().getString(R.string.status_task4));
				} else if (task.StatusCode == 101) {
					yxjtext.setText(context.getResources().getString(R.string.status_task6));
				}
			} else if (task.Priority.doubleValue() == 1.5) {
				yxjtext.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_yellow));
				yxjtext.setTextColor(context.getResources().getColor(R.color.yellow));
				if (task.StatusCode == 0) {
					yxjtext.setText(context.getResources().getString(R.string.status_task0));
				} else if (task.StatusCode == 5) {
					yxjtext.setText(context.getResources().getString(R.string.status_task3));
				} else if (task.StatusCode == 10) {
					yxjtext.setText(context.getResources().getString(R.string.status_task1));
				} else if (task.StatusCode == 90) {
					yxjtext.setText(context.getResources().getString(R.string.status_task2));
				} else if (task.StatusCode == 100) {
					yxjtext.setText(context.getResources().getString(R.string.status_task4));
				} else if (task.StatusCode == 101) {
					yxjtext.setText(context.getResources().getString(R.string.status_task6));
				}
			} else {
				yxjtext.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_red));
				yxjtext.setTextColor(context.getResources().getColor(R.color.red));
				if (task.StatusCode == 0) {
					yxjtext.setText(context.getResources().getString(R.string.status_task0));
				} else if (task.StatusCode == 5) {
					yxjtext.setText(context.getResources().getString(R.string.status_task3));
				} else if (task.StatusCode == 10) {
					yxjtext.setText(context.getResources().getString(R.string.status_task1));
				} else if (task.StatusCode == 90) {
					yxjtext.setText(context.getResources().getString(R.string.status_task2));
				} else if (task.StatusCode == 100) {
					yxjtext.setText(context.getResources().getString(R.string.status_task4));
				} else if (task.StatusCode == 101) {
					yxjtext.setText(context.getResources().getString(R.string.status_task6));
				}
			}
		}

		// Body fills both the content text and the add-row text, so the last list element's Body
		// becomes the add row's caption. A null Body keeps both layout texts.
		if (subList.get(position).Body != null) {
			text.setText(subList.get(position).Body);
			addText.setText(subList.get(position).Body);
		}

		// The add row swaps the task content for the add icon and caption. The else branch sets
		// visibility for real rows explicitly.
		if ((position + 1) == subList.size()) {// 添加子任务view
			Log.i("aaaaaaaaa", (position + 1) + ",,,,,,," + subList.size());
			delText.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
			name.setVisibility(View.GONE);
			yxjtext.setVisibility(View.GONE);
			addImageView.setVisibility(View.VISIBLE);
			addText.setVisibility(View.VISIBLE);
			text.setVisibility(View.GONE);
			ll2.setVisibility(View.GONE);
		} else {
			addImageView.setVisibility(View.GONE);
			addText.setVisibility(View.GONE);
			yxjtext.setVisibility(View.VISIBLE);
			name.setVisibility(View.VISIBLE);
			text.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.VISIBLE);
		}

		// 删除
		delText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position != (subList.size() - 1)) {
					delList.delSubItem(position);
				}
			}
		});
		return v;
	}

	/** 始终返回null */
	protected InputMethodManager getSystemService(String inputMethodService) {
		return null;
	}
}
