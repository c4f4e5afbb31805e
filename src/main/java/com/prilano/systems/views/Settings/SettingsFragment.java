/*
 * Builds a settings screen that opens about, contact and FAQ screens, lets the user pick the app
 * language, and signs the user in or out. Login state is a non-empty user_id in the "personaldata"
 * preferences file. Logout clears that value and opens the login screen, and it asks for
 * confirmation only when someone is logged in. The language picker lists codes from ControllerApp,
 * or a built-in list when that list is empty. It saves the choice under config_preferred_language,
 * changes the resource locale, and restarts NodoAct; onCreateView reads the same key to show the
 * current language.
 */
package com.prilano.systems.views.Settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.facebook.login.LoginManager;
import com.prilano.systems.R;
import com.prilano.systems.controller.ControllerApp;
import com.prilano.systems.views.LoginAct.LoginAct;
import com.prilano.systems.views.NodoAct.NodoAct;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    RelativeLayout layout_about_us, layout_contact_us, layout_bookingFAQ,layout_sign_out;
    TextView tv_sign, mTvLanguage;
    /**
     * Shared by setSharedPreferences and retrivePreferencesValues, and reassigned to the
     * "personaldata" file on each call.
     */
    SharedPreferences sharedPreferences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false, because the fragment framework attaches
        // the returned view itself.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        tv_sign = view.findViewById(R.id.tv_sign);
        // The label is chosen once, when the view is created. A later login or logout does not
        // change it while this view exists.
        if(isLoggedIn())
            tv_sign.setText(getString(R.string.logout_label));
         else tv_sign.setText(getString(R.string.login));

        layout_contact_us = view.findViewById(R.id.layout_contact_us);
        layout_about_us = view.findViewById(R.id.layout_about_us);
        layout_bookingFAQ = view.findViewById(R.id.layout_bookingFAQ);
        mTvLanguage = view.findViewById(R.id.tvLanguage);
        layout_sign_out = view.findViewById(R.id.layout_sign_out);

        layout_about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), AboutUsActivity.class);
                getActivity().startActivity(i);
            }
        });

        layout_contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ContactUsActivity.class);
                getActivity().startActivity(i);
            }
        });

        mTvLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageDialog();
            }
        });

        layout_bookingFAQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), BookingFAQActivity.class);
                getActivity().startActivity(i);
            }
        });

        // The stored language code falls back to "en" when nothing has been saved yet. For
        // example, a stored "fr" shows the French label from getSelectedLanguage.
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences(getString(R.string.config_repository_name), Context.MODE_PRIVATE);
        final String cur_language = sharedPrefs.getString("config_preferred_language", "en");
        mTvLanguage.setText(getSelectedLanguage(cur_language));


        // When nobody is logged in, this goes straight to logout(), which clears an already-empty
        // user_id and opens the login screen. That lets the same row serve as the sign-in entry.
        layout_sign_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if(isLoggedIn())
                showLogoutDialog();
              else {
                  logout();
              }
            }
        });

        return view;
    }


    /**
     * Dialog para mostrar y elegir el lenguaje de la app
     */
    private void languageDialog() {
        // The current code comes from ControllerApp and defaults to "en" when it returns null. It
        // decides which item starts checked.
        String lenguajeActual = "en";
        if (ControllerApp.getLenguajeActual() != null)
            lenguajeActual = ControllerApp.getLenguajeActual();
        // The list is final so the dialog listener can read it. When it is empty, the built-in
        // codes below are added to it directly.
        final List<String> lenguajesDisponibles = ControllerApp.getArrLenguajesDisponibles();

        // Fall back to all supported languages when none are available
        if (lenguajesDisponibles.size() == 0) {
            lenguajesDisponibles.add("en");
            lenguajesDisponibles.add("es");
            lenguajesDisponibles.add("fr");
            lenguajesDisponibles.add("de");
            lenguajesDisponibles.add("it");
            lenguajesDisponibles.add("pt");
            lenguajesDisponibles.add("zh-Hans");
            lenguajesDisponibles.add("ru");
            lenguajesDisponibles.add("ja");
            lenguajesDisponibles.add("ko");
            lenguajesDisponibles.add("tr");
            lenguajesDisponibles.add("nl");
            lenguajesDisponibles.add("ar");
            lenguajesDisponibles.add("he");
        }


        // If the current code is not in the list, checkedIndex stays 0 and the first entry starts
        // checked. The match ignores case. For example, current "de" with the built-in list gives
        // index 3.
        int checkedIndex = 0;
        int index = 0;
        List<CharSequence> items = new ArrayList<>();
        for (String lenguaje : lenguajesDisponibles) {
            if (lenguajeActual.equalsIgnoreCase(lenguaje))
                checkedIndex = index;
            index++;
            // Unlike the comparison above, this switch is case-sensitive. A code with no case here
            // is shown as its raw text, so "ES" would be listed as "ES" even though it can be the
            // checked item.
            switch (lenguaje) {
                case "en":
                    items.add(getString(R.string.language_en));
                    break;
                case "es":
                    items.add(getString(R.string.language_es));
                    break;
                case "fr":
                    items.add(getString(R.string.language_fr));
                    break;
                case "de":
                    items.add(getString(R.string.language_de));
                    break;
                case "it":
                    items.add(getString(R.string.language_it));
                    break;
                case "pt":
                    items.add(getString(R.string.language_pt));
                    break;
                case "zh-Hans":
                    items.add(getString(R.string.language_zhHans));
                    break;
                case "ru":
                    items.add(getString(R.string.language_ru));
                    break;
                case "ja":
                    items.add(getString(R.string.language_jp));
                    break;
                case "ko":
                    items.add(getString(R.string.language_ko));
                    break;
                case "tr":
                    items.add(getString(R.string.language_tr));
                    break;
                case "nl":
                    items.add(getString(R.string.language_nl));
                    break;
                case "ar":
                    items.add(getString(R.string.language_ar));
                    break;
                case "he":
                    items.add(getString(R.string.language_he));
                    break;
                default:
                    items.add(lenguaje);
                    break;
            }
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getString(R.string.dialog_language_picker_title));

        // A choice takes effect as soon as it is tapped, with no confirm button. items and
        // lenguajesDisponibles are built in the same loop, so position which names the same code
        // in both.
        dialog.setSingleChoiceItems(items.toArray(new CharSequence[items.size()]), checkedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, int which) {
                // which is a position in items; this relies on the two lists having the same order
                // and length.
                ControllerApp.cambiarIdiomaDeLaApp(lenguajesDisponibles.get(which), getActivity());

                // commit() writes synchronously, so the new code is stored before NodoAct restarts
                // and this fragment's onCreateView reads it again.
                SharedPreferences sharedPrefs = getActivity().getSharedPreferences(getActivity().getApplicationContext().getString(R.string.config_repository_name), Context.MODE_PRIVATE);
                sharedPrefs.edit()
                        .putString("config_preferred_language", lenguajesDisponibles.get(which))
                        .commit();

                // The application context's resources are used so the locale change reaches
                // resources outside this activity too.
                Resources res = getActivity().getApplicationContext().getResources();
                // Change locale settings in the app.
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                // The code before any script part, lowercased, becomes the locale's language, e.g.
                // "PT" gives language "pt" and "zh-Hans" gives "zh".
                conf.locale = new Locale(lenguajesDisponibles.get(which).split("-")[0].toLowerCase());
                // Screens inflated after this call resolve strings in the new locale. That is why
                // the host is restarted below.
                res.updateConfiguration(conf, dm);

                // CLEAR_TOP removes any activities above an existing NodoAct in the task, so the
                // user returns to a fresh NodoAct in the new language.
                Intent intent = new Intent(getActivity().getApplicationContext(), NodoAct.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addCategory(Intent.CATEGORY_HOME);
                // The host is finished before NodoAct starts. startActivity still works here
                // because the finishing activity has not been destroyed yet.
                getActivity().finish();
                startActivity(intent);
                // The same animation resource is used for both entering and exiting.
                getActivity().overridePendingTransition(R.anim.animacion2, R.anim.animacion2);
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Signs out of Facebook login, clears the stored user id and opens LoginAct. It does not
     * finish the host; showLogoutDialog does that after calling it.
     */
    public void logout() {
        // The catch means a failure in the Facebook logout still lets the local user id be cleared
        // and the login screen open.
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isLoggedIn treats an empty user_id as logged out, so this is what ends the session
        // locally.
        setSharedPreferences("user_id", "");
        Intent intent = new Intent(getActivity(), LoginAct.class);
        getActivity().startActivity(intent);
    }

    /**
     * Maps a stored language code to its display label for the settings row. Any code not listed
     * falls back to the English label; for example "zh-Hans" gives the Simplified Chinese label
     * and "xx" gives English. The picker dialog instead shows unknown codes as raw text.
     */
    private String getSelectedLanguage(String lenguajeActual) {
        String cur_language = "";
        switch (lenguajeActual) {
            case "en":
                cur_language = getString(R.string.language_en);
                break;
            case "es":
                cur_language = getString(R.string.language_es);
                break;
            case "fr":
                cur_language = getString(R.string.language_fr);
                break;
            case "de":
                cur_language = getString(R.string.language_de);
                break;
            case "it":
                cur_language = getString(R.string.language_it);
                break;
            case "pt":
                cur_language = getString(R.string.language_pt);
                break;
            case "zh-Hans":
                cur_language = getString(R.string.language_zhHans);
                break;
            case "ru":
                cur_language = getString(R.string.language_ru);
                break;
            case "ja":
                cur_language = getString(R.string.language_jp);
                break;
            case "ko":
                cur_language = getString(R.string.language_ko);
                break;
            case "tr":
                cur_language = getString(R.string.language_tr);
                break;
            case "nl":
                cur_language = getString(R.string.language_nl);
                break;
            case "ar":
                cur_language = getString(R.string.language_ar);
                break;
            case "he":
                cur_language = getString(R.string.language_he);
                break;
            default:
                cur_language = getString(R.string.language_en);
                break;
        }
        return cur_language;
    }

    /**
     * Stores a string in the "personaldata" file. commit() writes synchronously, so a later
     * isLoggedIn sees the new value at once.
     */
    public void setSharedPreferences(String key, String value) {
        sharedPreferences = getActivity().getSharedPreferences("personaldata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "" when the key is absent, so a user_id that was never written counts the same as a
     * cleared one.
     */
    public String retrivePreferencesValues(String key) {
        sharedPreferences = getActivity().getSharedPreferences("personaldata", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * True only when user_id in "personaldata" is neither null nor empty. Login code elsewhere
     * must write that key for this screen to show the logout label.
     */
    public boolean isLoggedIn() {
        String user_id = retrivePreferencesValues("user_id");
        return user_id != null && !user_id.equals("");
    }


    /**
     * Confirms logout with a yes/no dialog. Yes runs logout(), which starts LoginAct, and then
     * finishes the host activity. No only dismisses the dialog and leaves the session intact.
     */
    public void showLogoutDialog(){
        new android.app.AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.logout))
                .setMessage(getString(R.string.are_you_sure_you_want_to_logout))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        logout();
                        getActivity().finish();
                    }})
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }})
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
