/*
 * Plain data holder for one purchase, filled by the game and passed to PayAdapter.pay. WebDialog
 * later reads orderId to check the order once the pay page closes.
 */
package com.valvobex.psdk.bean;

/**
 * A purchase as the game fills it; orderId becomes the server's order number once the order is
 * created.
 */
public class Payment {
    private String orderId;
    private String productId;
    private String productName;
    /**
     * An int whose unit is not set in this class, so the code filling it and the code reading it
     * must agree on it.
     */
    private int productPrice;
    /**
     * channelInfo and ext are free-form strings carried as given; nothing here parses them.
     */
    private String channelInfo;
    private String ext;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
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

    public int getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(int productPrice) {
        this.productPrice = productPrice;
    }

    public String getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(String channelInfo) {
        this.channelInfo = channelInfo;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
