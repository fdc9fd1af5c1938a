package com.tellerel.gamesdk.listener;

import com.tellerel.gamesdk.bean.info.AccountEventResultInfo;

/**
 * Receives every login, login-failure, cancel and logout event that SDKAPI.sendEvent produces.
 */
public interface AccountCallBackLister {
    void onAccountEventCallBack(AccountEventResultInfo accountEventResultInfo);
}
