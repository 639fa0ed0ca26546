package app.common.media;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.MimeTypes;
import androidx.media3.container.NalUnitUtil;
import androidx.media3.container.ParsableNalUnitBitArray;

import app.playback.PlaybackParams;

import com.albevo.wave_iptv.MainActivity2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers shared by the player (frame rate and field order read from the codec
 * initialization data), the live player launch, the EPG, the sports guide and the PrivaVia library
 * pages (records given as JSON).
 */
public final class MediaUtils {

    private MediaUtils() {
    }

    // region Codec initialization data

    /**
     * Scan type read from the sequence parameter set: 1 progressive, 2 interlaced, 0 unknown (no
     * SPS found, or a codec other than H.264/H.265).
     */
    public static int getFieldOrder(@Nullable String sampleMimeType, @Nullable List<byte[]> initializationData) {
        if (initializationData == null || sampleMimeType == null) {
            return 0;
        }
        boolean avc = MimeTypes.VIDEO_H264.equals(sampleMimeType);
        boolean hevc = MimeTypes.VIDEO_H265.equals(sampleMimeType);
        if (!avc && !hevc) {
            return 0;
        }
        for (byte[] data : initializationData) {
            if (data == null) continue;
            for (int[] nal : nalUnits(data)) {
                int offset = nal[0];
                int limit = nal[1];
                if (limit - offset < 2) continue;
                try {
                    if (avc && (data[offset] & 0x1F) == NalUnitUtil.H264_NAL_UNIT_TYPE_SPS) {
                        NalUnitUtil.SpsData sps = NalUnitUtil.parseSpsNalUnit(data, offset, limit);
                        return sps.frameMbsOnlyFlag ? 1 : 2;
                    }
                    if (hevc && ((data[offset] >> 1) & 0x3F) == NalUnitUtil.H265_NAL_UNIT_TYPE_SPS) {
                        NalUnitUtil.H265SpsData sps = NalUnitUtil.parseH265SpsNalUnit(data, offset, limit, null);
                        int[] constraints = sps.profileTierLevel.constraintBytes;
                        if (constraints == null || constraints.length == 0) return 0;
                        // general_progressive_source_flag and general_interlaced_source_flag are
                        // the two top bits of the first constraint byte.
                        boolean progressive = (constraints[0] & 0x80) != 0;
                        boolean interlaced = (constraints[0] & 0x40) != 0;
                        if (interlaced && !progressive) return 2;
                        if (progressive && !interlaced) return 1;
                        return 0;
                    }
                } catch (RuntimeException malformed) {
                    // a truncated or malformed parameter set tells nothing
                }
            }
        }
        return 0;
    }

    /**
     * Frame rate from the timing info of the parameter sets (H.264 SPS VUI, H.265 VPS), or 0 when
     * the stream carries none.
     */
    public static float getFrameRate(@Nullable String sampleMimeType, @Nullable List<byte[]> initializationData) {
        if (initializationData == null || sampleMimeType == null) {
            return 0f;
        }
        boolean avc = MimeTypes.VIDEO_H264.equals(sampleMimeType);
        boolean hevc = MimeTypes.VIDEO_H265.equals(sampleMimeType);
        if (!avc && !hevc) {
            return 0f;
        }
        for (byte[] data : initializationData) {
            if (data == null) continue;
            for (int[] nal : nalUnits(data)) {
                int offset = nal[0];
                int limit = nal[1];
                if (limit - offset < 2) continue;
                try {
                    float fps = 0f;
                    if (avc && (data[offset] & 0x1F) == NalUnitUtil.H264_NAL_UNIT_TYPE_SPS) {
                        fps = readH264FrameRate(data, offset, limit);
                    } else if (hevc && ((data[offset] >> 1) & 0x3F) == NalUnitUtil.H265_NAL_UNIT_TYPE_VPS) {
                        fps = readH265VpsFrameRate(data, offset, limit);
                    }
                    if (fps > 0f && !Float.isInfinite(fps)) {
                        return fps;
                    }
                } catch (RuntimeException malformed) {
                    // a truncated or malformed parameter set tells nothing
                }
            }
        }
        return 0f;
    }

