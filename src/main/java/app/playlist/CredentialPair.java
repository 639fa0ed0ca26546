/*
 * Immutable pair of two string values, kept in the order given to the constructor.
 */
package app.playlist;

public final class CredentialPair {
    public final String firstValue;
    public final String secondValue;

    public CredentialPair(String firstValue, String secondValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }
}
