/*
 * List row showing one friendship: the other user's nickname, a follow button whose label and
 * background reflect the friendship, and an optional request-location button. Callers set the
 * friendship, then call refreshState to derive the state and paint the button. Follow-button taps
 * move the state, repaint the button at once, and send the change through ApiClient. After a
 * successful change the session user's friend list is reloaded. The holder is stored as a view tag
 * so recycled rows can be recognised.
 */
package cat.redwire.imok.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cat.redwire.imok.R;
import cat.redwire.imok.callbacks.BooleanCallback;
import cat.redwire.imok.callbacks.ItemCallback;
import cat.redwire.imok.model.Friendship;
import cat.redwire.imok.model.User;
import cat.redwire.imok.network.ApiClient;
import cat.redwire.imok.utils.FontLoader;
import cat.redwire.imok.utils.SessionManager;

import java.util.List;

public class FriendRowView extends RelativeLayout {
    /**
     * Must be set before refreshState or any click, since every handler reads its other user.
     */
    Friendship friendship;
    /**
     * State code: 0 none, 1 requested by me, 2 requested by the other user, 3 accepted. It is set
     * by refreshState and by follow-button clicks.
     */
    int friendshipState = 0;

    public FriendRowView(Context context) {
        super(context);

        // Inflates into this layout (attachToRoot true) and finds the children once, so later
        // updates go through the holder instead of findViewById.
        FriendRowHolder holder = new FriendRowHolder();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.friend_single_row, this, true);
        holder.followButton = (Button) findViewById(R.id.friend_single_row_button_follow);
        holder.nameText = (TextView) findViewById(R.id.friend_single_row_friend_name);
        holder.requestLocationButton = findViewById(R.id.friend_single_row_button_request_location);
        holder.separator = findViewById(R.id.friend_single_row_separator_request_location);
        holder.requestLocationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides by the follow button's current label, not by friendshipState. Only a row
                // labelled with the friend string sends the location request, and its toast is
                // shown without waiting for a reply. Any other label only shows a toast.
                if (getHolder().followButton.getText().equals(getContext().getResources().getString(R.string.friend))) {
                    ApiClient.getInstance().requestFriendLocation(friendship.getOtherUser().getId(), getContext());
                    Toast.makeText(getContext(), getContext().getString(R.string.notification_sent_to, friendship.getOtherUser().getNickname()), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.not_friend_yet_cant_push, friendship.getOtherUser().getNickname()), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The font is set once here; refreshState later changes only the label and background.
        holder.followButton.setTypeface(FontLoader.getRegularFont(getContext()));
        holder.followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (3 == friendshipState) { // confirmed, ask to remove
                    new AlertDialog.Builder(getContext())
                            .setTitle(getResources().getString(R.string.remove_friend_title))
                            .setMessage(getResources().getString(R.string.remove_friend_body, friendship.getOtherUser().getNickname()))
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // State and button are reset only after the user confirms;
                                    // Cancel leaves everything as it was. The button shows the
                                    // requested change before the server answers.
                                    friendshipState = 0;
                                    updateFriendship(false);
                                    getHolder().followButton.setBackgroundResource(R.drawable.ic_friendship_add);
                                    getHolder().followButton.setText(getResources().getString(R.string.add_friend));
                                }
                            })
                            .setNegativeButton(R.string.cancel, null).show();
                } else if (1 == friendshipState) { // requested, ask to cancel request
                    new AlertDialog.Builder(getContext())
                            .setTitle(getResources().getString(R.string.cancel_request_title))
                            .setMessage(getResources().getString(R.string.cancel_request_body, friendship.getOtherUser().getNickname()))
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    friendshipState = 0;
                                    updateFriendship(false);
                                    getHolder().followButton.setBackgroundResource(R.drawable.ic_friendship_add);
                                    getHolder().followButton.setText(getResources().getString(R.string.add_friend));
                                }
                            })
                            .setNegativeButton(R.string.cancel, null).show();
                } else if (2 == friendshipState) { // requested by other, confirm friendship
                    // Accepting needs no dialog. The state becomes 3 and the button switches to
                    // the confirmed look before the server call.
                    friendshipState = 3;
                    getHolder().followButton.setBackgroundResource(R.drawable.ic_friendship_confirmed);
                    getHolder().followButton.setText(getResources().getString(R.string.friend));
                    updateFriendship(true);
                } else { // not friends yet, add friend
                    // State 1 matches what refreshState derives for a request made by me.
                    friendshipState = 1;
                    updateFriendship(true);
                    getHolder().followButton.setBackgroundResource(R.drawable.ic_friendship_requested);
                    getHolder().followButton.setText(getResources().getString(R.string.requested_friendship));
                }
            }
        });

        // getHolder and isFriendRow both read this tag; without it getHolder returns null.
        setTag(R.integer.TAG_RECYCLE_HOLDER, holder);
    }

    /**
     * True only for a non-null view carrying a FriendRowHolder tag, so a caller can tell whether a
     * recycled view can serve as a friend row.
     */
    public static boolean isFriendRow(View v) {
        if (v != null) {
            Object tag = v.getTag(R.integer.TAG_RECYCLE_HOLDER);
            if (tag != null && tag instanceof FriendRowHolder) {
                return true;
            }
        }
        return false;
    }

    public static FriendRowView fromView(View v) {
        // Plain cast: a view of any other class throws ClassCastException.
        return (FriendRowView) v;
    }

    private void updateFriendship(boolean friends) {
        // Sends the friends flag for the other user's id. On a yes reply it fetches the friend
        // list and replaces the session user's friends in place. A no reply or a failed fetch
        // changes nothing locally, and the button keeps the state the click already set.
        ApiClient.getInstance().updateFriend(friendship.getOtherUser().getId(), friends, getContext(),new BooleanCallback() {
            @Override
            public void onYes() {
                ApiClient.getInstance().getFriendList(getContext(), new ItemCallback() {
                    @Override
                    public void onItem(User item) {
                        // Needs a user in SessionManager. The existing list object is cleared and
                        // refilled rather than replaced, so anything holding it sees the new
                        // contents.
                        List<Friendship> friendships = SessionManager.getInstance().getUser().getFriends();
                        friendships.clear();
                        friendships.addAll(item.getFriends());
                    }

                    @Override
                    public void onError() {

                    }
                });
            }

            @Override
            public void onNo() {

            }
        });
    }

    /**
     * Returns null when the tag is missing or is not a FriendRowHolder; callers here dereference
     * the result directly.
     */
    final FriendRowHolder getHolder() {
        Object tag = getTag(R.integer.TAG_RECYCLE_HOLDER);
        if (tag != null && tag instanceof FriendRowHolder) {
            return (FriendRowHolder) tag;
        }
        return null;
    }

    public void refreshState() {
        // Acceptance is checked first, so an accepted friendship shows as 3 even if a request flag
        // is also set; with no flag set the state is 0. Example: accepted false, requested by me
        // false, requested by other true gives 2, shown with the add background and the confirm
        // label.
        if (friendship.getAccepted()) {
            friendshipState = 3;
        } else if (friendship.isRequestedByMe()) {
            friendshipState = 1;
        } else if (friendship.isRequestedByOther()) {
            friendshipState = 2;
        } else {
            friendshipState = 0;
        }
        getHolder().nameText.setText(friendship.getOtherUser().getNickname());
        if (3 == friendshipState) {
            getHolder().followButton.setBackgroundResource(R.drawable.ic_friendship_confirmed);
            getHolder().followButton.setText(getResources().getString(R.string.friend));
        } else if (1 == friendshipState) {
            getHolder().followButton.setBackgroundResource(R.drawable.ic_friendship_requested);
            getHolder().followButton.setText(getResources().getString(R.string.requested_friendship));
        } else if (2 == friendshipState) {
            getHolder().followButton.setBackgroundResource(R.drawable.ic_friendship_add);
            getHolder().followButton.setText(getResources().getString(R.string.confirm));
        } else { // not friends yet, add friend
            getHolder().followButton.setBackgroundResource(R.drawable.ic_friendship_add);
            getHolder().followButton.setText(getResources().getString(R.string.add_friend));
        }
    }

    /**
     * Shows or hides the location button together with its separator; GONE also frees their space
     * in the layout.
     */
    public void setLocationRequestVisible(boolean value) {
        getHolder().separator.setVisibility(value ? VISIBLE : GONE);
        getHolder().requestLocationButton.setVisibility(value ? VISIBLE : GONE);
    }

    public void setFriendship(Friendship friendship) {
        // Only stores the friendship; the row is not repainted until refreshState is called.
        this.friendship = friendship;
    }
}
