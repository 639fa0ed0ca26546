/*
 * Presents a Chip to accessibility services as virtual views: id 0 for the chip body and id 1 for
 * its close icon. getVisibleVirtualViews decides which ids exist, and onPopulateNodeForVirtualView
 * fills in each node's description, bounds and actions.
 */
package material.chip;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

import nodeinfo.NodeAction;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import touchhelper.VirtualViewHelper;

public final class ChipAccessibilityHelper extends VirtualViewHelper {
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip, Chip host) {
        super(host);
        this.chip = chip;
    }

    @Override
    public final void getVisibleVirtualViews(ArrayList virtualViewIds) {
        // Id 0 is always listed. Id 1 is listed only when chip.c() returns true, the icon state
        // reports the close icon visible, and chip.s is set.
        virtualViewIds.add(0);
        Rect rect = Chip.I;
        Chip chip = this.chip;
        if (chip.c()) {
            ChipIconState iconState = chip.e;
            if (iconState != null && iconState.closeIconVisible && chip.s != null) {
                virtualViewIds.add(1);
            }
        }
    }

    @Override
    public final void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
        AccessibilityNodeInfo nodeInfo = node.info;
        if (virtualViewId == 1) {
            Chip chip = this.chip;
            CharSequence closeIconContentDescription = chip.getCloseIconContentDescription();
            if (closeIconContentDescription != null) {
                node.setContentDescription(closeIconContentDescription);
            } else {
                CharSequence chipText = chip.getText();
                Context context = chip.getContext();
                int descriptionRes = R.string.mtrl_chip_close_icon_content_description;
                CharSequence label = "";
                if (!TextUtils.isEmpty(chipText)) {
                    label = chipText;
                }
                node.setContentDescription(context.getString(descriptionRes, label).trim());
            }

            // The close-icon node gets its bounds from Chip.a(chip), a click action, and the
            // chip's enabled state.
            nodeInfo.setBoundsInParent(Chip.a(chip));
            node.addAction(NodeAction.CLICK);
            nodeInfo.setEnabled(chip.isEnabled());
        } else {
            // Any other id, including 0, gets an empty description and the Chip.I bounds.
            node.setContentDescription("");
            nodeInfo.setBoundsInParent(Chip.I);
        }

    }
}
