/*
 * Holds the application context and id for the app and wraps the system parental-controls ("minors
 * mode") features. init must run first: the minors-mode queries and the observer registration all
 * go through the stored context and fail on a null one. The settings are read from
 * Settings.Secure, and entering, exiting or confirming credentials is done by launching activities
 * for fixed intent actions. Credential-confirmation results come back asynchronously through a
 * Messenger handed to the launched activity.
 */
package com.torrerex.dependencies.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;

import java.lang.reflect.Field;

public class Utils {
    private static final String TAG = "com.miui.video.base.utils.Utils";

    public static final String ACTION_PARENTAL_CREDENTIAL_CONFIRM = "com.android.action.PARENTAL_CREDENTIAL_AUTHENTICATE";
    private static final String ACTION_ENTER_MINORS_MODE = "com.android.action.ENTER_MINORS_MODE";
    private static final String ACTION_EXIT_MINORS_MODE = "com.android.action.EXIT_MINORS_MODE";
    public static final String KEY_AUTHENTICATE_TYPE = "key_authentication_type";
    public static final String KEY_AUTHENTICATE_MESSAGE = "key_authentication_message";
    public static final String KEY_AUTHENTICATION_MESSENGER = "key_authentication_messenger";
    public static final String KEY_AUTHENTICATION_RESULT_CODE = "key_authentication_result_code";
    public static final int REQUEST_PARENTAL_CREDENTIAL_CONFIRM = 999;
    public static final int RESULT_SUCCEEDED = 100;
    public static final int RESULT_FAILED = 101;
    public static final int RESULT_ERROR = 102;
    public static final int RESULT_HELP = 103;
    /**
     * Set by init; stays null until init has run.
     */
    public static String APPLICATION_ID;
    private static Context sContext;
    /**
     * Cache for supportMinorsMode: null means not read yet. It is public, so setting it back to
     * null forces a fresh read.
     */
    public static Boolean supportMinorsMode;

    /**
     * APPLICATION_ID is read by reflection from a BuildConfig class looked up by name. If that
     * lookup fails, the package name of the given context is used, and a fixed default only when
     * the context is null.
     */
    public static void init(Context context) {
        sContext = context;
        try {
            Class<?> buildConfig = Class.forName("com.miui.video.BuildConfig");
            Field applicationId = buildConfig.getField("APPLICATION_ID");
            APPLICATION_ID = (String) applicationId.get(buildConfig);
        } catch (Exception e) {
            e.printStackTrace();
            if (sContext != null) {
                APPLICATION_ID = sContext.getPackageName();
            } else {
                APPLICATION_ID = "com.miui.video";
            }
        }
    }

    public static Context getApp() {
        return sContext;
    }

    /**
     * Support Parental Controls or not
     * */
    public static boolean supportMinorsMode() {
        // Read once and cached, so later changes to the "minors_mode" setting are not seen until
        // the cache is cleared.
        if (supportMinorsMode == null) {
            supportMinorsMode = Settings.Secure.getInt(sContext.getContentResolver(), "minors_mode", 0) == 1;
        }
        return supportMinorsMode;
    }

    /**
     * Get the current Parental Controls state
     * */
    public static boolean getMinorsModeState() {
        // Not cached: the "minors_mode_enabled" setting is read on every call, and a missing
        // setting counts as off.
        return Settings.Secure.getInt(sContext.getContentResolver(), "minors_mode_enabled", 0) == 1;
    }

    public static void startWatchingMinorsModeState(ContentObserver observer) {
        // Passing false for notifyForDescendants means the observer fires only for this exact
        // setting URI.
        Uri watchingUri = Settings.Secure.getUriFor("minors_mode_enabled");
        sContext.getContentResolver().registerContentObserver(watchingUri, false,
                observer);
    }

    /**
     *
     * Jump to identify interface
     *
     * */
    public static void launchCredentialConfirmController(Activity activity) {
        Intent intent = new Intent(ACTION_PARENTAL_CREDENTIAL_CONFIRM);
        // Bound to the main looper, so replies sent through the Messenger are handled on the UI
        // thread whatever thread calls this method. Each reply carries the authentication type and
        // a result code, and for ERROR and HELP also a message string.
        @SuppressLint("HandlerLeak") Handler messengerHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                int type = bundle.getInt(KEY_AUTHENTICATE_TYPE);
                int result = bundle.getInt(KEY_AUTHENTICATION_RESULT_CODE);
                String message;
                switch (result) {
                    case RESULT_SUCCEEDED:
                        break;

                    case RESULT_FAILED:
                        break;

                    case RESULT_ERROR:
                        message = bundle.getString(KEY_AUTHENTICATE_MESSAGE);
                        break;

                    case RESULT_HELP:
                        message = bundle.getString(KEY_AUTHENTICATE_MESSAGE);
                        break;
                    default:
                        break;
                }
            }
        };
        final Messenger messenger = new Messenger(messengerHandler);
        intent.putExtra(KEY_AUTHENTICATION_MESSENGER, messenger);
        // Launched for result with request code 999, so the activity's onActivityResult can tell
        // this request apart from others.
        activity.startActivityForResult(intent, REQUEST_PARENTAL_CREDENTIAL_CONFIRM);
    }

    public static void startTimeManagement(Context context) {
        Intent intent = new Intent(ACTION_ENTER_MINORS_MODE);
        // Starts the activity only if something resolves the action, which avoids
        // ActivityNotFoundException on devices without the feature. Otherwise nothing happens.
        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
            context.startActivity(intent);
        }
    }

    public static void exitTimeManagement(Context context) {
        Intent intent = new Intent(ACTION_EXIT_MINORS_MODE);
        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
            context.startActivity(intent);
        }
    }


}
