// Stand-in for the app's backend (tests and the start command): the in-memory state and its JSON views.
package com.example.asnapp.stub;

import com.google.gson.*;
import java.io.IOException;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

/** All state of the stand-in. Every access happens while holding this object's lock. */
final class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final List<String> CATS = List.of("skills", "resources", "knowledge", "interests");
    static long clock; // orders "recently opened" groups

    static final class Member {
        int id;
        String username, password, name, email, visibility = "public";
        Map<String, List<String>> tags = new HashMap<>();
        Set<Integer> blocked = new LinkedHashSet<>();
        Map<Integer, Long> touched = new HashMap<>(); // group id -> last opened
        int lastGroup; // the group last used, for requests that name none

        void touch(Group g) {
            touched.put(g.id, ++clock);
            lastGroup = g.id;
        }
    }

    static final class Group {
        int id, creatorId;
        String name, description, region, password;
        boolean isPrivate;
        Map<Integer, String> roles = new LinkedHashMap<>(); // member id -> creator | manager | member
    }

    static final class Post {
        int id, groupId, creatorId;
        String type, title, description;
        long created;
        Map<String, List<String>> tags = new HashMap<>();
        Map<String, String> extra = new HashMap<>(); // notes, benefitWho, location, date, deadline
        Double lat, lng;
        List<String> options = new ArrayList<>();
        Map<Integer, String> votes = new LinkedHashMap<>();
        Set<Integer> likes = new HashSet<>();
    }

    /** A comment (source "comment") or a thread message (source "thread_message"). */
    static final class Comment {
        int id, postId, authorId, parentId;
        String source, text;
        long created;
        Set<Integer> likes = new HashSet<>();
    }

    static final class Conversation {
        int id;
        List<Integer> people = new ArrayList<>();
        Set<Integer> hidden = new HashSet<>();
        List<Dm> messages = new ArrayList<>();
    }

    static final class Dm {
        int id, senderId;
        String body;
        long created;
        Set<Integer> likes = new HashSet<>();
    }

    final JsonObject appConfig;
    final JsonObject options;
    final String terms;
    final JsonArray regions;
    int nextId = 1;
    final Map<Integer, Member> members = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<Integer, Group> groups = new LinkedHashMap<>();
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    final Map<Integer, Comment> comments = new LinkedHashMap<>();
    final Map<Integer, Conversation> convs = new LinkedHashMap<>();
    final List<Map<String, Object>> reports = new ArrayList<>(), contacts = new ArrayList<>();
    final List<Map<String, Object>> suggestions = new ArrayList<>(), adminItems = new ArrayList<>();
    final Map<String, Boolean> adminSettings = new LinkedHashMap<>();

    Store(Path dir) throws IOException {
        appConfig = read(dir.resolve("appconfig.json"));
        options = read(dir.resolve("options.json"));
        terms = Files.readString(dir.resolve("terms.txt"));
        for (String k : List.of("newUsers", "contactSubmissions", "profanity", "spam", "reports")) {
            adminSettings.put(k, true);
        }
        JsonObject seed = read(dir.resolve("seed.json"));
        regions = seed.getAsJsonArray("regions");
        Seed.load(this, seed);
    }

    static JsonObject read(Path p) throws IOException {
        return JsonParser.parseString(Files.readString(p)).getAsJsonObject();
    }

    // --- small helpers ---------------------------------------------------

    static String ts(long millis) {
        return TS.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    static List<String> csv(String s) {
        List<String> out = new ArrayList<>();
        if (s != null) for (String p : s.split(",")) if (!p.isBlank()) out.add(p.trim());
        return out;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static boolean hasTag(List<String> list, String tag) {
        return list.stream().anyMatch(t -> t.equalsIgnoreCase(tag));
    }

    Member member(String username) {
        for (Member m : members.values()) if (m.username.equalsIgnoreCase(username.trim())) return m;
        return null;
    }

    Group group(String name) {
        if (name == null) return null;
        for (Group g : groups.values()) if (g.name.equalsIgnoreCase(name.trim())) return g;
        return null;
    }

    String nameOf(int id) {
        Member m = members.get(id);
        return m == null ? "Former member" : (m.name == null || m.name.isBlank() ? m.username : m.name);
    }

    boolean blockedEither(int a, int b) {
        Member x = members.get(a), y = members.get(b);
        return (x != null && x.blocked.contains(b)) || (y != null && y.blocked.contains(a));
    }

    boolean canRead(Group g, Member me) {
        return !g.isPrivate || g.roles.containsKey(me.id);
    }

    boolean canManage(Group g, Member me) {
        return g.creatorId == me.id || "manager".equals(g.roles.get(me.id));
    }

    static boolean isAdmin(Member m) {
        for (String a : System.getProperty("asn.stub.admins", "").split(",")) {
            if (!a.isBlank() && a.trim().equalsIgnoreCase(m.username)) return true;
        }
        return false;
    }

    /** Records an admin notification while its setting is on. */
    void adminEvent(String setting, String type, String title, String body, String actor, Object reportId) {
        if (!adminSettings.getOrDefault(setting, true)) return;
        adminItems.add(0, map("id", String.valueOf(nextId++), "type", type, "title", title, "body", body,
                "actorName", actor, "reportId", reportId == null ? null : reportId.toString(),
                "details", reportId == null ? null : "reportId=" + reportId, "timestamp", ts(System.currentTimeMillis())));
    }

    // --- JSON views --------------------------------------------------------

    Map<String, Object> summary(Member m) {
        return map("userId", m.id, "username", m.username, "name", m.name, "displayName", nameOf(m.id));
    }

    long postCount(Group g) {
        return posts.values().stream().filter(p -> p.groupId == g.id).count();
    }

    /** One shape read by ASNGroup, MyGroup and UserGroupEntry alike. */
    Map<String, Object> groupJson(Group g, Member me) {
        List<Object> people = new ArrayList<>();
        for (int id : g.roles.keySet()) if (members.containsKey(id)) people.add(summary(members.get(id)));
        Map<String, Object> o = map("groupName", g.name, "name", g.name, "description", g.description,
                "regionName", g.region, "groupType", g.isPrivate ? "private" : "public", "creatorId", g.creatorId,
                "creatorName", nameOf(g.creatorId), "postCount", postCount(g), "memberCount", people.size(),
                "members", people);
        if (me != null) {
            o.put("role", g.creatorId == me.id ? "creator" : g.roles.get(me.id));
            o.put("canManage", canManage(g, me));
        }
        return o;
    }

    /** The caller's groups, most recently opened first. */
    List<Object> myGroups(Member me) {
        List<Group> list = new ArrayList<>();
        for (Group g : groups.values()) if (g.roles.containsKey(me.id)) list.add(g);
        list.sort(Comparator.comparingLong((Group g) -> -me.touched.getOrDefault(g.id, 0L))
                .thenComparing(g -> g.name.toLowerCase()));
        List<Object> out = new ArrayList<>();
        for (Group g : list) out.add(groupJson(g, me));
        return out;
    }

    /** A feed item, in the keys Post.from reads. */
    Map<String, Object> postJson(Post p, Member me) {
        Map<String, Object> o = map("ID", p.id, "type", p.type, "Title", p.title, "Description", p.description,
                "CreatorName", nameOf(p.creatorId), "CreatorID", p.creatorId, "Group", groups.get(p.groupId).name,
                "Timestamp", ts(p.created), "Likes", p.likes.size(), "likedByUser", p.likes.contains(me.id),
                "Location", p.extra.get("location"), "Date", p.extra.get("date"), "Latitude", p.lat,
                "Longitude", p.lng);
        for (String c : CATS) o.put("Helpful" + cap(c), p.tags.getOrDefault(c, List.of()));
        return o;
    }

    static String cap(String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /** A comment with its replies nested under it. */
    Map<String, Object> commentJson(Comment c, Member me) {
        List<Object> replies = new ArrayList<>();
        for (Comment r : comments.values()) if (r.parentId == c.id) replies.add(commentJson(r, me));
        return map("commentId", c.id, "author", nameOf(c.authorId), "authorId", c.authorId, "text", c.text,
                "timestamp", ts(c.created), "likes", c.likes.size(), "likedByUser", c.likes.contains(me.id),
                "replies", replies);
    }

    /** One flat thread message; parentMessageId is left out for a root message. */
    Map<String, Object> messageJson(Comment c, Member me) {
        return map("id", c.id, "author", nameOf(c.authorId), "authorId", c.authorId, "text", c.text,
                "timestamp", ts(c.created), "parentMessageId", c.parentId == 0 ? null : c.parentId,
                "likes", c.likes.size(), "likedByUser", c.likes.contains(me.id));
    }

    Comment addComment(Post p, Member me, int parent, String source, String text) {
        Comment c = new Comment();
        c.id = nextId++;
        c.postId = p.id;
        c.authorId = me.id;
        c.parentId = parent;
        c.source = source;
        c.text = text;
        c.created = System.currentTimeMillis();
        comments.put(c.id, c);
        return c;
    }

    /** A post's top-level comments, replies nested. */
    List<Object> topComments(Post p, Member me) {
        List<Object> out = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (c.postId == p.id && c.parentId == 0 && c.source.equals("comment")) out.add(commentJson(c, me));
        }
        return out;
    }

    /** Drops a post with its comments and thread messages. */
    void deletePost(Post p) {
        posts.remove(p.id);
        comments.values().removeIf(c -> c.postId == p.id);
    }

    /** Drops a comment and, recursively, its replies. */
    void deleteComment(Comment c) {
        comments.remove(c.id);
        for (Comment r : new ArrayList<>(comments.values())) if (r.parentId == c.id) deleteComment(r);
    }

    static List<String> list(JsonElement e) {
        if (e == null || e.isJsonNull()) return new ArrayList<>();
        if (e.isJsonPrimitive()) return csv(e.getAsString());
        List<String> out = new ArrayList<>();
        for (JsonElement x : e.getAsJsonArray()) if (!x.getAsString().isBlank()) out.add(x.getAsString().trim());
        return out;
    }
}
