/*
 * Builds a single-select list of an enterprise's members, sorted by FullName and excluding the
 * signed-in account. Each member gets a ReceiverId equal to its AccountId as text. The selection
 * is one string of the form "ReceiverId:FullName", held in selecteddailys and returned by
 * getSelectedReceivers. setChecked overwrites that string, and getView ticks only the row whose
 * key equals it. Section lookup compares first letters after upper-casing the name.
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

public class TaskProcessTeamActorAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	private List<EnterpriseMember> actors;
	private String selecteddailys;
	private LayoutInflater layoutInflater;
	ArrayList<String> arraylist;

	public String getSelectedReceivers() {
		return selecteddailys;
	}

	public TaskProcessTeamActorAdapter(Context context, String selectedreceivers,
			ArrayList<String> arraylist, String enterpriseid) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.actors = new ArrayList<EnterpriseMember>();

		try {
			// Sorted ascending by FullName, filtered on the enterprise and excluding the current
			// account id; if this throws, the list stays empty.
			List<EnterpriseMember> contacts = DataHelper.get(context).getenterpriseMemberDao()
					.queryBuilder()
					.orderBy("FullName", true).where()
					.eq("Enterpriseid", enterpriseid)
					.and()
					.ne("AccountId", DataHelper.get(context).getAccount().getAccountId())
					.query();
			for (EnterpriseMember contact : contacts) {
				EnterpriseMember actor = new EnterpriseMember();
				actor.AccountId = contact.AccountId;
				actor.FullName = contact.FullName;
				// ReceiverId serves both as the avatar key and as the first half of the selection
				// key.
				actor.ReceiverId = "" + contact.AccountId;
				this.actors.add(actor);

			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Must be non-null, because getView calls equals on it for every row.
		selecteddailys = selectedreceivers;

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

		// ViewHolder pattern; both the tick and layout visibility are set on every pass so
		// recycled rows are reset.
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

		viewHolder.fullnameView.setText(this.actors.get(position).FullName);
		viewHolder.avatarView.setImageBitmap(AvatarUtil.getAvatar(context, this.actors
				.get(position).ReceiverId));
		// Only the last row hides its task_add_member_ll layout.
		if ((position + 1) == this.actors.size()) {
			viewHolder.layout.setVisibility(View.GONE);

		} else {
			viewHolder.layout.setVisibility(View.VISIBLE);
		}
		// The tick shows where the row's key equals the single stored selection string.
		if (this.selecteddailys
				.equals(this.actors.get(position).ReceiverId.toString() + ":"
						+ this.actors.get(position).FullName)) {
			viewHolder.selectBox.setVisibility(View.VISIBLE);
		} else {
			viewHolder.selectBox.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Either branch stores this row's key and replaces any earlier selection, so ReceiverId "12"
	 * with FullName "Li" makes the selection "12:Li".
	 */
	public void setChecked(int location, boolean checked) {
		if (checked) {
			this.selecteddailys = this.actors.get(location).ReceiverId.toString() + ":"
					+ this.actors.get(location).FullName;
		} else {
			this.selecteddailys = this.actors.get(location).ReceiverId.toString() + ":"
					+ this.actors.get(location).FullName;
		}
	}

	class ViewHolder {
		ImageView avatarView;
		TextView fullnameView;
		LinearLayout layout;
		ImageView selectBox;
	}

	@Override
	public int getPositionForSection(int section) {
		// Names are upper-cased but the section is not, so section 'L' (76) matches "li" while 'l'
		// (108) matches nothing and the method returns -1.
		for (int i = 0; i < this.getCount(); i++) {
			String sortStr = this.actors.get(i).FullName;
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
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
		// Returns the raw first character as an int; an empty FullName throws.
		return this.actors.get(position).FullName.charAt(0);
	}
}
