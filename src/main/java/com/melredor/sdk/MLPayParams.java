/*
 * Mutable holder for a purchase. It keeps the product, price and currency the game asks for, the
 * buyer's server, role and VIP details, and the order fields. No setter checks its input, so null
 * or a negative number is stored as given. Strings start as null and numbers as 0 until they are
 * set.
 */
package com.melredor.sdk;

/**
 * What the game asks to buy, and the order the server makes for it.
 */
public class MLPayParams {
    /**
     * Product identity and description; none is required, so any of them may be null.
     */
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * Stored as an int, so only whole amounts in the caller's unit fit; fractions cannot be kept.
     */
    private int price;
    private String currency;
    private int buyNum;
    /**
     * A separate count next to price; this class enforces no link between the two.
     */
    private int coinNum;
    /**
     * Server and role fields describe the buyer's character and are kept exactly as given.
     */
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * The level is numeric here, while the ids and vip are strings.
     */
    private int roleLevel;
    private String vip;
    /**
     * Free-form extras carried with the order; this class never reads or parses them.
     */
    private String extension;
    private String orderExt;
    /**
     * Stays null until setOrderID is called.
     */
    private String orderID;
    private String payNotifyUrl;

    public String getProductId() {
        return this.productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return this.productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return this.productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getPrice() {
        return this.price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCurrency() {
        return this.currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public int getCoinNum() {
        return this.coinNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public String getServerId() {
        return this.serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return this.serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return this.roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return this.roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return this.roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVip() {
        return this.vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getExtension() {
        return this.extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getOrderExt() {
        return this.orderExt;
    }

    public void setOrderExt(String orderExt) {
        this.orderExt = orderExt;
    }

    public String getOrderID() {
        return this.orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getPayNotifyUrl() {
        return this.payNotifyUrl;
    }
}
