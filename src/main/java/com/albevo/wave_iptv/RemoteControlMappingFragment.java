/*
 * Builds a settings screen that binds remote-control inputs to actions in four groups: colour
 * buttons to live-TV actions, player keys to the same action set, VOD key gestures to VOD actions,
 * and colour buttons to EPG actions. onCreateView first settles premium state, then fills one
 * choice map per group from RemoteControlMapping. It builds a row holder per entry and wraps the
 * inflated layout in a SettingsSectionsPanel that owns collapsing and focus. Each row's summary
 * and option views are repainted from its choice map by the refresh methods. Opening a choice
 * dialog or expanding a section goes through ensurePremium, and a locked state dims section titles
 * and swaps the hint text.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.albevo.wavetvplayer.R;

import app.remote.EpgAction;
import app.remote.RemoteAction;
import app.remote.ColorButton;
import app.remote.VodAction;
import app.remote.KeyId;
import app.remote.RemoteControlMapping;
import app.remote.RemoteKey;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

import app.epg3.ChannelInfoHolder;
import app.epg3.DeferredTask;
import app.epg3.DispatchRunnable;
import app.epg3.MenuRowHolder;
import app.epg3.CallbackDispatcher;
import app.epg3.RemoteControlClickListener;
import app.epg3.RemoteControlKeyListener;
import app.epg3.RemoteMappingFocusTask;
import app.epg3.RowBinder;
import app.epg3.RowClickListener;
import app.epg3.RowHolder;
import app.epg3.SerieUpdateTask;

import app.ui.KeyEventRouter;
import app.focus.SwitchObserver;
import app.misc.MultiRoleHandler;
import app.settings.panel.ExpandablePanel;
import app.settings.panel.SettingsItemSpec;
import app.settings.panel.SettingsSectionsPanel;
import app.core.AppUtils;
import app.core.PlaylistUtils;
import app.theme2.ThemeHelper;
import account.PremiumManager;

/**
 * Each section keeps a row map and a choice map keyed by the same enum; the refresh methods read
 * only the choice map, so a changed binding must be written there before its row is refreshed.
 */
public class RemoteControlMappingFragment extends Fragment implements ExpandablePanel {

    public View headerTvPlayer;
    public ImageView arrowTvPlayer;
    public LinearLayout contentTvPlayer;
    public LinearLayout containerTvActions;
    public LinearLayout containerPlayerActions;

    public View headerVodPlayer;
    public ImageView arrowVodPlayer;
    public LinearLayout contentVodPlayer;
    public LinearLayout containerVodGestures;

    public View headerEpg;
    public ImageView arrowEpg;
    public LinearLayout contentEpg;

    public Button btnResetColorButtons;
    public Button btnResetTvPlayer;
    public Button btnResetVodPlayer;
    public Button btnResetEpg;

    public TextView hintView;
    /**
     * Holds the hint exactly as the layout defined it, captured before refreshAll first replaces
     * it, so unlocking can put the original text back.
     */
    public CharSequence hintText;
    public String premiumFeatureText;

    public PremiumManager premiumManager;
    /**
     * Cached premium flag that decides the hint text and whether section titles are dimmed;
     * onCreateView, setPremiumUnlocked and ensurePremium each overwrite it.
     */
    public boolean premiumUnlocked = false;

    /**
     * Live-TV rows and their assigned colour button; a null value means the action has no button
     * and is shown as the "none" option.
     */
    public final EnumMap<RemoteAction, ChannelInfoHolder> tvPlayerRows = new EnumMap<>(RemoteAction.class);
    public final EnumMap<RemoteAction, ColorButton> tvPlayerChoices = new EnumMap<>(RemoteAction.class);

    public final EnumMap<EpgAction, RowBinder> epgRows = new EnumMap<>(EpgAction.class);
    public final EnumMap<EpgAction, ColorButton> epgChoices = new EnumMap<>(EpgAction.class);

    /**
     * Rows built in containerPlayerActions, keyed by RemoteAction, whose choices are RemoteKey
     * values rather than colour buttons; null again means unassigned.
     */
    public final EnumMap<RemoteAction, RowHolder> vodRows = new EnumMap<>(RemoteAction.class);
    public final EnumMap<RemoteAction, RemoteKey> vodChoices = new EnumMap<>(RemoteAction.class);

    public final EnumMap<KeyId, MenuRowHolder> gestureRows = new EnumMap<>(KeyId.class);
    /**
     * After loadGestureChoices every KeyId has a non-null entry, since missing ones are filled
     * with VodAction.NONE.
     */
    public final EnumMap<KeyId, VodAction> gestureChoices = new EnumMap<>(KeyId.class);

    /**
     * Created at the end of onCreateView and nulled in onDestroyView; each ExpandablePanel method
     * checks it so calls outside that window answer false or null instead of failing.
     */
    public SettingsSectionsPanel panel;
    /**
     * Last choice dialog shown; canShowChoiceDialog refuses to open another while this one is
     * showing, and onDestroyView dismisses it so it cannot outlive the view.
     */
    public AlertDialog popupDialog;

    @Override
    public final void collapse() {
        if (panel != null)
            panel.collapsePanel();
    }

