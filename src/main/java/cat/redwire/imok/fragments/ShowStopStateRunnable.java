/*
 * Retries setSessionState(true) after the delay MeFragment posts it with, until the button has
 * been laid out.
 */
package cat.redwire.imok.fragments;

class ShowStopStateRunnable implements Runnable {

    MeFragment fragment;

    ShowStopStateRunnable(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.setSessionState(true);
    }
}
