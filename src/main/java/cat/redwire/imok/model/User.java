/*
 * A user profile as Gson reads it, with the active session, friendships, settings and whether a
 * nickname was set. Id and nickname can also be set by hand, as InvitedUsersDbHelper does when it
 * rebuilds users from rows.
 */
package cat.redwire.imok.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class User implements Serializable {

    @SerializedName("id")
    private int id;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("activeSession")
    private Session activeSession;
    @SerializedName("friends")
    private List<Friendship> friends;
    @SerializedName("hasSetNickName")
    private boolean hasSetNickName;
    @SerializedName("settings")
    private UserSettings settings;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setActiveSession(Session session) {
        this.activeSession = session;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return this.nickname;
    }

    public Session getActiveSession() {
        return this.activeSession;
    }

    /**
     * Creates and stores an empty list when friends is null, so callers never get null and items
     * they add stay in this user's list; Friendship's isRequested checks iterate this list.
     */
    public List<Friendship> getFriends() {
        if (friends == null) {
            friends = new ArrayList<Friendship>();
        }
        return this.friends;
    }

    /**
     * Builds a new list each call and leaves the friends field untouched; with friends null it
     * returns an empty list without creating one.
     */
    public List<Friendship> getAcceptedFriends() {
        List<Friendship> acceptedFriends = new ArrayList<Friendship>();
        if (this.friends != null) {
            for (Friendship friend : this.friends) {
                if (friend.getAccepted()) {
                    acceptedFriends.add(friend);
                }
            }
        }

        return acceptedFriends;
    }

    public boolean getHasSetNickName() {
        return this.hasSetNickName;
    }

    public UserSettings getSettings() {
        return this.settings;
    }
}
