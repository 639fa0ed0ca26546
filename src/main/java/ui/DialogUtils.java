package ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.DelayedFocusTask;
import app.callbacks.ViewActionRunnable;
import app.callbacks2.ShowHandler;
import app.dispatch2.SwitchRunnable;
import app.onboarding.callbacks.ActionRunnable;
import app.playback.DialogStyler;
import app.sports.DismissDispatcher;
import app.theme2.ThemeHelper;
import app.ui2.DialogLayoutWaiter;
import app.ui2.DialogRunnable;
import app.ui2.DialogShowListener;
import app.ui2.ListFocusTask;
import app.ui2.ScrollAffordance;
import app.ui2.SpinnerSelectionListener;
import app.ui2.WeakViewRef;
import app.core.NavigatorAppearance;

import com.google.android.material.button.MaterialButton;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wavetvplayer.R;

import java.lang.ref.Reference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Utility class for dialog creation, style application, sizing, and focus management
 */
public abstract class DialogUtils {
    /**
     * Weak keys let entries disappear when a dialog or view is collected. The maps are
     * synchronized because posted tasks and listeners reach them outside these methods.
     */
    public static final Map<Dialog,WeakViewRef> focusedViews=Collections.synchronizedMap(new WeakHashMap<Dialog,WeakViewRef>());
    public static final Map<Dialog,DialogLayoutWaiter> layoutListeners=Collections.synchronizedMap(new WeakHashMap<Dialog,DialogLayoutWaiter>());
    public static final Map<View,Boolean> stickyViews=Collections.synchronizedMap(new WeakHashMap<View,Boolean>());
/**
 * Builds and creates an AppCompat alert dialog from a builder, setup the dialog
 * @param builder Builder to build dialog from
 * @param listener OnShowListener for additional show logic (can be null)
 * @return Created and configured dialog
 */
public static androidx.appcompat.app.AlertDialog buildDialog(androidx.appcompat.app.AlertDialog.Builder builder, DialogInterface.OnShowListener listener) {
  androidx.appcompat.app.AlertDialog dialog=builder.create();
  setupDialog(dialog,listener);
  return dialog;
}
public static ContextThemeWrapper createThemedDialog(final int styleRes,Context ctx){
  ContextThemeWrapper theme=new ContextThemeWrapper(ctx,R.style.CustomDialogTheme);
  ThemeHelper.applyTheme(ctx,theme.getTheme());
  // A styleRes of 0 means no extra style.
  if(styleRes!=0){
    theme.getTheme().applyStyle(styleRes,true);
  }
  // Applied last with force true, so the attributes in this style override those from styleRes and
  // from the app theme.
  theme.getTheme().applyStyle(R.style.WaveDialogWindowInvariant,true);
  return theme;
}
public static int computeContentBottom(final ViewGroup parent,final int offsetY,final int visTop,final int bottomPadding,final int limit,final int prevBottom){
  int maxBottom=prevBottom;
  for(int i=0;i<parent.getChildCount();i++){
    final View child=parent.getChildAt(i);
    if(child.getVisibility()==View.GONE) continue;
    int topMargin=0,bottomMargin=0;
    final ViewGroup.LayoutParams lp=child.getLayoutParams();
    if(lp instanceof ViewGroup.MarginLayoutParams){
      final ViewGroup.MarginLayoutParams mlp=(ViewGroup.MarginLayoutParams)lp;
      topMargin=mlp.topMargin;
      bottomMargin=mlp.bottomMargin;
    }
    // The offset accumulates through nested groups, so positions are relative to the top of the
    // scroll content. Margins are included so that an item counts as fitting only with its
    // spacing.
    final int absTop=offsetY+child.getTop()-topMargin;
    final int absBottom=offsetY+child.getBottom()+bottomMargin+bottomPadding;
    // The limit is inclusive. If no child fits, prevBottom is returned unchanged, so -1 passed in
    // means that nothing was found.
    if(absTop>=visTop&&absBottom<=limit&&absBottom>maxBottom){
      maxBottom=absBottom;
    }
    // Only plain layout wrappers, meaning groups that are neither focusable nor clickable, are
    // searched. A focusable or clickable group is treated as one item, so it is kept or cut as a
    // whole.
    if(child instanceof ViewGroup&&!child.isFocusable()&&!child.isClickable()){
      maxBottom=computeContentBottom((ViewGroup)child,offsetY+child.getTop(),visTop,bottomPadding,limit,maxBottom);
    }
  }
  return maxBottom;
}
public static View findTallestScrollTarget(final View view){
  View result=null;
  // Only scrollables registered in ScrollAffordance.stateMap qualify here. The parent is checked
  // before its children, and a child replaces it only when strictly taller, so on equal heights
  // the outer view is kept.
  if(isScrollable(view)&&ScrollAffordance.stateMap.containsKey(view)){
    result=view;
  }
  if(!(view instanceof ViewGroup)) return result;
  final ViewGroup group=(ViewGroup)view;
  for(int i=0;i<group.getChildCount();i++){
    final View child=findTallestScrollTarget(group.getChildAt(i));
    if(child!=null&&(result==null||child.getMeasuredHeight()>result.getMeasuredHeight())){
      result=child;
    }
  }
  return result;
}
public static View findTallestScrollable(final View view){
  View result=null;
  if(isScrollable(view)){
    result=view;
  }
  if(!(view instanceof ViewGroup)) return result;
  final ViewGroup group=(ViewGroup)view;
  for(int i=0;i<group.getChildCount();i++){
    final View child=findTallestScrollable(group.getChildAt(i));
    if(child!=null&&(result==null||child.getMeasuredHeight()>result.getMeasuredHeight())){
      result=child;
    }
  }
  return result;
}
public static boolean isScrollable(final View view){
  if(view instanceof ListView||view instanceof ScrollView||view instanceof NestedScrollView){
    return true;
  }
  // A RecyclerView without a layout manager never counts as scrollable.
  if(view instanceof RecyclerView){
    final RecyclerView rv=(RecyclerView)view;
    final androidx.recyclerview.widget.RecyclerView.LayoutManager lm=rv.getLayoutManager();
    return lm!=null&&lm.canScrollVertically();
  }
  return false;
}
public static void clearDialogAnimation(final Dialog dialog){
  final Window window=dialog.getWindow();
  final View decor=window!=null?window.peekDecorView():null;
  if(decor==null) return;
  decor.animate().cancel();
  decor.clearAnimation();
  // Alpha 0 keeps the decor hidden until revealAndFocus sets it back to 1. peekDecorView does not
  // create a decor, so dismissing a dialog that was never laid out does nothing.
  decor.setAlpha(0f);
  decor.setTranslationY(0f);
}
public static void clearWindowAnimation(final Window window){
  if(window==null) return;
  // Zero removes the window's own enter and exit animation; the decor view's alpha handles the
  // reveal instead.
  window.setWindowAnimations(0);
  final View decor=window.getDecorView();
  if(decor!=null){
    decor.animate().cancel();
    decor.clearAnimation();
    decor.setAlpha(0f);
    decor.setTranslationY(0f);
  }
}
/**
 * Removes all references associated with the dialog from our internal Map collections
 * and attempts to give focus back to the view that was focused when the dialog was created
 */
public static void onDialogDismissed(DialogInterface dialogInterface){
  if(!(dialogInterface instanceof Dialog)) return;
  final Dialog dialog=(Dialog)dialogInterface;
  // The pending waiter is removed and cancelled first, so that a reveal scheduled for the dialog
  // cannot run after it is dismissed.
  final DialogLayoutWaiter waiter=layoutListeners.remove(dialog);
  if(waiter!=null) waiter.cancelAnimation();
  clearDialogAnimation(dialog);
  WeakViewRef viewRef=focusedViews.remove(dialog);
  if(viewRef!=null){
    Reference<View> ref=viewRef.viewRef;
    if(ref!=null){
      final View el=ref.get();
      // Focus is restored on a later frame, and only if the previously focused view can still take
      // focus. A destroyed activity or a detached view is skipped.
      if(isFocusableAndVisible(el)) el.post(new SwitchRunnable(viewRef,11));
    }
  }
}
/**
 * Attaches a ViewTreeObserver.OnPreDrawListener to the dialog's decor view.
 * The listener will be invoked before the next draw pass. If the observer is no longer
 * alive, the listener's reveal runs immediately instead.
 * If the decor view is not available or the dialog is not shown, the method does nothing.
 *
 * @param dialog The Dialog to attach the listener to. Must not be null.
 */
public static void attachLayoutListener(@NonNull final Dialog dialog){
  final Window window=dialog.getWindow();
  final View decor=window!=null?window.getDecorView():null;
  if(window==null||decor==null||!dialog.isShowing()) return;
  // Only one waiter exists per dialog; an earlier one is cancelled before it is replaced.
  final DialogLayoutWaiter previous=layoutListeners.remove(dialog);
  if(previous!=null) previous.cancelAnimation();
  final DialogLayoutWaiter listener=new DialogLayoutWaiter(dialog,decor);
  layoutListeners.put(dialog,listener);
  final Reference<View> viewRef=listener.viewRef;
  final View target=viewRef.get();
  if(target!=null){
    final ViewTreeObserver observer=target.getViewTreeObserver();
    if(observer.isAlive()){
      listener.observer=observer;
      observer.addOnPreDrawListener(listener);
      target.postOnAnimation(new ViewActionRunnable(target,5));
    }
    else{
      Dialog dialogRef=(Dialog)listener.dialogRef.get();
      View viewRefObj=viewRef.get();
      if(dialogRef!=null&&viewRefObj!=null){
        listener.animateIn(dialogRef,viewRefObj);
      }
    }
  }
  else{
    Dialog dialogRef=(Dialog)listener.dialogRef.get();
    View viewRefObj=viewRef.get();
    if(dialogRef!=null&&viewRefObj!=null){
      listener.animateIn(dialogRef,viewRefObj);
    }
  }
}
/**
 * Sets a dismiss callback for the provided dialog.
 * If the dialog is dismissed (e.g., back pressed, outside touch, or programmatically),
 * the provided DialogInterface.OnDismissListener is invoked.
 *
 * @param dialog The Dialog to set the callback on. This should not be null.
 * @param callback The DialogInterface.OnDismissListener to invoke when the dialog is dismissed.
 *                 Can be null.
 */
public static void setDismissCallback(final Dialog dialog,final DialogInterface.OnDismissListener callback){
  dialog.setOnDismissListener(new DismissDispatcher(dialog,callback,3));
}
public static Activity findActivity(Context ctx){
  // Walks the wrapper chain until an Activity is found. An application context or a chain ending
  // in a non-Activity yields null.
  while(ctx instanceof ContextWrapper){
    if(ctx instanceof Activity) return(Activity)ctx;
    ctx=((ContextWrapper)ctx).getBaseContext();
  }
  return ctx instanceof Activity?(Activity)ctx:null;
}
/**
 * Reveals the dialog decor view by setting its alpha to 1 while
 * the dialog window is available and the dialog is showing,
 * then requests focus on it unless a child already holds focus.
 *
 * @param dialog The dialog associated with the decor view.
 * @param decor The dialog's decor view which is revealed.
 */
public static void revealAndFocus(final Dialog dialog, final View decor) {
  final Window window = dialog.getWindow();
  if (!dialog.isShowing() || window == null) {
    return;
  }
  decor.setAlpha(1f);
  decor.setTranslationY(0f);
  final View current = decor.findFocus();
  // Decor focus is requested only when nothing inside the dialog holds focus, so a child that
  // already took focus keeps it.
  if (current == null || current == decor) {
    decor.requestFocus();
  }
}
/**
 * Checks if a view is currently focusable, shown and enabled,
 * is attached to a window, and does not belong to a destroyed activity.
 */
public static boolean isFocusableAndVisible(
    final View v
){
  if(v==null||!v.isFocusable()||!v.isShown()||!v.isEnabled()){
    return false;
  }
  if(!v.isAttachedToWindow()){
    return false;
  }
  final Context ctx=v.getContext();
  // Only a context that is directly an Activity is checked for destruction; a wrapped context
  // passes this test.
  return!(ctx instanceof Activity)||!((Activity)ctx).isDestroyed();
}
/**
 * Applies appropriate theme-aware styling to a dialog based on its type.
 * Routes to specific styling methods based on dialog type:
 * - AppCompat alert dialog → styleAppCompatDialog
 * - AlertDialog → styleAlertDialog
 * - Other dialogs → DialogStyler.applyDialogTheme
 */
public static void styleDialog(final Dialog dialog,final View root){
  // Checks run in order; a dialog matching the first type never reaches the others.
  if(dialog instanceof androidx.appcompat.app.AlertDialog){
    styleAppCompatDialog((androidx.appcompat.app.AlertDialog)dialog);
    return;
  }
  if(dialog instanceof AlertDialog){
    styleAlertDialog((AlertDialog)dialog);
    return;
  }
  DialogStyler.applyDialogTheme(dialog,root);
}
public static void styleActionButton(final Button button){
  final Context context=button.getContext();
  final Drawable sourceDrawable=ContextCompat.getDrawable(context,R.drawable.action_button_background);
  final Drawable.ConstantState sourceState=sourceDrawable!=null?sourceDrawable.getConstantState():null;
  // A fresh drawable from the constant state, then mutate, keeps the changes made to this button
  // from reaching other users of the same drawable resource.
  Drawable background=sourceState!=null?sourceState.newDrawable(context.getResources(),context.getTheme()).mutate():sourceDrawable!=null?sourceDrawable.mutate():null;
  button.setBackground(background);
  button.setBackgroundTintList(null);
  button.setAllCaps(false);
  button.setStateListAnimator(null);
  final ColorStateList contentColors=ContextCompat.getColorStateList(context,R.color.action_button_content);
  if(contentColors!=null){
    button.setTextColor(contentColors);
    button.setCompoundDrawableTintList(contentColors);
    if(button instanceof MaterialButton) ((MaterialButton)button).setIconTint(contentColors);
  }
  // Both minimums are cleared, because TextView and View each keep their own, and either one alone
  // would still enforce a width.
  button.setMinWidth(0);
  button.setMinimumWidth(0);
  DialogStyler.styleButtonText(button);
  // Set last, so this size wins over any size applied by the calls above.
  button.setTextSize(TypedValue.COMPLEX_UNIT_SP,16f);
}
public static void styleAlertDialog(final AlertDialog dialog){
  final Window window=dialog.getWindow();
  final View content=window!=null?window.findViewById(android.R.id.content):null;
  final View surface=content!=null?content.findViewById(R.id.dialogSurface):null;
  final View panelBackgroundTarget=DialogStyler.applySurfaceBackground(dialog,content,surface)?surface:null;
  DialogStyler.applyWindowStyle(dialog);
  DialogStyler.applyDialogTheme(dialog,content);
  if(content!=null){
    final Context context=content.getContext();
    // These panels are looked up by name at runtime; getIdentifier returns 0 when a name does not
    // exist.
    DialogStyler.clearChildBackground(context.getResources().getIdentifier("parentPanel","id","android"),content);
    DialogStyler.clearChildBackground(context.getResources().getIdentifier("topPanel","id","android"),content);
    DialogStyler.clearChildBackground(context.getResources().getIdentifier("contentPanel","id","android"),content);
    DialogStyler.clearChildBackground(context.getResources().getIdentifier("customPanel","id","android"),content);
    DialogStyler.clearChildBackground(context.getResources().getIdentifier("buttonPanel","id","android"),content);
    DialogStyler.hideScrollIndicator(context.getResources().getIdentifier("scrollIndicatorUp","id","android"),content);
    DialogStyler.hideScrollIndicator(context.getResources().getIdentifier("scrollIndicatorDown","id","android"),content);
    DialogStyler.styleCustomPanel(content,panelBackgroundTarget,android.R.id.custom);
    DialogStyler.styleButtonPanel(context.getResources().getIdentifier("buttonPanel","id","android"),content);
  }
  final TextView title=dialog.findViewById(android.R.id.title);
  DialogStyler.styleTitleText(title);
  if(title!=null){
    DialogStyler.applyTitleTypeface(title);
    title.setGravity(Gravity.CENTER);
    title.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
  }
  final ListView list=dialog.getListView();
  if(list!=null){
    final int appearanceSignature=NavigatorAppearance.getAppearanceSignature(dialog.getContext());
    list.setSelector(NavigatorAppearance.createTransparentSelector(10f,dialog.getContext()));
    list.setDrawSelectorOnTop(true);
    list.setDivider(new ColorDrawable(Color.TRANSPARENT));
    list.setDividerHeight(dialog.getContext().getResources().getDimensionPixelSize(R.dimen.player_dialog_row_gap));
    DialogStyler.styleListView(list);
    DialogStyler.attachListFocus(list);
    list.post(new ListFocusTask(list,appearanceSignature,2));
  }
  DialogStyler.styleDialogButton(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
  DialogStyler.styleDialogButton(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
  DialogStyler.styleDialogButton(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
}
public static void styleAppCompatDialog(final androidx.appcompat.app.AlertDialog dialog){
  if(dialog==null) return;
  final Window window=dialog.getWindow();
  final View content=window!=null?window.findViewById(android.R.id.content):null;
  final View surface=content!=null?content.findViewById(R.id.dialogSurface):null;
  final View panelBackgroundTarget=DialogStyler.applySurfaceBackground(dialog,content,surface)?surface:null;
  DialogStyler.applyWindowStyle(dialog);
  DialogStyler.applyDialogTheme(dialog,content);
  DialogStyler.clearChildBackground(R.id.parentPanel,content);
  DialogStyler.clearChildBackground(R.id.topPanel,content);
  DialogStyler.clearChildBackground(R.id.contentPanel,content);
  DialogStyler.clearChildBackground(R.id.customPanel,content);
  DialogStyler.clearChildBackground(R.id.buttonPanel,content);
  DialogStyler.clearChildBackground(R.id.title_template,content);
  DialogStyler.hideScrollIndicator(R.id.scrollIndicatorUp,content);
  DialogStyler.hideScrollIndicator(R.id.scrollIndicatorDown,content);
  DialogStyler.styleCustomPanel(content,panelBackgroundTarget,R.id.custom);
  DialogStyler.styleButtonPanel(R.id.buttonPanel,content);
  final TextView title=(TextView)dialog.findViewById(R.id.alertTitle);
  DialogStyler.styleTitleText(title);
  if(title!=null){
    DialogStyler.applyTitleTypeface(title);
    title.setGravity(Gravity.CENTER);
    title.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
  }
  final ListView list=dialog.getListView();
  if(list!=null){
    final int appearanceSignature=NavigatorAppearance.getAppearanceSignature(dialog.getContext());
    list.setSelector(NavigatorAppearance.createTransparentSelector(10f,dialog.getContext()));
    list.setDrawSelectorOnTop(true);
    list.setDivider(new ColorDrawable(0));
    list.setDividerHeight(dialog.getContext().getResources().getDimensionPixelSize(R.dimen.player_dialog_row_gap));
    DialogStyler.styleListView(list);
    DialogStyler.attachListFocus(list);
    list.post(new ListFocusTask(list,appearanceSignature,3));
  }
  DialogStyler.styleDialogButton(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
  DialogStyler.styleDialogButton(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
  DialogStyler.styleDialogButton(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
}
/**
 * Sets the maximum dialog width based on resource dimension.
 * Reduces width if it would exceed available space after margins.
 * Used for responsive dialogs that should not overflow screen width.
 *
 * @param dialog The dialog to modify
 * @param maxWidthRes Resource ID for maximum width in pixels
 */
public static void setDialogWidth(final Dialog dialog, final int maxWidthRes){
  final Window window=dialog.getWindow();
  if(window==null) return;
  final Context context=dialog.getContext();
  final int preferredWidth=context.getResources().getDimensionPixelSize(maxWidthRes);
  final int horizontalMargin=context.getResources().getDimensionPixelSize(R.dimen.wave_dialog_horizontal_margin);
  // Example: preferred 600, screen 1000, margin 24 gives available 952 and width 600. On a
  // 500-pixel screen, available is 452 and the width becomes 452. If the margins use up the whole
  // screen, the preferred width is used unchanged.
  final int availableWidth=context.getResources().getDisplayMetrics().widthPixels-(horizontalMargin*2);
  final int width=availableWidth>0?Math.min(preferredWidth,availableWidth):preferredWidth;
  // A zero width leaves the window layout untouched.
  if(width>0){
    window.setLayout(width,ViewGroup.LayoutParams.WRAP_CONTENT);
  }
}
/**
 * Styles a technical dialog button with the tab selector background and text colors,
 * a fixed height and horizontal padding, and wrap-content width constraints.
 *
 * @param button The button to style
 */
public static void styleTechnicalButton(final Button button){
  if(button==null) return;
  final int height=button.getResources().getDimensionPixelSize(R.dimen.technical_dialog_action_height);
  final int horizontalPadding=button.getResources().getDimensionPixelSize(R.dimen.technical_dialog_action_horizontal_padding);
  button.setBackgroundResource(R.drawable.my_wave_tab_selector);
  button.setBackgroundTintList(null);
  final ColorStateList textColors=ContextCompat.getColorStateList(button.getContext(),R.color.my_wave_tab_text_selector);
  if(textColors!=null) button.setTextColor(textColors);
  button.setAllCaps(false);
  // Starts the tab selector in its unselected state.
  button.setSelected(false);
  button.setStateListAnimator(null);
  button.setMinWidth(0);
  button.setMinimumWidth(0);
  button.setMinHeight(height);
  button.setMinimumHeight(height);
  button.setPaddingRelative(horizontalPadding,0,horizontalPadding,0);
  final ViewGroup.LayoutParams layoutParams=button.getLayoutParams();
  if(layoutParams!=null){
    // The fixed height is also set on the layout params, so the button height is exact rather than
    // only a minimum.
    layoutParams.height=height;
    button.setLayoutParams(layoutParams);
  }
}
/**
 * Fits dialog height to content by measuring view hierarchy and capping at max display height.
 * Shrinks the tallest scrollable view to the last fully visible item and re-posts itself
 * while the pass number is below 2.
 *
 * @param dialog Dialog to resize
 * @param contentView Root content view of the dialog
 * @param maxWidthRes Width of the dialog in pixels, or 0 for wrap content
 * @param maxDisplayHeight Maximum available screen height for dialog
 * @param pass Current iteration/pass number (recursion guard)
 */
public static void fitDialogHeight(final Dialog dialog,final View contentView,final int maxWidthRes,final int maxDisplayHeight,final int pass){
  final Window window=dialog.getWindow();
  // Dialogs that are hidden, have no window, or contain one of the custom content layouts are not
  // resized.
  if(!dialog.isShowing()||window==null||hasCustomContent(contentView)) return;
  if(maxWidthRes>0) capChildWidths(maxWidthRes,contentView);
  // Any non-zero value is passed to setLayout as it is, so negative layout constants also pass
  // through. Child widths are capped only for positive values.
  final int explicitWidth=maxWidthRes!=0?maxWidthRes:WindowManager.LayoutParams.WRAP_CONTENT;
  final int measuredContentHeight=contentView.getMeasuredHeight();
  // The content already fits, so the height simply wraps it.
  if(measuredContentHeight<=maxDisplayHeight){
    window.setLayout(explicitWidth,WindowManager.LayoutParams.WRAP_CONTENT);
    return;
  }
  final Context context=dialog.getContext();
  final int minListHeight=context.getResources().getDimensionPixelSize(R.dimen.player_dialog_min_list_height);
  final int excessHeight=measuredContentHeight-maxDisplayHeight;
  if(excessHeight<=0){
    window.setLayout(explicitWidth,maxDisplayHeight);
    return;
  }
  // Registered scroll targets are preferred; any scrollable is the fallback.
  View scrollTarget=findTallestScrollTarget(contentView);
  if(scrollTarget==null){
    scrollTarget=findTallestScrollable(contentView);
  }
  // Without a measurable scrollable to shrink, the window height is capped and the content is left
  // to clip or scroll.
  if(scrollTarget==null||scrollTarget.getMeasuredHeight()<=0){
    window.setLayout(explicitWidth,maxDisplayHeight);
    return;
  }
  final ViewGroup.LayoutParams targetLp=scrollTarget.getLayoutParams();
  if(targetLp==null){
    window.setLayout(explicitWidth,maxDisplayHeight);
    return;
  }
  final int currentHeight=scrollTarget.getMeasuredHeight();
  // Shrinks the target by the overflow but never below the minimum list height, unless the target
  // is already shorter than that minimum. With current 800, excess 300 and minimum 240, the result
  // is max(240, 500) = 500. With current 200 it is max(200, -100) = 200, which later fails the
  // shrink check.
  int newHeight=Math.max(Math.min(minListHeight,currentHeight),currentHeight-excessHeight);
  final int scrollTop=scrollTarget.getPaddingTop();
  final int scrollBottom=scrollTarget.getPaddingBottom();
  final int affordancePadding=ScrollAffordance.stateMap.containsKey(scrollTarget)?scrollTarget.getResources().getDimensionPixelSize(R.dimen.dialog_scroll_affordance_padding):0;
  // Only the part of the affordance padding not already covered by the view's own padding is
  // reserved. With affordance 24 and top padding 8, topAffordance is 16; with top padding 30 it is
  // 0.
  final int topAffordance=Math.max(0,affordancePadding-scrollTop);
  final int bottomAffordance=Math.max(0,affordancePadding-scrollBottom);
  // Highest allowed item bottom, measured inside the target. It never drops below the padding sum,
  // so a very small newHeight still leaves a non-negative range to test items against.
  final int bottomLimit=Math.max(scrollTop+scrollBottom,newHeight-(topAffordance+bottomAffordance));
  // Stays -1 when no item fits fully between the top padding and bottomLimit; then newHeight is
  // not trimmed to an item edge.
  int lastContentY=-1;
  if(scrollTarget instanceof RecyclerView){
    final RecyclerView recycler=(RecyclerView)scrollTarget;
    final androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager=recycler.getLayoutManager();
    if(layoutManager!=null){
      for(int i=0;i<recycler.getChildCount();i++){
        final View child=recycler.getChildAt(i);
        int childTop=layoutManager.getDecoratedTop(child);
        int childBottom=layoutManager.getDecoratedBottom(child);
        final ViewGroup.LayoutParams childLp=child.getLayoutParams();
        if(childLp instanceof ViewGroup.MarginLayoutParams){
          final ViewGroup.MarginLayoutParams marginLp=(ViewGroup.MarginLayoutParams)childLp;
          childTop-=marginLp.topMargin;
          childBottom+=marginLp.bottomMargin;
        }
        final int bottom=childBottom+scrollBottom;
        // An item counts only if it starts at or below the top padding and its bottom, plus
        // margins and bottom padding, fits within bottomLimit. The lowest such bottom wins, so the
        // cut lands after the last fully visible item.
        if(childTop>=scrollTop&&bottom<=bottomLimit&&bottom>lastContentY) lastContentY=bottom;
      }
    }
  }
  else if(scrollTarget instanceof ListView){
    final ListView list=(ListView)scrollTarget;
    final int dividerHeight=Math.max(0,list.getDividerHeight());
    for(int i=0;i<list.getChildCount();i++){
      final View child=list.getChildAt(i);
      // A divider follows every row but the last, so only earlier rows carry the gap in their
      // bottom.
      final int gap=i<list.getChildCount()-1?dividerHeight:0;
      final int bottom=child.getBottom()+gap+scrollBottom;
      if(child.getTop()>=scrollTop&&bottom<=bottomLimit&&bottom>lastContentY) lastContentY=bottom;
    }
  }
  else if(scrollTarget instanceof ScrollView||scrollTarget instanceof NestedScrollView){
    final ViewGroup scroll=(ViewGroup)scrollTarget;
    if(scroll.getChildCount()>0&&scroll.getChildAt(0) instanceof ViewGroup){
      final ViewGroup inner=(ViewGroup)scroll.getChildAt(0);
      lastContentY=computeContentBottom(inner,inner.getTop(),scrollTop,scrollBottom,bottomLimit,-1);
    }
  }
  // Trim to the item edge only when a real item was found beyond the padding. The affordance space
  // is then added back so the reserved padding stays visible.
  if(lastContentY>scrollTop+scrollBottom){
    newHeight=Math.min(newHeight,lastContentY+topAffordance+bottomAffordance);
  }
  // Shrinking would not reduce the target, so the window is capped at the maximum height instead
  // and the overflow is left to scroll.
  if(newHeight>=currentHeight){
    window.setLayout(explicitWidth,maxDisplayHeight);
    return;
  }
  targetLp.height=newHeight;
  scrollTarget.setLayoutParams(targetLp);
  scrollTarget.requestLayout();
  // The window goes back to wrap content so that the next posted pass measures with the reduced
  // target height. Once the pass number reaches 2, the window is capped at the maximum height
  // instead of posting again.
  if(pass<2){
    window.setLayout(explicitWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
    contentView.postOnAnimation(new ActionRunnable(dialog,contentView,maxWidthRes,maxDisplayHeight,pass,1));
    return;
  }
  window.setLayout(explicitWidth,maxDisplayHeight);
}
/**
 * Sizes the dialog window, using the settings dialog dimensions when shown from
 * SettingsActivity, then posts a follow-up sizing step on the decor view.
 */
public static void applyDialogSize(final Dialog dialog){
  final Window window=dialog.getWindow();
  if(window==null) return;
  final View contentView=window.getDecorView();
  if(hasCustomContent(contentView)) return;
  final Context context=dialog.getContext();
  final boolean isSettingsDialog=findActivity(context) instanceof SettingsActivity;
  int width=0;
  int maxHeight=Integer.MAX_VALUE;
  if(isSettingsDialog){
    width=context.getResources().getDimensionPixelSize(R.dimen.settings_dialog_width);
    maxHeight=context.getResources().getDimensionPixelSize(R.dimen.settings_dialog_max_height);
  }
  final int horizontalMargin=context.getResources().getDimensionPixelSize(R.dimen.wave_dialog_horizontal_margin);
  final int verticalMargin=context.getResources().getDimensionPixelSize(R.dimen.wave_dialog_vertical_margin);
  int availableWidth=context.getResources().getDisplayMetrics().widthPixels-(horizontalMargin*2);
  final int availableHeight=context.getResources().getDisplayMetrics().heightPixels-(verticalMargin*2);
  // Example: screen height 1080 and vertical margin 32 give available 1016. A fraction of 0.8
  // gives 864. Outside settings the cap is min(MAX_VALUE, min(1016, 864)) = 864; a settings
  // maximum of 700 would lower it to 700.
  final float maxHeightFraction=context.getResources().getFraction(R.fraction.wave_dialog_max_height_fraction,1,1);
  final int baseHeight=availableHeight>0?availableHeight:context.getResources().getDisplayMetrics().heightPixels;
  int fractionHeight=Math.round(context.getResources().getDisplayMetrics().heightPixels*maxHeightFraction);
  // Held at 1 or more, so the fraction never yields a zero cap.
  fractionHeight=Math.max(1,fractionHeight);
  maxHeight=Math.min(maxHeight,Math.min(baseHeight,fractionHeight));
  // Outside settings, the window's current width is kept, which may be a negative layout constant.
  // Child widths are capped only for a positive pixel width.
  int existingWidth=window.getAttributes().width;
  if(isSettingsDialog){
    if(availableWidth>0) width=Math.min(width,availableWidth);
    existingWidth=width;
  }
  // maxHeight is 0 or less only when the settings maximum dimension is 0 or less.
  if(maxHeight>0){
    if(contentView!=null&&existingWidth>0){
      capChildWidths(existingWidth,contentView);
    }
    window.setLayout(existingWidth!=0?existingWidth:WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
    if(contentView!=null){
      contentView.post(new DelayedFocusTask(dialog,existingWidth,contentView,maxHeight,5));
    }
  }
}
/**
 * Common initialization for AppCompat alert dialogs: captures current focus, clears window animations,
 * removes window background, sets show listener, and installs the dismiss handler.
 *
 * @param dialog The dialog to configure
 * @param listener User-provided OnShowListener, or null for default behavior
 */
public static void setupDialog(final androidx.appcompat.app.AlertDialog dialog,final DialogInterface.OnShowListener listener){
  // Focus is captured before the dialog is shown so that onDialogDismissed can return it. The
  // dialog keys a weak map, so the entry goes away once the dialog is collected.
  final Activity activity=findActivity(dialog.getContext());
  final View current=activity!=null?activity.getCurrentFocus():null;
  final WeakViewRef prev=new WeakViewRef(current);
  focusedViews.put(dialog,prev);
  clearWindowAnimation(dialog.getWindow());
  removeWindowBackground(dialog.getWindow());
  dialog.setOnShowListener(new ShowHandler(dialog,listener,4));
  // Installs the shared dismiss handling with no extra callback. Any later setOnDismissListener
  // call replaces it.
  setDismissCallback(dialog,null);
}
public static void setOrientationSize(final Dialog dialog,final int landscapeSize,final int portraitSize){
  final Window window=dialog.getWindow();
  if(window==null) return;
  final Context context=dialog.getContext();
  final boolean isPortrait=context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT;
  final int sizeRes=isPortrait?portraitSize:landscapeSize;
  final int heightFractionRes=isPortrait?R.fraction.technical_dialog_portrait_height_fraction:R.fraction.technical_dialog_landscape_height_fraction;
  final int screenWidth=context.getResources().getDisplayMetrics().widthPixels;
  final int screenHeight=context.getResources().getDisplayMetrics().heightPixels;
  final int horizontalMargin=context.getResources().getDimensionPixelSize(R.dimen.wave_dialog_horizontal_margin);
  final int verticalMargin=context.getResources().getDimensionPixelSize(R.dimen.wave_dialog_vertical_margin);
  final float widthFraction=context.getResources().getFraction(sizeRes,1,1);
  final float heightFraction=context.getResources().getFraction(heightFractionRes,1,1);
  final int maxWidth=Math.max(1,screenWidth-(horizontalMargin*2));
  final int maxHeight=Math.max(1,screenHeight-(verticalMargin*2));
  // Each side is the screen size times its fraction, at least 1 pixel and at most the screen minus
  // both margins. Example: width 1920, fraction 0.6 and margin 48 give min(1824, 1152) = 1152.
  window.setLayout(Math.min(maxWidth,Math.max(1,Math.round(screenWidth*widthFraction))),Math.min(maxHeight,Math.max(1,Math.round(screenHeight*heightFraction))));
}
/**
 * Sets the dialog to the wide dialog width dimension.
 *
 * @param dialog The dialog to modify
 */
public static void setWideWidth(final Dialog dialog){
  DialogStyler.sizeDialogWidth(dialog,R.dimen.dialog_wide_width);
}
public static void removeWindowBackground(final Window window){
  if(window==null) return;
  // A transparent window background leaves all drawing to the dialog's own views.
  window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
}
/**
 * Dialog setup: captures current focus, clears window animations and background,
 * and installs the show and dismiss handlers.
 *
 * @param dialog The dialog to setup
 * @param listener User-provided OnShowListener, or null for default behavior
 * @param orientationAware Flag passed on to the show handler
 */
public static void setupDialogWithListener(final Dialog dialog,final DialogInterface.OnShowListener listener,final boolean orientationAware){
  final Activity activity=findActivity(dialog.getContext());
  final View currentFocus=(activity!=null)?activity.getCurrentFocus():null;
  final WeakViewRef prevFocus=new WeakViewRef(currentFocus);
  focusedViews.put(dialog,prevFocus);
  clearWindowAnimation(dialog.getWindow());
  removeWindowBackground(dialog.getWindow());
  DialogInterface.OnShowListener onShowListener=new DialogShowListener(orientationAware,dialog,listener,0);
  dialog.setOnShowListener(onShowListener);
  setDismissCallback(dialog,null);
}
public static void stylePanels(final View root,final int... ids){
  DialogStyler.applyTextDefaults(root);
  if(root==null) return;
  // With no ids, all text under the root is styled.
  if(ids.length==0){
    DialogStyler.styleAllText(root,true);
    return;
  }
  for(final int id:ids){
    final View child=root.findViewById(id);
    if(child instanceof TextView){
      DialogStyler.styleText((TextView)child,child!=root);
    }
  }
}
/**
 * Applies consistent styling to a choice text view.
 * Sets text size, font, and non-bold style for consistent visual appearance
 * across all choice dialogs.
 *
 * @param textView The text view to style
 */
public static void styleChoiceText(final android.widget.TextView textView){
  if(textView==null) return;
  // getDimension already returns pixels, hence the pixel unit.
  textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textView.getResources().getDimension(R.dimen.player_dialog_choice_text_size));
  NavigatorAppearance.applyTextStyleFont(textView);
  // Keeps the font family set just above but drops any bold or italic.
  textView.setTypeface(textView.getTypeface(),android.graphics.Typeface.NORMAL);
}
/**
 * Stretches a RecyclerView over its parent's horizontal padding, moves that padding
 * inside the list and enables horizontal fading edges.
 */
public static void extendRecyclerToParentEdges(final View parent,final RecyclerView recycler){
  // Only applies when the list is a direct child of the given parent.
  if(parent!=null&&recycler!=null&&recycler.getParent()==parent){
    final int paddingStart=parent.getPaddingStart();
    final int paddingEnd=parent.getPaddingEnd();
    final ViewGroup.LayoutParams lp=recycler.getLayoutParams();
    if(lp instanceof ViewGroup.MarginLayoutParams){
      final ViewGroup.MarginLayoutParams mlp=(ViewGroup.MarginLayoutParams)lp;
      // Negative margins equal to the parent's padding let the list reach the parent's edges. The
      // padding moves inside the list, and with clipToPadding off the items start at the old inset
      // but scroll under the edge.
      mlp.setMarginStart(-paddingStart);
      mlp.setMarginEnd(-paddingEnd);
      recycler.setLayoutParams(mlp);
    }
    recycler.setPaddingRelative(Math.max(recycler.getPaddingStart(),paddingStart),recycler.getPaddingTop(),Math.max(recycler.getPaddingEnd(),paddingEnd),recycler.getPaddingBottom());
    recycler.setClipToPadding(false);
    recycler.setFadingEdgeLength(recycler.getResources().getDimensionPixelSize(R.dimen.player_dialog_fading_edge_length));
    recycler.setHorizontalFadingEdgeEnabled(true);
    recycler.setVerticalFadingEdgeEnabled(false);
    recycler.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
  }
}
/**
 * Applies styling to a dialog content row (layout params, padding, background, focusability).
 * Grows the bottom margin so the vertical margins add up to at least the row gap.
 *
 * @param row The LinearLayout row to style
 */
public static void styleRow(final LinearLayout row){
  row.setLayoutParams(new androidx.recyclerview.widget.RecyclerView.LayoutParams(-1,-2));
  row.setOrientation(LinearLayout.HORIZONTAL);
  final int horizontalPadding=row.getResources().getDimensionPixelSize(R.dimen.player_dialog_row_horizontal_padding);
  final int verticalPadding=row.getResources().getDimensionPixelSize(R.dimen.player_dialog_row_vertical_padding);
  row.setPaddingRelative(horizontalPadding,verticalPadding,horizontalPadding,verticalPadding);
  row.setFocusable(true);
  row.setFocusableInTouchMode(true);
  final Context context=row.getContext();
  DialogStyler.applyRowBackground(context,row,NavigatorAppearance.getAppearanceSignature(context));
  final ViewGroup.LayoutParams lp=row.getLayoutParams();
  if(!(lp instanceof ViewGroup.MarginLayoutParams)) return;
  final ViewGroup.MarginLayoutParams mlp=(ViewGroup.MarginLayoutParams)lp;
  final int rowGap=row.getResources().getDimensionPixelSize(R.dimen.player_dialog_row_gap);
  final int topMargin=mlp.topMargin;
  final int bottomMargin=mlp.bottomMargin;
  final int totalMargin=topMargin+bottomMargin;
  if(totalMargin<rowGap){
    // Adds only the shortfall to the bottom margin. Example: gap 8, top 2, bottom 1 gives a total
    // of 3, so the bottom becomes 8 - 3 + 1 = 6 and the total becomes 8.
    mlp.bottomMargin=rowGap-totalMargin+bottomMargin;
  }
  row.setLayoutParams(mlp);
}
/**
 * Enables sticky focus on the lists found in the view tree, swapping plain vertical
 * LinearLayoutManagers for a StickyFocusLinearLayoutManager.
 */
public static void applyStickyFocus(final View view){
  if(view instanceof ListView){
    ListView list=(ListView)view;
    // put returns null only the first time, so a ListView's selection listener is wrapped once. A
    // second call does not wrap the wrapper.
    if(stickyViews.put(list,Boolean.TRUE)==null){
      final AdapterView.OnItemSelectedListener listener=list.getOnItemSelectedListener();
      list.setOnItemSelectedListener(new SpinnerSelectionListener(listener,list,0));
    }
  }
  else if(view instanceof RecyclerView){
    RecyclerView rv=(RecyclerView)view;
    androidx.recyclerview.widget.RecyclerView.LayoutManager lm=rv.getLayoutManager();
    if(lm instanceof StickyFocusLinearLayoutManager){
      StickyFocusLinearLayoutManager sticky=(StickyFocusLinearLayoutManager)lm;
      sticky.stickyEnabled=true;
      sticky.setEdgeItemCount(1);
      sticky.setAnchorRatio(0.45f);
      sticky.smoothScrollEnabled=true;
      sticky.smoothScrollWhenFocused=false;
      stickyViews.put(rv,Boolean.TRUE);
    }
    else if(!stickyViews.containsKey(rv)&&lm instanceof LinearLayoutManager&&lm.getClass()==LinearLayoutManager.class){
      LinearLayoutManager base=(LinearLayoutManager)lm;
      if(base.getOrientation()==LinearLayoutManager.VERTICAL){
        // The position is read before the swap and restored afterwards, so the new manager starts
        // at the same item.
        int pos=base.findFirstVisibleItemPosition();
        StickyFocusLinearLayoutManager sticky=new StickyFocusLinearLayoutManager();
        sticky.stickyEnabled=true;
        sticky.setEdgeItemCount(1);
        sticky.setAnchorRatio(0.45f);
        sticky.smoothScrollEnabled=true;
        sticky.smoothScrollWhenFocused=false;
        rv.setLayoutManager(sticky);
        if(pos!=RecyclerView.NO_POSITION){
          sticky.scrollToPosition(pos);
        }
        stickyViews.put(rv,Boolean.TRUE);
      }
    }
  }
  if(view instanceof ViewGroup){
    ViewGroup group=(ViewGroup)view;
    for(int i=0;i<group.getChildCount();i++){
      applyStickyFocus(group.getChildAt(i));
    }
  }
}
/**
 * Applies sticky focus to the dialog's views and posts the follow-up preparation step.
 */
public static void prepareDialogViews(final Dialog dialog){
  final Window window=dialog.getWindow();
  final View decor=window!=null?window.getDecorView():null;
  if(decor==null) return;
  applyStickyFocus(decor);
  decor.post(new DialogRunnable(dialog,decor,0));
}
public static void capChildWidths(final int maxWidth,final View view){
  final ViewGroup.LayoutParams lp=view.getLayoutParams();
  // MATCH_PARENT and WRAP_CONTENT are negative and never exceed a positive maximum, so only
  // explicit pixel widths wider than the dialog are replaced.
  if(lp!=null&&lp.width>maxWidth){
    lp.width=WindowManager.LayoutParams.MATCH_PARENT;
    view.setLayoutParams(lp);
  }
  if(view instanceof ViewGroup){
    ViewGroup group=(ViewGroup)view;
    for(int i=0;i<group.getChildCount();i++){
      capChildWidths(maxWidth,group.getChildAt(i));
    }
  }
}
public static boolean hasCustomContent(final View root){
  // Dialogs holding any of these views are skipped by applyDialogSize and fitDialogHeight.
  return root!=null&&(root.findViewById(R.id.diagnostics_container)!=null||root.findViewById(R.id.film_technical_pages)!=null||root.findViewById(R.id.subtitle_dialog_options)!=null||root.findViewById(R.id.layoutSportsEventDetailsContent)!=null);
}
/**
 * Creates a dialog builder on a themed dialog context with the default style.
 *
 * @param context Context to theme
 * @return Configured builder
 */
public static androidx.appcompat.app.AlertDialog.Builder createBuilder(final Context context){
  return new androidx.appcompat.app.AlertDialog.Builder(createThemedDialog(0,context));
}
/**
 * Builds and creates an AlertDialog from a builder, setup the dialog
 * @param builder AlertDialog Builder to build dialog from
 * @param listener OnShowListener for additional show logic (can be null)
 * @return Created and configured AlertDialog
 */
public static AlertDialog buildAlertDialog(AlertDialog.Builder builder,AlertDialog.OnShowListener listener){
  // Same setup as setupDialog, for framework AlertDialog.
  AlertDialog dialog=builder.create();
  Activity activity=findActivity(dialog.getContext());
  View current=activity!=null?activity.getCurrentFocus():null;
  WeakViewRef prev=new WeakViewRef(current);
  focusedViews.put(dialog,prev);
  clearWindowAnimation(dialog.getWindow());
  removeWindowBackground(dialog.getWindow());
  dialog.setOnShowListener(new ShowHandler(dialog,listener,3));
  setDismissCallback(dialog,null);
  return dialog;
}
/**
 * Builds and creates an AppCompat alert dialog from a builder, setup the dialog
 * @param builder Builder to build dialog from
 * @param listener OnShowListener for additional show logic (can be null)
 * @return Created and configured dialog
 */
public static androidx.appcompat.app.AlertDialog buildAppDialog(androidx.appcompat.app.AlertDialog.Builder builder,DialogInterface.OnShowListener listener){
  androidx.appcompat.app.AlertDialog dialog=builder.create();
  setupDialog(dialog,listener);
  return dialog;
}
/**
 * Creates the dialog context: the custom dialog theme over the app theme, an optional extra
 * style, and the invariant dialog window style applied last.
 * Same layering as createThemedDialog, typed as the AppCompat ContextThemeWrapper.
 *
 * @param styleRes Extra style to apply, or 0 for none
 * @param ctx Context to wrap
 * @return Themed context for dialog builders
 */
public static ContextThemeWrapper createThemedContext(final int styleRes,final Context ctx){
  final ContextThemeWrapper theme=new ContextThemeWrapper(ctx,R.style.CustomDialogTheme);
  ThemeHelper.applyTheme(ctx,theme.getTheme());
  // A styleRes of 0 means no extra style.
  if(styleRes!=0){
    theme.getTheme().applyStyle(styleRes,true);
  }
  // Applied last with force true, so this style overrides styleRes and the app theme.
  theme.getTheme().applyStyle(R.style.WaveDialogWindowInvariant,true);
  return theme;
}
public static ContextThemeWrapper themedContext(final int styleRes,final Context ctx){
  return createThemedContext(styleRes,ctx);
}
public static ContextThemeWrapper wrapContext(final int styleRes,final Context ctx){
  return createThemedContext(styleRes,ctx);
}
/**
 * Creates an AppCompat dialog builder on a themed dialog context with the default style.
 *
 * @param context Context to theme
 * @return Builder on the themed context
 */
public static androidx.appcompat.app.AlertDialog.Builder builder(final Context context){
  return new androidx.appcompat.app.AlertDialog.Builder(createThemedContext(0,context));
}
public static androidx.appcompat.app.AlertDialog.Builder newBuilder(final Context context){
  return builder(context);
}
public static androidx.appcompat.app.AlertDialog.Builder createDialogBuilder(final Context context){
  return builder(context);
}
public static androidx.appcompat.app.AlertDialog.Builder materialBuilder(final Context context){
  return builder(context);
}
/**
 * Creates an AppCompat alert dialog from a builder and sets it up: captures the current focus,
 * clears the window animation and background, and installs the show and dismiss handlers.
 *
 * @param builder Builder to create the dialog from
 * @param listener OnShowListener for additional show logic (can be null)
 * @return Created and configured dialog
 */
public static androidx.appcompat.app.AlertDialog create(final androidx.appcompat.app.AlertDialog.Builder builder,final DialogInterface.OnShowListener listener){
  final androidx.appcompat.app.AlertDialog dialog=builder.create();
  setupDialogWithListener(dialog,listener,false);
  return dialog;
}
/**
 * Framework builder variant of create; same setup as buildAlertDialog.
 */
public static AlertDialog create(final AlertDialog.Builder builder,final DialogInterface.OnShowListener listener){
  return buildAlertDialog(builder,listener);
}
public static androidx.appcompat.app.AlertDialog build(final androidx.appcompat.app.AlertDialog.Builder builder,final DialogInterface.OnShowListener listener){
  return create(builder,listener);
}
public static androidx.appcompat.app.AlertDialog createDialog(final androidx.appcompat.app.AlertDialog.Builder builder,final DialogInterface.OnShowListener listener){
  return create(builder,listener);
}
public static AlertDialog createDialog(final AlertDialog.Builder builder,final DialogInterface.OnShowListener listener){
  return buildAlertDialog(builder,listener);
}
public static androidx.appcompat.app.AlertDialog createFromBuilder(final androidx.appcompat.app.AlertDialog.Builder builder,final DialogInterface.OnShowListener listener){
  return create(builder,listener);
}
public static androidx.appcompat.app.AlertDialog createMaterialDialog(final androidx.appcompat.app.AlertDialog.Builder builder,final DialogInterface.OnShowListener listener){
  return create(builder,listener);
}
public static androidx.appcompat.app.AlertDialog buildThemedDialog(final androidx.appcompat.app.AlertDialog.Builder builder,final DialogInterface.OnShowListener listener){
  return create(builder,listener);
}
public static androidx.appcompat.app.AlertDialog showStyled(final androidx.appcompat.app.AlertDialog.Builder builder,final DialogInterface.OnShowListener listener){
  return create(builder,listener);
}
/**
 * Sets up an already created dialog: captures the current focus, clears the window animation
 * and background, and installs the show handler (wrapping listener) and the dismiss handler.
 *
 * @param dialog The dialog to set up
 * @param listener OnShowListener for additional show logic (can be null)
 */
public static void install(final Dialog dialog,final DialogInterface.OnShowListener listener){
  setupDialogWithListener(dialog,listener,false);
}
public static void prepareDialog(final Dialog dialog,final DialogInterface.OnShowListener listener){
  setupDialogWithListener(dialog,listener,false);
}
public static void setOnShow(final Dialog dialog,final DialogInterface.OnShowListener listener){
  setupDialogWithListener(dialog,listener,false);
}
public static void setShowListener(final Dialog dialog,final DialogInterface.OnShowListener listener){
  setupDialogWithListener(dialog,listener,false);
}
public static void applyShowListener(final Dialog dialog,final DialogInterface.OnShowListener listener){
  setupDialogWithListener(dialog,listener,false);
}
public static void addShowListener(final Dialog dialog,final DialogInterface.OnShowListener listener){
  setupDialogWithListener(dialog,listener,false);
}
public static void setOnShowListener(final Dialog dialog,final DialogInterface.OnShowListener listener,final boolean orientationAware){
  setupDialogWithListener(dialog,listener,orientationAware);
}
public static void attachShowListener(final Dialog dialog,final DialogInterface.OnShowListener listener,final boolean orientationAware){
  setupDialogWithListener(dialog,listener,orientationAware);
}
/**
 * Installs the shared dismiss handling with an extra callback, which runs after the dialog's
 * entries are released and focus is handed back.
 *
 * @param dialog The dialog to set the callback on
 * @param callback Listener invoked on dismiss, or null
 */
public static void setOnDismissListener(final Dialog dialog,final DialogInterface.OnDismissListener callback){
  setDismissCallback(dialog,callback);
}
public static void setOnDismiss(final Dialog dialog,final DialogInterface.OnDismissListener callback){
  setDismissCallback(dialog,callback);
}
public static void setDismissListener(final Dialog dialog,final DialogInterface.OnDismissListener callback){
  setDismissCallback(dialog,callback);
}
public static void setOnDismissCallback(final Dialog dialog,final DialogInterface.OnDismissListener callback){
  setDismissCallback(dialog,callback);
}
public static void addDismissListener(final Dialog dialog,final DialogInterface.OnDismissListener callback){
  setDismissCallback(dialog,callback);
}
public static void onDismiss(final Dialog dialog,final DialogInterface.OnDismissListener callback){
  setDismissCallback(dialog,callback);
}
public static void setCloseHandler(final Dialog dialog,final DialogInterface.OnDismissListener callback){
  setDismissCallback(dialog,callback);
}
/**
 * Releases what is kept for a dismissed dialog and hands focus back; see onDialogDismissed.
 */
public static void releaseDialog(final DialogInterface dialog){
  onDialogDismissed(dialog);
}
/**
 * Applies the theme-aware styling of styleDialog without a separate root view.
 */
public static void applyStyle(final Dialog dialog,final View root){
  styleDialog(dialog,root);
}
public static void applyStyle(final Dialog dialog){
  styleDialog(dialog,null);
}
public static void applyDialogStyle(final Dialog dialog){
  styleDialog(dialog,null);
}
/**
 * Sizes the dialog window; see applyDialogSize.
 */
public static void applyWindowLayout(final Dialog dialog){
  applyDialogSize(dialog);
}
/**
 * Sets the dialog width from a dimension resource, capped to the screen; see setDialogWidth.
 */
public static void applyWidth(final Dialog dialog,final int maxWidthRes){
  setDialogWidth(dialog,maxWidthRes);
}
/**
 * Stretches a list over its parent's horizontal padding; see extendRecyclerToParentEdges.
 */
public static void insetRecyclerView(final View parent,final RecyclerView recycler){
  extendRecyclerToParentEdges(parent,recycler);
}
/**
 * Styles a dialog content row. A LinearLayout row gets the full styleRow treatment; any other
 * row gets the same padding, focusability and row background, its layout parameters left as
 * they are.
 *
 * @param row The row view to style
 */
public static void styleDialogRow(final View row){
  if(row==null) return;
  if(row instanceof LinearLayout){
    styleRow((LinearLayout)row);
    return;
  }
  final int horizontalPadding=row.getResources().getDimensionPixelSize(R.dimen.player_dialog_row_horizontal_padding);
  final int verticalPadding=row.getResources().getDimensionPixelSize(R.dimen.player_dialog_row_vertical_padding);
  row.setPaddingRelative(horizontalPadding,verticalPadding,horizontalPadding,verticalPadding);
  row.setFocusable(true);
  row.setFocusableInTouchMode(true);
  final Context context=row.getContext();
  DialogStyler.applyRowBackground(context,row,NavigatorAppearance.getAppearanceSignature(context));
}
/**
 * Sizes the dialog window from the landscape or portrait width fraction; see setOrientationSize.
 * Posted again on the next animation frame by the dialogs that set these fractions on show.
 */
public static void applyLayout(final Dialog dialog,final int landscapeSize,final int portraitSize){
  setOrientationSize(dialog,landscapeSize,portraitSize);
}
/**
 * Hooks a list row's view so that the list's last row keeps focus on Down. Rows are recycled and
 * moved after binding, so whether the row is the last one is read at key time.
 */
public static void hookLastItem(final View view){
  view.setOnKeyListener((v,keyCode,event)->{
    ViewParent parent=v.getParent();
    while(parent!=null&&!(parent instanceof RecyclerView)) parent=parent.getParent();
    if(keyCode!=KeyEvent.KEYCODE_DPAD_DOWN||parent==null) return false;
    final RecyclerView list=(RecyclerView)parent;
    final RecyclerView.ViewHolder holder=list.findContainingViewHolder(v);
    return holder!=null&&list.getAdapter()!=null&&holder.getBindingAdapterPosition()==list.getAdapter().getItemCount()-1;
  });
}

/**
 * The group menu's lock entry (GroupMenuClickListener): locking or unlocking the group asks for the
 * profile's parental PIN (a lock needs one: without an active PIN the "not configured" message
 * shows). Once the lock changed the screen takes the group again (onChanged); a cancel hands the
 * screen back its focus (onClosed).
 */
public static void onPrepare(final androidx.fragment.app.FragmentActivity activity,final androidx.lifecycle.LifecycleOwner owner,final app.sync.SyncRequest request,final long userId,final long playlistId,final long groupId,final String groupName,final Runnable onClosed,final Runnable onChanged){
  if(!request.editable){
    app.core.PlaylistUtils.makeWaveToast(activity,activity.getString(R.string.error_pin_not_configured),1).show();
    onClosed.run();
    return;
  }
  app.ui2.CancelCallback onCancel=onClosed::run;
  if(request.active){
    app.support.AppUtils.showPinConfirmDialog(owner,activity,userId,activity.getString(R.string.dialog_unlock_group_title,groupName),activity.getString(R.string.dialog_unlock_group_message),activity.getString(R.string.dialog_unlock_group_button),new app.groups.GroupUnlockChoice(activity,owner,userId,playlistId,groupId,groupName,onChanged),onCancel,null);
  }else{
    app.support.AppUtils.showPinConfirmDialog(owner,activity,userId,activity.getString(R.string.dialog_parental_verify_title),activity.getString(R.string.dialog_parental_verify_message),activity.getString(R.string.group_menu_lock_group),new app.epg3.GuardedActionCallback(activity,userId,playlistId,groupId,owner,onChanged,groupName),onCancel,null);
  }
}
}
