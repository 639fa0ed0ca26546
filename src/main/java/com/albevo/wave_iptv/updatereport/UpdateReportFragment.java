/*
 * Drives the update report screen: it gets the shared view model, binds the report views, observes
 * the status LiveData for the view's lifetime, starts a status load, and posts a deferred step on
 * the root view. A local broadcast receiver for completed updates is registered only between
 * onStart and onStop. Any open dialog is dismissed with the view. Helpers map content-type and
 * status codes to strings, test an entry for an EPG problem, convert dp to pixels and style
 * buttons.
 */
package com.albevo.wave_iptv.updatereport;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.entity.UpdateReportContentEntity;
import com.albevo.wavetvplayer.R;

import androidx.appcompat.app.AlertDialog;
import dialogs.SwitchReceiver;

import focus.FocusRunnable;

import app.epg3.ActionClickListener;
import app.epg3.DeferredTargetRunnable;

import java.text.NumberFormat;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;


import app.focus.SwitchObserver;

import app.theme2.ThemeHelper;
import app.theme2.ThemeUtils;

public class UpdateReportFragment extends Fragment {
    public final SwitchReceiver updateCompleteReceiver = new SwitchReceiver(this, 4);
    public UpdateReportViewModel viewModel;
    public TextView metaText;
    public TextView runsValueText;
    public TextView runsDetailText;
    public TextView statusSummaryText;
    public TextView emptyText;
    public Button closeButton;
    public ScrollView rowsScrollView;
    public LinearLayout rowsLayout;
    /**
     * Dismissed and cleared in onDestroyView, so it does not outlive the fragment's view.
     */
    public AlertDialog dialog;

    /**
     * Formats in the default locale and shows whole numbers only.
     */
    public final NumberFormat integerFormat = NumberFormat.getIntegerInstance();

    public static int dpToPx(float dp, Context context) {
        // Example: 8 dp at density 1.5 gives 12 px; at 2.0 it gives 16 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    // Hands focus on through a runnable posted on the list while it shows items, else focuses the view directly.
    public static void requestFocusAfterList(View view, RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null && adapter.getItemCount() != 0 && recyclerView.getVisibility() == View.VISIBLE) {
            // A one-element array so the posted runnable can share and change the count, starting
            // at 0.
            int[] counter = {0};
            recyclerView.postOnAnimation(new FocusRunnable(10, recyclerView, counter, view, false));
            return;
        }
        // With no adapter, an empty list or a list that is not VISIBLE, the view takes focus at
        // once.
        view.requestFocus();
    }

    public static boolean hasEpgIssue(UpdateReportContentEntity entity) {
        // Only EPG entries count: any failure, or a partial result that has a non-empty reason. A
        // partial result with a null or empty reason is not an issue.
        return "epg".equals(entity.contentType) && ("failed".equals(entity.status)
                || "partial".equals(entity.status) && !TextUtils.isEmpty(entity.statusReason));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_update_report, container, false);
    }

    @Override
    public final void onDestroyView() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so broadcasts reach the receiver only while
        // started.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(updateCompleteReceiver,
                new IntentFilter("com.albevo.wave_iptv.UPDATE_COMPLETE"));
    }

    @Override
    public final void onStop() {
        // Errors from unregistering are swallowed so super.onStop always runs.
        try {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(updateCompleteReceiver);
        } catch (Exception ignored) {
        }
        super.onStop();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewModelStore viewModelStore = getViewModelStore();
        ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
        CreationExtras creationExtras = getDefaultViewModelCreationExtras();
        // Built from the fragment's own store, factory and extras, so the instance survives
        // configuration changes.
        androidx.lifecycle.ViewModelProvider provider = new androidx.lifecycle.ViewModelProvider(viewModelStore, factory, creationExtras);
        KClass kotlinClass = JvmClassMappingKt.getKotlinClass(UpdateReportViewModel.class);
        String qualifiedName = kotlinClass.getQualifiedName();
        // The key matches the default one used by ViewModelProvider.get(Class), so both lookups
        // share one instance; local and anonymous classes have no qualified name and fall through
        // to the throw.
        if (qualifiedName != null) {
            viewModel = provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), UpdateReportViewModel.class);

            metaText = view.findViewById(R.id.tvUpdateReportMeta);
            runsValueText = view.findViewById(R.id.tvUpdateReportRunsValue);
            runsDetailText = view.findViewById(R.id.tvUpdateReportRunsDetail);
            statusSummaryText = view.findViewById(R.id.tvUpdateReportStatusSummary);
            emptyText = view.findViewById(R.id.tvUpdateReportEmpty);
            closeButton = view.findViewById(R.id.btnUpdateReportClose);
            rowsScrollView = view.findViewById(R.id.scrollUpdateReportRows);
            rowsLayout = view.findViewById(R.id.layoutUpdateReportRows);

            closeButton.setOnClickListener(new ActionClickListener(this, 7));

            // Bound to the view lifecycle owner, so updates stop when the view is destroyed and a
            // recreated view observes afresh.
            viewModel.statusLiveData.observe(getViewLifecycleOwner(), new SwitchObserver(this, 11));
            viewModel.loadStatus();
            // Posted so it runs after the current message, once the view is attached and laid out.
            view.post(new DeferredTargetRunnable(this, 10));
            return;
        }
        ThrowHelper.throwIllegalArgument("Local and anonymous classes can not be ViewModels");
    }

    /**
     * Any other value, null included, is shown as the TV guide label.
     */
    public final String contentTypeLabel(String value) {
        if ("channels".equals(value)) return getString(R.string.ui_chaines);
        if ("films".equals(value)) return getString(R.string.ui_movies);
        if ("series".equals(value)) return getString(R.string.ui_series);
        return getString(R.string.ui_guide_tv);
    }

    /**
     * Any code other than the three named, null included, is shown as partial.
     */
    public final String statusLabel(String value) {
        if ("success".equals(value)) return getString(R.string.update_report_status_success);
        if ("failed".equals(value)) return getString(R.string.update_report_status_failed);
        if ("skipped".equals(value)) return getString(R.string.update_report_status_skipped);
        return getString(R.string.update_report_status_partial);
    }

    public final void applyButtonStyle(Button button, boolean primary) {
        button.setBackground(ContextCompat.getDrawable(requireContext(),
                primary ? R.drawable.action_button_background : R.drawable.button_secondary_background_v2));
        // The tint is cleared here, before ThemeUtils.applyButtonTint, so whatever that call sets
        // is not overwritten afterwards.
        button.setBackgroundTintList(null);
        button.setTextColor(primary ? ContextCompat.getColor(requireContext(), android.R.color.white)
                : ThemeHelper.resolveColorResource(R.color.text_primary, requireContext()));
        ThemeUtils.applyButtonTint(button);
    }

}
