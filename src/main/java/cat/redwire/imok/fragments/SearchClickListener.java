/*
 * Checks the typed name before sending a search, and shows a toast for a bad one.
 */
package cat.redwire.imok.fragments;

import android.view.View;
import android.widget.Toast;

import cat.redwire.imok.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SearchClickListener implements View.OnClickListener {
    FriendsSearchFragment fragment;

    SearchClickListener(FriendsSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        String text = fragment.searchField.getText().toString();
        // Names of 3 to 25 characters pass this step, so "ab" gets the invalid-length toast.
        if (3 <= text.length() && 25 >= text.length()) {
            Pattern p = Pattern.compile("[A-Za-z]+");
            Matcher m = p.matcher(text);
            // The first run of ASCII letters must be the whole text, so only letters pass: "abc1"
            // finds "abc", which differs, and gets the invalid-characters toast.
            if (m.find() && m.group(0).equals(text)) {
                // A click while a search is pending is dropped silently, and the callback clears
                // the flag.
                if (!fragment.isSearching()) {
                    fragment.setSearching(true);
                    fragment.setSearchingUi(true);
                    fragment.api.searchFriends(fragment.getActivity(), text, fragment.resultsCallback);
                }
            } else
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.username_searched_invalid_tokens), Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.username_searched_invalid), Toast.LENGTH_SHORT).show();
    }
}
