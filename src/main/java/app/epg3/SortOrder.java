/*
 * Sort modes: none, alphabetical ascending or alphabetical descending.
 */
package app.epg3;

public enum SortOrder
{
    NONE, ALPHA_ASC, ALPHA_DESC;
}
