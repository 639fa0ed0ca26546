package androidx.leanback.widget;

/**
 * A supertype of the merged class android.support.v4.media.e_2. No file types a value as t1_2 and
 * every @Override member of e_2 belongs to another of its interfaces, so the role's members can't
 * be told yet; they are declared here once a caller shows them.
 */
public interface t1_2 {
}
