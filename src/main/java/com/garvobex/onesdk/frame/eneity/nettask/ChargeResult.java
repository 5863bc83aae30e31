package com.garvobex.onesdk.frame.eneity.nettask;

/**
 * The order a payment is made for: the game's order id and the URL the channel notifies.
 */
public class ChargeResult {
    public String orderId;
    public String notifyUrl;
}
