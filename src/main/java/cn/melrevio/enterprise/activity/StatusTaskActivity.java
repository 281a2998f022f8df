/*
 * Shows six task-status rows and opens a matching screen when one is tapped. onCreate binds the
 * rows and registers the activity as their click listener. onClick maps each row id to an Intent:
 * five rows open TaskStatusActivity with a byte status extra, and one opens CompletedActivity
 * without extras. The action bar's up arrow closes the screen.
 */
package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrevio.enterprise.R;

public class StatusTaskActivity extends Activity implements View.OnClickListener{
	LinearLayout status0ll;
	LinearLayout status1ll;
	LinearLayout status2ll;
	LinearLayout status3ll;
	LinearLayout status4ll;
	LinearLayout status5ll;
	TextView status0Text;
	TextView status1Text;
	TextView status2Text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_status_task);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getResources().getString(R.string.status_task_title));
		status0ll=(LinearLayout) findViewById(R.id.status_task0_Layout);
		status1ll=(LinearLayout) findViewById(R.id.status_task1_Layout);
		status2ll=(LinearLayout) findViewById(R.id.status_task2_Layout);
		status3ll=(LinearLayout) findViewById(R.id.status_task3_Layout);
		status4ll=(LinearLayout) findViewById(R.id.status_task4_Layout);
		status5ll=(LinearLayout) findViewById(R.id.status_task5_Layout);
		status0Text=(TextView) findViewById(R.id.status_task0_text);
		status1Text=(TextView) findViewById(R.id.status_task1_text);
		status2Text=(TextView) findViewById(R.id.status_task2_text);
		
		// Every row routes to onClick here, which tells them apart by view id.
		status0ll.setOnClickListener(this);
		status1ll.setOnClickListener(this);
		status2ll.setOnClickListener(this);
		status3ll.setOnClickListener(this);
		status4ll.setOnClickListener(this);
		status5ll.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow (android.R.id.home, enabled in onCreate) finishes this activity; the method
		// returns false in every case.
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
		Intent intent0;
		Intent intent1;
		Intent intent2;
		Intent intent3;
		// Row to extra: 0 gives 0, 1 gives 10, 2 gives 90, 3 gives 5, and 5 gives 101. The value
		// is put as a byte, so the receiver has to read it as a byte extra.
		switch (v.getId()) {
		case R.id.status_task0_Layout:
			intent0=new Intent(StatusTaskActivity.this, TaskStatusActivity.class);
			intent0.putExtra("status", (byte)0);
			startActivity(intent0);
			break;
		case R.id.status_task1_Layout:
			intent1=new Intent(StatusTaskActivity.this, TaskStatusActivity.class);
			intent1.putExtra("status", (byte)10);
			startActivity(intent1);
			break;
		case R.id.status_task2_Layout:
			intent2=new Intent(StatusTaskActivity.this, TaskStatusActivity.class);
			intent2.putExtra("status", (byte)90);
			startActivity(intent2);
			break;
		case R.id.status_task3_Layout:
			intent3=new Intent(StatusTaskActivity.this, TaskStatusActivity.class);
			intent3.putExtra("status", (byte)5);
			startActivity(intent3);
			break;
		case R.id.status_task4_Layout:
			// Row 4 is the only one that opens a different activity, and it passes no status.
			Intent intent4=new Intent(StatusTaskActivity.this, CompletedActivity.class);
			startActivity(intent4);
			break;
		case R.id.status_task5_Layout:
			Intent intent5=new Intent(StatusTaskActivity.this, TaskStatusActivity.class);
			intent5.putExtra("status", (byte)101);
			startActivity(intent5);
			break;

		default:
			break;
		}
	}
   
}
