/*
 * A mutable bean the game fills with setters before paying: amount, attach, product id, name,
 * description and goods count.
 */
package com.taltevel.helper.model;

public class PayParams {
    private int amount;
    /**
     * "serverId:..."
     */
    private String attach;
    private String productId;
    private String productName;
    private String productDesc;
    private int goodsNum;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(int goodsNum) {
        this.goodsNum = goodsNum;
    }

    /**
     * Unset strings print as null and unset numbers as 0. For example, a fresh object prints
     * amount=0, attach=null.
     */
    @Override
    public String toString() {
        return "PayParams{amount=" + amount + ", attach=" + attach + ", productId=" + productId + ", productName=" + productName
                + ", productDesc=" + productDesc + ", goodsNum=" + goodsNum + "}";
    }
}
