// Stand-in for Google sign-in, written for this project. The sign-in screen answers with the
// extras below: the account id, and the id token and server auth code, which reach the app only
// where its options asked for them. A result without an account fails with EXTRA_STATUS_CODE
// (SIGN_IN_CANCELLED when the screen gives none).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_SERVER_AUTH_CODE = "serverAuthCode";
    public static final String EXTRA_STATUS_CODE = "statusCode";
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInOptions signingIn;
    /**
     * Held only in memory for this process; Google sign-in keeps the last account stored across
     * restarts.
     */
    static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data != null ? data.getStringExtra(EXTRA_ID) : null;
        // Fails unless getSignInIntent ran first in this process; Google sign-in reads all from
        // the result intent.
        if (id == null || signingIn == null) {
            int code = data != null ? data.getIntExtra(EXTRA_STATUS_CODE, SIGN_IN_CANCELLED) : SIGN_IN_CANCELLED;
            return new Task<>(null, new ApiException(code, "sign-in failed"));
        }
        lastAccount = new GoogleSignInAccount(id,
                signingIn.requests.contains("idToken") ? data.getStringExtra(EXTRA_ID_TOKEN) : null,
                signingIn.requests.contains("serverAuthCode") ? data.getStringExtra(EXTRA_SERVER_AUTH_CODE) : null);
        return new Task<>(lastAccount, null);
    }
}
