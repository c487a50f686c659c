/*
 * Receives the result of a finished operation as an untyped object.
 */
package ru.pelvaFen.net.callbacks;

public interface DoneCallback {

    void onDone(Object data);
}
