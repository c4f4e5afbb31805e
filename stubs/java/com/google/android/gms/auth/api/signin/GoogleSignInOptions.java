// Stand-in for Google Play services auth (not served here): the sign-in options; they hold the
// requested scopes and the server client id.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestScope("openid").requestScope("profile").build();

    private final Set<String> scopes;
    private final String serverClientId;

    private GoogleSignInOptions(Set<String> scopes, String serverClientId) {
        this.scopes = scopes;
        this.serverClientId = serverClientId;
    }

    public Scope[] getScopeArray() {
        Scope[] array = new Scope[scopes.size()];
        int i = 0;
        for (String scope : scopes) {
            array[i++] = new Scope(scope);
        }
        return array;
    }

    public static class Builder {
        private final Set<String> scopes = new LinkedHashSet<>();
        private String serverClientId;

        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
            serverClientId = options.serverClientId;
        }

        private Builder requestScope(String scope) {
            scopes.add(scope);
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            // With Google Play services, this makes sign-in return an ID token issued for that
            // server client id. Here the id is only stored and copied, and the account's token
            // does not depend on it.
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            return requestScope("email");
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new LinkedHashSet<>(scopes), serverClientId);
        }
    }
}
