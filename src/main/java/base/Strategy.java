package base;

/**
 * The splitting-strategy role of PinnedListStore (the copy of a splitter's strategy). Its
 * iterator(splitter, text) member takes base.ContentEntry, the splitter, which the tree doesn't
 * have yet; the member is declared here once that class exists.
 */
public interface Strategy {
}
