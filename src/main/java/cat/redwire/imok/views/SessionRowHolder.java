/*
 * Keeps the map thumbnail, nickname and time-left views of one session row.
 */
package cat.redwire.imok.views;

import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

class SessionRowHolder {
    public NetworkImageView mapThumbnail;
    public TextView nicknameText;
    public TextView dateText;
}
