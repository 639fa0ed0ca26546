/*
 * Holds one redeem request: product id, request id and two untyped slots. The first constructor
 * fills them with a purchase record and a validation result, the second with a JSON object and a
 * string, so readers must cast according to the constructor used.
 */
package account;

import org.json.JSONObject;

import app.history.WatchHistorySync;

import app.core.PlaylistCloner;

public final class RedeemRequest {
    public final Object purchase;
    public final Object response;

    public RedeemRequest(String productId, WatchHistorySync purchase, PlaylistCloner response, long requestId) {
        this.productId = productId;
        this.purchase = purchase;
        this.response = response;
        this.requestId = requestId;
    }

    public RedeemRequest(JSONObject purchase, String productId, String response, long requestId) {
        this.purchase = purchase;
        this.productId = productId;
        this.response = response;
        this.requestId = requestId;
    }

    public final String productId;
    public final long requestId;
}
