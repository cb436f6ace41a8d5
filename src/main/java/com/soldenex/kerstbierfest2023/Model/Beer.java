/*
 * Holds one beer as plain public fields, each set once by the constructor from the parameter of
 * the same name. Shown texts come in _NL and _EN pairs. The user's own status, rating and notes
 * sit beside the rating summary over all devices, so one object is enough for both the list and
 * the detail screen.
 */
package com.soldenex.kerstbierfest2023.Model;

/**
 * One beer as BeerDatabase.makeBeer reads it: the beers columns, then the user's own data, then
 * the average of all ratings.
 */
public class Beer {
    public String id;
    public String number;
    public String beer_NL;
    public String size;
    public String brewery_NL;
    public double alc;
    public String note_NL;
    /**
     * The detail test shows this value as a count of tokens: a bon of 2 appears as "2 tokens".
     */
    public int bon;
    public String color_NL;
    public String desc_NL;
    public String note_EN;
    public String color_EN;
    public String desc_EN;
    public String brewerydesc_EN;
    public String brewerydesc_NL;
    public int seq;
    public String userStatus;
    public int userRating;
    public String userNotes;
    /**
     * DownloadTest expects 3.0 here, with numberOfRates at 2, after ratings of 4 and 2 from two
     * devices.
     */
    public double averageRating;
    public int numberOfRates;

    /**
     * Most neighbouring parameters share the String type, so the caller's argument order must
     * match exactly: swapping two of them still compiles but fills the wrong fields.
     */
    public Beer(String id, String number, String beer_NL, String size, String brewery_NL, double alc,
                String note_NL, int bon, String color_NL, String desc_NL, String note_EN,
                String color_EN, String desc_EN, String brewerydesc_EN, String brewerydesc_NL,
                int seq, String userStatus, int userRating, String userNotes, double averageRating,
                int numberOfRates) {
        this.id = id;
        this.number = number;
        this.beer_NL = beer_NL;
        this.size = size;
        this.brewery_NL = brewery_NL;
        this.alc = alc;
        this.note_NL = note_NL;
        this.bon = bon;
        this.color_NL = color_NL;
        this.desc_NL = desc_NL;
        this.note_EN = note_EN;
        this.color_EN = color_EN;
        this.desc_EN = desc_EN;
        this.brewerydesc_EN = brewerydesc_EN;
        this.brewerydesc_NL = brewerydesc_NL;
        this.seq = seq;
        this.userStatus = userStatus;
        this.userRating = userRating;
        this.userNotes = userNotes;
        this.averageRating = averageRating;
        this.numberOfRates = numberOfRates;
    }
}
