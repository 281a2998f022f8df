/*
 * Lets the user pick enterprise members as task receivers, in one of two modes chosen by whether
 * the launching intent carries a "selected_receivers" list. If it does, the simple actor adapter
 * is used; otherwise the multi-level review adapter is used. onCreate shows a blocking progress
 * dialog and starts a worker thread. That thread fetches the member list from the server, rewrites
 * the local member table and posts it to the handler, which builds the adapter for the active
 * mode. Item taps toggle selection in that adapter, and the save menu item returns the adapter's
 * selection through setResult.
 */
package cn.melrevio.enterprise.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.melrevio.enerprise.model.EnterpriseMember;
import cn.melrevio.enterprise.DataHelper;
import cn.melrevio.enterprise.R;
import cn.melrevio.enterprise.adapter.TaskCreateAddTeamActorAdapter;
import cn.melrevio.enterprise.adapter.TaskProcessAddTeamActorAdapter;
import cn.melrevio.enterprise.util.HttpUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 邀请联系人选择页面
 */
public class TaskCreateTeamActorActivity extends Activity
{
    private static final String TAG = TaskCreateTeamActorActivity.class
        .getSimpleName();
    
    public static final int REQUEST_CONTACT_SELECT = 103;
    
    /**
     * Only one of these two adapters is ever built, in handler case 1. The choice depends on the
     * "selected_receivers" intent extra, so code that touches them repeats the same null check.
     */
    TaskCreateAddTeamActorAdapter actorAdapter;//联系人选择适配器
    TaskProcessAddTeamActorAdapter actorProcessAdapter;//多级审核联系人列表
    /**
     * Static, so it outlives this activity; handler case 1 points it at whatever list the active
     * adapter returns from getSelectedReceivers.
     */
    public static ArrayList<String> listDate = new ArrayList<String>();
    
    /**
     * Static and shared by every instance; onCreate overwrites it from the intent extra, so it may
     * become null when the caller did not send that list.
     */
    static ArrayList<String> selectedReceivers = new ArrayList<String>();//跟进或审核人
    /**
     * Also overwritten in onCreate from the intent; it is the list handed to the review adapter
     * when the process mode is active.
     */
    static ArrayList<String> selectedReceiversProcess = new ArrayList<String>();//多级审核人集合
    
    ListView actorListView;//联系人选择列表
    Button addMembersBtn;//添加联系人按钮
    
    int pageIndex = 0;//联系人分页的页数
    int pageSize = 50;//联系人分页每页显示数目
    
