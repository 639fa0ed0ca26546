/*
 * Pairs a status code with optional result data; ofSuccess gives code 4 with the data and
 * ofFailure gives code 1 with null.
 */
package account;

import app.core.PlaylistCloner;

public final class RedeemResult {
    public final int code;
    public final PlaylistCloner data;

    public RedeemResult(int code, PlaylistCloner data) {
        this.code = code;
        this.data = data;
    }

    public static RedeemResult ofSuccess(PlaylistCloner data) {
        return new RedeemResult(4, data);
    }

    public static RedeemResult ofFailure() {
        return new RedeemResult(1, null);
    }
}
