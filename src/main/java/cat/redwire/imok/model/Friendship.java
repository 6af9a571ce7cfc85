/*
 * Links the user who sent a friend request to the one who received it, with the accepted flag as
 * read by Gson. getOtherUser picks whichever side is not the signed-in user from SessionManager.
 * The two isRequested checks use that other user to find the request's direction in the signed-in
 * user's own friend list, not in this object's fields.
 */
package cat.redwire.imok.model;

import cat.redwire.imok.utils.SessionManager;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Friendship implements Serializable {
    @SerializedName("userReceiver")
    private User userReceiver;
    @SerializedName("userRequester")
    private User userRequester;
    @SerializedName("accepted")
    private boolean accepted;
    private boolean seen;

    public User getUserReceiver() {
        return this.userReceiver;
    }

    public void setUserReceiver(User user) {
        this.userReceiver = user;
    }

    public void setAccepted(boolean acceptedFriendRequest) {
        this.accepted = acceptedFriendRequest;
    }

    public User getUserRequester() {
        return this.userRequester;
    }

    public void setUserRequester(User userRequester) {
        this.userRequester = userRequester;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public boolean getAccepted() {
        return this.accepted;
    }

    /**
     * Example: if the receiver has id 5 and the session user is 5, the requester is returned; for
     * any other session id the receiver comes back, even when neither side matches.
     */
    public User getOtherUser() {
        SessionManager sessionManager = SessionManager.getInstance();
        int myUserId = sessionManager.getUser().getId();
        if (this.userReceiver.getId() == myUserId){
            return this.userRequester;
        }else{
            return this.userReceiver;
        }
    }

    /**
     * True when some friendship in the session user's list has that user as requester and this
     * friendship's other user as receiver.
     */
    public boolean isRequestedByMe() {
        SessionManager sessionManager = SessionManager.getInstance();
        for (Friendship friend : sessionManager.getUser().getFriends()) {
            if (friend.getUserRequester().getId() == sessionManager.getUser().getId() && friend.getUserReceiver().getId() == this.getOtherUser().getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The mirror of isRequestedByMe: the session user must be the receiver and the other user the
     * requester.
     */
    public boolean isRequestedByOther() {
        SessionManager sessionManager = SessionManager.getInstance();
        for (Friendship friend : sessionManager.getUser().getFriends()) {
            if (friend.getUserReceiver().getId() == sessionManager.getUser().getId() && friend.getUserRequester().getId() == this.getOtherUser().getId()) {
                return true;
            }
        }
        return false;
    }
}
