package stalker;

import app.filter.ConfirmDialogListener;
import enums.EnumOrdinals;

import java.io.InterruptedIOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import c6.c_2;
import z5.h_2;
import z5.k;

/**
 * Streams a Stalker response into a JSONObject, picking one array field to become the channel
 * list.
 */
public abstract class StalkerJson {
    public static final z5.d_2 jsonFactory;

    static {
        // Every lenient read feature is enabled, so comments, single quotes, unquoted names,
        // leading zeros, NaN, missing values and trailing commas parse instead of failing.
        z5.d_2 factory = new z5.d_2();
        factory.c(h_2.ALLOW_COMMENTS);
        factory.c(h_2.ALLOW_YAML_COMMENTS);
        factory.c(h_2.ALLOW_SINGLE_QUOTES);
        factory.c(h_2.ALLOW_UNQUOTED_FIELD_NAMES);
        factory.c(h_2.ALLOW_UNQUOTED_CONTROL_CHARS);
        factory.c(h_2.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER);
        factory.c(h_2.ALLOW_NUMERIC_LEADING_ZEROS);
        factory.c(h_2.ALLOW_LEADING_DECIMAL_POINT_FOR_NUMBERS);
        factory.c(h_2.ALLOW_NON_NUMERIC_NUMBERS);
        factory.c(h_2.ALLOW_MISSING_VALUES);
        factory.c(h_2.ALLOW_TRAILING_COMMA);
        jsonFactory = factory;
    }

    /**
     * Reads fields up to the closing brace, and only the best-ranked array field is parsed into
     * channels. A null token reaches parseValue and throws, so a truncated body ends in
     * PortalException.
     */
    public static ConfirmDialogListener parseResponse(c_2 parser, StalkerPlaylistParser owner) throws InterruptedIOException, JSONException, PortalException, z5.g_2 {
        JSONObject root = new JSONObject();
        ArrayList<Channel> channels = new ArrayList<>();
        int channelCount = 0;
        int channelArrayPriority = Integer.MAX_VALUE;
        boolean foundChannelArray = false;
        while (parser.s() != k.END_OBJECT) {
            String name = parser.e();
            k token = parser.s();
            if (token == k.START_ARRAY) {
                // Lower rank wins. A null or unlisted name ranks -1 here.
                int arrayPriority = name == null ? -1 : switch (name) {
                    case "data" -> 0;
                    case "items" -> 1;
                    case "channels" -> 2;
                    case "results" -> 3;
                    case "categories" -> 4;
                    case "genres" -> 5;
                    default -> -1;
                };
                // Unknown arrays rank below all known ones and are only taken while no array was parsed yet.
                int effectivePriority;
                if (arrayPriority >= 0) {
                    effectivePriority = arrayPriority;
                } else {
                    effectivePriority = 6;
                }
                // A known array replaces the current pick when its rank is equal or better, so
                // between equal names the later one wins. For example, "items" followed by "data"
                // keeps "data", and "data" followed by "items" also keeps "data".
                if (arrayPriority >= 0 ? effectivePriority <= channelArrayPriority : !foundChannelArray) {
                    // Cleared so that only the winning array's channels remain.
                    channels.clear();
                    channelCount = parseItemArray(parser, owner, channels);
                    foundChannelArray = true;
                    channelArrayPriority = effectivePriority;
                } else {
                    parser.q0();
                }
                // Array fields are always recorded as empty, and their items live only in
                // channels.
                root.put(name, new JSONArray());
            } else {
                root.put(name, parseValue(parser, token));
            }
        }
        return new ConfirmDialogListener(root, channels, channelCount, 13);
    }

    /**
     * Returns the number of elements read, including non-objects and items parseChannel rejects,
     * so each index is the element's position in the array.
     */
    public static int parseItemArray(c_2 parser, StalkerPlaylistParser owner, ArrayList<Channel> channels) throws InterruptedIOException, JSONException, PortalException {
        int index = 0;
        while (parser.s() != k.END_ARRAY) {
            // Checked per element so that a cancelled thread stops a large list promptly.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedIOException("Stalker response parsing cancelled");
            }
            Object item = parseValue(parser, parser.b);
            if (item instanceof JSONObject) {
                Channel channel = ((PortalClient) owner.delegate).parseChannel((JSONObject) item, index);
                if (channel != null) {
                    channels.add(channel);
                }
            }
            index++;
        }
        return index;
    }

    public static JSONObject parseObject(c_2 parser) throws InterruptedIOException, JSONException, PortalException {
        JSONObject object = new JSONObject();
        while (parser.s() != k.END_OBJECT) {
            String name = parser.e();
            k token = parser.s();
            object.put(name, parseValue(parser, token));
        }
        return object;
    }

    public static Object parseValue(c_2 parser, k token) throws InterruptedIOException, JSONException, PortalException {
        if (token == null) {
            throw new PortalException("Unexpected end of Stalker JSON");
        }
        return switch (token) {
            case START_OBJECT -> parseObject(parser);
            case START_ARRAY -> {
                JSONArray array = new JSONArray();
                while (parser.s() != k.END_ARRAY) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedIOException("Stalker response parsing cancelled");
                    }
                    array.put(parseValue(parser, parser.b));
                }
                yield array;
            }
            case VALUE_STRING -> parser.o();
            case VALUE_NUMBER_INT -> {
                // Make sure the numeric value is parsed before checking which number types are available.
                if (parser.z == 0) {
                    parser.W(0);
                }
                // Starts at 3. Without flag bit 1 or 2 the value falls through to o(), the same
                // accessor used for strings.
                int numberType = 3;
                if (parser.b == k.VALUE_NUMBER_INT) {
                    if ((parser.z & 1) != 0) {
                        numberType = 1;
                    } else if ((parser.z & 2) != 0) {
                        numberType = 2;
                    }
                } else {
                    numberType = (parser.z & 0x10) != 0 ? 6 : 5;
                }
                yield switch (EnumOrdinals.ordinal(numberType)) {
                    case 0 -> parser.h();
                    case 1 -> parser.l();
                    default -> parser.o();
                };
            }
            case VALUE_NUMBER_FLOAT -> {
                double value = parser.f();
                // NaN and infinite values, which the factory accepts, are returned as text because
                // org.json refuses to store them as numbers.
                yield Double.isNaN(value) || Double.isInfinite(value) ? parser.o() : value;
            }
            case VALUE_TRUE -> true;
            case VALUE_FALSE -> false;
            case VALUE_NULL -> JSONObject.NULL;
            default -> throw new PortalException("Unsupported token in Stalker JSON: " + token);
        };
    }
}
