package ru.pelvaFen.net.responses;

/**
 * Answer of the favorites sync: how many sent "add" and "del" entries the server applied.
 */
public class SyncFavRes {

    public int add;
    public int del;
}
