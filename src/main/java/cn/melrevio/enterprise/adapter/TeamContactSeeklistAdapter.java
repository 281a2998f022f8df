/*
 * Binds accounts found by a search to rows showing name, email, avatar and an add button, and
 * sends add-member requests for one team. Each row takes its avatar from an in-memory cache.
 * Otherwise it shows the local avatar and, when online, asks AvatarUtil to fetch it with this
 * adapter as callback. A database lookup per row decides whether the account already belongs to
 * the team. Tapping add runs the request on a new thread, whose result reaches the handler for a
 * toast.
 */
package cn.melrevio.enterprise.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melrevio.enerprise.model.Account;
import cn.melrevio.enerprise.model.EnterpriseMember;
import cn.melrevio.enerprise.model.MyContact;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.HttpUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

@SuppressWarnings("deprecation")
public class TeamContactSeeklistAdapter extends BaseAdapter implements AvatarUtil.SeekBitmapCallbacker{

	private List<Account> list;
	private Context context;
	EnterpriseMember myTeamContact2;
	int teamId;
	
	/**
	 * Avatars delivered by the network callback, keyed by account id string; entries are only
	 * added, never removed.
	 */
	private HashMap<String, Bitmap> mCache = new HashMap<String, Bitmap>();

	/**
	 * Built without a looper argument, so it runs on the looper of the thread that creates the
	 * adapter; background work posts here to show toasts and refresh views.
	 */
	Handler handler = new Handler(){
		@SuppressWarnings("static-access")
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				HttpUtil.EnterpriseResult payTeam = (HttpUtil.EnterpriseResult) msg.obj;
				// Error code 0 gets the success message, 405 the limit message, and any other code
				// the generic failure message.
				if (payTeam.ErrorCode == 0) {
					Toast.makeText(context,context.getResources().getString(R.string.ContactSeek_sendok), Toast.LENGTH_SHORT).show();
				} else if(payTeam.ErrorCode == 405){
					Toast.makeText(context,context.getResources().getString(R.string.ContactSeek_max), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context,context.getResources().getString(R.string.ContactSeek_sendno), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};

	/***
	 * 构造器
	 * 
	 * @param context
	 * @param list
	 */
	public TeamContactSeeklistAdapter(Context context, List<Account> list, int teamId) {
		this.context = context;
		this.list = list;
		this.teamId = teamId;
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final Account seekUser = list.get(position);
		final ViewHolder holder;
		if (view == null) {
			view = View.inflate(context, R.layout.item_contactseek, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) view.findViewById(R.id.list_contact_seek_iv);
			holder.name_tv = (TextView) view.
					findViewById(R.id.list_contact_seek_name);
			holder.email_tv = (TextView) view.
					findViewById(R.id.list_contact_seek_email);
			holder.add_tv = (TextView) view.
					findViewById(R.id.list_contact_seek_add);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		holder.name_tv.setText(list.get(position).getFullName());
		holder.email_tv.setText(list.get(position).getEmail());
		Bitmap bitmap;
		// The key is the account id as a string, the same id passed to the fetch; a hit skips both
		// the local load and the download.
		bitmap = mCache.get(list.get(position).getAccountId() + "");
		final String myContactID = list.get(position).getAccountId() + "";
	    if (bitmap != null) {
	    	holder.imageView.setImageBitmap(bitmap);
		} 
	    else {

			
			holder.imageView.setImageBitmap(AvatarUtil.getAvatar(context,
					myContactID == null ? "" : myContactID + ""));
			// Offline rows keep the local avatar; online rows request a download whose result
			// arrives in onSeekBitmapCallback.
			if (HttpUtil.isNetWork(context)) {
				/* 从网络获取头像 */
				AvatarUtil.getSeekImageBitmap (context,
						myContactID == null ? "" : myContactID + "", this);
			}

		}
		
		DataHelper helper = new DataHelper(context);
		// Reset first because the field is shared across rows: if the query throws, this row is
		// treated as a non-member instead of reusing the previous row's result.
		myTeamContact2 = null;
		try {
			myTeamContact2 = (EnterpriseMember) helper.getenterpriseMemberDao().queryBuilder().where().eq("EnterpriseId", teamId)
					.and().eq("AccountId", seekUser.getAccountId()).queryForFirst();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	    
	    // A match means the account is already in the team, so the button shows the gray state
	    // without background; otherwise it shows the white-on-blue add label.
	    if(myTeamContact2 != null){
	    	holder.add_tv.setTextColor(context.getResources().getColor(R.color.darkgray));
	    	holder.add_tv.setBackground(null);
	    	holder.add_tv.setText(context.getResources().getString(R.string.ContactSeek_add));
		} else {
	    	holder.add_tv.setTextColor(context.getResources().getColor(R.color.white));
	    	holder.add_tv.setText(context.getResources().getString(R.string.ContactSeek_addher));
	    	holder.add_tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.blue_button));
		}
	    

		
		holder.add_tv.setOnClickListener(new View.OnClickListener(){
			//按钮添加成员
			
			@Override
			public void onClick(View v) {
				holder.add_tv.setTextColor(context.getResources().getColor(R.color.darkgray));
				// Only the add label triggers a request. The label is switched right after, so
				// more taps do nothing until getView rebinds the row, which restores the add label
				// while the database still has no membership row.
				if(holder.add_tv.getText().toString().equals(context.
						getResources().getString(R.string.ContactSeek_addher))){
					new Thread(new Runnable() {
						public void run() {
							HttpUtil.EnterpriseResult payTeam = HttpUtil.addMemberRequest(teamId, seekUser.getAccountId(), context);
							// A null result sends no message, so no toast appears.
							if (payTeam != null) {
								Message msg = new Message();
								msg.obj = payTeam;
								msg.what = 1;
								handler.sendMessage(msg);
							}
						}
					}).start();
	    	holder.add_tv.setText(context.getResources().getString(R.string.ContactSeek_send));
	    	holder.add_tv.setBackgroundResource(R.drawable.selector_contact_normal);
				}
			}
		});
		return view;
	}
	
	/**
	 * 查询联系人
	 * @param seekUserAcountId
	 * @return 返回数据库得到的朋友列表
	 */
	public List<MyContact> queryContacts(UUID  seekUserAcountId){
		// Starts empty so a SQLException yields an empty list; the query keeps rows of the
		// logged-in account linked to the given id with IsDeleted true, ordered by FullName
		// ascending.
		List<MyContact> cList = new ArrayList<MyContact>();
		try {
			cList =  DataHelper.get(context.getApplicationContext()).getContactDao()
					.queryBuilder().orderBy("FullName", true).where()
					.eq("IsDeleted", true)
					.and().eq("LinkAccountId", seekUserAcountId)
					.and().eq("AccountId", DataHelper.get(context.getApplicationContext()).getAccount().getAccountId())
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return cList;
	}
	
	/**
	 * 控件容器
	 */
	static class ViewHolder {
		ImageView imageView;
		TextView  name_tv;
		TextView  email_tv;
		TextView  add_tv;
	}

	@Override
	public void onSeekBitmapCallback(Bitmap bitmap, String id) {
		// The refresh goes through the handler because the callback may run on another thread; the
		// rebind then finds the bitmap in mCache.
		mCache.put(id, bitmap);
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				notifyDataSetChanged();
				
			}
		});
		
	}



}
