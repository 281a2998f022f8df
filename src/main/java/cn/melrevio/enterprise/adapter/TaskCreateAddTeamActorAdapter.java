/*
 * Lists the members of one enterprise for multi-select, loaded once in the constructor from the
 * local EnterpriseMember table. Each member is keyed as "AccountId:FullName". The chosen keys live
 * in the list the caller passed in: setChecked edits that list directly and getSelectedReceivers
 * hands it back. getView shows the check mark for selected keys and dims it for the key in execute
 * and for the account from DataHelper.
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

public class TaskCreateAddTeamActorAdapter extends BaseAdapter implements
		SectionIndexer {

	private List<EnterpriseMember> actors;
	private ArrayList<String> selecteddaily;

	/**
	 * Key of the executor in "AccountId:FullName" form; must be non-null, since getView calls
	 * equals on it.
	 */
	String execute;

	private LayoutInflater layoutInflater;
	private Context context;

	public ArrayList<String> getSelectedReceivers() {
		return selecteddaily;
	}

	public TaskCreateAddTeamActorAdapter(Context context,
			ArrayList<String> selectedteammembers, String execute,
			String enterpriseId) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		actors = new ArrayList<EnterpriseMember>();

		this.execute = execute;

		try {

			// Only AccountId and FullName are copied into new EnterpriseMember objects, so other
			// fields of the stored rows are not carried over.
			List<EnterpriseMember> contacts = DataHelper.get(context)
					.getenterpriseMemberDao().queryBuilder().where()
					.eq("EnterpriseId", enterpriseId).query();

			for (EnterpriseMember contact : contacts) {
				EnterpriseMember actor = new EnterpriseMember();
				actor.AccountId = contact.AccountId;
				actor.FullName = contact.FullName;
				actors.add(actor);
			}
		} catch (SQLException e) {
			// On a query failure the trace is printed and actors stays empty, so the list shows no
			// rows.
			e.printStackTrace();
		}

		// Kept by reference, not copied.
		selecteddaily = selectedteammembers;
	}

	public void refresh() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return actors.size();
	}

	@Override
	public Object getItem(int position) {
		return actors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_actor_create,
					null);
			holder = new ViewHolder();
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.list_actor_create_avatar);
			holder.fullnameView = (TextView) convertView
					.findViewById(R.id.list_actor_create_fullname);
			holder.selectBox = (ImageView) convertView
					.findViewById(R.id.list_actor_create_select);

			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.task_add_member_ll);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		getSectionForPosition(position);

		// Alpha 100 of 255 dims the box; e.g. execute "7:Wang" and a row with AccountId 7 and
		// FullName "Wang" match exactly.
		if (execute.equals((actors.get(position).AccountId.toString() + ":" + actors
				.get(position).FullName)) // 控制当点执行人进行按钮呈现灰色效果
				|| ((DataHelper.get(context).getAccount().getAccountId()
						+ ":" + DataHelper.get(context).getAccount()
						.getFullName())
						.equals(actors.get(position).AccountId.toString() + ":" + actors
								.get(position).FullName))) {
			holder.selectBox.setAlpha(100);

		} else {
			holder.selectBox.setAlpha(255);
		}

		// Hides this layout on the last row only: with 5 actors, position 4 gives 4 + 1 == 5.
		if (position + 1 == actors.size()) {
			holder.layout.setVisibility(View.GONE);
		} else {
			holder.layout.setVisibility(View.VISIBLE);
		}

		holder.fullnameView.setText(actors.get(position).FullName);
		holder.avatarView.setImageBitmap(AvatarUtil.getAvatar(context, ""
				+ actors.get(position).AccountId));
		if (selecteddaily.contains(actors.get(position).AccountId.toString()
				+ ":" + actors.get(position).FullName)) {
			holder.selectBox.setVisibility(View.VISIBLE);
		} else {
			holder.selectBox.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * Does not redraw, so call refresh afterwards. Checking adds the key without a duplicate test,
	 * so checking twice stores it twice.
	 */
	public void setChecked(int location, boolean checked) {
		if (checked) {
			selecteddaily.add(actors.get(location).AccountId.toString() + ":"
					+ actors.get(location).FullName);
		} else {
			// Matches with equals. Unchecking "2:Li" removes only entries "2:Li".
			for (int i = selecteddaily.size() - 1; i >= 0; i--) {

				// Walking from the end keeps the indices still to be visited valid after
				// remove(i), so every copy of the key goes.
				if (selecteddaily.get(i).equals(
						actors.get(location).AccountId.toString() + ":"
								+ actors.get(location).FullName)) {
					selecteddaily.remove(i);
				}
			}

		}
	}

	class ViewHolder {
		ImageView avatarView;
		ImageView selectBox;
		TextView fullnameView;
		LinearLayout layout;

	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan returning the first actor whose upper-cased first character equals section,
		// or -1 if none does; FullName must be non-empty.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = actors.get(i).FullName;
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the first character's code unchanged, e.g. "Zhang" gives 90.
		return actors.get(position).FullName.charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}