    private ProgressDialog progressDialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_create_actor);
        
        // Kept as a string from preferences (default empty) and parsed with Integer.parseInt
        // wherever it is matched against the integer EnterpriseId column.
        enterpriseId =
            getSharedPreferences("MyEnterprise", 0).getString("enterpriseId",
                "");
        // The spinner style gives an indeterminate wait indicator, since the member fetch reports
        // no progress.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be dismissed by the user. Only messages from the worker thread close
        // it: message 1 with the member list, or message 2 when the server returns null.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        
        // 获取ActionBar  
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // 显示标题  
        getActionBar().setDisplayShowTitleEnabled(true);
        // 设置app主标题  
        getActionBar().setTitle(
            getResources().getString(R.string.CreateTeamActor_tetile));
        
        // The presence of this extra, not its contents, is what selects the simple mode in the
        // handler, the item click listener and the save action.
        selectedReceivers =
            getIntent().getStringArrayListExtra("selected_receivers");
        
        selectedReceiversProcess =
            getIntent().getStringArrayListExtra("selected_receivers_process");
        //获取布局界面
        actorListView =
            (ListView)findViewById(R.id.task_create_actor_list);
        //获取创建成员视图
        teamCreateLL = (LinearLayout)findViewById(R.id.team_detail_member_ll);
        

        // The dialog is shown before the thread starts, so it is already up when a fast response
        // arrives and handler case 1 or 2 dismisses it.
        progressDialog.setMessage(getResources().getString(R.string.changeaffirm_Wait));
        progressDialog.show();
        // The network call runs off the main thread; results reach the UI only through the
        // handler, because views may only be touched on the main thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // 从服务器获取企业成员
                List<EnterpriseMember> lists =
                    HttpUtil.getEnterpriseMembers(
                            getSharedPreferences("MyEnterprise", 0).getString("enterpriseId",  ""), getApplicationContext());
                  
                // A null list is treated as a failed fetch: nothing local is changed and message 2
                // only closes the dialog.
                if (lists != null)
                {                 
                    //处理本地数据
                    try 
                    {
                        // All stored rows for this enterprise are deleted first, so members
                        // removed on the server do not survive locally after the loop re-adds the
                        // fresh list.
                        List<EnterpriseMember> enterpriseMembers = DataHelper
                                .get(getApplicationContext()).getenterpriseMemberDao().queryBuilder().where()
                                .eq("EnterpriseId", Integer.parseInt(enterpriseId))
                                .query();
                        DataHelper
                                .get(getApplicationContext()).getenterpriseMemberDao().delete(enterpriseMembers);
                    }
                    catch (SQLException e1)
                    {
                        e1.printStackTrace();
                    }
   
                    // Each member is written separately, and a failure on one is printed and
                    // skipped, so the rest are still stored.
                    for(int i = 0 ; i < lists.size(); i++ )
                    {
                        try 
                        {
                            // The lookup is by AccountId alone, across every enterprise. A row can
                            // still match after the delete above, for example one stored under
                            // another EnterpriseId, and then update is used instead of create.
                            EnterpriseMember em = DataHelper
                                .get(getApplicationContext()).getenterpriseMemberDao().queryBuilder().where()
                                .eq("AccountId", lists.get(i).AccountId).queryForFirst();
                            if(em != null)
                            {
                                DataHelper
                                    .get(getApplicationContext()).getenterpriseMemberDao().update(lists.get(i));
                            }
                            else
                            {
                                DataHelper
                                    .get(getApplicationContext()).getenterpriseMemberDao().create(lists.get(i));
                            }
                        }
                        catch (SQLException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // Message 1 carries the server list itself, not the local table, so the
                    // adapter is built from exactly what was fetched.
                    Message message = new Message();
                    message.what = 1;
                    message.obj = lists;
                    handler.sendMessage(message);
                    
                }
                else
                {
                    handler.sendEmptyMessage(2);
                }
                 
            }
        }).start();
        
        // Fills contacts from the local table straight away, using the intent's integer
        // "EnterpriseId" extra (default 0). Handler case 1 later replaces it with the server list.
        try
        {
            contacts =
                DataHelper.get(getApplicationContext())
                    .getenterpriseMemberDao()
                    .queryBuilder()
                    .where()
                    .eq("EnterpriseId",
                        getIntent().getIntExtra("EnterpriseId", 0)).query();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        addMembersBtn = (Button)findViewById(R.id.team_detail_add_members_btn);
        // Opens the member-creation screen for the current enterprise id; it is started without a
        // result, so nothing here reacts when it closes.
        addMembersBtn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                Intent intent =
                    new Intent(TaskCreateTeamActorActivity.this,
                        TeamContactCreateActivity.class);
                intent.putExtra("teamId", getSharedPreferences("MyEnterprise", 0).getString("enterpriseId",  ""));
                
                startActivity(intent);
            }
        });
        
        // Tapping a row flips its selection in the active adapter, and then the list is redrawn.
        actorListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView< ? > arg0, View arg1,
                int arg2, long arg3)
            {
                // The check image's visibility stands for the current state: INVISIBLE means
                // unchecked, so the tap checks the row; any other state unchecks it.
                ImageView imageView =
                    (ImageView)arg1.findViewById(R.id.list_actor_create_select);
                
                List<EnterpriseMember> contactList; 
                
                if (imageView.getVisibility() == View.INVISIBLE)
                {
                    //执行人和自己不切换选中状态
                    try
                    {
                        //这里应该是获取所有联系人的角标号 然后对应集合的下标 
                        contactList =
                            DataHelper.get(getApplicationContext())
                                .getenterpriseMemberDao()
                                .queryBuilder()
                                .where()
                                .eq("EnterpriseId",
                                    Integer.parseInt(enterpriseId))
                                .query();
                        // Rows are compared as "AccountId:FullName" strings; for example, account
                        // 42 named Name gives "42:Name". A row that equals the executor passed in
                        // the intent, or the logged-in account, is never toggled.
                        if (!getIntent().getStringExtra("selected_receivers_execute")
                            .equals(contactList.get(arg2).AccountId.toString()+":"+contactList.get(arg2).FullName) && !(DataHelper.get(TaskCreateTeamActorActivity.this.getApplicationContext()).getAccount().getAccountId()+":"+DataHelper.get(TaskCreateTeamActorActivity.this.getApplicationContext()).getAccount().getFullName()).equals(contactList.get(arg2).AccountId.toString()+":"+contactList.get(arg2).FullName))
                        {
                            // Same mode test as in the handler, so setChecked goes to the adapter
                            // that was actually created.
                            if(getIntent().getStringArrayListExtra("selected_receivers") != null)
                            {
                                actorAdapter.setChecked(arg2, true);
                            }
                            else
                            {
                                actorProcessAdapter.setChecked(arg2, true);
                            }
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        e.printStackTrace();
                    }
                    catch (SQLException e)
                    {
                        e.printStackTrace();
                    }
                    
                }
                else
                {
                    //执行人和自己不切换选中状态
                    try
                    {
                        // The unchecking branch repeats the same query and the same executor and
                        // self exclusion, so protected rows stay as they are in both directions.
                        contactList =
                            DataHelper.get(getApplicationContext())
                                .getenterpriseMemberDao()
                                .queryBuilder()
                                .where()
                                .eq("EnterpriseId",
                                    Integer.parseInt(enterpriseId))
                                .query();
                        if (!getIntent().getStringExtra("selected_receivers_execute")
                            .equals(contactList.get(arg2).AccountId.toString()+":"+contactList.get(arg2).FullName) && !(DataHelper.get(TaskCreateTeamActorActivity.this.getApplicationContext()).getAccount().getAccountId()+":"+DataHelper.get(TaskCreateTeamActorActivity.this.getApplicationContext()).getAccount().getFullName()).equals(contactList.get(arg2).AccountId.toString()+":"+contactList.get(arg2).FullName))
                        {
                            if(getIntent().getStringArrayListExtra("selected_receivers") != null)
                            {
                                actorAdapter.setChecked(arg2, false);
                            }
                            else
                            {
                                actorProcessAdapter.setChecked(arg2, false);
                            }
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        e.printStackTrace();
                    }
                    catch (SQLException e)
                    {
                        e.printStackTrace();
                    }
                }
                
                // Refresh runs after every tap, even a skipped one, so the check images always
                // match the adapter's state.
                if(getIntent().getStringArrayListExtra("selected_receivers") != null)
                {
                    actorAdapter.refresh();
                }
                else
                {
                    actorProcessAdapter.refresh();
                }
                
            }
        });
    }
    
    List<EnterpriseMember> contacts;
    String enterpriseId;
    LinearLayout teamCreateLL;
    //更新联系人列表
    Handler handler = new Handler()
    {
        
        // Runs on the main thread and turns the worker's result into the adapter and view state.
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg)
        {
            
            switch (msg.what)
            {
                case 1:
                    progressDialog.dismiss();
                    // The server list replaces whatever the local query loaded in onCreate.
                    contacts = (List<EnterpriseMember>)msg.obj;
                    // With no members, the create-member layout is shown so the user can add one;
                    // otherwise it is hidden.
                    if (contacts.size() > 0)
                    {
                        teamCreateLL.setVisibility(View.GONE);
                    }
                    else
                    {
                        teamCreateLL.setVisibility(View.VISIBLE);
                    }
                    // Multiple choice, because several receivers can be selected at once.
                    actorListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    if(getIntent().getStringArrayListExtra("selected_receivers") != null)
                    {
                        ArrayList<String> teamMembers = new ArrayList<String>();
                        teamMembers.add(DataHelper.get(TaskCreateTeamActorActivity.this.getApplicationContext()).getAccount().getAccountId()+":"+DataHelper.get(TaskCreateTeamActorActivity.this.getApplicationContext()).getAccount().getFullName());
                        // The simple adapter gets the caller's current selection, the executor
                        // string and the enterprise id from preferences.
                        actorAdapter = new TaskCreateAddTeamActorAdapter(TaskCreateTeamActorActivity.this,
                                getIntent().getStringArrayListExtra("selected_receivers"), getIntent().getStringExtra("selected_receivers_execute"),  getSharedPreferences("MyEnterprise", 0).getString("enterpriseId",  ""));
                        if (contacts.size() > 0)
                        {
                            teamCreateLL.setVisibility(View.GONE);
                        }
                        else
                        {
                            teamCreateLL.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        // The review adapter starts from selectedReceiversProcess, which onCreate
                        // read from the "selected_receivers_process" extra.
                        actorProcessAdapter = new TaskProcessAddTeamActorAdapter(TaskCreateTeamActorActivity.this, selectedReceiversProcess, getIntent().getStringExtra("selected_receivers_execute"),  getSharedPreferences("MyEnterprise", 0).getString("enterpriseId",  ""));
                        if (contacts.size() > 0)
                        {
                            teamCreateLL.setVisibility(View.GONE);
                        }
                        else
                        {
                            teamCreateLL.setVisibility(View.VISIBLE);
                        }
                    }
                    
                    // The adapter is attached only after it is built, so the first draw already
                    // shows the caller's previous selection.
                    if (getIntent().getStringArrayListExtra("selected_receivers") != null)
                    {
                        actorListView.setAdapter(actorAdapter);
                    }
                    else
                    {
                        
                        actorListView.setAdapter(actorProcessAdapter);
                    }
                    // After this, listDate refers to the selection list of whichever adapter is
                    // active.
                    if(getIntent().getStringArrayListExtra("selected_receivers") != null)
                    {
                        listDate = actorAdapter.getSelectedReceivers();
                    }
                    else
                    {
                        listDate = actorProcessAdapter.getSelectedReceivers();
                    }

                    break;
                // On a failed fetch no adapter exists, which is why the save action checks for
                // nulls first.
                case 2:
                    progressDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Inflates the menu that holds the save action handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.task_create, menu);
        return true;
    }
    
    /**
     * Both exits return RESULT_OK with "teamId" and "finish"="ok"; only the save action adds a
     * selection list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intent = new Intent();
        switch (item.getItemId())
        {
        
            // Up navigation leaves without a selection extra, so the caller gets no receiver list
            // back.
            case android.R.id.home:
                if(getIntent().getStringArrayListExtra("selected_receivers") == null)
                {
                    
                }
                intent
                    .putExtra("teamId", getSharedPreferences("MyEnterprise", 0).getString("enterpriseId",  ""));
                intent.putExtra("finish", "ok");
                setResult(RESULT_OK, intent);
                finish();
                break;
            // Returns the selection under the extra name that matches the mode the activity was
            // opened in.
            case R.id.action_task_save:
                // Without a member list (the server gave none) there is no selection to return.
                if (actorAdapter == null && actorProcessAdapter == null)
                {
                    break;
                }
                if (getIntent().getStringArrayListExtra("selected_receivers") != null)
                {
                    // The selection is copied into a new ArrayList, the type
                    // putStringArrayListExtra accepts.
                    ArrayList<String> list = new ArrayList<String>();
                    list.addAll(actorAdapter.getSelectedReceivers());
                    intent.putStringArrayListExtra("selected_receivers", list);
                    
                }
                else
                {
                    ArrayList<String> list = new ArrayList<String>();
                    list.addAll(actorProcessAdapter.getSelectedReceivers());
                    intent
                        .putStringArrayListExtra("selected_receivers_process",
                            list);
                }
                
                intent
                    .putExtra("teamId", getSharedPreferences("MyEnterprise", 0).getString("enterpriseId",  ""));
                intent.putExtra("finish", "ok");
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
        
        // Reached after finish() as well, letting the framework handle the item too.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // Drops messages still queued for this handler, so a pending message 1 or 2 is not handled
        // after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // closed first.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
    
    /**
     * 返回监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back-key event counts (repeat count 0), so holding the key does not
        // finish twice. It returns the same result as the Up button, without any selection.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
        {
            
            Intent intent = new Intent();
            intent
                .putExtra("teamId", getSharedPreferences("MyEnterprise", 0).getString("enterpriseId",  ""));
            intent.putExtra("finish", "ok");
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
}
