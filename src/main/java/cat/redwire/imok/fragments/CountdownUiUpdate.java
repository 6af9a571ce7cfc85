/*
 * Lowers the minutes shown in the countdown menu title by one, parsing the number back out of the
 * title text.
 */
package cat.redwire.imok.fragments;

import cat.redwire.imok.R;

class CountdownUiUpdate implements Runnable {

    CountdownTask task;

    CountdownUiUpdate(CountdownTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        String text = task.fragment.countdownItem.getTitle().toString();
        if (text != null && !text.isEmpty())
            try {
                // The min_left suffix is stripped to get the number: a title of 59 plus the suffix
                // parses to 59 and becomes 58, while a title that does not parse throws and is
                // left unchanged.
                int currentTime = Integer.parseInt(text.replace(task.fragment.getActivity().getString(R.string.min_left), ""));
                // Floors the display at zero: at 0 the value is raised to 1, so the title stays 0.
                if (currentTime - 1 < 0) currentTime = 1;
                task.fragment.countdownItem.setTitle((currentTime - 1) + task.fragment.getActivity().getString(R.string.min_left));
            } catch (Exception e) {
                // Title is not a number of minutes, leave it as it is
            }
    }
}
