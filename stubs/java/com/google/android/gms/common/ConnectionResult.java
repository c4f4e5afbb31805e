// Stand-in for Google Play services base (not served here): the outcome of a failed connection;
// the stand-in client never fails, so nothing creates one.
package com.google.android.gms.common;

public class ConnectionResult {
}
