/*
 * Login screen: after the parent's onCreate, places a new LoginFragment through setFragment,
 * passing false.
 */
package pl.fenrolix.activities;

import android.os.Bundle;

import pl.fenrolix.R;
import pl.fenrolix.fragments.LoginFragment;

import roboguice.inject.ContentView;

@ContentView(R.layout.activity_login)
public class LoginActivity extends GoogleSignInActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFragment(new LoginFragment(), false);
    }
}
