/*
 * Holds the avatar, name and switch views of one profile-lock row, looked up once when the holder
 * is created so binding never searches the view tree.
 */
package app.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

/**
 * ViewHolder d'une ligne de la liste de verrouillage des profils :
 * avatar, nom et switch de protection.
 */
public final class ProfileLockHolder extends RecyclerView.ViewHolder {
    public final AppCompatImageView avatarView;
    public final TextView nameView;
    public final SwitchCompat lockSwitch;

    public ProfileLockHolder(View view) {
        super(view);
        // The casts require the item layout to use these widget types at these ids; any other
        // widget type throws ClassCastException when the holder is built.
        avatarView = (AppCompatImageView) view.findViewById(R.id.ivProfileLockAvatar);
        nameView = (TextView) view.findViewById(R.id.tvProfileLockName);
        lockSwitch = (SwitchCompat) view.findViewById(R.id.switchProfileLock);
    }
}
