/*
 * Shows one avatar image for each entry of a list of "AccountId:FullName" strings, taking the
 * account id from the part before the first colon. The adapter keeps the caller's list, so changes
 * to it appear after refresh.
 */
package cn.melrevio.enterprise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.AvatarUtil;

import java.util.ArrayList;

public class TaskEditGalleryAdapter extends BaseAdapter {
	Context context;

	ArrayList<String> contacts = new ArrayList<String>();

	private LayoutInflater mLayoutInflater;

	String enterpriseId;

	public TaskEditGalleryAdapter(Context context,
			ArrayList<String> contacts, String enterpriseId) {
		this.context = context;
		this.contacts = contacts;
		mLayoutInflater = LayoutInflater.from(context);

		this.enterpriseId = enterpriseId;
	}

	public void refresh() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return (contacts == null) ? 0 : this.contacts.size(); // 返回数组的长度
	}

	@Override
	public Object getItem(int position) {
		 
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored, so every call inflates a new row.
		View itemView = mLayoutInflater.inflate(R.layout.item_task_edit, null);

		ImageView im = (ImageView) itemView
				.findViewById(R.id.list_task_gallry_imageView);

		LinearLayout layout = (LinearLayout) itemView
				.findViewById(R.id.item_task_edit_ll);
		
		
			// Splitting "7:Wang" on the colon gives ["7", "Wang"], and "7" goes to
			// AvatarUtil.getAvatar; an entry without a colon is passed whole.
			String[] ids = contacts.get(position)
					.split("\\:");

			
			im.setImageBitmap(AvatarUtil.getAvatar(context, ids[0] == "" ? ""
					: ids[0]));

		return itemView;
	}

}
