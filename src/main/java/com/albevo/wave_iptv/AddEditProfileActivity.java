/*
 * Screen for creating a profile or editing one, with a name field, a list of avatars and save and
 * cancel buttons. A user_id extra selects the profile to edit: its load runs on the
 * AddEditProfileViewModel's executor after eight AddEditProfileObserver instances, each with a
 * distinct index, are registered on the view model's LiveData fields. Picking an avatar writes its
 * index into the view model, and while the editing flag is set, back only hides the keyboard.
 */
package com.albevo.wave_iptv;

import app.callbacks.FocusRequester;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AvatarAdapter;
import app.adapters.OnItemSelectListener;
import app.callbacks2.ForwardingCallback;
import app.core.StringUtils;
import app.dispatch.FocusChangeListener;
import app.epg3.AddEditProfileClickListener;
import app.epg3.AddEditProfileObserver;
import app.playback.DialogStyler;
import app.playlist.AddEditProfileTask;
import app.sports.EditorActionHandler;
import app.sports.SearchTextWatcher;
import app.ui.ActionQueueHolder;
import ui.DialogUtils;
import app.util.AppUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;
import com.albevo.wave_iptv.viewmodels.AddEditProfileViewModel;
import com.albevo.wavetvplayer.R;

import androidx.lifecycle.viewmodel.CreationExtras;

import java.util.ArrayList;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;


public class AddEditProfileActivity extends BaseActivity implements OnItemSelectListener {

    public static final int defaultIndex = 0;

    public TextView titleView;
    public TextInputLayout nameLayout;
    public TextInputEditText nameInput;
    public RecyclerView avatarsList;
    public Button saveButton;
    public Button cancelButton;

    public AddEditProfileViewModel viewModel;
    public AvatarAdapter avatarAdapter;
    public androidx.activity.result.ActivityResultLauncher resultLauncher;
    /**
     * Copied from StringUtils.isFireTv in onCreate; when set, the window is switched to pan mode
     * with the keyboard shown.
     */
    public boolean keyboardResizeEnabled;
    /**
     * While true, back hides the keyboard instead of leaving; hideKeyboard always clears it.
     */
    public boolean editing;
    /**
     * Taken from the user_id extra; at -1 no load is started.
     */
    public long userId = -1;
    public long pendingUserId = -1;

    @Override
    public final void onSelect(int index) {
        viewModel.avatarLiveData.setValue(index);
        saveButton.post(new FocusRequester(saveButton, 2));
    }

