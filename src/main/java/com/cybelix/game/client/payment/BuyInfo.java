package com.cybelix.game.client.payment;

/**
 * What the game buys: the order id (as "order id:sign"), the product, its price in yuan and the
 * count.
 */
public class BuyInfo {

    private final String mOrderId;
    private final String mProductId;
    private final String mProductName;
    /**
     * The price is in yuan, as a double.
     */
    private final double mProductPrice;
    private final int mCount;

    /**
     * Immutable: every field is final and set only here.
     */
    public BuyInfo(String orderId, String productId, String productName, double productPrice,
            int count) {
        mOrderId = orderId;
        mProductId = productId;
        mProductName = productName;
        mProductPrice = productPrice;
        mCount = count;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductName() {
        return mProductName;
    }

    public double getProductPrice() {
        return mProductPrice;
    }

    public int getCount() {
        return mCount;
    }
}
