package pl.fenrolix.activities;

import pl.fenrolix.application.FenrolixApplication;

import roboguice.activity.RoboActionBarActivity;

/**
 * Base activity whose @Subscribe methods receive the app's event bus while it is started.
 */
public abstract class RoboEventCompatActivity extends RoboActionBarActivity {

    @Override
    protected void onStart() {
        super.onStart();
        // Registered after super.onStart and unregistered before super.onStop, so events reach the
        // activity only while it is started.
        FenrolixApplication.getEventBus().register(this);
    }

    @Override
    protected void onStop() {
        FenrolixApplication.getEventBus().unregister(this);
        super.onStop();
    }
}
