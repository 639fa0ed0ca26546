/*
 * Shows the login screen, keeps the FirebaseAuth instance and the two input fields, and hands
 * login-button clicks to a TargetClickDispatcher with code 26. On every start it checks Firebase
 * for a signed-in user and, if there is one, goes straight to M3ULoadingActivity so the login form
 * is never shown.
 */
package com.albevo.wave_iptv;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import app.ui.TargetClickDispatcher;

import com.google.firebase.auth.FirebaseAuth;
import com.albevo.wavetvplayer.R;

public class LoginActivity extends BaseActivity {

    public static final int DEFAULT_FLAGS = 0;

    public FirebaseAuth auth;
    public EditText usernameField, passwordField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);

        // Must be assigned here, because onStart runs after onCreate and reads auth without a null
        // check.
        auth = FirebaseAuth.getInstance();
        usernameField = findViewById(R.id.username);
        passwordField = findViewById(R.id.password);

        findViewById(R.id.loginButton).setOnClickListener(new TargetClickDispatcher(this, 26));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Nếu user đã đăng nhập rồi, bỏ qua màn hình login luôn
        if (auth.getCurrentUser() != null) {
            Intent intent = new Intent(LoginActivity.this, M3ULoadingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Finishing removes the login screen, so pressing back from the loading screen cannot
            // return to it.
            finish();
        }
    }
}
