// Stand-in for the app's backend (tests and the start command): sessions, accounts, config, option lists.
package com.example.asnapp.stub;

import static com.example.asnapp.stub.Store.*;

import com.google.gson.JsonElement;
import java.util.*;

final class AccountRoutes {
    static void register(StubBackend b) {
        Store st = b.store;

        // --- sessions ---
        b.post("/login", r -> {
            Member m = st.member(r.t("username"));
            Fail.unless(m != null && m.password.equals(r.s("password")), 401, "Invalid username or password.");
            String sid = UUID.randomUUID().toString();
            st.sessions.put(sid, m.id);
            r.setCookie("sessionId=" + sid + "; Path=/; HttpOnly");
            return map("success", true, "userId", m.id, "username", m.username);
        });
        b.get("/sessionstatus", r -> r.me == null ? map("authenticated", false)
                : map("authenticated", true, "userId", r.me.id, "username", r.me.username));
        b.post("/signout", r -> {
            st.sessions.remove(r.cookie("sessionId"));
            r.setCookie("sessionId=; Path=/; Max-Age=0");
            return map("success", true);
        });

        // --- accounts ---
        b.post("/newuserprofile", r -> {
            String username = r.need("username", "Username"), password = r.s("password");
            Fail.unless(!password.isEmpty(), 400, "Password is required.");
            String name = r.need("name", "Name"), email = r.need("email", "Email");
            Fail.unless(r.flag("ageConfirmed"), 400, "Please confirm your age.");
            Fail.unless(st.member(username) == null, 409, "That username is taken.");
            Member m = new Member();
            m.id = st.nextId++;
            m.username = username;
            m.password = password;
            m.name = name;
            m.email = email;
            for (String c : CATS) m.tags.put(c, r.list(c));
            st.members.put(m.id, m);
            st.adminEvent("newUsers", "new_user", "New member", username + " created an account.", username, null);
            return map("success", true, "userId", m.id);
        });
        b.get("/profileinfo", r -> profile(r.me));
        b.post("/updateaccount", r -> {
            Member me = r.me;
            if (r.has("currentPassword")) {
                Fail.unless(me.password.equals(r.s("currentPassword")), 403, "Current password is incorrect.");
            }
            String username = r.t("username");
            if (!username.isEmpty() && !username.equalsIgnoreCase(me.username)) {
                Fail.unless(st.member(username) == null, 409, "That username is taken.");
            }
            if (!username.isEmpty()) me.username = username;
            if (!r.t("name").isEmpty()) me.name = r.t("name");
            if (!r.t("email").isEmpty()) me.email = r.t("email");
            for (String c : CATS) if (r.has(c)) me.tags.put(c, r.list(c));
            return profile(me);
        });
        b.post("/changepassword", r -> {
            Fail.unless(r.me.password.equals(r.s("currentPassword")), 403, "Current password is incorrect.");
            Fail.unless(!r.s("newPassword").isEmpty(), 400, "New password is required.");
            r.me.password = r.s("newPassword");
            return map("success", true);
        });
        b.post("/deleteaccount", r -> {
            Member me = r.me;
            Fail.unless(me.password.equals(r.s("password")), 403, "Password is incorrect.");
            st.members.remove(me.id);
            st.sessions.values().removeIf(id -> id == me.id);
            for (Group g : st.groups.values()) g.roles.remove(me.id);
            for (Member m : st.members.values()) m.blocked.remove(me.id);
            for (Post p : new ArrayList<>(st.posts.values())) if (p.creatorId == me.id) st.deletePost(p);
            for (Comment c : new ArrayList<>(st.comments.values())) {
                if (c.authorId == me.id && st.comments.containsKey(c.id)) st.deleteComment(c);
            }
            r.setCookie("sessionId=; Path=/; Max-Age=0");
            return map("success", true);
        });
        b.get("/userprivacy", r -> map("visibility", r.me.visibility));
        b.post("/userprivacy", r -> {
            String v = r.t("visibility").toLowerCase();
            Fail.unless(v.equals("public") || v.equals("private"), 400, "Visibility must be public or private.");
            r.me.visibility = v;
            return map("visibility", v);
        });
        b.get("/usersearch", r -> {
            String q = r.t("q").toLowerCase();
            List<Object> users = new ArrayList<>();
            for (Member m : st.members.values()) {
                if (m.id == r.me.id || m.visibility.equals("private") || st.blockedEither(m.id, r.me.id)) continue;
                boolean shares = st.groups.values().stream()
                        .anyMatch(g -> g.roles.containsKey(m.id) && g.roles.containsKey(r.me.id));
                boolean hit = m.username.toLowerCase().contains(q) || (m.name != null && m.name.toLowerCase().contains(q));
                if (shares && hit) users.add(st.summary(m));
            }
            return map("users", users);
        });
        b.get("/blockedusers", r -> blocked(st, r.me));
        b.post("/blockuser", r -> {
            Member other = st.members.get(r.id("userId"));
            Fail.unless(other != null, 404, "Member not found.");
            Fail.unless(other.id != r.me.id, 400, "You can't block yourself.");
            if (r.flag("blocked") || !r.has("blocked")) r.me.blocked.add(other.id);
            else r.me.blocked.remove(other.id);
            return blocked(st, r.me);
        });

        // --- config, option lists, terms, app link ---
        b.get("/mobile/appconfig", r -> st.appConfig);
        for (String cat : CATS) b.get("/" + cat, r -> optionList(st, cat));
        b.get("/termsofservice", r -> map("agreement", st.terms));
        b.get("/appversionlink", r -> {
            String url = System.getProperty("asn.stub.appVersionLink", "").trim();
            return map("hasLink", !url.isEmpty(), "url", url);
        });

        // --- AI suggestions (word matching against the option lists) ---
        b.post("/ai/post-connector-suggestions", r -> {
            Map<String, Integer> want = new LinkedHashMap<>();
            int n = r.has("suggestionAmount") ? r.id("suggestionAmount") : 5;
            for (String c : r.list("types")) want.put(c.toLowerCase(), n);
            return suggest(st, r.s("title") + " " + r.s("description"), want);
        });
        b.post("/ai/profile-suggestions", r -> {
            Map<String, Integer> want = new LinkedHashMap<>();
            JsonElement counts = r.body.get("suggestionCounts");
            if (counts != null && counts.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : counts.getAsJsonObject().entrySet()) {
                    want.put(e.getKey().toLowerCase(), e.getValue().getAsInt());
                }
            }
            String text = r.s("background") + " " + r.s("availability") + " " + r.s("knowledge") + " "
                    + r.s("profileInterests");
            return suggest(st, text, want);
        });
    }

    static Map<String, Object> profile(Member m) {
        Map<String, Object> o = map("id", m.id, "username", m.username, "name", m.name, "email", m.email,
                "accountVisibility", m.visibility);
        for (String c : CATS) o.put(c, m.tags.getOrDefault(c, List.of()));
        return o;
    }

    static Map<String, Object> blocked(Store st, Member me) {
        List<Object> users = new ArrayList<>();
        for (int id : me.blocked) if (st.members.containsKey(id)) users.add(st.summary(st.members.get(id)));
        return map("users", users);
    }

    /** The file's options, then the tags members used in profiles and posts (sorted). */
    static List<String> optionList(Store st, String cat) {
        Map<String, String> seen = new LinkedHashMap<>();
        for (String o : list(st.options.get(cat))) seen.putIfAbsent(o.toLowerCase(), o);
        TreeMap<String, String> used = new TreeMap<>();
        for (Member m : st.members.values()) for (String t : m.tags.getOrDefault(cat, List.of())) used.put(t.toLowerCase(), t);
        for (Post p : st.posts.values()) for (String t : p.tags.getOrDefault(cat, List.of())) used.put(t.toLowerCase(), t);
        used.forEach(seen::putIfAbsent);
        return new ArrayList<>(seen.values());
    }

    /**
     * For each asked category, up to the asked amount of options all of whose words (3+ letters,
     * minus "and"/"the"/"for") occur as words in the text, case-insensitively.
     */
    static Map<String, Object> suggest(Store st, String text, Map<String, Integer> want) {
        Set<String> words = new HashSet<>(Arrays.asList(text.toLowerCase().split("[^\\p{L}\\p{N}]+")));
        Map<String, Object> out = new LinkedHashMap<>();
        for (String cat : CATS) {
            List<String> picked = new ArrayList<>();
            int n = want.getOrDefault(cat, 0);
            for (String opt : optionList(st, cat)) {
                if (picked.size() >= n) break;
                List<String> optionWords = new ArrayList<>();
                for (String w : opt.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
                    if (w.length() >= 3 && !Set.of("and", "the", "for").contains(w)) optionWords.add(w);
                }
                if (!optionWords.isEmpty() && words.containsAll(optionWords)) picked.add(opt);
            }
            out.put(cat, picked);
        }
        return out;
    }
}
