/*
 * Receives the exception of a failed operation, with any data tied to it.
 */
package ru.pelvaFen.net.callbacks;

public interface FailCallback {

    void onFail(Exception e, Object data);
}
