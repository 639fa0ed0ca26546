/*
 * Connection test screen. It binds its views in onCreateView and gets ConnectionTestViewModel from
 * this fragment's store in onViewCreated. It then feeds the session's mapped playlist id into that
 * view model, renders each state change through SwitchObserver and wires the test button to
 * TargetClickDispatcher. View fields are cleared in onDestroyView, and the observers stop at that
 * point too because they are bound to the view lifecycle.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import account.SessionManager;

import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.viewmodels.ConnectionTestViewModel;
import com.albevo.wavetvplayer.R;

import app.focus.SwitchObserver;

import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;


import app.ui.TargetClickDispatcher;

public class ConnectionTestFragment extends Fragment {

    // UI Components
    public TextView statusText;
    public Button testButton;
    public ProgressBar progressBar;
    public LinearLayout resultsLayout;
    public TextView networkStatusText;
    public TextView serverStatusText;
    public TextView authStatusText;
    public TextView expirationStatusText;
    public TextView connectionsStatusText;

    // ViewModel
    public ConnectionTestViewModel viewModel;


    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout parameters and the fragment
        // manager adds the view itself.
        View view = inflater.inflate(R.layout.fragment_connection_test, container, false);

        // Initialiser les vues
        statusText = view.findViewById(R.id.tvConnectionStatus);
        testButton = view.findViewById(R.id.btnTestConnection);
        progressBar = view.findViewById(R.id.progressTest);
        resultsLayout = view.findViewById(R.id.layoutTestResults);
        networkStatusText = view.findViewById(R.id.tvNetworkStatus);
        serverStatusText = view.findViewById(R.id.tvServerStatus);
        authStatusText = view.findViewById(R.id.tvAuthStatus);
        expirationStatusText = view.findViewById(R.id.tvExpirationStatus);
        connectionsStatusText = view.findViewById(R.id.tvConnectionsStatus);
        return view;
    }

    @Override
    public final void onDestroyView() {
        // Every view field is nulled here, so any code that runs after the view is destroyed must
        // check these fields for null first.
        statusText = null;
        testButton = null;
        progressBar = null;
        resultsLayout = null;
        networkStatusText = null;
        serverStatusText = null;
        authStatusText = null;
        expirationStatusText = null;
        connectionsStatusText = null;
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The key built from the default prefix and the qualified class name matches the one
        // ViewModelProvider.get(Class) would use. The view model therefore survives view
        // recreation within this fragment.
        ViewModelStore viewModelStore = getViewModelStore();
        ViewModelProvider.Factory defaultViewModelProviderFactory = getDefaultViewModelProviderFactory();
        CreationExtras defaultViewModelCreationExtras = getDefaultViewModelCreationExtras();
        androidx.lifecycle.ViewModelProvider provider = new androidx.lifecycle.ViewModelProvider(viewModelStore, defaultViewModelProviderFactory, defaultViewModelCreationExtras);
        KClass kotlinClass = JvmClassMappingKt.getKotlinClass(ConnectionTestViewModel.class);
        String qualifiedName = kotlinClass.getQualifiedName();
        if (qualifiedName == null) {
            ThrowHelper.throwIllegalArgument("Local and anonymous classes can not be ViewModels");
            return;
        }
        viewModel = (ConnectionTestViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), ConnectionTestViewModel.class);

        // The mapped playlist id is fed to the view model and the state is rendered here. Both
        // observers use the view lifecycle owner, so they are registered again for each new view
        // and never update a destroyed one.
        SessionManager.getInstance(requireContext()).mappedPlaylistId
                .observe(getViewLifecycleOwner(), new SwitchObserver(viewModel, 3));

        // Observer les changements d'état
        viewModel.stateLiveData.observe(getViewLifecycleOwner(), new SwitchObserver(this, 4));

        // Bouton de test
        testButton.setOnClickListener(new TargetClickDispatcher(this, 17));
    }
}
