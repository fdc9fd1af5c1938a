package com.tellerel.gamesdk.listener;

/**
 * Gets the one result of SDKAPI.init's config request: success, or INIT_FAILURE with the message.
 */
public interface InitCallBackLister {
    void onFailure(int code, String message);

    void onSuccess();
}
