/*
 * Told whether the server accepted a location, and given that Location back on success.
 */
package cat.redwire.imok.callbacks;

import android.location.Location;

public interface LocationCallback
{
    public void onLocationFailed();

    public void onLocation(Location location);
}
