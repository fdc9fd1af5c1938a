/*
 * Keeps the Activity passed at construction; the class declares no other members.
 */
package com.example.h5;

import android.app.Activity;

/**
 * 网页中的 "android" 对象
 */
public class JSInterface {
    private final Activity activity;

    public JSInterface(Activity activity) {
        this.activity = activity;
    }
}
