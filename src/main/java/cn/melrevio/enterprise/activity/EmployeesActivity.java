package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.melrevio.enterprise.R;

/**
 * 选择企业人数：选中的一项写入CreateEnterpriseActivity.employee("<n>人"，创建时去掉最后一个字当人数)，然后关闭
 */
public class EmployeesActivity extends Activity {

	ListView employeeLV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_industrylist);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getResources().getString(R.string.create1));
		employeeLV = (ListView) findViewById(R.id.industry_list_listview);
		final String[] employees = new String[] {
				getResources().getString(R.string.createMemebr1),
				getResources().getString(R.string.createMemebr2),
				getResources().getString(R.string.createMemebr3),
				getResources().getString(R.string.createMemebr4) };
		// 当前选中的人数打勾
		employeeLV.setAdapter(new ArrayAdapter<String>(this, R.layout.item_industrytwo,
				R.id.industry_name, employees) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				view.findViewById(R.id.industry_isok_image).setVisibility(
						employees[position].equals(CreateEnterpriseActivity.employee) ? View.VISIBLE : View.INVISIBLE);
				return view;
			}
		});
		employeeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CreateEnterpriseActivity.employee = employees[position];
				finish();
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
		}
		return false;
	}
}
