/*
 * Provides static view helpers for the player's program info overlay, favorites panel and side
 * list, plus small callback implementations whose behaviour depends on the integer kind fixed at
 * construction. bindProgramItem fills a program row through setTextIfChanged and bindProgressBar,
 * then fades the row in only if it was hidden. animateOut and hideView reverse that, leaving the
 * view unfocusable and hidden from accessibility. The appearance methods store a signature in a
 * view tag so that restyling runs only when the appearance changes. The keystore helpers create
 * HMAC keys whose existence acts as a marker, and deleteSpanAtCursor removes whole emoji spans
 * around a collapsed cursor.
 */
package app.epg;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wavetvplayer.R;

import java.io.FileDescriptor;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Objects;

import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import animation.KeyframeSource;
import com.airbnb.lottie.value.Keyframe;

import app.epg3.AppUtils;
import app.epg3.SearchAnimationListener;

import app.smb.SmbDecoder;
import io.reactivex.functions.Consumer;
import app.update.UpdateManager;
import app.error.ExceptionThrowers;

import app.playback.PlayerOverlayViews;
import app.playback.PlaybackParams;
import app.playback.SidePanelViews;
import app.playback.DeferredViewAction;

import org.threeten.bp.chrono.Chronology;
import org.codelibs.jcifs.smb.internal.util.SMBUtil;
import core.SharedContract;
import com.google.crypto.tink.subtle.EngineWrapper;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import events.EventHandler;
import androidx.emoji2.text.EmojiSpan;
import android.view.inputmethod.InputConnection;
import media.MediaDataInitializer;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

import org.codelibs.jcifs.smb.internal.SMBProtocolDecodingException;

import org.threeten.bp.temporal.ChronoField;
import org.threeten.bp.temporal.TemporalQueries;
import org.threeten.bp.temporal.TemporalAccessor;
import org.threeten.bp.temporal.TemporalQuery;

import org.threeten.bp.ZoneId;


import app.core.NavigatorAppearance;
import app.core.ScrollEdgeFade;
import org.threeten.bp.LocalDate;
import app.util.ArrayUtils;

/**
 * One class serves several callback interfaces. The kind field chooses the behaviour of
 * getInstance and queryFrom. The static methods are stateless view helpers.
 */
public class EpgViewHelper implements EngineWrapper, TemporalQuery, SharedContract, MediaDataInitializer, MenuPresenter.Callback, KeyframeSource, SmbDecoder, EventHandler, Consumer {
    /**
     * Set once in the constructor and read by two methods. getInstance maps 8 to KeyAgreement, 9
     * to KeyPairGenerator and any other value to MessageDigest. queryFrom maps 1 to a chronology
     * query, 2 to a zone query and any other value to a local date.
     */
    private final int kind;

    public EpgViewHelper(int i) {
        this.kind = i;
    }

    /**
     * Only VISIBLE (0) counts as visible; INVISIBLE, GONE or a null panel all return false.
     */
    public static boolean isFavoritesPanelVisible(PlayerOverlayViews playerOverlayViews) {
        View view = playerOverlayViews.favoritesPanelLayout;
        return view != null && view.getVisibility() == 0;
    }

