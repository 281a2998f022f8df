/*
 * Lists the industries of one category and ticks each one whose flag is 1. The list belongs to the
 * caller, which changes flags and then calls refresh to redraw. Rows reuse a ViewHolder stored as
 * the view tag.
 */
package cn.melrevio.enterprise.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import cn.melrevio.enerprise.model.IndustryList;
import cn.melrevio.enterprise.R;

/**
 * 二级行业列表：显示行业名称，flag为1(已选中)时打勾
 */
public class IndustrytwoAdapter extends BaseAdapter {

	Context context;
	List<IndustryList.Industrys> list;

	public IndustrytwoAdapter(Context context, List<IndustryList.Industrys> list) {
		this.context = context;
		this.list = list;
	}

	/** 选中状态改变后刷新 */
	public void refresh() {
		notifyDataSetChanged();
	}

	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_industrytwo, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.industry_name);
			holder.isok = (ImageView) convertView.findViewById(R.id.industry_isok_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position).IndustryName);
		// Only flag 1 shows the tick. Any other value, including 0, hides it with INVISIBLE so the
		// row keeps its layout.
		holder.isok.setVisibility(list.get(position).flag == 1 ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		ImageView isok;
	}
}
