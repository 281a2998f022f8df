/*
 * Lists enterprise invitations. Each row shows the enterprise's rounded avatar, "<name>邀请您的加入" and
 * its id, with accept and reject buttons. Accept first checks the current enterprise stored in the
 * local database. When allowed, accept and reject each call HttpUtil on a new thread with the
 * row's ApplyId. On result 0 they send message 4 or 5 to the public handler field, which the
 * hosting screen may swap out. The list is held by reference, so changes made by the caller appear
 * after refresh.
 */
package cn.melrevio.enterprise.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melrevio.enerprise.model.Enterprise;
import cn.melrevio.enerprise.model.EnterpriseApply;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.activity.EnterpriseListActivity;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.CommonUtil;
import cn.melrevio.enterprise.util.HttpUtil;

import java.sql.SQLException;
import java.util.List;

public class EmployeeApplyListAdapter extends BaseAdapter{

	Context context;
	List<EnterpriseApply> list;
	/** 接收应答结果(4/5)的界面，EnterpriseListCreateActivity显示本列表时换成它的handler */
	public Handler handler = EnterpriseListActivity.handler;

	public EmployeeApplyListAdapter(Context context, List<EnterpriseApply> list) {
		super();
		this.context = context;
		this.list = list;
	}
	public void refresh() {
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_employeeapply, null);
			viewHolder = new ViewHolder();
			viewHolder.teamImageView = (ImageView) convertView.findViewById(R.id.change_enterprise_imageview);
			viewHolder.teamName = (TextView) convertView.findViewById(R.id.change_enterprise_name);
			viewHolder.teamId = (TextView) convertView.findViewById(R.id.change_enterprise_id);
			
			viewHolder.yes = (TextView)convertView.findViewById(R.id.employeeapply_yes_text);
			viewHolder.no=(TextView)convertView.findViewById(R.id.employeeapply_no_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The avatar key is "enterprise" plus the id: EnterpriseId 12 gives "enterprise12".
		// Corners are rounded with radius 15.
		BitmapDrawable bg = new BitmapDrawable(CommonUtil.toRoundCorner(AvatarUtil.getTeamAvatar(context,"enterprise"
				+list.get(position).EnterpriseId), 15));
		
		
		viewHolder.teamImageView.setBackgroundDrawable(bg);
				
		viewHolder.teamName.setText(list.get(position).EnterpriseName+"邀请您的加入");
		viewHolder.teamName.setTextColor(context.getResources().getColor(R.color.black));
		viewHolder.yes=(TextView)convertView.findViewById(R.id.employeeapply_yes_text);
		viewHolder.no=(TextView)convertView.findViewById(R.id.employeeapply_no_text);
		
		

		viewHolder.teamId.setText(list.get(position).EnterpriseId+"");
		// Listeners are set again on every bind, so a recycled row acts on the ApplyId of the
		// position it now shows.
		viewHolder.yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					try {
						// Accept is refused only when the enterprise stored under
						// "MyEnterprise"/"enterpriseId" has expired and has MaxEmployees above 5.
						// Without a current enterprise ("0" or no local row) there is nothing
						// to expire.
						Enterprise current = (Enterprise) DataHelper.get(context).getEnterpriseDao().queryBuilder()
								.where().eq("EnterpriseId",Integer.parseInt(context.getSharedPreferences(
										"MyEnterprise", Context.MODE_PRIVATE).getString("enterpriseId",
												"0")))
								.queryForFirst();
						if(current != null && current.ExpireDate.getTime()<=System.currentTimeMillis()&&
								current.MaxEmployees>5)
						{
							Toast.makeText(context, "您当前的企业已过期", Toast.LENGTH_SHORT).show();
						}
						else
						{
							// The network call runs off the main thread. Only result 0 sends
							// message 4 to the showing screen's handler; any other result
							// sends nothing.
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									// The list entry is read on the worker thread at click time,
									// using the position captured when the row was bound.
									int result=HttpUtil.getAcceptAddEmployee(context, list.get(position).ApplyId+"");
									if(result==0)
					                {
					                	Message message=new Message();
					                	message.what=4;
					                	handler.sendMessage(message);
					                 }
								}
							}).start();
							}
					

					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (SQLException e) {
						e.printStackTrace();
						Toast.makeText(context, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
			                	
			}
		});
		
		// Reject does no local check. It sends message 5 only when the server call returns 0.
		viewHolder.no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						int result=HttpUtil.getRefuseAddEmployee(context, list.get(position).ApplyId+"");
		                if(result==0)
		                {

		                	Message message=new Message();
		                	message.what=5;
		                	handler.sendMessage(message);
		                 }
					}
				}).start();
			}
		});
		return convertView;
	}

	/**
	 * Row views found once at inflation and stored as the row's tag.
	 */
	static class ViewHolder {
		ImageView teamImageView;
		TextView teamName;
		TextView teamId;
		TextView yes, no;
	}

}
