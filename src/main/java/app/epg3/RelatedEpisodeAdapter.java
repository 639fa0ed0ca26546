/*
 * RecyclerView adapter for the list of related episodes in the video player. updateEpisodes turns
 * episode entities and their progress records into immutable RelatedEpisodeItem rows, keeps stable
 * ids across updates by looking them up by key, and dispatches a DiffUtil result. Binding fills
 * the labels, the current-episode marker, the watched badge and a per-mille progress bar, and
 * loads thumbnails with Glide. Style and progress changes can arrive as payloads for a partial
 * rebind. Each holder caches its last image URL and theme colors, so unchanged thumbnails are not
 * reloaded.
 */
package app.epg3;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.exoplayer.hls.InflateAndConcat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import app.clicks.ActionClickListener;
import app.core.AppUtils;
import app.core.StringUtils;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import app.theme2.ThemeHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import androidx.core.content.ContextCompat;
import androidx.appcompat.view.ContextThemeWrapper;

public final class RelatedEpisodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

/**
 * Payload tokens compared by identity in the partial bind; any other payload forces a full bind.
 */
public static final Object PAYLOAD_STYLE = new Object();
public static final Object PAYLOAD_PROGRESS = new Object();

public final VideoPlayerActivity host;
public final VideoPlayerActivity activity;
public ContextThemeWrapper themedContext;

/**
 * items is replaced wholesale on each update and exposed as unmodifiable. stableIds maps each
 * stable key to the id it was given, and nextStableId only grows, so a retired id is never handed
 * out again.
 */
public List<RelatedEpisodeItem> items = Collections.emptyList();
public Map<EntityKey, Long> stableIds = Collections.emptyMap();
public long nextStableId;
/**
 * -1 means no entry matched the current episode.
 */
public int currentIndex = -1;

public RelatedEpisodeAdapter(VideoPlayerActivity activity, VideoPlayerActivity host) {
this.activity = activity;
this.themedContext = ThemeHelper.createThemedContext(activity);
this.host = host;
setHasStableIds(true);
}

public static String extractUrl(String value) {
if (value == null) {
return null;
}
String normalized = value.replace("\\/", "/").replace("[", "").replace("]", "").replace("\"", "").trim();
if (normalized.contains(",")) {
for (String part : normalized.split(",")) {
String candidate = part == null ? "" : part.trim();
if (candidate.startsWith("http://") || candidate.startsWith("https://")) {
return candidate;
}
}
}
// If no comma part qualifies, the whole string is checked as one URL.
if (normalized.startsWith("http://") || normalized.startsWith("https://")) {
return normalized;
}
return null;
}

