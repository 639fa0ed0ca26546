/*
 * Listener that receives a long id through onIdChanged.
 */
package account;

public interface IdListener {
    void onIdChanged(long id);
}
