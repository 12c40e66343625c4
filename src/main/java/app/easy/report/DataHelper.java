/*
 * Opens and upgrades the app's local SQLite database "easyreport.db" through ORMLite and hands out
 * cached DAOs for its five entity tables. get() keeps one process-wide instance, and the static
 * mContext it stores is later used by getAccount and getSystemAccount. Each DAO getter builds its
 * DAO on first use, and close() clears all of them so later calls build new ones. getAccount joins
 * the two stores: it reads the saved "USER" preference and finds the Account row whose accountId
 * equals it.
 */
package app.easy.report;

import android.accounts.AccountManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.easy.report.info.Account;
import app.easy.report.info.Enterprise;
import app.easy.report.info.MemberTime;
import app.easy.report.info.ProjectTime;
import app.easy.report.info.Thing;
import app.easy.report.utils.SharePreferenceUtil;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DataHelper extends OrmLiteSqliteOpenHelper{


	/**
	 * The single shared instance, created on the first get() call; later calls return it and
	 * ignore their Context argument.
	 */
	private static DataHelper dataHelper;
	private static Context mContext;
	private static Object syncRoot = new Object();

	public DataHelper(Context context) {
		// Schema version 21: opening a file that holds any other version runs onUpgrade, which
		// rebuilds every table.
		super(context, "easyreport.db", null, 21);
		// Static, so the context of the most recently constructed helper is the one getAccount and
		// getSystemAccount use.
		mContext = context;
	}

	public synchronized static DataHelper get(Context context) {
		if (dataHelper == null) {
			synchronized (syncRoot) {
				if (dataHelper == null) {
					dataHelper = new DataHelper(context);
				}
			}
		}
		return dataHelper;
	}
	
	@Override
	public void onCreate(SQLiteDatabase database,ConnectionSource connectionSource) {
		// All five tables share one try block, so if one createTable throws, the tables after it
		// are not created and the error is only printed.
		try {
			TableUtils.createTable(connectionSource, Account.class);
			TableUtils.createTable(connectionSource, Enterprise.class);
			TableUtils.createTable(connectionSource, Thing.class);
			TableUtils.createTable(connectionSource, ProjectTime.class);
			TableUtils.createTable(connectionSource, MemberTime.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Every version change, in either direction, drops all five tables and recreates them, so
		// stored rows are lost. The true flag ignores drop errors, so a missing table does not
		// stop the rebuild.
		try {
			//删除表
			TableUtils.dropTable(connectionSource, Account.class, true);
			TableUtils.dropTable(connectionSource, Enterprise.class, true);
			TableUtils.dropTable(connectionSource, ProjectTime.class, true);
			TableUtils.dropTable(connectionSource, MemberTime.class, true);
			//删除表
			TableUtils.dropTable(connectionSource, Thing.class, true);
			onCreate( database, connectionSource) ;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void close() {
		super.close();
		// Cached DAOs are tied to the connection being closed; nulling them makes the next getter
		// call fetch fresh ones.
		accountDao = null;
		enterpriseDao = null;
		thingDao = null;
		projectTimeDao = null;
		memberTimeDao=null;
	}
	
	/**
	 * 帐号
	 */
	private Dao<Account, Integer> accountDao = null; 
	
	/**
	 * 计时
	 */
	private Dao<ProjectTime, String> projectTimeDao = null; 
	
	/**
	 * 计次
	 */
	private Dao<MemberTime, String> memberTimeDao = null; 
	
	
	/**
	 * 公司
	 */
	private Dao<Enterprise, String> enterpriseDao = null; 
	
	private Dao<Thing, String> thingDao = null; 

	/**
	 * Creates the DAO on first call and caches it until close(); if getDao throws SQLException the
	 * error is printed, null is returned, and the next call tries again.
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
	 * Same lazy caching as getAccountDao, for ProjectTime rows keyed by String.
	 */
	public Dao<ProjectTime, String> getProjectTimeDao() {
		if (projectTimeDao == null) {
			try {
				projectTimeDao = getDao(ProjectTime.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return projectTimeDao;
	}
	
	
	/**
	 * Same lazy caching, for MemberTime rows keyed by String.
	 */
	public Dao<MemberTime, String> getMemberTimeDao() {
		if (memberTimeDao == null) {
			try {
				memberTimeDao = getDao(MemberTime.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return memberTimeDao;
	}
	
	
	
	/**
	 * Same lazy caching, for Enterprise rows keyed by String.
	 */
	public Dao<Enterprise, String> getEnterpriseDao() {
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
	 * Same lazy caching, for Thing rows keyed by String.
	 */
	public Dao<Thing, String> getThingDao() {
		if (thingDao == null) {
			try {
				thingDao = getDao(Thing.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return thingDao;
	}

	
	/**
	 * Returns null when no row has a matching accountId or the query throws SQLException; if
	 * several rows match, queryForFirst returns only one.
	 */
	public Account getAccount(){
		Account account=null;
		try {
			SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(mContext);
	        String userName=sharePreferenceUtil.getParam(
	        		"USER", "");

			// Queries through the static singleton's DAO rather than this instance's.
			QueryBuilder<Account,Integer> statementBuilder=dataHelper.getAccountDao().queryBuilder();
			
			account=statementBuilder.where()
					.eq("accountId",userName).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return account;
	}
	
	
	/**
	 * Returns null when no account of this type is registered; with several, the first in
	 * AccountManager's array is used.
	 */
	public android.accounts.Account getSystemAccount(){
		AccountManager accountManager = AccountManager.get(mContext);
		android.accounts.Account[] accounts = accountManager.getAccountsByType("app.easy.report.account");
		return accounts.length==0?null:accounts[0];
	}
	
}
