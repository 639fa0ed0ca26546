/*
 * Hosts the theme studio: it resolves ThemeStudioViewModel, puts a ThemeStudioFragment in its
 * container on first creation and intercepts back presses. The fragment asks the activity's
 * ViewModelStore for the view model under the same default key, so both see one instance, and the
 * dirty flag the fragment drives is the one onBackPressed reads here. Leaving with no unsaved
 * changes finishes with RESULT_OK and a focus-target extra.
 */
package com.albevo.wave_iptv.theme;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wavetvplayer.R;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

import app.sports.ClickDispatcher;

import ui.DialogUtils;
import androidx.lifecycle.ViewModelProvider;



public class ThemeStudioActivity extends BaseActivity {
    public static final int defaultFlags = 0;

    public ThemeStudioViewModel themeViewModel;

    @Override
    public final void onBackPressed() {
        if (themeViewModel != null) {
            // The flag is read straight from the LiveData, and a null value counts as clean.
            Boolean dirty = (Boolean) themeViewModel.dirtyLiveData.getValue();
            if (dirty != null && dirty.booleanValue()) {
                AlertDialog.Builder builder = DialogUtils.createBuilder(this);
                builder.setTitle(R.string.theme_studio_discard_title);
                builder.setMessage(R.string.theme_studio_discard_message);
                // Confirming goes to ClickDispatcher with code 14. The cancel button has no
                // listener, so it only closes the dialog, and the return below keeps the activity
                // open.
                AlertDialog.Builder dialogBuilder = builder.setPositiveButton(R.string.theme_studio_discard_confirm, new ClickDispatcher(this, 14));
                dialogBuilder.setNegativeButton(android.R.string.cancel, null);
                AlertDialog dialog = DialogUtils.buildDialog(dialogBuilder, null);
                dialog.show();
                return;
            }
        }
        // super.onBackPressed is not called. The caller gets RESULT_OK with
        // extra_return_focus_target set to "studio", and then the activity finishes itself.
        Intent result = new Intent();
        result.putExtra("extra_return_focus_target", "studio");
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewModelProvider provider = new ViewModelProvider(
                this.getViewModelStore(),
                this.getDefaultViewModelProviderFactory(),
                this.getDefaultViewModelCreationExtras());
        KClass kotlinClass = JvmClassMappingKt.getKotlinClass(ThemeStudioViewModel.class);
        String qualifiedName = kotlinClass.getQualifiedName();
        if (qualifiedName == null) {
            ThrowHelper.throwIllegalArgument("Local and anonymous classes can not be ViewModels");
            return;
        }
        // Resolve the view model under ViewModelProvider's default key
        themeViewModel = provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName),
                ThemeStudioViewModel.class);
        setContentView(R.layout.activity_theme_studio_host);

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction tx = fm.beginTransaction();
            tx.replace(
                    R.id.themeStudioFragmentContainer,
                    new ThemeStudioFragment(),
                    null
            );
            tx.commit();
        }
    }

}
