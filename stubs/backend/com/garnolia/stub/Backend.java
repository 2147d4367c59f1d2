/*
 * Stand-in for the app's backend server, which is not here. It answers the app's requests under
 * /services/index.php/ (users5, recipes5, users4) and /services/application/pics/ on every host
 * name of the app, on 127.0.0.1:80 and, over TLS, on 127.0.0.1:443. It keeps users, recipes
 * ("chefies"), follows, likes, rechefs, favourites, lists, comments, mentions, notifications and
 * uploaded photos in memory, and computes each answer from the requests.
 * Parameters are Base64 path segments, as the app's ParamUtil writes them.
 */
package com.garnolia.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    static final String SERVICES = "/services/index.php/";
    static final String PICS = "/services/application/pics/";
    static final int PAGE = 15;
    static final String DONE = "Done";
    static final String INCORRECT = "incorrect";

    private static Backend current;

    /** Tests may set it to place what they do in time. */
    public Clock clock = Clock.systemUTC();

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Recipe> recipes = new LinkedHashMap<>();
    public final Set<List<String>> follows = new HashSet<>();
    public final Map<String, Set<String>> likes = new HashMap<>();
    public final Map<String, Set<String>> favorites = new HashMap<>();
    /** recipe id to the users who rechefed it, with when they did. */
    public final Map<String, Map<String, Long>> rechefs = new HashMap<>();
    public final Map<String, UserList> lists = new LinkedHashMap<>();
    public final Map<String, Comment> comments = new LinkedHashMap<>();
    public final List<Notification> notifications = new ArrayList<>();
    /** Each mention as recipe id, the mentioning user's id and the mentioned name. */
    public final List<List<String>> mentions = new ArrayList<>();
    public final Map<String, byte[]> photos = new HashMap<>();
    private int lastId;

    private final Gson gson = new Gson();

    public static class User {
        public String id, username, password, email, name = "", bio = "", dob = "", gender = "",
                topAcc = "0", botAcc = "0";
    }

    public static class Recipe {
        public String id, userId, title, cuisine, type, event, ingredients, preparation;
        public long date;
    }

    public static class UserList {
        public String id, userId, title;
        public final Set<String> recipeIds = new LinkedHashSet<>();
    }

    public static class Comment {
        public String id, recipeId, userId, text, toId;
        public long date;
    }

    public static class Notification {
        public String toId, fromId, type, recipeId;
        public long date;
    }

    /** An answer: an HTTP status and its text. */
    static class Answer {
        final int status;
        final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /**
     * Starts the servers once for this JVM, and gives them a new, empty backend.
     */
    public static synchronized Backend start() throws Exception {
        if (current == null) {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer server : new HttpServer[] { http, https }) {
                server.createContext("/", exchange -> current.handle(exchange));
                server.start();
            }
        }
        current = new Backend();
        return current;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getRawPath();
        byte[] out;
        int status = 200;
        if (path.startsWith(PICS)) {
            out = photos.get(path.substring(PICS.length()));
            if (out == null) {
                status = 404;
                out = new byte[0];
            }
        } else {
            Answer answer;
            try {
                answer = path.startsWith(SERVICES) ? service(path.substring(SERVICES.length()), exchange, body)
                        : null;
            } catch (RuntimeException e) {
                answer = new Answer(400, e.toString());
            }
            if (answer == null) {
                answer = new Answer(404, "no such service");
            }
            status = answer.status;
            out = answer.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        }
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Answer service(String path, HttpExchange exchange, byte[] body) {
        String[] segments = path.split("/", -1);
        String service = segments[0];
        String call = segments.length > 1 ? segments[1] : "";
        List<String> raw = new ArrayList<>(Arrays.asList(segments).subList(Math.min(2, segments.length), segments.length));
        if (!raw.isEmpty() && raw.get(raw.size() - 1).isEmpty()) {
            raw.remove(raw.size() - 1);
        }
        String[] args = new String[raw.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = decode(raw.get(i));
        }
        if (call.equals("addComment") || call.equals("addRecipe")) {
            Map<String, byte[]> parts = multipart(exchange, body);
            return text(call.equals("addComment") ? addComment(parts) : addRecipe(parts));
        }
        switch (service) {
            case "users5":
                return users5(call, args);
            case "recipes5":
                return recipes5(call, args, raw);
            case "users4":
                return users4(call, args);
            default:
                return null;
        }
    }

    private Answer users5(String call, String[] a) {
        User me;
        switch (call) {
            case "signin":
                for (User user : users.values()) {
                    if (user.username.equals(a[0]) && user.password.equals(a[1])) {
                        return json(List.of(userEntity(user, user.id, true)));
                    }
                }
                return text(INCORRECT);
            case "register":
                if (userNamed(a[0]) != null || userWithEmail(a[2]) != null) {
                    return new Answer(409, "taken");
                }
                User user = new User();
                user.id = nextId();
                user.username = a[0];
                user.password = a[1];
                user.email = a[2];
                users.put(user.id, user);
                return json(List.of(userEntity(user, user.id, true)));
            case "checkUsername":
                return text(userNamed(a[0]) == null ? "0" : "1");
            case "checkEmail":
                return text(userWithEmail(a[0]) == null ? "0" : "1");
            case "getUserInfo":
                User shown = users.get(a[0]);
                return shown == null ? new Answer(404, "no such user") : json(List.of(userEntity(shown, a[1], false)));
            case "searchUsers":
                List<User> found = new ArrayList<>();
                for (User each : users.values()) {
                    if (each.username.toLowerCase().contains(a[1].toLowerCase())) {
                        found.add(each);
                    }
                }
                return json(usersEntities(found, a[0]));
            case "getFollowers":
            case "getFollowing":
                List<User> people = new ArrayList<>();
                for (List<String> follow : follows) {
                    if (call.equals("getFollowers") && follow.get(1).equals(a[0])) {
                        people.add(users.get(follow.get(0)));
                    } else if (call.equals("getFollowing") && follow.get(0).equals(a[0])) {
                        people.add(users.get(follow.get(1)));
                    }
                }
                people.sort(Comparator.comparing(person -> Integer.parseInt(person.id)));
                return json(usersEntities(people, a[1]));
            case "getTimeline":
                return json(page(profileTimeline(a[0], a[1]), a[2]));
            case "updateUserPassword":
                if ((me = auth(a[0], a[1])) == null) {
                    return text(INCORRECT);
                }
                me.password = a[2];
                return text(DONE);
            default:
        }
        if ((me = auth(a[0], a[1])) == null) {
            return text(INCORRECT);
        }
        switch (call) {
            case "updateUserInfo":
                me.name = a[2];
                me.bio = a[3];
                me.dob = a[4];
                me.gender = a[5];
                me.topAcc = a[6];
                me.botAcc = a[7];
                return text(DONE);
            case "follow":
                if (users.containsKey(a[2]) && !a[2].equals(me.id) && follows.add(List.of(me.id, a[2]))) {
                    notify(a[2], me.id, "follow", "");
                }
                return text(DONE);
            case "unfollow":
                follows.remove(List.of(me.id, a[2]));
                return text(DONE);
            case "getFavorite":
                List<Map<String, String>> favored = new ArrayList<>();
                for (Recipe recipe : newestFirst(recipes.values())) {
                    if (set(favorites, recipe.id).contains(me.id)) {
                        favored.add(chefie(recipe, me.id, recipe.date, null));
                    }
                }
                return json(favored);
            case "getNotifications":
                List<Map<String, String>> notes = new ArrayList<>();
                List<Notification> sorted = new ArrayList<>(notifications);
                sorted.sort(Comparator.comparingLong((Notification note) -> note.date).reversed());
                for (Notification note : sorted) {
                    if (note.toId.equals(me.id)) {
                        notes.add(entity("type", note.type, "from_id", note.fromId, "username", users.get(note.fromId).username,
                                "avatar", note.fromId, "recipe_id", note.recipeId, "date", format(note.date)));
                    }
                }
                return json(notes);
            case "getLists":
                List<Map<String, String>> newest = listsOf(me.id);
                java.util.Collections.reverse(newest);
                return json(newest);
            case "addList":
                UserList list = new UserList();
                list.id = nextId();
                list.userId = me.id;
                list.title = a[2];
                lists.put(list.id, list);
                return json(listsOf(me.id));
            case "editList":
                UserList edited = lists.get(a[2]);
                if (edited == null || !edited.userId.equals(me.id)) {
                    return new Answer(404, "no such list");
                }
                edited.title = a[3];
                return json(listsOf(me.id));
            case "deleteList":
                UserList deleted = lists.get(a[2]);
                if (deleted != null && deleted.userId.equals(me.id)) {
                    lists.remove(a[2]);
                }
                return text(DONE);
            default:
                return null;
        }
    }

    private Answer recipes5(String call, String[] a, List<String> raw) {
        switch (call) {
            case "searchRecipe":
                String key = a[1].toLowerCase();
                List<Map<String, String>> found = new ArrayList<>();
                for (Recipe recipe : newestFirst(recipes.values())) {
                    String[] fields = { recipe.title, recipe.cuisine, recipe.type, recipe.event };
                    for (int i = 0; i < fields.length; i++) {
                        if (raw.get(2 + i).equals("true") && fields[i].toLowerCase().contains(key)) {
                            found.add(chefie(recipe, a[0], recipe.date, null));
                            break;
                        }
                    }
                }
                return json(found);
            case "getRecipe":
                Recipe recipe = recipes.get(a[1]);
                return recipe == null ? new Answer(404, "no such recipe") : json(List.of(chefie(recipe, a[0], recipe.date, null)));
            case "getLikers":
                List<User> likers = new ArrayList<>();
                for (String id : set(likes, a[1])) {
                    likers.add(users.get(id));
                }
                return json(usersEntities(likers, a[0]));
            case "isPics":
                Map<String, Boolean> pics = new LinkedHashMap<>();
                pics.put("isIng", photos.containsKey("chefie/ingredients/" + a[0] + ".jpg"));
                pics.put("isPrep", photos.containsKey("chefie/preparation/" + a[0] + ".jpg"));
                return json(pics);
            case "getComments":
                List<Map<String, String>> entities = new ArrayList<>();
                for (Comment comment : comments.values()) {
                    if (comment.recipeId.equals(a[0])) {
                        entities.add(entity("id", comment.id, "user_id", comment.userId, "username", users.get(comment.userId).username,
                                "avatar", comment.userId, "comment", comment.text, "date", format(comment.date)));
                    }
                }
                return json(entities);
            default:
        }
        User me = auth(a[0], a[1]);
        if (me == null) {
            return text(INCORRECT);
        }
        switch (call) {
            case "getTimeline":
                return json(page(timeline(me), a[2]));
            case "explore":
                List<Map<String, String>> explored = new ArrayList<>();
                for (Recipe recipe : newestFirst(recipes.values())) {
                    if (!recipe.userId.equals(me.id) && !follows.contains(List.of(me.id, recipe.userId))) {
                        explored.add(chefie(recipe, me.id, recipe.date, null));
                    }
                }
                return json(explored);
            case "getList":
                UserList list = lists.get(a[2]);
                List<Map<String, String>> listed = new ArrayList<>();
                if (list != null && list.userId.equals(me.id)) {
                    for (Recipe recipe : newestFirst(recipes.values())) {
                        if (list.recipeIds.contains(recipe.id)) {
                            listed.add(chefie(recipe, me.id, recipe.date, null));
                        }
                    }
                }
                return json(listed);
            case "deleteComment":
                Comment comment = comments.get(a[2]);
                if (comment == null || !(comment.userId.equals(me.id) || me.id.equals("8"))) {
                    return new Answer(404, "no such comment of yours");
                }
                comments.remove(a[2]);
                return text(DONE);
            default:
        }
        Recipe recipe = recipes.get(a[2]);
        if (recipe == null) {
            return new Answer(404, "no such recipe");
        }
        switch (call) {
            case "like":
                if (set(likes, recipe.id).add(me.id)) {
                    notify(recipe.userId, me.id, "like", recipe.id);
                }
                return text(DONE);
            case "favorite":
                if (set(favorites, recipe.id).add(me.id)) {
                    notify(recipe.userId, me.id, "favorite", recipe.id);
                }
                return text(DONE);
            case "rechef":
                rechefs.computeIfAbsent(recipe.id, id -> new HashMap<>()).putIfAbsent(me.id, now());
                return text(DONE);
            case "unlike":
                set(likes, recipe.id).remove(me.id);
                return text(DONE);
            case "unfavorite":
                set(favorites, recipe.id).remove(me.id);
                return text(DONE);
            case "unrechef":
                rechefs.getOrDefault(recipe.id, new HashMap<>()).remove(me.id);
                return text(DONE);
            case "addToList":
                UserList list = lists.get(a[3]);
                if (list == null || !list.userId.equals(me.id)) {
                    return new Answer(404, "no such list");
                }
                list.recipeIds.add(recipe.id);
                return text(DONE);
            case "deleteFromList":
                for (UserList each : lists.values()) {
                    if (each.userId.equals(me.id)) {
                        each.recipeIds.remove(recipe.id);
                    }
                }
                return text(DONE);
            case "addMentions":
                for (String name : a[3].split(":")) {
                    mentions.add(List.of(recipe.id, me.id, name));
                }
                return text(DONE);
            case "deleteRecipe":
                if (!recipe.userId.equals(me.id)) {
                    return new Answer(403, "not your recipe");
                }
                recipes.remove(recipe.id);
                comments.values().removeIf(comment -> comment.recipeId.equals(recipe.id));
                notifications.removeIf(note -> note.recipeId.equals(recipe.id));
                for (UserList each : lists.values()) {
                    each.recipeIds.remove(recipe.id);
                }
                return text(DONE);
            default:
                return null;
        }
    }

    private Answer users4(String call, String[] a) {
        switch (call) {
            case "checkUsername":
                return text(userNamed(a[0]) == null ? "0" : "1");
            case "checkEmail":
                return text(userWithEmail(a[0]) == null ? "0" : "1");
            case "updateUserAccount":
                User me = auth(a[0], a[1]);
                if (me == null) {
                    return text(INCORRECT);
                }
                User named = userNamed(a[2]);
                User mailed = userWithEmail(a[3]);
                if ((named != null && named != me) || (mailed != null && mailed != me)) {
                    return text("taken");
                }
                me.username = a[2];
                me.email = a[3];
                return text(DONE);
            default:
                return null;
        }
    }

    private String addComment(Map<String, byte[]> parts) {
        User me = auth(part(parts, "user.txt"), part(parts, "password.txt"));
        Recipe recipe = recipes.get(part(parts, "recipeId.txt"));
        if (me == null || recipe == null) {
            return INCORRECT;
        }
        Comment comment = new Comment();
        comment.id = nextId();
        comment.recipeId = recipe.id;
        comment.userId = me.id;
        comment.text = part(parts, "comment.txt");
        comment.toId = part(parts, "toId.txt");
        comment.date = now();
        comments.put(comment.id, comment);
        return DONE;
    }

    private String addRecipe(Map<String, byte[]> parts) {
        User me = auth(part(parts, "user.txt"), part(parts, "password.txt"));
        if (me == null) {
            return INCORRECT;
        }
        Recipe recipe = new Recipe();
        recipe.id = nextId();
        recipe.userId = me.id;
        recipe.title = part(parts, "title.txt");
        recipe.cuisine = part(parts, "cuisine.txt");
        recipe.type = part(parts, "type.txt");
        recipe.event = part(parts, "event.txt");
        recipe.ingredients = part(parts, "ingredients.txt");
        recipe.preparation = part(parts, "preparation.txt");
        recipe.date = now();
        recipes.put(recipe.id, recipe);
        for (String photo : new String[] { "final", "ingredients", "preparation" }) {
            if (parts.containsKey(photo + ".jpg")) {
                photos.put("chefie/" + photo + "/" + recipe.id + ".jpg", parts.get(photo + ".jpg"));
            }
        }
        return recipe.id;
    }

    /**
     * The parts by file name. A part ends where the next line opens with the boundary; the
     * closing boundary ("--" after it) ends the body, and nothing after it is read.
     */
    private static Map<String, byte[]> multipart(HttpExchange exchange, byte[] body) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] delimiter = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] start = concat(delimiter, "\r\n".getBytes(StandardCharsets.ISO_8859_1));
        byte[] end = concat("\r\n".getBytes(StandardCharsets.ISO_8859_1), delimiter);
        Pattern fileName = Pattern.compile("filename=\"?([^\";\\r\\n]+)");
        Map<String, byte[]> parts = new HashMap<>();
        for (int at = indexOf(body, start, 0); at >= 0; ) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
            int contentEnd = indexOf(body, end, headersEnd + 4);
            if (headersEnd < 0 || contentEnd < 0) {
                break;
            }
            Matcher name = fileName.matcher(new String(body, at, headersEnd - at, StandardCharsets.ISO_8859_1));
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, contentEnd));
            }
            boolean closing = indexOf(body, concat(end, "--".getBytes(StandardCharsets.ISO_8859_1)), contentEnd) == contentEnd;
            at = closing ? -1 : indexOf(body, start, contentEnd + 2);
        }
        return parts;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        for (int i = Math.max(from, 0); i <= data.length - target.length; i++) {
            if (Arrays.equals(data, i, i + target.length, target, 0, target.length)) {
                return i;
            }
        }
        return -1;
    }

    private static String part(Map<String, byte[]> parts, String fileName) {
        byte[] content = parts.get(fileName);
        return content == null ? "" : new String(Base64.getMimeDecoder().decode(content), StandardCharsets.UTF_8);
    }

    /** The recipes5 timeline: chefies by the user and by those they follow, and rechefs by those they follow. */
    private List<Entry> timeline(User me) {
        List<Entry> entries = new ArrayList<>();
        for (Recipe recipe : recipes.values()) {
            if (recipe.userId.equals(me.id) || follows.contains(List.of(me.id, recipe.userId))) {
                entries.add(new Entry(recipe, recipe.date, chefie(recipe, me.id, recipe.date, null)));
            }
            for (Map.Entry<String, Long> rechef : rechefs.getOrDefault(recipe.id, Map.of()).entrySet()) {
                if (follows.contains(List.of(me.id, rechef.getKey()))) {
                    String rechefer = users.get(rechef.getKey()).username;
                    entries.add(new Entry(recipe, rechef.getValue(), chefie(recipe, me.id, rechef.getValue(), rechefer)));
                }
            }
        }
        return entries;
    }

    /** The users5 timeline: the user's own chefies, and those they rechefed marked isRechefed 1. */
    private List<Entry> profileTimeline(String userId, String viewerId) {
        List<Entry> entries = new ArrayList<>();
        for (Recipe recipe : recipes.values()) {
            Long rechefed = rechefs.getOrDefault(recipe.id, Map.of()).get(userId);
            if (recipe.userId.equals(userId)) {
                entries.add(new Entry(recipe, recipe.date, chefie(recipe, viewerId, recipe.date, null)));
            }
            if (rechefed != null) {
                Map<String, String> chefie = chefie(recipe, viewerId, rechefed, null);
                chefie.put("isRechefed", "1");
                entries.add(new Entry(recipe, rechefed, chefie));
            }
        }
        return entries;
    }

    static class Entry {
        final Recipe recipe;
        final long date;
        final Map<String, String> chefie;

        Entry(Recipe recipe, long date, Map<String, String> chefie) {
            this.recipe = recipe;
            this.date = date;
            this.chefie = chefie;
        }
    }

    /** The entries older than the date, newest first, a page at a time. */
    private List<Map<String, String>> page(List<Entry> entries, String before) {
        long limit = parse(before);
        entries.removeIf(entry -> entry.date >= limit);
        entries.sort(Comparator.comparingLong((Entry entry) -> entry.date)
                .thenComparing(entry -> Integer.parseInt(entry.recipe.id)).reversed());
        List<Map<String, String>> page = new ArrayList<>();
        for (Entry entry : entries.subList(0, Math.min(PAGE, entries.size()))) {
            page.add(entry.chefie);
        }
        return page;
    }

    private Map<String, String> chefie(Recipe recipe, String viewerId, long date, String rechefer) {
        User owner = users.get(recipe.userId);
        Map<String, String> chefie = new LinkedHashMap<>();
        chefie.put("id", recipe.id);
        chefie.put("user_id", owner.id);
        chefie.put("username", owner.username);
        chefie.put("avatar", owner.id);
        chefie.put("name", recipe.title);
        chefie.put("date", format(date));
        Set<String> listers = new HashSet<>();
        for (UserList list : lists.values()) {
            if (list.recipeIds.contains(recipe.id)) {
                listers.add(list.userId);
            }
        }
        Map<String, Long> rechefers = rechefs.getOrDefault(recipe.id, Map.of());
        chefie.put("likes", "" + set(likes, recipe.id).size());
        chefie.put("favorites", "" + (set(favorites, recipe.id).size() + listers.size()));
        chefie.put("rechefs", "" + rechefers.size());
        chefie.put("comments", "" + comments.values().stream().filter(c -> c.recipeId.equals(recipe.id)).count());
        chefie.put("isLiked", flag(set(likes, recipe.id).contains(viewerId)));
        chefie.put("isFavorited", flag(set(favorites, recipe.id).contains(viewerId)));
        chefie.put("isRechefed", flag(rechefers.containsKey(viewerId)));
        chefie.put("isListed", flag(listers.contains(viewerId)));
        chefie.put("isRechef", flag(rechefer != null));
        chefie.put("recheferUsername", rechefer == null ? "" : rechefer);
        chefie.put("ingredients", recipe.ingredients);
        chefie.put("recipe", recipe.preparation);
        chefie.put("cuisine", recipe.cuisine);
        chefie.put("type", recipe.type);
        chefie.put("event", recipe.event);
        chefie.put("top_acc", owner.topAcc);
        chefie.put("bot_acc", owner.botAcc);
        return chefie;
    }

    private Map<String, String> userEntity(User user, String viewerId, boolean withSecrets) {
        Map<String, String> entity = usersEntity(user, viewerId);
        boolean self = user.id.equals(viewerId);
        int followers = 0, following = 0;
        for (List<String> follow : follows) {
            followers += follow.get(1).equals(user.id) ? 1 : 0;
            following += follow.get(0).equals(user.id) ? 1 : 0;
        }
        entity.put("password", withSecrets ? user.password : "");
        entity.put("email", self ? user.email : "");
        entity.put("name", user.name);
        entity.put("bio", user.bio);
        entity.put("dob", user.dob);
        entity.put("gender", user.gender);
        entity.put("cover", user.id);
        entity.put("chefies", "" + recipes.values().stream().filter(r -> r.userId.equals(user.id)).count());
        entity.put("followers", "" + followers);
        entity.put("following", "" + following);
        entity.put("top_acc", user.topAcc);
        entity.put("bot_acc", user.botAcc);
        return entity;
    }

    private Map<String, String> usersEntity(User user, String viewerId) {
        return entity("id", user.id, "username", user.username, "avatar", user.id,
                "isFollowing", flag(follows.contains(List.of(viewerId, user.id))));
    }

    /** A JSON object of strings, from its names and values in turn. */
    private static Map<String, String> entity(String... namesAndValues) {
        Map<String, String> entity = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            entity.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return entity;
    }

    private List<Map<String, String>> usersEntities(List<User> people, String viewerId) {
        List<Map<String, String>> entities = new ArrayList<>();
        for (User user : people) {
            entities.add(usersEntity(user, viewerId));
        }
        return entities;
    }

    private List<Map<String, String>> listsOf(String userId) {
        List<Map<String, String>> entities = new ArrayList<>();
        for (UserList list : lists.values()) {
            if (list.userId.equals(userId)) {
                entities.add(entity("id", list.id, "title", list.title));
            }
        }
        return entities;
    }

    private List<Recipe> newestFirst(java.util.Collection<Recipe> all) {
        List<Recipe> sorted = new ArrayList<>(all);
        sorted.sort(Comparator.comparingLong((Recipe recipe) -> recipe.date)
                .thenComparing(recipe -> Integer.parseInt(recipe.id)).reversed());
        return sorted;
    }

    private void notify(String toId, String fromId, String type, String recipeId) {
        if (toId.equals(fromId)) {
            return;
        }
        Notification note = new Notification();
        note.toId = toId;
        note.fromId = fromId;
        note.type = type;
        note.recipeId = recipeId;
        note.date = now();
        notifications.add(note);
    }

    private User auth(String id, String password) {
        User user = users.get(id);
        return user != null && user.password.equals(password) ? user : null;
    }

    private User userNamed(String username) {
        for (User user : users.values()) {
            if (user.username.equalsIgnoreCase(username)) {
                return user;
            }
        }
        return null;
    }

    private User userWithEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private static Set<String> set(Map<String, Set<String>> sets, String recipeId) {
        return sets.computeIfAbsent(recipeId, id -> new LinkedHashSet<>());
    }

    private String nextId() {
        return "" + ++lastId;
    }

    private long now() {
        return clock.millis();
    }

    private static String flag(boolean on) {
        return on ? "1" : "0";
    }

    /** Dates travel as yyyy-MM-dd HH:mm:ss in GMT+3, as the app reads them. */
    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+3"));
        return format;
    }

    public static String format(long date) {
        return dateFormat().format(date);
    }

    private static long parse(String date) {
        try {
            return dateFormat().parse(date).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + date);
        }
    }

    /** A segment that is no Base64, such as searchRecipe's flags, stays as it is. */
    private static String decode(String segment) {
        try {
            return new String(Base64.getMimeDecoder().decode(segment), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return segment;
        }
    }

    private Answer json(Object value) {
        return text(gson.toJson(value));
    }

    private static Answer text(String body) {
        return new Answer(200, body);
    }
}
