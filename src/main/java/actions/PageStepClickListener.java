/*
 * Dialog button listener with three behaviours chosen by `kind`. Kinds 0 and 1 are the Previous
 * and Next buttons of the pending-actions list. Once AppUtils2.isReadyForAction passes, each calls
 * AppUtils2.retryPending with the page start moved back or forward by 50. Kind 2 reads a seek
 * bar's progress, stores it with NavigatorAppearance.setPanelBgAlpha and has the EpgFragment apply
 * it. The Object fields hold different types per kind and are cast back in onClick.
 */
package actions;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import app.core.NavigatorAppearance;
import app.dao.SyncManager;
import app.support.AppUtils2;
import app.ui.StreamKey;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.text.Regex;

/**
 * DialogInterface.OnClickListener for paging the pending SimklAction list and for applying the EPG panel alpha.
 */
public final class PageStepClickListener implements DialogInterface.OnClickListener {
  public final Object owner;
  public final Object model;
  public final int step;
  public final Object target;
  /**
   * 0 pages back, 1 pages forward, and 2 or any other value applies the panel alpha.
   */
  public final int kind;

  /**
   * Always builds kind 2; the seek bar may be null, and value is then the fallback.
   */
  public PageStepClickListener(Context context, SeekBar seekBar, int value, EpgFragment anchor) {
    this.kind = 2;
    this.owner = context;
    this.model = seekBar;
    this.step = value;
    this.target = anchor;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    switch (kind) {
      case 0:
        {
          Fragment fragment = (Fragment) owner;
          if (AppUtils2.isReadyForAction(fragment, (SyncManager) model, (StreamKey) target)) {
            // From a page starting at 100 this asks for start 50.
            AppUtils2.retryPending(fragment, step - 50);
          }
          break;
        }
      case 1:
        {
          Fragment fragment = (Fragment) owner;
          if (AppUtils2.isReadyForAction(fragment, (SyncManager) model, (StreamKey) target)) {
            // From a page starting at 100 this asks for start 150.
            AppUtils2.retryPending(fragment, step + 50);
          }
          break;
        }
      case 2:
      default:
        {
          Context context = (Context) owner;
          SeekBar seekBar = (SeekBar) model;
          EpgFragment fragment2 = (EpgFragment) target;
          Regex regex = EpgFragment.REGEX;

          // When there is no seek bar, the value given at construction is stored instead.
          int progress = seekBar != null ? seekBar.getProgress() : step;
          NavigatorAppearance.setPanelBgAlpha(progress, context);
          fragment2.applyPanelBgAlpha();
          break;
        }
    }
  }

  /**
   * Used for kinds 0 and 1, where value is the current page start.
   */
  public PageStepClickListener(Fragment fragment, SyncManager model, StreamKey target, int value, int kind) {
    this.kind = kind;
    this.owner = fragment;
    this.model = model;
    this.target = target;
    this.step = value;
  }
}
