/*
 * Maps one MyAccount onto the private preferences file my_account, one key per field.
 * setMyAccountInfo replaces the whole file, and getMyAccount builds a new account from it.
 */
package com.rentatra.chinesechecker.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentatra.chinesechecker.model.MyAccount;

/**
 * Keeps the player's account in SharedPreferences; an account is stored once it has a score.
 */
public class MyAccountStore {
    private static final String PREFERENCE_NAME = "my_account";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PHOTO_URL = "photo_url";
    private static final String KEY_SCORE = "score";
    private static final String KEY_LEVEL = "level";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static MyAccount getMyAccount(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // The score key marks that an account was saved, since every save of a non-null account
        // writes it; e.g. after setMyAccountInfo(context, null), this returns null.
        if (!preferences.contains(KEY_SCORE)) {
            return null;
        }
        MyAccount account = new MyAccount();
        account.setUser_id(preferences.getString(KEY_USER_ID, null));
        account.setUsername(preferences.getString(KEY_USERNAME, null));
        account.setPhoto_url(preferences.getString(KEY_PHOTO_URL, null));
        // For a saved account these defaults are never used, as score and level are written in the
        // same commit.
        account.setScore(preferences.getInt(KEY_SCORE, 0));
        account.setLevel(preferences.getInt(KEY_LEVEL, 0));
        return account;
    }

    /**
     * Stores the account, or clears the stored one when it is null.
     */
    public static void setMyAccountInfo(Context context, MyAccount account) {
        // Clearing first means no key from an earlier account survives, and a null account leaves
        // the file empty.
        SharedPreferences.Editor editor = getPreferences(context).edit().clear();
        if (account != null) {
            editor.putString(KEY_USER_ID, account.getUser_id())
                    .putString(KEY_USERNAME, account.getUsername())
                    .putString(KEY_PHOTO_URL, account.getPhoto_url())
                    .putInt(KEY_SCORE, account.getScore())
                    .putInt(KEY_LEVEL, account.getLevel());
        }
        // commit writes synchronously, so a getMyAccount call right after sees the new values.
        editor.commit();
    }
}