public void updateEpisodes(ArrayList<EpisodeEntity> episodes,
EpisodeEntity current,
String fallbackImage,
HashMap<String, EpisodeProgressEntity> progressByEpisode) {
// oldItems is captured before the fields are replaced, so DiffUtil compares the previous rows with
// the new ones.
List<RelatedEpisodeItem> oldItems = items;
ArrayList<RelatedEpisodeItem> freshItems = new ArrayList<>();
Map<EntityKey, Long> freshStableIds = new HashMap<>();
int nextCurrent = -1;
HashMap<String, Integer> keyCounts = new HashMap<>();
EntityKey currentKey = EntityKey.fromEntity(current);
String fallback = extractUrl(fallbackImage);

for (EpisodeEntity episode : episodes) {
if (episode == null) {
continue;
}
EntityKey key = EntityKey.fromEntity(episode);
boolean isCurrent = currentKey != null && currentKey.equals(key);
// Only the first entry equal to the current episode becomes currentIndex, though every equal entry
// is flagged current.
if (isCurrent && nextCurrent == -1) {
nextCurrent = freshItems.size();
}
// keyCounts is new for each update and shared by all fromCounted calls in this loop. The resulting
// key is looked up in the previous map, so a row keeps its id while its stable key recurs, and a
// new key takes the next counter value.
EntityKey stableKey = EntityKey.fromCounted(key, keyCounts);
Long stableId = stableIds.get(stableKey);
if (stableId == null) {
stableId = nextStableId++;
}
freshStableIds.put(stableKey, stableId);
EpisodeProgressEntity progress = progressByEpisode != null ? progressByEpisode.get(episode.episodeKey) : null;
String numberText = String.format(Locale.getDefault(), activity.getString(R.string.episode_number_format), episode.seasonNumber, episode.episodeNumber);
String titleText = !TextUtils.isEmpty(episode.title) ? episode.title : numberText;
String imageUrl = extractUrl(episode.thumbnail);
// A missing or non-http thumbnail falls back to the extracted fallback image, which may itself be
// null.
if (imageUrl == null) {
imageUrl = fallback;
}
long progressValue = progress != null ? progress.getProgress() : 0;
long durationValue = progress != null ? progress.getDuration() : 0;
// Example: progress 2700 of 3000 gives 0.9, which counts as watched with a threshold of 90. An
// explicit watched flag wins regardless of the numbers.
boolean watched = progress != null
&& (progress.isWatched()
|| (durationValue > 0 && progressValue > 0
&& ((float) progressValue / durationValue) >= (StringUtils.getWatchedThreshold(activity) / 100.0f)));
boolean showWatchedBadge = watched && StringUtils.isWatchedBadgeEnabled(activity);
int stableProgressValue = -1;
// The bar value is per mille and capped at the duration: 1500 of 3000 gives 500, and 3500 of 3000
// gives 1000. Watched rows and unknown progress stay at -1, which hides the bar.
if (progressValue > 0 && durationValue > 0 && !watched) {
stableProgressValue = (int) (Math.min(progressValue, durationValue) * 1000.0 / durationValue);
}
freshItems.add(new RelatedEpisodeItem(episode, stableKey, stableId, numberText, titleText, imageUrl,
isCurrent, watched, showWatchedBadge, stableProgressValue,
AppUtils.getTextSizeId(activity)));
}

// Moves are detected. The diff is computed before items is swapped and dispatched only after, so
// the adapter already reports the new list when RecyclerView applies the updates.
DiffUtil.DiffResult diff = DiffUtil.calculateDiff(
new RelatedOrPlaylistDiffCallback(oldItems, freshItems, 0), true);
items = Collections.unmodifiableList(freshItems);
stableIds = freshStableIds;
currentIndex = nextCurrent;
diff.dispatchUpdatesTo(this);
}

@Override
public int getItemCount() {
return items.size();
}

@Override
public long getItemId(int position) {
// Positions outside the list yield NO_ID instead of throwing.
return position >= 0 && position < items.size()
? items.get(position).stableId
: RecyclerView.NO_ID;
}

@Override
public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
View view = InflateAndConcat.inflate(parent, R.layout.player_related_episode_item, parent, false);
RelatedEpisodeViewHolder holder = new RelatedEpisodeViewHolder(view);
// Listeners are set once per holder here, not on each bind.
holder.itemView.setOnClickListener(new ActionClickListener(this, holder, 29));
holder.itemView.setOnFocusChangeListener(new HolderFocusChangeListener(holder, 2));
return holder;
}

@Override
public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
bindItem((RelatedEpisodeViewHolder) holder, position);
}

public void bindItem(RelatedEpisodeViewHolder holder, int position) {
applyStyle(holder);
holder.titleLabel.setSelected(holder.itemView.hasFocus());
holder.focusScaler.refresh();
bindContent(holder, items.get(position));
// A full bind allows the crossfade, but loadThumbnail still skips the load when the URL and colors
// are unchanged.
loadThumbnail(holder, items.get(position), true);
}

@Override
public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
RelatedEpisodeViewHolder typed = (RelatedEpisodeViewHolder) holder;
if (payloads.isEmpty()) {
bindItem(typed, position);
return;
}

// Partial binding is used only if every payload is one of the two tokens; any other object falls
// back to a full bind.
for (Object payload : payloads) {
if (payload != PAYLOAD_STYLE && payload != PAYLOAD_PROGRESS) {
bindItem(typed, position);
return;
}
}

boolean styleChanged = payloads.contains(PAYLOAD_STYLE);
if (styleChanged) {
applyStyle(typed);
}
bindContent(typed, items.get(position));
// When the style changed, the thumbnail load runs without animation. With only a progress change,
// the crossfade stays allowed, but the cached URL and colors usually skip the load.
loadThumbnail(typed, items.get(position), !styleChanged);
}

@Override
public void onViewRecycled(RecyclerView.ViewHolder holder) {
RelatedEpisodeViewHolder typed = (RelatedEpisodeViewHolder) holder;
// Cancelling the Glide request and clearing the cache fields keeps a recycled holder from showing
// the old image and forces the next loadThumbnail call to load.
Glide.with(activity.getApplicationContext()).clear(typed.image);
typed.highlighted = false;
typed.episodeId = null;
typed.focusScaler.resetScale();
typed.titleLabel.setSelected(false);
super.onViewRecycled(typed);
}

