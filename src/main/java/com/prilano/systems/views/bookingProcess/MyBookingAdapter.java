/*
 * Shows each saved booking as a row with its tour title, grade, product code, traveler counts,
 * formatted date, status, currency and price, plus the tour image. Each row has three buttons: one
 * opens the tour details screen, one opens the voucher page and one opens customer support.
 * Voucher and support pages both open in BookingProcessWebViewActivity. A voucher address the
 * server returns is written into the shared `bookings` list, and the whole list is then saved back
 * to shared preferences under Constants.MyBookingList. That lets later loads open the voucher
 * directly. The `dialog` field is the progress indicator for voucher requests only.
 */
package com.prilano.systems.views.bookingProcess;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilano.systems.R;
import com.prilano.systems.app.App;
import com.prilano.systems.model.MyBooking;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.Tours.AttractionDetailsActivity;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyBookingAdapter extends RecyclerView.Adapter<MyBookingAdapter.MyViewHolder> {

    private Context       context;
    /**
     * Progress indicator for voucher requests; a new one is created only when none is currently
     * showing, so repeated taps do not stack dialogs.
     */
    private ProgressDialog dialog;
    private boolean footerAdded;

    /**
     * Held by reference, not copied: getVoucherUrl updates an element in place and then serializes
     * this whole list to preferences.
     */
    List<MyBooking> bookings;

    public MyBookingAdapter(Context context, List<MyBooking> bookings) {
        this.context = context;
        this.bookings = bookings;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_mybookings, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Captured as final so the voucher listener can read this booking after binding; the tour
        // listener instead reads `bookings` again by position when clicked.
        final MyBooking myBooking = bookings.get(position);

        holder.btnTour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AttractionDetailsActivity.class);
                intent.putExtra("id", bookings.get(position).getTourProductCode());
                intent.putExtra("ETIPS_PREFIX", bookings.get(position).getETIPS_TYPE());
                context.startActivity(intent);
            }
        });

        holder.btnVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String transactionId = myBooking.getTransaction_id();
                // The voucher is fetched only when a transaction id exists and no voucher address
                // is stored yet; in every other case the stored address, whatever it holds, goes
                // straight to the web view.
                if (!Utils.isStringNull(transactionId) && Utils.isStringNull(myBooking.getVoucherURL())) {
                    getVoucherUrl(myBooking.getTransaction_id(), position);
                } else {
                    Intent intent = new Intent(context, BookingProcessWebViewActivity.class);
                    intent.putExtra("url", myBooking.getVoucherURL());
                    intent.putExtra("title", context.getString(R.string.voucher_info));
                    // The transaction id extra is attached only when it is present, so the web
                    // view may receive just a url and a title.
                    if (!Utils.isStringNull(myBooking.getTransaction_id())) {
                        intent.putExtra("transactionId", myBooking.getTransaction_id());
                    }
                    context.startActivity(intent);
                }
            }
        });

        holder.btnSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCustomerSupportUrl();
            }
        });

        // One try covers all field binding: if a step throws, the exception is printed and the
        // fields after it are left unset for this bind.
        try {
            holder.txtTourTitle.setText(Html.fromHtml(myBooking.getTourDetailsTitle()));
            holder.txtTourGradeTitle.setText(Html.fromHtml(myBooking.getTourGradeTitle()));
            holder.txtProductCode.setText(myBooking.getTourProductCode());
            // Shows the total passenger count followed by the traveler breakdown in parentheses,
            // e.g. a total of 3 gives the label, then 3, then the breakdown in brackets.
            holder.txtTravelerNumbers.setText(context.getString(R.string.traveler_numbers) + " " + myBooking.getTotalPassengers() + " (" + myBooking.getNumberTravelers() + ")");
            // parseDate returns null when the date does not match yyyy-MM-dd, and string
            // concatenation then shows the text "null" after the label.
            holder.txtDateSelected.setText(context.getString(R.string.date_selected) + " " + parseDate(myBooking.getBookingDate()));
            holder.txtBookingStatus.setText(Html.fromHtml(myBooking.getBookingStatusText()));
            holder.txtCurrencyCode.setText(context.getString(R.string.total) + " " + myBooking.getCurrencyCode());
            holder.txtTotalPrice.setText(myBooking.getPriceFormatted());

            // The remote image path becomes a flat cache file name by replacing slashes with
            // underscores, e.g. "tours/a.jpg" becomes "tours_a.jpg" inside the app files
            // directory.
            String imageName = String.valueOf(bookings.get(position).getTourDetailsImage()).replace("/", "_");
            String path = context.getFilesDir() + "/" + imageName;

            if (bookings.get(position).getTourDetailsImage() != null) {
                File file = new File(path);
                // A cached copy is loaded from disk with Picasso, scaled to fit and
                // center-cropped; otherwise the cache name and the remote path are passed to
                // Utils.getPicture.
                if (file.exists()) {
                    Picasso.get().load(file)
                            .fit()
                            .centerCrop()
                            .into(holder.imgTour);
                } else {
                    Utils.getPicture(context, imageName, bookings.get(position).getTourDetailsImage(), holder.imgTour, true, null);
                }
            } else {
                // The image is cleared so a recycled row cannot keep showing a picture bound
                // earlier for another booking.
                holder.imgTour.setImageDrawable(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no connection is available. Otherwise it shows the progress dialog and
     * sends a GET request with the transaction id as a query parameter. If the response has a
     * voucher address, it is stored in the booking at `position`, the list is saved, and the web
     * view opens. If not, the server's message is shown.
     */
    public void getVoucherUrl(String transactionId, int position) {
        if (Utils.isInternetAvailable(context)) {

            if (dialog == null || !dialog.isShowing()) {
                dialog = new ProgressDialog(context);
                dialog.setMessage("Please wait...");
                dialog.setCancelable(false);
                dialog.show();
            }
            String url = "https://test.example/braintree/voucher.php?transaction_id=" + transactionId;
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response != null && !response.toString().isEmpty()) {
                        try {
                            if (response.has("voucherURL") && !Utils.isStringNull(response.getString("voucherURL"))) {
                                bookings.get(position).setVoucherURL(response.getString("voucherURL"));
                                // The list is serialized with Gson and wrapped as {"data": [...]},
                                // the same shape MyBookingsActivity reads back from preferences.
                                JSONArray bookingsArray = new JSONArray(new Gson().toJson(bookings));
                                JSONObject object = new JSONObject();
                                object.put("data", bookingsArray);
                                Utils.setSharedPreferences(context, Constants.MyBookingList, object.toString());

                                String url = response.getString("voucherURL");
                                Intent intent = new Intent(context, BookingProcessWebViewActivity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("transactionId", transactionId);
                                intent.putExtra("title", context.getString(R.string.voucher_info));
                                context.startActivity(intent);
                            } else {
                                // If the response also lacks "message", getString throws, and the
                                // catch below shows the generic error text instead.
                                showDialog(response.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showDialog(context.getString(R.string.some_thing_went_wrong));
                        }
                        // The dialog is dismissed after either branch, including after an
                        // exception.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or HTTP error the dialog is closed before the connection error
                    // message is shown.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    showDialog(context.getString(R.string.msg_there_was_connection_error));
                }
            });
            App.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }

    /**
     * Converts a yyyy-MM-dd string to the full month name, a two-digit day and a four-digit year,
     * using the default locale's month names. It returns null if the input cannot be parsed.
     */
    public String parseDate(String time) {
        String inputPattern = "yyyy-MM-dd";
        String outputPattern = "MMMM dd, yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        String formattedDate = null;

        try {
            Date date = inputFormat.parse(time);
            formattedDate = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Shows a cancelable alert with a single Ok button that closes it; used for all error and
     * server messages in this adapter.
     */
    private void showDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setCancelable(true);
        builder.setPositiveButton("Ok",
                (dialog, id) -> {
                    dialog.cancel();
                });

        builder.create().show();
    }

    /**
     * Sends a GET request with an empty JSON body to Constants.BOOKING_SUPPORT_CUSTOMERCARE and
     * expects {"data": {"url": ...}} in reply. It then opens that address in the web view under
     * the support title. It uses its own local progress dialog, and both callbacks dismiss it.
     */
    private void getCustomerSupportUrl() {


        JSONObject jsonBody = new JSONObject();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("please wait...");
        dialog.show();

        final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
                Constants.BOOKING_SUPPORT_CUSTOMERCARE, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            // A missing "data" object or "url" field throws a JSONException, which
                            // is caught below and shown as the generic error.
                            String url = response.getJSONObject("data").getString("url");
                            Intent intent = new Intent(context, BookingProcessWebViewActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("title", context.getString(R.string.support));
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showDialog(context.getString(R.string.some_thing_went_wrong));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        showDialog(context.getString(R.string.msg_there_was_connection_error));
                    }
                }) {
        };
        App.getInstance().addToRequestQueue(jsonRequest);
    }

    @Override
    public int getItemCount() {
        return bookings.size();
    }

    /**
     * Item ids are simply row positions, so an id follows the slot in the list rather than a
     * particular booking.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up every row view once per inflated row, so binding a recycled row needs no further
     * findViewById calls.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgTour;
        TextView txtTourTitle, txtTourGradeTitle, txtProductCode, txtTravelerNumbers, txtDateSelected, txtCurrencyCode, txtTotalPrice, txtBookingStatus;
        Button btnVoucher, btnTour, btnSupport;

        public MyViewHolder(View view) {
            super(view);
            imgTour = view.findViewById(R.id.imgTourImage);
            txtTourTitle = view.findViewById(R.id.txtTitle);
            txtTourGradeTitle = view.findViewById(R.id.txtTourGradeTitle);
            txtProductCode = view.findViewById(R.id.txtTourProductCode);
            txtTravelerNumbers = view.findViewById(R.id.txtTravelerNumber);
            txtDateSelected = view.findViewById(R.id.txtDateSelected);
            txtCurrencyCode = view.findViewById(R.id.currencyCode);
            txtTotalPrice = view.findViewById(R.id.txtTotalPrice);
            txtBookingStatus = view.findViewById(R.id.txtBookingStatus);
            btnVoucher = view.findViewById(R.id.btnVoucher);
            btnTour = view.findViewById(R.id.btnTour);
            btnSupport = view.findViewById(R.id.btnSupport);
        }
    }
}
