// Stand-in for the game's server: answers every call the app makes (JSON over HTTP on 127.0.0.1)
// from state kept in memory. It does not play the game; a run moves it on through the methods below.
package com.quanovex.mafia.server;

import com.google.gson.Gson;
import com.quanovex.mafia.Purchase;
import com.quanovex.mafia.api.model.ProductID;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;

public class StubServer {
    static final String[] ROLES = {"Mafia", "Villager", "Cop", "Doctor", "Sniper", "Granny", "Fool", "Creeper",
            "Bulletproof", "Godfather", "Framer", "Kamikaze", "Toaster"};
    static final String CHANCE = "unlock_role_chance";
    static final int PAGE = 20;
    private static StubServer running;

    static class Acc {
        long id; String name, realName = "", password; int wins, losses, coins; int[] image = {0, 0, 0};
        Set<Long> friends = new LinkedHashSet<>(); Set<String> unlocks = new LinkedHashSet<>();
        Map<String, Integer> consumables = new LinkedHashMap<>(); List<Event> events = new ArrayList<>();
    }
    static class Event { String TimeStamp, Body; }
    static class Action { long Owner, Target; int Time, Type; }
    static class Log { int OwnerArch, Time, Type; long Target; Map<String, Object> Data; transient long viewer; }
    static class Msg { long ID, SenderID; String Body; transient int audience; }
    static class Game {
        long id, owner; String name, state = "Matching", nextCycle; int dayLength, time; boolean priv, autostart, raining;
        List<Integer> arch = new ArrayList<>(); List<Long> players = new ArrayList<>(); List<long[]> invites = new ArrayList<>();
        Map<Long, Integer> roles = new HashMap<>(), preferred = new HashMap<>(); Set<Long> dead = new HashSet<>(), winners = new HashSet<>();
        List<Action> actions = new ArrayList<>(); List<Log> logs = new ArrayList<>(); List<Msg> chat = new ArrayList<>();
    }

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final Map<Long, Acc> accounts = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<Long, Game> games = new LinkedHashMap<>();
    private final Set<String> credited = new HashSet<>();
    private final Map<String, Map<String, String>> forms = new HashMap<>();
    private String pushToken, cookieOut;
    private boolean down;
    private long nextId = 1;

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server once per class loader (later calls return it) and points mafia.api / mafia.push at it. */
    public static synchronized StubServer start() throws IOException {
        if (running == null) running = new StubServer();
        System.setProperty("mafia.api", running.baseUrl());
        System.setProperty("mafia.push", running.pushUrl());
        return running;
    }

    public void stop() {
        http.stop(0);
        synchronized (StubServer.class) { if (running == this) running = null; }
    }

