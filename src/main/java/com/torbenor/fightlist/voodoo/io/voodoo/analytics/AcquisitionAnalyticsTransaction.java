/*
 * Holds one purchase record (product name, currency code, quantity and unit price) that the
 * constructor sets and getters read; no method changes a field afterwards.
 */
package com.torbenor.fightlist.voodoo.io.voodoo.analytics;

public class AcquisitionAnalyticsTransaction {
    private String productName;
    private String currencyCode;
    private int quantity;
    private double unitPrice;

    /**
     * Values are stored exactly as given, with no checks, so null names or codes and zero or
     * negative amounts pass through unchanged.
     */
    public AcquisitionAnalyticsTransaction(String productName, String currencyCode, int quantity, double unitPrice) {
        this.productName = productName;
        this.currencyCode = currencyCode;
        this.quantity = quantity;
        this.unitPrice = unitPrice;
    }

    public String getProductName() {
        return productName;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getUnitPrice() {
        return unitPrice;
    }
}
