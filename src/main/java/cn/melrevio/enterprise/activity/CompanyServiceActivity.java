package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.melrevio.enterprise.R;

public class CompanyServiceActivity extends Activity {
	TextView phone;
	TextView email;
	TextView url;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_company_service);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getResources().getString(R.string.CompanyServiceActivity_title));
		phone = (TextView) findViewById(R.id.phone);
		email = (TextView) findViewById(R.id.email);
		url = (TextView) findViewById(R.id.url);
		phone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// ACTION_DIAL opens the dialer with the number filled in. This
				// requires no call permission.
				Intent phone = new Intent(
						Intent.ACTION_DIAL,
						Uri.parse("tel:"+getResources().getString(R.string.CompanyServiceActivity_phone3)));
		        startActivity(phone);
				
								}
		});
		
		email.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The text/html type and a chooser let the user pick which app sends the message.
				Intent emailIntent=new Intent(Intent.ACTION_SEND);
				String[] emailReciver={"business@mail.example"};
				emailIntent.putExtra(Intent.EXTRA_EMAIL, emailReciver);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.CompanyServiceActivity_givetask));
				emailIntent.setType("text/html");
				startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.CompanyServiceActivity_giveemail)));
				
				
			}
		});
		url.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent= new Intent();        
		        intent.setData(Uri.parse("http://"+getResources().getString(R.string.CompanyServiceActivity_wang2)));//Url 就是你要打开的网址
		        intent.setAction(Intent.ACTION_VIEW);
		        startActivity(intent); //启动浏览器

			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu){
		return super.onCreateOptionsMenu(menu);
	}
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
		case android.R.id.home:
			finish();
			// The Up press is reported as handled, and every other item returns false without
			// calling super.
			return true;
		}
		return false;
	}
}
