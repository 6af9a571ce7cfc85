/*
 * Keeps the child views of one friend row, looked up once when the row is inflated.
 */
package cat.redwire.imok.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

class FriendRowHolder {
    public TextView nameText;
    public View requestLocationButton;
    public View separator;
    public Button followButton;
}
