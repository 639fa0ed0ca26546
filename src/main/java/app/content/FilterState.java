/*
 * Mutable holder for filter and sort choices with no behavior. title and sortOrder start as empty
 * strings, and every list field starts empty; actors and genres cannot be replaced, only changed.
 */
package app.content;

import java.util.ArrayList;

public final class FilterState {
    public String label;
    public int count;
    public long seasonId;
    public String title = "";
    public int year;
    public int level;
    public int rating;
    public int height;
    public int width;
    public final ArrayList<String> actors = new ArrayList<>();
    public String query;
    public final ArrayList<String> genres = new ArrayList<>();
    public ArrayList<String> tags = new ArrayList<>();
    public ArrayList<Setting> items = new ArrayList<>();
    public String sortOrder = "";
}
