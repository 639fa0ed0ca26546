package app.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import app.callbacks.AttachStateListener;
import app.dispatch.ClickHandler;
import app.epg3.MyWaveTask;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.albevo.wave_iptv.ui.views.MyWaveSyncButtonView;
import com.albevo.wavetvplayer.R;
import androidx.core.view.ViewCompat;

/**
 * Manages the My Wave sync button: the status text, its timed fade-out and the spinning icon. The
 * constructor attaches listeners to six views and to the button, and close() detaches every one of
 * them.
 */
public final class MyWaveSyncController implements AutoCloseable {

    /***
     * Контроллер кнопки синхронизации "My Wave", отвечающий за отображение
     * статус-текста и вращение иконки во время синхронизации.
     */

    private static final long FADE_OUT_DURATION_MS = 220L;
    private static final long ROTATION_DURATION_MS = 1_000L;

    public final MyWaveSyncButtonView syncButton;
    public final ImageView rotateIcon;
    public final TextView statusView;
    public final View[] syncViews;
    public final View topBar;
    public final View tabsView;
    public final int tabsBaseMargin;
    public final int navColumnGap;

    public ObjectAnimator rotationAnimator;
    public boolean statusFading;
    public boolean closed;
    public boolean enabled = true;
    public boolean updatePending;
    public boolean spinEnabled;
    public String statusText;
    public final View searchButton;
    public final View jaldaVik;
    public final View mdbLibraryButton;
    public long statusEndTime;
    public final Runnable resolveRef = new LayoutUpdater(this, 1);
    public boolean statusHidden;
    public final LayoutChangeDispatcher layoutChangeListener = new LayoutChangeDispatcher(this, 0);

    public final AttachStateListener attachStateListener = new AttachStateListener(this, 1);

    /***
     * Конструктор. Находит необходимые View, настраивает слушатели лейаута/клика/атача окна,
     * слушатель видимости синхронизации и запоминает исходный отступ вкладок.
     */
    public MyWaveSyncController(View root, MyWaveTask activity) {
        syncButton = root.findViewById(R.id.btnMyWaveSync);
        rotateIcon = root.findViewById(R.id.ivMyWaveSync);
        statusView = root.findViewById(R.id.tvMyWaveSyncStatus);
        topBar = root.findViewById(R.id.myWaveTopBar);
        tabsView = root.findViewById(R.id.myWaveTabs);
        searchButton = root.findViewById(R.id.btnMyWaveSearch);
        jaldaVik = root.findViewById(R.id.myWaveJaldaVik);
        mdbLibraryButton = root.findViewById(R.id.btnMyWaveMdbLibrary);
        // The tabs' end margin is read once, before any offset is applied. setTabsOffset always
        // adds to this base, so offsets never accumulate. The layout params must be
        // ConstraintLayout.LayoutParams or the cast throws.
        tabsBaseMargin = ((ConstraintLayout.LayoutParams) tabsView.getLayoutParams()).getMarginEnd();
        navColumnGap = root.getResources().getDimensionPixelSize(R.dimen.my_wave_nav_column_gap);
        syncViews = new View[]{
                topBar,
                tabsView,
                syncButton,
                searchButton,
                jaldaVik,
                mdbLibraryButton
        };

        int i = 0;
        // The same listener instance goes on every view in syncViews. close() walks the same array
        // to remove it.
        for (int i2 = syncViews.length; i < i2; i++) {
            syncViews[i].addOnLayoutChangeListener(layoutChangeListener);
        }

        syncButton.setOnClickListener(new ClickHandler(this, activity, 8));
        syncButton.addOnAttachStateChangeListener(attachStateListener);
        ViewCompat.setAccessibilityDelegate(syncButton, new AccessibilityDelegateAdapter(0));
        syncButton.setVisibilityListener(new LayoutUpdater(this, 2));
    }

    /***
     * Метод устанавливает маржу конца для tabsView, смещая их на указанное
     * количество пикселей.
     */
    public final void setTabsOffset(int offsetPx) {
        ConstraintLayout.LayoutParams tabsLayoutParams = (ConstraintLayout.LayoutParams) tabsView.getLayoutParams();
        int tabsTargetMargin = tabsBaseMargin + offsetPx;
        // setLayoutParams requests a new layout. Skipping it when the margin is already right
        // avoids a relayout that would notify the layout-change listener on tabsView again.
        if (tabsLayoutParams.getMarginEnd() != tabsTargetMargin) {
            tabsLayoutParams.setMarginEnd(tabsTargetMargin);
            tabsView.setLayoutParams(tabsLayoutParams);
        }
    }

    /***
     * Метод закрывает контроллер, отменяя анимации, сбрасывая статус,
     * снимая все слушатели и очищая состояние.
     */
    @Override
    public final void close() {
        // Repeated close() calls do nothing. closed is set before teardown, so scheduleUpdate,
        // updateStatus and startRotation return early if teardown triggers them.
        if (closed) return;
        closed = true;
        syncButton.setVisibilityListener(null);
        stopRotation();
        hideStatusText();
        // Drops an update posted by scheduleUpdate that has not run yet.
        topBar.removeCallbacks(resolveRef);
        for (View view : syncViews) {
            view.removeOnLayoutChangeListener(layoutChangeListener);
        }

        // Offset 0 puts the tabs back to the margin captured in the constructor.
        setTabsOffset(0);
        syncButton.removeOnAttachStateChangeListener(attachStateListener);
        syncButton.setOnClickListener(null);
        ViewCompat.setAccessibilityDelegate(syncButton, null);
    }

