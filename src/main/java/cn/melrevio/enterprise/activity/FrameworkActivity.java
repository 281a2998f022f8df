/*
 * Shows the enterprise's departments as a flat list in tree order. Each time the screen starts, it
 * shows a spinner and fetches the departments for the enterprise id stored in the "MyEnterprise"
 * preferences on a worker thread. It posts code 1 with the list, or with null when the fetch
 * fails. The handler dismisses the spinner, then either orders the list with getList, which puts
 * each root before its descendants and stores each one's depth in value, and hands it to a
 * TreeAdapter, or shows the no-data layout. A row click opens DepartmentDetailActivity for the
 * department at that position.
 */
package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.melrevio.enerprise.model.Department;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.adapter.TreeAdapter;
import cn.melrevio.enterprise.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class FrameworkActivity extends Activity {
	ListView listView;
	LinearLayout noDataLL;
	/**
	 * Holds the ordered list given to the adapter, so a clicked position indexes the same
	 * department the row shows.
	 */
	List<Department> departments = null;
	List<Department> newDepartments = new ArrayList<Department>();
	private ProgressDialog progressDialog;
	SharedPreferences enterpriseSp;
	String enterpriseId;
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				// Both branches in onStart post code 1, so null here means the fetch failed.
				departments = (List<Department>) msg.obj;
				if (departments != null) {
					departments = getList(departments);
					adapter = new TreeAdapter(getApplicationContext(), departments);
					listView.setAdapter(adapter);
					noDataLL.setVisibility(View.GONE);
				} else {
					noDataLL.setVisibility(View.VISIBLE);
				}
				break;

			}
		};
	};
	TreeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getResources().getString(R.string.Farmework_title));
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		enterpriseSp = getSharedPreferences("MyEnterprise", Activity.MODE_PRIVATE);
		enterpriseId = enterpriseSp.getString("enterpriseId", "");
		setContentView(R.layout.activity_framework);
		noDataLL = (LinearLayout) findViewById(R.id.no_framework_ll);
		noDataLL.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.framework_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FrameworkActivity.this, DepartmentDetailActivity.class);

				// DepartmentId is turned into a string by concatenating it with "".
				intent.putExtra("DepartmentId", departments.get(position).DepartmentId + "");

				startActivity(intent);

			}
		});
	}

	@Override
	protected void onStart() {
		progressDialog.setMessage(getResources().getString(R.string.changeaffirm_Wait));
		progressDialog.show();
		// Runs on every onStart, so the list reloads when the user returns from
		// CreateFrameworkActivity.
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<Department> departmentList = HttpUtil.getDepartmentList(enterpriseId, getApplicationContext());

				if (departmentList != null) {
					Message message = new Message();
					message.what = 1;
					message.obj = departmentList;
					handler.sendMessage(message);

				} else { // 网络错误
					Message message = new Message();
					message.what = 1;
					message.obj = departmentList;
					handler.sendMessage(message);

				}

			}
		}).start();
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Drops results already queued and closes a spinner that is still showing before the
		// window goes away.
		handler.removeCallbacksAndMessages(null);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.framework, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_create_frmework:
			Intent intent = new Intent(this, CreateFrameworkActivity.class);
			startActivity(intent);
			break;

		}
		// Returns false even for handled items.
		return false;
	}

	/**
	 * Roots are departments whose ParentId is null; each gets depth 0. If the list is empty, the
	 * empty list of roots is returned as it is.
	 */
	List<Department> getList(List<Department> departments) {
		List<Department> _departments = new ArrayList<Department>();
		List<Department> parentDepartmens = new ArrayList<Department>();

		for (int i = 0; i < departments.size(); i++) {

			if (departments.get(i).ParentId == null) {
				departments.get(i).value = 0;
				parentDepartmens.add(departments.get(i));

			}
		}
		departments.remove(parentDepartmens);
		if (departments.size() > 0) {
			_departments = digui(parentDepartmens, departments, 0);
		} else {
			_departments = parentDepartmens;
		}
		return _departments;
	}

	/**
	 * For each root, in input order, appends the root, then each direct child at depth value + 1,
	 * each followed at once by its own subtree from digui2. Example: root A, B with ParentId A, C
	 * with ParentId B gives A(0), B(1), C(2).
	 */
	private List<Department> digui(List<Department> old, List<Department> departments, int value) {
		List<Department> _departments = new ArrayList<Department>();

		for (int i = 0; i < old.size(); i++) {
			_departments.add(old.get(i));
			for (int j = 0; j < departments.size(); j++) {
				// Children are found by scanning the whole list and comparing with equals, so
				// DepartmentId must be non-null.
				if (old.get(i).DepartmentId.equals(departments.get(j).ParentId)) {
					departments.get(j).value = value + 1;
					_departments.add(departments.get(j));
					if (departments.size() > 0) {
						_departments.addAll(digui2(departments.get(j), departments, departments.get(j).value));
					}

				}
			}
		}
		return _departments;
	}

	/**
	 * Depth-first: each child of old gets depth value + 1 and is followed at once by its own
	 * descendants. Each call scans the full list, and the recursion assumes ParentId links form no
	 * cycle.
	 */
	private List<Department> digui2(Department old, List<Department> departments_old, int value) {
		List<Department> _departments = new ArrayList<Department>();
		for (int j = 0; j < departments_old.size(); j++) {
			if (old.DepartmentId.equals(departments_old.get(j).ParentId)) {
				departments_old.get(j).value = value + 1;
				_departments.add(departments_old.get(j));
				if (departments_old.size() > 0) {
					_departments.addAll(digui2(departments_old.get(j), departments_old, departments_old.get(j).value));
				}
			}
		}
		return _departments;
	}
}