public void applyStyle(RelatedEpisodeViewHolder holder) {
// Colors are resolved from themedContext on every call, so a replaced themedContext takes effect
// on the next style bind.
int accent = ThemeHelper.resolveColorAttr(R.attr.waveColorAccent, themedContext);
int textPrimary = ThemeHelper.resolveColorAttr(R.attr.waveColorTextPrimary, themedContext);
int glow = ThemeHelper.resolveColorAttr(R.attr.waveColorAccentGlow, themedContext);
holder.itemView.setBackground(ContextCompat.getDrawable(themedContext, R.drawable.player_related_episode_background));
holder.currentIndicator.setBackgroundColor(accent);
holder.numberLabel.setTextColor(accent);
holder.titleLabel.setTextColor(textPrimary);
holder.watchedBadge.setTextColor(textPrimary);
holder.watchedBadge.setBackground(ContextCompat.getDrawable(themedContext, R.drawable.player_related_watched_badge_outline));
holder.progressBar.setProgressTintList(ColorStateList.valueOf(accent));
holder.progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(glow));
}

public void bindContent(RelatedEpisodeViewHolder holder, RelatedEpisodeItem item) {
TextView numberLabel = holder.numberLabel;
TextView titleLabel = holder.titleLabel;
ProgressBar progressBar = holder.progressBar;
String numberText = item.numberText;
String titleText = item.title;
int progressValue = item.progress;
// Text is set only when it differs, so a rebind for progress leaves unchanged labels untouched.
if (!TextUtils.equals(numberLabel.getText(), numberText)) {
numberLabel.setText(item.numberText);
}
if (!TextUtils.equals(titleLabel.getText(), titleText)) {
titleLabel.setText(titleText);
}
int textSizeId = AppUtils.getTextSizeId(activity);
AppUtils.applyScaledTextSize(numberLabel, textSizeId, 4);
AppUtils.applyScaledTextSize(titleLabel, textSizeId, 3);
holder.currentIndicator.setVisibility(item.current ? View.VISIBLE : View.GONE);
holder.watchedBadge.setVisibility(item.watchedBadge ? View.VISIBLE : View.GONE);
// Max 1000 matches the per-mille values from updateEpisodes; Math.max keeps the hidden -1 from
// reaching setProgress.
progressBar.setMax(1000);
progressBar.setProgress(Math.max(0, progressValue));
progressBar.setVisibility(progressValue >= 0 ? View.VISIBLE : View.GONE);
holder.image.setAlpha(item.watched ? 0.72f : 1.0f);
}

public void loadThumbnail(RelatedEpisodeViewHolder holder, RelatedEpisodeItem item, boolean styleStatic) {
ImageView imageView = holder.image;
String imageUrl = item.imageUrl;
int bg = ThemeHelper.resolveColorAttr(R.attr.waveColorGlassBackground, themedContext);
int shadow = ThemeHelper.resolveColorAttr(R.attr.waveColorAccentGlow, themedContext);
// highlighted, episodeId, position and duration act here as a cache of the last load: the URL plus
// the background and glow colors. The load is skipped only when all of them match, so a theme
// change reloads the image.
boolean sameImage = holder.highlighted && Objects.equals(holder.episodeId, imageUrl)
&& holder.position == bg && holder.duration == shadow;
if (sameImage) {
return;
}

holder.highlighted = true;
holder.episodeId = imageUrl;
holder.position = bg;
holder.duration = shadow;

if (!TextUtils.isEmpty(imageUrl)) {
RequestBuilder<Drawable> request = Glide.with(imageView.getContext())
    .load(imageUrl)
    .placeholder(ContextCompat.getDrawable(themedContext, R.drawable.player_related_episode_placeholder))
    .error(ContextCompat.getDrawable(themedContext, R.drawable.player_related_episode_placeholder));
// With styleStatic, the image crossfades in; otherwise animations are turned off (dontAnimate()).
if (styleStatic) {
request = request.transition(DrawableTransitionOptions.withCrossFade());
} else {
request = request.dontAnimate();
}
request.into(imageView);
} else {
// With no URL, any pending request is cancelled and the placeholder is set directly.
Glide.with(imageView).clear(imageView);
imageView.setImageDrawable(ContextCompat.getDrawable(themedContext, R.drawable.player_related_episode_placeholder));
}
}
}
