/*
 * Mutable bag of descriptive metadata for one item: people, genres, tags, images, plot, title,
 * rating and year.
 */
package app.content;

import java.util.ArrayList;

public final class ItemDetails {
    public ArrayList actors;
    public ArrayList directors;
    public int rating;
    public ArrayList genres;
    public int year;
    public ArrayList images;
    public String plot;
    public String title;
    public ArrayList tags;
}
