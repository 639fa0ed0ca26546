/*
 * Shows the user profiles followed by one extra add cell, binding each profile's name, avatar,
 * active marker and lock badge. The adapter keeps its own copy of the profile list, two id sets
 * and the current user id, which the host fills in before a refresh; every bind reads them again.
 * The position equal to the profile count gets view type 2 and is bound through the holder's add
 * logic with the host activity.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.HashSet;

import app.epg3.DeferredTargetRunnable;

public final class ProfileSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Captured from the parent in onCreateViewHolder; binding reads it through the holder's
     * adapter, which works because RecyclerView creates a holder before binding it.
     */
    public Context context;

    // Liste complète des profils (données)
    public final ArrayList<UserEntity> profiles;

    public final ProfileSelectionActivity activity;

    // IDs des profils actuellement verrouillés / déverrouillés
    public HashSet<Long> lockedUserIds = new HashSet<>();
    public HashSet<Long> unlockedUserIds = new HashSet<>();

    /** Pas de profil actif par défaut. */
    public long currentUserId = -1L;

    /**
     * Copies the list, so later changes to the caller's list do not reach the adapter; updates
     * must go through profiles.
     */
    public ProfileSelectAdapter(ArrayList<UserEntity> list, ProfileSelectionActivity activity) {
        this.profiles = new ArrayList<>(list);
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_profile, parent, false);
        return new ProfileViewHolder(this, view, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProfileViewHolder vh = (ProfileViewHolder) holder;
    
        final ProfileSelectAdapter adapter = vh.adapter;
        final android.view.View adapterEditButton = vh.editButton;
        final android.view.View adapterDeleteButton = vh.deleteButton;
        final android.view.View adapterCloneButton = vh.cloneButton;
       
        final ImageView adapterLockIndicator = vh.lockIndicator;
  
        final ImageView adapterActiveIndicator = vh.activeIndicator;
    
        // Type 1 : profil, type 2 : bouton ajouter
        if (vh.getItemViewType() == 1) {
            // Guards against a stale position: an out-of-range index leaves the cell as it was
            // instead of throwing.
            if (position >= 0 && position < profiles.size()) {
                UserEntity user = profiles.get(position);
                String name = user.getName();
                String avatarName = user.getAvatar();
    
                vh.nameView.setText(name);
    
                vh.avatarView.setFocusable(true);
                vh.avatarView.setFocusableInTouchMode(true);
    
                // Désactiver les icônes overlay qui peuvent intercepter le focus
                if (vh.iconsLayout != null) {
                    vh.iconsLayout.setVisibility(android.view.View.GONE);
                    adapterEditButton.setFocusable(false);
                    adapterEditButton.setFocusableInTouchMode(false);
                    adapterDeleteButton.setFocusable(false);
                    adapterCloneButton.setFocusable(false);
                    adapterDeleteButton.setFocusableInTouchMode(false);
                    adapterCloneButton.setFocusableInTouchMode(false);
                }
    
                // Posted rather than run inline, so it executes only after this bind call has
                // returned.
                vh.itemView.post(new DeferredTargetRunnable(vh, 9));
    
    
                // Indicateur actif / inactif
                if (adapterActiveIndicator != null) {
                    // Only a row whose id equals currentUserId gets the marker; with the default
                    // -1, no row matches unless a profile has that id.
                    if (user.getUserId() == adapter.currentUserId) {
                        adapterActiveIndicator.setVisibility(android.view.View.VISIBLE);
                    } else {
                        adapterActiveIndicator.setVisibility(android.view.View.GONE);
                    }
                }
    
     
    
                // Indicateur de verrouillage
                if (adapterLockIndicator != null) {
                    boolean isLocked = adapter.lockedUserIds != null && adapter.lockedUserIds.contains(user.getUserId());
                    boolean isUnlocked = adapter.unlockedUserIds != null && adapter.unlockedUserIds.contains(user.getUserId());
                    // Example: id 7 in both sets gives the open-lock icon at 0.85 alpha; id 7 only
                    // in lockedUserIds gives the closed lock at full alpha; id 7 absent from
                    // lockedUserIds hides the badge, whatever unlockedUserIds holds.
                    if (isLocked) {
                        adapterLockIndicator.setVisibility(android.view.View.VISIBLE);
                        if (isUnlocked) {
                            adapterLockIndicator.setImageResource(R.drawable.ic_unlock_outline);
                            adapterLockIndicator.setAlpha(0.85f);
                            adapterLockIndicator.setContentDescription(adapter.context.getString(R.string.profile_unlock_icon_desc));
                        } else {
                            adapterLockIndicator.setImageResource(R.drawable.ic_lock_outline);
                            adapterLockIndicator.setAlpha(1.0f);
                            adapterLockIndicator.setContentDescription(adapter.context.getString(R.string.profile_lock_icon_desc));
                        }
                    } else {
                        adapterLockIndicator.setVisibility(android.view.View.GONE);
                    }
                }
    
                // Stays 0 when the avatar name is null or empty, when getIdentifier finds no
                // drawable with that name, or when the lookup throws; all three cases end on the
                // default avatar.
                int resId = 0;
                if (avatarName != null && !avatarName.isEmpty()) {
                    try {
                        resId = adapter.context.getResources().getIdentifier(avatarName, "drawable", adapter.context.getPackageName());
                    } catch (Exception e) {
                        resId = 0;
                    }
                }
                if (resId != 0) {
                    // Chargement de l'avatar avec Glide
                    Glide.with(adapter.context)
                         .load(resId)
                         .placeholder(R.drawable.ic_profile_placeholder)
                         .error(R.drawable.profil55)
                         .centerCrop()
                         .into(vh.avatarView);
                } else {
                    // Clearing first cancels any Glide request still pending from an earlier
                    // binding of this recycled view, which could otherwise replace the default
                    // image after it is set.
                    Glide.with(adapter.context).clear(vh.avatarView);
                    vh.avatarView.setImageResource(R.drawable.profil55);
                }
            }
        } else if (vh.getItemViewType() == 2) {
            vh.bindAdd(activity);
            // Icônes masquées pour le bouton ajouter
            if (vh.iconsLayout != null)
                vh.iconsLayout.setVisibility(android.view.View.GONE);
        }
        // Le halo reflète le focus de l'avatar
        vh.avatarHalo.setActivated(vh.avatarView.hasFocus());
    }
    
    @Override
    public int getItemCount() {
        return profiles.size() + 1; // +1 pour le bouton ajouter
    }
 
    @Override
    public int getItemViewType(int position) {
    
        // Positions 0 to size-1 are profiles (type 1), and the one position equal to size is the
        // add cell (type 2). Example: 3 profiles give 4 items, and position 3 is the add cell.
        if (position < profiles.size()) {
            return 1;
        } else {
            return 2;
        }
    }
  
}
