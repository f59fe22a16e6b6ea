package com.rentatra.chinesechecker;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Default handler for uncaught exceptions: writes the crash to the log and to a file in the app's
 * files, then hands it on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Written by the handler and read back by nobody here; the file keeps every crash, one after
     * another.
     */
    private static final String TAG = "CrashHandler";
    private static final String CRASH_FILE = "crash.log";
    /**
     * One handler for the process; init installs it as the default handler.
     */
    private static CrashHandler mInstance;
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static synchronized CrashHandler getInstance() {
        if (mInstance == null) {
            mInstance = new CrashHandler();
        }
        return mInstance;
    }

    public void init(Context context) {
        mContext = context;
        // Initialised again, it keeps the handler it found the first time.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "crash in " + thread.getName(), ex);
        try {
            // Opened to append, so each crash is added after the ones before instead of replacing
            // them.
            PrintWriter writer = new PrintWriter(new FileWriter(new File(mContext.getFilesDir(), CRASH_FILE), true));
            writer.println(System.currentTimeMillis() + " " + thread.getName());
            ex.printStackTrace(writer);
            writer.close();
        } catch (IOException e) {
            Log.e(TAG, "crash not written: " + e);
        }
        // Passing the crash on lets the earlier handler end it as it would have without this one;
        // with none found, nothing more happens here.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
