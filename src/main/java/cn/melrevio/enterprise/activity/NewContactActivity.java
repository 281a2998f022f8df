/*
 * Shows one enterprise member's profile and lets the viewer edit the job number and position, call
 * or email the member, assign a task or remove the member. onCreate reads the member and
 * enterprise ids from the intent and fills the views from the local database row. It then starts a
 * background fetch of monthly statistics, and onStart starts a fetch of a fresh member record from
 * the server. Background threads hand results back as numbered messages on the static handler,
 * which this screen points at its own main-looper handler; the message switch updates views, the
 * in-memory member and the local table. On the viewer's own profile the contact rows are disabled
 * and removal is hidden, and removal is also hidden when the locally stored enterprise names
 * another admin.
 */
package cn.melrevio.enterprise.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melrevio.enerprise.model.CurrentMonthStatistics;
import cn.melrevio.enerprise.model.Enterprise;
import cn.melrevio.enerprise.model.EnterpriseMember;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.ui.CircularImage;
import cn.melrevio.enterprise.util.AvatarUtil;
import cn.melrevio.enterprise.util.HttpUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.SQLException;

/**
 * The activity is its own click listener, so every clickable row is handled by the single id
 * switch in onClick.
 */
public class NewContactActivity extends Activity implements View.OnClickListener{

	/**
	 * The member being shown. It starts as the local row or an id-only placeholder, is replaced by
	 * the server copy when message 1 arrives, and messages 9 and 10 write edits back into it.
	 */
	private EnterpriseMember contact;
	
	/**
	 * Static and shared by every instance of this screen. Background threads read it when they
	 * post, so a message goes to whichever handler it refers to at that moment; after onDestroy it
	 * is a plain handler whose default handleMessage does nothing.
	 */
	public static Handler handler = new Handler();
	/**
	 * Kept so onDestroy can tell whether the static field still refers to this instance's handler.
	 */
	private Handler ownHandler;
	CircularImage teamAvatar;	//头像
	TextView teamContactName;	//名称
	TextView teamContactId;		//ID
	TextView jobNumberText;		//工号
	TextView teamContactEmial;	//邮箱
	TextView teamContactPhone;	//电话
	TextView departmentNameText;	//部门
	TextView teamContactAddress;	//地址
	TextView performanceText;	//绩效
	TextView position;		//职务

	LinearLayout callPhone;		//打电话
	LinearLayout sendEmail;		//发邮箱
	LinearLayout jobNumberLL; 	//工号
	LinearLayout departmentNameNoteLL;	
	LinearLayout positionLL; 
	LinearLayout performanceLL;
	
	ImageView emialImgae;		//邮箱箭头
	ImageView phoneImgae;		//电话箭头
	
	ImageView performanceImage1;
	ImageView performanceImage2;
	ImageView performanceImage3;
	ImageView performanceImage4;
	ImageView performanceImage5;
	
	TextView senTask;			//发送任务
	TextView delete;            //移除成员
	LinearLayout deleteView1;
	LinearLayout deleteView2;
	
	/**
	 * Parsed in onCreate from the string extras Id and teamId; both stay 0 until then.
	 */
	int contactid = 0;
	int enterpriseId=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(this.getResources().getString(R.string.TeamMember));
		getActionBar().setDisplayHomeAsUpEnabled(true); // 显示左上角返回图标

