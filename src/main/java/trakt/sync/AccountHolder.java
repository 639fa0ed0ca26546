/*
 * Immutable holder that carries a single MediaIds value in its account field.
 */
package trakt.sync;

public final class AccountHolder {
  public final MediaIds account;

  public AccountHolder(MediaIds account) {
    this.account = account;
  }
}
