/*
 * Floating-ball data kept in public snake_case fields that callers read and write directly, with
 * no accessors.
 */
package com.tellerel.sdk2.beans;

/**
 * 浮标数据
 */
public class UserBallBean {
    public String user_name;
    public String uid;
    public int small_num;
    public boolean real_name;
}
