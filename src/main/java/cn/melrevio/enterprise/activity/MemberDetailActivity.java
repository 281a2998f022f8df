/*
 * Shows one enterprise member's details read-only. onCreate parses the "Id" intent extra and looks
 * up the EnterpriseMember row matching that account id and the enterprise id saved in the
 * "MyEnterprise" preferences. It then copies the row's fields into six TextViews, or finishes
 * before touching any view when no row matches. Each onCreate replaces the static handler with one
 * bound to the main looper, and the action bar's up arrow finishes the activity.
 */
package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import cn.melrevio.enerprise.model.Account;
import cn.melrevio.enerprise.model.EnterpriseMember;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;

import java.sql.SQLException;

public class MemberDetailActivity extends Activity {
	final static public int REQUEST_CAMERA = 100;
	final static public int REQUEST_GALLERY = 101;
	final static public int REQUEST_PHOTO = 102;
	final static public int RESULT_DELETE = 2;
	public static Handler handler = new Handler();
	TextView fullnameView;
	TextView orgView;
	TextView positionView;
	TextView emailView;
	TextView phoneView;
	TextView addressView;
	private EnterpriseMember contact;
	int contactid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_contact_detail);
		getActionBar().setTitle(
				this.getResources().getString(R.string.ContactDetail));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Integer.parseInt throws NumberFormatException when the "Id" extra is missing or not
		// numeric, so callers must pass the account id as a decimal string such as "42".
		contactid = Integer.parseInt(getIntent().getStringExtra("Id"));
		try {
			// Both conditions must match; queryForFirst yields the first such row or null, and the
			// enterprise id falls back to "0" when none has been stored.
			contact = DataHelper
					.get(getApplicationContext())
					.getenterpriseMemberDao()
					.queryBuilder()
					.where()
					.eq("AccountId", contactid)
					.and()
					.eq("EnterpriseId",
							this.getSharedPreferences("MyEnterprise",
									Context.MODE_PRIVATE).getString(
									"enterpriseId", "0")).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The check covers both an empty result and a caught SQLException, because contact stays
		// null in either case.
		if (contact == null) {
			finish();
			return;
		}

		fullnameView = (TextView) findViewById(R.id.contact_fullname_text);
		orgView = (TextView) findViewById(R.id.contact_org_text);
		positionView = (TextView) findViewById(R.id.contact_position_text);
		emailView = (TextView) findViewById(R.id.contact_email_text);
		phoneView = (TextView) findViewById(R.id.contact_phone_text);
		addressView = (TextView) findViewById(R.id.contact_address_text);
		fullnameView.setText(contact.FullName);
		orgView.setText(contact.City);
		positionView.setText(contact.Position);
		emailView.setText(contact.Email);
		phoneView.setText(contact.Phone);
		addressView.setText(contact.Address);
		// Replacing the static field means any code posting to MemberDetailActivity.handler
		// reaches the most recently created instance.
		handler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {

				default:
					break;
				}
			}
		};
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
		}
		// Returning false leaves the item unconsumed even after finish(); ids other than home fall
		// through with no action here.
		return false;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The signed-in account comes from DataHelper, not from the member record shown on this
	 * screen.
	 */
	public Account getCurrentUser() {
		return DataHelper.get(getApplicationContext()).getAccount();
	}

}