    @Override
    public final boolean isExpanded() {
        // Expansion is read from the panel before syncRows runs, and that value is what the caller
        // gets.
        boolean expanded = panel != null && panel.isExpanded();
        syncRows();
        return expanded;
    }

    @Override
    public final View getView2() {
        return panel != null ? panel.getView2() : null;
    }

    @Override
    public final boolean isAnimating() {
        return panel != null && panel.isAnimating();
    }

    @Override
    public final boolean isVisibleOnScreen() {
        return panel != null && panel.isVisibleOnScreen();
    }

    @Override
    public final boolean isItemEnabled(int keyCode) {
        boolean handled = panel != null && panel.isItemEnabled(keyCode);
        // 21 is DPAD_LEFT
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
            syncRows();
        return handled;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_remote_control_mapping, container, false);

        headerTvPlayer = v.findViewById(R.id.headerTvPlayer);
        arrowTvPlayer = v.findViewById(R.id.arrowTvPlayer);
        contentTvPlayer = v.findViewById(R.id.contentTvPlayer);
        containerTvActions = v.findViewById(R.id.containerTvActions);
        containerPlayerActions = v.findViewById(R.id.containerPlayerActions);

        headerVodPlayer = v.findViewById(R.id.headerVodPlayer);
        arrowVodPlayer = v.findViewById(R.id.arrowVodPlayer);
        contentVodPlayer = v.findViewById(R.id.contentVodPlayer);
        containerVodGestures = v.findViewById(R.id.containerVodGestures);

        headerEpg = v.findViewById(R.id.headerEpg);
        arrowEpg = v.findViewById(R.id.arrowEpg);
        contentEpg = v.findViewById(R.id.contentEpg);

        btnResetColorButtons = v.findViewById(R.id.btnResetColorButtonMappings);
        btnResetTvPlayer = v.findViewById(R.id.btnResetTvPlayerMappings);
        btnResetVodPlayer = v.findViewById(R.id.btnResetVodPlayerMappings);
        btnResetEpg = v.findViewById(R.id.btnResetEpgMappings);

        hintView = v.findViewById(R.id.textMappingHint);
        // Captured before refreshAll can overwrite the view, otherwise the premium hint would be
        // saved as the "original" text.
        hintText = hintView != null ? hintView.getText() : null;

        premiumFeatureText = getString(R.string.remote_mapping_premium_feature);
        // Any exception while getting the manager or checking support leaves the screen locked
        // rather than failing view creation.
        try {
            premiumManager = PremiumManager.getInstance(requireContext());
            premiumUnlocked = premiumManager != null && isPremiumActive();
        } catch (Exception e) {
            premiumManager = null;
            premiumUnlocked = false;
        }

        // When locked, RemoteControlMapping.saveMappings runs before any load below, so the choice
        // maps reflect what storage holds after that call.
        if (!premiumUnlocked) {
            RemoteControlMapping.saveMappings(requireContext());
        }

        loadTvChoices();
        loadEpgChoices();
        loadVodChoices();
        loadGestureChoices();

        // Clearing containers and maps first means re-creating the view never leaves rows or
        // holders from an earlier view behind.
        if (containerTvActions != null) containerTvActions.removeAllViews();
        if (containerPlayerActions != null) containerPlayerActions.removeAllViews();
        if (containerVodGestures != null) containerVodGestures.removeAllViews();

        tvPlayerRows.clear();
        vodRows.clear();
        gestureRows.clear();

        // One row per RemoteAction, inflated from the shared row layout; the holder is registered
        // before refreshTvRow so the summary starts with the current binding.
        if (containerTvActions != null) {
            for (RemoteAction action : RemoteAction.values()) {
                View row = inflater.inflate(R.layout.item_remote_mapping_row, containerTvActions, false);
                TextView title = row.findViewById(R.id.mappingRowTitle);
                TextView summary = row.findViewById(R.id.mappingRowSummary);
                LinearLayout options = row.findViewById(R.id.mappingRowOptions);
                title.setText(action.labelRes);

                ChannelInfoHolder holder = new ChannelInfoHolder(action, summary, options);
                tvPlayerRows.put(action, holder);
                holder.label.setOnClickListener(new RowClickListener(this, holder, 11));
                holder.label.setOnKeyListener(new KeyEventRouter(this, holder, 26));

                containerTvActions.addView(row);
                tvPlayerRows.put(action, holder);
                refreshTvRow(holder);
            }
        }

        // Uses the same RemoteAction list as the live-TV rows, but these rows read vodChoices, so
        // their summaries show a key name with no coloured dot.
        if (containerPlayerActions != null) {
            for (RemoteAction action : RemoteAction.values()) {
                View row = inflater.inflate(R.layout.item_remote_mapping_row, containerPlayerActions, false);
                TextView title = row.findViewById(R.id.mappingRowTitle);
                TextView summary = row.findViewById(R.id.mappingRowSummary);
                LinearLayout options = row.findViewById(R.id.mappingRowOptions);
                title.setText(action.labelRes);

                RowHolder holder = new RowHolder(action, summary, options);
                vodRows.put(action, holder);
                holder.titleView.setOnClickListener(new RowClickListener(this, holder, 9));
                holder.titleView.setOnKeyListener(new KeyEventRouter(this, holder, 27));

                containerPlayerActions.addView(row);
                vodRows.put(action, holder);
                refreshVodRow(holder);
            }
        }