    /***
     * Метод сбрасывает состояние статусного TextView: отменяет анимацию и устанавливает
     * полную непрозрачность.
     */
    public final void resetStatusView() {
        statusView.animate().cancel();
        statusFading = false;
        statusView.setAlpha(1.0f);
    }

    /***
     * Метод скрывает текст статуса и сбрасывает состояние: убирает Runnable скрытия,
     * возвращает состояние в исходное, устанавливает видимость и удаляет описание для аксессибилити.
     */
    public final void hideStatusText() {
        statusView.removeCallbacks(hideStatusRunnable);
        resetStatusView();
        // When statusHidden is set, the view keeps its layout space (INVISIBLE). Otherwise it is
        // removed from layout (GONE).
        statusView.setVisibility(statusHidden ? View.INVISIBLE : View.GONE);
        // Clears the state description that updateStatus set on the button, so the old status text
        // is no longer exposed to accessibility.
        ViewCompat.setStateDescription(syncButton, null);
    }

    /***
     * Метод планирует отложенное обновление UI контроллера, если он ещё не закрыт,
     * включён и обновление ещё не запланировано.
     */
    public final void scheduleUpdate() {
        // While updatePending is true, further calls do nothing, so a burst of requests collapses
        // into one posted resolveRef.
        if (closed || !enabled || updatePending) return;
        updatePending = true;
        topBar.post(resolveRef);
    }

    /***
     * Drops an update posted by scheduleUpdate that has not run yet, so a later
     * scheduleUpdate can post again.
     */
    public final void cancelUpdate() {
        topBar.removeCallbacks(resolveRef);
        updatePending = false;
    }

    /***
     * Метод останавливает вращение иконки синхронизации: отменяет аниматор
     * и сбрасывает поворот иконки в 0 градусов.
     */
    public final void stopRotation() {
        // Nulling the field lets the next startRotation build a fresh animator.
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
            rotationAnimator = null;
        }
        rotateIcon.setRotation(0.0f);
    }

    /***
     * Метод обновляет статус кнопки синхронизации: показывает или скрывает текст статуса,
     * устанавливает текст, управляет видимостью и анимацией затухания по таймеру.
     */
    public final void updateStatus() {
        if (closed) return;
        // Only one hideStatusRunnable is pending at a time. Every pass cancels the previous one
        // before deciding again.
        statusView.removeCallbacks(hideStatusRunnable);
        // A statusEndTime of zero or less means there is no deadline, and Long.MAX_VALUE keeps the
        // timeLeft > 0 check true. Example: end 10_500 and now 10_000 gives timeLeft 500.
        long timeLeft = statusEndTime > 0L ? statusEndTime - SystemClock.elapsedRealtime() : Long.MAX_VALUE;
        if (enabled && statusHidden && syncButton.isVisibleToUser() && !TextUtils.isEmpty(statusText) && timeLeft > 0L) {
            // setText is skipped when the text is unchanged, to avoid a needless relayout.
            if (!TextUtils.equals(statusView.getText(), statusText)) {
                statusView.setText(statusText);
            }
            statusView.setVisibility(View.VISIBLE);
            ViewCompat.setStateDescription(syncButton, statusText);

            // With no deadline, the text stays fully opaque and no hide is scheduled.
            if (statusEndTime <= 0L) {
                resetStatusView();
            } else if (timeLeft > FADE_OUT_DURATION_MS) {
                resetStatusView();
                // Wakes up when the final 220 ms begin. For example, 500 ms left posts the
                // runnable after 280 ms.
                statusView.postDelayed(hideStatusRunnable, timeLeft - FADE_OUT_DURATION_MS);
            } else {
                if (!statusFading) {
                    statusFading = true;
                    // Starting alpha matches the time remaining, so a late entry continues the
                    // fade instead of jumping. 110 ms left starts at 0.5 and reaches 0 in 110 ms.
                    // statusFading stops repeated passes from restarting the animation.
                    statusView.setAlpha(timeLeft / (float) FADE_OUT_DURATION_MS);
                    statusView.animate().alpha(0.0f).setDuration(timeLeft).start();
                }
                statusView.postDelayed(hideStatusRunnable, timeLeft);
            }
        } else {
            hideStatusText();
        }
    }

    public final Runnable hideStatusRunnable = new LayoutUpdater(this, 0);

    /***
     * Метод запускает бесконечное вращение иконки синхронизации, если контроллер не закрыт,
     * включён, показ статуса и вращение разрешены и кнопка видима; иначе останавливает вращение.
     */
    public final void startRotation() {
        // If any condition fails, the icon stops and returns to 0 degrees.
        if (closed || !enabled || !statusHidden || !spinEnabled || !syncButton.isVisibleToUser()) {
            stopRotation();
            return;
        }
        // A running animator is left alone so the spin does not restart from 0.
        if (rotationAnimator != null) return;
        rotationAnimator = ObjectAnimator.ofFloat(rotateIcon, View.ROTATION, 0.0f, 360.0f);
        rotationAnimator.setDuration(ROTATION_DURATION_MS);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        // -1 is ValueAnimator.INFINITE. With the linear interpolator, every 1000 ms turn runs at
        // constant speed and has no visible pause at the 360-to-0 wrap.
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.start();
    }
}
