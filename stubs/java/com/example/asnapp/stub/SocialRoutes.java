// Stand-in for the app's backend (tests and the start command): direct messages, match notifications,
// admin notifications, reports, contact and suggestions.
package com.example.asnapp.stub;

import static com.example.asnapp.stub.Store.*;

import java.util.*;

final class SocialRoutes {
    static void register(StubBackend b) {
        Store st = b.store;

        // --- direct messages ---
        b.get("/directconversations", r -> conversations(st, r.me));
        b.get("/directmessages", r -> messages(st, conversation(r, r.id("conversationId")), r.me));
        b.post("/senddirectmessage", r -> {
            String text = r.t("message");
            Fail.unless(!text.isEmpty(), 400, "Message text is required.");
            Conversation c;
            if (r.id("conversationId") != 0) {
                c = conversation(r, r.id("conversationId"));
                checkBlocks(st, c.people, r.me);
            } else {
                Set<Integer> people = new TreeSet<>();
                if (r.id("recipientId") != 0) people.add(r.id("recipientId"));
                for (String id : r.list("recipientIds")) people.add(id.matches("\\d{1,9}") ? Integer.parseInt(id) : -1);
                people.remove(r.me.id);
                Fail.unless(!people.isEmpty(), 400, "Choose a recipient.");
                for (int id : people) Fail.unless(st.members.containsKey(id), 404, "Member not found.");
                checkBlocks(st, people, r.me);
                people.add(r.me.id);
                c = st.convs.values().stream().filter(x -> new TreeSet<>(x.people).equals(people)).findFirst().orElse(null);
                if (c == null) {
                    c = new Conversation();
                    c.id = st.nextId++;
                    c.people.addAll(people);
                    st.convs.put(c.id, c);
                }
            }
            Dm m = new Dm();
            m.id = st.nextId++;
            m.senderId = r.me.id;
            m.body = text;
            m.created = System.currentTimeMillis();
            c.messages.add(m);
            c.hidden.clear();
            return map("conversationId", String.valueOf(c.id), "messageId", m.id);
        });
        b.post("/likedirectmessage", r -> {
            Conversation c = byMessage(r);
            Set<Integer> likes = dm(c, r.id("messageId")).likes;
            if (!likes.remove(r.me.id)) likes.add(r.me.id);
            return messages(st, c, r.me);
        });
        b.post("/deletedirectmessage", r -> {
            Conversation c = byMessage(r);
            Dm m = dm(c, r.id("messageId"));
            Fail.unless(m.senderId == r.me.id, 403, "You can only delete your own messages.");
            c.messages.remove(m);
            return messages(st, c, r.me);
        });
        b.post("/deletedirectconversation", r -> {
            conversation(r, r.id("conversationId")).hidden.add(r.me.id);
            return conversations(st, r.me);
        });

        // --- match notifications ---
        b.get("/notifications", r -> {
            List<Object> out = new ArrayList<>();
            for (Group g : st.groups.values()) {
                if (!g.roles.containsKey(r.me.id)) continue;
                List<Object> reqs = new ArrayList<>(), collabs = new ArrayList<>();
                for (Post p : st.posts.values()) {
                    if (p.groupId != g.id || p.creatorId == r.me.id) continue;
                    boolean req = p.type.equals("request");
                    if (!req && !p.type.equals("collaborations")) continue;
                    String keyPrefix = req ? "Request" : "Collab";
                    Map<String, Object> o = map(keyPrefix + "ID", p.id, "CreatorID", p.creatorId, keyPrefix + "Title", p.title,
                            keyPrefix + "Description", p.description);
                    boolean any = false;
                    for (String cat : CATS) {
                        List<String> mine = r.me.tags.getOrDefault(cat, List.of()), hit = new ArrayList<>();
                        for (String t : p.tags.getOrDefault(cat, List.of())) if (hasTag(mine, t)) hit.add(t);
                        o.put("Matched" + cap(cat), hit);
                        any |= !hit.isEmpty();
                    }
                    if (any) (req ? reqs : collabs).add(o);
                }
                out.add(map("groupName", g.name, "matchCount", reqs.size() + collabs.size(),
                        "serviceRequests", reqs, "collaborations", collabs));
            }
            return map("myGroups", out);
        });

        // --- admin notifications ---
        b.get("/adminnotificationsettings", r -> isAdmin(r.me)
                ? map("isAdmin", true, "settings", st.adminSettings) : map("isAdmin", false));
        b.post("/adminnotificationsettings", r -> {
            Fail.unless(isAdmin(r.me), 403, "Only admins can change these settings.");
            for (String k : st.adminSettings.keySet()) if (r.has(k)) st.adminSettings.put(k, r.flag(k));
            return map("isAdmin", true, "settings", st.adminSettings);
        });
        b.get("/adminnotifications", r -> isAdmin(r.me)
                ? map("isAdmin", true, "items", st.adminItems) : map("isAdmin", false, "items", List.of()));

        // --- reports, contact, suggestions ---
        b.post("/reportcontent", r -> {
            int id = st.nextId++;
            Map<String, Object> rep = map("reportId", id, "contentType", r.need("contentType", "Content type"),
                    "contentId", r.need("contentId", "Content id"), "title", r.t("title"), "reason", r.t("reason"),
                    "notes", r.t("notes"), "context", r.t("context"), "reportedUserId", r.t("reportedUserId"),
                    "reportedUserName", r.t("reportedUserName"), "groupName", r.t("groupName"),
                    "reporterId", r.me.id, "createdAt", ts(System.currentTimeMillis()));
            st.reports.add(rep);
            st.adminEvent("reports", "content_report", "Content reported",
                    r.me.username + " reported " + rep.get("contentType") + " \"" + r.t("title") + "\": " + r.t("reason"),
                    r.me.username, id);
            return map("success", true, "reportId", id);
        });
        b.post("/contactsubmission", r -> {
            String msg = r.need("message", "Message");
            st.contacts.add(map("name", r.t("name"), "email", r.t("email"), "message", msg, "userId", r.me.id));
            st.adminEvent("contactSubmissions", "contact_submission", "Contact message",
                    r.t("name") + " <" + r.t("email") + ">: " + msg, r.t("name"), null);
            return map("success", true);
        });
        b.get("/suggestions", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> s : st.suggestions) {
                if (isAdmin(r.me) || s.get("authorId").equals(r.me.id)) out.add(s);
            }
            return map("suggestions", out);
        });
        b.post("/suggestions", r -> {
            Map<String, Object> s = map("id", String.valueOf(st.nextId++), "authorId", r.me.id,
                    "authorName", st.nameOf(r.me.id), "category", r.t("category"), "title", r.need("title", "Title"),
                    "message", r.need("message", "Message"), "status", "open",
                    "createdAt", ts(System.currentTimeMillis()));
            st.suggestions.add(0, s);
            return s;
        });
    }

    /** Refuses a message to anyone who blocked the sender or whom the sender blocked. */
    static void checkBlocks(Store st, Collection<Integer> people, Member me) {
        for (int id : people) Fail.unless(id == me.id || !st.blockedEither(id, me.id), 403, "You can't message this member.");
    }

    static Conversation conversation(Req r, int id) {
        Conversation c = r.st.convs.get(id);
        Fail.unless(c != null && c.people.contains(r.me.id), 404, "Conversation not found.");
        return c;
    }

    static Conversation byMessage(Req r) {
        int id = r.id("messageId");
        for (Conversation c : r.st.convs.values()) {
            if (c.people.contains(r.me.id) && c.messages.stream().anyMatch(m -> m.id == id)) return c;
        }
        throw new Fail(404, "Message not found.");
    }

    static Dm dm(Conversation c, int id) {
        return c.messages.stream().filter(m -> m.id == id).findFirst().orElseThrow();
    }

    static Map<String, Object> messages(Store st, Conversation c, Member me) {
        List<Object> out = new ArrayList<>();
        for (Dm m : c.messages) {
            out.add(map("id", m.id, "conversationId", String.valueOf(c.id), "senderId", String.valueOf(m.senderId),
                    "senderName", st.nameOf(m.senderId), "body", m.body, "createdAt", ts(m.created),
                    "likes", m.likes.size(), "likedByUser", m.likes.contains(me.id)));
        }
        return map("conversationId", String.valueOf(c.id), "messages", out);
    }

    /** The caller's conversations (not dropped by them), latest activity first. */
    static Map<String, Object> conversations(Store st, Member me) {
        List<Conversation> list = new ArrayList<>();
        for (Conversation c : st.convs.values()) if (c.people.contains(me.id) && !c.hidden.contains(me.id)) list.add(c);
        list.sort(Comparator.comparingLong(c -> -last(c).created));
        List<Object> out = new ArrayList<>();
        for (Conversation c : list) {
            List<Object> others = new ArrayList<>();
            for (int id : c.people) if (id != me.id && st.members.containsKey(id)) others.add(st.summary(st.members.get(id)));
            Map<String, Object> o = map("conversationId", String.valueOf(c.id), "participants", others,
                    "lastMessage", last(c).body, "lastMessageAt", last(c).body == null ? null : ts(last(c).created));
            if (!others.isEmpty()) {
                Map<?, ?> first = (Map<?, ?>) others.get(0);
                o.put("otherUserId", String.valueOf(first.get("userId")));
                o.put("otherUsername", first.get("username"));
                o.put("otherName", first.get("name"));
            }
            out.add(o);
        }
        return map("conversations", out);
    }

    /** The latest message, or an empty one. */
    static Dm last(Conversation c) {
        return c.messages.isEmpty() ? new Dm() : c.messages.get(c.messages.size() - 1);
    }
}