        // One row per KeyId, titled through gestureLabel so each gesture reads as a short, double
        // or long press of its key.
        if (containerVodGestures != null) {
            for (KeyId key : KeyId.values()) {
                View row = inflater.inflate(R.layout.item_remote_mapping_row, containerVodGestures, false);
                TextView title = row.findViewById(R.id.mappingRowTitle);
                TextView summary = row.findViewById(R.id.mappingRowSummary);
                LinearLayout options = row.findViewById(R.id.mappingRowOptions);
                title.setText(gestureLabel(key));

                MenuRowHolder viewHolder = new MenuRowHolder(key, summary, options);
                gestureRows.put(key, viewHolder);
                viewHolder.label.setOnClickListener(new RowClickListener(this, viewHolder, 12));
                viewHolder.label.setOnKeyListener(new KeyEventRouter(this, viewHolder, 28));

                containerVodGestures.addView(row);
                gestureRows.put(key, viewHolder);
                refreshGestureRow(viewHolder);
            }
        }

        // EPG rows are fixed in the layout rather than inflated, so only these four actions get a
        // row and addEpgRow binds each by its view ids.
        RowBinder favorite = addEpgRow(v, EpgAction.ADD_CHANNEL_TO_FAVORITES, R.id.textSummaryEpgFavorites, R.id.optionsEpgFavorites);
        RowBinder details = addEpgRow(v, EpgAction.SHOW_PROGRAM_DETAILS, R.id.textSummaryEpgDetails, R.id.optionsEpgDetails);
        RowBinder exit = addEpgRow(v, EpgAction.EXIT_APPLICATION, R.id.textSummaryEpgExit, R.id.optionsEpgExit);
        RowBinder custom = addEpgRow(v, EpgAction.ADD_TO_CUSTOM_GROUP, R.id.textSummaryEpgCustomGroup, R.id.optionsEpgCustomGroup);

        // Chains D-pad up-focus from each EPG summary to the one above, and from the first to the
        // EPG header, so moving up walks the list in order.
        favorite.label.setNextFocusUpId(R.id.headerEpg);
        details.label.setNextFocusUpId(R.id.textSummaryEpgFavorites);
        exit.label.setNextFocusUpId(R.id.textSummaryEpgDetails);
        custom.label.setNextFocusUpId(R.id.textSummaryEpgExit);

        // The four reset buttons share one listener class and differ only by the code passed to
        // it.
        if (btnResetColorButtons != null) {
            btnResetColorButtons.setOnClickListener(new RemoteControlClickListener(this, 0));
        }
        if (btnResetTvPlayer != null) {
            btnResetTvPlayer.setOnClickListener(new RemoteControlClickListener(this, 1));
        }
        if (btnResetVodPlayer != null) {
            btnResetVodPlayer.setOnClickListener(new RemoteControlClickListener(this, 2));
        }
        if (btnResetEpg != null) {
            btnResetEpg.setOnClickListener(new RemoteControlClickListener(this, 3));
        }

        // Sections start open: content visible and arrow turned 180 degrees, which the toggle
        // methods treat as the expanded look. Listeners are wired only when header, arrow and
        // content all exist, since the toggles use all three.
        if (headerTvPlayer != null && arrowTvPlayer != null && contentTvPlayer != null) {
            contentTvPlayer.setVisibility(View.VISIBLE);
            arrowTvPlayer.setRotation(180f);
            headerTvPlayer.setOnClickListener(new RemoteControlClickListener(this, 4));
            headerTvPlayer.setOnKeyListener(new RemoteControlKeyListener(this, 0));
        }
        if (headerVodPlayer != null && arrowVodPlayer != null && contentVodPlayer != null) {
            contentVodPlayer.setVisibility(View.VISIBLE);
            arrowVodPlayer.setRotation(180f);
            headerVodPlayer.setOnClickListener(new RemoteControlClickListener(this, 6));
            headerVodPlayer.setOnKeyListener(new RemoteControlKeyListener(this, 2));
        }
        if (headerEpg != null && arrowEpg != null && contentEpg != null) {
            contentEpg.setVisibility(View.VISIBLE);
            arrowEpg.setRotation(180f);
            headerEpg.setOnClickListener(new RemoteControlClickListener(this, 5));
            headerEpg.setOnKeyListener(new RemoteControlKeyListener(this, 1));
        }

        // Rows exist by now, so this pass applies the hint text, premium title styling and row
        // summaries together.
        refreshAll();

