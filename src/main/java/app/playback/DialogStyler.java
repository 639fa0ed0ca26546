package app.playback;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.core.NavigatorAppearance;

import com.albevo.wavetvplayer.R;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Styling of dialogs, their panels, titles, buttons and lists, following the navigator appearance
 * (panel background, item background, text colours and font of NavigatorAppearance).
 *
 * <p>Row and list backgrounds are rebuilt only when the appearance signature changes; the
 * signature last applied is kept in the view's tag_player_appearance_signature tag.
 */
public final class DialogStyler {

    /** Corner radius of dialog surfaces, in dp. */
    private static final float SURFACE_RADIUS_DP = 16f;
    /** Corner radius of buttons, in dp. */
    private static final float BUTTON_RADIUS_DP = 10f;
    /** Margin kept free on each side of a sized dialog, in dp. */
    private static final float WINDOW_MARGIN_DP = 24f;
    /** Share of the screen height a dialog list may take. */
    private static final float LIST_MAX_HEIGHT_FRACTION = 0.6f;

    /** Full-cover state last applied to each list, read back when its layout changes. */
    public static final Map<RecyclerView, Boolean> fullCoverStates =
            Collections.synchronizedMap(new WeakHashMap<RecyclerView, Boolean>());
    /** Lists that already restyle each child as it attaches. */
    public static final Map<RecyclerView, Boolean> recyclerAttached =
            Collections.synchronizedMap(new WeakHashMap<RecyclerView, Boolean>());

    private DialogStyler() {
    }

    private static int dp(Context context, float value) {
        return Math.round(NavigatorAppearance.dpToPx(value, context));
    }

    // ---- window and size ----

    /** Transparent window (the dialog's own surface draws the background) with a dimmed backdrop. */
    public static void applyWindowStyle(Dialog dialog) {
        if (dialog == null) return;
        Window window = dialog.getWindow();
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(0.6f);
    }

    /**
     * Gives the dialog surface the navigator panel background. Returns false, changing nothing,
     * when the layout has no surface view.
     */
    public static boolean applySurfaceBackground(Dialog dialog, View content, View surface) {
        if (dialog == null || content == null || surface == null) return false;
        surface.setBackground(NavigatorAppearance.createPanelBackground(SURFACE_RADIUS_DP, surface.getContext()));
        surface.setClipToOutline(true);
        return true;
    }

    /** Theme for dialogs that are not alert dialogs: window style, then fonts and colours of all text. */
    public static void applyDialogTheme(Dialog dialog, View root) {
        applyWindowStyle(dialog);
        if (root == null) return;
        applyTextDefaults(root);
        styleAllText(root, true);
    }

