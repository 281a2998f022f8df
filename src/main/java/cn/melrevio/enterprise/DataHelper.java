/*
 * Provides the app's single SQLite database through ORMLite. Tables for ten model classes are
 * created on first open, and all of them are dropped and rebuilt when the schema version changes.
 * Callers get the shared helper from get() and then ask it for per-entity DAOs, which are looked
 * up lazily and cached in fields until close() clears them. Two convenience queries sit on top:
 * getAccount() maps the device's bound system account to an Account row by parsing the account
 * name as its integer id, and loadTask() uses that row to fetch the current user's unfinished
 * tasks.
 */
package cn.melrevio.enterprise;

import android.accounts.AccountManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.melrevio.enerprise.model.Account;
import cn.melrevio.enerprise.model.Actor;
import cn.melrevio.enerprise.model.Attachment;
import cn.melrevio.enerprise.model.Enterprise;
import cn.melrevio.enerprise.model.EnterpriseMember;
import cn.melrevio.enerprise.model.FileInfo;
import cn.melrevio.enerprise.model.Industry;
import cn.melrevio.enerprise.model.MyContact;
import cn.melrevio.enerprise.model.Task;
import cn.melrevio.enerprise.model.TaskNumber;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * ORMLite helper over "melrevio.db". Use get() so all callers share one instance and its cached
 * DAOs.
 */
