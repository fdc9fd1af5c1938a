package com.tellerel.sdk2.listener;

/**
 * Result callback: onSuccess carries parsed data that each caller casts to its own type, and error
 * carries a message.
 */
public interface RequestListener {
    void onSuccess(Object data);

    void error(String message);
}
