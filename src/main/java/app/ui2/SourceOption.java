/*
 * One existing EPG source choice, holding a label and two names.
 */
package app.ui2;

public final class SourceOption {
    public String label;
    public String primaryName;
    public String alternateName;
}