public class DataHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Static so that getSystemAccount() can reach AccountManager; each constructor call overwrites
	 * it with the context it was given.
	 */
	private static Context mContext;

    private static DataHelper dataHelper;

    public static final String TABLE_USER = "Users";

    public static final String TABLE_CONTACT = "Contacts";

    public static final String TABLE_TASK = "Tasks";

    public static final String TABLE_TASK_SENT = "SentTasks";

    public static final String TABLE_TASK_SHARED = "SharedTasks";

    public static final String TABLE_TASK_DAILY = "DailyTasks";

    public static final int OPERATION_INSERT = 0;

    public static final int OPERATION_UPDATE = 1;

    public static final int OPERATION_DELETE = 2;
    
    

    /**
     * Lock for the inner check in get(); because get() is also synchronized on the class, creation
     * is serialized by both locks.
     */
    private static Object syncRoot = new Object();

    public DataHelper(Context context) {
    	
        // Schema version 20; raising this number makes the next open run onUpgrade(), which
        // discards all stored data.
        super(context, "melrevio.db", null, 20);
        mContext = context;
    }

    /**
     * 系统Single
     */
    public synchronized static DataHelper get(Context context) {
        // Only the first call's context is used to build the helper; later callers get the
        // existing instance whatever context they pass.
        if (dataHelper == null) {
        	
            synchronized (syncRoot) {
                if (dataHelper == null) {
                    dataHelper = new DataHelper(context);
                }
            }
        }
        
        return dataHelper;
    }

    // DAO 层
    // ---------------------------------------------------------------------

    private Dao<EnterpriseMember, Integer> enterpriseMemberDao = null;

    private Dao<Actor, UUID> actorDao = null;
    
    private Dao<Attachment, UUID> attachmentDao = null;
    
    private Dao<Industry, UUID> industryDao = null;


    private Dao<Enterprise, Integer> enterpriseDao = null;
    
    private Dao<TaskNumber, Integer> TaskNumberDao = null;

    // 文件信息
    private Dao<FileInfo, UUID> fileDao = null;

    // 用户信息
    private Dao<Account, Integer> accountDao = null;

    // 联系人信息
    private Dao<MyContact, UUID> contactDao = null;

    // 任务信息
    private Dao<Task, Integer> taskDao = null;

    /**
     * 创建数据表
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource source) {
        // All tables are created in one try block, so if one createTable fails the exception is
        // only printed and the tables listed after it are not created.
        try {
            TableUtils.createTable(source, Account.class);
            TableUtils.createTable(source, MyContact.class);
            TableUtils.createTable(source, Task.class);
            TableUtils.createTable(source, TaskNumber.class);
            TableUtils.createTable(source, FileInfo.class);
            TableUtils.createTable(source, Enterprise.class);
            TableUtils.createTable(source, EnterpriseMember.class);
            
            TableUtils.createTable(source, Actor.class);
            TableUtils.createTable(source, Attachment.class);
            TableUtils.createTable(source, Industry.class);
            
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除所有数据表后重新创建
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource source, int oldVersion, int newVersion) {
        // dropTable with true ignores errors for tables that do not exist. Every table is dropped
        // whatever oldVersion and newVersion are, so an upgrade from any version wipes all local
        // rows before onCreate() rebuilds the empty schema. A SQLException stops the remaining
        // drops and skips the rebuild.
        try {
            TableUtils.dropTable(source, Account.class, true);
            TableUtils.dropTable(source, MyContact.class, true);
            TableUtils.dropTable(source, Task.class, true);
            TableUtils.dropTable(source, TaskNumber.class, true);
            TableUtils.dropTable(source, FileInfo.class, true);
            TableUtils.dropTable(source, Enterprise.class, true);
            TableUtils.dropTable(source, EnterpriseMember.class, true);
            
            TableUtils.dropTable(source, Actor.class, true);
            TableUtils.dropTable(source, Attachment.class, true);
            TableUtils.dropTable(source, Industry.class, true);
            
            onCreate(db, source);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the cached DAOs after the connection closes makes each getter call getDao() again
     * on its next use, instead of handing back a DAO bound to the closed source.
     */
    @Override
    public void close() {
        super.close();

        // 用户信息层
        accountDao = null;

        // 联系人表层
        contactDao = null;

        // 用户任务表
        taskDao = null;

        // 任务文件表
        fileDao = null;

        // 企业信息表
        enterpriseDao= null;

        // 企业成员表
        enterpriseMemberDao = null;

        actorDao = null;

        attachmentDao = null;

        industryDao = null;

        TaskNumberDao = null;
    }

    // 服务
    // -----------------------------------------------------------------------------

    /**
     * 获取企业成员
     */
    public Dao<EnterpriseMember, Integer> getenterpriseMemberDao() {
        // Lazy cache: the DAO is fetched once and then reused. If getDao() throws, the error is
        // printed, null is returned, and the next call tries again; the other getters below follow
        // the same pattern.
        if (enterpriseMemberDao == null) {
            try {
            	enterpriseMemberDao = getDao(EnterpriseMember.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        
        return enterpriseMemberDao;
    }

    public Dao<Actor, UUID> getActorDao() {
        if (actorDao == null) {
            try {
            	actorDao = getDao(Actor.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return actorDao;
    }
    
    /**
     * 获取附件
     */
    public Dao<Attachment, UUID> getAttachmentDao() {
        if (attachmentDao == null) {
            try {
            	attachmentDao = getDao(Attachment.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return attachmentDao;
    }
    
    /**
     * 获取行业
     */
    public Dao<Industry, UUID> getIndustryDao() {
        if (industryDao == null) {
            try {
            	industryDao = getDao(Industry.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return industryDao;
    }
    
    /**
     * 获取企业信息服务
     */
    public Dao<Enterprise, Integer> getEnterpriseDao() {
        if (enterpriseDao == null) {
            try {
            	enterpriseDao = getDao(Enterprise.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return enterpriseDao;
    }

    /**
     * 获取任务编号
     */
    public Dao<TaskNumber, Integer> getTaskNumberDao() {
        if (TaskNumberDao == null) {
            try {
            	TaskNumberDao = getDao(TaskNumber.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return TaskNumberDao;
    }

    /**
     * 获取文件信息
     */
    public Dao<FileInfo, UUID> getFileDao() {
        if (fileDao == null) {
            try {
                fileDao = getDao(FileInfo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return fileDao;
    }

    /**
     * 获取用户信息
     */
    public Dao<Account, Integer> getAccountDao() {
        if (accountDao == null) {
            try {
                accountDao = getDao(Account.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return accountDao;
    }

    /**
     * 获取联系人信息
     */
    public Dao<MyContact, UUID> getContactDao() {
        if (contactDao == null) {
            try {
                contactDao = getDao(MyContact.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return contactDao;
    }

    /**
     * 获取任务
     */
    public Dao<Task, Integer> getTaskDao() {
        if (taskDao == null) {
            try {
                taskDao = getDao(Task.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return taskDao;
    }

    /**
     * 获取当前用户执行的、状态码小于100的任务
     */
    public List<Task> loadTask() {
        // Starts as an empty list, so a missing account or a query error gives an empty result
        // rather than null.
        List<Task> taskList = new ArrayList<Task>();
        try {
            Account account = getAccount();
            if (account == null) {
                return taskList;
            }
            // Matches rows whose ExecutorId equals the current account's id and whose StatusCode
            // is below 100; for example, status 99 is returned and 100 is not. The query runs
            // through the shared instance from get() rather than through this.
            taskList = dataHelper.getTaskDao().queryBuilder().where().eq("ExecutorId", account.getAccountId()).and().lt("StatusCode", (byte) 100).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return taskList;
    }

    /**
     * 获取当前平板绑定的系统登录帐号
     */
    public android.accounts.Account getSystemAccount() {
        AccountManager accountManager = AccountManager.get(mContext);
        android.accounts.Account[] accounts = accountManager.getAccountsByType("cn.melrevio.enterprise.account");
        // When several accounts of this type are registered, only the first one AccountManager
        // returns is used; when there are none, null is returned.
        return (accounts.length == 0) ? null : accounts[0];
    }

    /**
     * 获取当前用户信息
     */
    public Account getAccount() {
        Account account = null;
        // getSystemAccount() is queried twice, once for the null check and again for the name.
        if (getSystemAccount() != null) {
            try {
                String accountId = getSystemAccount().name;
                // The system account's name is treated as the decimal integer primary key of the
                // local Account row; if no row has that id, queryForId returns null.
                account = dataHelper.getAccountDao().queryForId(Integer.parseInt(accountId));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return account;
    }
    
}
