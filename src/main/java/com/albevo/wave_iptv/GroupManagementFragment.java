package com.albevo.wave_iptv;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.epg3.GroupManagementTask;
import app.epg3.GroupResultCallback;
import app.epg3.IndexListener;
import app.epg3.KeyHandler;
import app.epg3.Schedule;
import app.epg3.TabStripAdapter;
import app.focus.SwitchObserver;
import app.misc.DispatchHolder;
import app.jaldavik.JaldaVik;
import app.theme2.ThemeHelper;
import app.ui.PositionSupplier;
import app.util.AppUtils;

import account.PremiumManager;

import app.core.ChannelBridge;
import app.core.ScrollEdgeFade;

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

// Fragment de gestion des groupes avec onglets
public class GroupManagementFragment extends Fragment implements IndexListener {

    public RecyclerView tabRecyclerView;
    public TabStripAdapter tabAdapter;
    public ArrayList<Schedule> tabItems;
    public GroupListFragment listFragment;
    public TextView tvHelpInfo;

    // Launchers pour les onglets spéciaux
    public ActivityResultLauncher customGroupLauncher;
    public ActivityResultLauncher rulesLauncher;

    // Tab type courant (pour savoir quel tab réactiver sur revenir du tab spécial)
    public int currentTabType = 0;
    // Set when the name rules screen is opened from the rules tab (ChannelBridge type 24).
    public boolean nameRulesOpened;

