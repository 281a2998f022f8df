/*
 * Lists team members grouped by initial letter, with a header over the first member of each letter
 * and a divider between rows of the same letter. The constructor gives each member a flag: the
 * uppercase first letter of the spelling CharacterParser returns for its full name, or "#". It
 * then sorts the members and keeps a copy that every row and index method reads. Sections are
 * character codes of flags, and the two section methods drive both headers and dividers.
 */
package cn.melrevio.enterprise.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.melrevio.enerprise.model.EnterpriseMember;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.CharacterParser;
import cn.melrevio.enterprise.util.PinyinComparatorEnterpriseMember;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TeamMemberAdapter extends BaseAdapter implements SectionIndexer, AvatarUtil.BitmapCallbacker {
	static class ViewHolder {
		TextView fullnameTextView;
		TextView sideTextView;
		View view;
		View view3;
		ImageView avatarImageView;
	}

	List<EnterpriseMember> contacts = new ArrayList<EnterpriseMember>();

	private LayoutInflater layoutInflater;
	private Context context;


	public CharacterParser characterParser;

	public PinyinComparatorEnterpriseMember pinyinComparator;
	private List<EnterpriseMember> list;
	//缓存图片
	private HashMap<String, Bitmap> mCache = new HashMap<String, Bitmap>();
	Handler handler = new Handler();
	/***
	 * 构造器
	 * 
	 * @param context
	 * @param list
	 */
	public TeamMemberAdapter(Context context, List<EnterpriseMember> list) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		// This references the caller's list, so the flags and sort below change that list itself;
		// list gets a separate copy holding the same member objects.
		this.contacts = list;
		this.characterParser = CharacterParser.getInstance();
		this.pinyinComparator = new PinyinComparatorEnterpriseMember();
		for (int i = 0; i < contacts.size(); i++) {
			String pinyin = contacts.get(i).FullName;
			// Takes the first character of the spelling, so an empty spelling throws; a spelling
			// starting with l gives flag L, and one starting with a digit gives #.
			String sortString = characterParser.getSelling(pinyin).substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				contacts.get(i).flag = sortString.toUpperCase();
			} else {
				contacts.get(i).flag = "#";
			}
		}
		// 排序
		Collections.sort(contacts, pinyinComparator);
		List<EnterpriseMember> listcopy = new ArrayList<EnterpriseMember>();
		listcopy.addAll(contacts);
		this.list = listcopy;
	}

	/**
	 * 更新列表
	 */
	public void refresh() {
		this.notifyDataSetChanged();
	}

	/**
	 * 获取数据条数
	 */
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	/**
	 * 获取条目信息
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * 获取ID
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取视图
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final EnterpriseMember teamProfile = list.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_contact, null);

			viewHolder = new ViewHolder();
			viewHolder.fullnameTextView = (TextView) convertView
					.findViewById(R.id.list_contact_fullname);
			viewHolder.sideTextView = (TextView) convertView
					.findViewById(R.id.list_contact_side);
			viewHolder.view = (View) convertView.findViewById(R.id.view2);
			viewHolder.view3 = (View) convertView.findViewById(R.id.view3);
			viewHolder.avatarImageView = (ImageView) convertView
					.findViewById(R.id.list_contact_avatar);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		//最后一行的灰色下划线不填充
		viewHolder.view3.setVisibility(View.VISIBLE);   

		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);

		// 如果下一位置是新分类的首位，则隐藏下划线
		Integer next_position = position + 1;
		if (next_position < list.size()) {
			// Hides the divider when the next row opens a new section: with flags A, A, B,
			// position 1 finds that section B starts at 2.
			if (next_position == getPositionForSection(getSectionForPosition(position + 1))) {
				viewHolder.view3.setVisibility(View.GONE);   
			}
		}
		if (position == list.size() - 1) {
			viewHolder.view3.setVisibility(View.GONE);   
		}

		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			viewHolder.sideTextView.setVisibility(View.VISIBLE);
			viewHolder.view.setVisibility(View.GONE);
			viewHolder.sideTextView.setText(teamProfile.flag);
		} else {
			viewHolder.sideTextView.setVisibility(View.GONE);
			viewHolder.view.setVisibility(View.GONE);
		}

		viewHolder.fullnameTextView.setText(teamProfile.FullName);
		
		viewHolder.avatarImageView.setImageBitmap(AvatarUtil.getAvatar(context, teamProfile.AccountId + "" ));
		
		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans from the top and returns -1 when no flag starts with that code.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).flag;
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

	
	/**
	 * Trims, uppercases the first character and returns it if it is A to Z, else #; a blank string
	 * throws.
	 */
	public static String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the flag's first character code, e.g. 65 for A and 35 for #.
		return list.get(position).flag.charAt(0);
	}

	@Override
	public void onBitmapCallback(Bitmap bitmap, String id) {
		// Writes to disk before caching and refreshing; a failed write is only logged, and the
		// bitmap still goes into mCache.
		saveBitmap(id, bitmap);
		mCache.put(id, bitmap);
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
		
	}

	public void saveBitmap(String id,Bitmap bm) {
        // Named by id plus .jpg under AvatarUtil.AVATAR_PATH; an existing file is deleted, then
        // the bitmap is written as JPEG at quality 90.
        File f = new File(AvatarUtil.AVATAR_PATH, id+".jpg");
        if(f.exists()){
           f.delete();
        }
        try {
           FileOutputStream out = new FileOutputStream(f);
           bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
           out.flush();
           out.close();

        } catch (FileNotFoundException e) {
           e.printStackTrace();
        } catch (IOException e) {
           e.printStackTrace();
        }
	}

}
