/*
 * Renders Currency items as rows showing name, symbol, code and flag, and marks in bold with a
 * visible tick the row whose code matches the currency saved in preferences. Each bind reads that
 * preference afresh, so the host moves the highlight by writing the preference and then asking the
 * adapter to rebind. A row tap reaches the host as a position through OnItemSelectListener.
 */
package com.prilano.systems.views.Currency.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilano.systems.R;
import com.prilano.systems.model.Currency;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;

import java.util.ArrayList;

public class CurrencyAdapter extends RecyclerView.Adapter<CurrencyAdapter.ViewHolder> {
    /**
     * This is the same ArrayList the caller passed in, not a copy, so the rows show whatever the
     * caller has added by layout time or by its next notify call.
     */
    private final ArrayList<Currency> list;
    private Context context;
    private OnItemSelectListener onItemSelectListener;

    public CurrencyAdapter(Context mContext, ArrayList<Currency> list, OnItemSelectListener listener) {
        this.context = mContext;
        this.list = list;
        this.onItemSelectListener = listener;
    }

    /**
     * Receives the adapter position of a tapped row; the adapter itself writes no preference, so
     * the listener must store the choice for the highlight to move.
     */
    public interface OnItemSelectListener {
        void onItemSelect(int position);
    }

    private int lastCheckedPosition = 0;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_currency, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // Row text takes the form name, then in brackets the symbol from Utils and the code; for
        // the USD entry this is its localized name followed by "(<symbol> USD)".
        viewHolder.tvItem.setText(list.get(position).getCurrencyName() + " (" + Utils.getCurrencySymbol(list.get(position).getCurrencyCode()) + " " + list.get(position).getCurrencyCode() + ")");

        // Highlight the currency currently stored in preferences
        if (Utils.retrivePreferencesStringValues(context, Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE).equals(list.get(position).getCurrencyCode())) {
            viewHolder.tvItem.setTypeface(null, Typeface.BOLD);
            viewHolder.imgTick.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvItem.setTypeface(null, Typeface.NORMAL);
            viewHolder.imgTick.setVisibility(View.GONE);
        }

        viewHolder.imgFlag.setImageResource(list.get(position).getFlag());

        // A new listener is set on every bind, so a recycled row view always reports the position
        // it was last bound to.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedItemPosition(position);
                onItemSelectListener.onItemSelect(position);
            }
        });
    }

    public void setSelectedItemPosition(int position) {
        this.lastCheckedPosition = position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvItem;
        ImageView imgTick, imgFlag;

        public ViewHolder(View itemView) {
            super(itemView);
            this.tvItem = (TextView) itemView.findViewById(R.id.TvItem);
            this.imgTick = (ImageView) itemView.findViewById(R.id.imgTick);
            this.imgFlag = (ImageView) itemView.findViewById(R.id.imgFlag);
        }
    }
}
