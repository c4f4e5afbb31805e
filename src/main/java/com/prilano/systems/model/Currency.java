/*
 * A currency entry with an int flag, a currency code and a display name; only the constructor sets
 * them, since the class has no setters.
 */
package com.prilano.systems.model;

public class Currency {
    private int flag;
    private String currencyCode;
    private String currencyName;

    public Currency(int flag, String currencyCode, String currencyName) {
        this.flag = flag;
        this.currencyCode = currencyCode;
        this.currencyName = currencyName;
    }

    public int getFlag() {
        return flag;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getCurrencyName() {
        return currencyName;
    }
}