    public int getPort() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + getPort() + "/api/"; }
    public String pushUrl() { return "http://127.0.0.1:" + getPort() + "/push/register"; }

    // ---- for runs and tests ----
    public synchronized long createAccount(String name, String password) {
        Acc a = new Acc(); a.id = nextId++; a.name = name; a.password = password;
        accounts.put(a.id, a);
        return a.id;
    }
    public synchronized long accountId(String name) {
        Acc a = byName(name);
        return a == null ? 0 : a.id;
    }
    public synchronized void grantCoins(long acc, int coins) { accounts.get(acc).coins += coins; }
    public synchronized void grantUnlock(long acc, String productId) { accounts.get(acc).unlocks.add(productId); }
    public synchronized void grantConsumable(long acc, String productId, int n) { accounts.get(acc).consumables.merge(productId, n, Integer::sum); }
    public synchronized void addFriend(long acc, long friend) { accounts.get(acc).friends.add(friend); }
    public synchronized void addEvent(long acc, String body) { event(accounts.get(acc), body); }
    public synchronized long createGame(long owner, String name, int dayLength, boolean priv, int... archetypes) {
        return newGame(accounts.get(owner), name, dayLength, priv, false, archetypes).id;
    }
    public synchronized void setRole(long game, long player, int role) { games.get(game).roles.put(player, role); }
    public synchronized void killPlayer(long game, long player) { games.get(game).dead.add(player); }
    /** Time is the phase start (phase = time / dayLength, odd = day); the next cycle comes secondsLeft from now. */
    public synchronized void setPhase(long game, int time, long secondsLeft) {
        Game g = games.get(game); g.time = time; g.nextCycle = cycle(secondsLeft);
    }
    public synchronized void setRaining(long game, boolean raining) { games.get(game).raining = raining; }
    /** While down, every call's connection is closed unanswered, as by a server that can't be reached. */
    public synchronized void setDown(boolean down) { this.down = down; }
    /** Completes the game; winners get the win, 2 coins and a "Won a game as" event, the others a loss. */
    public synchronized void endGame(long game, long... winners) {
        Game g = games.get(game); g.state = "Complete";
        for (long w : winners) g.winners.add(w);
        for (long p : g.players) {
            Acc a = accounts.get(p); boolean won = g.winners.contains(p);
            String role = ROLES[g.roles.getOrDefault(p, 1)];
            if (won) { a.wins++; a.coins += 2; event(a, "Won a game as " + role); } else { a.losses++; event(a, "Lost a game as " + role); }
        }
    }
    /** A log entry for the game; viewer 0 shows it to everyone, else only to that player. */
    public synchronized void addLog(long game, long viewer, int ownerArch, int time, int type, long target, Map<String, Object> data) {
        Log l = new Log(); l.viewer = viewer; l.OwnerArch = ownerArch; l.Time = time; l.Type = type; l.Target = target;
        l.Data = data == null ? new HashMap<>() : data;
        games.get(game).logs.add(l);
    }
    /** Answers a call as the given account, as if it came over HTTP, e.g. call(id, "POST", "game/3/join"). */
    public synchronized String call(long as, String method, String pathAndQuery, String... formKeyValues) {
        String[] pq = pathAndQuery.split("\\?", 2);
        Map<String, String> f = new HashMap<>();
        for (int i = 0; i + 1 < formKeyValues.length; i += 2) f.put(formKeyValues[i], formKeyValues[i + 1]);
        return gson.toJson(route(method, pq[0], parse(pq.length > 1 ? pq[1] : null), f, accounts.get(as)));
    }
    public synchronized String lastPushToken() { return pushToken; }
    /** The form (and query) last sent to a path, e.g. lastForm("game/3/action") or lastForm("push/register"). */
    public synchronized Map<String, String> lastForm(String path) { return forms.get(path); }

    // ---- HTTP ----
    private void handle(HttpExchange x) throws IOException {
        String out, type = "application/json; charset=utf-8", cookie = null;
        synchronized (this) {
            if (down) {
                x.close();
                return;
            }
            cookieOut = null;
            try {
                String path = x.getRequestURI().getRawPath().replaceFirst("^/(api/)?", "");
                Map<String, String> q = parse(x.getRequestURI().getRawQuery());
                Map<String, String> f = parse(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                Map<String, String> all = new HashMap<>(q); all.putAll(f); forms.put(path, all);
                Acc me = accounts.get(sessions.get(session(x.getRequestHeaders().getFirst("Cookie"))));
                if (path.equals("push/register")) {
                    pushToken = f.get("token"); out = "Registered for push notifications"; type = "text/plain; charset=utf-8";
                } else out = gson.toJson(route(x.getRequestMethod(), path, q, f, me));
            } catch (Exception e) {
                out = gson.toJson(err(String.valueOf(e)));
            }
            cookie = cookieOut;
        }
        byte[] b = out.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.getResponseHeaders().set("Cache-Control", "no-store");
        if (cookie != null) x.getResponseHeaders().set("Set-Cookie", cookie);
        x.sendResponseHeaders(200, b.length);
        try (OutputStream os = x.getResponseBody()) { os.write(b); }
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
            String[] p = kv.split("=", 2);
            m.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        return m;
    }

    private static String session(String cookies) {
        if (cookies != null) for (String c : cookies.split(";\\s*")) if (c.startsWith("session=")) return c.substring(8);
        return null;
    }

    private Object route(String method, String path, Map<String, String> q, Map<String, String> f, Acc me) {
        String[] s = path.split("/");
        boolean post = method.equals("POST");
        if (path.equals("auth/register")) {
            String name = f.getOrDefault("username", "").trim();
            if (name.isEmpty() || f.getOrDefault("password", "").isEmpty()) return err("A name and a password are needed");
            if (byName(name) != null) return err("That name is taken");
            return acct(accounts.get(createAccount(name, f.get("password"))), null);
        }
        if (path.equals("auth/login")) {
            Acc a = byName(f.getOrDefault("username", ""));
            if (a == null || !a.password.equals(f.get("password"))) return err("Wrong name or password");
            String sid = UUID.randomUUID().toString();
            sessions.put(sid, a.id);
            cookieOut = "session=" + sid + "; Path=/";
            return acct(a, a);
        }
        // The referrer search runs before an account exists (LoginActivity -> ReferrerSelectionActivity).
        if (me == null && !path.equals("social/search")) return err("Not logged in");
        if (path.equals("auth/logout")) {
            sessions.values().removeIf(id -> id == me.id);
            return ok();
        }
        if (path.equals("account/edit")) {
            String name = f.getOrDefault("username", "").trim();
            Acc other = byName(name);
            if (name.isEmpty() || other != null && other != me) return err("That name is taken");
            me.name = name; me.realName = f.getOrDefault("realname", "");
            String[] im = f.getOrDefault("image", "0:0:0").split(":");
            for (int i = 0; i < 3 && i < im.length; i++) me.image[i] = Integer.parseInt(im[i]);
            return acct(me, me);
        }
        if (s[0].equals("social")) {
            Acc who = s.length > 2 ? accounts.get(Long.parseLong(s[2])) : me;
            if (who == null && !s[1].equals("search")) return err("No such player");
            switch (s[1]) {
                case "friends":
                    if (method.equals("GET")) {
                        List<Object> l = new ArrayList<>();
                        for (long id : who.friends) l.add(acct(accounts.get(id), me));
                        return m("Friends", l);
                    }
                    if (post) me.friends.add(who.id); else me.friends.remove(who.id);
                    return ok();
                case "search": {
                    String query = q.getOrDefault("query", "").toLowerCase();
                    List<Object> l = new ArrayList<>();
                    for (Acc a : accounts.values())
                        if (a != me && (a.name.toLowerCase().contains(query) || a.realName.toLowerCase().contains(query))) l.add(acct(a, me));
                    return page("Players", l, q.get("pageToken"));
                }
                case "profile": {
                    List<Event> l = new ArrayList<>(who.events);
                    Collections.reverse(l);
                    return page("Events", l, q.get("pageToken"));
                }
                case "player":
                    return acct(who, me);
            }
        }
        if (s[0].equals("store")) {
            if (s[1].equals("purchase")) {
                String id = f.get("productid");
                ProductID p;
                try { p = ProductID.valueOf(id); } catch (RuntimeException e) { return err("Unknown product " + id); }
                if (me.unlocks.contains(id) || p == ProductID.unlock_role_chance && me.consumables.getOrDefault(CHANCE, 0) > 0) return wallet(me);
                if (me.coins < p.getCost()) return err("Insufficient funds");
                me.coins -= p.getCost();
                if (p == ProductID.unlock_role_chance) me.consumables.merge(CHANCE, 1, Integer::sum); else me.unlocks.add(id);
            } else if (s[1].equals("credit")) {
                int coins;
                try { coins = Purchase.valueOf(f.get("productid")).getCoins(); } catch (RuntimeException e) { return err("Unknown product " + f.get("productid")); }
                if (!credited.add(f.get("purchasetoken"))) return err("This purchase has already been applied");
                me.coins += coins;
            }
            return wallet(me);
        }
        if (!s[0].equals("game")) return err("Unknown call " + method + " " + path);
        if (s.length == 1) {
            if (post) {
                if (!me.unlocks.contains("unlock_create_game")) return err("Creating games is not unlocked");
                int[] arch = gson.fromJson(f.getOrDefault("archetypes", "[]"), int[].class);
                String name = f.getOrDefault("name", "").trim();
                if (name.isEmpty() || arch == null || arch.length == 0) return err("A game needs a name and roles");
                return game(newGame(me, name, Integer.parseInt(f.get("dayLength")), !f.getOrDefault("private", "").isEmpty(),
                        !f.getOrDefault("autostart", "").isEmpty(), arch), me);
            }
            List<Object> l = new ArrayList<>();
            for (Game g : games.values()) if (!g.priv && g.state.equals("Matching")) l.add(game(g, me));
            return page("Games", l, q.get("pageToken"));
        }
        if (s[1].equals("me")) {
            List<Object> mine = new ArrayList<>(), invites = new ArrayList<>();
            for (Game g : games.values()) {
                if (g.players.contains(me.id)) { if (!g.state.equals("Complete")) mine.add(game(g, me)); }
                else if (g.state.equals("Matching") && invited(g, me.id)) invites.add(game(g, me));
            }
            return m("Games", mine, "Invites", invites);
        }
        if (s[1].equals("complete")) {
            List<Object> l = new ArrayList<>();
            for (Game g : games.values()) if (g.state.equals("Complete") && g.players.contains(me.id)) l.add(0, game(g, me));
            return page("CompletedGames", l, q.get("pageToken"));
        }
        Game g = games.get(Long.parseLong(s[1]));
        if (g == null) return err("No such game");
        if (s.length == 2) return game(g, me);
        boolean in = g.players.contains(me.id), matching = g.state.equals("Matching");
        switch (s[2]) {
            case "join":
                if (in) return ok();
                if (!matching) return err("The game has started");
                if (g.players.size() >= g.arch.size()) return err("The game is full");
                if (g.priv && !invited(g, me.id)) return err("The game is private");
                g.players.add(me.id);
                g.invites.removeIf(i -> i[0] == me.id);
                if (g.autostart && g.players.size() == g.arch.size()) deal(g);
                return ok();
            case "leave":
                if (!in) return ok();
                if (!matching) return err("The game has started");
                g.players.remove(Long.valueOf(me.id));
                if (g.preferred.remove(me.id) != null) me.consumables.merge(CHANCE, 1, Integer::sum);
                return ok();
            case "start":
                if (g.owner != me.id) return err("Only the owner can start the game");
                if (matching) deal(g);
                return ok();
            case "invite": {
                long p = Long.parseLong(f.get("player"));
                if (!accounts.containsKey(p)) return err("No such player");
                if (!g.players.contains(p) && !invited(g, p)) g.invites.add(new long[]{p, me.id});
                return ok();
            }
            case "action":
                if (post) {
                    if (!in || !g.state.equals("Playing") || g.dead.contains(me.id)) return err("You can't act in this game");
                    Action a = new Action();
                    a.Owner = me.id; a.Target = Long.parseLong(f.get("target")); a.Type = Integer.parseInt(f.get("action")); a.Time = g.time;
                    g.actions.removeIf(o -> o.Owner == a.Owner && o.Type == a.Type && o.Time == a.Time);
                    g.actions.add(a);
                    return ok();
                }
                return m("Actions", g.actions);
            case "log": {
                int since = Integer.parseInt(q.getOrDefault("since", "0"));
                List<Log> l = new ArrayList<>();
                for (Log e : g.logs) if (e.Time >= since && (e.viewer == 0 || e.viewer == me.id)) l.add(e);
                return m("Logs", l);
            }
            case "chat": {
                if (post) {
                    Msg msg = new Msg();
                    msg.ID = nextId++; msg.SenderID = me.id; msg.Body = f.get("body"); msg.audience = Integer.parseInt(f.get("audience"));
                    g.chat.add(msg);
                    return ok();
                }
                int audience = Integer.parseInt(q.getOrDefault("audience", "0"));
                List<Msg> l = new ArrayList<>();
                for (Msg msg : g.chat) if (msg.audience == audience) l.add(msg);
                // Newest page first; the token is where the page starts, and older pages end at 0.
                String t = q.getOrDefault("pageToken", "");
                int end = t.isEmpty() ? l.size() : Integer.parseInt(t), start = Math.max(0, end - PAGE);
                return m("Messages", new ArrayList<>(l.subList(start, end)), "PageToken", String.valueOf(start));
            }
            case "rolechance": {
                if (!in || !matching) return err("Roles can only be chosen before the game starts");
                int role = Integer.parseInt(f.get("archetype")), old = g.preferred.getOrDefault(me.id, -1);
                if (old == -1 && role >= 0) {
                    if (me.consumables.getOrDefault(CHANCE, 0) < 1) return err("No role chance tokens left");
                    me.consumables.merge(CHANCE, -1, Integer::sum);
                } else if (old >= 0 && role == -1) me.consumables.merge(CHANCE, 1, Integer::sum);
                if (role == -1) g.preferred.remove(me.id); else g.preferred.put(me.id, role);
                return ok();
            }
        }
        return err("Unknown call " + method + " " + path);
    }

    // ---- state helpers ----
    private Acc byName(String name) {
        for (Acc a : accounts.values()) if (a.name.equalsIgnoreCase(name)) return a;
        return null;
    }

    private void event(Acc a, String body) {
        Event e = new Event(); e.TimeStamp = cycle(0); e.Body = body;
        a.events.add(e);
    }

    private static boolean invited(Game g, long id) {
        for (long[] i : g.invites) if (i[0] == id) return true;
        return false;
    }

    private Game newGame(Acc owner, String name, int dayLength, boolean priv, boolean autostart, int[] arch) {
        Game g = new Game();
        g.id = nextId++; g.owner = owner.id; g.name = name; g.dayLength = dayLength; g.priv = priv; g.autostart = autostart;
        for (int a : arch) g.arch.add(a);
        g.players.add(owner.id);
        games.put(g.id, g);
        return g;
    }

    /** Deals the roles: a preferred role still in the pool goes to its player, the rest at random. */
    private void deal(Game g) {
        List<Integer> pool = new ArrayList<>(g.arch);
        Collections.shuffle(pool);
        List<Long> rest = new ArrayList<>();
        for (long p : g.players) {
            Integer want = g.preferred.get(p);
            if (want != null && pool.remove(want)) g.roles.put(p, want); else rest.add(p);
        }
        for (long p : rest) g.roles.put(p, pool.remove(0));
        g.state = "Playing"; g.time = 0; g.nextCycle = cycle(g.dayLength);
    }

    private static String cycle(long secondsFromNow) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(System.currentTimeMillis() + secondsFromNow * 1000));
    }

    // ---- JSON shapes ----
    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
    private static Map<String, Object> err(String text) { return m("Error", text); }
    private static Map<String, Object> ok() { return m("Status", "Success"); }

    /** One page of PAGE items from the offset in the token; the next token is the offset after it (past the end: the same). */
    private static Map<String, Object> page(String key, List<?> all, String token) {
        int from = token == null || token.isEmpty() ? 0 : Integer.parseInt(token), to = Math.min(all.size(), from + PAGE);
        return m(key, new ArrayList<>(all.subList(Math.min(from, to), to)), "PageToken", String.valueOf(Math.max(from, to)));
    }

    private static Map<String, Object> acct(Acc a, Acc me) {
        return m("ID", a.id, "Name", a.name, "RealName", a.realName, "Wins", a.wins, "Losses", a.losses,
                "IsFriends", me != null && me.friends.contains(a.id), "Image", a.image);
    }

    private static Map<String, Object> wallet(Acc a) {
        List<Object> c = new ArrayList<>(), u = new ArrayList<>();
        a.consumables.forEach((k, v) -> c.add(m("ProductID", k, "Quantity", v)));
        for (String k : a.unlocks) u.add(m("ProductID", k));
        if (a.consumables.getOrDefault(CHANCE, 0) > 0 && !a.unlocks.contains(CHANCE)) u.add(m("ProductID", CHANCE));
        return m("Coins", a.coins, "Consumables", c, "Unlocks", u);
    }

    private Map<String, Object> game(Game g, Acc me) {
        List<Object> players = new ArrayList<>(), parts = new ArrayList<>(), invites = new ArrayList<>();
        for (long p : g.players) {
            players.add(acct(accounts.get(p), me));
            boolean shown = p == me.id || g.dead.contains(p) || g.state.equals("Complete");
            parts.add(m("ID", p, "Arch", shown ? g.roles.getOrDefault(p, -1) : -1, "Dead", g.dead.contains(p), "Winner", g.winners.contains(p)));
        }
        for (long[] i : g.invites) invites.add(m("Invitee", i[0], "Inviter", i[1]));
        return m("ID", g.id, "Name", g.name, "NumPlayers", g.players.size(), "MaxPlayers", g.arch.size(), "State", g.state,
                "Owner", g.owner, "DayLength", g.dayLength, "Time", g.time, "NextCycle", g.nextCycle, "Raining", g.raining,
                "Role", g.roles.getOrDefault(me.id, -1), "PreferredRole", g.preferred.getOrDefault(me.id, -1), "Archetypes", g.arch,
                "Players", players, "PlayerInvites", invites, "Participants", parts);
    }
}
