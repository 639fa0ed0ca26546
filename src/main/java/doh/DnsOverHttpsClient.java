package doh;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.IDN;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Resolves host names over DNS-over-HTTPS (RFC 8484): one A and one AAAA query per lookup, each
 * sent as a GET to the provider URL with the query in the "dns" parameter. The client given to
 * the constructor is expected to reach the provider without this resolver (DnsResolver gives it
 * fixed bootstrap addresses).
 */
public final class DnsOverHttpsClient implements Dns {
    public static final String DNS_MESSAGE = "application/dns-message";
    public static final int TYPE_A = 1;
    public static final int TYPE_AAAA = 28;
    /** DNS messages are at most 65535 bytes, so a larger body is not an answer. */
    public static final int MAX_RESPONSE_SIZE = 65535;

    public final OkHttpClient client;
    public final HttpUrl url;

    public DnsOverHttpsClient(OkHttpClient client, HttpUrl url) {
        this.client = client;
        this.url = url;
    }

    /**
     * Addresses of both families, IPv4 first. One family failing is enough as long as the other
     * answers; when neither gives an address the UnknownHostException carries the failures as
     * suppressed exceptions.
     */
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        ArrayList<InetAddress> addresses = new ArrayList<>();
        ArrayList<Exception> failures = new ArrayList<>();
        for (int type : new int[]{TYPE_A, TYPE_AAAA}) {
            try {
                Response response = client.newCall(buildRequest(hostname, type)).execute();
                addresses.addAll(parseResponse(hostname, response));
            } catch (Exception e) {
                failures.add(e);
            }
        }
        if (addresses.isEmpty()) {
            UnknownHostException error = new UnknownHostException(hostname);
            for (Exception failure : failures) {
                error.addSuppressed(failure);
            }
            throw error;
        }
        return addresses;
    }

    public final Request buildRequest(String hostname, int type) {
        String query = Base64.encodeToString(encodeQuery(hostname, type),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        HttpUrl requestUrl = url.newBuilder().addQueryParameter("dns", query).build();
        return new Request.Builder().url(requestUrl).header("Accept", DNS_MESSAGE).build();
    }

    /**
     * Reads the addresses out of one provider response and closes it. A non-2xx status, a missing
     * or oversized body, or a DNS error code (NXDOMAIN, SERVFAIL ...) throws; an answer without
     * A/AAAA records gives an empty list.
     */
    public static ArrayList<InetAddress> parseResponse(String hostname, Response response) throws Exception {
        try {
            if (!response.isSuccessful()) {
                throw new IOException("response: " + response.code() + " " + response.message());
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("response: empty body");
            }
            if (body.contentLength() > MAX_RESPONSE_SIZE) {
                throw new IOException("response size exceeds limit (" + MAX_RESPONSE_SIZE + " bytes): " + body.contentLength() + " bytes");
            }
            return decodeAnswers(hostname, body.bytes());
        } finally {
            response.close();
        }
    }

    /** A query with recursion desired and id 0, as RFC 8484 recommends for caching. */
    public static byte[] encodeQuery(String hostname, int type) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeShort(out, 0);
        writeShort(out, 0x0100);
        writeShort(out, 1);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, 0);
        for (String label : IDN.toASCII(hostname).split("\\.")) {
            if (label.isEmpty()) {
                continue;
            }
            byte[] bytes = label.getBytes(StandardCharsets.US_ASCII);
            out.write(bytes.length);
            out.write(bytes, 0, bytes.length);
        }
        out.write(0);
        writeShort(out, type);
        // Class IN.
        writeShort(out, 1);
        return out.toByteArray();
    }

    public static ArrayList<InetAddress> decodeAnswers(String hostname, byte[] message) throws UnknownHostException {
        ArrayList<InetAddress> addresses = new ArrayList<>();
        try {
            ByteBuffer buffer = ByteBuffer.wrap(message);
            buffer.getShort();
            int flags = buffer.getShort() & 0xFFFF;
            int questions = buffer.getShort() & 0xFFFF;
            int answers = buffer.getShort() & 0xFFFF;
            buffer.getShort();
            buffer.getShort();
            int responseCode = flags & 0x0F;
            if (responseCode == 3) {
                throw new UnknownHostException(hostname + ": NXDOMAIN");
            }
            if (responseCode != 0) {
                throw new UnknownHostException(hostname + ": DNS error code " + responseCode);
            }
            for (int i = 0; i < questions; i++) {
                skipName(buffer);
                // Type and class.
                buffer.position(buffer.position() + 4);
            }
            for (int i = 0; i < answers; i++) {
                skipName(buffer);
                int type = buffer.getShort() & 0xFFFF;
                buffer.getShort();
                buffer.getInt();
                int length = buffer.getShort() & 0xFFFF;
                if ((type == TYPE_A && length == 4) || (type == TYPE_AAAA && length == 16)) {
                    byte[] address = new byte[length];
                    buffer.get(address);
                    addresses.add(InetAddress.getByAddress(hostname, address));
                } else {
                    // CNAME and other records are skipped; the addresses follow them.
                    buffer.position(buffer.position() + length);
                }
            }
        } catch (BufferUnderflowException | IllegalArgumentException e) {
            UnknownHostException error = new UnknownHostException(hostname + ": malformed DNS response");
            error.initCause(e);
            throw error;
        }
        return addresses;
    }

    /** Moves past a name: labels up to the zero byte, or up to a compression pointer. */
    public static void skipName(ByteBuffer buffer) {
        while (true) {
            int length = buffer.get() & 0xFF;
            if (length == 0) {
                return;
            }
            if ((length & 0xC0) == 0xC0) {
                buffer.get();
                return;
            }
            buffer.position(buffer.position() + length);
        }
    }

    public static void writeShort(ByteArrayOutputStream out, int value) {
        out.write((value >> 8) & 0xFF);
        out.write(value & 0xFF);
    }
}
