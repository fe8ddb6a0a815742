// Stand-in for the Facebook SDK, written for this project. The login screen is started for a
// result with REQUEST_CODE and answers with the extras below: OK with user id and token (and
// optionally the expiry, ms since 1970) logs in; an error text fails; any other result cancels.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LoginManager {
    public static final int REQUEST_CODE = 0xface;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_EXPIRES = "expires";
    public static final String EXTRA_ERROR = "error";
    private static final long SIXTY_DAYS = 60L * 24 * 3600 * 1000;
    private static final LoginManager instance = new LoginManager();

    private String applicationId;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else if (data.getStringExtra(EXTRA_TOKEN) == null || data.getStringExtra(EXTRA_USER_ID) == null) {
                    callback.onError(new FacebookException("no access token"));
                } else {
                    long expires = data.getLongExtra(EXTRA_EXPIRES, System.currentTimeMillis() + SIXTY_DAYS);
                    AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), applicationId,
                            data.getStringExtra(EXTRA_USER_ID), new Date(expires));
                    // Only the token is set here; the Facebook SDK also loads the current Profile.
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        try {
            applicationId = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            applicationId = null;
        }
        // Starts whatever activity answers ACTION_LOGIN; the Facebook SDK instead opens its own
        // FacebookActivity, which logs in through the Facebook app or a browser.
        activity.startActivityForResult(new Intent(ACTION_LOGIN)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }
}
