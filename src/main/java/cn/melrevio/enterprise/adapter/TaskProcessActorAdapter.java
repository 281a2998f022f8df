/*
 * Lists the participants of a task, one row per AccountInfo. Each row shows an avatar looked up by
 * the account id as a string. The name is taken from accountName and drawn in bold when the
 * account is the task's sender. Rows come from newAccounyts, a snapshot taken in the constructor,
 * so refresh redraws that snapshot and does not pick up later changes to the caller's list. Each
 * row also queries the local database for the member in the given enterprise.
 */
package cn.melrevio.enterprise.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melrevio.enerprise.model.AccountInfo;
import cn.melrevio.enerprise.model.EnterpriseMember;
import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.AvatarUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TaskProcessActorAdapter extends BaseAdapter {

	Context myContext;
	private LayoutInflater mLayoutInflater;
	List<AccountInfo> accounyts = new ArrayList<AccountInfo>();
	List<AccountInfo> newAccounyts = new ArrayList<AccountInfo>();
	Task task;
	Handler handler = new Handler();
	int sentTaskSenderId;
	String enterpriseId;

	public TaskProcessActorAdapter(Context context, List<AccountInfo> accounyts,
			int sentTaskSenderId, String enterpriseId) {

		this.myContext = context;
		this.accounyts = accounyts;
		this.enterpriseId = enterpriseId;
		this.sentTaskSenderId = sentTaskSenderId;
		task = new Task();
		mLayoutInflater = LayoutInflater.from(context);
		// The snapshot that getCount, getItem and getView all read from.
		newAccounyts.addAll(accounyts);

	}

	public void refresh() {

		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return newAccounyts == null ? 0 : newAccounyts.size();
	}

	@Override
	public Object getItem(int position) {
		return newAccounyts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call, so bold text set for the sender never leaks to other
		// rows.
		View itemView = mLayoutInflater.inflate(R.layout.item_task_process, null);
		final ImageView avatarView = (ImageView) itemView
				.findViewById(R.id.list_actor_process_avatar);
		TextView fullnameView = (TextView) itemView.findViewById(R.id.list_actor_process_fullname);
		TextView textView = (TextView) itemView.findViewById(R.id.list_actor_process_text);
		ImageView statusView = (ImageView) itemView.findViewById(R.id.list_actor_process_status);

		avatarView.setImageBitmap(AvatarUtil.getAvatar(myContext, ""
				+ (newAccounyts.get(position).accountId) == "" ? ""
						: ("" + newAccounyts.get(position).accountId)));
		// The avatar key is the id as text, so accountId 1007 looks up "1007".
		avatarView.setImageBitmap(AvatarUtil.getAvatar(myContext, "" + newAccounyts.get(position).accountId));

		if (newAccounyts.size() > 0) {

			// Compared by value against the sender id given to the constructor.
			if (newAccounyts.get(position).accountId == sentTaskSenderId) {
				fullnameView.getPaint().setFakeBoldText(true);
			}
			try {
				// Looks up the first member matching both the enterprise and the account id;
				// queryForFirst yields null when none matches.
				EnterpriseMember enterpriseMember = DataHelper.get(myContext)
						.getenterpriseMemberDao()
						.queryBuilder()
						.where()
						.eq("EnterpriseId", enterpriseId)
						.and()
						.eq("AccountId",
								"" + newAccounyts.get(position).accountId == "" ? ""
										: ("" + newAccounyts.get(position).accountId)).queryForFirst();
				if (enterpriseMember != null) {

					fullnameView.setText(newAccounyts.get(position).accountName);
				} else {

					fullnameView.setText(newAccounyts.get(position).accountName);
				}

			} catch (SQLException e) {
				// If the query fails, the name text keeps the layout's default.
				e.printStackTrace();
			}
		}

		return itemView;
	}
}
