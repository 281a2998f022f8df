/*
 * Searches for teams matching the intent's "SearchTeam" extra and lists them; tapping a team opens
 * its detail screen. onCreate shows a progress dialog, then a background thread checks the service
 * and runs the search. It posts message 1 with the result list, or 500 when the service is
 * unreachable; offline, onCreate sends 500 itself. The handler dismisses the dialog in both cases
 * and shows either the list or the no-team layout. getTeamImage loads a team bitmap on its own
 * thread and hands it to a callback.
 */
package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.melrevio.enerprise.model.Enterprise;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.adapter.TeamAddAdapter;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.HttpUtil;

import java.util.List;

/**
 * 加入列表
 * 
 */
public class TeamAddListActivity extends Activity {

	ListView teamListView;

	LinearLayout refreshLayout;

	private ProgressDialog progressDialog;

	/**
	 * Set only by handler message 1; the click listener indexes it by row position.
	 */
	List<Enterprise> teams;
	TeamAddAdapter adapter;
	LinearLayout noTeam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_invitation);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(getResources().getString(R.string.Teamlist_addteam));
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog
				.setMessage(getResources().getString(R.string.Order_refresh));
		noTeam = (LinearLayout) findViewById(R.id.no_team_invitation_ll);
		teamListView = (ListView) findViewById(R.id.team_invitation_list);
		refreshLayout = (LinearLayout) findViewById(R.id.add_team_invitation_ll);
		refreshLayout.setVisibility(View.GONE);
		// The dialog is dismissed when message 1 or 500 arrives.
		progressDialog.show();
		teamListView.setFocusable(true);
		teamListView.setFocusableInTouchMode(true);
		// 设置列表事件
		teamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						// Connectivity is checked on each tap; the detail screen is opened for a
						// result with request code 1.
						if (HttpUtil.isNetWork(getApplicationContext())) {
							
							
							Intent intent = new Intent(TeamAddListActivity.this,
									TeamAddListDetailActivity.class);
							intent.putExtra("teamId",
									teams.get(position).EnterpriseId);
							startActivityForResult(intent, 1);
						} else {
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.String_network),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		if (HttpUtil.isNetWork(getApplicationContext())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A second reachability check, made off the main thread because it may do
					// network I/O.
					if (HttpUtil.isNetWorkService()) {
						// This local variable shadows the field, which is assigned only when the
						// handler receives the list.
						List<Enterprise> teams = HttpUtil
								.SearchTeam(getIntent().getStringExtra("SearchTeam"),getApplicationContext());
						Message message = new Message();
						message.what = 1;
						message.obj = teams;
						handler.sendMessage(message);
					} else {
						Message message = new Message();
						message.what = 500;
						handler.sendMessage(message);
					}
				}
			}).start();
		} else {
			// Offline, no thread is started and the error path runs directly.
			handler.sendEmptyMessage(500);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case (android.R.id.home):
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 500:
				progressDialog.dismiss();
				Toast.makeText(
						TeamAddListActivity.this,
						getResources().getString(
								R.string.String_network),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Null and empty results both end in the no-team layout; only a non-empty list
				// builds an adapter.
				teams = (List<Enterprise>) msg.obj;
				if (teams != null) {
					if(teams.size()>0){
						teamListView.setVisibility(View.VISIBLE);
						noTeam.setVisibility(View.GONE);
						progressDialog.dismiss();
						// 设置列表
						adapter = new TeamAddAdapter(TeamAddListActivity.this, teams);
						teamListView.setAdapter(adapter);
					}else{
						progressDialog.dismiss();
						noTeam.setVisibility(View.VISIBLE);
						teamListView.setVisibility(View.GONE);
					}
				}else{
					progressDialog.dismiss();
					noTeam.setVisibility(View.VISIBLE);
					teamListView.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Receives a loaded team bitmap; it is called on a worker thread, so an implementation must
	 * hand view updates to the main thread itself.
	 */
	public interface setTeamImage {
		public void teamImage(Bitmap bitmap, int position);
	}

	/**
	 * The id is passed to AvatarUtil as a string and returned to the callback as its position
	 * argument; when no bitmap is loaded, the callback is never called.
	 */
	public static void getTeamImage(final Context context, final int id,
			final setTeamImage callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = AvatarUtil.getTeamBitmap(context, id
						+ "");
				if (bitmap != null) {
					callback.teamImage(bitmap, id);
				}
			}
		}).start();
	}

	public static final int REQUEST_CAMERA = 100;
	public static final int REQUEST_GALLERY = 101;
	public static final int REQUEST_PHOTO = 102;

}
