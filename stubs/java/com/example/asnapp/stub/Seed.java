// Stand-in for the app's backend (tests and the start command): loads stubs/data/seed.json.
//
// Seeded sign-ins (none is an admin unless named in -Dasn.stub.admins):
//   alice / alice123   Alice Kahale   (public account)
//   bob   / bob123     Bob Nakamura   (public account)
//   kai   / kai123     Kai Mahoe      (private account: hidden from member search)
// Groups: "Hilo Makers" (public, East Hawaii; alice, bob, kai; bob is a manager),
//         "Kona Gardeners" (public, West Hawaii; bob),
//         "Ohana Circle" (private, password "ohana2024"; alice, kai).
// Posts of all six types by alice and bob in "Hilo Makers", one in each other group.
package com.example.asnapp.stub;

import static com.example.asnapp.stub.Store.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

final class Seed {
    static void load(Store st, JsonObject seed) {
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("members")) {
            JsonObject o = e.getAsJsonObject();
            Member m = new Member();
            m.id = st.nextId++;
            m.username = s(o, "username");
            m.password = s(o, "password");
            m.name = s(o, "name");
            m.email = s(o, "email");
            if (o.has("visibility")) m.visibility = s(o, "visibility");
            for (String c : CATS) m.tags.put(c, list(o.get(c)));
            st.members.put(m.id, m);
        }
        for (JsonElement e : seed.getAsJsonArray("groups")) {
            JsonObject o = e.getAsJsonObject();
            Group g = new Group();
            g.id = st.nextId++;
            g.name = s(o, "name");
            g.description = s(o, "description");
            g.region = s(o, "region");
            g.password = o.has("password") ? s(o, "password") : null;
            g.isPrivate = g.password != null;
            g.creatorId = st.member(s(o, "creator")).id;
            g.roles.put(g.creatorId, "creator");
            for (String u : list(o.get("members"))) g.roles.putIfAbsent(st.member(u).id, "member");
            for (String u : list(o.get("managers"))) g.roles.put(st.member(u).id, "manager");
            st.groups.put(g.id, g);
        }
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            JsonObject o = e.getAsJsonObject();
            Post p = new Post();
            p.id = st.nextId++;
            p.type = s(o, "type");
            p.groupId = st.group(s(o, "group")).id;
            p.creatorId = st.member(s(o, "by")).id;
            p.title = s(o, "title");
            p.description = s(o, "description");
            p.created = now - o.get("hoursAgo").getAsLong() * 3_600_000L;
            for (String c : CATS) p.tags.put(c, list(o.get(c)));
            for (String k : new String[] {"notes", "benefitWho", "location", "date", "deadline"}) {
                if (o.has(k)) p.extra.put(k, s(o, k));
            }
            if (o.has("lat")) p.lat = o.get("lat").getAsDouble();
            if (o.has("lng")) p.lng = o.get("lng").getAsDouble();
            p.options = list(o.get("options"));
            st.posts.put(p.id, p);
            // comments: {by, text}; thread messages: {by, text, reply: index of an earlier message}
            int minutes = 1;
            for (String kind : new String[] {"comments", "messages"}) {
                if (!o.has(kind)) continue;
                List<Integer> ids = new ArrayList<>();
                for (JsonElement ce : o.getAsJsonArray(kind)) {
                    JsonObject co = ce.getAsJsonObject();
                    int parent = co.has("reply") ? ids.get(co.get("reply").getAsInt()) : 0;
                    Comment c = st.addComment(p, st.member(s(co, "by")), parent,
                            kind.equals("comments") ? "comment" : "thread_message", s(co, "text"));
                    c.created = p.created + 60_000L * minutes++;
                    ids.add(c.id);
                }
            }
        }
    }

    private static String s(JsonObject o, String key) {
        return o.get(key).getAsString();
    }
}
