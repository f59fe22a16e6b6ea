/*
 * Front menu screen whose buttons each log an analytics event and open another activity. The three
 * difficulty buttons open BoardActivity with a searchLevel extra of 1, 2 or 3. The back key needs
 * two presses within two seconds: the first shows a toast and sets mExit, and a task on a
 * one-thread scheduler clears the flag two seconds later. The scheduler is created in onCreate and
 * shut down in onDestroy.
 */
package com.rentatra.chinesechecker.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.rentatra.chinesechecker.R;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ChineseCheckerActivity extends Activity implements View.OnClickListener {
    public static final String TAG = "ChineseCheckerActivity";
    /**
     * Runs only the task that resets mExit after the back-key window.
     */
    private ScheduledThreadPoolExecutor mExecutor;
    /**
     * Volatile because the scheduler thread clears it while the UI thread reads it.
     */
    private volatile boolean mExit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG, "the main activity created");
        setContentView(R.layout.frontpage);

        findViewById(R.id.rongyi).setOnClickListener(this);
        findViewById(R.id.yiban).setOnClickListener(this);
        findViewById(R.id.kunnan).setOnClickListener(this);
        findViewById(R.id.game_result).setOnClickListener(this);
        findViewById(R.id.top_players).setOnClickListener(this);
        findViewById(R.id.help).setOnClickListener(this);
        findViewById(R.id.guanyu).setOnClickListener(this);

        // check for updates
        UmengUpdateAgent.update(this);
        mExecutor = new ScheduledThreadPoolExecutor(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 启动应用时统计数据
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow also cancels a pending mExit reset.
        mExecutor.shutdownNow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume, so the analytics session spans the
        // foreground period.
        MobclickAgent.onPause(this);
    }

    /**
     * Only logs. It is called instead of recreating the activity for the changes that the manifest
     * lets it handle.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "the configuration changed!");

    }

    /**
     * Returns a new string each time. The framework passes it to the activity recreated after a
     * configuration change.
     */
    public Object onRetainNonConfigurationInstance() {
        String retainObject = new String("hi, this is a retained object");
        return retainObject;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Difficulty buttons send event ids "1" to "3" and a matching searchLevel. The other
        // buttons send fixed ids and start their screens without extras.
        case R.id.rongyi: {
            MobclickAgent.onEvent(this, String.valueOf(1));
            Intent i = new Intent(this, BoardActivity.class);
            i.putExtra("searchLevel", 1);
            startActivity(i);
            break;
        }
        case R.id.yiban: {
            MobclickAgent.onEvent(this, String.valueOf(2));
            Intent i = new Intent(this, BoardActivity.class);
            i.putExtra("searchLevel", 2);
            startActivity(i);
            break;
        }
        case R.id.kunnan: {
            MobclickAgent.onEvent(this, String.valueOf(3));
            Intent i = new Intent(this, BoardActivity.class);
            i.putExtra("searchLevel", 3);
            startActivity(i);
            break;
        }
        case R.id.game_result: {
            MobclickAgent.onEvent(this, "9");
            Intent game_result = new Intent(this, GameResultActivity.class);
            startActivity(game_result);
            break;
        }

        case R.id.top_players: {
            MobclickAgent.onEvent(this, "19");
            Intent topPlayerIntent = new Intent(this, TopPlayerActivity.class);
            startActivity(topPlayerIntent);
            break;
        }

        case R.id.help: {
            MobclickAgent.onEvent(this, "8");
            Intent help = new Intent(this, HelpActivity.class);
            startActivity(help);
            break;
        }

        case R.id.guanyu: {
            MobclickAgent.onEvent(this, "5");
            Intent guanyu = new Intent(this, AboutActivity.class);
            startActivity(guanyu);
            break;
        }
        }
    }
    
    private void exitApp(){
        // Ends the app's own process.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
    
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // First press: shows the toast, sets mExit and consumes the key. A second press within two
        // seconds finds mExit true and falls through to the default back handling. After the
        // scheduled reset, the next press starts the cycle again.
        if(keyCode == KeyEvent.KEYCODE_BACK && !mExit){
            Toast.makeText(ChineseCheckerActivity.this, getString(R.string.tips_keydown_from_menu_page), Toast.LENGTH_SHORT).show();
            mExit = true;
            Runnable exit_run = new Runnable() {
                
                @Override
                public void run() {
                    mExit = false;
                }
            };
            mExecutor.schedule(exit_run, 2, TimeUnit.SECONDS);
            return true;
        }
        
        return super.onKeyDown(keyCode,event);
    }

}
