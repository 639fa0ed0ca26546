/*
 * Empty base type for adapter rows, so one row list can hold several row kinds.
 */
package app.sports;

public abstract class ListItem {}
