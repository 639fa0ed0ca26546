/*
 * Turns free text such as exception messages, stack-trace dumps and short labels into shorter text
 * with credentials, addresses, URLs, quoted strings and markup replaced by placeholders. scrubText
 * bounds the input and unwraps percent-encoding. redactSecrets applies a fixed chain of regex
 * substitutions. summarizeMessage, sanitizeShortText and sanitizeStackTrace combine the two, with
 * output caps of 2048 and 256 characters and an input cap of 65536. Those three return an empty
 * string for null or empty input, while scrubText and redactSecrets expect non-null text.
 */
package app.diagnostics2;

import androidx.media3.exoplayer.hls.InflateAndConcat;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TextRedactor
{
    public static final Pattern PERCENT_ENCODING_PATTERN = Pattern.compile("(?:%[0-9a-fA-F]{2})+");
    public static final Pattern URL_PATTERN = Pattern.compile("(?i)\\b[a-z][a-z0-9+.-]{1,15}://[^\\s<>\\\"']+");
    public static final Pattern URL_STRICT_PATTERN = Pattern.compile("(?i)\\b[a-z][a-z0-9+.-]{1,15}://[^\\s<>]+");
    /**
     * Matches bare host references: an optional leading //, optional user:pass@, a dotted name
     * with an alphabetic TLD, an IPv4 quad or a bracketed IPv6 literal, and an optional port. The
     * match then takes a path, query or fragment, or it must end at whitespace, the end of the
     * text or a quote. The lookbehind stops a match from starting inside a word or right after @.
     */
    public static final Pattern HOST_PATTERN = Pattern.compile("(?i)(?<![\\p{L}\\p{N}@])(?://)?(?:[^\\s/@:]+:[^\\s/@]+@)?(?:[a-z0-9](?:[a-z0-9.-]*[a-z0-9])?\\.[a-z]{2,}|(?:\\d{1,3}\\.){3}\\d{1,3}|\\[[0-9a-f:.%]+\\])(?::\\d{1,5})?(?:[/?#][^\\s<>\\\"']*|(?=\\s|$|[\\\"']))");
    /**
     * Splits a line of the form "up to 80 chars, then N/M ·, then the rest" into the prefix and
     * the rest. The lazy quantifier makes the prefix end at the first such counter.
     */
    public static final Pattern PROGRESS_PREFIX_PATTERN = Pattern.compile("^(.{0,80}?\\p{Nd}+/\\p{Nd}+\\s*·\\s*)(.*)$");
    /**
     * Matches a whole trimmed stack frame line such as "at a.B.c(B.java:12)", or a "... 3 more"
     * line.
     */
    public static final Pattern STACK_FRAME_PATTERN = Pattern.compile("^(?:at\\s+[\\w.$]+\\([^)]*\\)|\\.\\.\\.\\s+\\d+\\s+more)\\s*$");
    public static final Pattern BEARER_PATTERN = Pattern.compile("(?i)\\b(?:bearer|basic)\\s+[a-z0-9._~+/=-]+");
    public static final Pattern JWT_PATTERN = Pattern.compile("\\beyJ[a-zA-Z0-9_-]+\\.[a-zA-Z0-9_-]+\\.[a-zA-Z0-9_-]+\\b");
    /**
     * Group 1 keeps the key name so the replacement writes key=[redacted]. The value may be
     * double-quoted or single-quoted, or it runs until whitespace, a comma, semicolon, ampersand
     * or closing brace.
     */
    public static final Pattern CREDENTIAL_PATTERN = Pattern.compile("(?i)\\b(user(?:name)?|pass(?:word)?|pwd|(?:access[_-]?|refresh[_-]?)?token|authorization|cookie|session(?:id)?|api[_-]?key|secret|signature)\\b[\\s\\\"']*[:=]\\s*(?:\\\"[^\\\"]*\\\"|'[^']*'|[^\\s,;&}]+)");
    public static final Pattern EMAIL_PATTERN = Pattern.compile("(?i)[a-z0-9.!#$%&'*+/=?^_`{|}~-]+@[a-z0-9.-]+\\.[a-z]{2,}");
    public static final Pattern MAC_ADDRESS_PATTERN = Pattern.compile("(?i)\\b(?:[a-f0-9]{2}[:-]){5}[a-f0-9]{2}\\b");
    public static final Pattern IPV4_PATTERN = Pattern.compile("(?<![\\w.])(?:\\d{1,3}\\.){3}\\d{1,3}(?![\\w.])");
    public static final Pattern IPV6_PATTERN = Pattern.compile("(?i)(?<![a-z0-9])(?:(?:[a-f0-9]{1,4}:){3,}[a-f0-9:.%]*|[a-f0-9]{0,4}::[a-f0-9:.%]*)(?![a-z0-9])");
    public static final Pattern STREAM_PATH_PATTERN = Pattern.compile("(?i)/(?:live|movie|series)/[^\\s/]+/[^\\s/]+(?:/[^\\s]*)?");
    public static final Pattern QUERY_PATTERN = Pattern.compile("\\?[^\\s\\\"'<>]+");
    /**
     * Straight single quotes count only when not touching a letter or digit on the outside, so the
     * apostrophe in "don't" does not open a quote.
     */
    public static final Pattern QUOTED_PATTERN = Pattern.compile("\\\"[^\\\"]*\\\"|“[^”]*”|«[^»]*»|‘[^’]*’|(?<![\\p{L}\\p{N}])'[^']*'(?![\\p{L}\\p{N}])");
    /**
     * Matches from a body, payload, xml, html, content or position key, or from the first raw or
     * &lt;-escaped tag, through to the end of the text, across line breaks.
     */
    public static final Pattern PAYLOAD_PATTERN = Pattern.compile("(?is)(?:\\b(?:body|payload|xml|html|content|position)\\s*[:=]|<[!?/a-z]|&lt;[!?/a-z]).*");
    public static final Pattern MARKUP_PATTERN = Pattern.compile("(?is)(?:<[!?/a-z]|&lt;[!?/a-z]).*");
    public static final Pattern LINE_NUMBER_PATTERN = Pattern.compile("(?i)\\b(?:line|column)\\s*[:=]?\\s*\\d{1,9}|@\\d{1,9}:\\d{1,9}");
    /**
     * Group 1 captures a code from 100 to 599 that follows an HTTP, status or response label.
     */
    public static final Pattern HTTP_STATUS_PATTERN = Pattern.compile("(?i)\\b(?:http(?:/\\d(?:\\.\\d)?)?|status(?:\\s+code)?|response(?:\\s+code)?)\\s*[:=]?\\s*([1-5]\\d{2})\\b");

    public static String scrubText(String text, boolean stripUrls)
    {
        int i = 0;

        // Input is capped at 16384 characters before any matching.
        String result = text.substring(0, Math.min(text.length(), 16384));

        // Percent-decoding is repeated at most three times to unwrap nested encodings
        while (i < 3)
        {
            // With stripUrls, full URLs are first cut to their host, then bare host references
            // are. Doing this on every pass also catches URLs that the previous decoding revealed.
            if (stripUrls)
            {
                result = replaceHosts(HOST_PATTERN.matcher(replaceHosts(URL_STRICT_PATTERN.matcher(result), false)), true);
            }

            Matcher matcher = PERCENT_ENCODING_PATTERN.matcher(result);

            StringBuffer buffer = new StringBuffer();

            while (matcher.find())
            {
                // If decoding throws, the whole run of escapes is replaced with "[encoded]".
                String decoded = "[encoded]";
                try
                {
                    decoded = URLDecoder.decode(matcher.group(), StandardCharsets.UTF_8.name());
                }
                catch (Exception ignored)
                {
                }

                matcher.appendReplacement(buffer, Matcher.quoteReplacement(decoded));
            }

            matcher.appendTail(buffer);

            // A pass that changes nothing ends the loop. For example, "%2541" becomes "%41" in
            // pass one and "A" in pass two, then returns in pass three unchanged.
            if (!buffer.toString().equals(result))
            {
                result = buffer.toString();
                i++;
            }
            else
            {
                // The finishing step strips URLs once more and unescapes &amp;. It then replaces
                // any whitespace-delimited token still holding a %XX sequence with "[encoded]", so
                // text encoded more deeply than three passes can undo is dropped.
                return (stripUrls ? replaceHosts(HOST_PATTERN.matcher(replaceHosts(URL_STRICT_PATTERN.matcher(result), false)), true) : result).replace("&amp;", "&").replaceAll("[^\\s]*%[0-9a-fA-F]{2}[^\\s]*", "[encoded]");

            }
        }

    // Reached after three passes that each changed the text; the same finishing steps apply.
    return (stripUrls ? replaceHosts(HOST_PATTERN.matcher(replaceHosts(URL_STRICT_PATTERN.matcher(result), false)), true) : result).replace("&amp;", "&").replaceAll("[^\\s]*%[0-9a-fA-F]{2}[^\\s]*", "[encoded]");

    }

    public static String redactSecrets(String text)
    {
        // Order matters. MAC addresses are replaced before IPv6, whose pattern would also match
        // colon-separated hex pairs. Stream paths are replaced before query strings, so
        // "/live/a/b?x=1" ends as "/[stream]".
        String authRedacted = BEARER_PATTERN.matcher(text).replaceAll("[authorization]");

        String tokensRedacted = JWT_PATTERN.matcher(authRedacted).replaceAll("[token]");

        String credentialsRedacted = CREDENTIAL_PATTERN.matcher(tokensRedacted).replaceAll("$1=[redacted]");

        String emailsRedacted = EMAIL_PATTERN.matcher(credentialsRedacted).replaceAll("[email]");

        String macsRedacted = MAC_ADDRESS_PATTERN.matcher(emailsRedacted).replaceAll("[mac]");

        String ipv4Redacted = IPV4_PATTERN.matcher(macsRedacted).replaceAll("[ip]");

        String ipv6Redacted = IPV6_PATTERN.matcher(ipv4Redacted).replaceAll("[ip]");

        // "/live/a/b/anything" becomes "/[stream]", dropping both segments and the whole tail up
        // to whitespace.
        String streamsRedacted = STREAM_PATH_PATTERN.matcher(ipv6Redacted).replaceAll("/[stream]");

        return QUERY_PATTERN.matcher(streamsRedacted).replaceAll("?[redacted]");

    }

    // Replaces every match with its host name, or "[url]" when none can be parsed
    public static String replaceHosts(Matcher matcher, boolean addScheme)
    {
        StringBuffer buffer = new StringBuffer();

        while (matcher.find())
        {
            String host = null;

            try
            {
                String candidate = matcher.group();

                if (addScheme)
                {
                    StringBuilder sb = new StringBuilder();

                    candidate = sb.append(candidate.startsWith("//") ? "https:" : "https://")
                            .append(candidate)
                            .toString();
                }

                host = URI.create(candidate).getHost();
            }
            catch (IllegalArgumentException ignored)
            {
            }

            if (host == null || host.isEmpty())
            {
                host = "[url]";
            }

            matcher.appendReplacement(buffer, Matcher.quoteReplacement(host));

        }

        matcher.appendTail(buffer);
        return buffer.toString();
    }

    public static String describeThrowable(Throwable th)
    {
        String message = "";
        if (th == null)
        {
            return "";
        }

        // The fully qualified class name is always kept, even when the message is dropped.
        String name = th.getClass().getName();

        // A RuntimeException while summarizing leaves the message empty, so only the class name is
        // returned.
        try
        {
            message = TextRedactor.summarizeMessage(th.getMessage());
        }
        catch (RuntimeException ignored)
        {
        }

        return message.isEmpty() ? name : InflateAndConcat.concat(name, ": ", message);
    }

    public static String summarizeMessage(String text)
    {
        if (text == null || text.isEmpty())
            return "";


        // URLs are not cut to hosts here because they are replaced wholesale by "[url]" further
        // down.
        String scrubbed = TextRedactor.scrubText(text, false);

        // Up to two line or column markers are taken before redaction, so they survive even when
        // the text around them is later dropped as payload or quoted text.
        Matcher matcher = LINE_NUMBER_PATTERN.matcher(scrubbed);

        StringBuilder sb = new StringBuilder();

        int i = 0;

        while (i < 2 && matcher.find())
        {
            if (sb.length() > 0)

            {
                sb.append(' ');
            }

            sb.append(matcher.group());

            i++;

        }

        String positions = sb.toString();

        Matcher statusMatcher = HTTP_STATUS_PATTERN.matcher(scrubbed);
        // Only the first HTTP status found is kept.
        String httpStatus = statusMatcher.find() ? statusMatcher.group(1) : "";

        String redacted = TextRedactor.redactSecrets(URL_PATTERN.matcher(scrubbed).replaceAll("[url]"));

        String withoutPayload = PAYLOAD_PATTERN.matcher(redacted).replaceAll("[payload omitted]");

        String summary = QUOTED_PATTERN.matcher(withoutPayload)
                .replaceAll("[quoted]")

                .replaceAll("[\\p{Cntrl}\\s]+", " ")
                .trim();

        if (!positions.isEmpty() && !summary.contains(positions))
        {
            summary = InflateAndConcat.concat(summary, " ", positions);
        }

        if (!httpStatus.isEmpty() && !summary.contains(httpStatus))
        {
            summary = InflateAndConcat.concat(summary, " HTTP ", httpStatus);
        }
        return summary.substring(0, Math.min(summary.length(), 2048));
    }


    public static String sanitizeStackTrace(String text)
    {

        String summary;
        if (text == null || text.isEmpty())
            return "";

        // Input is capped at 65536 characters, then split on CRLF, LF or CR. Limit -1 keeps empty
        // lines; they summarize to empty strings, and the final trim drops any at the ends.
        String limited = text.substring(0, Math.min(text.length(), 65536));

        StringBuilder sb = new StringBuilder();

        for (String line : limited.split("\\r\\n|[\\n\\r]", -1))
        {
            String trimmed = line.trim();

            // Stack frame lines are dropped entirely
            if (!STACK_FRAME_PATTERN.matcher(trimmed).matches())
            {
                Matcher matcher = PROGRESS_PREFIX_PATTERN.matcher(trimmed);
                // On a progress line, the prefix is summarized, and the rest goes through
                // sanitizeShortText, which cuts URLs to hosts and caps the rest at 256 characters.
                // Any other line goes untrimmed to summarizeMessage.
                summary = matcher.matches()
                        ? TextRedactor.summarizeMessage(matcher.group(1)) + " " + TextRedactor.sanitizeShortText(matcher.group(2))
                        : TextRedactor.summarizeMessage(line);
                if (sb.length() > 0)
                {
                    sb.append('\n');
                }

                sb.append(summary);
            }
        }

        return sb.toString().trim();
    }


    public static String sanitizeShortText(String text)
    {
        if (text != null && !text.isEmpty()) {
            // Input is cut to 2048 characters and scrubbed with URL stripping, so URLs become host
            // names rather than "[url]".
            String scrubbed = TextRedactor.scrubText(text.substring(0, Math.min(text.length(), 2048)), true);

            // Unlike summarizeMessage, only markup is dropped here; body or payload keys and
            // quoted strings are left as they are.
            String cleaned = MARKUP_PATTERN.matcher(TextRedactor.redactSecrets(scrubbed)).replaceAll("[payload omitted]").replaceAll("[\\p{Cntrl}\\s]+", " ").trim();
            return cleaned.substring(0, Math.min(cleaned.length(), 256));

        }
        return "";
    }
}
