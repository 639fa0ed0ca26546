/*
 * Names the resolvers a lookup can use, each with a short string label.
 */
package dns;

public enum DnsProvider {
    SYSTEM("system"), CLOUDFLARE("cloudflare"), GOOGLE("google"), QUAD9("quad9");

    public final String label;

    DnsProvider(String label) {
        this.label = label;
    }
}
