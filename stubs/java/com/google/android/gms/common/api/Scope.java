// Stand-in for Google Play services base (not served here): one OAuth scope, by its name.
package com.google.android.gms.common.api;

public class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
