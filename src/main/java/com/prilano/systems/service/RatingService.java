package com.prilano.systems.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;

/**
 * Started by SplashAct on a later launch: marks the love popup as due, which the next redirect
 * passes on as isShowRatingPopup, and stops itself.
 */
public class RatingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.setSharedPreferences(this, Constants.KEY_IS_SHOW_LOVE_POPUP, true);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
