// Stand-in for Google sign-in, written for this project: records what the app asks for.
package com.google.android.gms.auth.api.signin;

import java.util.HashSet;
import java.util.Set;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(new HashSet<String>());

    /** What was requested: "email", "id", "profile", "idToken", "serverAuthCode". */
    final Set<String> requests;

    private GoogleSignInOptions(Set<String> requests) {
        this.requests = requests;
    }

    public static class Builder {
        private final Set<String> requests;

        public Builder(GoogleSignInOptions options) {
            requests = new HashSet<>(options.requests);
        }

        private Builder request(String what) {
            requests.add(what);
            return this;
        }

        public Builder requestEmail() {
            return request("email");
        }

        public Builder requestId() {
            return request("id");
        }

        public Builder requestProfile() {
            return request("profile");
        }

        /**
         * serverClientId is ignored here and in requestServerAuthCode; Google sign-in issues the
         * token or code for that server client.
         */
        public Builder requestIdToken(String serverClientId) {
            return request("idToken");
        }

        public Builder requestServerAuthCode(String serverClientId) {
            return request("serverAuthCode");
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requests);
        }
    }
}
