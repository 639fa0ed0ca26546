/*
 * Holds one request's settings: a kind code, URL, profile name and header map, all stored as given
 * and never reassigned.
 */
package app.ratings;

import java.util.HashMap;

public final class RequestParams {
    public final int kind;
    public final String profileName;
    public final String url;
    public final HashMap headers;

    public RequestParams(int kind, String url, String profileName, HashMap headers) {
        this.kind = kind;
        this.url = url;
        this.profileName = profileName;
        this.headers = headers;
    }

}