    /** Full alert-dialog styling: window, surface, panels, title, list and buttons. */
    public static void styleDialog(AlertDialog dialog) {
        if (dialog == null) return;
        Window window = dialog.getWindow();
        View content = window != null ? window.findViewById(android.R.id.content) : null;
        View surface = content != null ? content.findViewById(R.id.dialogSurface) : null;
        boolean surfaceStyled = applySurfaceBackground(dialog, content, surface);
        applyWindowStyle(dialog);
        if (content != null) {
            if (!surfaceStyled) {
                View panel = content.findViewById(R.id.parentPanel);
                if (panel != null) {
                    panel.setBackground(NavigatorAppearance.createPanelBackground(SURFACE_RADIUS_DP, panel.getContext()));
                }
            } else {
                clearChildBackground(R.id.parentPanel, content);
            }
            clearChildBackground(R.id.topPanel, content);
            clearChildBackground(R.id.contentPanel, content);
            clearChildBackground(R.id.customPanel, content);
            hideScrollIndicator(R.id.scrollIndicatorUp, content);
            hideScrollIndicator(R.id.scrollIndicatorDown, content);
            styleCustomPanel(content, surfaceStyled ? surface : null, R.id.custom);
            styleButtonPanel(R.id.buttonPanel, content);
        }
        TextView title = dialog.findViewById(R.id.alertTitle);
        styleTitle(title);
        ListView list = dialog.getListView();
        if (list != null) {
            styleListView(list);
            attachListFocus(list);
        }
        styleDialogButton(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        styleDialogButton(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        styleDialogButton(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
    }

    /** Window width of the given dimension, narrowed to the screen less a margin on each side. */
    public static void setWidth(Dialog dialog, int widthRes) {
        if (dialog == null) return;
        Window window = dialog.getWindow();
        if (window == null) return;
        Context context = dialog.getContext();
        int wanted = context.getResources().getDimensionPixelSize(widthRes);
        int available = context.getResources().getDisplayMetrics().widthPixels - 2 * dp(context, WINDOW_MARGIN_DP);
        int width = available > 0 ? Math.min(wanted, available) : wanted;
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Same sizing as {@link #setWidth}, for the wide dialogs. */
    public static void sizeDialogWidth(Dialog dialog, int widthRes) {
        setWidth(dialog, widthRes);
    }

    /** Window width as a fraction of the screen width, one fraction per orientation. */
    public static void setWidthFraction(Dialog dialog, int landscapeFractionRes, int portraitFractionRes) {
        if (dialog == null) return;
        Window window = dialog.getWindow();
        if (window == null) return;
        Context context = dialog.getContext();
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        float fraction = context.getResources().getFraction(landscape ? landscapeFractionRes : portraitFractionRes, 1, 1);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = Math.round(metrics.widthPixels * Math.max(0f, Math.min(1f, fraction)));
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Centres the window and lets its height follow the content, keeping the width already set. */
    public static void applyLayout(Dialog dialog) {
        if (dialog == null) return;
        Window window = dialog.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams attrs = window.getAttributes();
        int width = attrs.width != 0 ? attrs.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    // ---- panels ----

    /** Removes the background of the child with this id (0, or a missing child, changes nothing). */
    public static void clearChildBackground(int id, View content) {
        if (id == 0 || content == null) return;
        View child = content.findViewById(id);
        if (child != null) {
            child.setBackground(null);
        }
    }

    /** Hides the scroll indicator with this id. */
    public static void hideScrollIndicator(int id, View content) {
        if (id == 0 || content == null) return;
        View indicator = content.findViewById(id);
        if (indicator != null) {
            indicator.setVisibility(View.GONE);
        }
    }

    /**
     * The custom-view panel shows through to the surface when the surface carries the
     * background; without one, the panel gets the panel background itself.
     */
    public static void styleCustomPanel(View content, View panelBackgroundTarget, int customId) {
        if (content == null || customId == 0) return;
        View custom = content.findViewById(customId);
        if (custom == null) return;
        custom.setBackground(null);
        if (custom instanceof ViewGroup && ((ViewGroup) custom).getChildCount() > 0) {
            View first = ((ViewGroup) custom).getChildAt(0);
            if (panelBackgroundTarget != null) {
                first.setBackground(null);
            } else if (first.getBackground() == null) {
                first.setBackground(NavigatorAppearance.createPanelBackground(SURFACE_RADIUS_DP, first.getContext()));
            }
        }
        applyTextDefaults(custom);
    }

    /** Button bar without its own background, with even padding around the buttons. */
    public static void styleButtonPanel(int id, View content) {
        if (id == 0 || content == null) return;
        View panel = content.findViewById(id);
        if (panel == null) return;
        Context context = panel.getContext();
        panel.setBackground(null);
        int horizontal = dp(context, 12f);
        int vertical = dp(context, 8f);
        panel.setPaddingRelative(horizontal, vertical, horizontal, vertical);
    }

    // ---- text ----

    /** Title text: navigator colours and font, 20sp. A null view is ignored. */
    public static void styleTitleText(TextView title) {
        if (title == null) return;
        title.setTextColor(NavigatorAppearance.getTextColorList(title.getContext()));
        NavigatorAppearance.applyTextStyleFont(title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
    }

    /** Bold title, keeping the font family already set. */
    public static void applyTitleTypeface(TextView title) {
        if (title == null) return;
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
    }

    /** Title text, bold and centred. */
    public static void styleTitle(TextView title) {
        if (title == null) return;
        styleTitleText(title);
        applyTitleTypeface(title);
        title.setGravity(Gravity.CENTER);
        title.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    }

    /** Same as {@link #styleTitle}, for screens that use dialog-style titles. */
    public static void applyTitleStyle(TextView title) {
        styleTitle(title);
    }

    /** Text colours of the navigator chrome (panel titles such as the settings title). */
    public static void applyDirectoryChromeColors(TextView title) {
        if (title == null) return;
        title.setTextColor(NavigatorAppearance.getTextColorList(title.getContext()));
        NavigatorAppearance.applyTextStyleFont(title);
    }

    /** Puts the navigator font on every text view under root, root included. */
    public static void applyTextDefaults(View root) {
        if (root == null) return;
        if (root instanceof TextView) {
            NavigatorAppearance.applyTextStyleFont((TextView) root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTextDefaults(group.getChildAt(i));
            }
        }
    }

    /**
     * Styles the text views under root; with recursive false only root's direct children are
     * visited. Buttons get the button text style.
     */
    public static void styleAllText(View root, boolean recursive) {
        if (root == null) return;
        if (root instanceof Button) {
            styleButtonText((Button) root);
            return;
        }
        if (root instanceof TextView) {
            styleText((TextView) root, false);
            return;
        }
        if (!(root instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button) {
                styleButtonText((Button) child);
            } else if (child instanceof TextView) {
                styleText((TextView) child, true);
            } else if (recursive) {
                styleAllText(child, true);
            }
        }
    }

    /**
     * Navigator colours and font on a text view. A nested text (inside a panel or row) also drops
     * its own background so the panel or row shows through.
     */
    public static void styleText(TextView text, boolean nested) {
        if (text == null) return;
        text.setTextColor(NavigatorAppearance.getTextColorList(text.getContext()));
        NavigatorAppearance.applyTextStyleFont(text);
        if (nested) {
            text.setBackground(null);
        }
    }

    // ---- buttons and rows ----

    /** Button text: navigator font, no caps, no extra letter spacing. */
    public static void styleButtonText(Button button) {
        if (button == null) return;
        NavigatorAppearance.applyTextStyleFont(button);
        button.setAllCaps(false);
        button.setLetterSpacing(0f);
    }

    /** Dialog button: navigator button background and text colours. A missing button is ignored. */
    public static void styleDialogButton(Button button) {
        if (button == null) return;
        Context context = button.getContext();
        button.setBackground(NavigatorAppearance.createButtonDrawable(context, false, NavigatorAppearance.dpToPx(BUTTON_RADIUS_DP, context)));
        button.setBackgroundTintList(null);
        button.setStateListAnimator(null);
        button.setTextColor(NavigatorAppearance.getTextColorList(context));
        button.setFocusable(true);
        styleButtonText(button);
    }

    /** Same as {@link #styleDialogButton}. */
    public static void styleButton(Button button) {
        styleDialogButton(button);
    }

    /** Compact padding (12dp by 6dp) and no minimum height, for small rows and titles. */
    public static void padCompactRow(View view) {
        if (view == null) return;
        Context context = view.getContext();
        int horizontal = dp(context, 12f);
        int vertical = dp(context, 6f);
        view.setPaddingRelative(horizontal, vertical, horizontal, vertical);
        view.setMinimumHeight(0);
        if (view instanceof TextView) {
            ((TextView) view).setMinHeight(0);
        }
    }

    /**
     * Navigator item background on a row, rebuilt only when the appearance signature differs
     * from the one stored on the row.
     */
    public static void applyRowBackground(Context context, View row, int appearanceSignature) {
        if (row == null) return;
        Object applied = row.getTag(R.id.tag_player_appearance_signature);
        if (applied instanceof Integer && (Integer) applied == appearanceSignature) {
            return;
        }
        row.setBackground(NavigatorAppearance.createItemBackground(context));
        row.setTag(R.id.tag_player_appearance_signature, appearanceSignature);
    }

    /** A focusable row with the navigator item background. */
    public static void styleRow(View row) {
        if (row == null) return;
        Context context = row.getContext();
        row.setFocusable(true);
        row.setFocusableInTouchMode(true);
        applyRowBackground(context, row, NavigatorAppearance.getAppearanceSignature(context));
    }

    // ---- lists ----

    /** List without its own background, scrollbar or overscroll glow; rows draw the focus. */
    public static void styleListView(ListView list) {
        if (list == null) return;
        list.setBackground(null);
        list.setCacheColorHint(Color.TRANSPARENT);
        list.setVerticalScrollBarEnabled(false);
        list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        list.setItemsCanFocus(false);
    }

    /**
     * When the list takes focus with nothing selected, selects the checked row, or the first row
     * when none is checked.
     */
    public static void attachListFocus(final ListView list) {
        if (list == null) return;
        list.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus || list.getCount() == 0) return;
                if (list.getSelectedItemPosition() != ListView.INVALID_POSITION) return;
                int checked = list.getCheckedItemPosition();
                list.setSelection(checked != ListView.INVALID_POSITION ? checked : 0);
            }
        });
    }

    /** Row backgrounds and text styles on the rows the list shows now. */
    public static void styleListRows(ListView list, int appearanceSignature) {
        if (list == null) return;
        Context context = list.getContext();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            applyRowBackground(context, row, appearanceSignature);
            if (row instanceof TextView) {
                styleText((TextView) row, true);
            } else {
                styleAllText(row, true);
            }
        }
    }

    /**
     * Sets the list height to the height of all its rows and dividers, so a short list does not
     * leave an empty area. Rows are measured at the list's width.
     */
    public static void fitListHeight(ListView list) {
        if (list == null) return;
        ListAdapter adapter = list.getAdapter();
        if (adapter == null) return;
        int width = list.getWidth() - list.getPaddingLeft() - list.getPaddingRight();
        int widthSpec = width > 0
                ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int total = list.getPaddingTop() + list.getPaddingBottom();
        int count = adapter.getCount();
        View reuse = null;
        int reuseType = -1;
        for (int i = 0; i < count; i++) {
            // A row view is reused for the next row only when both have the same view type.
            int type = adapter.getItemViewType(i);
            reuse = adapter.getView(i, type == reuseType ? reuse : null, list);
            reuseType = type;
            if (reuse.getLayoutParams() == null) {
                reuse.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            reuse.measure(widthSpec, heightSpec);
            total += reuse.getMeasuredHeight();
        }
        if (count > 1) {
            total += list.getDividerHeight() * (count - 1);
        }
        ViewGroup.LayoutParams lp = list.getLayoutParams();
        if (lp != null && lp.height != total) {
            lp.height = total;
            list.setLayoutParams(lp);
        }
    }

    /** Limits the list height to 60% of the screen height; a taller list scrolls. */
    public static void capListHeight(ListView list) {
        if (list == null) return;
        int max = Math.round(list.getResources().getDisplayMetrics().heightPixels * LIST_MAX_HEIGHT_FRACTION);
        ViewGroup.LayoutParams lp = list.getLayoutParams();
        if (lp == null) return;
        int current = lp.height >= 0 ? lp.height : list.getHeight();
        if (current > max || lp.height < 0 && list.getHeight() > max) {
            lp.height = max;
            list.setLayoutParams(lp);
        }
    }

    // ---- recycler lists ----

    /** Navigator row background on one list item, and its text styles. */
    public static void styleRecyclerItem(RecyclerView list, View item, int appearanceSignature) {
        if (list == null || item == null) return;
        applyRowBackground(list.getContext(), item, appearanceSignature);
        item.setFocusable(true);
        styleAllText(item, true);
    }

    /** {@link #styleRecyclerItem} on every item the list shows now. */
    public static void styleRecyclerRows(RecyclerView list, int appearanceSignature) {
        if (list == null) return;
        for (int i = 0; i < list.getChildCount(); i++) {
            styleRecyclerItem(list, list.getChildAt(i), appearanceSignature);
        }
    }

    /**
     * Scrolling setup of a dialog list: no overscroll glow or scrollbar. Unless already done
     * (attached true), also restyles each item as it attaches, so items bound while scrolling
     * get the same styling, and records that in {@link #recyclerAttached}.
     */
    public static void configureRecyclerScroll(final RecyclerView list, boolean attached) {
        if (list == null) return;
        list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        list.setVerticalScrollBarEnabled(false);
        if (!attached) {
            list.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    styleRecyclerItem(list, view, NavigatorAppearance.getAppearanceSignature(list.getContext()));
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    // A detached item keeps its style; it is checked again when it attaches.
                }
            });
            recyclerAttached.put(list, Boolean.TRUE);
        }
    }

    /**
     * A full-cover list draws edge to edge: no side padding and items clipped at the list
     * bounds; otherwise items scroll under the padding. The state is recorded so a later layout
     * change applies it again.
     */
    public static void applyFullCover(RecyclerView list, boolean fullCover) {
        if (list == null) return;
        fullCoverStates.put(list, fullCover);
        if (fullCover) {
            list.setPaddingRelative(0, list.getPaddingTop(), 0, list.getPaddingBottom());
            list.setClipToPadding(true);
        } else {
            list.setClipToPadding(false);
        }
    }

    /**
     * Restyles the list's items for an appearance. An Integer appearance is taken as its
     * signature; anything else uses the signature of the list's current appearance.
     */
    public static void applyAppearance(RecyclerView list, Object appearance) {
        if (list == null) return;
        int signature = appearance instanceof Integer
                ? (Integer) appearance
                : NavigatorAppearance.getAppearanceSignature(list.getContext());
        styleRecyclerRows(list, signature);
        list.invalidateItemDecorations();
    }
}
