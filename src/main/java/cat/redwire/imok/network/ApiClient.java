/*
 * Builds and sends calls to a JSON backend at baseUrl, each as an ApiRequest queued on the shared
 * RequestQueueManager queue, with results arriving later through the callback the caller passes
 * in. Most methods follow one pattern. They put the SessionManager cookie in a Cookie header and
 * wrap the arguments in a request object or an empty JSONObject. They then append a path to
 * baseUrl and pair a success listener with an error listener, both given this client and the
 * callback. The two login calls send no Cookie header and instead hand ApiRequest a map that
 * collects the response headers for their listeners. addSessionCoords takes its cookie as an
 * argument rather than reading it from SessionManager.
 */
package cat.redwire.imok.network;

import android.content.Context;
import android.location.Location;

import cat.redwire.imok.callbacks.AuthCallback;
import cat.redwire.imok.callbacks.BooleanCallback;
import cat.redwire.imok.callbacks.ContactListCallback;
import cat.redwire.imok.callbacks.ContactsCallback;
import cat.redwire.imok.callbacks.DetailCallback;
import cat.redwire.imok.callbacks.ItemCallback;
import cat.redwire.imok.callbacks.LocationCallback;
import cat.redwire.imok.callbacks.NicknameCallback;
import cat.redwire.imok.callbacks.ProfileCallback;
import cat.redwire.imok.callbacks.RefreshCallback;
import cat.redwire.imok.callbacks.SimpleCallback;
import cat.redwire.imok.callbacks.SyncCallback;
import cat.redwire.imok.model.Session;
import cat.redwire.imok.model.User;
import cat.redwire.imok.network.request.ApiRequest;
import cat.redwire.imok.request.AddFriendRequest;
import cat.redwire.imok.request.EmailLoginRequest;
import cat.redwire.imok.request.GetSessionRequest;
import cat.redwire.imok.request.InviteUsersRequest;
import cat.redwire.imok.request.NicknameRequest;
import cat.redwire.imok.request.OauthLoginRequest;
import cat.redwire.imok.request.RegisterDeviceRequest;
import cat.redwire.imok.request.RequestLocationRequest;
import cat.redwire.imok.request.TrackingCoordRequest;
import cat.redwire.imok.request.UnInviteUsersRequest;
import cat.redwire.imok.response.ApiCallback;
import cat.redwire.imok.utils.DeviceUtils;
import cat.redwire.imok.utils.SessionManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ApiClient {

    /**
     * Holds the client that getInstance creates on first use. The class keeps no per-instance
     * fields, so every caller works through the same object and the same static baseUrl.
     */
    public static ApiClient instance;

    /**
     * The backend every URL starts with. A run or test here points it at a local stand-in.
     */
    private static String baseUrl = "https://api.example";

    /**
     * Each method reads baseUrl when it concatenates its URL, so a new value only affects requests
     * built after this call, not ones already queued.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    private ApiClient() {
    }

    /**
     * Username and token go to /login as an OauthLoginRequest body. No request headers are passed
     * (null), so ApiRequest falls back to Volley's default headers because there is no session
     * cookie yet.
     */
    public void login(Context context, final String username, final String token, final AuthCallback callback) {
        final OauthLoginRequest data = new OauthLoginRequest(username, token);
        // ApiRequest fills this while the response is parsed, which happens before the listener
        // runs. By the time onCookieReceived fires it holds this response's headers; on error it
        // stays empty.
        final HashMap<String, String> responseHeaders = new HashMap<String, String>();
        final ApiRequest request = new ApiRequest(data, baseUrl + "/login", null, new LoginListener(this, responseHeaders, callback), new LoginErrorListener(this, callback), responseHeaders, null);
        request.send(context);
    }

    /**
     * Works like login but posts email, password and the createAccount flag to /loginEmail. The
     * header map is shared the same way, here with CheckCookieListener, and failures go to
     * AuthErrorListener.
     */
    public void loginEmail(Context context, final String email, final String password, final boolean createAccount, final AuthCallback callback) {
        final EmailLoginRequest data = new EmailLoginRequest(email, password, createAccount);
        final HashMap<String, String> responseHeaders = new HashMap<String, String>();
        final ApiRequest request = new ApiRequest(data, baseUrl + "/loginEmail", null, new CheckCookieListener(this, responseHeaders, callback), new AuthErrorListener(this, callback), responseHeaders, null);
        request.send(context);
    }

    /**
     * Checks whether the stored session cookie is still accepted. No response headers are
     * collected here; the callback only hears onValidSession or onInvalidSession.
     */
    public void checkCookie(Context context, final AuthCallback callback) {
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", SessionManager.getInstance().getSessionCookie());
        // An empty JSONObject body still counts as a body, so Volley sends this as a POST rather
        // than a GET.
        final ApiRequest request = new ApiRequest(new JSONObject(), baseUrl + "/cookie_check", headers, new SessionCheckListener(this, callback), new SessionCheckErrorListener(this, callback), null, null);
        request.send(context);
    }

    public void getMe(Context context, final ItemCallback callback) {
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", SessionManager.getInstance().getSessionCookie());
        // Posts an empty body to /api/me and routes the answer through UserListener or
        // ItemErrorListener into the ItemCallback.
        final ApiRequest request = new ApiRequest(new JSONObject(), baseUrl + "/api/me", headers, new UserListener(this, callback), new ItemErrorListener(this, callback), null, null);
        request.send(context);
    }

    /**
     * The parsed Session is the object getSessionCoords takes to look up this session's points.
     */
    public void startSession(Context context, final DetailCallback callback) {
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", SessionManager.getInstance().getSessionCookie());
        final ApiRequest request = new ApiRequest(new JSONObject(), baseUrl + "/api/session/start", headers, new DetailListener(this, callback), new DetailErrorListener(this, callback), null, null);
        request.send(context);
    }

    /**
     * Same shape as startSession but against /api/session/stop, and the outcome reaches a
     * SimpleCallback.
     */
    public void stopSession(Context context, final SimpleCallback callback) {
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", SessionManager.getInstance().getSessionCookie());
        final ApiRequest request = new ApiRequest(new JSONObject(), baseUrl + "/api/session/stop", headers, new SimpleSuccessListener(this, callback), new SimpleErrorListener(this, callback), null, null);
        request.send(context);
    }

    /**
     * The cookie comes from the caller instead of SessionManager. The same Location object goes
     * both into the body and to LocationListener along with the callback.
     */
    public void addSessionCoords(String cookie, final Location coords, Context context, final LocationCallback callback) {
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", cookie);
        // The body takes longitude first, then latitude, then accuracy (Location's accuracy in
        // meters). coords must be non-null or this line throws before any request is built.
        final TrackingCoordRequest data = new TrackingCoordRequest(coords.getLongitude(), coords.getLatitude(), coords.getAccuracy());
        final ApiRequest request = new ApiRequest(data, baseUrl + "/api/session/coords/add", headers, new LocationListener(this, callback, coords), new LocationErrorListener(this, callback), null, null);
        request.send(context);
    }

    public void getFriendList(Context context, final ItemCallback callback) {
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", SessionManager.getInstance().getSessionCookie());
        final ApiRequest request = new ApiRequest(new JSONObject(), baseUrl + "/api/friends/list", headers, new ItemListener(this, callback), new ItemFailureListener(this, callback), null, null);
        request.send(context);
    }

    public void searchFriends(Context context, String query, final ContactListCallback callback) {
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", SessionManager.getInstance().getSessionCookie());
        try {
            // Encodes with form rules: for example "ana maria" becomes "ana+maria". If encode
            // throws, the catch leaves query unencoded and the request still goes out.
            query = URLEncoder.encode(query, "UTF-8");
        } catch (final Exception e) {
        }
        // For example, with the query above the URL ends in /api/friends/search?query=ana+maria.
        final String url = String.format("%1$s/api/friends/search?query=%2$s", baseUrl, query);
        // The URL-only constructor passes a null body, which makes Volley issue a GET. This is the
        // only GET among these calls.
        final ApiRequest request = new ApiRequest(url, headers, new ContactListListener(this, callback), new ContactListErrorListener(this, callback), null, null);
        request.send(context);
    }

    public void getFriendSessions(Context context, final ContactsCallback callback) {
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", SessionManager.getInstance().getSessionCookie());
        final ApiRequest request = new ApiRequest(new JSONObject(), baseUrl + "/api/friends/sessions", headers, new ContactsListener(this, callback), new ContactsErrorListener(this, callback), null, null);
        request.send(context);
    }

    public void setNickname(Context context, final String nickname, final NicknameCallback callback) {
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", SessionManager.getInstance().getSessionCookie());
        final NicknameRequest data = new NicknameRequest(nickname);
        final ApiRequest request = new ApiRequest(data, baseUrl + "/api/nickname", headers, new NicknameListener(this, callback), new NicknameErrorListener(this, callback), null, null);
        request.send(context);
    }

    public void getSessionCoords(Context context, final Session session, final ProfileCallback callback) {
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", SessionManager.getInstance().getSessionCookie());
        // Only the session id goes into the body. SessionCoordsListener also receives the whole
        // Session, so the points can be matched to it.
        final GetSessionRequest data = new GetSessionRequest(session.getId());
        final ApiRequest request = new ApiRequest(data, baseUrl + "/api/session/coords/get", headers, new SessionCoordsListener(this, session, callback), new ProfileErrorListener(this, callback), null, null);
        request.send(context);
    }

    public void inviteFriends(Context context, final List<User> selectedItem, final SyncCallback callback) {
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", SessionManager.getInstance().getSessionCookie());
        // Builds a comma-separated id list: users with ids 4 and 9 give "4,9," here and "4,9"
        // after the trim below.
        String toInvite = "";
        for (User friend : selectedItem) {
            toInvite += friend.getId() + ",";
        }
        // The trim only runs when at least one id was added. An empty list leaves the string
        // empty, which selects the no-network branch.
        if (toInvite.endsWith(",")) {
            toInvite = toInvite.substring(0, toInvite.length() - 1);
        }
        // An empty selection makes no network call and reports success right away with the same
        // list. Otherwise both outcomes hand back the original list, so the caller can tell which
        // users the result refers to.
        if (toInvite.isEmpty()) {
            // Runs synchronously on the caller's thread, before inviteFriends returns, unlike the
            // network branch, whose callback fires later.
            callback.onSynced(selectedItem);
        } else {
            final InviteUsersRequest data = new InviteUsersRequest(toInvite);
            final ApiRequest request = new ApiRequest(data, baseUrl + "/api/session/invite", headers, new SyncListener(this, callback, selectedItem), new SyncErrorListener(this, callback, selectedItem), null, null);
            request.send(context);
        }
    }

    /**
     * Mirrors inviteFriends: it joins ids the same way, sends them to /api/session/uninvite, and
     * hands the original list to both listeners.
     */
    public void uninviteFriends(Context context, final List<User> selectedItem, final RefreshCallback callback) {
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", SessionManager.getInstance().getSessionCookie());
        String toUninvite = "";
        for (User friend : selectedItem) {
            toUninvite += friend.getId() + ",";
        }
        if (toUninvite.endsWith(",")) {
            toUninvite = toUninvite.substring(0, toUninvite.length() - 1);
        }
        if (toUninvite.isEmpty()) {
            // An empty selection also skips the network here and calls onRefreshed right away on
            // the caller's thread.
            callback.onRefreshed(selectedItem);
        } else {
            final UnInviteUsersRequest data = new UnInviteUsersRequest(toUninvite);
            final ApiRequest request = new ApiRequest(data, baseUrl + "/api/session/uninvite", headers, new RefreshListener(this, callback, selectedItem), new RefreshErrorListener(this, callback, selectedItem), null, null);
            request.send(context);
        }
    }

    public void updateFriend(int id, final boolean add, Context context, final BooleanCallback callback) {
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", SessionManager.getInstance().getSessionCookie());
        final AddFriendRequest data = new AddFriendRequest(id);
        // The same AddFriendRequest body is sent either way; only the endpoint differs between
        // adding and removing.
        final String url = add ? baseUrl + "/api/friends/add" : baseUrl + "/api/friends/remove";
        final ApiRequest request = new ApiRequest(data, url, headers, new BooleanListener(this, callback), new BooleanErrorListener(this, callback), null, null);
        request.send(context);
    }

    public void registerDevice(Context context, String mGCMRegistrationID, boolean register, final ApiCallback callback) {
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", SessionManager.getInstance().getSessionCookie());
        // When register is false, the body stays an empty JSONObject, so mGCMRegistrationID is not
        // sent to the unregister endpoint.
        final String url = register ? baseUrl + "/api/devices/register" : baseUrl + "/api/devices/unregister";
        JSONObject data = new JSONObject();
        if (register) {
            // The registration body carries the registration id, the app version and the device
            // name, both read through DeviceUtils from the context.
            data = new RegisterDeviceRequest(mGCMRegistrationID, DeviceUtils.getAppVersion(context), DeviceUtils.getDeviceName(context));
        }
        final ApiRequest request = new ApiRequest(data, url, headers, new ApiResultListener(this, callback), new ApiErrorListener(this, callback), null, null);
        request.send(context);
    }

    public void requestFriendLocation(int id, Context context) {
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", SessionManager.getInstance().getSessionCookie());
        final RequestLocationRequest data = new RequestLocationRequest(id);
        // No callback is taken. The outcome goes to SilentSuccessListener or SilentErrorListener,
        // so the caller learns nothing about it.
        final ApiRequest request = new ApiRequest(data, baseUrl + "/api/friends/requestlocation", headers, new SilentSuccessListener(this), new SilentErrorListener(this), null, null);
        request.send(context);
    }

    public void rescheduleSession(Context context) {
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", SessionManager.getInstance().getSessionCookie());
        final JSONObject data = new JSONObject();
        // Posts an empty body. Both listeners are of the ignoring kind, so this method reports no
        // result to anyone.
        final ApiRequest request = new ApiRequest(data, baseUrl + "/api/session/reschedule", headers, new ParseIgnoringListener(this), new ErrorIgnoringListener(this), null, null);
        request.send(context);
    }
}
