/*
 * Shared click handler that opens CoordsActivity for the clicked session row, passing its user as
 * the "userWithSession" extra.
 */
package cat.redwire.imok.views;

import android.content.Intent;
import android.view.View;

import cat.redwire.imok.CoordsActivity;
import cat.redwire.imok.model.User;

final class SessionRowClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        // The cast works only when this listener is attached to a SessionRowView.
        User user = ((SessionRowView) v).getUserWithSession();
        Intent intent = new Intent(v.getContext(), CoordsActivity.class);
        intent.putExtra("userWithSession", user);
        v.getContext().startActivity(intent);

    }
}
