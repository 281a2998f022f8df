/*
 * Builds a multi-select list of every member of one team, loaded from the local database in the
 * constructor. Each member is identified by the key "AccountId:FullName", so AccountId 12 with
 * FullName "Li" gives "12:Li". Selected keys live in the caller's list, which setChecked changes
 * in place and getSelectedReceivers returns unchanged. getView ticks selected rows, dims the tick
 * for the executor and for the signed-in user, and hides the inner layout on the last row. It also
 * serves as a SectionIndexer keyed on first letters.
 */
package cn.melrevio.enterprise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.melrevio.enerprise.model.EnterpriseMember;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.AvatarUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TaskProcessAddTeamActorAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	private List<EnterpriseMember> actors;
	private ArrayList<String> selecteddailys;
	String execute;
	private LayoutInflater layoutInflater;

	/**
	 * Returns the same list object passed in, including all edits made by setChecked.
	 */
	public ArrayList<String> getSelectedReceivers() {
		return selecteddailys;
	}

	public TaskProcessAddTeamActorAdapter(Context context,
			ArrayList<String> selectedReceiversProcess, String execute, String teamId) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.actors = new ArrayList<EnterpriseMember>();
		this.execute = execute;
		try {
			// Only AccountId and FullName are copied into new objects; if the query throws, the
			// list stays empty and no rows show.
			List<EnterpriseMember> contacts = DataHelper.get(context).getenterpriseMemberDao()
					.queryBuilder().where()
					.eq("EnterpriseId", teamId)
					.query();
			for (EnterpriseMember contact : contacts) {
				EnterpriseMember actor = new EnterpriseMember();
				actor.AccountId = contact.AccountId;
				actor.FullName = contact.FullName;

				this.actors.add(actor);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		selecteddailys = selectedReceiversProcess;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.actors.size();
	}

	@Override
	public Object getItem(int position) {
		return this.actors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Uses the ViewHolder pattern: recycled rows reuse their views, so every state below is
		// set in both branches to clear what the previous position left.
		if (convertView == null) {
			convertView = this.layoutInflater.inflate(R.layout.item_actor_create, null);
			viewHolder = new ViewHolder();
			viewHolder.avatarView = (ImageView) convertView
					.findViewById(R.id.list_actor_create_avatar);
			viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.task_add_member_ll);
			viewHolder.fullnameView = (TextView) convertView
					.findViewById(R.id.list_actor_create_fullname);
			viewHolder.selectBox = (ImageView) convertView
					.findViewById(R.id.list_actor_create_select);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		getSectionForPosition(position);
		// the executor and the current user are shown dimmed
		if (this.execute.equals(this.actors.get(position).AccountId.toString() + ":"
				+ this.actors.get(position).FullName)
				|| (DataHelper.get(context).getAccount().getAccountId() + ":" + DataHelper.get(
						context)
						.getAccount().getFullName())
						.equals(this.actors.get(position).AccountId.toString()
								+ ":" + this.actors.get(position).FullName)) {
			// ImageView alpha runs from 0 to 255, so 100 gives roughly 39% opacity against 255 for
			// full.
			viewHolder.selectBox.setAlpha(100);
		} else {
			viewHolder.selectBox.setAlpha(255);
		}

		viewHolder.fullnameView.setText(this.actors.get(position).FullName);
		viewHolder.avatarView.setImageBitmap(AvatarUtil.getAvatar(context,
				"" + this.actors.get(position).AccountId));
		// Only the last row hides its task_add_member_ll layout.
		if ((position + 1) == this.actors.size()) {
			viewHolder.layout.setVisibility(View.GONE);

		} else {
			viewHolder.layout.setVisibility(View.VISIBLE);
		}
		// Selection is tested by exact string match on the key, so a renamed member no longer
		// matches an older key.
		if (this.selecteddailys
				.contains(this.actors.get(position).AccountId.toString() + ":"
						+ this.actors.get(position).FullName)) {
			viewHolder.selectBox.setVisibility(View.VISIBLE);
		} else {
			viewHolder.selectBox.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	public void setChecked(int location, boolean checked) {
		if (checked) {
			// Adds without checking for an existing copy, so checking twice stores the key twice.
			this.selecteddailys.add(this.actors.get(location).AccountId.toString()
					+ ":" + this.actors.get(location).FullName);
		} else {
			// Unchecking removes entries that equal the key.
			for (int i = selecteddailys.size() - 1; i >= 0; i--) {
				// Walking from the end keeps the indices of unvisited entries stable after
				// remove(i), so every copy of the key is removed.
				if (selecteddailys
						.get(i)
						.equals(this.actors.get(location).AccountId.toString() + ":"
								+ this.actors.get(location).FullName)) {
					selecteddailys.remove(i);
				}
			}
		}
	}

	/**
	 * Stored on the row via setTag to avoid repeated findViewById calls.
	 */
	class ViewHolder {
		ImageView avatarView;
		TextView fullnameView;
		LinearLayout layout;
		ImageView selectBox;
	}

	/**
	 * Returns the first row whose upper-cased initial equals the upper-cased section char, or -1 if none; an
	 * empty FullName throws.
	 */
	@Override
	public int getPositionForSection(int section) {
		// The rows keep the query's order, since no ordering is requested, so the first match is
		// in that order.
		for (int i = 0; i < this.getCount(); i++) {
			String sortStr = this.actors.get(i).FullName;
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == Character.toUpperCase((char) section)) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the first character's code as is, without upper-casing, so "Li" gives 76.
		return this.actors.get(position).FullName.charAt(0);
	}
}
