/*
 * Holds one booking record as a mutable bean of text fields plus a passenger count. Its getters
 * and setters store and return values unchanged. There is no constructor logic, so every String
 * starts null and totalPassengers starts at 0 until set.
 */
package com.prilano.systems.model;

public class MyBooking {
    /**
     * The fields are package-private, so classes in the same package can bypass the accessors.
     * numberTravelers and priceFormatted are kept as the text given. Nothing here parses the price
     * or ties numberTravelers to totalPassengers.
     */
    String bookingDate,numberTravelers,tourProductCode,tourDetailsTitle,tourGradeTitle,tourDetailsImage,bookingStatusText,currencyCode,priceFormatted,transactionId,voucherURL,ETIPS_TYPE;
    int totalPassengers;

    public String getBookingDate() {
        return bookingDate;
    }

    public void setBookingDate(String bookingDate) {
        this.bookingDate = bookingDate;
    }

    public String getNumberTravelers() {
        return numberTravelers;
    }

    public void setNumberTravelers(String numberTravelers) {
        this.numberTravelers = numberTravelers;
    }

    public String getTourProductCode() {
        return tourProductCode;
    }

    public void setTourProductCode(String tourProductCode) {
        this.tourProductCode = tourProductCode;
    }

    public String getTourDetailsTitle() {
        return tourDetailsTitle;
    }

    public void setTourDetailsTitle(String tourDetailsTitle) {
        this.tourDetailsTitle = tourDetailsTitle;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getTourGradeTitle() {
        return tourGradeTitle;
    }

    public void setTourGradeTitle(String tourGradeTitle) {
        this.tourGradeTitle = tourGradeTitle;
    }

    public String getTourDetailsImage() {
        return tourDetailsImage;
    }

    public void setTourDetailsImage(String tourDetailsImage) {
        this.tourDetailsImage = tourDetailsImage;
    }

    public String getBookingStatusText() {
        return bookingStatusText;
    }

    public void setBookingStatusText(String bookingStatusText) {
        this.bookingStatusText = bookingStatusText;
    }

    public int getTotalPassengers() {
        return totalPassengers;
    }

    /**
     * Any int is accepted, including zero or a negative value, and it is not compared with
     * numberTravelers.
     */
    public void setTotalPassengers(int totalPassengers) {
        this.totalPassengers = totalPassengers;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getPriceFormatted() {
        return priceFormatted;
    }

    public void setPriceFormatted(String priceFormatted) {
        this.priceFormatted = priceFormatted;
    }

    /**
     * The accessor pair for transactionId is named Transaction_id, so JavaBeans introspection
     * reports a property called transaction_id rather than transactionId.
     */
    public String getTransaction_id() {
        return transactionId;
    }

    public void setTransaction_id(String transaction_id) {
        this.transactionId = transaction_id;
    }

    public String getVoucherURL() {
        return voucherURL;
    }

    public String getETIPS_TYPE() {
        return ETIPS_TYPE;
    }

    public void setETIPS_TYPE(String ETIPS_TYPE) {
        this.ETIPS_TYPE = ETIPS_TYPE;
    }

    public void setVoucherURL(String voucherURL) {
        this.voucherURL = voucherURL;
    }
}
