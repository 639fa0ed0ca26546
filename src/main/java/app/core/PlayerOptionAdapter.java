/*
 * RecyclerView adapter for the list of external player choices. When askOffset is non-zero, the
 * list can begin with an "ask each time" row. Player rows are indexed by subtracting askOffset
 * from the adapter position. A badge marks the row that matches currentComponent, or the ask row
 * when no component is set. Clicks go to the listener through ClickHandler2 for the ask row and
 * ClickDispatcher for a player row. Both are given the shared clickTargets dialog array.
 */
package app.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.exoplayer.hls.InflateAndConcat;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

import androidx.appcompat.app.AlertDialog;
import app.epg3.ClickHandler2;
import app.epg3.PlaceholderViewHolder;
import app.ui.ClickDispatcher;
import ui.DialogUtils;

public final class PlayerOptionAdapter extends RecyclerView.Adapter {
    public final Activity activity;
    /**
     * Number of rows before the first player. getItemCount and the index mapping in
     * onBindViewHolder both depend on it.
     */
    public final int askOffset;
    public final ComponentName currentComponent;
    public final AlertDialog[] clickTargets;
    public final PackageManager packageManager;
    public final ArrayList<ResolveInfo> resolveInfos;
    public final boolean showAskOption;
    public final PlayerSelectionListener listener;

    public PlayerOptionAdapter(boolean showAskOption, Activity activity,
                               ComponentName componentName, PlayerSelectionListener listener,
                               AlertDialog[] clickTargets, int askOffset, ArrayList<ResolveInfo> resolveInfos,
                               PackageManager packageManager) {
        this.showAskOption = showAskOption;
        this.activity = activity;
        this.currentComponent = componentName;
        this.listener = listener;
        this.clickTargets = clickTargets;
        this.askOffset = askOffset;
        this.resolveInfos = resolveInfos;
        this.packageManager = packageManager;
    }

    @Override
    public final int getItemCount() {
        // With askOffset 1 and three players, this gives 4 rows.
        return resolveInfos.size() + askOffset;
    }

    /**
     * 0 and 8 are the View visibility values VISIBLE and GONE, used for the badge.
     */
    public final void onBindViewHolder(RecyclerView.ViewHolder paramViewHolder, int paramInt) {
        View localView = paramViewHolder.itemView;
        ImageView ivPlayerIcon = (ImageView) localView.findViewById(R.id.ivPlayerIcon);
        TextView tvPlayerLabel = (TextView) localView.findViewById(R.id.tvPlayerLabel);
        TextView tvBadge = (TextView) localView.findViewById(R.id.tvBadge);
        byte byte1 = (byte) 8;
        byte byte0 = (byte) 0;
        if ((this.showAskOption) && (paramInt == 0)) {
            tvPlayerLabel.setText(this.activity.getString(R.string.prefs_external_player_ask_each_time));
            // The ask row carries the badge when no player is currently chosen.
            tvBadge.setVisibility(this.currentComponent == null ? byte0 : byte1);
            ivPlayerIcon.setImageResource(R.drawable.programguide_icon_placeholder);
            localView.setOnClickListener(new ClickHandler2(this.listener, this.clickTargets, 25));
            return;
        }
        // Maps the position to a player index. With askOffset 1, position 3 shows resolveInfos[2].
        // An index out of range leaves the view as it was.
        paramInt -= this.askOffset;
        if ((paramInt >= 0) && (paramInt < this.resolveInfos.size())) {
            ResolveInfo info = this.resolveInfos.get(paramInt);
            tvPlayerLabel.setText(info.loadLabel(this.packageManager));
            try {
                ivPlayerIcon.setImageDrawable(info.loadIcon(this.packageManager));
            } catch (Exception localException) {
                ivPlayerIcon.setImageResource(R.drawable.programguide_icon_placeholder);
            }
            // Reading the sample URIs makes sure PlayerIntents is initialized.
            Uri[] sampleUris = PlayerIntents.sampleVideoUris;
            // The badge shows only when both the package and the class name match the current
            // component.
            if ((this.currentComponent != null) && (info.activityInfo != null) && (this.currentComponent.getPackageName().equals(info.activityInfo.packageName)) && (this.currentComponent.getClassName().equals(info.activityInfo.name))) {
                paramInt = byte0;
            } else {
                paramInt = 8;
            }
            tvBadge.setVisibility(paramInt);
            localView.setOnClickListener(new ClickDispatcher(this.listener, info, this.clickTargets, 25));
            return;
        }
    }

    /**
     * Each row is inflated from item_player_option and styled through DialogUtils before being
     * wrapped in a view holder.
     */
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt) {
        View itemView = InflateAndConcat.inflate(paramViewGroup, R.layout.item_player_option, paramViewGroup, false);
        DialogUtils.stylePanels(itemView, R.id.tvPlayerLabel);
        return new PlaceholderViewHolder(itemView);
    }
}
