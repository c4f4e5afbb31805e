// Stand-in for Google Play services base (not served here): names an API a client can use; O is
// the type of its options.
package com.google.android.gms.common.api;

public class Api<O> {
}
