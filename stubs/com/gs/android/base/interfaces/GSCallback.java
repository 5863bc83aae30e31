// Stand-in for the channel SDK's result callback.
package com.gs.android.base.interfaces;

import android.os.Bundle;

import java.util.List;

/**
 * The channel's answers to init, terms, login, pay, user info and share requests.
 */
public interface GSCallback {

    void onLoginSuccess(Bundle bundle);

    void onLoginFailure(int code, String msg);

    void onPaySuccess(String orderId, String productId);

    void onPayFailure(int code, String msg);

    void onUserUpgrade(Bundle bundle);

    void onGetUserInfoSuccess(Bundle bundle);

    void onGetUserInfoFailure(int code, String msg);

    void onLogout();

    void onAccountInvalid();

    void onShareSuccess(int shareId, String msg);

    void onShareFailure(int shareId, int code, String msg);

    void onQueryHistoryOrdersSuccess(String orders, String msg);

    void onQueryHistoryOrdersFailure(int code, String msg);

    void onSwitchAccount();

    void onGameTermsSuccess(boolean accepted);

    void onGameTermsIgnore();

    void onGameTermsRefuse(int code, String msg);

    void onQueryExchangeProductsSuccess(List<String> products);

    void onQueryExchangeProductsFailure(int code, String msg);

    void onReceiveExchangeProductSuccess(String productId, String orderId, String msg);

    void onReceiveExchangeProductFailure(int code, String msg);
}
