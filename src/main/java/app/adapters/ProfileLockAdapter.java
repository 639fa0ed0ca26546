package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.HashSet;

public class ProfileLockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /** Liste des profils affichés dans la liste verrouillage. */
    public final ArrayList<UserEntity> profiles = new ArrayList<>();

    /**
     * IDs des profils ayant actuellement une protection PIN active.
     * Sert à initialiser l'état ON/OFF de chaque switch.
     */
    public HashSet<Long> lockedUserIds = new HashSet<>();

    /**
     * Référence à l'Activity hôte (ProfileLockScreen).
     * Permet d'appeler host.checkUserLock(user) depuis le listener du switch.
     */
    public final ProfileLockScreen host;

    public ProfileLockAdapter(ProfileLockScreen host) {
        this.host = host;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept for onBindViewHolder, which RecyclerView only calls after at least one holder has
        // been created.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_profile_lock, parent, false);
        return new ProfileLockHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ProfileLockHolder vh = (ProfileLockHolder) holder;
        final UserEntity user = profiles.get(position);
        // The switch state comes only from lockedUserIds. After a lock change, update the set and
        // rebind the row to show it.
        final boolean isLocked = lockedUserIds.contains(user.getUserId());

        final Context    ctx       = context;
        final SwitchCompat lockSwitch = vh.lockSwitch;

        vh.nameView.setText(user.getName());

        // Résolution de l'avatar via getIdentifier()
        int resId = 0;
        String avatarName = user.getAvatar();
        if (avatarName != null && !avatarName.isEmpty()) {
            try {
                resId = ctx.getResources().getIdentifier(avatarName, "drawable", ctx.getPackageName());
            } catch (Exception ignored) {}
        }
        // An empty or unresolved avatar name loads the default profil55 drawable.
        Glide.with(ctx)
                .load(resId != 0 ? resId : R.drawable.profil55)
                .placeholder(R.drawable.ic_profile_placeholder)
                .error(R.drawable.profil55)
                .centerInside()
                .into(vh.avatarView);

        // Important : setOnCheckedChangeListener(null) AVANT setChecked()
        // pour éviter que le listener se déclenche pendant ce changement
        // programmé.
        lockSwitch.setOnCheckedChangeListener(null);
        lockSwitch.setChecked(isLocked);
        lockSwitch.setContentDescription(ctx.getString(R.string.prefs_security_profile_toggle_desc, user.getName()));

        // Listener réactivé : se déclenche uniquement quand l'utilisateur
        // bascule manuellement le switch (pas lors du setChecked ci-dessus).
        lockSwitch.setOnCheckedChangeListener((buttonView, checked) -> {
            buttonView.setChecked(checked);
            // Délègue le traitement à ProfileLockScreen.
            host.checkUserLock(user);
        });

        // Clicking anywhere on the row toggles the switch, which then goes through the listener
        // above just like a manual toggle.
        vh.itemView.setOnClickListener(v -> lockSwitch.setChecked(!lockSwitch.isChecked()));
    }

    @Override public int getItemCount() { return profiles.size(); }

}
