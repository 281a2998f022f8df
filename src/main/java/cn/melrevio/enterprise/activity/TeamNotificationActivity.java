/*
 * Shows the pending applications for the enterprise whose id is stored in the MyEnterprise
 * preferences. Every load runs on a new worker thread: onStart, the refresh image and the
 * adapter's teamNotification callback all end in queryNewCountsList, which sends one message to
 * handler. Handler then switches the screen on the UI thread between three states: the list (code
 * 1), the empty view (code 2) or the refresh image for a retry (code 3). getAvatarBitmap is a
 * separate static helper that loads an applicant's avatar off the UI thread.
 */
package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melrevio.enerprise.model.EnterpriseApply;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.adapter.NotificationAdapter;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请成员Activity
 * 
 */
public class TeamNotificationActivity extends Activity implements NotificationAdapter.TeamNotification{
	SharedPreferences enterpriseSp;
	/**
	 * Read once in onCreate and passed unchanged to the HTTP query; it is an empty string when no
	 * enterprise id has been stored.
	 */
	String enterpriseId;
	ListView notificationListView;
	LinearLayout noNotificationLL, refreshLayout;
	NotificationAdapter adapter;
	List<EnterpriseApply> notificationList = new ArrayList<EnterpriseApply>();
	ProgressBar progressBar;
	ImageView refreshImage;
	TextView textView;
	
	/**
	 * Runs on the UI thread that created it, which is why worker threads report through it rather
	 * than touching views. Code 1 carries the new list, code 2 means the server returned an empty
	 * list, and code 3 means no result or no service.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				notificationList.clear();
				// The field is replaced by the list built in queryNewCountsList, so the clear
				// above only empties the list the previous adapter held.
				notificationList = (List<EnterpriseApply>) msg.obj;
				
				refreshLayout.setVisibility(View.GONE);
				refreshImage.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				
				noNotificationLL.setVisibility(View.GONE);
				notificationListView.setVisibility(View.VISIBLE);
				// A new adapter is built on every load, and registering this activity lets the
				// adapter ask for a reload through teamNotification.
				adapter = new NotificationAdapter(getApplicationContext(),notificationList);
				adapter.setTeamNotification(TeamNotificationActivity.this);
				notificationListView.setAdapter(adapter);
				break;
			case 2:
				// 无数据显示
				noNotificationLL.setVisibility(View.VISIBLE);
				refreshLayout.setVisibility(View.GONE);
				notificationListView.setVisibility(View.GONE);
				break;
			// Offline or failed state: the refresh image is shown so the user can retry from it.
			case 3:
				refreshImage.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				textView.setText("");
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_invitation);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getResources().getString(R.string.newCount_title));
		
		enterpriseSp = getSharedPreferences("MyEnterprise", Context.MODE_PRIVATE);
		enterpriseId = enterpriseSp.getString("enterpriseId", "");
		
		notificationListView = (ListView) findViewById(R.id.team_invitation_list);
		noNotificationLL = (LinearLayout) findViewById(R.id.no_team_invitation_ll);
		progressBar= (ProgressBar) findViewById(R.id.team_invitation_refresh_progress);
		refreshImage = (ImageView) findViewById(R.id.team_invitation_refresh);
		textView = (TextView) findViewById(R.id.add_team_invitation_text);
		textView.setVisibility(View.GONE);
		refreshLayout = (LinearLayout) findViewById(R.id.add_team_invitation_ll);
		// The screen starts in the loading state; the handler hides this layout once a result
		// arrives, and the refresh image appears only after a failed load.
		refreshLayout.setVisibility(View.VISIBLE);
		refreshImage.setVisibility(View.GONE);
		
		refreshImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				refreshImage.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				// The service check and the query both run on this thread; the image was hidden
				// first, so it cannot be tapped again until handler code 3 shows it.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						if(HttpUtil.isNetWorkService())
							queryNewCountsList();
						else {
							Message msg = new Message();
							msg.what = 3;
							handler.sendMessage(msg);
						}
						
					}
				}).start();
			}
		});
	}
	
	@Override
	protected void onStart() {
		// onStart runs each time the activity becomes visible, so the list is reloaded on every
		// return. When this first check fails, the code 3 offline state is set directly because
		// this already runs on the UI thread.
		if(HttpUtil.isNetWork(getApplicationContext())){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					if(HttpUtil.isNetWorkService())
						queryNewCountsList();
					else {
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					}
				}
			}).start();
		}else{
			refreshImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			textView.setText("");
		}
		
		super.onStart();
	}
	
	/**
	 * Fetches the avatar for ApplyerId on a new thread and calls back only when a bitmap was
	 * found; the callback then runs on that worker thread, so any view update in it must be posted
	 * to the UI thread.
	 */
	public static void getAvatarBitmap(final Context context,final String ApplyerId,final TeamNotificationActivity.setAvatarBitmap callback){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Bitmap bitmap = AvatarUtil.getBitmap(context, ApplyerId + "");
				if(bitmap!=null){
					callback.avatarBitmap(bitmap, ApplyerId);
				}
				
			}
		}).start();
		
	}
	
	public interface setAvatarBitmap{
		public void avatarBitmap(Bitmap bitmap, String applyerId);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Only the up arrow is handled, and it finishes the activity; every item is reported as
	 * consumed.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		
		}
		return true;
	}
	
	/**
	 * Runs on a worker thread. Each returned apply is copied field by field into a new object, and
	 * the outcome picks the handler code: three applies give code 1 with a three-item list, an
	 * empty list gives code 2 and a null result gives code 3.
	 */
	private void queryNewCountsList(){
		// 添加加入小组人数
		List<EnterpriseApply> newApplyList = HttpUtil.getNewMemberCountsList(getApplicationContext(), enterpriseId);
			
		List<EnterpriseApply> ListWithName = new ArrayList<EnterpriseApply>();
				
		if(newApplyList != null){
			if(newApplyList.size() > 0){
				for(int i = 0; i < newApplyList.size(); i++){
					EnterpriseApply apply = new EnterpriseApply();
					apply.ApplyType = newApplyList.get(i).ApplyType;
					apply.StatusCode = newApplyList.get(i).StatusCode;
					apply.ApplyerName = newApplyList.get(i).ApplyerName;
					apply.ApplyerId = newApplyList.get(i).ApplyerId;
					apply.ApplyId = newApplyList.get(i).ApplyId;
					ListWithName.add(apply);
				}
				Message msg = new Message();
				msg.obj = ListWithName;
				msg.what = 1;
				handler.sendMessage(msg);
			}else {
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}else {
			Message msg = new Message();
			msg.what = 3;
			handler.sendMessage(msg);
		}
	}
	@Override
	public void teamNotification() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				queryNewCountsList();				
			}
		}).start();
		
	}
}
