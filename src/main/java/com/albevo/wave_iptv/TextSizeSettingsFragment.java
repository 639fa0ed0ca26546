/*
 * Lets the user pick one of four text sizes and keeps the screen in line with the stored choice.
 * onViewCreated finds the four option rows and their check marks, gives each row a
 * TextSizeClickListener carrying an index from 0 to 3, marks the current size, and posts one
 * SerieUpdateTask on the root view. applyTextSize saves the chosen size, then refreshes the checks
 * and rescales the views. onResume repeats the refresh and rescale from the stored size whenever
 * the screen comes back.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.core.AppUtils;
import app.epg3.TextSizeClickListener;
import app.epg3.SerieUpdateTask;

import com.albevo.wavetvplayer.R;
import app.core.StringUtils;

public class TextSizeSettingsFragment extends Fragment {

    public LinearLayout smallLayout;
    public LinearLayout normalLayout;
    public LinearLayout largeLayout;
    public LinearLayout xLargeLayout;
    public ImageView smallCheck;
    public ImageView normalCheck;
    public ImageView largeCheck;
    public ImageView xLargeCheck;
    // Set once the initial post on the root view has been scheduled.
    public boolean initialPostDone = false;

    /**
     * Tolerates null so that an id missing from the layout leaves that option without a check
     * instead of failing; GONE also frees the mark's layout space.
     */
    public static void setCheckVisible(ImageView check, boolean visible) {
        if (check != null) {
            check.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_text_size_settings, container, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        updateChecks();
        View root = getView();
        if (root != null) {
            int sizeId = AppUtils.getTextSizeId(requireContext());
            AppUtils.applyTextSizeToViews(sizeId, root);
            // A size id of 0 skips the tree-wide scaling and goes only through
            // applyTextSizeToViews.
            if (sizeId != 0) {
                AppUtils.applyTextSizeToTree(root, StringUtils.textScale(sizeId));
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        smallLayout = view.findViewById(R.id.layoutTextSizeSmall);
        normalLayout = view.findViewById(R.id.layoutTextSizeNormal);
        largeLayout = view.findViewById(R.id.layoutTextSizeLarge);
        xLargeLayout = view.findViewById(R.id.layoutTextSizeXLarge);

        smallCheck = view.findViewById(R.id.ivTextSizeSmallCheck);
        normalCheck = view.findViewById(R.id.ivTextSizeNormalCheck);
        largeCheck = view.findViewById(R.id.ivTextSizeLargeCheck);
        xLargeCheck = view.findViewById(R.id.ivTextSizeXLargeCheck);

        if (smallLayout != null) {
            smallLayout.setOnClickListener(new TextSizeClickListener(this, 0));
        }
        if (normalLayout != null) {
            normalLayout.setOnClickListener(new TextSizeClickListener(this, 1));
        }
        if (largeLayout != null) {
            largeLayout.setOnClickListener(new TextSizeClickListener(this, 2));
        }
        if (xLargeLayout != null) {
            xLargeLayout.setOnClickListener(new TextSizeClickListener(this, 3));
        }

        updateChecks();
        // The flag is an instance field that is never cleared here, so if the view is destroyed
        // and created again, the new root view gets no SerieUpdateTask.
        if (!initialPostDone) {
            initialPostDone = true;
            View root = getView();
            if (root != null) {
                root.post(new SerieUpdateTask(this, root, 16));
            }
        }
    }

    public final void applyTextSize(int textSizeId) {
        // Returns early when the fragment is not attached, since requireContext would throw then.
        if (!isAdded()) {
            return;
        }
        // Stores the name that StringUtils.textSizeName gives for the id, not the number itself,
        // under ui_text_size.
        requireContext().getSharedPreferences("IPTVPrefs", android.content.Context.MODE_PRIVATE)
                .edit().putString("ui_text_size", StringUtils.textSizeName(textSizeId)).apply();
        updateChecks();
        View root = getView();
        if (root != null) {
            AppUtils.applyTextSizeToViews(textSizeId, root);
            if (textSizeId != 0) {
                AppUtils.applyTextSizeToTree(root, StringUtils.textScale(textSizeId));
            }
        }
    }

    public final void updateChecks() {
        if (!isAdded()) {
            return;
        }
        // Size ids 1 to 4 each show exactly one check, small to extra large; any other id, 0
        // included, hides all four.
        int sizeId = AppUtils.getTextSizeId(requireContext());
        setCheckVisible(smallCheck, sizeId == 1);
        setCheckVisible(normalCheck, sizeId == 2);
        setCheckVisible(largeCheck, sizeId == 3);
        setCheckVisible(xLargeCheck, sizeId == 4);
    }
}