    /**
     * Each NAL unit of the buffer as {offset of its header, limit}. A buffer without start codes
     * is taken as one NAL unit.
     */
    private static List<int[]> nalUnits(byte[] data) {
        ArrayList<int[]> units = new ArrayList<>();
        boolean[] prefixFlags = new boolean[3];
        int start = NalUnitUtil.findNalUnit(data, 0, data.length, prefixFlags);
        if (start >= data.length) {
            units.add(new int[] {0, data.length});
            return units;
        }
        while (start < data.length) {
            int headerOffset = start + 3;
            NalUnitUtil.clearPrefixFlags(prefixFlags);
            int next = NalUnitUtil.findNalUnit(data, headerOffset, data.length, prefixFlags);
            if (headerOffset < next) {
                units.add(new int[] {headerOffset, next});
            }
            start = next;
        }
        return units;
    }

    private static long readUnsigned32(ParsableNalUnitBitArray bits) {
        return ((long) bits.readBits(16) << 16) | bits.readBits(16);
    }

    /** fps = time_scale / (2 * num_units_in_tick) from the SPS VUI timing info. */
    private static float readH264FrameRate(byte[] data, int offset, int limit) {
        ParsableNalUnitBitArray bits = new ParsableNalUnitBitArray(data, offset + 1, limit);
        int profileIdc = bits.readBits(8);
        bits.skipBits(16); // constraint flags, level_idc
        bits.readUnsignedExpGolombCodedInt(); // seq_parameter_set_id
        if (profileIdc == 100 || profileIdc == 110 || profileIdc == 122 || profileIdc == 244
                || profileIdc == 44 || profileIdc == 83 || profileIdc == 86 || profileIdc == 118
                || profileIdc == 128 || profileIdc == 138 || profileIdc == 139 || profileIdc == 134
                || profileIdc == 135) {
            int chromaFormatIdc = bits.readUnsignedExpGolombCodedInt();
            if (chromaFormatIdc == 3) {
                bits.skipBit(); // separate_colour_plane_flag
            }
            bits.readUnsignedExpGolombCodedInt(); // bit_depth_luma_minus8
            bits.readUnsignedExpGolombCodedInt(); // bit_depth_chroma_minus8
            bits.skipBit(); // qpprime_y_zero_transform_bypass_flag
            if (bits.readBit()) { // seq_scaling_matrix_present_flag
                int count = chromaFormatIdc != 3 ? 8 : 12;
                for (int i = 0; i < count; i++) {
                    if (bits.readBit()) {
                        skipScalingList(bits, i < 6 ? 16 : 64);
                    }
                }
            }
        }
        bits.readUnsignedExpGolombCodedInt(); // log2_max_frame_num_minus4
        int picOrderCntType = bits.readUnsignedExpGolombCodedInt();
        if (picOrderCntType == 0) {
            bits.readUnsignedExpGolombCodedInt(); // log2_max_pic_order_cnt_lsb_minus4
        } else if (picOrderCntType == 1) {
            bits.skipBit(); // delta_pic_order_always_zero_flag
            bits.readSignedExpGolombCodedInt(); // offset_for_non_ref_pic
            bits.readSignedExpGolombCodedInt(); // offset_for_top_to_bottom_field
            int cycle = bits.readUnsignedExpGolombCodedInt();
            for (int i = 0; i < cycle; i++) {
                bits.readSignedExpGolombCodedInt();
            }
        }
        bits.readUnsignedExpGolombCodedInt(); // max_num_ref_frames
        bits.skipBit(); // gaps_in_frame_num_value_allowed_flag
        bits.readUnsignedExpGolombCodedInt(); // pic_width_in_mbs_minus1
        bits.readUnsignedExpGolombCodedInt(); // pic_height_in_map_units_minus1
        if (!bits.readBit()) { // frame_mbs_only_flag
            bits.skipBit(); // mb_adaptive_frame_field_flag
        }
        bits.skipBit(); // direct_8x8_inference_flag
        if (bits.readBit()) { // frame_cropping_flag
            for (int i = 0; i < 4; i++) {
                bits.readUnsignedExpGolombCodedInt();
            }
        }
        if (!bits.readBit()) { // vui_parameters_present_flag
            return 0f;
        }
        if (bits.readBit()) { // aspect_ratio_info_present_flag
            if (bits.readBits(8) == NalUnitUtil.EXTENDED_SAR) {
                bits.skipBits(32);
            }
        }
        if (bits.readBit()) { // overscan_info_present_flag
            bits.skipBit();
        }
        if (bits.readBit()) { // video_signal_type_present_flag
            bits.skipBits(4); // video_format, video_full_range_flag
            if (bits.readBit()) { // colour_description_present_flag
                bits.skipBits(24);
            }
        }
        if (bits.readBit()) { // chroma_loc_info_present_flag
            bits.readUnsignedExpGolombCodedInt();
            bits.readUnsignedExpGolombCodedInt();
        }
        if (!bits.readBit()) { // timing_info_present_flag
            return 0f;
        }
        long numUnitsInTick = readUnsigned32(bits);
        long timeScale = readUnsigned32(bits);
        if (numUnitsInTick <= 0 || timeScale <= 0) {
            return 0f;
        }
        return (float) (timeScale / (2.0 * numUnitsInTick));
    }

