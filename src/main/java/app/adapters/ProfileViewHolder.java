/*
 * Holds one profile card's views, looked up once by id, and wires them according to mode. Mode 1
 * shares a single SwitchingFocusListener across the avatar and the three icons and attaches
 * ProfileClickListener codes 0 to 3. Mode 2 gives the item view a focus effect and gives the
 * avatar code 4, which opens the add screen. Any other mode attaches nothing. updateIconVisibility
 * and bindAdd adjust the same views afterwards, and bindAdd turns the card into the add-profile
 * entry.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.epg3.HolderFocusChangeListener;
import app.epg3.ViewFocusEffectListener;
import app.theme2.ThemeHelper;
import app.ui.SwitchingFocusListener;

import com.google.android.material.imageview.ShapeableImageView;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wavetvplayer.R;

public final class ProfileViewHolder extends RecyclerView.ViewHolder {

    public static final int VIEW_TYPE_PROFILE = 0;
    public final ProfileSelectAdapter adapter;
    public final ShapeableImageView avatarView;
    public final View avatarHalo;
    public final TextView nameView;
    public final ImageView editButton;
    public final ImageView deleteButton;
    public final ImageView cloneButton;
    public final LinearLayout iconsLayout;
    public final ImageView activeIndicator;
    public final ImageView lockIndicator;
    /**
     * Set by the adapter at creation; it also gates updateIconVisibility, so the icons never show
     * on a card that is not mode 1.
     */
    public final int mode;

    public ProfileViewHolder(ProfileSelectAdapter adapter, View itemView, int mode) {
        super(itemView);
        this.adapter = adapter;
        this.avatarView = (ShapeableImageView) itemView.findViewById(R.id.ivProfileAvatar);
        this.avatarHalo = itemView.findViewById(R.id.profileAvatarHalo);
        this.nameView = (TextView) itemView.findViewById(R.id.tvProfileName);
        this.editButton = (ImageView) itemView.findViewById(R.id.ivEditProfile);
        this.deleteButton = (ImageView) itemView.findViewById(R.id.ivDeleteProfile);
        this.cloneButton = (ImageView) itemView.findViewById(R.id.ivCloneProfile);
        this.iconsLayout = (LinearLayout) itemView.findViewById(R.id.llProfileIcons);
        this.activeIndicator = (ImageView) itemView.findViewById(R.id.ivActiveIndicator);
        this.lockIndicator = (ImageView) itemView.findViewById(
                R.id.ivProfileLockIndicator);
        this.mode = mode;
        if (mode == 1) {
            // One listener instance serves all four views, so focus moving between them passes
            // through the same object, built with the holder, the item view and 22.
            SwitchingFocusListener groupFocusListener = new SwitchingFocusListener(this, itemView, 22);
            this.avatarView.setOnFocusChangeListener(groupFocusListener);
            this.editButton.setOnFocusChangeListener(groupFocusListener);
            this.cloneButton.setOnFocusChangeListener(groupFocusListener);
            this.deleteButton.setOnFocusChangeListener(groupFocusListener);

            this.cloneButton.setOnClickListener(new ProfileClickListener(this, 0));
            this.avatarView.setOnClickListener(new ProfileClickListener(this, 1));
            this.editButton.setOnClickListener(new ProfileClickListener(this, 2));
            this.deleteButton.setOnClickListener(new ProfileClickListener(this, 3));
        } else if (mode == 2) {
            itemView.setOnFocusChangeListener(new ViewFocusEffectListener(11));
            this.avatarView.setOnClickListener(new ProfileClickListener(this, 4));
        }
    }

    // Shows the edit/clone/delete icons only while one of the profile's views has focus
    public static void updateIconVisibility(ProfileViewHolder holder) {
        View deleteButton = holder.deleteButton;
        View cloneButton = holder.cloneButton;
        View editButton = holder.editButton;
        int mode = holder.mode;
        // Example: with focus on the avatar of a bound mode 1 card, visible is true and the icons
        // become focusable, so focus can move onto them. Once focus leaves all four views, the
        // icons are hidden and unfocusable again. A holder with no binding position always hides
        // them.
        boolean visible = mode == 1 && holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION &&
                (holder.avatarView.hasFocus() || editButton.hasFocus() || cloneButton.hasFocus() || deleteButton.hasFocus());
        holder.iconsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        for (View button : new View[]{editButton, cloneButton, deleteButton}) {
            // Focusability follows visibility, so a hidden icon cannot take focus.
            button.setFocusable(visible);
            button.setFocusableInTouchMode(visible);
        }
    }

    /**
     * The argument is not read; the label comes from the item view's context and the background
     * colour from the adapter's context.
     */
    public void bindAdd(ProfileSelectionActivity item) {
        getAdapterPosition();
        String label = itemView.getContext().getString(R.string.btn_ajouter_profil);
        nameView.setText(label);
        avatarView.setImageResource(R.drawable.ic_add_profile);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        avatarView.setBackgroundColor(ThemeHelper.resolveColorResource(R.color.card_background, this.adapter.context));
        avatarView.setFocusable(true);
        // Each of these views is null-checked, so a layout without them still binds.
        if (iconsLayout != null) {
            iconsLayout.setVisibility(View.GONE);
        }
        if (activeIndicator != null) {
            activeIndicator.setVisibility(View.GONE);
        }
        if (lockIndicator != null) {
            lockIndicator.setVisibility(View.GONE);
        }
        // Replaces any focus listener the constructor set on the avatar with a
        // HolderFocusChangeListener for this holder.
        avatarView.setOnFocusChangeListener(new HolderFocusChangeListener(this, 9));
    }
}
