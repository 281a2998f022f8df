package cn.melrevio.enterprise.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import cn.melrevio.enerprise.model.Order;

// SKELETON: filled by its issue
public class OrderHistoryAdapter extends BaseAdapter {

	public OrderHistoryAdapter(Context context, List<Order> orders) {
	}

	public void refresh() {
	}

	public int getCount() {
		return 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
