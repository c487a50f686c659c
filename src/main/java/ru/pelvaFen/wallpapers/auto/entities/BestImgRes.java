/*
 * Holds a parsed response whose top-level id field carries a nested Img object. That object has
 * its own string id, a like count and a vote score, readable only through getters.
 */
package ru.pelvaFen.wallpapers.auto.entities;

/**
 * Answer of the best picture of the day / month: id holds the picture.
 */
public class BestImgRes {

    private Img id;

    public Img getId() {
        return id;
    }

    public static class Img {

        private String id;
        private int likes;
        private double vote;

        public String getId() {
            return id;
        }

        public int getLikes() {
            return likes;
        }

        public double getVote() {
            return vote;
        }
    }
}
