/*
 * Holds one payment request that the game builds through setters. Only outOrderNo, platformGoodsId
 * and exStr can be read back. BtOneSDKManager.sdkPay copies outOrderNo into the order id it hands
 * to the channel. Every field starts at Java's default, null or zero, until it is set.
 */
package com.garvobex.onesdk.frame.eneity.sdk;

/**
 * One payment request from the game.
 */
public class SDKPaymentInfo {
    private String roleId;
    private String callBackStr;
    /**
     * The amount is a double, so a fractional price is stored as binary floating point.
     */
    private double money;
    private int payType;
    private int moreCharge;
    private String productName;
    private int rate;
    private String gameGold;
    private String goodsId;
    /**
     * This is the game-side order number; if it is never set, sdkPay builds its ChargeResult with
     * a null orderId.
     */
    private String outOrderNo;
    private int coinsAmount;
    private String platformGoodsId;
    private String exStr;
    private String zoneId;

    public void setRoleId(String roleId) { this.roleId = roleId; }

    public void setCallBackStr(String callBackStr) { this.callBackStr = callBackStr; }

    public void setMoney(double money) { this.money = money; }

    public void setPayType(int payType) { this.payType = payType; }

    public void setMoreCharge(int moreCharge) { this.moreCharge = moreCharge; }

    public void setProductName(String productName) { this.productName = productName; }

    public void setRate(int rate) { this.rate = rate; }

    public void setGameGold(String gameGold) { this.gameGold = gameGold; }

    public void setGoodsId(String goodsId) { this.goodsId = goodsId; }

    public String getOutOrderNo() { return outOrderNo; }

    public void setOutOrderNo(String outOrderNo) { this.outOrderNo = outOrderNo; }

    public void setCoinsAmount(int coinsAmount) { this.coinsAmount = coinsAmount; }

    public String getPlatformGoodsId() { return platformGoodsId; }

    public void setPlatformGoodsId(String platformGoodsId) { this.platformGoodsId = platformGoodsId; }

    public String getExStr() { return exStr; }

    public void setExStr(String exStr) { this.exStr = exStr; }

    public void setZoneId(String zoneId) { this.zoneId = zoneId; }
}
