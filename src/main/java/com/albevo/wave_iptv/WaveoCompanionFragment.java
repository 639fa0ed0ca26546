/*
 * Shows two QR codes built from URLs in string resources. onViewCreated calls bindQrCode once for
 * each image view. bindQrCode gets a SettingsQrCodeViewModel for the activity, asks it to load a
 * code for the URL, and feeds the result to a BitmapObserver bound to that image view.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import app.epg3.BitmapObserver;

import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.viewmodels.SettingsQrCodeViewModel;
import com.albevo.wavetvplayer.R;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

public final class WaveoCompanionFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_waveo_companion, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindQrCode(view, R.id.companionDownloadQr, R.string.waveo_companion_download_url);
        bindQrCode(view, R.id.companionDocsQr, R.string.waveo_companion_docs_url);
    }

    public final void bindQrCode(View view, int imageViewId, int urlResId) {
        String url = getString(urlResId);
        ImageView imageView = view.findViewById(imageViewId);
        FragmentActivity activity = requireActivity();
        // Scoping to the activity's store rather than the fragment's means both calls, and any
        // other user of the same key in this activity, receive one shared ViewModel instance.
        ViewModelStore viewModelStore = activity.getViewModelStore();
        ViewModelProvider.Factory factory = activity.getDefaultViewModelProviderFactory();
        CreationExtras extras = activity.getDefaultViewModelCreationExtras();
        ViewModelProvider provider = new ViewModelProvider(viewModelStore, factory, extras);
        KClass kotlinClass = JvmClassMappingKt.getKotlinClass(SettingsQrCodeViewModel.class);
        String qualifiedName = kotlinClass.getQualifiedName();
        if (qualifiedName != null) {
            // The key follows ViewModelProvider's default-key format, so it matches a plain get by
            // class. Observing against the view lifecycle stops delivery once this view is
            // destroyed, even while the fragment lives on.
            provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName),
                    SettingsQrCodeViewModel.class).loadQrCode(384, url)
                    .observe(getViewLifecycleOwner(), new BitmapObserver(imageView, 1));
            return;
        }
        // Reached only when getQualifiedName returns null, as it does for local and anonymous
        // classes.
        ThrowHelper.throwIllegalArgument("Local and anonymous classes can not be ViewModels");
    }
}