    // Subscription
    public PremiumManager subscriptionManager;
    public boolean isSubscriptionActive = false;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both launchers are registered in onCreate, before the fragment starts, as the Activity
        // Result API requires. The second callback argument tells the two result paths apart.
        customGroupLauncher = registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                new GroupResultCallback(this, 0));
        rulesLauncher = registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                new GroupResultCallback(this, 1));
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_management, container, false);

        // Initialiser les données des onglets
        tabItems = new ArrayList<>();
        // The three real tabs use ids 0, 1 and 2. Each id equals its adapter position and is also
        // the list type passed to showGroupList.
        tabItems.add(Schedule.of(0L, 0L, getString(R.string.tab_films)));
        tabItems.add(Schedule.of(1L, 1L, getString(R.string.tab_series)));
        tabItems.add(Schedule.of(2L, 2L, getString(R.string.tab_chaines_tv)));
        // These are special tabs. repeatCount 2 marks them as placeholders in onIndexChanged, and
        // ids 1003 and 1004 pick the action. They never show a list.
        tabItems.add(new Schedule(getString(R.string.group_action_manage_custom_groups), 1003L, 2, 1003L));
        tabItems.add(new Schedule(getString(R.string.name_rules_tab_title), 1004L, 2, 1004L));

        // Initialiser les vues
        tabRecyclerView = view.findViewById(R.id.tabsRecyclerView);
        FrameLayout fragmentContainer = view.findViewById(R.id.fragmentContainer);
        tvHelpInfo = view.findViewById(R.id.tvHelpInfo);

        // Initialiser le gestionnaire d'abonnement
        try {
            // Any failure here is swallowed so the tabs still build. isSubscriptionActive then
            // stays false.
            subscriptionManager = PremiumManager.getInstance(requireContext());
            if (subscriptionManager != null) {
                // This is bound to the view lifecycle, so the observer goes away with the view and
                // is not stacked when the view is recreated.
                subscriptionManager.premiumStatus.observe(getViewLifecycleOwner(), new SwitchObserver(this, 7));
            }
        } catch (Exception e) {
            isSubscriptionActive = false;
        }

        // Configurer l'adaptateur des onglets
        tabAdapter = new TabStripAdapter(tabItems, this);
        // Utiliser 38% d'écran pour les onglets
        tabRecyclerView.setLayoutManager(AppUtils.createStickyLayoutManager(0.38f, requireContext()));
        // Effet de fondu en haut et en bas des onglets (24dp) avec résolution du thème
        int tabBgColor = ThemeHelper.resolveColorResource(R.color.Settings_background_dark, requireContext());
        ScrollEdgeFade.applyFadingEdge(tabRecyclerView, 24f, tabBgColor);
        tabRecyclerView.setAdapter(tabAdapter);

        // Gestion des touches D-pad sur les onglets
        KeyHandler keyHandler = new KeyHandler(this, 0);
        // One handler serves both the tab rows and the RecyclerView, so D-pad keys are caught
        // wherever focus sits in the tab column.
        tabAdapter.setOnTabKeyListener(keyHandler);
        tabRecyclerView.setOnKeyListener(keyHandler);

        // Charger l'onglet courant
        showGroupList(currentTabType);

        // This is posted so it runs after the view is attached and laid out, when tab rows exist.
        view.post(new GroupManagementTask(this, 0));
        updateHelpText(false);

        return view;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup content = (ViewGroup) view;

        PositionSupplier positionSupplier = new PositionSupplier(this, 2);
        View playlistSelector = requireActivity().findViewById(R.id.managementPlaylistSelector);
        if (playlistSelector != null) {
            new JaldaVik(this, content, playlistSelector, tabRecyclerView, positionSupplier);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Recharger les groupes du fragment actif après retour d'une autre page
        if (listFragment != null) {
            listFragment.reload();
        }

        // Si le focus n'est plus dans ce fragment, restaurer sur l'onglet actif
        boolean focusWasInFragment = false;
        FragmentActivity act = getActivity();
        if (act != null) {
            View currentFocus = act.getCurrentFocus();
            if (currentFocus != null && getView() != null) {
                View v = currentFocus;
                while (v != null) {
                    if (v == getView()) {
                        focusWasInFragment = true;
                        break;
                    }
                    // The top parent is not a View, so the walk stops there.
                    v = (v.getParent() instanceof View) ? (View) v.getParent() : null;
                }
            }
        }

        if (!focusWasInFragment) {
            // If the current tab's row is not laid out, fall back to the first visible tab row.
            View selected = tabRecyclerView.getLayoutManager() != null
                    ? tabRecyclerView.getLayoutManager().findViewByPosition(currentTabType) : null;
            if (selected != null) {
                selected.requestFocus();
            } else if (tabRecyclerView.getChildCount() > 0) {
                tabRecyclerView.getChildAt(0).requestFocus();
            }
        }
        // Keep the reorder hint if the list is still in reorder mode.
        updateHelpText(listFragment != null && listFragment.reorderMode);

        // Rafraîchir l'état premium
        if (subscriptionManager != null) {
            subscriptionManager.publishState();
        }
    }

    @Override
    public final void onIndexChanged(int i) {
        if (i >= 0 && i < tabItems.size()) {
            Schedule item = tabItems.get(i);
            boolean isPlaceholder = item.repeatCount == 2;
            long tabId = item.endTime;

            if (isPlaceholder) {
                if (tabId == 1003L) {
                    // Onglet des groupes personnalisés : ouvrir l'activité dédiée
                    Intent panelIntent = new Intent(requireContext(),
                            CustomGroupManagementActivity.class);
                    panelIntent.putExtra("extra_entrypoint",
                            currentTabType == 2 ? "entry_epg" : "entry_films");
                    customGroupLauncher.launch(panelIntent);
                } else if (tabId == 1004L && isAdded()) {
                    app.core.AppUtils.showPremiumGate(requireActivity(), getString(R.string.name_rules_premium_feature_name),
                            new ChannelBridge(this, 24));
                }

                // Restaurer la sélection visuelle sur l'onglet précédent
                if (tabAdapter != null) {
                    // A placeholder never becomes current. currentTabType is unchanged and the
                    // highlight goes back to it, so returning from the special screen lands on the
                    // real tab.
                    tabAdapter.selectTab(currentTabType);
                }
                return;
            }

            // Si on est déjà sur cet onglet et que le focus n'est pas entré dans le fragment,
            // transférer le focus vers le premier élément de la liste de GroupListFragment.
            if (currentTabType == i && listFragment != null && listFragment.isResumed()) {
                View listView = listFragment.getView();
                if (listView != null) {
                    // Tenter de trouver le premier élément dans le GroupListFragment
                    RecyclerView rv = listView.findViewById(R.id.recyclerView);
                    if (rv != null && rv.getChildCount() > 0) {
                        View firstChild = rv.getChildAt(0);
                        firstChild.requestFocus();
                        return;
                    }
                    // Sinon donner le focus à la liste elle-même
                    if (rv != null) {
                        rv.requestFocus();
                    }
                }
                return;
            }

            // For real tabs i and tabId are equal (0 to 2).
            currentTabType = i;
            tabAdapter.selectTab(i);
            showGroupList((int) tabId);
        }
    }

    /** Reloads the current tab's group list, as a return from another screen does. */
    public final void reloadGroups() {
        if (listFragment != null) {
            listFragment.reload();
        }
    }

    /**
     * Saves the current tab's pending group edits: a running reorder is committed (and written)
     * through the list's own commitReorder, with its access check; otherwise nothing is pending.
     */
    public final void saveGroupChanges() {
        if (listFragment != null) {
            listFragment.commitReorder();
        }
    }

    /**
     * Afficher la liste des groupes pour un onglet donné
     */
    public final void showGroupList(int type) {
        // Créer un nouveau fragment pour l'onglet
        listFragment = new GroupListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        listFragment.setArguments(args);
        listFragment.setOnGroupChangesListener(groupChangesListener);

        // Placer le fragment dans le conteneur
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.replace(R.id.fragmentContainer, listFragment, null);
        transaction.commitNowAllowingStateLoss();

        // Mettre à jour le texte d'aide
        updateHelpText(false);
    }

    /**
     * Rafraîchir l'affichage des onglets.
     */
    public final void refreshTabs() {
        // This skips notifications once the view is gone. Adapter exceptions are ignored.
        if (!isAdded() || getView() == null) return;
        try {
            if (tabAdapter != null) {
                tabAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /** The current tab's groups changed (names reset, order sorted): the tabs are refreshed. */
    public final void onGroupsChanged() {
        refreshTabs();
    }

    // Listener pour recevoir les modifications de groupes
    public final DispatchHolder groupChangesListener =
            new DispatchHolder(this, 23);

    // Redonner le focus à l'onglet sélectionné
    public final void restoreFocus() {
        if (tabRecyclerView != null && tabAdapter != null) {
            // Restaurer le focus sur l'onglet actuellement sélectionné
            View selected = tabRecyclerView.getLayoutManager() != null
                    ? tabRecyclerView.getLayoutManager().findViewByPosition(tabAdapter.selectedIndex) : null;
            if (selected != null) {
                selected.requestFocus();
            }
        }
        updateHelpText(false);
    }

    /**
     * Mettre à jour le texte d'aide selon le contexte
     */
    public final void updateHelpText(boolean reorderActive) {
        // Call this only after onCreateView has set tabRecyclerView and tvHelpInfo.
        FragmentActivity act = getActivity();
        boolean isFocusInTabs = false;
        if (act != null) {
            View currentFocus = act.getCurrentFocus();
            if (currentFocus != null) {
                // Focus counts as in the tabs only when tabRecyclerView maps the focused view to
                // one of its item rows.
                View selected = tabRecyclerView.findContainingItemView(currentFocus);
                isFocusInTabs = selected != null && tabRecyclerView.getChildViewHolder(selected) != null;
            }
        }

        // Tab help takes precedence, so the reorder hint shows only while focus is outside the
        // tabs.
        if (isFocusInTabs) {
            tvHelpInfo.setText(getString(R.string.btn_ok_pour_selectionner_bas_pour_voir_les_groupes));
        } else if (reorderActive) {
            tvHelpInfo.setText(getString(R.string.help_reorder_boundary_shortcuts));
        } else {
            tvHelpInfo.setText(getString(R.string.btn_ok_pour_selectionner_un_groupe_appui_long_pour_renommer));
        }
    }
}
