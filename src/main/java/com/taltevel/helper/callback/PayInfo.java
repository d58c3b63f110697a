/*
 * Immutable record of a payment: amount, attach text, product id and name, order id and goods
 * count. It reaches the game through onPaySuccess.
 */
package com.taltevel.helper.callback;

public class PayInfo {
    private int amount;
    private String attach;
    private String productId;
    private String productName;
    /**
     * orderId is the only field with no counterpart in PayParams. Every other field mirrors one
     * there, except productDesc, which PayInfo does not carry.
     */
    private String orderId;
    private int goodsNum;

    public PayInfo(int amount, String attach, String productId, String productName, String orderId, int goodsNum) {
        this.amount = amount;
        this.attach = attach;
        this.productId = productId;
        this.productName = productName;
        this.orderId = orderId;
        this.goodsNum = goodsNum;
    }

    public int getAmount() {
        return amount;
    }

    public String getAttach() {
        return attach;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getGoodsNum() {
        return goodsNum;
    }
}
