/*
 * Shows a grid of day-of-month cells backed by a caller-owned String array. Each cell's text comes
 * from its position and its colours from whether its entry is "0". The caller edits the array in
 * place and calls refresh, which only triggers notifyDataSetChanged so that getView rereads every
 * entry.
 */
package cn.melrevio.enterprise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melrevio.enterprise.R;

/**
 * 每月提醒的日期格子: 第i格为i+1日, 最后一格为"最后一天"。
 * months由调用者持有并修改("0"为未选), 修改后调用refresh()
 */
public class CalendarMonthAdapter extends BaseAdapter {

	Context context;
	String[] months;
	private LayoutInflater layoutInflater;

	public CalendarMonthAdapter(Context context, String[] months) {
		this.context = context;
		this.months = months;
		layoutInflater = LayoutInflater.from(context);
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	public int getCount() {
		return months.length;
	}

	public Object getItem(int position) {
		return months[position];
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Labels come purely from position: with 32 entries, positions 0 to 30 show 1 to 31 and
	 * position 31 shows the last-day label. Every entry must be non-null, because it is compared
	 * with equals.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_calendar_month, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.calendar_month_text);
		if (position == months.length - 1) {
			text.setText("最后一天");
		} else {
			text.setText((position + 1) + "");
		}
		// 选中的日期蓝底白字
		if (!months[position].equals("0")) {
			text.setBackgroundColor(context.getResources().getColor(R.color.blue));
			text.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			text.setBackgroundColor(context.getResources().getColor(R.color.white));
			text.setTextColor(context.getResources().getColor(R.color.black));
		}
		return convertView;
	}
}
