package films.adapter;

/**
 * Type of FilmAdapter's item-click listener. It declares no methods: an item's click
 * (ClickHandler2 kind 20) reads the screen back from the listener object and opens the item.
 */
public interface CacheHealth {
}
