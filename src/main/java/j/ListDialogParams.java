package j;

/**
 * State of an alert dialog's list parameters that ColorOptionAdapter's multi-choice mode reads:
 * checkedItems the rows that start checked (null when none), indexed by position.
 */
public final class ListDialogParams {
    public boolean[] checkedItems;
}
