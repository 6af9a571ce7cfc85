/*
 * List row for a user with an active session: the nickname, a static map thumbnail centred on the
 * session's last coordinate, and the time until the session ends. Callers check a recycled view
 * with isSessionRow, take it with fromView, then call setUserWithSession. That call fills every
 * field and ends with setDate. A click opens the session details through the shared listener.
 */
package cat.redwire.imok.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cat.redwire.imok.R;
import cat.redwire.imok.model.LocationCoord;
import cat.redwire.imok.model.User;
import cat.redwire.imok.network.ImageLoaderManager;

import com.android.volley.toolbox.NetworkImageView;

import java.text.MessageFormat;
import java.util.List;

public class SessionRowView extends FrameLayout {
    
    /**
     * A single listener instance serves every row, because it reads the user back from the clicked
     * view.
     */
    private static final View.OnClickListener clickListener = new SessionRowClickListener();

    private User userWithSession;

    public SessionRowView(Context context) {
        super(context);

        SessionRowHolder holder = new SessionRowHolder();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.session_single_row, this, true);
        holder.mapThumbnail = (NetworkImageView) findViewById(R.id.session_single_row_map_thumnail);
        holder.nicknameText = ((TextView) findViewById(R.id.session_single_row_nickname));
        holder.dateText = ((TextView) findViewById(R.id.session_single_row_date));
        setTag(R.integer.TAG_RECYCLE_HOLDER, holder);

        setOnClickListener(clickListener);
    }

    public static boolean isSessionRow(View v) {
        if (v != null) {
            Object tag = v.getTag(R.integer.TAG_RECYCLE_HOLDER);
            if (tag != null && tag instanceof SessionRowHolder) {
                return true;
            }
        }
        return false;
    }

    public static SessionRowView fromView(View v) {
        SessionRowView view = (SessionRowView) v;
        // Restores the primary text color on reuse, because setDate switches it to the accent
        // color once a session has ended.
        view.getHolder().dateText.setTextColor(view.getResources().getColor(R.color.textColorPrimary));
        return view;
    }

    private SessionRowHolder getHolder() {
        Object tag = getTag(R.integer.TAG_RECYCLE_HOLDER);
        if (tag != null && tag instanceof SessionRowHolder) {
            return (SessionRowHolder) tag;
        }
        return null;
    }

    public User getUserWithSession() {
        return userWithSession;
    }

    /**
     * Splits seconds into whole minutes and a remainder, for example 125 gives 2 minutes and 5
     * seconds. Each part is formatted with its MessageFormat pattern. A part joins the ends_in
     * text only when its formatted string is non-empty. If both are empty, the has_ended text is
     * shown in the accent color.
     */
    public void setDate(int seconds) {
        int minutes = seconds / 60;
        seconds = seconds % 60;

        String minutesString = MessageFormat.format(getResources().getString(R.string.minutes), minutes);
        String secondsString = MessageFormat.format(getResources().getString(R.string.seconds), seconds);
        String timeLeft;
        if (!minutesString.isEmpty() && !secondsString.isEmpty()) {
            timeLeft = getResources().getString(R.string.ends_in) + " " + minutesString + " " + getResources().getString(R.string.and) + " " + secondsString;
        } else if (!minutesString.isEmpty()) {
            timeLeft = getResources().getString(R.string.ends_in) + " " + minutesString;
        } else if (!secondsString.isEmpty()) {
            timeLeft = getResources().getString(R.string.ends_in) + " " + secondsString;
        } else {
            timeLeft = getResources().getString(R.string.has_ended);
            getHolder().dateText.setTextColor(getResources().getColor(R.color.colorAccent));
        }
        getHolder().dateText.setText(timeLeft);
    }

    public void setUserWithSession(User userWithSession) {
        this.userWithSession = userWithSession;

        // The raw endsIn number shown here is overwritten by setDate at the end of this method.
        getHolder().dateText.setText("" + userWithSession.getActiveSession().getEndsIn());
        getHolder().nicknameText.setText("" + userWithSession.getNickname());

        // url stays null when the session has no coordinates, and is still passed to setImageUrl
        // so this row does not load a map.
        String url = null;
        List<LocationCoord> locations = userWithSession.getActiveSession().getCoords();
        if (!locations.isEmpty()) {
            // Uses the list's last element, with a 400x200 map at zoom 16 and one blue marker on
            // that point.
            LocationCoord lastLocation = locations.get(locations.size()-1);
            url = "http://maps.googleapis.com/maps/api/staticmap?center="+lastLocation.getLatitude()+","+lastLocation.getLongitude()+"&zoom=16&size=400x200&sensor=false&markers=color:blue%7C"+lastLocation.getLatitude()+","+lastLocation.getLongitude();
        }
        getHolder().mapThumbnail.setImageUrl(url, ImageLoaderManager.getInstance().getImageLoader());

        setDate(userWithSession.getActiveSession().getEndsIn());
    }
}
