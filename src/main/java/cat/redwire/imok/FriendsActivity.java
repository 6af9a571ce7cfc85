package cat.redwire.imok;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the friend search above the friend list.
 */
public class FriendsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
    }
}
