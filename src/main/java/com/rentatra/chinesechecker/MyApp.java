/*
 * Sets up process-wide state when the application starts: it installs the crash handler, creates
 * one combat-record manager and one board info kept in static fields, publishes itself through
 * instance(), and registers a network monitor for connectivity broadcasts.
 */
package com.rentatra.chinesechecker;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.rentatra.chinesechecker.data.BoardInfo;
import com.rentatra.chinesechecker.model.CombatRecordManager;
import com.rentatra.chinesechecker.util.MyNetWorkMonitor;

public class MyApp extends Application
{

  private static BoardInfo mBoardInfo;

  private static CombatRecordManager mCombatRecordManager; //战绩

  private static MyApp mInstance;

  /**
   * Returns null until onCreate has run.
   */
  public static MyApp instance()
  {
	return mInstance;
  }

  @Override
  public void onCreate()
  {
	super.onCreate();

	CrashHandler.getInstance().init(getApplicationContext());

	mCombatRecordManager
		= new CombatRecordManager(this);
	mBoardInfo = new BoardInfo();

	mInstance = this;

	IntentFilter intentFilter = new IntentFilter();
	intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); //监听网络状态

	registerReceiver(new MyNetWorkMonitor(), intentFilter);

  }

  /**
   * Returns the static manager built in onCreate, so every caller shares the same one.
   */
  public CombatRecordManager getCombatRecordManager()
  {
	return mCombatRecordManager;
  }

  public BoardInfo getBoardInfo()
  {
	return mBoardInfo;
  }
}
