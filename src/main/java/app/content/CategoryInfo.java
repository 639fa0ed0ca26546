package app.content;

/** Плоский контейнер информации о категории. */
public final class CategoryInfo {

    /**
     * Unset fields keep Java defaults: id 0, name null, enabled false.
     */
    public long id;
    public String name;
    public boolean enabled;
}
