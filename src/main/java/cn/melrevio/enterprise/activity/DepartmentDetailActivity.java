/*
 * A view-and-edit screen for one department, named by the "DepartmentId" extra. Each onStart
 * fetches the department on a worker thread and posts it as message 0, and the handler fills the
 * four labels and caches the object in department. Name and description are edited in dialogs, and
 * a worker thread sends each change; on code 0 it posts message 1 or 4 so the handler updates the
 * label and the cache. Delete asks for confirmation and posts 5 to close the screen. The leader
 * and parent rows open picker screens, and the refetch in onStart shows any change made there.
 */
package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melrevio.enerprise.model.Department;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.HttpUtil;

import java.lang.reflect.Field;

public class DepartmentDetailActivity extends Activity implements View.OnClickListener{

	LinearLayout nameLL;
	LinearLayout responsibleLL;
	LinearLayout bossLL;
	LinearLayout descriptionLL;
	TextView nameText;
	TextView responsibleText;
	TextView bossText;
	TextView descriptionText;
	TextView deleteText;
	
	String departmentId="";
	
	/**
	 * Null until the first fetch arrives; the edit dialogs then start from empty text.
	 */
	Department department=null;
	
	/**
	 * Message codes: 0 carries a fetched Department, 1 a new name, 4 a new description, and 5
	 * means the department was deleted.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				department=(Department) msg.obj;
				// Null fields are skipped so the label keeps its previous text instead of being
				// blanked.
				if (department.Name!=null) {
					nameText.setText(department.Name);
				}
				if (department.LeaderName!=null) {
					responsibleText.setText(department.LeaderName);
				}
				if (department.ParentName!=null) {
					bossText.setText(department.ParentName);
				}
				if (department.Description!=null) {
					descriptionText.setText(department.Description);
				}
				break;
			case 1:
				nameText.setText((String)msg.obj);
				// The rename can succeed before the first fetch returns, and then there is no
				// cached object to update yet.
				if (department!=null) {
					department.Name=(String)msg.obj;
				}
				break;
			case 4:
				descriptionText.setText((String)msg.obj);
				if (department!=null) {
					department.Description=(String)msg.obj;
				}
				break;
			case 5:
				finish();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_department_detail);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// The id may be null if the extra is absent; it is passed on unchanged to every HttpUtil
		// call.
		departmentId=getIntent().getStringExtra("DepartmentId");
		nameLL=(LinearLayout) findViewById(R.id.department_name_ll);
		responsibleLL=(LinearLayout) findViewById(R.id.departemnt_responsible_ll);
		bossLL=(LinearLayout) findViewById(R.id.departemnt_boss_ll);
		descriptionLL=(LinearLayout) findViewById(R.id.departemnt_description_ll);
		nameText=(TextView) findViewById(R.id.department_name_text);
		responsibleText=(TextView) findViewById(R.id.departemnt_responsible_text);
		bossText=(TextView) findViewById(R.id.departemnt_boss_text);
		descriptionText=(TextView) findViewById(R.id.departemnt_description_text);
		deleteText=(TextView) findViewById(R.id.department_del);
		nameLL.setOnClickListener(this);
		responsibleLL.setOnClickListener(this);
		bossLL.setOnClickListener(this);
		descriptionLL.setOnClickListener(this);
		deleteText.setOnClickListener(this);
	}
	@Override
	protected void onStart() {
		// The fetch runs on every onStart, not only in onCreate, so returning from a picker
		// reloads leader and parent; a null result leaves the labels as they were.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Department department=HttpUtil.getDepartment(departmentId, getApplicationContext());
				if (department!=null) {
					Message message=new Message();
					message.what=0;
					message.obj=department;
					handler.sendMessage(message);
				}
			}
		}).start();
		super.onStart();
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
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.department_name_ll:
			// The dialog opens only with a network connection; otherwise a toast explains why
			// nothing happens.
			if (HttpUtil.isNetWork(DepartmentDetailActivity.this)) {
				final EditText addressText;
				addressText=new EditText(DepartmentDetailActivity.this);
				if (department!=null && department.Name!=null) {
					addressText.setText(department.Name);
				}else {
					addressText.setText("");
				}
				final AlertDialog dialog=new AlertDialog.Builder(DepartmentDetailActivity.this)
				.setTitle(getResources().getString(R.string.ProfileDetail_position))
				.setView(addressText)
				.setPositiveButton(
						getResources().getString(R.string.String_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								// Names of up to 49 characters are accepted; a 50-character entry
								// goes to the else branch and the dialog stays open for
								// correction.
								if (addressText.getText().toString().length()<50) {
									try {
										// The flag on the dialog's superclass is set back to true,
										// since a rejected entry may have cleared it, so the usual
										// close after a button press works; any reflection failure
										// is swallowed and the dialog behaves as normal.
										Field field =dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialogInterface, true);
									} catch (Exception e) {
									}
									// Comparing against the shown label skips the request when the
									// text is unchanged.
									if (!nameText.getText().toString().equals(addressText.getText().toString())) {
										new Thread(new Runnable() {
											
											@Override
											public void run() {
												// The text is read again on the worker thread, so it
												// is whatever the field holds when the request
												// starts.
												int code=HttpUtil.changeDepartmentName(departmentId, addressText.getText().toString(), getApplicationContext());
												// Only code 0 updates the screen; any other code
												// leaves the old name with no message.
												if (code==0) {
													Message message=new Message();
													message.obj=addressText.getText().toString();
													message.what=1;
													handler.sendMessage(message);
												}
											}
										}).start();
									}
								}else {
									// Mark the dialog as not showing so dismiss() leaves it open
									try {
										Field field =dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialogInterface, false);
										dialogInterface.dismiss();
									} catch (Exception e) {
									}
								}
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.String_Cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								// Restore the showing flag so dismiss() really closes the dialog
								try {
									Field field =dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialogInterface, true);
									dialogInterface.dismiss();
								} catch (Exception e) {
								}
							}
						}).create();
				dialog.show();
			}else {
				Toast.makeText(DepartmentDetailActivity.this, getResources().getString(R.string.String_network), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.departemnt_responsible_ll:
			// The picker gets this department's id under the extra key "departemntResponsible".
			Intent intent=new Intent(DepartmentDetailActivity.this,FrameworkAdminsActivity.class);
			intent.putExtra("departemntResponsible", departmentId);
			startActivity(intent);
			break;
		case R.id.departemnt_boss_ll:
			// The same pattern as the leader row, with the key "departemntBoss".
			Intent intents=new Intent(DepartmentDetailActivity.this,FrameworkXuanzeActivity.class);
			intents.putExtra("departemntBoss", departmentId);
			startActivity(intents);
			break;
		case R.id.departemnt_description_ll:
			if (HttpUtil.isNetWork(DepartmentDetailActivity.this)) {
				final EditText addressText;
				addressText=new EditText(DepartmentDetailActivity.this);
				// Uses the same dialog flow as the name: the length limit, the mShowing toggle and
				// the skip when unchanged all apply to the description.
				if (department!=null && department.Description!=null) {
					addressText.setText(department.Description);
				}else {
					addressText.setText("");
				}
				final AlertDialog dialog=new AlertDialog.Builder(DepartmentDetailActivity.this)
				.setTitle(getResources().getString(R.string.ProfileDetail_position))
				.setView(addressText)
				.setPositiveButton(
						getResources().getString(R.string.String_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								if (addressText.getText().toString().length()<50) {
									try {
										Field field =dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialogInterface, true);
									} catch (Exception e) {
									}
									if (!descriptionText.getText().toString().equals(addressText.getText().toString())) {
										new Thread(new Runnable() {
											
											@Override
											public void run() {
												// Success posts message 4, and the handler writes
												// the value into descriptionText and the cached
												// department.
												int code=HttpUtil.changeDepartmentdescription(departmentId, addressText.getText().toString(), getApplicationContext());
												if (code==0) {
													Message message=new Message();
													message.obj=addressText.getText().toString();
													message.what=4;
													handler.sendMessage(message);
												}
											}
										}).start();
									}
								}else {
									// Mark the dialog as not showing so dismiss() leaves it open
									try {
										Field field =dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialogInterface, false);
										dialogInterface.dismiss();
									} catch (Exception e) {
									}
								}
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.String_Cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								// Restore the showing flag so dismiss() really closes the dialog
								try {
									Field field =dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialogInterface, true);
									dialogInterface.dismiss();
								} catch (Exception e) {
								}
							}
						}).create();
				dialog.show();
			}else {
				Toast.makeText(DepartmentDetailActivity.this, getResources().getString(R.string.String_network), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.department_del:
			if (HttpUtil.isNetWork(DepartmentDetailActivity.this)) {
				AlertDialog.Builder dialoguResending = new AlertDialog.Builder(DepartmentDetailActivity.this)
				.setTitle(
						getResources().getString(R.string.taskreceived_Prompt))
				.setMessage("确定要移除吗？");
				dialoguResending.setPositiveButton(getResources().getString(R.string.String_ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// Code 0 posts message 5 and the screen closes; any other code
								// keeps the screen open with no feedback.
								int code=HttpUtil.deleteDepartment(departmentId, getApplicationContext());
								if (code==0) {
									Message message=new Message();
									message.what=5;
									handler.sendMessage(message);
								}
							}
						}).start();
					}
				});
				// The empty listener still closes the dialog, because the builder's buttons close
				// it after their click handler runs.
				dialoguResending.setNegativeButton(getResources().getString(R.string.String_Cancel),
			    	new  DialogInterface.OnClickListener() {
	            		@Override
	            		public void onClick(DialogInterface dialogInterface, int which) {

	            		}

			    	});
				AlertDialog dialog2 = dialoguResending.create();
				dialog2.show();
			}else {
				Toast.makeText(DepartmentDetailActivity.this, getResources().getString(R.string.String_network), Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
	
}
