/*
 * Runs when the session's time is up and switches the fragment to the stopped state, leaving the
 * stored session and the locating service as they are.
 */
package cat.redwire.imok.fragments;

class TimeoutRunnable implements Runnable {

    MeFragment fragment;

    TimeoutRunnable(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.sessionActive = false;
        fragment.setSessionState(false);
    }
}
