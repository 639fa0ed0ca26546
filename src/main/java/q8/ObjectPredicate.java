/*
 * Matches an object against a condition, answering true or false.
 */
package q8;

public interface ObjectPredicate {
    boolean matches(Object o);
}
