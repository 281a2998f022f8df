/*
 * Sorts a city list by the first letter of each name's pinyin and serves it to a list view, and
 * also maps a letter back to the first row that starts with it. The constructor writes each city's
 * flag and then sorts the caller's list in place. Any position the caller later reads from that
 * list therefore matches the row shown.
 */
package cn.melrevio.enterprise.adapter;

import java.util.Collections;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import cn.melrevio.enerprise.model.City;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.CharacterParser;
import cn.melrevio.enterprise.util.PinyinComparatorCity;

/**
 * 城市列表：按拼音首字母排序(就地排序传入的list，CityActivity按同一list的位置取城市)，
 * 配合SideBar按字母定位
 */
public class CityAdapter extends BaseAdapter {

	Context context;
	List<City> list;

	public CityAdapter(Context context, List<City> list) {
		this.context = context;
		this.list = list;
		CharacterParser characterParser = CharacterParser.getInstance();
		for (int i = 0; i < list.size(); i++) {
			City city = list.get(i);
			// 拼音首字母，不是字母的归到"#"
			String pinyin = city.CityName == null ? "" : characterParser.getSelling(city.CityName);
			String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
			if (sortString.matches("[A-Z]")) {
				city.flag = sortString;
			} else {
				city.flag = "#";
			}
		}
		Collections.sort(list, new PinyinComparatorCity());
	}

	/**
	 * 首字母为section的第一个城市的位置，没有时返回-1
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			// section is compared as a character code, so passing 'B' (66) finds the first city
			// flagged "B", and passing '#' finds the first non-letter city.
			if (list.get(i).flag.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cityText;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_city, null);
		}
		cityText = (TextView) convertView.findViewById(R.id.city);
		cityText.setText(list.get(position).CityName);
		return convertView;
	}
}
