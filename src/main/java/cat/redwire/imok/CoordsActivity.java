/*
 * Shows one user's active session as a plain list of points. onCreate reads the User from the
 * intent, puts a ListView backed by an empty adapter on screen and asks ApiClient for that
 * session's coords, with this activity as the callback. onSession then refills the adapter one
 * formatted row per coord. onError only shows a toast and leaves the list as it was.
 */
package cat.redwire.imok;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cat.redwire.imok.callbacks.ProfileCallback;
import cat.redwire.imok.model.LocationCoord;
import cat.redwire.imok.model.Session;
import cat.redwire.imok.model.User;
import cat.redwire.imok.network.ApiClient;

/**
 * Lists the points of the session of the user passed as "userWithSession": latitude, longitude
 * and age.
 */
public class CoordsActivity extends AppCompatActivity implements ProfileCallback {

    private ArrayAdapter<String> points;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must hold a User; if it is absent, getSerializableExtra gives null and the
        // next line throws.
        User user = (User) getIntent().getSerializableExtra("userWithSession");
        setTitle(user.getNickname());
        points = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = new ListView(this);
        list.setAdapter(points);
        setContentView(list);
        ApiClient.getInstance().getSessionCoords(this, user.getActiveSession(), this);
    }

    @Override
    public void onSession(Session session) {
        // Clearing first means a repeated reply replaces the rows instead of adding to them.
        points.clear();
        for (LocationCoord coord : session.getCoords()) {
            points.add(getString(R.string.point_row, coord.getLatitude(), coord.getLongitude(), coord.getAgo()));
        }
        // An adapter still empty after the loop means the session had no coords, and the toast is
        // the only sign of it.
        if (points.isEmpty()) {
            Toast.makeText(this, getString(R.string.no_points), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError() {
        Toast.makeText(this, getString(R.string.network_issues), Toast.LENGTH_SHORT).show();
    }
}