    // Creates the keystore entry once; its presence serves as a persistent marker.
    public static void ensureLegacyTrialKey() {
        // If opening the keystore fails, the flag stays false and creation is still tried;
        // creation errors are swallowed as well, so this call never throws.
        boolean z = false;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load((KeyStore.LoadStoreParameter) null);
            z = keyStore.containsAlias("waveo_fire_trial_legacy_evaluated_v1");
        } catch (Exception unused) {
        }
        if (!z) {
            try {
                getOrCreateSecretKey("waveo_fire_trial_legacy_evaluated_v1");
            } catch (Exception unused2) {
            }
        }
    }

    /**
     * Uses the same check-then-create steps as ensureLegacyTrialKey under a separate alias, so
     * each marker is set independently. getOrCreateSecretKey would itself return an existing key,
     * so the alias check only skips that call.
     */
    public static void ensureTrialUsedKey() {
        boolean z = false;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load((KeyStore.LoadStoreParameter) null);
            z = keyStore.containsAlias("waveo_fire_trial_used_v1");
        } catch (Exception unused) {
        }
        if (!z) {
            try {
                getOrCreateSecretKey("waveo_fire_trial_used_v1");
            } catch (Exception unused2) {
            }
        }
    }

    /**
     * Returns true only when the text was actually replaced, so callers can react to real changes.
     * Null text is treated as empty, so clearing a view that is already empty returns false;
     * comparison is by character content through TextUtils.equals.
     */
    public static boolean setTextIfChanged(TextView textView, String str) {
        if (textView == null) {
            return false;
        }
        if (str == null) {
            str = "";
        }
        if (TextUtils.equals(textView.getText(), str)) {
            return false;
        }
        textView.setText(str);
        return true;
    }

    /**
     * Null or empty text clears the view and sets GONE so it takes no layout space; any other text
     * is set and made VISIBLE.
     */
    public static void setTextOrHide(TextView textView, String str) {
        if (textView == null) {
            return;
        }
        if (TextUtils.isEmpty(str)) {
            textView.setText("");
            textView.setVisibility(View.GONE);
            return;
        }
        textView.setText(str);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Each looked-up child may be null. Most are checked before use, and channelName and
     * programTime go through setTextIfChanged, which tolerates null. itemView itself must be
     * non-null.
     */
    public static void bindProgramItem(View itemView, PlaybackParams item, String title, String time, boolean isLive, int progress, String progressText, ExceptionThrowers navigator) {
        ImageView channelIcon = (ImageView) itemView.findViewById(R.id.channelLogo);
        TextView channelName = (TextView) itemView.findViewById(R.id.channelName);
        TextView programTime = (TextView) itemView.findViewById(R.id.programTime);
        TextView programTitle = (TextView) itemView.findViewById(R.id.programTitle);
        View programDescriptionContainer = itemView.findViewById(R.id.programDescriptionContainer);
        TextView programDescription = (TextView) itemView.findViewById(R.id.programDescription);
        TextView programLiveIndicator = (TextView) itemView.findViewById(R.id.programLiveIndicator);
        ProgressBar programProgressBar = (ProgressBar) itemView.findViewById(R.id.programProgressBar);
        TextView programProgressText = (TextView) itemView.findViewById(R.id.programProgressText);

        setTextIfChanged(channelName, item.channelName);

        if (channelIcon != null) {
            String logoUrl = item.channelLogo;
            Regex regex = EpgFragment.logoRegex;
            // Whitespace-only URLs take the else branch. Clearing the Glide request there stops an
            // earlier load on a reused view from later overwriting the default icon.
            if (logoUrl != null && !StringsKt.isBlank(logoUrl)) {
                ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(channelIcon).load(logoUrl)
                        .placeholder(R.drawable.ic_channels)).error(R.drawable.ic_channels)).into(channelIcon);
            } else {
                com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with(channelIcon);
                requestManager.clear(channelIcon);
                channelIcon.setImageResource(R.drawable.ic_channels);
            }
        }

        String programTitleText = item.epgProgramTitle;
        String programTitleIn = item.programTitle;
        // Title precedence is epgProgramTitle, then programTitle, then the title argument. For
        // example, an empty EPG title and a null item title fall through to title.
        if (TextUtils.isEmpty(programTitleText)) {
            programTitleText = programTitleIn != null ? programTitleIn : "";
        }
        if (TextUtils.isEmpty(programTitleText)) {
            programTitleText = title;
        }
        if (programTitle != null) {
            CharSequence currentProgramTitle = programTitle.getText();
            // Selection is cleared only when the text changes, so an unchanged title's marquee is
            // not interrupted by a rebind.
            if (!TextUtils.equals(currentProgramTitle, programTitleText)) {
                programTitle.setText(programTitleText);
                programTitle.setSelected(false);
            }
            // A single line with horizontal scrolling and MARQUEE ellipsizing lets the title
            // scroll while selected; a limit of -1 repeats it indefinitely.
            programTitle.setSingleLine(true);
            programTitle.setHorizontallyScrolling(true);
            programTitle.setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
            programTitle.setMarqueeRepeatLimit(-1);
        }

        String programDescriptionRaw = item.description;
        // Trimming makes a whitespace-only description count as absent, which hides the container.
        String programDescriptionText = programDescriptionRaw != null ? programDescriptionRaw.trim() : "";
        boolean hasProgramDescription = !TextUtils.isEmpty(programDescriptionText);
        
        if (programDescriptionContainer != null) {
            programDescriptionContainer.setVisibility(hasProgramDescription ? View.VISIBLE : View.GONE);
            programDescriptionContainer.setVerticalScrollBarEnabled(false);
        }

        if (programDescription != null) {
            // Justification is switched off on API 28 and lower, or when the manufacturer string
            // matches case-insensitively.
            if (Build.VERSION.SDK_INT <= 28 || "Amazon".equalsIgnoreCase(Build.MANUFACTURER)) {
                programDescription.setJustificationMode(android.text.Layout.JUSTIFICATION_MODE_NONE);
            }
        }

        String descriptionToSet = hasProgramDescription ? programDescriptionText : "";
        // The container scrolls back to the top only when the description really changed, so
        // rebinding the same program keeps the current scroll position.
        if (setTextIfChanged(programDescription, descriptionToSet)) {
            if (programDescriptionContainer != null) {
                programDescriptionContainer.scrollTo(0, 0);
            }
        }

        if (programDescriptionContainer != null) {
            // With no description, the height is reset to WRAP_CONTENT and written back only if it
            // differs, which avoids a needless layout request. Otherwise sizing goes to
            // DeferredViewAction mode 0 through post, which runs it on a later UI-thread pass
            // after the text set above.
            if (!hasProgramDescription || programDescription == null) {
                ViewGroup.LayoutParams layoutParams = programDescriptionContainer.getLayoutParams();
                if (layoutParams != null && layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    programDescriptionContainer.setLayoutParams(layoutParams);
                }
            } else {
                programDescriptionContainer.post(new DeferredViewAction(programDescriptionContainer, programDescription, 0));
            }
        }

        setTextIfChanged(programTime, time);
        bindProgressBar(programLiveIndicator, programProgressBar, programProgressText, isLive, progress, progressText);

        // Visibility is read before it is forced to VISIBLE below, so only a row that was hidden
        // gets the entry animation.
        boolean wasVisible = itemView.getVisibility() == View.VISIBLE;

        // Cancelling both the property animator and any view animation first stops a half-finished
        // fade or slide, such as one from animateOut, from overriding the values set next.
        itemView.animate().cancel();
        itemView.clearAnimation();

        if (!wasVisible) {
            itemView.setAlpha(0f);
            // The row starts 24 dp to the right. At density 2.0 that is 48 px, rounded to whole
            // pixels.
            itemView.setTranslationX(Math.round(24 * itemView.getResources().getDisplayMetrics().density));
        }

        itemView.setVisibility(View.VISIBLE);
        itemView.setFocusable(true);
        itemView.setFocusableInTouchMode(false);
        itemView.setClickable(true);
        // These calls undo what hideView sets, restoring focus, clicks and accessibility so the
        // row can be focused again.
        itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);

        if (itemView instanceof ViewGroup) {
            ((ViewGroup) itemView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }

        if (!wasVisible) {
            // A hidden row gets a 180 ms decelerating fade and slide back to zero offset. A row
            // that was already visible snaps straight to full alpha with no offset.
            itemView.animate().alpha(1f).translationX(0f).setDuration(180L).setInterpolator(new DecelerateInterpolator()).start();
        } else {
            itemView.setAlpha(1f);
            itemView.setTranslationX(0f);
        }

        if (programTitle != null) {
            programTitle.post(new DeferredViewAction(itemView, programTitle, 1));
        }
        // Focus is requested last, after visibility and focusability are restored, because a GONE
        // or non-focusable view cannot take focus.
        itemView.requestFocus();
    }

    /**
     * Does nothing when the info layout or the indicator view is absent.
     */
    public static void setRecordingIndicator(PlayerOverlayViews playerOverlayViews, boolean z) {
        View view = playerOverlayViews.programInfoLayout;
        if (view == null) {
            return;
        }
        View findViewById = view.findViewById(R.id.programRecordingIndicator);
        if (findViewById != null) {
            findViewById.setVisibility(z ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The signature tag makes repeated calls cheap, because restyling runs only when the signature
     * differs. The tag is written last, so an exception midway leaves the old tag and the next
     * call retries. panelRoot must be non-null.
     */
    public static void applyListAppearance(SidePanelViews panelViews) {
        View view = panelViews.panelRoot;
        ProgressBar loadingIndicator = panelViews.loadingIndicator;
        int signature = NavigatorAppearance.getAppearanceSignature(view.getContext());
        Object tag = view.getTag(R.id.tag_player_appearance_signature);
        if ((tag instanceof Integer) && ((Integer) tag).intValue() == signature) {
            return;
        }
        view.setBackground(NavigatorAppearance.createVariantDrawable(view.getContext(), 4, 0.0f));
        NavigatorAppearance.applyTextStyleFont(panelViews.titleView);
        NavigatorAppearance.applyTextStyleFont(panelViews.emptyMessageView);
        RecyclerView recyclerView = panelViews.recyclerView;
        if (recyclerView != null) {
            ScrollEdgeFade.applyFadingEdge(recyclerView, 40.0f, NavigatorAppearance.getPanelPrimaryColor(view.getContext(), NavigatorAppearance.getPanelStyle(view.getContext())));
        }
        if (loadingIndicator != null) {
            int focusColor = NavigatorAppearance.getFocusColor(view.getContext());
            // Rebuilding the colour from red, green and blue drops the focus colour's alpha, so
            // the spinner tint is fully opaque; for example, 0x80FF0000 becomes 0xFFFF0000.
            loadingIndicator.setIndeterminateTintList(ColorStateList.valueOf(Color.rgb(Color.red(focusColor), Color.green(focusColor), Color.blue(focusColor))));
        }
        view.invalidate();
        view.setTag(R.id.tag_player_appearance_signature, Integer.valueOf(signature));
    }

    /**
     * Uses the same signature caching as applyListAppearance, but a missing info layout is
     * tolerated instead of dereferenced.
     */
    public static void applyInfoAppearance(PlayerOverlayViews playerOverlayViews) {
        View view = playerOverlayViews.programInfoLayout;
        if (view == null) {
            return;
        }
        int signature = NavigatorAppearance.getAppearanceSignature(view.getContext());
        Object tag = view.getTag(R.id.tag_player_appearance_signature);
        if ((tag instanceof Integer) && ((Integer) tag).intValue() == signature) {
            return;
        }
        View surface = view.findViewById(R.id.programInfoSurface);
        // The background goes on the inner surface view when present, otherwise on the layout
        // itself.
        if (surface == null) {
            surface = view;
        }
        surface.setBackground(NavigatorAppearance.createVariantDrawable(view.getContext(), 1, 8.0f));
        NavigatorAppearance.applyTextStyleFont((TextView) view.findViewById(R.id.channelName));
        NavigatorAppearance.applyTextStyleFont((TextView) view.findViewById(R.id.programTime));
        NavigatorAppearance.applyTextStyleFont((TextView) view.findViewById(R.id.programTitle));
        NavigatorAppearance.applyTextStyleFont((TextView) view.findViewById(R.id.programDescription));
        NavigatorAppearance.applyTextStyleFont((TextView) view.findViewById(R.id.programLiveIndicator));
        NavigatorAppearance.applyTextStyleFont((TextView) view.findViewById(R.id.programRecordingIndicator));
        NavigatorAppearance.applyTextStyleFont((TextView) view.findViewById(R.id.programProgressText));
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.programProgressBar);
        if (progressBar != null) {
            // mutate detaches this drawable's state from any other drawable sharing the same
            // constant state, so progress levels set on this bar stay local to it.
            progressBar.setProgressDrawable(NavigatorAppearance.createProgressDrawable(view.getContext()).mutate());
        }
        view.invalidate();
        view.setTag(R.id.tag_player_appearance_signature, Integer.valueOf(signature));
    }

    /**
     * The live badge follows showLive, but the bar and the label are made visible whatever
     * showLive is. Each property is written only when it differs, which avoids redundant
     * invalidation on frequent progress updates.
     */
    public static void bindProgressBar(TextView liveIndicator, ProgressBar progressBar, TextView progressText, boolean showLive, int progress, String progressLabel) {
        if (liveIndicator != null) {
            int liveVisibility = showLive ? View.VISIBLE : View.GONE;
            if (liveIndicator.getVisibility() != liveVisibility) {
                liveIndicator.setVisibility(liveVisibility);
            }
        }

        // Clamps into the bar's 0 to 100 range, so -5 becomes 0 and 130 becomes 100.
        int clampedProgress = Math.max(0, Math.min(100, progress));

        if (progressBar != null) {
            if (progressBar.getProgress() != clampedProgress) {
                progressBar.setProgress(clampedProgress);
            }
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        if (progressText != null) {
            // A null label is shown as empty text; the label view is still made visible.
            setTextIfChanged(progressText, progressLabel);
            if (progressText.getVisibility() != View.VISIBLE) {
                progressText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null or empty URL shows the default icon directly without touching Glide. A blank URL such
     * as spaces clears any Glide request and shows the default. Otherwise Glide loads the URL with
     * the default icon as both placeholder and error image.
     */
    public static void loadChannelLogo(ImageView imageView, String str, ExceptionThrowers navigator) {
        if (imageView == null) {
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(str)) {
            imageView.setImageResource(R.drawable.ic_channels);
        } else {
            Regex regex = EpgFragment.logoRegex;
            if (str != null && !StringsKt.isBlank(str)) {
                ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(imageView).load(str)
                        .placeholder(R.drawable.ic_channels)).error(R.drawable.ic_channels)).into(imageView);
            } else {
                com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with(imageView);
                requestManager.clear(imageView);
                imageView.setImageResource(R.drawable.ic_channels);
            }
        }
    }

    /**
     * Returns the stored key when the alias holds a secret key. An entry of another kind under the
     * alias is deleted and replaced. New keys are HMAC-SHA256 keys kept in the Android keystore
     * for signing and verifying, with no user authentication needed. Keystore errors propagate to
     * the caller.
     */
    public static SecretKey getOrCreateSecretKey(String keyAlias) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load((KeyStore.LoadStoreParameter) null);

        Key maybeKey = keyStore.getKey(keyAlias, (char[]) null);
        if (maybeKey instanceof SecretKey) {
            return (SecretKey) maybeKey;
        }

        if (keyStore.containsAlias(keyAlias)) {
            keyStore.deleteEntry(keyAlias);
        }

        KeyGenerator keyGenerator = KeyGenerator.getInstance("HmacSHA256", "AndroidKeyStore");
        keyGenerator.init(new KeyGenParameterSpec.Builder(
                keyAlias,
                KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY).setDigests(KeyProperties.DIGEST_SHA256).setUserAuthenticationRequired(false).build());
        return keyGenerator.generateKey();
    }

    /**
     * Works only with a collapsed cursor; a selection or a missing cursor returns false. The range
     * reaches beforeLength back and afterLength forward from the cursor, then grows to cover every
     * EmojiSpan it touches, and that whole range is deleted in one batch edit. Returns false,
     * deleting nothing, when no emoji span lies in range.
     */
    public static boolean deleteSpanAtCursor(InputConnection inputConnection, Editable editable, int beforeLength, int afterLength, boolean countCodePoints) {
        int end;
        int start;
        if (editable == null || beforeLength < 0 || afterLength < 0) {
            return false;
        }
        int selectionStart = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);
        if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
            return false;
        }
        // In code-point mode the lengths count code points, so a surrogate pair counts as one. A
        // lone or mismatched surrogate inside the range makes the method return false.
        if (countCodePoints) {
            int remainingBeforeCodePoints = Math.max(beforeLength, 0);
            int length = editable.length();

            int positionBefore = -1;
            if (selectionStart >= 0 && length >= selectionStart && remainingBeforeCodePoints >= 0) {
                int remaining = remainingBeforeCodePoints;
                int cursor = selectionStart;
                boolean foundLowSurrogate = false;
                while (true) {
                    // Walking left, a low surrogate must be preceded by a high surrogate to count
                    // as one code point. A high surrogate seen on its own, or a low one without
                    // its high partner, stops the scan with positionBefore still -1.
                    if (remaining == 0) {
                        positionBefore = cursor;
                        break;
                    }

                    // Example: for "a", a surrogate pair, then "b", with the cursor at 4 and
                    // beforeLength 2, "b" at 3 counts one. The low surrogate at 2 sets the flag,
                    // and the high one at 1 completes the second, so positionBefore is 1.
                    cursor--;
                    if (cursor < 0) {
                        if (!foundLowSurrogate) {
                            // Reaching the start early is allowed, so a request for more code
                            // points than exist clamps to 0, unless a pair was left half-read.
                            positionBefore = 0;
                        }
                        break;
                    }

                    char ch = editable.charAt(cursor);
                    if (foundLowSurrogate) {
                        if (!Character.isHighSurrogate(ch)) {
                            break;
                        }
                        remaining--;
                        foundLowSurrogate = false;
                    } else if (!Character.isSurrogate(ch)) {
                        remaining--;
                    } else {
                        if (Character.isHighSurrogate(ch)) {
                            break;
                        }
                        foundLowSurrogate = true;
                    }
                }
            }

            int remainingAfterCodePoints = Math.max(afterLength, 0);
            int length2 = editable.length();
            int positionAfter = -1;
            if (selectionEnd >= 0 && length2 >= selectionEnd && remainingAfterCodePoints >= 0) {
                int remaining2 = remainingAfterCodePoints;
                int cursor2 = selectionEnd;
                boolean foundHighSurrogate = false;
                while (true) {
                    // Mirrors the backward scan: a high surrogate must be followed by a low one.
                    // Running past the end clamps to the length unless a pair is left half-read.
                    if (remaining2 == 0) {
                        positionAfter = cursor2;
                        break;
                    }

                    if (cursor2 >= length2) {
                        if (!foundHighSurrogate) {
                            positionAfter = length2;
                        }
                        break;
                    }

                    char ch = editable.charAt(cursor2);
                    if (foundHighSurrogate) {
                        if (!Character.isLowSurrogate(ch)) {
                            break;
                        }
                        remaining2--;
                        cursor2++;
                        foundHighSurrogate = false;
                    } else if (!Character.isSurrogate(ch)) {
                        remaining2--;
                        cursor2++;
                    } else {
                        if (Character.isLowSurrogate(ch)) {
                            break;
                        }
                        cursor2++;
                        foundHighSurrogate = true;
                    }
                }
            }
            if (positionBefore == -1 || positionAfter == -1) {
                return false;
            }
            end = positionAfter;
            start = positionBefore;
        } else {
            // Char mode clamps both ends to the text; for example, cursor 3 with beforeLength 5
            // gives start 0.
            start = Math.max(selectionStart - beforeLength, 0);
            end = Math.min(selectionEnd + afterLength, editable.length());
        }
        EmojiSpan[] spans = editable.getSpans(start, end, EmojiSpan.class);
        if (spans == null || spans.length <= 0) {
            return false;
        }
        // Widening to the full span bounds means a partial overlap deletes the whole emoji instead
        // of leaving half a sequence; for example, a range of 4 to 5 touching a span from 2 to 6
        // becomes 2 to 6.
        for (EmojiSpan span : spans) {
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            if (spanStart < start) {
                start = spanStart;
            }
            if (spanEnd > end) {
                end = spanEnd;
            }
        }
        int deleteStart = Math.max(start, 0);
        int deleteEnd = Math.min(end, editable.length());
        // Batching reports the deletion to the input method as a single edit; inputConnection must
        // be non-null here.
        inputConnection.beginBatchEdit();
        editable.delete(deleteStart, deleteEnd);
        inputConnection.endBatchEdit();
        return true;
    }

    /**
     * The title marquee is stopped first. Without animation, or when the view is not VISIBLE, it
     * hides at once through hideView. Otherwise slide_out_left plays, and SearchAnimationListener
     * mode 1 receives its end.
     */
    public static void animateOut(PlayerOverlayViews playerOverlayViews, boolean z) {
        View view = playerOverlayViews.programInfoLayout;
        if (view == null) {
            return;
        }
        TextView programTitleView = (TextView) view.findViewById(R.id.programTitle);
        if (programTitleView != null) {
            programTitleView.setSelected(false);
        }
        view.animate().cancel();
        view.clearAnimation();
        if (!z || view.getVisibility() != View.VISIBLE) {
            hideView(view);
            return;
        }
        Animation animationLoadAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_out_left);
        animationLoadAnimation.setAnimationListener(new SearchAnimationListener(view, 1));
        view.startAnimation(animationLoadAnimation);
    }

    /**
     * With no favorites panel, the action still runs immediately so the caller's follow-up work is
     * not skipped. Otherwise ArrayUtils.toggleVisibility receives the action.
     */
    public static void toggleWithAnimation(PlayerOverlayViews playerOverlayViews, boolean z, Runnable action) {
        View panel = playerOverlayViews.favoritesPanelLayout;
        if (panel == null) {
            if (action != null) {
                action.run();
            }
        } else {
            ArrayUtils.toggleVisibility(panel, z, action);
        }
    }

    /**
     * Resets alpha and translation so a later bindProgramItem starts from known values. It also
     * makes the view and its descendants unfocusable and hidden from accessibility, the reverse of
     * what bindProgramItem restores. view must be non-null.
     */
    public static void hideView(View view) {
        TextView programTitleView = (TextView) view.findViewById(R.id.programTitle);
        if (programTitleView != null) {
            programTitleView.setSelected(false);
        }

        view.clearAnimation();
        view.setAlpha(1.0f);
        view.setTranslationX(0.0f);
        view.setVisibility(View.GONE);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        view.setClickable(false);
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
    }

    /**
     * The item must be a Throwable or the cast throws ClassCastException. It is wrapped in
     * OnErrorNotImplementedException before being reported.
     */
    @Override // Consumer
    public final void accept(Object obj) {
        Throwable th = (Throwable) obj;
        AppUtils.reportUndeliverableError(new OnErrorNotImplementedException(th));
    }

    /**
     * A null provider uses the default provider lookup; for example, kind 8 with a null provider
     * calls KeyAgreement.getInstance(str). Any failure, including the checked
     * NoSuchAlgorithmException, is rethrown unchanged through sneakyThrow, so callers see the
     * original exception type although none is declared.
     */
    @Override // EngineWrapper
    public final Object getInstance(String str, Provider provider) {
        try {
            switch (this.kind) {
                case 8:
                    return provider == null ? KeyAgreement.getInstance(str) : KeyAgreement.getInstance(str, provider);
                case 9:
                    return provider == null ? KeyPairGenerator.getInstance(str) : KeyPairGenerator.getInstance(str, provider);
                default:
                    return provider == null ? MessageDigest.getInstance(str) : MessageDigest.getInstance(str, provider);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override // MenuPresenter.Callback
    public void onCloseMenu(MenuBuilder menu, boolean z) {
    }

    /**
     * Any call throws IllegalStateException, as currentFrame does.
     */
    @Override
    public boolean isCachedAt(float scale) {
        throw new IllegalStateException("not implemented");
    }

    @Override // KeyframeSource
    public Keyframe currentFrame() {
        throw new IllegalStateException("not implemented");
    }

    /**
     * Only event types 6, 7 and 8 pass the filter; for those, the payload must be a Throwable or
     * the cast throws.
     */
    @Override // EventHandler
    public final void handleEvent(int eventType, Object payload) {
        if (eventType != 6 && eventType != 7 && eventType != 8) {
            return;
        }
        Throwable error = (Throwable) payload;
    }

    @Override
    public boolean hasChangedAt(float scale) {
        return false;
    }

    /**
     * Copies 24 bytes from idx, reads the 4-byte int after them and returns the 28 bytes consumed,
     * whatever idx is. With idx 10 and len 40, bytes 10 to 33 are copied, 34 to 37 are read, and
     * 28 is returned.
     */
    @Override // SmbDecoder
    public final int decode(byte[] in, int idx, int len) throws SMBProtocolDecodingException {
        // Fewer than 28 bytes available is rejected as a protocol error.
        if (len < 28) {
            throw new SMBProtocolDecodingException("Invalid resume key");
        }
        byte[] valueRead = new byte[24];
        System.arraycopy(in, idx, valueRead, 0, 24);
        int intOffset = idx + 24;
        SMBUtil.readInt4(in, intOffset);
        return idx + 28 - idx;
    }

    @Override
    public float getMinValue() {
        return 0.0f;
    }

    /**
     * Always true. Together with hasChangedAt returning false and the fixed minimum and scale,
     * none of these values vary with input.
     */
    @Override
    public boolean isEmpty() {
        return true;
    }

    /**
     * Kind 1 passes this same object back to the accessor, which then answers the query itself.
     * Kind 2 prefers the zone and falls back to the offset, which works because ZoneOffset is a
     * ZoneId. Any other kind builds a LocalDate from EPOCH_DAY, or returns null when the accessor
     * lacks that field.
     */
    @Override // TemporalQuery
    public Object queryFrom(TemporalAccessor accessor) {
        int i = this.kind;
        if (i == 1) {
            return (Chronology) accessor.query(this);
        }
        if (i == 2) {
            ZoneId zoneId2 = accessor.query(TemporalQueries.zoneId());
            if (zoneId2 == null) {
                zoneId2 = (ZoneId) accessor.query(TemporalQueries.offset());
            }
            return zoneId2;
        }
        ChronoField epochDay = ChronoField.EPOCH_DAY;
        return accessor.isSupported(epochDay) ? LocalDate.ofEpochDay(accessor.getLong(epochDay)) : null;
    }

    /**
     * descriptor must be a ParcelFileDescriptor. Only its raw descriptor is passed on, so the
     * caller keeps ownership and must close the ParcelFileDescriptor.
     */
    @Override
    public void setDataSource(MediaExtractor extractor, Object descriptor) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor = (ParcelFileDescriptor) descriptor;
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        extractor.setDataSource(fileDescriptor);
    }

    @Override
    public float getScale() {
        return 1.0f;
    }

    @Override
    public void setDataSource(MediaMetadataRetriever retriever, Object descriptor) {
        // Uses the same cast and unwrapping as the MediaExtractor overload; a different descriptor
        // type throws ClassCastException.
        ParcelFileDescriptor parcelFileDescriptor = (ParcelFileDescriptor) descriptor;
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        retriever.setDataSource(fileDescriptor);
    }

    @Override // MenuPresenter.Callback
    public boolean onOpenSubMenu(MenuBuilder menu) {
        return false;
    }

    /**
     * Uses a double-checked lookup: the shared instance is read without a lock, then read again
     * inside synchronized(this) so that concurrent callers on this helper create only one. The
     * application context is used so the manager does not hold on to an activity.
     */
    public UpdateManager getInstance(Context context) {
        Objects.toString(UpdateManager.Companion.getINSTANCE());
        UpdateManager current = UpdateManager.Companion.getINSTANCE();
        if (current == null) {
            UpdateManager created;
            synchronized (this) {
                created = UpdateManager.Companion.getINSTANCE();
                if (created == null) {
                    created = new UpdateManager(Objects.requireNonNull(context.getApplicationContext()));
                    UpdateManager.Companion.setINSTANCE(created);
                }
            }
            return created;
        }
        return current;
    }

    public Signature[] getSignatures(PackageManager pm, String pkg) throws PackageManager.NameNotFoundException {
        // Flag 64 is PackageManager.GET_SIGNATURES, which fills the signatures array; an unknown
        // package throws NameNotFoundException.
        return pm.getPackageInfo(pkg, 64).signatures;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no check happens at run time and the original throwable
        // propagates. The RuntimeException return type only lets callers write throw in front of
        // the call.
        throw (T) thrown;
    }
}
