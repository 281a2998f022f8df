/*
 * Shows one contact's current-month satisfaction rate as a row of up to five star images, along
 * with a contribution value. onCreate reads the contact and team ids from the launching intent and
 * binds the views. Each onStart fetches the statistics over HTTP on a background thread. A
 * non-null result is posted to the handler with what set to 1, and the handler updates the views
 * on the main thread.
 */
package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melrevio.enerprise.model.CurrentMonthStatistics;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.util.HttpUtil;

public class PerformanceActivity extends Activity {
	ImageView performanceImage1,performanceImage2,performanceImage3,performanceImage4,performanceImage5;
	TextView performanceText,contributionText;
	
	int contactid = 0;
	int enterpriseId = 0;
	/**
	 * The handler is built while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch views, which the fetching thread cannot.
	 */
	Handler handler = new Handler()
	{
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 1:
				CurrentMonthStatistics cms = (CurrentMonthStatistics) msg.obj;
				// One star image per full point of satisfaction rate
				if(cms.SatisfactionRate<1)
				{
					// A rate below 1, including zero or a negative value, hides all five images.
					performanceImage1.setVisibility(View.GONE);
					performanceImage2.setVisibility(View.GONE);
					performanceImage3.setVisibility(View.GONE);
					performanceImage4.setVisibility(View.GONE);
					performanceImage5.setVisibility(View.GONE);
				}
				else if(cms.SatisfactionRate<2)
				{
					performanceImage1.setVisibility(View.VISIBLE);
					performanceImage2.setVisibility(View.GONE);
					performanceImage3.setVisibility(View.GONE);
					performanceImage4.setVisibility(View.GONE);
					performanceImage5.setVisibility(View.GONE);
				}
				else if(cms.SatisfactionRate<3)
				{
					performanceImage1.setVisibility(View.VISIBLE);
					performanceImage2.setVisibility(View.VISIBLE);
					performanceImage3.setVisibility(View.GONE);
					performanceImage4.setVisibility(View.GONE);
					performanceImage5.setVisibility(View.GONE);
				}
				else if(cms.SatisfactionRate<4)
				{
					// For example, a rate of 3.6 fails the checks for below 1, 2 and 3 but is
					// below 4, so the first three images show and the last two are gone.
					performanceImage1.setVisibility(View.VISIBLE);
					performanceImage2.setVisibility(View.VISIBLE);
					performanceImage3.setVisibility(View.VISIBLE);
					performanceImage4.setVisibility(View.GONE);
					performanceImage5.setVisibility(View.GONE);
				}
				else if(cms.SatisfactionRate<5)
				{
					performanceImage1.setVisibility(View.VISIBLE);
					performanceImage2.setVisibility(View.VISIBLE);
					performanceImage3.setVisibility(View.VISIBLE);
					performanceImage4.setVisibility(View.VISIBLE);
					performanceImage5.setVisibility(View.GONE);
				}
				else
				{
					// Any rate of 5 or more shows all five images.
					performanceImage1.setVisibility(View.VISIBLE);
					performanceImage2.setVisibility(View.VISIBLE);
					performanceImage3.setVisibility(View.VISIBLE);
					performanceImage4.setVisibility(View.VISIBLE);
					performanceImage5.setVisibility(View.VISIBLE);
				}
				 
				// The text shows the rate itself rather than the star count, so it can differ from
				// the number of stars shown.
				performanceText.setText(cms.SatisfactionRate+"");
				contributionText.setText(cms.ContributionValue+"");
				break;
			}
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performance);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getResources().getString(R.string.TaskCompleted2));
		// Both extras must hold numeric strings; a missing or non-numeric value makes parseInt
		// throw, and the activity fails to start.
		contactid = Integer.parseInt(getIntent().getExtras().getString("Id"));
		enterpriseId =Integer.parseInt(getIntent().getExtras().getString("teamId")) ;
		performanceImage1=(ImageView)findViewById(R.id.performance_image1);
		performanceImage2=(ImageView)findViewById(R.id.performance_image2);
		performanceImage3=(ImageView)findViewById(R.id.performance_image3);
		performanceImage4=(ImageView)findViewById(R.id.performance_image4);
		performanceImage5=(ImageView)findViewById(R.id.performance_image5);
		performanceText=(TextView)findViewById(R.id.performance_Text);
		contributionText=(TextView)findViewById(R.id.contribution_Text);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every onStart, so returning to the activity fetches again, and the network
		// call stays off the main thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				CurrentMonthStatistics cms = HttpUtil.getCurrentMonthStatistics(enterpriseId+"", contactid+"",getApplicationContext());
				// When the fetch returns null, no message is sent and the views keep their layout
				// defaults.
				if(cms!=null)
				{
					Message msg = new Message();
					msg.obj = cms;
					msg.what = 1;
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
		switch (item.getItemId()) {
		// The action bar's up button just closes this activity.
		case android.R.id.home:
			finish();
			break;
		}
		
		return false;
	}


	
}
