/*
 * Shows one industry group's items for multi-selection. onCreate reads the items from the
 * "industry" extra. It then marks as selected every item whose id appears in a pipe-separated id
 * string, taken from EnterpriseDataActivity or CreateEnterpriseActivity depending on the
 * "isEnterpriseData" extra. Each selection change sets the flag on the local item, sets it on the
 * same index in IndustrylistActivity's static list at postion, and updates xuanlist. onDestroy
 * writes xuanlist's names and ids back into the chosen activity's static fields.
 */
package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.melrevio.enerprise.model.IndustryList;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.adapter.IndustrytwoAdapter;

import java.util.ArrayList;
import java.util.List;

public class IndustrysActivity extends Activity {
	
	ListView industryLV;

	IndustrytwoAdapter adapter;

	List<IndustryList.Industrys> list;
	
	/**
	 * Selected items in the order they were chosen; removal works by object equality with the
	 * entries of list.
	 */
	List<IndustryList.Industrys> xuanlist = new ArrayList<IndustryList.Industrys>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_industrylist);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("所属行业");
		industryLV = (ListView) findViewById(R.id.industry_list_listview);
		list = (List<IndustryList.Industrys>) getIntent().getSerializableExtra("industry");
		if(list!=null){
		
			if(getIntent().getStringExtra("isEnterpriseData")!=null){
				if(EnterpriseDataActivity.industryid!=null&&!EnterpriseDataActivity.industryid.equals("")){
					
					// Splits on a literal pipe, escaped for the regex: "3|7" gives ["3","7"]. Each
					// part is compared with an item's IndustryId as a string, and ids belonging to
					// other groups simply find no match.
					String [] ids = EnterpriseDataActivity.industryid.split("\\|");
					for(int i=0;i<ids.length;i++){
						for(int j=0;j<list.size();j++){
							if(ids[i].equals(list.get(j).IndustryId+"")){
								list.get(j).flag=1;
								// Uses index j in the parent group, so this relies on the parent's
								// Industrys list having the same order as the one received here.
								IndustrylistActivity.list.get(IndustrylistActivity.postion).Industrys.get(j).flag=1;
								xuanlist.add(list.get(j));
							}
						}
					}
				}
			}else{
				if(CreateEnterpriseActivity.industryid!=null&&!CreateEnterpriseActivity.industryid.equals("")){
					
					String [] ids = CreateEnterpriseActivity.industryid.split("\\|");
					for(int i=0;i<ids.length;i++){
						for(int j=0;j<list.size();j++){
							if(ids[i].equals(list.get(j).IndustryId+"")){
								list.get(j).flag=1;
								IndustrylistActivity.list.get(IndustrylistActivity.postion).Industrys.get(j).flag=1;
								xuanlist.add(list.get(j));
							}
						}
					}
				}
				
			}
			adapter = new IndustrytwoAdapter(getApplicationContext(), list);
			industryLV.setAdapter(adapter);
		}
		

		industryLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles between 0 and 1, keeping the local item, the parent's static copy and
				// xuanlist in step, then refreshes the adapter.
				if(list.get(position).flag==1){
					list.get(position).flag=0;
					IndustrylistActivity.list.get(IndustrylistActivity.postion).Industrys.get(position).flag=0;
					xuanlist.remove(list.get(position));
					adapter.refresh();
				}else{
					list.get(position).flag=1;
					IndustrylistActivity.list.get(IndustrylistActivity.postion).Industrys.get(position).flag=1;
					xuanlist.add(list.get(position));
					adapter.refresh();
					
				}
				
				

			}
		});

	}
	/**
	 * A message with what 1 replaces the list and rebinds a new adapter.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				list = (List<IndustryList.Industrys>) msg.obj;
				adapter = new IndustrytwoAdapter(getApplicationContext(), list);
				industryLV.setAdapter(adapter);
				break;
			}

		};
	};
	
	@Override
	protected void onDestroy() {
		// Joins the selection with trailing separators; names become comma-separated and ids
		// pipe-separated.
		StringBuffer buffer = new StringBuffer();
		StringBuffer bufferID = new StringBuffer();
		for(int i=0;i<xuanlist.size();i++){
			buffer.append(xuanlist.get(i).IndustryName+",");
			bufferID.append(xuanlist.get(i).IndustryId+"|");
		}
		
		if(getIntent().getStringExtra("isEnterpriseData")!=null){
			
			// Cuts one trailing separator from each: A (3) and B (7) become "A,B" and "3|7". An
			// empty selection leaves the static fields untouched, so the earlier value persists.
			if(xuanlist.size()>0){
				EnterpriseDataActivity.industryname = buffer.toString().substring(0, buffer.length()-1);
				EnterpriseDataActivity.industryid = bufferID.toString().substring(0, bufferID.length()-1);
				Message msg = new Message();
				msg.what = 1;
				// Notifies EnterpriseDataActivity's static handler with what 1.
				EnterpriseDataActivity.handler.sendMessage(msg);
				
			}
		}else{
		
		if(xuanlist.size()>0){
			
			CreateEnterpriseActivity.industryname = buffer.toString().substring(0, buffer.length()-1);
			CreateEnterpriseActivity.industryid = bufferID.toString().substring(0, bufferID.length()-1);
		}
		}
		super.onDestroy();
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
		// Returns false even after finishing on the home item.
		return false;
	}

}
