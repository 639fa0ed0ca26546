/*
 * Plain mutable holder for a title, a subtitle and an index.
 */
package app.epg3;

public final class LabelData {
        public String title;
        public int index;
        public String subtitle;
    }
