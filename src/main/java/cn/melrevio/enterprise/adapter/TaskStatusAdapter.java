/*
 * Lists a fixed array of strings, one row per entry, each shown as text in a freshly inflated
 * status item; the priority passed in is stored alongside.
 */
package cn.melrevio.enterprise.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melrevio.enterprise.R;

public class TaskStatusAdapter extends BaseAdapter {
	Context context;
	String[] strs;
	double priority = 0;
	public TaskStatusAdapter(Context context, String[] strs, double priority) {
		this.context = context;
		this.strs = strs;
		this.priority = priority;
	}

	@Override
	public int getCount() {
		// Row count equals the array length; each position indexes straight into the array.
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

	@SuppressLint("CutPasteId") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call instead of reusing convertView, so no earlier row's
		// state carries over.
		View vi = View.inflate(context, R.layout.item_status, null);
		ImageView image = (ImageView) vi
				.findViewById(R.id.item_status_image);
		TextView textView = (TextView)vi.findViewById(R.id.item_status_text);
		textView.setText(strs[position]);
		return vi;
	}

}
