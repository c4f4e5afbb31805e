/*
 * Lets the user pick one of six fixed currencies; each tap saves that currency's code to
 * preferences at once and sets isChangeCurrency when it differs from the code held on entry.
 * Leaving by the back arrow or back press goes through redirectMainScreen, which either just
 * finishes or restarts NodoAct; one preference combination in onBackPressed bypasses that.
 * currentCurrencyCode and isChangeCurrency survive recreation through the saved instance state.
 */
package com.prilano.systems.views.Currency;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilano.systems.R;
import com.prilano.systems.model.Currency;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.BaseActivity;
import com.prilano.systems.views.Currency.Adapter.CurrencyAdapter;
import com.prilano.systems.views.NodoAct.NodoAct;

import java.util.ArrayList;

public class CurrencySelectActivity extends BaseActivity {
    ArrayList<Currency> currenciesList = new ArrayList<>();
    CurrencyAdapter currencyAdapter;
    String currentCurrencyCode;
    boolean isChangeCurrency = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency_select);

        // Taps are compared with this code from entry, not with the previous tap. Picking another
        // currency and then the original again clears isChangeCurrency. A screen recreated after a
        // rotation keeps both.
        currentCurrencyCode = Utils.retrivePreferencesStringValues(this, Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE);
        if (savedInstanceState != null) {
            currentCurrencyCode = savedInstanceState.getString("currentCurrencyCode", currentCurrencyCode);
            // getBoolean falls back to false when the key is absent.
            isChangeCurrency = savedInstanceState.getBoolean("isChangeCurrency");
        }

        ImageView ivBack = findViewById(R.id.ivBack);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectMainScreen();
            }
        });

        RecyclerView rvList = findViewById(R.id.rvList);
        currencyAdapter = new CurrencyAdapter(CurrencySelectActivity.this, currenciesList, new CurrencyAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                // The preference is written before notifyDataSetChanged because the adapter picks
                // the highlighted row from this stored value, not from the tapped position.
                Utils.setSharedPreferencesStringValue(CurrencySelectActivity.this, Constants.SELECTED_CURRENCY_CODE, currenciesList.get(position).getCurrencyCode());
                if (currenciesList.get(position).getCurrencyCode().equals(currentCurrencyCode)) {
                    isChangeCurrency = false;
                } else {
                    isChangeCurrency = true;
                }
                currencyAdapter.notifyDataSetChanged();
            }
        });

        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(currencyAdapter);

        // The adapter shares this list, so adding the six entries here, before the first layout
        // pass, is enough for them to appear without a notify call.
        setCurrencyList();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putString("currentCurrencyCode", currentCurrencyCode);
        outState.putBoolean("isChangeCurrency", isChangeCurrency);
    }

    private void setCurrencyList() {
        // Each entry pairs a flag drawable, the code that is stored in preferences and compared on
        // taps, and a localized display name.
        currenciesList.add(new Currency(R.drawable.ic_flag_us, "USD", getString(R.string.currency_usd)));
        currenciesList.add(new Currency(R.drawable.ic_flag_uk, "GBP", getString(R.string.currency_gbp)));
        currenciesList.add(new Currency(R.drawable.ic_flag_eu, "EUR", getString(R.string.currency_eur)));
        currenciesList.add(new Currency(R.drawable.ic_flag_au, "AUD", getString(R.string.currency_aud)));
        currenciesList.add(new Currency(R.drawable.ic_flag_canada, "CAD", getString(R.string.currency_cad)));
        currenciesList.add(new Currency(R.drawable.ic_flag_nz, "NZD", getString(R.string.currency_nzd)));
    }

    // Restarts the main screen when the currency was changed, otherwise just closes this screen
    private void redirectMainScreen() {
        if (isChangeCurrency) {
            Intent intent = new Intent(getApplicationContext(), NodoAct.class);
            // With CLEAR_TOP and no SINGLE_TOP, an existing NodoAct in the task is finished along
            // with everything above it and created anew, so it starts fresh rather than resuming
            // its old state.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            finish();
            startActivity(intent);
            overridePendingTransition(R.anim.animacion2, R.anim.animacion2);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        boolean isAlreadyShowAppFeedbackDialog = Utils.retrivePreferencesBooleanValues(this, Constants.KEY_IS_ALREADY_SHOW_APP_FEEDBACK_DIALOG, false);
        boolean isShowLovePopup = Utils.retrivePreferencesBooleanValues(this, Constants.KEY_IS_SHOW_LOVE_POPUP, false);
        // Plain back navigation only while the feedback popup is pending
        if (!isAlreadyShowAppFeedbackDialog && isShowLovePopup) {
            super.onBackPressed();
        } else {
            redirectMainScreen();
        }
    }
}
