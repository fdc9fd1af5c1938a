package com.tellerel.sdk2.beans;

import java.util.Map;

/** data: member_id */
public class Config extends BaseBean<Map<String, String>> {
}
