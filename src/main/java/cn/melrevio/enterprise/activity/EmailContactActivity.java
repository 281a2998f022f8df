/*
 * Collects invitation email addresses in a list of input rows that grows as the rows are filled,
 * then sends them through HttpUtil.sendInviteEmail. Each row checks its address when it loses
 * focus, records a valid one in listStr, and may append a new blank row. The save menu item copies
 * listStr and sends it on a worker thread. The handler then shows a success toast for code 0 and a
 * failure toast for any other code.
 */
package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.CommonUtil;
import cn.melrevio.enterprise.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class EmailContactActivity extends Activity{

	ScrollView scrollView;
	LinearLayout layout;
	
	/**
	 * Reset to 2 in onCreate; it is raised when a row's address is cleared and lowered when an
	 * empty row is filled again. For example, filling rows 1 and 2 appends rows 3 and 4 (size
	 * stays 2). Clearing row 1 makes size 3, so refilling row 1 lowers it to 2 instead of
	 * appending a fifth row.
	 */
	static int size=2;
	/**
	 * False after save, so the focus loss forced by saving does not append a row; onStart sets it
	 * back to true.
	 */
	static boolean boo=true;

	List<String> listStr;
	
	SharedPreferences enterpriseSp;
	
	String enterpriseId;
	
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				int code=msg.arg1;
				if (code==0) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.email_contact_text1), Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.email_contact_text2), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(getResources().getString(R.string.email_contact_title));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		enterpriseSp = getSharedPreferences("MyEnterprise", MODE_PRIVATE);
		enterpriseId = enterpriseSp.getString("enterpriseId", "");
		setContentView(R.layout.activity_emails_contact);
		scrollView=(ScrollView) findViewById(R.id.scrollView1);
		listStr=new ArrayList<String>();
		size=2;
		layout=(LinearLayout) findViewById(R.id.contact_layout);
		layout.addView(getView());
		layout.addView(getView());
	}
	
    @Override
    protected void onStart() {
    	boo=true;
    	super.onStart();
    }

	private View getView() {
		View view = LayoutInflater.from(this).inflate(R.layout.activity_emails_contact_item, null);
		final EditText editText=(EditText) view.findViewById(R.id.contact_email_edtext);
		ImageView imageView=(ImageView) view.findViewById(R.id.contact_email_image);
		final TextView text=(TextView) view.findViewById(R.id.contact_email_text);
		text.setVisibility(View.GONE);
		// A one-element array lets the anonymous listeners change it; it holds this row's address
		// currently in listStr, or null if none.
		final String[] added=new String[1];
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Validate the address once the field loses focus
				if (!hasFocus) {
					// Captured before the reset below, so only a row that had no recorded address
					// can append a row or lower size.
					boolean wasEmpty=added[0]==null;
					listStr.remove(added[0]);
					added[0]=null;
					if (editText.getText().toString().length()>0) {
						if (!editText.getText().toString().matches("(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)")) {
							text.setVisibility(View.VISIBLE);
						}else {
							text.setVisibility(View.GONE);
							// Each valid blur replaces this row's earlier address in the list.
							listStr.add(editText.getText().toString());
							added[0]=editText.getText().toString();
							if (wasEmpty) {
								if (size<=2) {
									if (boo) {
										layout.addView(getView());
									}
								}else {
									size--;
								}
							}
							CommonUtil.scrollToBottom(scrollView, layout);
						}
					}
				}
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (added[0]!=null) {
					listStr.remove(added[0]);
					added[0]=null;
					// Frees one slot, so the next time an empty row is filled, size is lowered
					// instead of a row being appended.
					size++;
				}
				editText.setText("");
				editText.requestFocus();
			}
		});
		return view;
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.task_create, menu);
    	return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_task_save:
			boo=false;
			// Moving focus off the row being edited runs its check first, so the last typed
			// address is in listStr before the copy below.
			scrollView.requestFocus();
			// The copy keeps later edits on the main thread from changing the list while the
			// worker sends it; an empty list is still sent.
			final List<String> emails=new ArrayList<String>(listStr);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					int code=HttpUtil.sendInviteEmail(enterpriseId, emails, getApplicationContext());
					Message message=new Message();
					message.what=1;
					message.arg1=code;
					handler.sendMessage(message);
				}
			}).start();
			break;

		default:
			break;
		}
    	return false;
    }
}
