package trakt.sync;

/**
 * A Trakt device code: code is what the app polls the token with; userCode and verificationUrl
 * are shown to the user.
 */
public final class DeviceCode {
    public final String code;
    public final String userCode;
    public final String verificationUrl;

    public DeviceCode(String code, String userCode, String verificationUrl) {
        this.code = code;
        this.userCode = userCode;
        this.verificationUrl = verificationUrl;
    }
}
