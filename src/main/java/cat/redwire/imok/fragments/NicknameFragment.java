/*
 * Runs the nickname screen: a click on the proceed button checks that the typed text is 3 to 25
 * ASCII letters, then sends it through the inherited api with this fragment as the
 * NicknameCallback. The busy flag is set before the request and cleared by each of the three
 * callback methods; it blocks a second send and drives the progress bar. On acceptance the name is
 * stored on the SessionManager user and the host activity is told through NicknameSet, which
 * onAttach requires it to implement.
 */
package cat.redwire.imok.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import cat.redwire.imok.R;
import cat.redwire.imok.callbacks.NicknameCallback;
import cat.redwire.imok.utils.SessionManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment for the screen that asks the user for a nickname
 */
public class NicknameFragment extends BaseFragment implements View.OnClickListener, NicknameCallback
{
    private NicknameSet listener;

    private boolean busy=false;

    public NicknameFragment() { }

    /**
     * Synchronized with isBusy so the flag is read and written under the fragment's lock; the
     * progress bar is only updated while a view exists.
     */
    private synchronized void setLoading(boolean busy)
    {
        this.busy=busy;

        View view=getView();

        if(view!=null)
        {
            view.findViewById(R.id.set_nickname_progress_bar).setVisibility(busy?View.VISIBLE:View.GONE);
        }
    }

    private synchronized boolean isBusy()
    {
        return busy;
    }

    @Override
    public void onNicknameAccepted()
    {
        setLoading(false);

        View view=getView();

        if(view!=null)
        {
            // Stores the field's current text, which is what was sent unless it was edited while
            // the request ran.
            EditText et=(EditText) getView().findViewById(R.id.set_nickname_et);
            SessionManager.getInstance().getUser().setNickname(et.getText().toString());
        }

        // Runs even when the view is gone, so the activity still learns of the accepted name.
        listener.onNicknameSaved();
    }

    @Override
    public void onNicknameTaken()
    {
        setLoading(false);

        // The answer can arrive after the user left the screen.
        if(getActivity()!=null)
        {
            Toast.makeText(getActivity(), getActivity().getString(R.string.nickname_try_any_other), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNetworkError()
    {
        setLoading(false);

        // The answer can arrive after the user left the screen.
        if(getActivity()!=null)
        {
            Toast.makeText(getActivity(), getActivity().getString(R.string.network_issues), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        View view=getView();

        if(view!=null)
        {
            view.findViewById(R.id.set_nickname_button_proceed).setOnClickListener(this);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        if(activity instanceof NicknameSet)
        {
            listener=(NicknameSet) activity;
        }
        else
        {
            // Failing here means listener is never null once the fragment is attached.
            throw new RuntimeException("Activity must implement NicknameSet");
        }
    }

    @Override
    public void onClick(View view)
    {
        // A click while a request is pending does nothing, so only one request is outstanding at a
        // time.
        if(getView()==null || isBusy()) return;

        EditText et=(EditText) getView().findViewById(R.id.set_nickname_et);
        String nickname=et.getText().toString();

        // Example: 'Alice' matches as a whole and is sent; 'abc1' finds 'abc', which differs from
        // the input, so it is rejected; 'ab' finds nothing and is rejected.
        Pattern pattern=Pattern.compile("[A-Za-z]{3,25}");
        Matcher matcher=pattern.matcher(nickname);

        if(matcher.find())
        {
            // The whole nickname must match, not just a part of it
            if(matcher.group(0).equals(nickname))
            {
                setLoading(true);

                api.setNickname(getActivity(), nickname, this);
            }
            else
            {
                Toast.makeText(getActivity(), getActivity().getString(R.string.regex_failed_nickname), Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(getActivity(), getActivity().getString(R.string.regex_failed_nickname), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.set_nickname_fragment, container, false);
    }
}
