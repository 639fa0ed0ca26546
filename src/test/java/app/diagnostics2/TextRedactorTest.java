package app.diagnostics2;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Diagnostic and update reports carry error text only after TextRedactor has taken out what identifies the user
 * (also the EPG report's source names and exception line).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextRedactorTest {

    @Test
    public void errorMessageLosesCredentialsAndAddressesButKeepsItsStatus() {
        assertEquals("Login failed for user=[redacted] at [url] status 403", TextRedactor.summarizeMessage(
                "Login failed for user=bob@example.com at http://panel.example.com:8080/get.php?username=a&password=b status 403"));
    }

    @Test
    public void progressLinesKeepOnlyTheHost() {
        assertEquals("Source 2/5 \u00b7 a.example.com\njava.io.IOException: token=[redacted]", TextRedactor.sanitizeStackTrace(
                "Source 2/5 \u00b7 http://a.example.com/x?u=1\njava.io.IOException: token=abc\n\tat a.b.C.d(C.java:10)\n\t... 3 more"));
    }

    @Test
    public void positionAndHttpStatusSurviveThePayloadCut() {
        assertEquals("Parse error [payload omitted] line 40",
                TextRedactor.summarizeMessage("Parse error body: <tv><programme/> at line 40"));
        assertEquals("Upstream failed: [payload omitted] HTTP 503",
                TextRedactor.summarizeMessage("Upstream failed: <html><title>HTTP 503</title></html>"));
    }

    @Test
    public void encodedTextIsUnwrappedThreeTimesAtMost() {
        assertEquals("a b", TextRedactor.summarizeMessage("a%2520b"));
        assertEquals("id [encoded]", TextRedactor.summarizeMessage("id %25252541"));
    }

    @Test
    public void deviceIdentifiersAndStreamPathsAreMasked() {
        assertEquals("device [mac] ip [ip]", TextRedactor.summarizeMessage("device 00:1a:2b:3c:4d:5e ip 192.168.1.20"));
        assertEquals("open /[stream] failed", TextRedactor.summarizeMessage("open /movie/john/pw123/55.mkv failed"));
    }

    @Test
    public void headersTokensMailIpv6AndQuotedTextAreMasked() {
        assertEquals("sent [authorization] then [token] for [email]", TextRedactor.summarizeMessage(
                "sent Bearer abc.DEF-123 then eyJhbGciOi.eyJzdWIiOiIx.c2lnbmF0dXJl for bob@example.com"));
        assertEquals("box via [ip]", TextRedactor.summarizeMessage("box via fe80::1ff:fe23:4567:890a"));
        assertEquals("channel [quoted] not found", TextRedactor.summarizeMessage("channel \"My Home Cam\" not found"));
    }

    @Test
    public void sourceNameKeepsOnlyTheHostAndCutsMarkup() {
        assertEquals("panel.example.com", TextRedactor.sanitizeShortText("http://bob:secret@panel.example.com:8080/xmltv.php?password=x"));
        assertEquals("Guide [payload omitted]", TextRedactor.sanitizeShortText("Guide <b>bold</b> rest"));
    }

    @Test
    public void exceptionLineNamesTheClassAndAddsOnlyAMessageLeft() {
        assertEquals("java.io.IOException: token=[redacted]", TextRedactor.describeThrowable(new IOException("token=abc")));
        assertEquals("java.io.IOException", TextRedactor.describeThrowable(new IOException((String) null)));
    }
}
