package films.adapter;

/**
 * Type of FilmAdapter's clear-history listener. It declares no methods: the header's click
 * (ActionClickListener kind 3) reads the screen back from the listener object and asks it to
 * show the clear-history dialog.
 */
public interface PrefKeys {
}