        panel = new SettingsSectionsPanel(this, v, getText(R.string.menu_remote_mapping));
        // The first two sections are registered by title string and container id, the last two by
        // header and content ids; footers and callbacks below reuse the same first argument to
        // find each section.
        panel.addSectionGroup(R.string.remote_mapping_section_tv_player, R.drawable.ic_live_tv, R.id.textMappingHint, R.id.containerTvActions);
        panel.addSectionGroup(R.string.remote_mapping_player_keys_section_title, R.drawable.ic_remote_control, R.id.textPlayerKeysHint, R.id.containerPlayerActions);
        panel.addSectionFromViews(R.string.remote_mapping_section_vod_player, R.drawable.ic_movies, R.id.headerVodPlayer, R.id.contentVodPlayer);
        panel.addSectionFromViews(R.string.remote_mapping_epg_section_title, R.drawable.ic_epg, R.id.headerEpg, R.id.contentEpg);
        if (btnResetColorButtons != null) {
            panel.addFooterView(R.string.remote_mapping_section_tv_player, btnResetColorButtons);
        }
        if (btnResetTvPlayer != null) {
            panel.addFooterView(R.string.remote_mapping_player_keys_section_title, btnResetTvPlayer);
        }
        if (btnResetVodPlayer != null) {
            panel.addFooterView(R.id.headerVodPlayer, btnResetVodPlayer);
        }
        if (btnResetEpg != null) {
            panel.addFooterView(R.id.headerEpg, btnResetEpg);
        }
        panel.setSectionCallbacks(R.string.remote_mapping_section_tv_player, null, new RemoteMappingFocusTask(this, 3));
        panel.setSectionCallbacks(R.string.remote_mapping_player_keys_section_title, null, new RemoteMappingFocusTask(this, 3));
        panel.setSectionCallbacks(R.id.headerVodPlayer, null, new RemoteMappingFocusTask(this, 3));
        panel.setSectionCallbacks(R.id.headerEpg, null, new RemoteMappingFocusTask(this, 3));
        syncRows();
        // The panel's view is returned instead of the inflated layout, so the panel's wrapper is
        // what ends up in the hierarchy.
        return panel.getPanelView();
    }

    @Override
    public final void onDestroyView() {
        // Dismissing here keeps a choice dialog from staying on screen and calling back into a
        // fragment whose rows are gone.
        if (popupDialog != null) {
            popupDialog.dismiss();
            popupDialog = null;
        }
        if (panel != null) {
            panel.release();
            panel = null;
        }
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (premiumManager != null) {
            // Asks the manager to publish its state again on each resume, which reaches this
            // fragment through the observer registered in onViewCreated.
            premiumManager.publishState();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isAdded()) {
            return;
        }
        // Retries getting the manager if onCreateView failed; with no manager the screen is forced
        // into the locked state.
        if (premiumManager == null) {
            try {
                premiumManager = PremiumManager.getInstance(requireContext());
            } catch (Exception e) {
                premiumManager = null;
            }
        }
        if (premiumManager == null) {
            setPremiumUnlocked(false);
        } else {
            // Bound to the view lifecycle owner, so updates stop when this view is destroyed and a
            // re-created view registers afresh.
            premiumManager.premiumStatusAlias.observe(getViewLifecycleOwner(), new SwitchObserver(this, 9));
        }
        refreshAll();
    }

    /**
     * Gets the manager lazily and reports premium only when it exists and isSupported returns
     * true; a detached fragment or any exception gives false.
     */
    public final boolean isPremiumActive() {
        try {
            if (premiumManager == null) {
                if (!isAdded()) {
                    return false;
                }
                premiumManager = PremiumManager.getInstance(requireContext());
            }
            return premiumManager != null && premiumManager.isSupported();
        } catch (Exception e) {
            return false;
        }
    }

    public final void setPremiumUnlocked(boolean unlocked) {
        // No change in state still triggers a full repaint, so callers can use this as a refresh.
        if (premiumUnlocked == unlocked) {
            refreshAll();
            return;
        }
        premiumUnlocked = unlocked;
        // Going from unlocked to locked reruns saveMappings and reloads all four choice maps so
        // rows show what storage now holds. Unlocking only flips the flag and repaints.
        if (!premiumUnlocked && isAdded()) {
            RemoteControlMapping.saveMappings(requireContext());
            loadTvChoices();
            loadEpgChoices();
            loadVodChoices();
            loadGestureChoices();
            for (ChannelInfoHolder row : tvPlayerRows.values()) {
                refreshTvRow(row);
            }
            for (RowBinder row : epgRows.values()) {
                refreshEpgRow(row);
            }
            for (RowHolder row : vodRows.values()) {
                refreshVodRow(row);
            }
            for (MenuRowHolder row : gestureRows.values()) {
                refreshGestureRow(row);
            }
            if (panel != null) {
                panel.refreshSelection();
            }
            syncRows();
        }
        // Runs on every path, so the hint and section titles match the new flag even when the
        // branch above was skipped.
        refreshAll();
    }

    public final void loadEpgChoices() {
        Context context = requireContext();
        EnumMap<EpgAction, ColorButton> primaryMatches;
        // Inverts the stored button-to-action map under the RemoteControlMapping class lock. If
        // two buttons map to one action, the later button in enum order wins, because EnumMap
        // iterates by ordinal and put overwrites.
        synchronized (RemoteControlMapping.class) {
            EnumMap<ColorButton, EpgAction> colorActions = RemoteControlMapping.loadEpgColorActions(context);
            primaryMatches = new EnumMap<>(EpgAction.class);
            for (Map.Entry<ColorButton, EpgAction> entry : colorActions.entrySet()) {
                primaryMatches.put(entry.getValue(), entry.getKey());
            }
        }
        // A second, unsynchronised load serves as a fallback scan that takes the first button in
        // enum order bound to the action; when neither finds one, null is stored and the row shows
        // "none".
        EnumMap<ColorButton, EpgAction> preset = RemoteControlMapping.loadEpgColorActions(context);
        epgChoices.clear();
        for (EpgAction action : EpgAction.values()) {
            ColorButton match = primaryMatches.get(action);
            if (match == null) {
                for (Map.Entry<ColorButton, EpgAction> entry : preset.entrySet()) {
                    if (entry.getValue() == action) {
                        match = entry.getKey();
                        break;
                    }
                }
            }
            epgChoices.put(action, match);
        }
    }

    public final void loadTvChoices() {
        Context context = requireContext();
        EnumMap<RemoteAction, ColorButton> primaryMatches;
        // Same inversion as loadEpgChoices, for live-TV actions: with buttons declared in order A
        // then B both bound to one action, the result maps that action to B.
        synchronized (RemoteControlMapping.class) {
            EnumMap<ColorButton, RemoteAction> colorActions = RemoteControlMapping.loadColorActions(context);
            primaryMatches = new EnumMap<>(RemoteAction.class);
            for (Map.Entry<ColorButton, RemoteAction> entry : colorActions.entrySet()) {
                primaryMatches.put(entry.getValue(), entry.getKey());
            }
        }
        EnumMap<ColorButton, RemoteAction> preset = RemoteControlMapping.loadColorActions(context);
        tvPlayerChoices.clear();
        for (RemoteAction action : RemoteAction.values()) {
            ColorButton match = primaryMatches.get(action);
            if (match == null) {
                for (Map.Entry<ColorButton, RemoteAction> entry : preset.entrySet()) {
                    if (entry.getValue() == action) {
                        match = entry.getKey();
                        break;
                    }
                }
            }
            tvPlayerChoices.put(action, match);
        }
    }

    public final void loadVodChoices() {
        Context context = requireContext();
        EnumMap<RemoteAction, RemoteKey> actionKeyMatches;
        // Inverts the stored key-to-action map for player keys, keeping the last key in enum order
        // when several share an action.
        synchronized (RemoteControlMapping.class) {
            EnumMap<RemoteKey, RemoteAction> actionKeyMappings = RemoteControlMapping.loadPlayerActions(context);
            actionKeyMatches = new EnumMap<>(RemoteAction.class);
            for (Map.Entry<RemoteKey, RemoteAction> entry : actionKeyMappings.entrySet()) {
                actionKeyMatches.put(entry.getValue(), entry.getKey());
            }
        }
        // Fallback scan over a fresh load; an action with no key ends up null, which the row and
        // dialog treat as "none".
        EnumMap<RemoteKey, RemoteAction> preset = RemoteControlMapping.loadPlayerActions(context);
        vodChoices.clear();
        for (RemoteAction action : RemoteAction.values()) {
            RemoteKey match = actionKeyMatches.get(action);
            if (match == null) {
                for (Map.Entry<RemoteKey, RemoteAction> entry : preset.entrySet()) {
                    if (entry.getValue() == action) {
                        match = entry.getKey();
                        break;
                    }
                }
            }
            vodChoices.put(action, match);
        }
    }

    public final void loadGestureChoices() {
        // Keeps a value for every KeyId, so later code can rely on gestureChoices never holding
        // null after this runs.
        EnumMap<KeyId, VodAction> mappings = RemoteControlMapping.loadVodActions(requireContext());
        gestureChoices.clear();
        for (KeyId model : KeyId.values()) {
            VodAction value = mappings.get(model);
            gestureChoices.put(model, value != null ? value : VodAction.NONE);
        }
    }

    public final void refreshTvRow(ChannelInfoHolder holder) {
        if (holder == null) return;
        TextView summary = holder.label;
        ColorButton assigned = tvPlayerChoices.get(holder.channel);
        // A null assignment is shown with the "none" label rather than being left blank.
        String display = assigned != null ? getString(assigned.labelRes) : getString(R.string.remote_mapping_option_none);

        summary.setText(buildChoiceLabel(assigned, display));
        summary.setContentDescription(getString(R.string.remote_mapping_assigned_to, display));
        // Clears the summary's own selected state, so only the matching option view below carries
        // the selection mark.
        summary.setSelected(false);

        // Marks only the option view whose button equals the assignment; with null assigned, every
        // option is cleared.
        for (Map.Entry<ColorButton, TextView> entry : holder.mapByType.entrySet()) {
            entry.getValue().setSelected(entry.getKey() == assigned);
        }
    }

    public final void refreshEpgRow(RowBinder holder) {
        if (holder == null) return;
        TextView summary = holder.label;
        ColorButton assigned = epgChoices.get(holder.helper);
        String display = assigned != null ? getString(assigned.labelRes) : getString(R.string.remote_mapping_option_none);

        summary.setText(buildChoiceLabel(assigned, display));
        summary.setContentDescription(getString(R.string.remote_mapping_assigned_to, display));
        summary.setSelected(false);

        for (Map.Entry<ColorButton, LinearLayout> entry : holder.cache.entrySet()) {
            entry.getValue().setSelected(entry.getKey() == assigned);
        }
    }

    public final void refreshVodRow(RowHolder holder) {
        if (holder == null) return;
        TextView summary = holder.titleView;
        RemoteKey assigned = vodChoices.get(holder.owner);
        String display = assigned != null ? getString(assigned.labelRes) : getString(R.string.remote_mapping_option_none);

        // Player keys have no colour, so the summary is plain text followed by the single
        // right-pointing angle mark, e.g. "Back ›".
        summary.setText(display + " \u203A");
        summary.setContentDescription(getString(R.string.remote_mapping_assigned_to, display));
        summary.setSelected(false);

        for (Map.Entry<RemoteKey, View> entry : holder.viewsByKind.entrySet()) {
            entry.getValue().setSelected(entry.getKey() == assigned);
        }
    }

    public final void refreshGestureRow(MenuRowHolder holder) {
        if (holder == null) return;
        TextView summary = holder.label;
        VodAction assigned = gestureChoices.get(holder.model);
        // Defensive fallback so a missing gesture shows and selects the NONE option instead of
        // failing on a null label.
        if (assigned == null) {
            assigned = VodAction.NONE;
        }
        String display = getString(assigned.labelRes);

        summary.setText(display + " \u203A");
        summary.setContentDescription(getString(R.string.remote_mapping_assigned_to, display));
        summary.setSelected(false);

        for (Map.Entry<VodAction, TextView> entry : holder.viewsByType.entrySet()) {
            entry.getValue().setSelected(entry.getKey() == assigned);
        }
    }

    /**
     * Called after a section reset; it resyncs rows, refreshes the panel's selection and confirms
     * with a short toast.
     */
    public final void onResetDone() {
        syncRows();
        if (panel != null) {
            panel.refreshSelection();
        }
        PlaylistUtils.makeWaveToast(requireContext(),
                getString(R.string.remote_mapping_reset_section_done), Toast.LENGTH_SHORT).show();
    }

    public final void refreshAll() {
        // getString and requireContext need an attached fragment, so a detached call does nothing.
        if (!isAdded()) {
            return;
        }

        if (hintView != null) {
            // Unlocked shows the layout's own hint, or the default hint string if none was
            // captured; locked shows the premium hint instead.
            if (premiumUnlocked) {
                CharSequence baseHint = hintText != null ? hintText : getString(R.string.remote_mapping_section_hint);
                hintView.setText(baseHint);
            } else {
                hintView.setText(getString(R.string.remote_mapping_premium_hint));
            }
        }

        // Only these three headers get premium styling; the player-keys section has no header view
        // here.
        setSectionTitle(R.string.remote_mapping_section_tv_player, headerTvPlayer);
        setSectionTitle(R.string.remote_mapping_section_vod_player, headerVodPlayer);
        setSectionTitle(R.string.remote_mapping_epg_section_title, headerEpg);

        for (ChannelInfoHolder row : tvPlayerRows.values()) {
            refreshTvRow(row);
        }
        for (RowBinder row : epgRows.values()) {
            refreshEpgRow(row);
        }
        for (RowHolder row : vodRows.values()) {
            refreshVodRow(row);
        }
        for (MenuRowHolder row : gestureRows.values()) {
            refreshGestureRow(row);
        }
        if (panel != null) {
            panel.refreshSelection();
        }
    }

    public final void setSectionTitle(int titleRes, View header) {
        if (!isAdded() || header == null) {
            return;
        }
        TextView textView = null;
        // Uses the first direct TextView child of the header, or the header itself if it is a
        // TextView; any other header is left untouched.
        if (header instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) header;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof TextView) {
                    textView = (TextView) child;
                    break;
                }
            }
        } else if (header instanceof TextView) {
            textView = (TextView) header;
        }

        if (textView == null) {
            return;
        }

        String base = getString(titleRes);
        // Unlocked restores plain text and full opacity, undoing any earlier badge and dimming.
        if (premiumUnlocked) {
            textView.setText(base);
            textView.setAlpha(1f);
            return;
        }

        Drawable icon = app.epg3.AppUtils.loadDrawable(requireContext(), R.drawable.ic_premium);
        if (icon != null) {
            // mutate gives this drawable its own state, so sizing it does not change other users
            // of the same cached resource.
            Drawable tinted = icon.mutate();
            // Badge size is 18dp in pixels: at density 2.0 it is 36px, at 1.5 it is 27px.
            int size = Math.round(18f * getResources().getDisplayMetrics().density);
            tinted.setBounds(0, 0, size, size);
            SpannableStringBuilder builder = new SpannableStringBuilder(base);
            builder.append(' ');
            int start = builder.length();
            // The object replacement character is the standard placeholder an ImageSpan draws
            // over, so the badge sits after the title and a space.
            builder.append('\uFFFC');
            builder.setSpan(new ImageSpan(tinted, DynamicDrawableSpan.ALIGN_BOTTOM), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(builder);
        } else {
            // Without the drawable, an asterisk marks the section as premium instead.
            textView.setText(base + " *");
        }
        // Locked titles are drawn at 70% opacity to look disabled.
        textView.setAlpha(0.7f);
    }

    /**
     * Registers the row in epgRows before painting it, so later refreshAll passes and dialogs find
     * it by action.
     */
    public final RowBinder addEpgRow(View root, EpgAction helper, int summaryId, int optionsId) {
        TextView summary = root.findViewById(summaryId);
        LinearLayout options = root.findViewById(optionsId);
        RowBinder holder = new RowBinder(helper, summary, options);
        epgRows.put(helper, holder);
        holder.label.setOnClickListener(new RowClickListener(this, holder, 10));
        holder.label.setOnKeyListener(new KeyEventRouter(this, holder, 25));
        refreshEpgRow(holder);
        return holder;
    }

    /**
     * Builds e.g. "⬤ Red ›" with only the dot, at index 0, tinted in the button's theme colour;
     * with no button it is just "None ›".
     */
    public final SpannableStringBuilder buildChoiceLabel(ColorButton value, String baseText) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (value != null) {
            Context context = requireContext();
            int color = ThemeHelper.resolveColorResource(value.colorRes, context);

            builder.append('\u2B24');
            builder.setSpan(new ForegroundColorSpan(color), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(' ');
        }
        builder.append(baseText);
        builder.append(" \u203A");
        return builder;
    }

    public final String gestureLabel(KeyId key) {
        int formatRes;
        // pressType 3 chooses the long-press format, 2 the double-press format, and any other
        // value the short-press format.
        if (key.pressType == 3) {
            formatRes = R.string.remote_mapping_gesture_long_format;
        } else if (key.pressType == 2) {
            formatRes = R.string.remote_mapping_gesture_double_format;
        } else {
            formatRes = R.string.remote_mapping_gesture_short_format;
        }
        String keyName = getString(key.keyNameRes);
        return getString(formatRes, keyName);
    }

    /**
     * Returns one "none" item, checked when value is null, then one item per ColorButton in enum
     * order. The list therefore has one more entry than ColorButton has constants, and exactly one
     * is checked.
     */
    public final ArrayList<SettingsItemSpec> buildChoiceItems(ColorButton value, CallbackDispatcher onSelected) {
        ArrayList<SettingsItemSpec> items = new ArrayList<>();
        items.add(new SettingsItemSpec(
                getText(R.string.remote_mapping_option_none),
                value == null,
                new DispatchRunnable(onSelected, 25)));
        for (ColorButton choice : ColorButton.values()) {
            items.add(new SettingsItemSpec(getText(choice.labelRes),
                    choice == value,
                    new SerieUpdateTask(onSelected, choice, 1)));
        }
        return items;
    }

    /**
     * Refuses when detached or when a dialog is already up, which stops repeated clicks from
     * stacking dialogs; the premium check runs last because it may show the paywall.
     */
    public final boolean canShowChoiceDialog() {
        if (!isAdded()) {
            return false;
        }
        if (popupDialog != null && popupDialog.isShowing()) {
            return false;
        }
        return ensurePremium();
    }

    public final void showEpgChoiceDialog(RowBinder holder) {
        EpgAction helper = holder.helper;
        if (!canShowChoiceDialog()) {
            return;
        }
        Context context = requireContext();
        CharSequence title = getText(helper.labelRes);
        ColorButton selected = epgChoices.get(helper);
        CallbackDispatcher onSelected = new CallbackDispatcher(this, holder, 14);
        ArrayList<SettingsItemSpec> items = buildChoiceItems(selected, onSelected);
        // Kept in popupDialog so the next open is blocked while it shows and onDestroyView can
        // dismiss it.
        popupDialog = app.epg3.AppUtils.showSingleChoiceDialog(context, title, items);
    }

    public final void showTvChoiceDialog(ChannelInfoHolder holder) {
        RemoteAction action = holder.channel;
        if (!canShowChoiceDialog()) {
            return;
        }
        Context context = requireContext();
        CharSequence title = getText(action.labelRes);
        ColorButton selected = tvPlayerChoices.get(action);
        CallbackDispatcher onSelected = new CallbackDispatcher(this, holder, 15);
        ArrayList<SettingsItemSpec> items = buildChoiceItems(selected, onSelected);
        popupDialog = app.epg3.AppUtils.showSingleChoiceDialog(context, title, items);
    }

    public final void showVodChoiceDialog(RowHolder holder) {
        RemoteAction action = holder.owner;
        if (!canShowChoiceDialog()) {
            return;
        }
        Context context = requireContext();
        CharSequence title = getText(action.labelRes);
        RemoteKey selected = vodChoices.get(action);
        CallbackDispatcher onSelected = new CallbackDispatcher(this, holder, 16);

        // Built inline because the options are RemoteKey values, not colour buttons; the "none"
        // item comes first and is checked when no key is assigned.
        ArrayList<SettingsItemSpec> items = new ArrayList<>();
        items.add(new SettingsItemSpec(getText(R.string.remote_mapping_option_none),
                selected == null, new DispatchRunnable(onSelected, 26)));
        for (RemoteKey choice : RemoteKey.values()) {
            items.add(new SettingsItemSpec(getText(choice.labelRes), choice == selected,
                    new SerieUpdateTask(onSelected, choice, 2)));
        }

        popupDialog = app.epg3.AppUtils.showSingleChoiceDialog(context, title, items);
    }

    public final void showGestureChoiceDialog(MenuRowHolder holder) {
        KeyId key = holder.model;
        if (!canShowChoiceDialog()) {
            return;
        }
        Context context = requireContext();
        String title = gestureLabel(key);
        VodAction selected = gestureChoices.get(key);
        if (selected == null) {
            selected = VodAction.NONE;
        }
        // VodAction already includes NONE, so no separate "none" entry is added; the null-to-NONE
        // mapping above keeps exactly one item checked.
        ArrayList<SettingsItemSpec> items = new ArrayList<>();
        for (VodAction choice : VodAction.values()) {
            items.add(new SettingsItemSpec(getText(choice.labelRes), choice == selected,
                    new DeferredTask(this, holder, choice, 28)));
        }
        popupDialog = app.epg3.AppUtils.showSingleChoiceDialog(context, title, items);
    }

    public final boolean ensurePremium() {
        // On success only the flag is set, with no repaint; callers that need fresh titles must
        // refresh themselves.
        if (isPremiumActive()) {
            premiumUnlocked = true;
            return true;
        }
        // On failure the screen is repainted as locked before the paywall opens, and false is
        // returned whether or not the paywall could be shown.
        premiumUnlocked = false;
        refreshAll();
        if (isAdded() && !premiumUnlocked) {
            String feature = premiumFeatureText != null ? premiumFeatureText : getString(R.string.remote_mapping_premium_feature);
            MultiRoleHandler onOpenPurchases = new MultiRoleHandler(this, 28);
            // Skips the paywall if one is already on screen, so repeated attempts don't stack
            // purchase dialogs.
            if (!AppUtils.isPremiumDialogShowing()) {
                AppUtils.showPremiumPaywall(requireActivity(), feature, onOpenPurchases);
                return false;
            }
        }
        return false;
    }

    public final boolean focusTvRow() {
        RemoteAction[] actions = RemoteAction.values();
        // Scans from the last RemoteAction backwards and focuses the first visible summary, which
        // is the bottom-most live-TV row; false means no visible row was found.
        for (int i = actions.length - 1; i >= 0; i--) {
            ChannelInfoHolder holder = tvPlayerRows.get(actions[i]);
            if (holder != null && holder.label.getVisibility() == View.VISIBLE) {
                holder.label.requestFocus();
                return true;
            }
        }
        return false;
    }

    public final void syncRows() {
        for (ChannelInfoHolder row : tvPlayerRows.values()) {
            View child = row.label;
        }
        for (RowBinder row : epgRows.values()) {
            View child = row.label;
        }
        for (RowHolder row : vodRows.values()) {
            View child = row.titleView;
        }
        for (MenuRowHolder row : gestureRows.values()) {
            View child = row.label;
        }
    }

    public final boolean focusVodRow() {
        RemoteAction[] actions = RemoteAction.values();
        // Same backwards scan over the player-key rows, so focus lands on the last visible row of
        // that section.
        for (int i = actions.length - 1; i >= 0; i--) {
            RowHolder holder = vodRows.get(actions[i]);
            if (holder != null && holder.titleView.getVisibility() == View.VISIBLE) {
                holder.titleView.requestFocus();
                return true;
            }
        }
        return false;
    }

    public final void toggleTvSection() {
        if (contentTvPlayer == null || arrowTvPlayer == null) {
            return;
        }
        boolean expanded = contentTvPlayer.getVisibility() == View.VISIBLE;
        // Collapsing is allowed whenever the section is open; expanding needs ensurePremium to
        // pass, which may show the paywall instead.
        if (expanded || ensurePremium()) {
            if (expanded) syncRows();
            contentTvPlayer.setVisibility(expanded ? View.GONE : View.VISIBLE);
            arrowTvPlayer.setRotation(expanded ? 0f : 180f);
            // Focus is moved into the newly shown rows only if the header held it, and the task is
            // posted so it runs after the content has been laid out.
            if (!expanded && headerTvPlayer.hasFocus()) {
                contentTvPlayer.post(new RemoteMappingFocusTask(this, 2));
            }
        }
    }

    public final void toggleVodSection() {
        if (contentVodPlayer == null || arrowVodPlayer == null) {
            return;
        }
        boolean expanded = contentVodPlayer.getVisibility() == View.VISIBLE;
        // Same rule as the live-TV toggle: closing is unrestricted, opening is gated by premium.
        if (expanded || ensurePremium()) {
            if (expanded) syncRows();
            contentVodPlayer.setVisibility(expanded ? View.GONE : View.VISIBLE);
            arrowVodPlayer.setRotation(expanded ? 0f : 180f);
            if (!expanded && headerVodPlayer.hasFocus()) {
                contentVodPlayer.post(new RemoteMappingFocusTask(this, 1));
            }
        }
    }

    public final void toggleEpgSection() {
        if (contentEpg == null || arrowEpg == null) {
            return;
        }
        boolean expanded = contentEpg.getVisibility() == View.VISIBLE;
        // Same rule again for the EPG section, with a different code passed to the posted focus
        // task.
        if (expanded || ensurePremium()) {
            if (expanded) syncRows();
            contentEpg.setVisibility(expanded ? View.GONE : View.VISIBLE);
            arrowEpg.setRotation(expanded ? 0f : 180f);
            if (!expanded && headerEpg.hasFocus()) {
                contentEpg.post(new RemoteMappingFocusTask(this, 0));
            }
        }
    }
}
