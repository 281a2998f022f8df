/*
 * Turns an array of priority labels into rows of label plus icon. The icon is picked by exact
 * match on the Chinese label text for normal, important and very important. Any other label keeps
 * the image the layout defines.
 */
package cn.melrevio.enterprise.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melrevio.enterprise.R;

public class TaskPriorityAdapter extends BaseAdapter {

	Context context;
	/**
	 * Must be non-null, since getCount reads its length directly.
	 */
	String[] strs;

	public TaskPriorityAdapter(Context context, String[] strs) {
		this.context = context;
		this.strs = strs;
	}

	@Override
	public int getCount() {
		return strs.length;
	}

	@Override
	public Object getItem(int position) {
		return strs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("CutPasteId")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on each call; convertView is not used.
		View itemView = View.inflate(context, R.layout.item_status, null);

		ImageView imageView = (ImageView) itemView
				.findViewById(R.id.item_status_image);
		TextView textView = (TextView) itemView
				.findViewById(R.id.item_status_text);

		textView.setText(strs[position]);

		// Matching uses equals, so a label must be spelled exactly; e.g. "重要" gets significant2.
		if (strs[position].equals("普通")) {
			imageView.setImageBitmap(BitmapFactory.decodeResource(context
					.getResources(), R.drawable.significant1));
		} else if (strs[position].equals("重要")) {
			imageView.setImageBitmap(BitmapFactory.decodeResource(context
					.getResources(), R.drawable.significant2));
		} else if (strs[position].equals("非常重要")) {
			imageView.setImageBitmap(BitmapFactory.decodeResource(context
					.getResources(), R.drawable.significant3));
		}

		return itemView;

	}

}
