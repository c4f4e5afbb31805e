// Stand-in for the Facebook SDK (not served here): passes the login screen's activity result to
// the registered login callback.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** True when the request code was the login screen's. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new LoginCallbackManager();
        }
    }
}
