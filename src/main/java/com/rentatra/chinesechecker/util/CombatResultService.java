package com.rentatra.chinesechecker.util;

import com.rentatra.chinesechecker.model.CombatRecord;
import com.rentatra.chinesechecker.model.MyAccount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the game's server: records, users, the rank list and the challenge text of a game, over
 * HTTP with JSON answers. Every call blocks, so callers run it off the main thread.
 */
public class CombatResultService {
    private static final String TAG = "CombatResultService";
    /**
     * The setting that names the server's base address; without it the server is looked for on
     * this machine, port 8080.
     */
    public static final String SERVER_PROPERTY = "chinesechecker.server";
    /**
     * Milliseconds, for connecting and for reading alike; Util uses the same limit.
     */
    static final int TIMEOUT = 10000;

    private static CombatResultService mInstance;

    public static synchronized CombatResultService getInstance() {
        if (mInstance == null) {
            mInstance = new CombatResultService();
        }
        return mInstance;
    }

    private static String getServer() {
        // A set property overrides the loopback default, so the server can be on another machine.
        return System.getProperty(SERVER_PROPERTY,
                "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":8080");
    }

    private static String encode(Object value) {
        try {
            // null goes as an empty value, so the key is still in the query.
            return URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this is not reached.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The body of the server's answer to path?query, or null when the server can't be reached or
     * answers an error.
     */
    private String request(String path, String query) {
        HttpURLConnection connection = null;
        try {
            // query goes after the '?' as given, so callers encode every value in it.
            connection = (HttpURLConnection) new URL(getServer() + path + "?" + query).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Any answer but 200 gives null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read waits for at least one byte or returns -1 at the end, so the loop stops only at
            // the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body is read as UTF-8 whatever charset the server names.
            return body.toString("UTF-8");
        } catch (IOException e) {
            MyLog.e(TAG, path + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private boolean requestResult(String path, String query) {
        String body = request(path, query);
        try {
            // A missing or non-boolean result throws and counts as false, as does no answer at
            // all.
            return body != null && new JSONObject(body).getBoolean("result");
        } catch (JSONException e) {
            MyLog.e(TAG, path + " answered " + body);
            return false;
        }
    }

    private static String accountQuery(MyAccount account) {
        // score and level are ints, so they go in unencoded.
        return "userId=" + encode(account.getUser_id()) + "&username=" + encode(account.getUsername())
                + "&photoUrl=" + encode(account.getPhoto_url()) + "&score=" + account.getScore()
                + "&level=" + account.getLevel();
    }

    private static MyAccount toAccount(JSONObject json) throws JSONException {
        MyAccount account = new MyAccount();
        // user_id, score and level must be present; name and photo may be missing and read as
        // null.
        account.setUser_id(json.getString("user_id"));
        account.setUsername(json.optString("username", null));
        account.setPhoto_url(json.optString("photo_url", null));
        account.setScore(json.getInt("score"));
        account.setLevel(json.getInt("level"));
        return account;
    }

    /**
     * The record's game date is already URL-encoded, so it goes into the query as it is.
     */
    public boolean saveCombatRemote(CombatRecord record) {
        return requestResult("/combat/save", "userId=" + encode(record.getUserID())
                + "&userName=" + encode(record.getUserName()) + "&locale=" + encode(record.getLocale())
                + "&gameDate=" + record.getGameDate() + "&gameLevel=" + encode(record.getGameLevel())
                + "&gameDuration=" + encode(record.getGameDuration()) + "&steps=" + encode(record.getSteps())
                + "&remainingChess=" + encode(record.getRemainingChess())
                + "&raceResult=" + encode(record.getRaceResult()));
    }

    /**
     * False when the server already knows the user, or can't be reached.
     */
    public boolean addNewUser(MyAccount account) {
        return requestResult("/user/add", accountQuery(account));
    }

    public void updateUserInfoRemote(MyAccount account) {
        // The result is dropped, so the caller can't tell whether the update went through.
        requestResult("/user/update", accountQuery(account));
    }

    public MyAccount getUserInfoRemote(String userId) {
        String body = request("/user/get", "userId=" + encode(userId));
        try {
            return body == null ? null : toAccount(new JSONObject(body));
        } catch (JSONException e) {
            MyLog.e(TAG, "user answered " + body);
            return null;
        }
    }

    /**
     * The players, best score first; null when the server can't be reached.
     */
    public List<MyAccount> getRankList() {
        // An empty query still sends a bare '?'.
        String body = request("/rank", "");
        if (body == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(body);
            List<MyAccount> list = new ArrayList<MyAccount>();
            for (int i = 0; i < array.length(); i++) {
                // One bad entry fails the whole list: null, not the entries before it.
                list.add(toAccount(array.getJSONObject(i)));
            }
            return list;
        } catch (JSONException e) {
            MyLog.e(TAG, "rank answered " + body);
            return null;
        }
    }

    /**
     * The server's challenge text for a finished game: the user, the pieces (score) and the level.
     */
    public String getGameResult(MyAccount account) {
        String body = request("/game/result", "userId=" + encode(account.getUser_id())
                + "&score=" + account.getScore() + "&level=" + account.getLevel());
        try {
            // getString throws when there is no challenge key, which gives null too.
            return body == null ? null : new JSONObject(body).getString("challenge");
        } catch (JSONException e) {
            MyLog.e(TAG, "game result answered " + body);
            return null;
        }
    }
}
