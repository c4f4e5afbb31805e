// Stand-in for Google Play services Tasks (not served here): the listener a Task calls when it completes.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnCompleteListener<T> {
    void onComplete(@NonNull Task<T> task);
}