		// Created before the layout and ids are loaded, which is fine because messages only come
		// from threads started later. Each case casts obj to the type its sender posted.
		handler = ownHandler = new Handler(getMainLooper()){
			
			@Override
			public void handleMessage(Message msg) {
				
				
				// Codes: 1 is a fresh member from the server, 2 and 7 show a modification toast, 5
				// is the removal result, 8 is the monthly statistics, and 9 and 10 are a saved job
				// number and position.
				switch (msg.what) {
				case 1:
					// A null field in the server copy leaves the text already set from the local
					// row in place.
					contact = (EnterpriseMember) msg.obj;
					
					teamContactName.setText(contact.FullName);
					teamContactId.setText(getResources().getString(R.string.ProfileDetail_id)+contact.AccountId);
					if(contact.JobNumber == null){
						
					}else{
						jobNumberText.setText(contact.JobNumber+"");
					}
					if(contact.Email != null){
						teamContactEmial.setText(contact.Email);
						// On the viewer's own profile initiview disables the email row, so its
						// arrow is hidden too.
						if(contactid == DataHelper.get(getApplicationContext()).getAccount().getAccountId() ){
							emialImgae.setVisibility(View.GONE);
						}else{
							emialImgae.setVisibility(View.VISIBLE);
						}
					}else{
						emialImgae.setVisibility(View.GONE);
					}
					if(contact.Phone != null){
						teamContactPhone.setText(contact.Phone);
						if(contactid == DataHelper.get(getApplicationContext()).getAccount().getAccountId() ){
							phoneImgae.setVisibility(View.GONE);
						}else{
							phoneImgae.setVisibility(View.VISIBLE);
						}
					}else{
						phoneImgae.setVisibility(View.GONE);
					}
					if(contact.DepartmentName == null){
						
					}else{
						departmentNameText.setText(contact.DepartmentName);
					}
					if(contact.Address == null){
						
					}else{
						teamContactAddress.setText(contact.Address);
					}
					if(contact.Position == null){
						
					}else{
						position.setText(contact.Position);
					}
					break;
				case 2:
					String address = (String) msg.obj;
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.Contact_Modifyok),
							Toast.LENGTH_SHORT).show();
					break;
				case 5:
					// A null obj means the request returned nothing. Only ErrorCode 0 counts as
					// success.
					HttpUtil.AccountImage code = (HttpUtil.AccountImage) msg.obj;
					if(code != null && code.ErrorCode == 0){
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.Contact_deleteok),
								Toast.LENGTH_SHORT).show();
						// 处理本地数据
						try {
							// On success the local row for the shown member is deleted and the
							// screen closes. On failure the screen stays open and shows an error
							// toast.
							DataHelper.get(getApplicationContext()).getenterpriseMemberDao().delete(contact);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						finish();
					}else{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.Contact_deletenook),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 7:
					String positionString = (String) msg.obj;
					position.setText(positionString);
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.Contact_Modifyok),
							Toast.LENGTH_SHORT).show();
					break;
				case 8:
					// Each whole step of the rate shows one more image. A rate of 3 fails the <3
					// test and passes <4, so images 1 to 3 show. A rate below 1 shows none, and 5
					// or more shows all five.
					CurrentMonthStatistics cms =  (CurrentMonthStatistics) msg.obj;
					
					if(cms.SatisfactionRate < 1){
						performanceImage1.setVisibility(View.GONE);
						performanceImage2.setVisibility(View.GONE);
						performanceImage3.setVisibility(View.GONE);
						performanceImage4.setVisibility(View.GONE);
						performanceImage5.setVisibility(View.GONE);
					}else if(cms.SatisfactionRate < 2){
						performanceImage1.setVisibility(View.VISIBLE);
						performanceImage2.setVisibility(View.GONE);
						performanceImage3.setVisibility(View.GONE);
						performanceImage4.setVisibility(View.GONE);
						performanceImage5.setVisibility(View.GONE);
					}else if(cms.SatisfactionRate < 3){
						performanceImage1.setVisibility(View.VISIBLE);
						performanceImage2.setVisibility(View.VISIBLE);
						performanceImage3.setVisibility(View.GONE);
						performanceImage4.setVisibility(View.GONE);
						performanceImage5.setVisibility(View.GONE);
					}else if(cms.SatisfactionRate < 4){
						performanceImage1.setVisibility(View.VISIBLE);
						performanceImage2.setVisibility(View.VISIBLE);
						performanceImage3.setVisibility(View.VISIBLE);
						performanceImage4.setVisibility(View.GONE);
						performanceImage5.setVisibility(View.GONE);
					}else if(cms.SatisfactionRate < 5){
						performanceImage1.setVisibility(View.VISIBLE);
						performanceImage2.setVisibility(View.VISIBLE);
						performanceImage3.setVisibility(View.VISIBLE);
						performanceImage4.setVisibility(View.VISIBLE);
						performanceImage5.setVisibility(View.GONE);
					}else{
						performanceImage1.setVisibility(View.VISIBLE);
						performanceImage2.setVisibility(View.VISIBLE);
						performanceImage3.setVisibility(View.VISIBLE);
						performanceImage4.setVisibility(View.VISIBLE);
						performanceImage5.setVisibility(View.VISIBLE);
					}
					performanceText.setText(cms.SatisfactionRate+"");
					break;
				case 9:
					// This message is posted only after the server returned code 0, so the view,
					// the in-memory member and the local row are updated together.
					String jobNumberString = (String) msg.obj;
					jobNumberText.setText(jobNumberString);
					contact.JobNumber = jobNumberString;
					try {
						// A SQLException is only logged. The view still shows the new value, and
						// the local row keeps the old one until onStart next stores the server
						// copy.
						DataHelper.get(getApplicationContext()).getenterpriseMemberDao().update(contact);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					break;
				case 10:
					// Same flow as case 9, applied to the position field.
					String positionString1 = (String) msg.obj;
					position.setText(positionString1);
					contact.Position = positionString1;
					try {
						DataHelper.get(getApplicationContext()).getenterpriseMemberDao().update(contact);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					break;
				}
				
				
			}
		};
		
		
		
		// The layout must be set before initiview looks up the views.
		setContentView(R.layout.activity_new_contact2);
		
		// The extras hold the ids as strings. A missing or non-numeric value makes parseInt throw,
		// and the screen does not open.
		contactid = Integer.parseInt(this.getIntent().getExtras().getString("Id"));
		enterpriseId=Integer.parseInt(this.getIntent().getExtras().getString("teamId"));
		// Runs after both ids are set, because it compares contactid with the signed-in account
		// and loads the enterprise by enterpriseId.
		initiview();
		
		try {
			// Both ids are matched, so the row belongs to this enterprise. queryForFirst returns
			// null when no row matches, and an exception also leaves contact null.
			contact = DataHelper.get(getApplicationContext()).getenterpriseMemberDao().queryBuilder().where()
					.eq("AccountId", contactid).and().eq("EnterpriseId", enterpriseId).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Without a local row, a member holding only the id is shown until the refresh arrives.
		if (contact == null) {
			contact = new EnterpriseMember();
			contact.AccountId = contactid;
		}
		
		
		// Hides removal on the viewer's own profile. initiview may already have hidden it for
		// non-admins, and nothing here makes it visible again.
		if (DataHelper.get(getApplicationContext()).getAccount().getAccountId() == contact.AccountId) 
		{
			delete.setVisibility(View.GONE);
			deleteView1.setVisibility(View.GONE);
			deleteView2.setVisibility(View.GONE);
		} 
		
		// The avatar is looked up by the account id as text.
		teamAvatar.setImageBitmap(AvatarUtil.getAvatar(getApplicationContext(), ("" + contact.AccountId) == "" ? ""
				: "" + contact.AccountId));
		// Same fill as message 1, here from the local row or the placeholder. With the
		// placeholder, only the id line has content.
		teamContactName.setText(contact.FullName);
		if(contact.JobNumber != null){
			jobNumberText.setText(""+contact.JobNumber);
		}
		teamContactId.setText(getResources().getString(R.string.ProfileDetail_id)+contact.AccountId);
		
		if(contact.Email != null){
			teamContactEmial.setText(contact.Email);
			if(contactid == DataHelper.get(getApplicationContext()).getAccount().getAccountId() ){
				emialImgae.setVisibility(View.GONE);
			}else{
				emialImgae.setVisibility(View.VISIBLE);
			}
		}else{
			emialImgae.setVisibility(View.GONE);
		}
		if(contact.Phone != null){
			teamContactPhone.setText(contact.Phone);
			if(contactid == DataHelper.get(getApplicationContext()).getAccount().getAccountId() ){
				phoneImgae.setVisibility(View.GONE);
			}else{
				phoneImgae.setVisibility(View.VISIBLE);
			}
		}else{
			phoneImgae.setVisibility(View.GONE);
		}
		if(contact.DepartmentName == null){
			
		}else{
			departmentNameText.setText(contact.DepartmentName);
		}
		if(contact.Address == null){
			
		}else{
			teamContactAddress.setText(contact.Address);
		}
		if(contact.Position == null){
			
		}else{
			position.setText(contact.Position);
		}
		
		// Statistics are fetched off the main thread. When the request returns null nothing is
		// posted, so the five images keep their layout state.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				CurrentMonthStatistics cms = HttpUtil.getCurrentMonthStatistics(enterpriseId+"", contactid+"", getApplicationContext());
				if(cms != null){
					Message message =new Message();
					message.obj =cms;
					message.what = 8;
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	@Override
	protected void onStart() {

		// Runs on every start, including when the user returns from a screen this one opened, so
		// the member is fetched again each time the screen comes back.
		new Thread(new Runnable() {

			@Override
			public void run() {
				EnterpriseMember tp = HttpUtil.getMember(NewContactActivity.this, enterpriseId,
						contactid);

				if (tp != null) {
					Message message = new Message();
					message.what = 1;
					message.obj = tp;
					// The view update is posted before the database write, so the screen does not
					// wait for it.
					handler.sendMessage(message);

					// The lookup only chooses between update and create, so the server copy
					// becomes the local row either way.
					EnterpriseMember t;
					try {
						t = DataHelper.get(getApplicationContext()).getenterpriseMemberDao().queryBuilder().where()
								.eq("AccountId", contactid).and().eq("EnterpriseId", enterpriseId).queryForFirst();
						if (t != null) {
							DataHelper.get(getApplicationContext()).getenterpriseMemberDao().update(tp);
						} else {
							DataHelper.get(getApplicationContext()).getenterpriseMemberDao().create(tp);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

			}
		}).start();
		super.onStart();
	}
	
	/**
	 * Looks up the views and wires the click handlers. contactid and enterpriseId must already be
	 * set.
	 */
	@SuppressLint("CutPasteId")
	private void initiview(){
		
		teamAvatar = (CircularImage) findViewById(R.id.team_profile_new_avatar);
		teamAvatar.setOnClickListener(this);
		teamContactName = (TextView) findViewById(R.id.team_profile_new_name);
		teamContactId = (TextView) findViewById(R.id.team_profile_new_id);
		
		teamContactEmial = (TextView) findViewById(R.id.team_profile_emial_text);
		teamContactPhone = (TextView) findViewById(R.id.team_profile_phone_text);
		
		phoneImgae = (ImageView) findViewById(R.id.team_profile_phone_image);
		emialImgae = (ImageView) findViewById(R.id.team_profile_emial_image);
		
		departmentNameText = (TextView) findViewById(R.id.team_profile_DepartmentName_text);
		teamContactAddress = (TextView) findViewById(R.id.team_profile_address_text);
		
		callPhone = (LinearLayout) findViewById(R.id.team_profile_phone_ll);
		sendEmail = (LinearLayout) findViewById(R.id.team_profile_emial_ll);
		// On the viewer's own profile the phone and email rows stay on screen but no longer
		// respond to taps.
		if(contactid == DataHelper.get(getApplicationContext()).getAccount().getAccountId() ){
			callPhone.setEnabled(false);
			sendEmail.setEnabled(false);
		}
		callPhone.setOnClickListener(this);
		sendEmail.setOnClickListener(this);
		performanceLL = (LinearLayout) findViewById(R.id.team_profile_new_performance);
		performanceLL.setOnClickListener(this);
		performanceImage1 = (ImageView) findViewById(R.id.performance_image1);
		performanceImage2 = (ImageView) findViewById(R.id.performance_image2);
		performanceImage3 = (ImageView) findViewById(R.id.performance_image3);
		performanceImage4 = (ImageView) findViewById(R.id.performance_image4);
		performanceImage5 = (ImageView) findViewById(R.id.performance_image5);
		performanceText = (TextView) findViewById(R.id.performance_text);
		
		
		jobNumberLL = (LinearLayout) findViewById(R.id.team_profile_jobnumber_ll);
		jobNumberText = (TextView) findViewById(R.id.team_profile_jobnumber_text);
		jobNumberLL.setOnClickListener(this);
		
		departmentNameNoteLL = (LinearLayout) findViewById(R.id.team_profile_departmentName_ll);
		departmentNameNoteLL.setOnClickListener(this);
		
		positionLL = (LinearLayout) findViewById(R.id.team_profile_Position_ll);
		positionLL.setOnClickListener(this);
		
		position = (TextView) findViewById(R.id.team_profile_Position_text);
		
		
		senTask = (TextView) findViewById(R.id.profile_new_send);
		senTask.setOnClickListener(this);
		
		delete = (TextView) findViewById(R.id.profile_new_out);
		deleteView1 = (LinearLayout) findViewById(R.id.profile_new_out_view1);
		deleteView2 = (LinearLayout) findViewById(R.id.profile_new_out_view2);
		// Removal is hidden when the local enterprise row names a different admin. If that row is
		// missing or the query fails, removal stays visible unless onCreate hides it for the
		// viewer's own profile.
		try {
			Enterprise team = DataHelper.get(getApplicationContext()).getEnterpriseDao().queryForId(enterpriseId);
			if(team != null && team.AdminId != DataHelper.get(getApplicationContext()).getAccount().getAccountId()){
				delete.setVisibility(View.GONE);
				deleteView1.setVisibility(View.GONE);
				deleteView2.setVisibility(View.GONE);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		delete.setOnClickListener(this);
		
	}
	@Override
	protected void onDestroy() {
		// The static handler no longer holds this screen once it is gone.
		if (handler == ownHandler) {
			handler = new Handler(getMainLooper());
		}
		// Drops the messages still queued on this instance's handler, so none of them reach the
		// views of a destroyed screen.
		ownHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Takes the reflected mShowing field and its dialog. Any exception from the set is swallowed,
	 * so if the field cannot be written the dialog keeps its current flag.
	 */
	private static void restoreShowing(View view, final Field field, final DialogInterface dialog) {
		// Runs after the button's own dismiss, so later dismissals close the dialog again.
		view.post(new Runnable() {
			@Override
			public void run() {
				try {
					field.set(dialog, true);
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		// Returns false even after handling home; by then finish has already been called.
		return false;
	}

	@Override
	public void onClick(View v) {
		
		// Each case reads from contact, which may be the local row, the placeholder or the latest
		// server copy.
		switch (v.getId()) {
		case R.id.team_profile_new_avatar:{
			// Makes sure the avatar directory exists, then opens the member's image in an external
			// viewer. For account 42 that is 42.jpg, with avatar.jpg used when no such file
			// exists.
			File file = new File(AvatarUtil.AVATAR_PATH);
			if(!file.exists()){
				file.mkdirs();
			}
			
			File f = new File(AvatarUtil.AVATAR_PATH +"/"+contact.AccountId+".jpg");
			if(f.exists()){
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setDataAndType(Uri.fromFile(f), "image/*");
				startActivity(it);
			}else{
				File f1 = new File(AvatarUtil.AVATAR_PATH +"/"+"avatar.jpg");
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setDataAndType(Uri.fromFile(f1), "image/*");
				startActivity(it);
			}
			break;
		}
		case R.id.team_profile_new_performance: {
			// Needs a network connection; otherwise only a toast is shown.
			if(HttpUtil.isNetWork(getApplicationContext())){
				Intent intent = new Intent(this, PerformanceActivity.class);
				// The ids are read again from the intent and passed on as strings, together with
				// the member's account id.
				contactid = Integer.parseInt(this.getIntent().getExtras().getString("Id"));
				enterpriseId=Integer.parseInt(this.getIntent().getExtras().getString("teamId"));
				intent.putExtra("accountid", contact.AccountId+"");
				intent.putExtra("Id", contactid+"");
				intent.putExtra("teamId", enterpriseId+"");
				startActivity(intent);
			}else{
				Toast.makeText(getBaseContext(), getResources().getString(R.string.String_network), Toast.LENGTH_SHORT).show();
			}
			
			break;
		}
		case R.id.team_profile_jobnumber_ll: {
			if(HttpUtil.isNetWork(this)){
				// The field starts with the current job number, so the user edits the existing
				// value.
				final EditText addressText = new EditText(this);
				if(contact.JobNumber != null){
					addressText.setText(contact.JobNumber);
				}else{
					addressText.setText("");
				}
				final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(this.getResources().getString(R.string.ProfileDetail_jobnumber)).setView(addressText)
						.setPositiveButton(this.getResources().getString(R.string.String_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
									// Accepts fewer than 50 characters. An unchanged value sends
									// no request; a changed value is sent on a background thread,
									// and message 9 is posted only when the server returns 0.
									if(addressText.getText().toString().length() < 50){
										if (!jobNumberText.getText().toString().equals(addressText.getText().toString())) {
											new Thread(new Runnable() {

												@Override
												public void run() {
													int code = HttpUtil.changeJobNumber(""+contactid, ""+enterpriseId, addressText.getText().toString(),getApplicationContext());
													if (code == 0) {
														Message message =new Message();
														message.obj = addressText.getText().toString();
														message.what =9;
														handler.sendMessage(message);
													} 
												}
											}).start();
										}
									}else{
										// For 50 or more characters, the private mShowing field on
										// the dialog's superclass is cleared before dismiss, so
										// the dismiss calls leave the dialog open with the text
										// still there to correct. restoreShowing sets the field
										// back afterwards.
										try {
											Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
											field.setAccessible(true);
											// 将mShowing变量设为false，表示对话框已关闭
											field.set(dialog, false);
											dialog.dismiss();
											restoreShowing(addressText, field, dialog);
										} catch (Exception e) {
									
										}
									}
							}
						}).setNegativeButton(this.getResources().getString(R.string.String_Cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								// Sets the flag to true first, so Cancel closes the dialog even if
								// an over-long entry cleared the flag and the posted reset has not
								// run yet.
								try {
									Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									field.setAccessible(true);
									// 将mShowing变量设为true，使对话框可以关闭
									field.set(dialog, true);
									dialog.dismiss();
								} catch (Exception e) {

								}
							}
						}).create();
				dialog.show();
				
			}else{
				Toast.makeText(this, this.getResources().getString(R.string.String_network), Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case R.id.team_profile_departmentName_ll: {
			// Opens the department picker with the member's account id. This screen shows the
			// changed department through the member fetch in onStart.
			Intent xuanzeIntent = new Intent(this, FrameworkXuanzeActivity.class);
			xuanzeIntent.putExtra("accountid", contact.AccountId+"");
			startActivity(xuanzeIntent);
			break;
		}
		case R.id.team_profile_Position_ll: {
			if(HttpUtil.isNetWork(this)){
				final EditText addressText = new EditText(this);
				if(contact.Position != null){
					addressText.setText(contact.Position);
				}else{
					addressText.setText("");
				}
				final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(this.getResources().getString(R.string.ProfileDetail_position)).setView(addressText)
						.setPositiveButton(this.getResources().getString(R.string.String_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
									// Same rules as the job number dialog, but compared against
									// the shown position and reported with message 10.
									if(addressText.getText().toString().length() < 50){
										if (!position.getText().toString().equals(addressText.getText().toString())) {
											new Thread(new Runnable() {

												@Override
												public void run() {
													int code = HttpUtil.changePosition(""+contactid, ""+enterpriseId, addressText.getText().toString(),getApplicationContext());
													if (code == 0) {
														Message message =new Message();
														message.obj = addressText.getText().toString();
														message.what =10;
														handler.sendMessage(message);
													} 
												}
											}).start();
										}
									}else{
										try {
											Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
											field.setAccessible(true);
											// 将mShowing变量设为false，表示对话框已关闭
											field.set(dialog, false);
											dialog.dismiss();
											restoreShowing(addressText, field, dialog);
										} catch (Exception e) {
									
										}
									}
							}
						}).setNegativeButton(this.getResources().getString(R.string.String_Cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								try {
									Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									field.setAccessible(true);
									// 将mShowing变量设为true，使对话框可以关闭
									field.set(dialog, true);
									dialog.dismiss();
								} catch (Exception e) {

								}
							}
						}).create();
				dialog.show();
				
			}else{
				Toast.makeText(this, this.getResources().getString(R.string.String_network), Toast.LENGTH_SHORT).show();
			}
			
			break;
		}
		case R.id.team_profile_emial_ll: {
			// Sends to the address shown on screen. Nothing happens when the member has no email.
			if(contact.Email != null){
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				String[] emailReciver = new String[] {
					teamContactEmial.getText().toString()
				};
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						this.getResources().getString(R.string.CompanyServiceActivity_givetask));
				emailIntent.setType("text/html");
				startActivity(Intent.createChooser(emailIntent, this.getResources().getString(R.string.CompanyServiceActivity_giveemail)));
			}
			
			break;
		}
		
		case R.id.team_profile_phone_ll:
			// Nothing happens when the member has no phone.
			if(contact.Phone != null){
				// ACTION_DIAL opens the dialer with the number as displayed, and needs no call
				// permission.
				Intent phone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + teamContactPhone.getText().toString()));  
	            startActivity(phone);  
			}
			break;
		case R.id.profile_new_send:
			// The receiver extra has the form accountId:FullName, for example 42 followed by a
			// colon and the name, and is set only when the member is not the viewer. teamId is
			// passed on unchanged from this screen's intent.
			Intent intent1 = new Intent(this,TaskCreateActivity.class);
			if(contact.AccountId != DataHelper.get(getApplicationContext()).getAccount().getAccountId()){
				intent1.putExtra("contact_receiver", contact.AccountId+":"+contact.FullName);
			}
			intent1.putExtra("teamId", this.getIntent().getExtras().getString("teamId"));
			startActivity(intent1);
			break;
		case R.id.profile_new_out:
			// Asks for confirmation first; the removal request starts only from the positive
			// button.
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(this.getResources().getString(R.string.taskreceived_Prompt))
					.setMessage(this.getResources().getString(R.string.Contact_delete));
			builder.setPositiveButton(this.getResources().getString(R.string.String_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							// The server removes the member first. Only on ErrorCode 0 is the
							// local row deleted; message 5 is posted in every case.
							HttpUtil.AccountImage code = HttpUtil.getDelMember(getApplicationContext(), enterpriseId, contact.AccountId);
							if(code != null && code.ErrorCode == 0){
							//删除本地数据
								try {
									// Looks up the row again by both ids and deletes it only if it
									// is found.
									EnterpriseMember em= DataHelper.get(getApplicationContext()).getenterpriseMemberDao().queryBuilder().where()
											.eq("EnterpriseId", enterpriseId).and().eq("AccountId", contact.AccountId).queryForFirst();
									if(em!=null){
										DataHelper.get(getApplicationContext()).getenterpriseMemberDao().delete(em);
									}
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
							Message message = new Message();
							message.what = 5;
							message.obj = code;
							handler.sendMessage(message);
							
						}
					}).start();
				}
			});
			builder.setNegativeButton(this.getResources().getString(R.string.String_Cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
				}
			});
			AlertDialog d = builder.create();
			d.show();
			
			break;

		default:
			break;
		}
		
	}

}
