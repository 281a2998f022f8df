/*
 * A form for creating a department, where the user types a name and may pick a leader and a parent
 * before tapping create. The picked values live in the static fields, and onStart copies them into
 * the labels each time the screen becomes visible again. Create runs HttpUtil.getCreateDepartment
 * on a worker thread. A non-null result posts message 1, and the handler closes the screen on the
 * main thread.
 */
package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrevio.enerprise.model.Department;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.HttpUtil;

public class CreateFrameworkActivity extends Activity {
	
	LinearLayout addminLL;
	LinearLayout superiorLL;
	TextView createFramnorkText;
	EditText nameEd;
	TextView addminText;
	TextView superiorText;
	
	/**
	 * Static so the picker screens can set the chosen parent and leader while this screen is open;
	 * onCreate clears them, so each new department starts with none chosen.
	 */
	public static String parentId="";
	public static String parentName="";
	static String leaderId="";
	static String leaderName="";
	
	SharedPreferences enterpriseSp;
	
	String enterpriseId;
	/**
	 * Built during construction on the main thread, so handleMessage runs there and may call
	 * finish(); message 1 is the only code acted on.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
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
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getResources().getString(R.string.Create_Farmework));
		setContentView(R.layout.activity_create_frmework);
		parentId=parentName=leaderId=leaderName="";
		enterpriseSp=getSharedPreferences("MyEnterprise", MODE_PRIVATE);
		// Falls back to an empty id when nothing was stored, and that empty value is still sent on
		// create.
		enterpriseId=enterpriseSp.getString("enterpriseId", "");
		addminLL=(LinearLayout) findViewById(R.id.framework_name_addmin_ll);
		createFramnorkText=(TextView) findViewById(R.id.create_framnork_text);
		superiorLL=(LinearLayout) findViewById(R.id.framework_name_superior_ll);
		nameEd=(EditText) findViewById(R.id.framework_name_ed);
		addminText=(TextView) findViewById(R.id.framework_name_addmin_text);
		superiorText=(TextView) findViewById(R.id.framework_name_superior_text);
		addminLL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(CreateFrameworkActivity.this,FrameworkAdminsActivity.class);
				startActivity(intent);
			}
		});
		createFramnorkText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The network call runs off the main thread; the name text is read when the thread
				// runs, not at the moment of the tap.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Department department=HttpUtil.getCreateDepartment(getApplicationContext(), enterpriseId+"", nameEd.getText().toString(), parentId, "", leaderId);
						// A null result is treated as failure: the screen stays open and nothing
						// tells the user.
						if (department!=null) {
							Message message=new Message();
							message.what=1;
							handler.sendMessage(message);
						}
					}
				}).start();
			}
		});
		superiorLL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(CreateFrameworkActivity.this,FrameworkXuanzeActivity.class);
				startActivity(intent);
			}
		});
	}
	@Override
	protected void onStart() {
		// Empty strings mean nothing was picked, so the layout's default label text stays in
		// place.
		if (!leaderName.equals("")) {
			addminText.setText(leaderName);
		}
		// The parent label is gated on the id but shows the name, so a parent is displayed only
		// once its id is set.
		if (!parentId.equals("")) {
			superiorText.setText(parentName);
		}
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
	
}