    private static void skipScalingList(ParsableNalUnitBitArray bits, int size) {
        int lastScale = 8;
        int nextScale = 8;
        for (int i = 0; i < size; i++) {
            if (nextScale != 0) {
                int deltaScale = bits.readSignedExpGolombCodedInt();
                nextScale = (lastScale + deltaScale + 256) % 256;
            }
            lastScale = nextScale == 0 ? lastScale : nextScale;
        }
    }

    /** fps = vps_time_scale / vps_num_units_in_tick from the VPS timing info. */
    private static float readH265VpsFrameRate(byte[] data, int offset, int limit) {
        // Two header bytes precede the payload.
        ParsableNalUnitBitArray bits = new ParsableNalUnitBitArray(data, offset + 2, limit);
        bits.skipBits(4); // vps_video_parameter_set_id
        bits.skipBits(2); // vps_base_layer_internal_flag, vps_base_layer_available_flag
        bits.skipBits(6); // vps_max_layers_minus1
        int maxSubLayersMinus1 = bits.readBits(3);
        bits.skipBit(); // vps_temporal_id_nesting_flag
        bits.skipBits(16); // vps_reserved_0xffff_16bits
        // profile_tier_level(1, maxSubLayersMinus1)
        bits.skipBits(88); // general profile space .. general_inbld/reserved flag
        bits.skipBits(8); // general_level_idc
        boolean[] profilePresent = new boolean[maxSubLayersMinus1];
        boolean[] levelPresent = new boolean[maxSubLayersMinus1];
        for (int i = 0; i < maxSubLayersMinus1; i++) {
            profilePresent[i] = bits.readBit();
            levelPresent[i] = bits.readBit();
        }
        if (maxSubLayersMinus1 > 0) {
            bits.skipBits(2 * (8 - maxSubLayersMinus1));
        }
        for (int i = 0; i < maxSubLayersMinus1; i++) {
            if (profilePresent[i]) bits.skipBits(88);
            if (levelPresent[i]) bits.skipBits(8);
        }
        boolean subLayerOrderingInfoPresent = bits.readBit();
        for (int i = subLayerOrderingInfoPresent ? 0 : maxSubLayersMinus1; i <= maxSubLayersMinus1; i++) {
            bits.readUnsignedExpGolombCodedInt(); // vps_max_dec_pic_buffering_minus1
            bits.readUnsignedExpGolombCodedInt(); // vps_max_num_reorder_pics
            bits.readUnsignedExpGolombCodedInt(); // vps_max_latency_increase_plus1
        }
        int maxLayerId = bits.readBits(6);
        int numLayerSetsMinus1 = bits.readUnsignedExpGolombCodedInt();
        for (int i = 1; i <= numLayerSetsMinus1; i++) {
            bits.skipBits(maxLayerId + 1); // layer_id_included_flag
        }
        if (!bits.readBit()) { // vps_timing_info_present_flag
            return 0f;
        }
        long numUnitsInTick = readUnsigned32(bits);
        long timeScale = readUnsigned32(bits);
        if (numUnitsInTick <= 0 || timeScale <= 0) {
            return 0f;
        }
        return (float) ((double) timeScale / numUnitsInTick);
    }

