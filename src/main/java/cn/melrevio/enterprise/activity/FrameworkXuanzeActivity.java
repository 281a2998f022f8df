package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.melrevio.enerprise.model.Department;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.adapter.TreeAdapter;
import cn.melrevio.enterprise.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择部门。三种用法：
 * 不带参数(新建部门选上级)：选中的部门写入CreateFrameworkActivity.parentId/parentName后返回；
 * "departemntBoss"(部门id，修改上级部门)：changeDepartmentParent，成功后返回；
 * "accountid"(成员id，设置成员所属部门)：changeDepartment，成功后返回。
 */
public class FrameworkXuanzeActivity extends Activity {

	ListView listView;
	LinearLayout noDataLL;
	List<Department> departments = new ArrayList<Department>();
	private ProgressDialog progressDialog;
	String enterpriseId;

	/**
	 * 1 = 部门列表(obj，null为没有部门或网络错误)，2 = 修改结果(arg1，0为成功)
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				List<Department> list = (List<Department>) msg.obj;
				if (list != null) {
					departments = getList(list);
					listView.setAdapter(new TreeAdapter(getApplicationContext(), departments));
					noDataLL.setVisibility(View.GONE);
				} else {
					noDataLL.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				if (msg.arg1 == 0) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.Contact_Modifyok),
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.shibai),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getResources().getString(R.string.Farmework_title));
		setContentView(R.layout.activity_framework);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		SharedPreferences enterpriseSp = getSharedPreferences("MyEnterprise", MODE_PRIVATE);
		enterpriseId = enterpriseSp.getString("enterpriseId", "");
		noDataLL = (LinearLayout) findViewById(R.id.no_framework_ll);
		noDataLL.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.framework_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Department department = departments.get(position);
				final String departmentId = getIntent().getStringExtra("departemntBoss");
				final String accountId = getIntent().getStringExtra("accountid");
				if (departmentId == null && accountId == null) {
					CreateFrameworkActivity.parentId = department.DepartmentId + "";
					CreateFrameworkActivity.parentName = department.Name;
					finish();
					return;
				}
				new Thread(new Runnable() {

					@Override
					public void run() {
						int code;
						if (departmentId != null) {
							code = HttpUtil.changeDepartmentParent(departmentId, department.DepartmentId + "",
									getApplicationContext());
						} else {
							code = HttpUtil.changeDepartment(accountId, enterpriseId, department.DepartmentId + "",
									getApplicationContext());
						}
						Message message = new Message();
						message.what = 2;
						message.arg1 = code;
						handler.sendMessage(message);
					}
				}).start();
			}
		});

		progressDialog.setMessage(getResources().getString(R.string.changeaffirm_Wait));
		progressDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				message.obj = HttpUtil.getDepartmentList(enterpriseId, getApplicationContext());
				handler.sendMessage(message);
			}
		}).start();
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

	/**
	 * 和FrameworkActivity一样展开成先序：每个根部门(ParentId为null)后面跟着它的下级，value为层级。
	 */
	private List<Department> getList(List<Department> list) {
		List<Department> result = new ArrayList<Department>();
		for (Department department : list) {
			if (department.ParentId == null) {
				addTree(department, 0, list, result);
			}
		}
		return result;
	}

	private void addTree(Department department, int value, List<Department> list, List<Department> result) {
		department.value = value;
		result.add(department);
		for (Department child : list) {
			if (department.DepartmentId.equals(child.ParentId)) {
				addTree(child, value + 1, list, result);
			}
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
