/*
 * Reads portal responses with a lenient Jackson streaming parser and converts them into org.json
 * values. parseResponse walks the top-level object, chooses one array as the channel list by its
 * field name, and turns each object element into a Channel through the owner's PortalClient.
 * parseValue and parseObject recurse for nested values. Every other top-level field is kept in a
 * JSONObject, and arrays there are replaced by empty ones. Long array loops check for thread
 * interruption and abort with an InterruptedIOException.
 */
package stalker;

import app.filter.ConfirmDialogListener;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class StalkerJson {
    public static final JsonFactory jsonFactory;

    static {
        // Accepts non-standard input such as comments, single quotes, unquoted names, trailing
        // commas, missing values and NaN/Infinity.
        JsonFactory factory = new JsonFactory();
        factory.enable(JsonParser.Feature.ALLOW_COMMENTS);
        factory.enable(JsonParser.Feature.ALLOW_YAML_COMMENTS);
        factory.enable(JsonParser.Feature.ALLOW_SINGLE_QUOTES);
        factory.enable(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES);
        factory.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
        factory.enable(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER);
        factory.enable(JsonParser.Feature.ALLOW_NUMERIC_LEADING_ZEROS);
        factory.enable(JsonParser.Feature.ALLOW_LEADING_DECIMAL_POINT_FOR_NUMBERS);
        factory.enable(JsonParser.Feature.ALLOW_NON_NUMERIC_NUMBERS);
        factory.enable(JsonParser.Feature.ALLOW_MISSING_VALUES);
        factory.enable(JsonParser.Feature.ALLOW_TRAILING_COMMA);
        jsonFactory = factory;
    }

    /**
     * The parser must already sit on the root START_OBJECT. A truncated body makes nextToken
     * return null, which parseValue reports as a PortalException.
     */
    public static ConfirmDialogListener parseResponse(JsonParser parser, StalkerPlaylistParser owner) throws IOException, JSONException, PortalException {
        JSONObject root = new JSONObject();
        ArrayList<Channel> channels = new ArrayList<>();
        int channelCount = 0;
        int channelArrayPriority = Integer.MAX_VALUE;
        boolean foundChannelArray = false;
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String name = parser.currentName();
            JsonToken token = parser.nextToken();
            if (token == JsonToken.START_ARRAY) {
                // Lower numbers win; the null check is needed because a switch on a null String
                // throws.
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
                // A known array replaces the chosen one when its priority is equal or better, so
                // {"genres":[...],"data":[...]} ends with data and a second "data" replaces the
                // first. An unknown array is taken only when nothing was taken yet, and any later
                // known array (priority 6 or less) replaces it.
                if (arrayPriority >= 0 ? effectivePriority <= channelArrayPriority : !foundChannelArray) {
                    channels.clear();
                    channelCount = parseItemArray(parser, owner, channels);
                    foundChannelArray = true;
                    channelArrayPriority = effectivePriority;
                } else {
                    parser.skipChildren();
                }
                // Arrays are stored empty in the root; their contents are either in channels or
                // skipped.
                root.put(name, new JSONArray());
            } else {
                root.put(name, parseValue(parser, token));
            }
        }
        return new ConfirmDialogListener(root, channels, channelCount, 13);
    }

    /**
     * The returned count includes every element, including non-objects and objects that
     * parseChannel rejects, so [object, 5, rejected object] gives 3 with one channel.
     */
    public static int parseItemArray(JsonParser parser, StalkerPlaylistParser owner, ArrayList<Channel> channels) throws IOException, JSONException, PortalException {
        int index = 0;
        while (parser.nextToken() != JsonToken.END_ARRAY) {
            // Checks the flag without clearing it, so the interrupted state stays visible to the
            // caller.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedIOException("Stalker response parsing cancelled");
            }
            Object item = parseValue(parser, parser.currentToken());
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

    /**
     * Expects the START_OBJECT token to be consumed; each name is followed by its value token.
     */
    public static JSONObject parseObject(JsonParser parser) throws IOException, JSONException, PortalException {
        JSONObject object = new JSONObject();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String name = parser.currentName();
            JsonToken token = parser.nextToken();
            object.put(name, parseValue(parser, token));
        }
        return object;
    }

    public static Object parseValue(JsonParser parser, JsonToken token) throws IOException, JSONException, PortalException {
        // A null token means the input ended early.
        if (token == null) {
            throw new PortalException("Unexpected end of Stalker JSON");
        }
        return switch (token) {
            case START_OBJECT -> parseObject(parser);
            case START_ARRAY -> {
                JSONArray array = new JSONArray();
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedIOException("Stalker response parsing cancelled");
                    }
                    array.put(parseValue(parser, parser.currentToken()));
                }
                yield array;
            }
            case VALUE_STRING -> parser.getText();
            case VALUE_NUMBER_INT -> {
                // getNumberType parses the numeric value first when needed. A value that fits
                // neither int nor long falls through to getText(), the same accessor used for
                // strings.
                yield switch (parser.getNumberType()) {
                    case INT -> parser.getIntValue();
                    case LONG -> parser.getLongValue();
                    default -> parser.getText();
                };
            }
            case VALUE_NUMBER_FLOAT -> {
                double value = parser.getDoubleValue();
                // NaN and Infinity are kept as their text because org.json's JSONObject refuses
                // non-finite doubles.
                yield Double.isNaN(value) || Double.isInfinite(value) ? parser.getText() : value;
            }
            case VALUE_TRUE -> true;
            case VALUE_FALSE -> false;
            // JSONObject.NULL keeps the key present, whereas putting a Java null would remove it;
            // missing array values also arrive here.
            case VALUE_NULL -> JSONObject.NULL;
            // Example: an embedded-object token ends parsing with a PortalException.
            default -> throw new PortalException("Unsupported token in Stalker JSON: " + token);
        };
    }
}
