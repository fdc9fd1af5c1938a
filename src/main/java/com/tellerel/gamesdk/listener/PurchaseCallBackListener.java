package com.tellerel.gamesdk.listener;

/**
 * Order outcome callbacks; SDKAPI.pay calls onSuccess then onComplete, or onFailure alone.
 */
public interface PurchaseCallBackListener {
    void onSuccess();

    void onOrderId(String orderId);

    void onFailure(int code, String message);

    void onCancel();

    void onComplete();
}
