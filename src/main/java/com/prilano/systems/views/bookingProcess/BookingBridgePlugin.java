package com.prilano.systems.views.bookingProcess;

import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * The booking page's bridge (declared in res/xml/config.xml): each cordova.exec call of the page
 * becomes an intent to BookingProcessActivity, which is singleTop and reads it in onNewIntent.
 * The action name goes in "action" and the first argument in "payload" (and, for analytics
 * events, in "nameFirebaseEvent").
 */
public class BookingBridgePlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        Intent intent = new Intent(cordova.getActivity(), BookingProcessActivity.class);
        intent.putExtra("action", action);
        if (args.length() > 0) {
            intent.putExtra("payload", args.optString(0));
            intent.putExtra("nameFirebaseEvent", args.optString(0));
        }
        cordova.getActivity().startActivity(intent);
        callbackContext.success();
        return true;
    }
}
