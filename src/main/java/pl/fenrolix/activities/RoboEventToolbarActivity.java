package pl.fenrolix.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import pl.fenrolix.R;
import pl.fenrolix.dialogs.InvalidTimeDialog;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Activity with a toolbar as its action bar and one container whose fragment is swapped by
 * setFragment; also gives its fragments a progress dialog, toasts and snackbars.
 */
@ContentView(R.layout.activity_toolbar)
public abstract class RoboEventToolbarActivity extends RoboEventCompatActivity {

    @InjectView(R.id.toolbar)
    protected Toolbar mToolbar;

    @InjectView(R.id.container)
    protected FrameLayout mFlContainer;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The injected toolbar exists only after super.onCreate has set the content view;
        // getSupportActionBar works for subclasses only after this line.
        setSupportActionBar(mToolbar);
    }

    /**
     * Replaces the fragment in the container; with addToBackStack, back returns to the previous
     * one.
     */
    public void setFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // commit is asynchronous, so the new fragment is not attached yet when this method
        // returns.
        transaction.replace(R.id.container, fragment);
        if (addToBackStack) {
            // Unnamed entry: back pops only this one transaction.
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showDialog() {
        showDialog(getResources().getString(R.string.dashboard_progress));
    }

    public void showDialog(String message) {
        // One dialog is created once and reused; a second call while showing only changes its
        // message.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            // Cannot be dismissed by the user, so every showDialog needs a matching hideDialog.
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    /**
     * Safe to call when no dialog is showing.
     */
    public void hideDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Shown when the server rejects the device time.
     */
    public void showTimeDialog() {
        new InvalidTimeDialog().show(getSupportFragmentManager(), "invalid time dialog");
    }

    public void showSnackbar(String message) {
        SnackbarManager.show(Snackbar.with(this).text(message), this);
    }
}