    // endregion

    // region Playback

    /**
     * A stop at or above 80 percent (up to 100) is one the sync service counts as watched and
     * answers with "scrobble"; below that it answers "pause". NaN and out-of-range values fail.
     */
    public static boolean isValidPercent(double progress) {
        return !Double.isNaN(progress) && progress >= 80.0 && progress <= 100.0;
    }

    /**
     * The intent that opens the live TV host (MainActivity2, the EPG with its player) for the
     * given playback parameters. backToSearchResults is carried as returnToSearchResultsOnBack.
     */
    @NonNull
    public static Intent buildEpgIntent(@NonNull Context context, @NonNull PlaybackParams params, boolean backToSearchResults) {
        Intent intent = new Intent(context, MainActivity2.class);
        params.writeToIntent(intent);
        intent.putExtra("returnToSearchResultsOnBack", backToSearchResults);
        return intent;
    }

    // endregion

    // region EPG and sports

    /**
     * XMLTV time ("yyyyMMddHHmmss Z") in epoch milliseconds. Null, blank or unparseable text gives
     * 0.
     */
    public static long parseTimestamp(@Nullable String raw) {
        if (TextUtils.isEmpty(raw) || raw.trim().isEmpty()) {
            return 0L;
        }
        try {
            // A new formatter per call, since SimpleDateFormat is not thread-safe; the offset in
            // the text decides the instant.
            DateFormat parser = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = parser.parse(raw.trim());
            return date != null ? date.getTime() : 0L;
        } catch (Exception unparsed) {
            return 0L;
        }
    }

    /**
     * Whether the provider is among the enabled provider ids (compared trimmed, ignoring case).
     * The settings hold no per-league provider choice, so the league does not narrow it.
     */
    public static boolean isProviderEnabled(@Nullable String providerName, @Nullable String league, @Nullable Set<String> enabledProviders) {
        if (providerName == null || enabledProviders == null) {
            return false;
        }
        String wanted = providerName.trim();
        for (String provider : enabledProviders) {
            if (provider != null && provider.trim().equalsIgnoreCase(wanted)) {
                return true;
            }
        }
        return false;
    }

    // endregion

    // region Library records (JSON)

    private static final String[] NESTED_MEDIA_KEYS = {"movie", "show", "episode", "season", "person", "list"};
    private static final String[] RESULT_ARRAY_KEYS = {"results", "items", "journal", "lists", "people", "events"};

    /**
     * The first of the keys whose value is a non-blank string or a number, trimmed; "" when none
     * is. Arrays, objects and JSON null are skipped.
     */
    @NonNull
    public static String firstNonBlankString(@NonNull JSONObject object, @NonNull String... keys) {
        for (String key : keys) {
            Object value = object.opt(key);
            if (value instanceof String || value instanceof Number) {
                String text = String.valueOf(value).trim();
                if (!text.isEmpty() && !"null".equals(text)) {
                    return text;
                }
            }
        }
        return "";
    }

