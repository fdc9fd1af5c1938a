package com.tellerel.sdk2.beans;

import java.util.Map;

/** data: name, idcard */
public class VerifyInfoBean extends BaseBean<Map<String, String>> {
}
