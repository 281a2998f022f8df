/*
 * Shows pending join requests, each with the applicant's name, avatar and accept/refuse buttons,
 * and sends each answer to the server on a worker thread. Results come back through a main-looper
 * Handler, which shows a toast and asks the TeamNotification listener to reload. The adapter keeps
 * two pieces of state, the avatar cache and the set of request ids in flight, and touches them
 * only on the main thread. An avatar download starts once per applicant, and the bitmap lands in
 * the cache through a callback that posts back to the same Handler.
 */
package cn.melrevio.enterprise.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melrevio.enerprise.model.EnterpriseApply;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.activity.TeamNotificationActivity;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.HttpUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 新成员申请列表：每行一个加入企业的申请，管理员同意(acceptJoin)或拒绝(refuseJoin)，
 * 处理成功后回调TeamNotification重新加载列表。
 */
public class NotificationAdapter extends BaseAdapter {

	Context context;
	List<EnterpriseApply> list;
	TeamNotification teamNotification;
	/**
	 * Keyed by applicant id. A key mapped to null means a download has been started but no bitmap
	 * has arrived yet, and that stops getView from starting another.
	 */
	private HashMap<String, Bitmap> mCache = new HashMap<String, Bitmap>();
	/**
	 * Holds the ids of requests whose answer is still in flight. It is kept apart from the views,
	 * so a recycled row still shows disabled buttons for its request.
	 */
	private HashSet<String> mPending = new HashSet<String>();

	/**
	 * 1 = 同意/拒绝的结果(arg1: 1同意 0拒绝, obj: EnterpriseResult，失败时为null)
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				HttpUtil.EnterpriseResult result = (HttpUtil.EnterpriseResult) msg.obj;
				// ErrorCode 0 means success, and arg1 picks the accepted or refused toast. 3002
				// gets its own message, and any other outcome, including a null result, gets a
				// third one.
				if (result != null && result.ErrorCode == 0) {
					Toast.makeText(context, context.getResources().getString(msg.arg1 == 1
							? R.string.NotificationAdapter_teamaddyes : R.string.NotificationAdapter_teamaddno),
							Toast.LENGTH_SHORT).show();
				} else if (result != null && result.ErrorCode == 3002) {
					Toast.makeText(context, context.getResources().getString(R.string.ContactSeek_max),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, context.getResources().getString(R.string.NotificationAdapter_teamaddno1),
							Toast.LENGTH_SHORT).show();
				}
				// 无论成败都重新加载，列表和服务器保持一致
				if (teamNotification != null) {
					teamNotification.teamNotification();
				}
				break;
			}
		};
	};

	public NotificationAdapter(Context context, List<EnterpriseApply> list) {
		this.context = context;
		this.list = list;
	}

	public void setTeamNotification(TeamNotification teamNotification) {
		this.teamNotification = teamNotification;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_team_be_invited, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.notification_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.team_be_invited_contact_text);
			holder.note = (TextView) convertView.findViewById(R.id.team_be_invited_team_text);
			holder.yes = (TextView) convertView.findViewById(R.id.team_be_invited_yes_btn);
			holder.no = (TextView) convertView.findViewById(R.id.team_be_invited_no_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final EnterpriseApply apply = list.get(position);
		holder.name.setText(apply.ApplyerName);
		holder.note.setText(context.getResources().getString(R.string.NotificationAdapter_Apply));

		String key = apply.ApplyerId + "";
		if (mCache.get(key) != null) {
			holder.avatar.setImageBitmap(mCache.get(key));
		} else {
			holder.avatar.setImageBitmap(AvatarUtil.getAvatar(context, key));
			// containsKey is true both for a cached bitmap and for a pending null placeholder. The
			// request is therefore made at most once per key for the life of this adapter, even if
			// the download never delivers a bitmap.
			if (!mCache.containsKey(key)) {
				mCache.put(key, null);
				TeamNotificationActivity.getAvatarBitmap(context, key, avatarCallback);
			}
		}

		// The buttons are reset on every bind, because convertView may come from a row whose
		// request was in flight.
		boolean idle = !mPending.contains(apply.ApplyId + "");
		holder.yes.setEnabled(idle);
		holder.no.setEnabled(idle);
		// New listeners are set on each bind, so a recycled row answers for the apply it now
		// shows, not the one it held before.
		holder.yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(holder, apply, true);
			}
		});
		holder.no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(holder, apply, false);
			}
		});
		return convertView;
	}

	/** 在线程中同意或拒绝，按钮在结果回来前不可再点 */
	private void answer(ViewHolder holder, final EnterpriseApply apply, final boolean accept) {
		holder.yes.setEnabled(false);
		holder.no.setEnabled(false);
		final String pendingKey = apply.ApplyId + "";
		mPending.add(pendingKey);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				message.arg1 = accept ? 1 : 0;
				message.obj = accept ? HttpUtil.acceptJoin(apply.ApplyId, context)
						: HttpUtil.refuseJoin(apply.ApplyId, context);
				// Both posts go to the main looper in order. The id therefore leaves mPending
				// before the result handler triggers the reload, and rebinding then enables the
				// buttons again.
				handler.post(new Runnable() {
					@Override
					public void run() {
						mPending.remove(pendingKey);
					}
				});
				handler.sendMessage(message);
			}
		}).start();
	}

	/** 头像在下载线程中回调，存入缓存后到主线程刷新 */
	TeamNotificationActivity.setAvatarBitmap avatarCallback = new TeamNotificationActivity.setAvatarBitmap() {
		@Override
		public void avatarBitmap(final Bitmap bitmap, final String applyerId) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					mCache.put(applyerId, bitmap);
					notifyDataSetChanged();
				}
			});
		}
	};

	static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView note;
		TextView yes, no;
	}

	/** 同意或拒绝之后通知界面重新加载申请列表 */
	public interface TeamNotification {
		void teamNotification();
	}
}
