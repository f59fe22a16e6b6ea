package com.rentatra.chinesechecker.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.rentatra.chinesechecker.MyApp;
import com.rentatra.chinesechecker.R;
import com.rentatra.chinesechecker.model.CombatRecord;
import com.rentatra.chinesechecker.model.MyAccount;
import com.rentatra.chinesechecker.util.CombatResultService;
import com.rentatra.chinesechecker.util.DeviceUtils;
import com.rentatra.chinesechecker.util.FileUtils;
import com.rentatra.chinesechecker.util.MyAccountStore;
import com.rentatra.chinesechecker.util.StringUtils;
import com.rentatra.chinesechecker.util.Util;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class GameResultActivity extends FragmentActivity implements View.OnClickListener,
        PopupMenu.OnMenuItemClickListener {

    private static final String TAG = "GameResultActivity";

    private TextView mLoginTipView;
    private TextView mMyNameView;
    private TextView mMyScoreView;
    private TextView mMyLevelView;
    private ListView mListView;
    private ImageView mPhotoView;
    private MyAdapter mAdapter;
    private Tencent mTencent;

    public static final String KEY_NAME_QQ = "nickname";
    public static final String AVATAR = "avatar";


    public static String removeNonBmpUnicode(String str) {
        if (str == null) {
            return null;
        }
        return str.replaceAll("[^\\u0000-\\uFFFF]", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.game_result);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        mPhotoView = (ImageView) findViewById(R.id.photo);
        mPhotoView.setOnClickListener(this);
        mLoginTipView = (TextView) findViewById(R.id.my_home_tip);
        mMyNameView = (TextView) findViewById(R.id.my_name);
        mMyScoreView = (TextView) findViewById(R.id.my_score);
        mMyLevelView = (TextView) findViewById(R.id.my_level);

        if (isLoggedOut()) {
            initLogoutState();
        } else {
            // init login state
            mLoginTipView.setVisibility(View.GONE);
            mMyNameView.setVisibility(View.VISIBLE);
            mMyScoreView.setVisibility(View.VISIBLE);
            mMyLevelView.setVisibility(View.GONE);



            Bitmap bitmap = new FileUtils(this).getBitmap(AVATAR);
            MyAccount myAccount = MyAccountStore.getMyAccount(this);
            if (bitmap == null && !TextUtils.isEmpty(myAccount.getPhoto_url())) {
                getUserAvatar(myAccount.getPhoto_url());
            } else {
                mPhotoView.setImageBitmap(bitmap);
            }

            mMyNameView.setText(myAccount.getUsername());
            mMyScoreView.setText(StringUtils.format(getString(R.string.my_score),
                    myAccount.getScore()));
            mMyLevelView.setText(StringUtils.format(getString(R.string.my_level),
                    myAccount.getLevel()));

            mListView = (ListView) findViewById(R.id.listview);
            mListView.setOnItemSelectedListener(null);
            mListView.setOnItemClickListener(null);

            updateGameRecord();

        }
    }

    private boolean isLoggedOut() {
        MyAccount myAccount = MyAccountStore.getMyAccount(this);
        if (myAccount == null || TextUtils.isEmpty(myAccount.getUsername())) {
            return true;
        }
        return false;
    }

    private void showPopMenu(View view) {
        final PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.setOnMenuItemClickListener(this);
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.menu, popupMenu.getMenu());
        popupMenu.show();
    }

    private void initLogoutState() {
        mLoginTipView.setVisibility(View.VISIBLE);
        mPhotoView.setImageResource(R.drawable.transparent_avatar);
        mMyNameView.setVisibility(View.GONE);
        mMyScoreView.setVisibility(View.GONE);
        mMyLevelView.setVisibility(View.GONE);

    }

    private void login() {
        mTencent.login(this, "all", new LoginUiListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new LoginUiListener());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateGameRecord() {
        new AsyncTask<Void, Void, List<CombatRecord>>() {

            @Override
            protected List<CombatRecord> doInBackground(Void... params) {
                return MyApp.instance().getCombatRecordManager().getLocalCompeteScores();
            }

            @Override
            protected void onPostExecute(List<CombatRecord> list) {
                mAdapter = new MyAdapter(GameResultActivity.this, list);
                mListView.setAdapter(mAdapter);
            }

        }.execute();
    }

    private void syncUserInfoWithServer(final MyAccount newAccount) {
        new AsyncTask<Void, Void, MyAccount>() {

            @Override
            protected MyAccount doInBackground(Void... params) {
                if (newAccount != null) {
                    boolean success = CombatResultService.getInstance().addNewUser(newAccount);
                    if (!success) {
                        CombatResultService.getInstance().updateUserInfoRemote(newAccount);
                    }
                }

                return CombatResultService.getInstance().getUserInfoRemote(
                        newAccount.getUser_id());
            }

            @Override
            protected void onPostExecute(MyAccount myAccount) {
                if (myAccount != null) {
                    mMyScoreView.setText(StringUtils.format(
                            getString(R.string.my_score), myAccount.getScore()));
                    mMyLevelView.setText(StringUtils.format(
                            getString(R.string.my_level), myAccount.getLevel()));
                    newAccount.setLevel(myAccount.getLevel());
                    newAccount.setScore(myAccount.getScore());
                }
                MyAccountStore.setMyAccountInfo(GameResultActivity.this, newAccount);
            }

        }.execute();
    }

    private void dealWithInfoFromQQ() {
        if (mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {
                    Log.d(TAG, String.format("ERROR IN UPDATE USER INFO:" + e));
                }

                @Override
                public void onComplete(final Object res) {
                    JSONObject response = (JSONObject) res;
                    if (response.has("nickname")) {
                        try {
                            MyAccount newAccount = new MyAccount();
                            String username = removeNonBmpUnicode(
                                    response.getString(KEY_NAME_QQ)).trim();
                            newAccount.setUsername(username);
                            String userID = new DeviceUtils(GameResultActivity.this)
                                    .getDeviceID();
                            if (userID == null || userID.equalsIgnoreCase("")) {
                                userID = new DeviceUtils(GameResultActivity.this).getMacAddress();
                            }
                            newAccount.setUser_id(userID);
                            newAccount.setPhoto_url(response.getString("figureurl_qq_2"));

                            getUserAvatar(response.getString("figureurl_qq_2"));
                            mMyNameView.setVisibility(View.VISIBLE);
                            mMyNameView.setText(removeNonBmpUnicode(
                                    response.getString(KEY_NAME_QQ)).trim());
                            mLoginTipView.setVisibility(View.GONE);
                            mMyNameView.setVisibility(View.VISIBLE);
                            mMyScoreView.setVisibility(View.VISIBLE);
                            mMyLevelView.setVisibility(View.GONE);

                            // Sync the user info with the remote server
                            syncUserInfoWithServer(newAccount);
                        } catch (Exception e) {
                            Log.d(TAG, "exception when deal with qq info : " + e);
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onCancel() {

                }

            };

            UserInfo userInfo = new UserInfo(this, mTencent.getQQToken());
            userInfo.getUserInfo(listener);
        } else {
            // not login
            mMyNameView.setText("");
            mMyNameView.setVisibility(View.GONE);
            mPhotoView.setVisibility(View.GONE);
        }
    }

    private void getUserAvatar(final String avatar_url) {

        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                return Util.getbitmap(avatar_url);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                try {
                    new FileUtils(GameResultActivity.this).savaBitmap(AVATAR, bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mPhotoView.setImageBitmap(bitmap);
                mPhotoView.setVisibility(View.VISIBLE);

                mPhotoView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            showPopMenu(v);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(TAG, "exception in showpopup : " + e);
                        }
                    }
                });

            }

        }.execute();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_back: {
                finish();
                break;
            }
            case R.id.photo: {
                if (!isLoggedOut()) {
                    showPopMenu(v);
                } else {
                    login();
                }
                break;
            }
            default:
                break;
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_logout: {
                MyAccountStore.setMyAccountInfo(this, null);
                initLogoutState();
                break;
            }

            case R.id.menu_relogin: {
                login();
                break;
            }
        }
        return true;
    }

    private class LoginUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            if (null == response) {
                return;
            }
            try {
                JSONObject jo = (JSONObject) response;
                int ret = jo.getInt("ret");
                System.out.println("json ret=" + ret);
                if (ret == 0) {
                    String openID = jo.getString("openid");
                    String accessToken = jo.getString("access_token");
                    String expires = jo.getString("expires_in");
                    mTencent.setOpenId(openID);
                    mTencent.setAccessToken(accessToken, expires);
                    dealWithInfoFromQQ();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError e) {
            Log.d("onError:", "code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:"
                    + e.errorDetail);
        }

        @Override
        public void onCancel() {
            Log.d("onCancel", "");

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    class MyAdapter extends BaseAdapter {
        private List<CombatRecord> mList;
        private Context mContext;
        private LayoutInflater mLayoutInflater;

        public MyAdapter(Context context, List<CombatRecord> list) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup root) {
            ViewHolder holder;
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.game_result_item,
                        null);
                convertView.setOnClickListener(null);
                holder.dateTextView = (TextView) convertView.findViewById(R.id.game_date);
                holder.levelTextView = (TextView) convertView.findViewById(R.id.game_level);
                holder.timeTextView = (TextView) convertView.findViewById(R.id.game_time);
                holder.stepsTextView = (TextView) convertView.findViewById(R.id.game_steps);
                holder.chessesTextView = (TextView) convertView.findViewById(R.id.game_chesses);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            fillData(holder, (CombatRecord) getItem(position));
            return convertView;
        }

        private void fillData(ViewHolder holder, CombatRecord record) {
            String date = record.getGameDate();
            holder.dateTextView.setText(date.substring(0, date.indexOf("%20")));
            holder.dateTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            String gameLevel = null;
            int levelNumber = Integer.parseInt(record.getGameLevel());
            if (levelNumber == 1) {
                gameLevel = mContext.getResources().getString(R.string.menu_easy);
            } else if (levelNumber == 2) {
                gameLevel = mContext.getResources().getString(R.string.menu_normal);
            } else if (levelNumber == 3) {
                gameLevel = mContext.getResources().getString(R.string.menu_hard);
            }
            holder.levelTextView.setText(gameLevel);
            int min = Integer.parseInt(record.getGameDuration()) / 60;
            int sec = Integer.parseInt(record.getGameDuration()) - min * 60;
            holder.timeTextView.setText(StringUtils.format(
                    mContext.getString(R.string.combat_result_game_time), min, sec));
            holder.stepsTextView.setText(record.getSteps());
            holder.chessesTextView.setText(record.getRemainingChess());
        }

        private final class ViewHolder {
            TextView dateTextView;
            TextView levelTextView;
            TextView timeTextView;
            TextView stepsTextView;
            TextView chessesTextView;
        }
    }
}
