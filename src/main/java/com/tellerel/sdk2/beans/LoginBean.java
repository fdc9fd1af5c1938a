package com.tellerel.sdk2.beans;

/**
 * Login response envelope; its data is the UserInfo that SDKAPI.login stores.
 */
public class LoginBean extends BaseBean<UserInfo> {
}
