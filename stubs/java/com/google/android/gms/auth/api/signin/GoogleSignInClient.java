// Stand-in for Google sign-in, written for this project.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The intent of the sign-in screen; its result goes to GoogleSignIn.getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        GoogleSignIn.signingIn = options;
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    /**
     * Returns the remembered account at once; real silent sign-in refreshes it through Google.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.lastAccount;
        return new Task<>(account, account != null ? null : new ApiException(GoogleSignIn.SIGN_IN_REQUIRED, "sign in required"));
    }
}
