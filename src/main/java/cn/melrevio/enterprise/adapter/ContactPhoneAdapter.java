/*
 * Shows phone-book contacts sorted by pinyin initial, with a letter header on the first row of
 * each letter group and an action label on every row. The constructor gives each contact a letter
 * index and sorts the caller's list in place. getView picks one of three labels. The label is
 * "already added" if the local database holds an undeleted contact with this phone for the current
 * account. Otherwise it is "invitation" if the number matches one of the phoneContacts accounts,
 * and "registration" if not. Tapping "invitation" sends an add-member request on a background
 * thread, and the result is reported by a toast through the handler. Tapping "registration" opens
 * an SMS with an invitation text.
 */
package cn.melrevio.enterprise.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import cn.melrevio.enerprise.model.Account;
import cn.melrevio.enerprise.model.MyContact;
import cn.melrevio.enerprise.model.PhoneContact;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.CharacterParser;
import cn.melrevio.enterprise.util.HttpUtil;
import cn.melrevio.enterprise.util.PinyinComparatorPhone;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ContactPhoneAdapter extends BaseAdapter implements
		SectionIndexer, AvatarUtil.BitmapCallbacker {
	/**
	 * Accounts that are checked by phone number against each row; the matching index is kept in i.
	 */
	List<Account> phoneContacts = new ArrayList<Account>();
	/**
	 * Index of the last matching account found by the most recent getView; every row shares it.
	 */
	int i = 0;
	/**
	 * Receives what == 1 from the add-member thread. ErrorCode 0 shows the success text, 3004
	 * shows its own text, and any other code shows the generic failure text.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				HttpUtil.EnterpriseResult payTeam = (HttpUtil.EnterpriseResult) msg.obj;
				if (payTeam.ErrorCode == 0) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.ChangePhoneNumber_ok),
							Toast.LENGTH_SHORT).show();
				} else if(payTeam.ErrorCode==3004){
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.ChangePhoneNumber_nook3003),
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.ChangePhoneNumber_nook),
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};
	

	private Context context;// 上下文对象
	public CharacterParser characterParser;
	public PinyinComparatorPhone pinyinComparator;
	private List<PhoneContact> list;// 数据集合
	/**
	 * Reset to true for each row and cleared when the row's number matches an account.
	 */
	boolean isUser;
	MyContact myContact2;
	int teamId;

	public ContactPhoneAdapter(Context context, List<PhoneContact> dataList,
			List<Account> dataList2, int teamId) {
		this.context = context;
		this.teamId = teamId;
		this.phoneContacts = dataList2;
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparatorPhone();
		// A contact with a null name is sorted by its number instead.
		for (int i = 0; i < dataList.size(); i++) {
			String sortName = dataList.get(i).getName();
			if(sortName==null){
				sortName=dataList.get(i).getNumber();
			}
			// The letter index is the first character of the spelling, upper-cased. A spelling
			// that starts with "z" gives "Z", and one that starts with "1" gives "#".
			String sortString = characterParser.getSelling(sortName).substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				dataList.get(i).setLetterIndex(sortString.toUpperCase());
			} else {
				dataList.get(i).setLetterIndex("#");
			}
		}
		// 根据a-z进行排序源数据
		Collections.sort(dataList, pinyinComparator);
		// The caller's list was sorted in place and is kept as it is, so the caller and the
		// adapter share one list.
		list = dataList;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position; // 获取指定的position
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PhoneContact seekUser = list.get(position);
		isUser = true;
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_contact_phones,
					null);
			holder = new ViewHolder();
			holder.sideTextView = (TextView) convertView
					.findViewById(R.id.list_contact_side);
			holder.view2 = convertView.findViewById(R.id.view2);
			holder.name_tv = (TextView) convertView
					.findViewById(R.id.list_contact_phone_name);
			holder.email_tv = (TextView) convertView
					.findViewById(R.id.list_contact_phone_email);
			holder.add_tv = (TextView) convertView
					.findViewById(R.id.list_contact_phone_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The divider is made visible first because a recycled row may still have GONE from an
		// earlier position.
		holder.view2.setVisibility(View.VISIBLE);
		// 根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);
		// 如果当前位置等于该分类首字母的Char的位置，则认为是第一次出现
				if (position == getPositionForSection(section)) {
					holder.sideTextView.setVisibility(View.VISIBLE);
					holder.sideTextView.setText(seekUser.getLetterIndex());
				} else {
					holder.sideTextView.setVisibility(View.GONE);
				}
				// The divider is hidden before a new letter group. In [A, A, B], row 1 loses its
				// divider because row 2 starts the B group. The size check keeps position+1 inside
				// the list.
				if ((position + 1 <= list.size()-1)&&(position + 1 == getPositionForSection(getSectionForPosition(position+1)))){
					holder.view2.setVisibility(View.GONE);
				}
				if (position == list.size()-1) {
					holder.view2.setVisibility(View.GONE);
				}
		holder.name_tv.setText(list.get(position).getName());
		holder.email_tv.setText(list.get(position).getNumber());
		DataHelper dataHelper = new DataHelper(context);
		myContact2 = null;
		try {
				// Spaces are stripped before matching, so "12 34" matches "1234". On SQLException
				// myContact2 stays null and the row falls through to the other two labels.
				myContact2 = (MyContact)dataHelper.getContactDao().queryBuilder().where().eq("IsDeleted", false).and().eq("Phone", seekUser.getNumber().replace(" ", ""))
						.and().eq("AccountId", dataHelper.getAccount().getAccountId()).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// When several accounts match, the last one wins. When none matches, this.i keeps its old
		// value, but isUser stays true, so the invitation path that reads it is not offered.
		for (int i = 0; i < phoneContacts.size(); i++) {
			if (phoneContacts.get(i).getPhone().toString()
					.equals(seekUser.getNumber().replace(" ", ""))) {
				isUser = false;
				this.i=i;
			}
		}
		// 记住本行匹配到的账号，点击时不受其他行刷新影响
		final int contactIndex = this.i;
		// "Already added" takes priority over "invitation", which takes priority over
		// "registration".
		if (myContact2!=null) {
			holder.add_tv.setTextColor(context.getResources().getColor(R.color.darkgray));
			holder.add_tv.setText(context
					.getResources()
					.getString(R.string.ChangePhoneNumber_Alreadyadd));
			holder.add_tv.setBackground(null);
		} else {
			if (myContact2==null&&!isUser) {
				holder.add_tv.setTextColor(context.getResources().getColor(R.color.white));
				holder.add_tv.setBackgroundResource(R.drawable.blue_button);
				holder.add_tv.setText(context
						.getResources()
						.getString(
								R.string.ChangePhoneNumber_Invitationadd));
			} else if (isUser) {
				holder.add_tv.setTextColor(context.getResources().getColor(R.color.blue));
				holder.add_tv.setText(context.getResources().getString(
								R.string.ChangePhoneNumber_Registration));
				holder.add_tv.setBackgroundResource(R.drawable.selector_contact_normal);
			}
		}
		final ViewHolder holder2=holder;
		holder.add_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The listener branches on the label text shown at click time and does not
				// recompute the row's state.
				if(holder2.add_tv.getText().length()!=3){
					if (holder2.add_tv.getText().equals(context.getResources().getString(
							R.string.ChangePhoneNumber_Invitationadd))) {
						// The network call runs off the calling thread. A null result sends no
						// message, so no toast appears.
						new Thread(new Runnable() {
							public void run() {
								HttpUtil.EnterpriseResult payTeam = HttpUtil
										.addMemberRequest(
												teamId,
												phoneContacts
														.get(contactIndex)
														.getAccountId(),
												context);
								if (payTeam != null) {
									Message message = new Message();
									message.obj = payTeam;
									message.what = 1;
									handler.sendMessage(message);
								}
							};
						}).start();
						// The label switches to "already added" at once, without waiting for the
						// request, so a second tap no longer matches the invitation text.
						holder2.add_tv.setTextColor(context.getResources().getColor(R.color.darkgray));
						holder2.add_tv.setText(context
								.getResources()
								.getString(
										R.string.ChangePhoneNumber_Alreadyadd));
						holder2.add_tv.setBackground(null);
					} else if (holder2.add_tv.getText().equals(
							context.getResources().getString(
									R.string.ChangePhoneNumber_Registration))) {
						// The SMS body is the current account's full name, wijiayaoqing1, the
						// saved enterpriseName, a comma, and then wijiayaoqing2.
						String content = DataHelper.get(context)
								.getAccount().getFullName()
								+ context
										.getResources()
										.getString(
												R.string.wijiayaoqing1)
								+ context
										.getSharedPreferences(
												"MyEnterprise",
												Context.MODE_PRIVATE)
										.getString(
												"enterpriseName",
												"")
								+ ","
								+ context
										.getResources()
										.getString(
												R.string.wijiayaoqing2);
						Uri uri = Uri.parse("smsto:"
								+ seekUser.getNumber()
										.replace(" ", ""));
						Intent it = new Intent(
								Intent.ACTION_SENDTO, uri);
						it.putExtra("sms_body", content);
						// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
						// Activity.
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(it);
					}
				}
			}
		});

		return convertView;
	}

	static class ViewHolder {
		TextView sideTextView;// 分类的首字母
		View view2;
		TextView name_tv;// 姓名
		TextView email_tv;// 电话号码
		TextView add_tv;
		ImageView imageView;
	}

	/**
	 * Returns contacts flagged IsDeleted = true with the given LinkUserId for the current account,
	 * ordered by FullName ascending. On SQLException it returns an empty list.
	 */
	public List<MyContact> queryContacts(UUID userId) {
		List<MyContact> cList = new ArrayList<MyContact>();
		try {
			cList = DataHelper.get(context.getApplicationContext())
					.getContactDao().queryBuilder().orderBy("FullName", true)
					.where().eq("IsDeleted", true).and()
					.eq("LinkUserId", userId).and()
					.eq("UserId", DataHelper
							.get(context.getApplicationContext()).getAccount().getAccountId()).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return cList;
	}

	/**
	 * 根据分类首字母的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(char section) {
		// Linear scan for the first row whose letter index, upper-cased, starts with section;
		// returns -1 if no row does.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getLetterIndex();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 根据分类首字母的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	@Override
	public int getPositionForSection(int section) {
		// The int is compared with the character code, so 'B' is matched by 66.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getLetterIndex();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the character code of the letter index's first character: "#" gives 35 and "A"
		// gives 65.
		return list.get(position).getLetterIndex().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 * 
	 * @param str
	 * @return
	 */
	public static String getAlpha(String str) {
		// The string is trimmed before its first character is taken: " zhang" gives "Z" and "3abc"
		// gives "#".
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public void onBitmapCallback(Bitmap bitmap, String url) {
	}
}
