package t1;

import app.dao.AppDaoImpl;

import u1.b_2;
import u1.c_2;

/**
 * The emoji at one index of the metadata list held by an {@link AppDaoImpl} of kind 7.
 */
public class k {
    private final AppDaoImpl repo;
    private final int index;

    public k(AppDaoImpl repo, int index) {
        this.repo = repo;
        this.index = index;
    }

    /** This emoji's metadata item, read from the owner's list. */
    public c_2 b() {
        return ((b_2) repo.database).item(index);
    }

    public int codepointAt(int position) {
        return b().codepointAt(position);
    }
}
