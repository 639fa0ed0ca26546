package app.grid;

/**
 * What a grid's cards reach through their CardAdapter: the overlay that shows the grid and the
 * model it shows. A card click hands the item to the model's item listener and moves the
 * overlay's focus; the keys at the grid's edges go to the overlay.
 */
public final class CardGridCallbacks {

    public final RowGridOverlay overlay;
    public final RowGridModel model;

    /** The flag and kind that RowGridOverlay passes are read by no caller. */
    public CardGridCallbacks(RowGridOverlay overlay, RowGridModel model, boolean flag, int kind) {
        this.overlay = overlay;
        this.model = model;
    }
}