    @Override
    public final void onBackPressed() {
        if (editing) {
            clearInputFocus();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_add_edit_profile);

        // Only a present extra replaces the -1 default.
        if (getIntent() != null && getIntent().hasExtra("user_id")) {
            userId = getIntent().getLongExtra("user_id", -1);
        }
        ViewModelStore viewModelStore = getViewModelStore();
        ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
        CreationExtras creationExtras = getDefaultViewModelCreationExtras();
        androidx.lifecycle.ViewModelProvider provider = new androidx.lifecycle.ViewModelProvider(viewModelStore, factory, creationExtras);
        KClass kotlinClass = JvmClassMappingKt.getKotlinClass(AddEditProfileViewModel.class);
        String qualifiedName = kotlinClass.getQualifiedName();
        if (qualifiedName == null) {
            ThrowHelper.throwIllegalArgument("Local and anonymous classes can not be ViewModels");
            return;
        }
        // Same key the default ViewModelProvider lookup uses
        viewModel = provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), AddEditProfileViewModel.class);

        // A failure while reading the flag counts as false.
        try {
            keyboardResizeEnabled = StringUtils.isFireTv;
        } catch (Exception ignored) {
            keyboardResizeEnabled = false;
        }
        editing = false;

        titleView = findViewById(R.id.tvAddEditProfileTitle);
        nameLayout = findViewById(R.id.tilProfileName);
        nameInput = findViewById(R.id.etProfileName);
        avatarsList = findViewById(R.id.rvAvatars);
        saveButton = findViewById(R.id.btnSaveProfile);
        cancelButton = findViewById(R.id.btnCancelProfile);

        DialogStyler.applyTitleStyle(titleView);

        avatarAdapter = new AvatarAdapter(new ArrayList<>(), this);
        StickyLinearLayoutManager layoutManager = AppUtils.createStickyLayoutManager(0.5f, this);
        avatarsList.setLayoutManager(layoutManager);
        avatarsList.setAdapter(avatarAdapter);
        avatarsList.setHasFixedSize(true);
        DialogUtils.insetRecyclerView(findViewById(R.id.dialogSurface), avatarsList);
        // Explicit D-pad links: the name field above the avatars and cancel below them, the two
        // buttons left and right of each other, and both leading back up to the avatars.
        avatarsList.setNextFocusUpId(R.id.etProfileName);
        avatarsList.setNextFocusDownId(R.id.btnCancelProfile);
        nameInput.addTextChangedListener(new SearchTextWatcher(this, 3));
        saveButton.setOnClickListener(new AddEditProfileClickListener(this, 2));
        cancelButton.setOnClickListener(new AddEditProfileClickListener(this, 0));

        cancelButton.setNextFocusUpId(R.id.rvAvatars);
        cancelButton.setNextFocusRightId(R.id.btnSaveProfile);
        saveButton.setNextFocusUpId(R.id.rvAvatars);
        saveButton.setNextFocusLeftId(R.id.btnCancelProfile);

        if (nameInput != null) {
            nameInput.setFocusable(true);
            nameInput.setFocusableInTouchMode(true);
            nameInput.setOnFocusChangeListener(new FocusChangeListener(this, 16));
            nameInput.setOnClickListener(new AddEditProfileClickListener(this, 1));
            nameInput.setOnEditorActionListener(new EditorActionHandler(this, 5));
            nameInput.setOnKeyListener(new ActionQueueHolder(this, 16));
        }

        // The activity result API requires registration before the activity starts, hence in
        // onCreate; results go to a ForwardingCallback.
        resultLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                new ForwardingCallback(this, 18));

        // Each observer is tied to this activity's lifecycle, so LiveData stops delivering to it
        // once the activity is destroyed.
        viewModel.flagLiveData.observe(this, new AddEditProfileObserver(this, 0));
        viewModel.nameInput.observe(this, new AddEditProfileObserver(this, 1));
        viewModel.playlistLiveData.observe(this, new AddEditProfileObserver(this, 2));
        viewModel.avatarLiveData.observe(this, new AddEditProfileObserver(this, 3));
        viewModel.loadingLiveData.observe(this, new AddEditProfileObserver(this, 4));
        viewModel.savedLiveData.observe(this, new AddEditProfileObserver(this, 5));
        viewModel.errorLiveData.observe(this, new AddEditProfileObserver(this, 6));
        viewModel.deleteLiveData.observe(this, new AddEditProfileObserver(this, 7));

        long pendingId = userId;
        // Editing an existing user starts the load on the view model's executor, after all
        // observers are registered.
        if (pendingId != -1) {
            viewModel.executor.execute(new AddEditProfileTask(viewModel, pendingId, 0));
        }

        nameInput.requestFocus();

        // Clearing FLAG_ALT_FOCUSABLE_IM lets the field work with the keyboard; adjust-pan keeps
        // the focused field in view, and the keyboard is asked to show on entry.
        if (nameInput != null && keyboardResizeEnabled) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    public final void clearInputFocus() {
        if (nameInput == null) {
            return;
        }
        hideKeyboard(nameInput, true);
    }

    public final void hideKeyboard(View target, boolean removeFocus) {
        if (target == null) {
            return;
        }
        // "input_method" is the system service name of the input method manager.
        InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
        // The cursor is hidden along with the keyboard.
        if (target instanceof TextView) {
            ((TextView) target).setCursorVisible(false);
        }
        // Focus is cleared only when asked and only from a view that holds it.
        if (removeFocus && target.isFocused()) {
            target.clearFocus();
        }
        // Editing ends even when no focus was removed, so the next back press leaves the screen.
        editing = false;
    }
}
