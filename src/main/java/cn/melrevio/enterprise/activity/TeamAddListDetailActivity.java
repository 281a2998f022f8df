/*
 * Shows the details of one team, fetched by id, and lets the current account apply to join it.
 * onCreate binds the views and starts a background thread that loads the team and its image. That
 * thread posts them to the handler as messages 1 and 2, and the handler fills the views and
 * decides whether the join button appears. Pressing that button starts another thread whose join
 * result comes back as message 3 or 4 and shows a toast. The team field stays null until message 1
 * arrives, so the click handlers check it or depend on it being set.
 */
package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melrevio.enerprise.model.Enterprise;
import cn.melrevio.enerprise.model.EnterpriseMember;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.CommonUtil;
import cn.melrevio.enterprise.util.HttpUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;

public class TeamAddListDetailActivity extends Activity 
{
	/**
	 * Team id from the launching intent's "teamId" extra, or 0 when the extra is absent; both the
	 * team fetch and the image fetch use it.
	 */
	int id;
	ImageView teamImage;
	TextView teamName,teamMax,teamId,teamCreateName,teamCreateTime,teamExpireTime,teamDescription;	
	Button addButton;
	/**
	 * Set only by message 1, so it stays null while the fetch is running or if the fetch returned
	 * nothing.
	 */
	Enterprise team;
    /**
     * Created without a looper argument while the activity is being constructed, so messages from
     * the worker threads are handled on the UI thread, where views may be changed.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
            //显示团队信息
            case 1:
            	team = (Enterprise) msg.obj;
            	// Month and day are not zero-padded with this pattern.
            	SimpleDateFormat alarmDateFormat = new SimpleDateFormat("yyyy/M/d");
            	 teamName.setText(team.Name);
            	 teamId.setText(team.EnterpriseId+"");
            	 teamMax.setText(team.MaxEmployees+getResources().getString(R.string.createteam_member));
            	 teamCreateName.setText(team.AdminName);
            	 teamCreateTime.setText(alarmDateFormat.format(team.CreateTime));
            	 //加入成员按钮     	    		
        		 try {
        			 // Looks up a local membership row for this account in this team; a non-null
        			 // row means the account already belongs to it.
        			 EnterpriseMember em = DataHelper.get(TeamAddListDetailActivity.this)
            				 .getenterpriseMemberDao().queryBuilder()
            				 .where().eq("AccountId",DataHelper.get(TeamAddListDetailActivity.this).getAccount().getAccountId())
            				 .and().eq("EnterpriseId", team.EnterpriseId).queryForFirst();
            		// The button shows only for a non-member who is not the team's admin; for
            		// example, with AdminId 7 and account id 7 it stays hidden even when no
            		// membership row exists.
            		if (em == null && team.AdminId.intValue() != DataHelper.get(getApplicationContext()).getAccount().getAccountId())
            		    addButton.setVisibility(View.VISIBLE);
            		else
            		    addButton.setVisibility(View.GONE);
        		} catch (SQLException e)
            	{	e.printStackTrace(); }
        		 
        		 //显示团队描述
        		 if(team.BusinessScope != null)
				     teamDescription.setText(team.BusinessScope);
        		 break;
            //显示群头像
            case 2:
            	 Bitmap logoBitmap = (Bitmap) msg.obj;
            	 // The corners are rounded with radius 15 before the bitmap becomes the view
            	 // background.
            	 BitmapDrawable addPerson=new BitmapDrawable(CommonUtil.toRoundCorner(logoBitmap, 15));
                 teamImage.setBackgroundDrawable(addPerson); //这里把下载完成的图片进行设置并显示
                 break;
           //申请成功
            case 3:
            	Toast.makeText(TeamAddListDetailActivity.this, getResources().getString(R.string.Teamlist_applyok), Toast.LENGTH_SHORT).show();
            	 break;
            //已经申请过
            case 4:
            	Toast.makeText(TeamAddListDetailActivity.this, getResources().getString(R.string.Teamlist_noapply), Toast.LENGTH_SHORT).show();
            	break;
            }
        }
    };
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_team_add_list_detail);
		
		//控件实例化
		teamImage = (ImageView) findViewById(R.id.team_add_detail_image);
		teamName = (TextView) findViewById(R.id.team_add_detail_teamname);
		teamMax = (TextView) findViewById(R.id.team_add_detail_members);
		teamId = (TextView) findViewById(R.id.team_add_detail_teamid);
		teamCreateName = (TextView) findViewById(R.id.team_add_detail_createname);
		//点击创建者
		teamCreateName.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Guards against a tap that comes before message 1 has stored the team.
				if(team != null)
				{
				   Intent createIntent=new Intent(TeamAddListDetailActivity.this,ContactSeekDetailActivity.class);
				   // The creator's id is passed as a string, and the marker extra tells the detail
				   // screen which screen opened it.
				   createIntent.putExtra("TeamAddListCreate", "TeamAddListCreate");
				   createIntent.putExtra("TeamCreatorId", team.AdminId+"");//查看创建者的资料
				   startActivityForResult(createIntent,1);
				}
			}
				
		});
		teamDescription = (TextView) findViewById(R.id.team_add_detail_description);
		teamCreateTime = (TextView) findViewById(R.id.team_add_detail_createtime);
		teamExpireTime = (TextView) findViewById(R.id.team_add_detail_expireTime);
		addButton = (Button) findViewById(R.id.team_add_detail_btn);
		// Hidden until message 1 decides its visibility, which also means team is already set
		// whenever the button can be tapped.
		addButton.setVisibility(View.GONE);
		//点击添加群按钮
		addButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				new Thread(new Runnable() {
					@Override
					public void run()
					{
						// Runs off the UI thread because it does network work; its results reach
						// the views only through the handler.
						HttpUtil.AccountImage code = HttpUtil.JoinTeam(team.EnterpriseId,TeamAddListDetailActivity.this);
						if (code != null)
                        {
                            // Error code 0 means the application was accepted and 402 means an
                            // earlier application exists; any other code, or a null result, shows
                            // nothing.
                            if (code.ErrorCode == 0)
                            {
                                Message message = new Message();
                                message.what = 3;
                                handler.sendMessage(message);
                            }
                            if (code.ErrorCode == 402)
                            {
                                Message message = new Message();
                                message.what = 4;
                                handler.sendMessage(message);
                            }
                        }
						
					}
				}).start();
			}
		});
		id = getIntent().getIntExtra("teamId", 0);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Enterprise obj = HttpUtil.getOneTeam(id,getApplicationContext());
				
				//下载完成以后
	            if (obj != null)
	            {
	            	//若能正常下载无误就返回一个信息给接受后台线程信息的Handler来处理
	            	Message msg = new Message();
	            	msg.obj = obj;
	            	msg.what = 1;
	                handler.sendMessage(msg);
	            }
				// The image is fetched whether or not the team fetch succeeded, so the picture can
				// appear while the text fields stay empty.
				Bitmap bitmap = AvatarUtil.getTeamBitmap(getApplicationContext(), id+"");
				if(bitmap != null)
				{
					Message msg = new Message();
	            	msg.obj = bitmap;
	            	msg.what =2;//此消息值（2） 表示是来显示背景图片的
	                handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// After finish for the home button, control falls into default and still returns the
		// superclass result.
		switch (item.getItemId()) 
		    {
	
		       case android.R.id.home:
			   finish();
		       default:
			   break;
		    }
		return super.onOptionsItemSelected(item);
	}
	
	
}
