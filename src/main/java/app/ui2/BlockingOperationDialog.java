/*
 * Shows a non-cancelable dialog while a long operation runs, with a title, message, optional icon,
 * optional progress section and optional action button. Content lives in fields that outlast any
 * one dialog, and show builds a fresh view tree from them each time. setMessage, setProgress and
 * setActionVisible update those fields and, when views exist, the views as well. clearReferences
 * drops every view reference so later setter calls only change state, and dismissDialog resets the
 * views and clears references before dismissing.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import app.recording.DialogKeyHandler;
import app.sports.DismissHandler;

import com.google.android.material.button.MaterialButton;
import com.albevo.wave_iptv.ui.views.PreviewDotsLoadingView;
import com.albevo.wavetvplayer.R;

import java.text.NumberFormat;
import ui.DialogUtils;


public final class BlockingOperationDialog {
    /**
     * Callback for the action button. The button is wired only when this is non-null at show time,
     * and setActionVisible keeps the button hidden while it is null.
     */
    public Runnable action;
    /**
     * String resource for the action button label, defaulting to ui_cancel.
     */
    public int actionTextRes;
    public boolean actionVisible;
    public final Context context;
    public ViewGroup container;
    public CharSequence message;
    public TextView messageView;
    public final CharSequence title;
    public final int iconRes;
    public AlertDialog dialog;
    public PreviewDotsLoadingView loadingDots;
    public View progressGroup;
    public ProgressBar progressBar;
    public TextView percentageView;
    public TextView stepView;
    public MaterialButton actionButton;
    /**
     * Set by setProgress. show reveals the progress group only when this is true.
     */
    public boolean hasProgress;
    /**
     * Percentage from 0 to 100 that setProgress never lowers.
     */
    public int progress;
    public CharSequence step;

    public BlockingOperationDialog(Context context, int titleRes, int messageRes, int iconRes) {
        this.context = context;
        this.title = context.getText(titleRes);
        this.message = context.getText(messageRes);
        this.actionTextRes = R.string.ui_cancel;
        this.iconRes = iconRes;
    }

    public final void show() {
        // A dialog that is already showing is left as it is.
        if (dialog != null && dialog.isShowing()) return;
        // Unwrap the context to find the hosting activity.
        Activity activity = null;
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) { activity = (Activity) c; break; }
            Context base = ((ContextWrapper) c).getBaseContext();
            if (base == c) break;
            c = base;
        }
        if (activity == null && c instanceof Activity) {
            activity = (Activity) c;
        }
        // No dialog is shown unless a live activity is available to host its window.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

        // Drops the views of any earlier dialog before new ones are inflated.
        clearReferences();
        AlertDialog.Builder dialogBuilder = DialogUtils.createBuilder(context);
        ViewGroup inflate = (ViewGroup) LayoutInflater.from(dialogBuilder.getContext()).inflate(R.layout.dialog_blocking_operation, (ViewGroup) null, false);
        TextView textView = inflate.findViewById(R.id.blockingOperationMessage);
        View findViewById = inflate.findViewById(R.id.blockingOperationIconContainer);
        ImageView imageView = inflate.findViewById(R.id.blockingOperationIcon);
        PreviewDotsLoadingView previewDotsLoadingView = inflate.findViewById(R.id.blockingOperationLoadingDots);
        View findViewById2 = inflate.findViewById(R.id.blockingOperationProgressGroup);
        ProgressBar progressBar2 = inflate.findViewById(R.id.blockingOperationProgress);
        TextView textView2 = inflate.findViewById(R.id.blockingOperationPercentage);
        TextView textView3 = inflate.findViewById(R.id.blockingOperationStep);
        MaterialButton materialButton = inflate.findViewById(R.id.blockingOperationAction);

        textView.setText(message);
        inflate.setContentDescription(message);

        if (iconRes != 0) {
            imageView.setImageResource(iconRes);
            findViewById.setVisibility(View.VISIBLE);
        } else {
            findViewById.setVisibility(View.GONE);
        }

        // Restores progress that was set before this show, so a re-shown dialog starts where the
        // last one stopped.
        if (hasProgress) {
            findViewById2.setVisibility(View.VISIBLE);
            progressBar2.setProgress(progress);
            NumberFormat percentInstance = NumberFormat.getPercentInstance();
            percentInstance.setMaximumFractionDigits(0);
            // Progress 45 becomes 0.45, which the locale's percent format renders with no
            // decimals, for example 45%.
            textView2.setText(percentInstance.format((double) progress / 100.0d));
            textView3.setText(step);
        }

        // FOCUS_AFTER_DESCENDANTS lets the button take focus ahead of the container. Without an
        // action, the button is left as inflated.
        if (action != null) {
            inflate.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            materialButton.setText(actionTextRes);
            materialButton.setOnClickListener(new RunnableClickListener(this, 0));
            materialButton.setVisibility(actionVisible ? View.VISIBLE : View.GONE);
        }

        AlertDialog.Builder titledBuilder = dialogBuilder.setTitle(this.title).setView(inflate);
        // Cancelable is turned off on both the builder and the dialog, and outside touches are
        // ignored too, so neither the back key nor an outside tap cancels it.
        titledBuilder.setCancelable(false);
        AlertDialog create = titledBuilder.create();
        // On show, DialogShowAction kind 0 sets the dialog width, focuses the button or the
        // container, and starts the loading dots.
        DialogUtils.setupDialog(create, new DialogShowAction(this, materialButton, inflate, previewDotsLoadingView, 0));
        create.setCancelable(false);
        create.setCanceledOnTouchOutside(false);
        create.setOnKeyListener(new DialogKeyHandler(this, 1));
        DialogUtils.setDismissCallback(create, new DismissHandler(this, inflate, previewDotsLoadingView, create));

        // References are stored before show, so the show listener and any setter called from then
        // on reach the new views.
        this.dialog = create;
        this.container = inflate;
        this.messageView = textView;
        this.loadingDots = previewDotsLoadingView;
        this.progressGroup = findViewById2;
        this.progressBar = progressBar2;
        this.percentageView = textView2;
        this.stepView = textView3;
        this.actionButton = materialButton;

        try {
            create.show();
        } catch (WindowManager.BadTokenException | IllegalStateException e) {
            resetViews(inflate, previewDotsLoadingView);
            if (this.dialog == create) {
                clearReferences();
            }
        }
    }

    /**
     * Also copies the text into the container's content description for accessibility.
     */
    public final void setMessage(CharSequence charSequence) {
        this.message = charSequence;
        TextView textView = this.messageView;
        if (textView != null) {
            textView.setText(charSequence);
        }
        ViewGroup viewGroup = this.container;
        if (viewGroup != null) {
            viewGroup.setContentDescription(this.message);
        }
    }

    /**
     * The message goes through setMessage, str becomes the step line and z sets the action
     * visibility.
     */
    public final void setProgress(CharSequence charSequence, String str, int i, boolean z) {
        this.hasProgress = true;
        // Clamps to 0..100 and keeps the highest value seen. Starting from 60, an input of 40
        // stays 60, 150 becomes 100 and -5 stays 60.
        this.progress = Math.max(this.progress, Math.max(0, Math.min(100, i)));
        this.step = str;
        setMessage(charSequence);
        View view = this.progressGroup;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        ProgressBar progressBar = this.progressBar;
        if (progressBar != null) {
            progressBar.setProgress(this.progress);
        }
        TextView textView = this.percentageView;
        if (textView != null) {
            NumberFormat percentInstance = NumberFormat.getPercentInstance();
            percentInstance.setMaximumFractionDigits(0);
            textView.setText(percentInstance.format((double) this.progress / 100.0d));
        }
        TextView textView2 = this.stepView;
        if (textView2 != null) {
            textView2.setText(str);
        }
        setActionVisible(z);
    }

    public final void setActionVisible(boolean z) {
        // The button can only be visible when an action exists.
        this.actionVisible = z && this.action != null;
        MaterialButton materialButton = this.actionButton;
        if (materialButton != null) {
            materialButton.setVisibility(this.actionVisible ? View.VISIBLE : View.GONE);
            // Focus follows the button: it moves onto the button when the button appears and back
            // to the container when it hides, so the D-pad always keeps a target.
            if (this.actionVisible && !materialButton.hasFocus()) {
                materialButton.requestFocus();
            } else if (!this.actionVisible) {
                ViewGroup viewGroup = this.container;
                if (viewGroup != null && !viewGroup.hasFocus()) {
                    viewGroup.requestFocus();
                }
            }
        }
    }

    public final void dismissDialog() {
        // Kept in a local because clearReferences nulls the field before dismiss runs.
        AlertDialog alertDialog2 = this.dialog;
        resetViews(this.container, this.loadingDots);
        clearReferences();
        if (alertDialog2 != null) {
            alertDialog2.dismiss();
        }
    }

    public final void clearReferences() {
        this.dialog = null;
        this.container = null;
        this.messageView = null;
        this.loadingDots = null;
        this.progressGroup = null;
        this.progressBar = null;
        this.percentageView = null;
        this.stepView = null;
        this.actionButton = null;
    }

    /**
     * Static so the failed-show path can reset views it holds only locally. It undoes any alpha,
     * scale or translation left by animations and hides the dots.
     */
    public static void resetViews(View view, PreviewDotsLoadingView previewDotsLoadingView) {
        if (view != null) {
            view.animate().cancel();
            view.setAlpha(1.0f);
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
            view.setTranslationY(0.0f);
        }
        if (previewDotsLoadingView != null) {
            previewDotsLoadingView.setVisibility(View.GONE);
        }
    }
}
