package pl.fenrolix.fragments;

import pl.fenrolix.application.FenrolixApplication;

import roboguice.fragment.RoboFragment;

/**
 * Base fragment whose @Subscribe methods receive the app's event bus while it is started.
 */
public abstract class RoboEventFragment extends RoboFragment {

    @Override
    public void onStart() {
        super.onStart();
        FenrolixApplication.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        // Pairs with the register call in onStart, so events arrive only between start and stop.
        FenrolixApplication.getEventBus().unregister(this);
        super.onStop();
    }
}
