package useSystemLocale;

import android.view.View;

/**
 * State holder for the API 30 soft-keyboard controller that the copied keyboard-controller
 * constructor in app.ui3.PrivaViaSyncClient builds (the library keeps its own API 30 class
 * package-private; W3's library-copy rule). It keeps the view the controller works on; the
 * public androidx.core.view.SoftwareKeyboardControllerCompat does the keyboard work.
 */
public final class ViewControllerApi30 {

    public View view;

    public ViewControllerApi30(View view) {
        this.view = view;
    }
}
