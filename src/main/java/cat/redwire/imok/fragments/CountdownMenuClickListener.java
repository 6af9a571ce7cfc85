/*
 * Resets the countdown to 60 minutes when its menu item is tapped, then asks the API to reschedule
 * the session; returning true consumes the click.
 */
package cat.redwire.imok.fragments;

import android.view.MenuItem;

class CountdownMenuClickListener implements MenuItem.OnMenuItemClickListener {

    MeFragment fragment;

    CountdownMenuClickListener(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        fragment.startCountdown(60);
        fragment.api.rescheduleSession(fragment.getActivity());
        return true;
    }
}
