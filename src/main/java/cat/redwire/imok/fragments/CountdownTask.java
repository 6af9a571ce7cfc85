/*
 * Runs once a minute on the Timer thread that MeFragment schedules it on, and hands each tick to
 * the UI thread as a CountdownUiUpdate.
 */
package cat.redwire.imok.fragments;

import java.util.TimerTask;

class CountdownTask extends TimerTask {

    MeFragment fragment;

    CountdownTask(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Once the menu item is gone or hidden, the task cancels itself; with no activity, that
        // tick is skipped.
        if (fragment.countdownItem == null || !fragment.countdownItem.isVisible())
            this.cancel();
        else if (fragment.getActivity() != null)
            fragment.getActivity().runOnUiThread(new CountdownUiUpdate(this));
    }
}