    /**
     * The media object a record wraps ({"type":"movie","movie":{...}}), copied with its media_type
     * set; a record that wraps nothing is returned as it is.
     */
    @NonNull
    public static JSONObject withMediaType(@NonNull JSONObject item) {
        String type = firstNonBlankString(item, "type", "media_type", "mediatype");
        JSONObject inner = type.isEmpty() ? null : item.optJSONObject(type);
        if (inner == null) {
            for (String key : NESTED_MEDIA_KEYS) {
                inner = item.optJSONObject(key);
                if (inner != null) {
                    type = key;
                    break;
                }
            }
        }
        if (inner == null) {
            return item;
        }
        JSONObject copy = new JSONObject();
        try {
            for (Iterator<String> it = inner.keys(); it.hasNext(); ) {
                String key = it.next();
                copy.put(key, inner.opt(key));
            }
            if (firstNonBlankString(copy, "media_type").isEmpty()) {
                copy.put("media_type", type);
            }
        } catch (org.json.JSONException e) {
            return inner;
        }
        return copy;
    }

    /** The record's title or name, from the record or else from the media it wraps; "" when none. */
    @NonNull
    public static String getTitle(@NonNull JSONObject item) {
        String title = firstNonBlankString(item, "title", "name");
        if (title.isEmpty()) {
            JSONObject media = withMediaType(item);
            if (media != item) {
                title = firstNonBlankString(media, "title", "name");
            }
        }
        return title;
    }

    /** The record's own id, else the first of its ids (trakt, tmdb, slug, imdb, tvdb); "" when none. */
    @NonNull
    public static String getId(@NonNull JSONObject item) {
        String id = firstNonBlankString(item, "id");
        if (id.isEmpty()) {
            JSONObject ids = item.optJSONObject("ids");
            if (ids != null) {
                id = firstNonBlankString(ids, "trakt", "tmdb", "slug", "imdb", "tvdb");
            }
        }
        return id;
    }

    /**
     * A key naming the record: "type:id" of the media it wraps (just the id when it has no type).
     * A record without any id is keyed by its whole JSON text, so distinct records stay distinct.
     */
    @NonNull
    public static String buildKey(@NonNull JSONObject item) {
        JSONObject media = withMediaType(item);
        String id = getId(item);
        if (id.isEmpty() && media != item) {
            id = getId(media);
        }
        if (id.isEmpty()) {
            return item.toString();
        }
        String type = firstNonBlankString(media, "media_type", "type", "mediatype");
        return type.isEmpty() ? id : type + ":" + id;
    }

    /** Key used to drop repeated records of a page; see {@link #buildKey}. */
    @NonNull
    public static String itemKey(@NonNull JSONObject item) {
        return buildKey(item);
    }

    /** Key used to drop repeated records of a page window; see {@link #buildKey}. */
    @NonNull
    public static String dedupKey(@NonNull JSONObject item) {
        return buildKey(item);
    }

    /**
     * The records of a response: the objects of its first array among results, items, journal,
     * lists, people and events. Entries that are not objects are skipped; no array gives an empty
     * list.
     */
    @NonNull
    public static ArrayList<JSONObject> extractResults(@NonNull JSONObject response) {
        ArrayList<JSONObject> records = new ArrayList<>();
        for (String key : RESULT_ARRAY_KEYS) {
            JSONArray array = response.optJSONArray(key);
            if (array == null) continue;
            for (int i = 0; i < array.length(); i++) {
                JSONObject record = array.optJSONObject(i);
                if (record != null) {
                    records.add(record);
                }
            }
            break;
        }
        return records;
    }

    /** Same as {@link #extractResults}. */
    @NonNull
    public static ArrayList<JSONObject> parseItems(@NonNull JSONObject response) {
        return extractResults(response);
    }

    // endregion
}
