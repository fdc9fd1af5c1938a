package com.tellerel.sdk2.beans;

/**
 * A response envelope whose data is a single string.
 */
public class Code extends BaseBean<String> {
}
