package trakt.sync;

/**
 * Holds one account's ids; the field is never reassigned.
 */
public final class AccountHolder {
  public final TraktItemIds account;

  public AccountHolder(TraktItemIds account) {
    this.account = account;
  }
}
