/*
 * Shows a ranking of players fetched from CombatResultService in a RecyclerView. It reloads on
 * window focus changes, the refresh button and swipe-to-refresh. Each trigger creates a fresh
 * GetPlayerAsyncTask, because an AsyncTask can be executed only once. The list loads off the main
 * thread, then the spinner stops and a new TopPlayerAdapter is attached.
 */
package com.rentatra.chinesechecker.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rentatra.chinesechecker.R;
import com.rentatra.chinesechecker.adapter.TopPlayerAdapter;
import com.rentatra.chinesechecker.model.MyAccount;
import com.rentatra.chinesechecker.util.CombatResultService;

import java.util.List;

public class TopPlayerActivity extends Activity implements View.OnClickListener {

    private SwipeRefreshLayout mSwipRefreshLayout;
    RecyclerView top_player_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_player);

        setProgressBarIndeterminateVisibility(true);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_refresh).setOnClickListener(this);

        top_player_list = (RecyclerView) findViewById(R.id.top_player_list);

        top_player_list.setLayoutManager(new LinearLayoutManager(this));

        mSwipRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        // A swipe has already turned the spinner on, so this path starts the task without calling
        // setRefreshing.
        mSwipRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                getPlayerAsyncTask = new GetPlayerAsyncTask();
                getPlayerAsyncTask.execute();
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs on both gaining and losing focus, since hasFocus is not checked. Each call
        // starts another fetch.
        refresh();
    }

    private void refresh() {
        // The spinner is turned on only if it is not already showing, such as when a swipe started
        // it.
        if (!mSwipRefreshLayout.isRefreshing()) mSwipRefreshLayout.setRefreshing(true);
        getPlayerAsyncTask = new GetPlayerAsyncTask();
        getPlayerAsyncTask.execute();
    }

    /**
     * Holds the most recently started fetch and is replaced on every refresh.
     */
    private GetPlayerAsyncTask getPlayerAsyncTask;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_back: {
                finish();
                break;
            }

            case R.id.btn_refresh: {
                refresh();
                break;
            }
        }
    }

    private class GetPlayerAsyncTask extends AsyncTask<Void, Void, List<MyAccount>> {

        @Override
        protected List<MyAccount> doInBackground(Void... voids) {
            return CombatResultService.getInstance().getRankList();
        }

        @Override
        protected void onPostExecute(List<MyAccount> list) {
            // The spinner stops even when the fetch returns null. In that case the previous
            // adapter, if any, stays in place.
            mSwipRefreshLayout.setRefreshing(false);
            if (null != list) {
                TopPlayerAdapter player_adapter = new TopPlayerAdapter(list);
                if (player_adapter != null) {
                    top_player_list.setAdapter(player_adapter);
                }
            }
        }
    }
}
