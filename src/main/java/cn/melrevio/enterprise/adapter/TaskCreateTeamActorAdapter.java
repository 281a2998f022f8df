/*
 * Lists the members of one enterprise for picking a single one, loaded once in the constructor
 * from the local EnterpriseMember table. The choice is one "AccountId:FullName" string. It starts
 * as the value passed in, is replaced by setChecked and is read back through getSelectedReceivers.
 * getView shows the check mark only on the row whose key equals it, and section lookup works on
 * the first character of FullName.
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

public class TaskCreateTeamActorAdapter extends BaseAdapter implements
		SectionIndexer {

	private List<EnterpriseMember> actors;
	/**
	 * Holds a single key; must be non-null, because getView calls equals on it for every row.
	 */
	private String selecteddaily;

	private LayoutInflater layoutInflater;
	private Context context;

	ArrayList<String> arraylist;

	public String getSelectedReceivers() {
		return selecteddaily;
	}

	public TaskCreateTeamActorAdapter(Context context,
			String selectedreceivers, ArrayList<String> arraylist,
			String enterpriseId) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		actors = new ArrayList<EnterpriseMember>();
		try {

			// Only AccountId and FullName are copied into new EnterpriseMember objects.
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
			// On a query failure the trace is printed and the list stays empty.
			e.printStackTrace();
		}

		selecteddaily = selectedreceivers;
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
	public View getView(int position, View convertView, final ViewGroup parent) {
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

		// The last row hides this layout: with 3 actors, position 2 gives 2 + 1 == 3.
		if (position + 1 == actors.size()) {
			holder.layout.setVisibility(View.GONE);
		} else {
			holder.layout.setVisibility(View.VISIBLE);
		}

		holder.fullnameView.setText(actors.get(position).FullName);
		holder.avatarView.setImageBitmap(AvatarUtil.getAvatar(context, ""
				+ actors.get(position).AccountId));

		// Exact string match, so "12:Chen" marks only the row with AccountId 12 and FullName
		// "Chen".
		if (selecteddaily.equals(actors.get(position).AccountId.toString()
				+ ":" + actors.get(position).FullName)) {
			holder.selectBox.setVisibility(View.VISIBLE);
		} else {
			holder.selectBox.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * Replaces the single selection with this row's key; it does not redraw, so call refresh
	 * afterwards.
	 */
	public void setChecked(int location, boolean checked) {

		if (checked) {
			selecteddaily = actors.get(location).AccountId.toString() + ":"
					+ actors.get(location).FullName;

		} else {
			selecteddaily = actors.get(location).AccountId.toString() + ":"
					+ actors.get(location).FullName;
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
		// Linear scan for the first actor whose upper-cased first character equals section,
		// returning -1 when none matches; FullName must be non-empty.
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
		// Returns the first character's code as it is, e.g. "Li" gives 76.
		return actors.get(position).FullName.charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}
