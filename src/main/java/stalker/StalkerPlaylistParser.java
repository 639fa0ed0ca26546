/*
 * A single class implements many unrelated callbacks. Each method casts delegate to the one type
 * it needs, so calling a method whose delegate has a different type fails with ClassCastException.
 * parse streams a Stalker response one top-level field at a time, copies every field into a
 * JSONObject, and gives the "js" field extra handling that fills channelGroups and a count through
 * StalkerJson. The other methods store a stream reference, apply a detected frame rate, set a
 * theme swatch, record a sync time, delete old history rows, or start the "pullPlaylists"
 * callable.
 */
package stalker;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.albevo.wave_iptv.entity.StalkerStreamRefEntity;
import com.albevo.wave_iptv.theme.ThemeStudioViewModel;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import account.PremiumManager;
import app.film.FilmDaoImpl;
import app.filter.ConfirmDialogListener;
import app.framerate.FramerateController;
import app.framerate.RefreshRateSetter;
import okhttp3.ResponseBody;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import pipeline.AppHolder;
import pipeline.LazyInitializer;
import app.sync3.PlaylistSyncUtils;
import app.theme2.ActionListener;
import app.theme2.ColorSwatch;
import app.theme2.SelectorChoice;
import app.theme2.ThemeConfig;
import app.theme2.ThemeOption;
import trakt.sync.DatabaseStep;
import trakt.sync.TraktSyncManager;

/**
 * Shared callback implementation; each callback casts {@code delegate} to the type it expects.
 */
