/*
 * Holds the message string shared by server answers; subclasses add their own fields.
 */
package ru.pelvaFen.net.responses;

/**
 * A server answer. mass is the server's message: the done action ("add", "del") or an error text.
 */
public class BaseResponse {

    protected String mass;

    public String getMass() {
        return mass;
    }
}
