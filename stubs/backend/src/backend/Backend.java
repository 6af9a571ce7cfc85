/*
 * Stand-in for the app's backend (no such server can be reached here): a small working
 * replacement, in memory, on 127.0.0.1. It serves the calls ApiClient makes with real state:
 * accounts, cookies, nicknames, friendships, sessions with their points and watchers, devices.
 * Start it alone with: java backend.Backend [port]
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Backend {

    public static class Account {
        public final int id;
        String email, password, oauthService, token;
        public String nickname;
        public Device device;

        Account(int id) {
            this.id = id;
        }
    }

    public static class Device {
        public String token, device, provider;
        public int appVersion;
    }

    static class Friendship {
        Account requester, receiver;
        boolean accepted;
    }

    public static class Session {
        public final int id;
        public final Account owner;
        long endsAt;
        boolean stopped;
        public final List<double[]> points = new ArrayList<>();
        public final Set<Account> invited = new LinkedHashSet<>();

        Session(int id, Account owner) {
            this.id = id;
            this.owner = owner;
        }

        public int endsIn() {
            return (int) Math.ceil((endsAt - System.currentTimeMillis()) / 1000.0);
        }

        boolean running() {
            return !stopped && endsIn() > 0;
        }
    }

    private final ServerSocket server;
    private final int trackingSeconds;
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> cookies = new HashMap<>();
    private final List<Friendship> friendships = new ArrayList<>();
    private final List<Session> sessions = new ArrayList<>();

    /**
     * Binds 127.0.0.1 on the port (0 takes a free one); sessions last trackingSeconds.
     */
    public Backend(int port, int trackingSeconds) throws IOException {
        this.trackingSeconds = trackingSeconds;
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    public synchronized Account account(String nickname) {
        for (Account account : accounts) {
            if (nickname.equals(account.nickname)) return account;
        }
        return null;
    }

    /**
     * The owner's running session, or null.
     */
    public synchronized Session session(Account owner) {
        for (Session session : sessions) {
            if (session.owner == owner && session.running()) return session;
        }
        return null;
    }

    /**
     * One HTTP/1.1 exchange a connection: the request line, the headers, a body of Content-Length
     * bytes; the reply is JSON, with Set-Cookie when the call signs in. /api/ calls need a live
     * cookie, else 403.
     */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] requestLine = in.readLine().split(" ");
            String cookie = null;
            int length = 0;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                String[] header = line.split(":", 2);
                if (header[0].trim().equalsIgnoreCase("Cookie")) cookie = cookieOf(header[1]);
                if (header[0].trim().equalsIgnoreCase("Content-Length")) length = Integer.parseInt(header[1].trim());
            }
            char[] raw = new char[length];
            for (int read = 0; read < length; ) read += in.read(raw, read, length - read);
            String[] target = requestLine[1].split("\\?", 2);
            String text = new String(new String(raw).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            JsonObject reply = new JsonObject();
            String status = "200 OK", newCookie = null;
            synchronized (this) {
                try {
                    JsonObject body = length == 0 ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                    Account me = cookies.get(cookie);
                    if (target[0].startsWith("/api/") && me == null) {
                        status = "403 Forbidden";
                    } else {
                        newCookie = route(target[0], target.length > 1 ? target[1] : null, body, me, reply);
                    }
                } catch (RuntimeException e) {
                    status = "400 Bad Request";
                    reply.addProperty("error", String.valueOf(e));
                }
            }
            System.out.println("backend: " + target[0] + " " + (length == 0 && target.length > 1 ? target[1] : text)
                    + " -> result " + (reply.has("result") ? reply.get("result") : status));
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            String head = "HTTP/1.1 " + status + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + out.length
                    + "\r\nConnection: close\r\n" + (newCookie == null ? "" : "Set-Cookie: session=" + newCookie + "; Path=/\r\n") + "\r\n";
            OutputStream stream = s.getOutputStream();
            stream.write(head.getBytes(StandardCharsets.UTF_8));
            stream.write(out);
            stream.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away
        }
    }

    private static String cookieOf(String header) {
        for (String part : header.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("session")) return pair[1];
        }
        return null;
    }

    /**
     * Fills the reply; returns a new cookie when the call signs in.
     */
    private String route(String path, String rawQuery, JsonObject body, Account me, JsonObject reply) {
        boolean result = true;
        String newCookie = null;
        switch (path) {
            case "/login": {
                String service = body.get("oauthservice").getAsString(), token = body.get("token").getAsString();
                Account account = null;
                for (Account a : accounts) {
                    if (service.equals(a.oauthService) && token.equals(a.token)) account = a;
                }
                if (account == null) {
                    account = newAccount();
                    account.oauthService = service;
                    account.token = token;
                }
                newCookie = signIn(account);
                break;
            }
            case "/loginEmail": {
                String email = body.get("email").getAsString(), password = body.get("password").getAsString();
                Account account = null;
                for (Account a : accounts) {
                    if (email.equalsIgnoreCase(a.email)) account = a;
                }
                if (body.get("register").getAsBoolean()) {
                    if (account != null) {
                        result = false;
                    } else {
                        account = newAccount();
                        account.email = email;
                        account.password = password;
                    }
                } else if (account == null || !account.password.equals(password)) {
                    result = false;
                }
                if (result) newCookie = signIn(account);
                break;
            }
            case "/cookie_check":
                result = me != null;
                break;
            case "/api/me":
            case "/api/friends/list":
                JsonObject user = user(me, true);
                for (Map.Entry<String, JsonElement> field : user.entrySet()) reply.add(field.getKey(), field.getValue());
                break;
            case "/api/nickname": {
                String nickname = body.get("nickname").getAsString();
                for (Account a : accounts) {
                    if (a != me && nickname.equalsIgnoreCase(a.nickname)) result = false;
                }
                if (result) me.nickname = nickname;
                break;
            }
            case "/api/session/start": {
                Session running = session(me);
                if (running != null) running.stopped = true;
                Session session = new Session(sessions.size() + 1, me);
                session.endsAt = System.currentTimeMillis() + trackingSeconds * 1000L;
                sessions.add(session);
                reply.add("session", session(session));
                break;
            }
            case "/api/session/stop":
            case "/api/session/reschedule":
            case "/api/session/coords/add":
            case "/api/session/invite":
            case "/api/session/uninvite":
                result = ownSession(path, body, session(me));
                break;
            case "/api/session/coords/get": {
                int id = body.get("session").getAsInt();
                result = false;
                for (Session session : sessions) {
                    if (session.id == id && (session.owner == me || session.invited.contains(me))) {
                        reply.add("coords", session(session).get("coords"));
                        result = true;
                    }
                }
                break;
            }
            case "/api/friends/search": {
                String query = query(rawQuery).toLowerCase();
                JsonArray users = new JsonArray();
                for (Account a : accounts) {
                    if (a.nickname != null && a.nickname.toLowerCase().contains(query)) users.add(user(a, false));
                }
                reply.add("users", users);
                break;
            }
            case "/api/friends/sessions": {
                JsonArray users = new JsonArray();
                for (Session session : sessions) {
                    if (session.running() && session.invited.contains(me)) {
                        JsonObject owner = user(session.owner, false);
                        owner.add("activeSession", session(session));
                        users.add(owner);
                    }
                }
                reply.add("friendsWithSession", users);
                break;
            }
            case "/api/friends/add":
            case "/api/friends/remove":
            case "/api/friends/requestlocation":
                result = friend(path, me, accountById(body.get("friendId").getAsInt()));
                break;
            case "/api/devices/register":
                me.device = new Device();
                me.device.token = body.get("token").getAsString();
                me.device.appVersion = body.get("appVersion").getAsInt();
                me.device.device = body.get("device").getAsString();
                me.device.provider = body.get("provider").getAsString();
                break;
            case "/api/devices/unregister":
                result = me.device != null;
                me.device = null;
                break;
            default:
                throw new IllegalArgumentException("no such call: " + path);
        }
        reply.addProperty("result", result);
        return newCookie;
    }

    private boolean ownSession(String path, JsonObject body, Session session) {
        if (session == null) return false;
        switch (path) {
            case "/api/session/stop":
                session.stopped = true;
                break;
            case "/api/session/reschedule":
                session.endsAt = System.currentTimeMillis() + trackingSeconds * 1000L;
                break;
            case "/api/session/coords/add":
                session.points.add(new double[]{body.get("lat").getAsDouble(), body.get("lon").getAsDouble(), body.get("acc").getAsDouble(), System.currentTimeMillis()});
                break;
            default:
                boolean invite = path.endsWith("/invite");
                String ids = body.get(invite ? "friendsIdsToInvite" : "friendsIdsToUnInvite").getAsString();
                for (String id : ids.split(",")) {
                    Account watcher = accountById(Integer.parseInt(id.trim()));
                    if (!invite) {
                        session.invited.remove(watcher);
                    } else if (friendship(session.owner, watcher) != null && friendship(session.owner, watcher).accepted) {
                        session.invited.add(watcher);
                    }
                }
        }
        return true;
    }

    private boolean friend(String path, Account me, Account other) {
        Friendship existing = friendship(me, other);
        if (other == null || other == me) return false;
        if (path.endsWith("/requestlocation")) return existing != null && existing.accepted;
        if (path.endsWith("/remove")) return existing != null && friendships.remove(existing);
        if (existing == null) {
            Friendship request = new Friendship();
            request.requester = me;
            request.receiver = other;
            friendships.add(request);
        } else if (existing.receiver == me) {
            existing.accepted = true;
        }
        return true;
    }

    private Friendship friendship(Account a, Account b) {
        for (Friendship f : friendships) {
            if ((f.requester == a && f.receiver == b) || (f.requester == b && f.receiver == a)) return f;
        }
        return null;
    }

    private Account newAccount() {
        Account account = new Account(accounts.size() + 1);
        accounts.add(account);
        return account;
    }

    private Account accountById(int id) {
        return id >= 1 && id <= accounts.size() ? accounts.get(id - 1) : null;
    }

    private String signIn(Account account) {
        String cookie = UUID.randomUUID().toString();
        cookies.put(cookie, account);
        return cookie;
    }

    private static String query(String raw) {
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (pair.startsWith("query=")) return URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
        }
        return "";
    }

    private JsonObject user(Account account, boolean whole) {
        JsonObject user = new JsonObject();
        user.addProperty("id", account.id);
        user.addProperty("nickname", account.nickname);
        if (!whole) return user;
        user.addProperty("hasSetNickName", account.nickname != null);
        Session session = session(account);
        if (session != null) user.add("activeSession", session(session));
        JsonArray friends = new JsonArray();
        for (Friendship f : friendships) {
            if (f.requester == account || f.receiver == account) {
                JsonObject friend = new JsonObject();
                friend.add("userRequester", user(f.requester, false));
                friend.add("userReceiver", user(f.receiver, false));
                friend.addProperty("accepted", f.accepted);
                friends.add(friend);
            }
        }
        user.add("friends", friends);
        JsonObject settings = new JsonObject();
        settings.addProperty("trackingSeconds", trackingSeconds);
        user.add("settings", settings);
        return user;
    }

    private static JsonObject session(Session session) {
        JsonObject json = new JsonObject();
        json.addProperty("id", session.id);
        json.addProperty("endsIn", Math.max(0, session.endsIn()));
        JsonArray coords = new JsonArray();
        for (double[] point : session.points) {
            JsonObject coord = new JsonObject();
            coord.addProperty("latitude", point[0]);
            coord.addProperty("longitude", point[1]);
            coord.addProperty("ago", (int) ((System.currentTimeMillis() - point[3]) / 1000));
            coords.add(coord);
        }
        json.add("coords", coords);
        return json;
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080, 3600);
        System.out.println("Backend stand-in on " + backend.url());
    }
}