public final class StalkerPlaylistParser
        implements JsonResponseReader,
        StreamRefSink,
        SuccessContinuation,
        Maps.EntryTransformer,
        OnSuccessListener,
        ActionListener,
        DatabaseStep,
        RefreshRateSetter
{
    public final Object delegate;

    public StalkerPlaylistParser(Object delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object transformEntry(Object key, Object values) {
        AppHolder appHolder = (AppHolder) delegate;
        List list = (List) (Collection) values;
        Function mapper = appHolder.mapper;
        // Guava's Lists.transform returns a lazy view, so the mapper runs on each element access
        // rather than once here.
        return Lists.transform(list, new LazyInitializer(mapper, key));
    }

    @Override
    public void accept(StalkerStreamRefEntity entity) {
        PlaylistStore snapshot = (PlaylistStore) delegate;
        // For example, contentType "vod" and contentId 42 give "vod:42". The map keeps only the
        // latest entity for a key, while every entity is also passed to pendingRefs.add.
        String key = entity.contentType + ":" + entity.contentId;
        snapshot.streamRefs.put(key, entity);
        snapshot.pendingRefs.add(entity);
    }

    /**
     * body.charStream() is called outside the try, so its exceptions are not wrapped. The delegate is
     * handed on to the StalkerJson helpers.
     */
    @Override
    public Object parse(ResponseBody body) throws IOException, PortalException {
        StalkerPlaylistParser parser = (StalkerPlaylistParser) delegate;
        Reader reader = body.charStream();
        try {
            // Reader-backed parser sharing the factory's root name table
            JsonFactory factory = StalkerJson.jsonFactory;
            try (JsonParser parser1 = factory.createParser(reader)) {
                if (parser1.nextToken() != JsonToken.START_OBJECT) {
                    throw new PortalException("Stalker response root is not an object");
                }

                JSONObject js = new JSONObject();
                ArrayList channelGroups = new ArrayList<>();
                boolean hasChannels = false;
                int total_channel_count = 0;
                Object value = null;
                // Each pass reads a field name, then moves to its value. The loop stops at the
                // root's END_OBJECT.
                while (parser1.nextToken() != JsonToken.END_OBJECT) {
                    String key = parser1.currentName();
                    JsonToken token = parser1.nextToken();
                    // An array goes to parseItemArray, which fills channelGroups and returns the
                    // count, and an empty JSONArray is stored as the value. An object supplies
                    // json, items and count through parseResponse. Any other token is parsed as a
                    // plain value with count 0.
                    if ("js".equals(key)) {
                        // Reset on each "js" field, so if the field repeats, the last occurrence
                        // wins.
                        channelGroups = new ArrayList<>();
                        if (token == JsonToken.START_ARRAY) {
                            total_channel_count = StalkerJson.parseItemArray(parser1, parser, channelGroups);
                            value = new JSONArray();
                        } else if (token == JsonToken.START_OBJECT) {
                            ConfirmDialogListener parseResponse = StalkerJson.parseResponse(parser1, parser);
                            value = (JSONObject) parseResponse.json;
                            channelGroups = (ArrayList) parseResponse.items;
                            total_channel_count = parseResponse.count;
                        } else {
                            value = StalkerJson.parseValue(parser1, token);
                            total_channel_count = 0;
                        }
                        js.put(key, value);
                        hasChannels = true;
                    } else {
                        js.put(key, StalkerJson.parseValue(parser1, token));
                    }
                }
                // Without a "js" field the value is null, channelGroups is empty and the count is
                // 0. For example, {"error":"x"} gives (js with error, null, false, [], 0).
                return hasChannels ? new ParsedResponse(js, value, true, channelGroups,
                        total_channel_count)
                        : new ParsedResponse(js, null, false, channelGroups, total_channel_count);
            }
        } catch (PortalException e) {
            throw e;
        } catch (JsonProcessingException | JSONException e) {
            throw new PortalException("Invalid Stalker JSON", e);
        }
    }

    @Override
    public void applyRefreshRate(float rate) {
        FramerateController controller = (FramerateController) delegate;
        // Rates of zero or less are ignored, and so is any rate while the estimator is off. A rate
        // of 23.976 is forwarded with the label "Estimator".
        if (rate <= 0.0F || !controller.isEstimatorEnabled()) {
            return;
        }

        controller.onFrameRateDetected("Estimator", rate);
    }

    @Override
    public void onAction(SelectorChoice item) {
        StalkerPlaylistParser outer = (StalkerPlaylistParser) delegate;
        // item.key must match a ColorSwatch constant exactly, or valueOf throws
        // IllegalArgumentException.
        ColorSwatch swatch = ColorSwatch.valueOf(item.key);
        // The view model sits two levels down: this delegate is another StalkerPlaylistParser, and
        // that one's delegate is the ThemeStudioViewModel.
        ThemeStudioViewModel viewModel = (ThemeStudioViewModel) outer.delegate;
        ThemeConfig config = viewModel.getCustomThemeState();
        // One swatch is written to all four color slots before the config is posted back.
        config.primarySwatch = swatch;
        config.menuSwatch = swatch;
        config.groupListSwatch = swatch;
        config.actionButtonSwatch = swatch;
        viewModel.customThemeLiveData.setValue(config);
        viewModel.swatchLiveData.setValue(ThemeOption.ofCustom(swatch));
        // The preset key is cleared before updateBaseTheme and refreshDirtyState run.
        viewModel.activePresetKey = null;
        viewModel.updateBaseTheme();
        viewModel.refreshDirtyState();
    }

    @Override
    public void onSuccess(Object result) {
        PremiumManager manager = (PremiumManager) this.delegate;
        HttpsCallableResult callableResult = (HttpsCallableResult) result;
        // Stores the current wall-clock time in milliseconds. The SharedPreferences apply call
        // writes it asynchronously.
        manager.prefs.edit().putLong("profileLastSync", System.currentTimeMillis()).apply();
    }

    @Override
    public Object run() {
        // Drops entries older than 30 days
        ((TraktSyncManager) delegate)
                .database
                .historyDao()
                .deleteOlderThan(System.currentTimeMillis() - 2592000000L);

        return null;
    }

    @Override
    public Task then(Object result) {
        FilmDaoImpl helper = (FilmDaoImpl) this.delegate;
        Map map = (Map) result;
        // This check runs before the callable is built, so anything it throws stops the call. The
        // map is sent unchanged as the payload.
        PlaylistSyncUtils.requireSubscription((Context) helper.database);
        map.containsKey("sessionId");
        return ((FirebaseFunctions) helper.functions).getHttpsCallable("pullPlaylists").call(map);
    }

    /**
     * Keeps only the delegate, exactly as the one-argument constructor does.
     */
    public StalkerPlaylistParser(Object delegate, String unused) {
        this.delegate = delegate;
    }
}
