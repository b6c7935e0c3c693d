package com.melredor.sdk.manling;

/**
 * An order waiting to be found paid: how often it was checked and whether it was paid.
 */
public class OrderFind {
    private final String orderId;
    /**
     * The number of checks so far. It starts at 0 and changes only through setCount.
     */
    private int count;
    /**
     * False until the caller marks the order paid.
     */
    private boolean payState;

    public OrderFind(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean getPayState() {
        return this.payState;
    }

    public void setPayState(boolean payState) {
        this.payState = payState;
    }
}
