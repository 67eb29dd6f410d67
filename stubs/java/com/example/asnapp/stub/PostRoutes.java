// Stand-in for the app's backend (tests and the start command): posts, feeds, comments, likes, votes.
//
// postType values (/updatepost, /deletepost, /addlike, /newcomment) are the PostType keys:
//   request, collaborations, event, giveaway, voting, thread
// Aliases also accepted: the feed paths (requests, events, giveaways, votingboards, messagethreads),
// collaboration, vote, voting_board, message_thread, service_request. Comment likes use postType
// "comment", thread-message likes "thread_message".
package com.example.asnapp.stub;

import static com.example.asnapp.stub.Store.*;

import java.time.LocalDate;
import java.util.*;
import java.util.function.Consumer;
import java.util.function.Predicate;

final class PostRoutes {
    /** Type key, feed path, detail path, detail id key, label. */
    static final String[][] TYPES = {
        {"request", "requests", "requestinfo", "requestId", "Request"},
        {"collaborations", "collaborations", "collabinfo", "collabId", "Collaboration"},
        {"event", "events", "eventinfo", "eventId", "Event"},
        {"giveaway", "giveaways", "giveawayinfo", "giveawayId", "Giveaway"},
        {"voting", "votingboards", "voteinfo", "boardId", "Voting Board"},
        {"thread", "messagethreads", "messagethreadinfo", "threadId", "Message Thread"}};

    static String[] info(String type) {
        for (String[] t : TYPES) if (t[0].equals(type)) return t;
        throw new IllegalArgumentException(type);
    }

    static String type(String raw) {
        return switch (raw.trim().toLowerCase()) {
            case "request", "requests", "service_request" -> "request";
            case "collaborations", "collaboration", "collab" -> "collaborations";
            case "event", "events" -> "event";
            case "giveaway", "giveaways" -> "giveaway";
            case "voting", "vote", "votingboard", "votingboards", "voting_board" -> "voting";
            case "thread", "threads", "messagethread", "messagethreads", "message_thread" -> "thread";
            default -> throw new Fail(400, "Unknown post type: " + raw);
        };
    }

    static void register(StubBackend b) {
        Store st = b.store;

        // Create, with each type's key names from ApiClient.
        b.post("/newrequest", r -> create(r, "request", "requestTitle", "description", "helpful",
                p -> p.extra.put("notes", r.t("additionalNotes"))));
        b.post("/newcollaboration", r -> create(r, "collaborations", "Title", "Description", "",
                p -> p.extra.put("benefitWho", r.t("benefitWho"))));
        b.post("/newevent", r -> create(r, "event", "eventTitle", "eventDescription", "helpful", p -> {
            p.extra.put("location", r.t("eventLocation"));
            p.extra.put("date", r.t("eventTime"));
            coords(r, p, "eventLatitude", "eventLongitude");
        }));
        b.post("/newgiveaway", r -> create(r, "giveaway", "giveawayItem", "giveawayDescription", "helpful", p -> {
            p.extra.put("location", r.t("giveawayLocation"));
            coords(r, p, "giveawayLatitude", "giveawayLongitude");
        }));
        b.post("/newvotingboard", r -> create(r, "voting", "voteTitle", "voteDescription", "helpful", p -> {
            p.options = new ArrayList<>(new LinkedHashSet<>(r.list("voteOptions")));
            Fail.unless(p.options.size() >= 2, 400, "A voting board needs at least two options.");
            if (r.has("voteDeadline")) p.extra.put("deadline", r.t("voteDeadline"));
        }));
        b.post("/newmessagethread", r -> create(r, "thread", "threadTitle", "threadDescription", "helpful", p -> {
            if (!r.t("openingMessage").isEmpty()) st.addComment(p, r.me, 0, "thread_message", r.t("openingMessage"));
        }));

        // Feeds (bare arrays, newest first) and details.
        for (String[] t : TYPES) {
            b.get("/" + t[1], r -> {
                Group g = r.group();
                return page(r, p -> p.groupId == g.id && p.type.equals(t[0]));
            });
            b.get("/" + t[2], r -> detail(r, find(r, "id", t[0])));
        }
        b.get("/userposts", r -> {
            Group g = r.t("group").isEmpty() ? null : r.group();
            return page(r, p -> p.creatorId == r.me.id && (g == null || p.groupId == g.id));
        });
        b.get("/loadcollabcomments", r -> map("comments", st.topComments(find(r, "collabId", "collaborations"), r.me)));

        // Edit and delete: the creator only.
        b.post("/updatepost", r -> {
            Post p = own(r);
            p.title = r.need("title", "Title");
            p.description = r.t("description");
            if (r.has("eventDate")) p.extra.put("date", r.t("eventDate"));
            if (r.has("eventLocation")) p.extra.put("location", r.t("eventLocation"));
            coords(r, p, "eventLatitude", "eventLongitude");
            return st.postJson(p, r.me);
        });
        b.post("/deletepost", r -> {
            st.deletePost(own(r));
            return map("success", true);
        });

        // Likes toggle, for posts, comments and thread messages alike.
        b.post("/addlike", r -> {
            String pt = r.t("postType").toLowerCase();
            Set<Integer> likes;
            if (pt.equals("comment") || pt.equals("thread_message")) {
                Comment c = st.comments.get(r.id("commentId"));
                Fail.unless(c != null && c.source.equals(pt), 404, "Comment not found.");
                readable(r, st.posts.get(c.postId));
                likes = c.likes;
            } else {
                likes = find(r, "postId", type(pt)).likes;
            }
            if (!likes.remove(r.me.id)) likes.add(r.me.id);
            return map("likes", likes.size(), "likedByUser", likes.contains(r.me.id));
        });

        // Comments: `collabId` + `text`, or `postId` + `postType` + `content`.
        b.post("/newcomment", r -> {
            boolean collab = r.has("collabId");
            Post p = collab ? find(r, "collabId", "collaborations") : find(r, "postId", type(r.s("postType")));
            String text = r.need(collab ? "text" : "content", "Comment text");
            return st.commentJson(st.addComment(p, r.me, 0, "comment", text), r.me);
        });
        b.post("/newreply", r -> {
            Comment parent = st.comments.get(r.id("commentId"));
            Fail.unless(parent != null && parent.source.equals("comment"), 404, "Comment not found.");
            Post p = readable(r, st.posts.get(parent.postId));
            return st.commentJson(st.addComment(p, r.me, parent.id, "comment", r.need("content", "Reply text")), r.me);
        });
        b.post("/editcomment", r -> {
            Comment c = ownComment(r);
            c.text = r.need("text", "Comment text");
            return map("success", true);
        });
        b.post("/deletecomment", r -> {
            st.deleteComment(ownComment(r));
            return map("success", true);
        });
        b.get("/usercomments", r -> {
            List<Comment> mine = new ArrayList<>();
            for (Comment c : st.comments.values()) if (c.authorId == r.me.id) mine.add(c);
            mine.sort(Comparator.comparingLong((Comment c) -> -c.created).thenComparingInt(c -> -c.id));
            List<Object> out = new ArrayList<>();
            for (Comment c : mine) {
                Post p = st.posts.get(c.postId);
                String[] t = info(p.type);
                out.add(map("id", c.source + "-" + c.id, "commentId", c.id, "source", c.source,
                        "author", st.nameOf(c.authorId), "text", c.text, "likes", c.likes.size(),
                        "subcommentOf", c.parentId, t[3], String.valueOf(p.id), "contextType", t[4],
                        "contextTitle", p.title, "timestamp", ts(c.created), "isUsers", true, "postType", p.type));
            }
            return out;
        });

        // Votes (one per member per board) and thread messages.
        b.post("/castvote", r -> {
            Post p = find(r, "boardId", "voting");
            String option = p.options.stream().filter(o -> o.equalsIgnoreCase(r.t("optionValue"))).findFirst()
                    .orElseThrow(() -> new Fail(400, "Not an option of this board."));
            Fail.unless(!p.votes.containsKey(r.me.id), 409, "You have already voted on this board.");
            String deadline = p.extra.getOrDefault("deadline", "");
            if (deadline.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
                Fail.unless(!LocalDate.parse(deadline.substring(0, 10)).isBefore(LocalDate.now()), 400,
                        "Voting has closed.");
            }
            p.votes.put(r.me.id, option);
            return detail(r, p);
        });
        b.post("/newthreadmessage", r -> {
            Post p = find(r, "threadId", "thread");
            Comment parent = st.comments.get(r.id("parentMessageId"));
            Fail.unless(r.id("parentMessageId") == 0 || (parent != null && parent.postId == p.id
                    && parent.source.equals("thread_message")), 404, "Message not found.");
            String text = r.need("messageText", "Message text");
            return st.messageJson(st.addComment(p, r.me, r.id("parentMessageId"), "thread_message", text), r.me);
        });
    }

    /** Creates a post in the selected group; its lists come from prefix + Skills/Resources/... */
    static Object create(Req r, String type, String titleKey, String descKey, String prefix, Consumer<Post> fill) {
        Post p = new Post();
        p.groupId = r.group().id;
        p.type = type;
        p.creatorId = r.me.id;
        p.title = r.need(titleKey, "Title");
        p.description = r.t(descKey);
        p.created = System.currentTimeMillis();
        for (String c : CATS) p.tags.put(c, r.list(prefix.isEmpty() ? cap(c) : prefix + cap(c)));
        p.id = r.st.nextId++;
        fill.accept(p);
        r.st.posts.put(p.id, p);
        return map("success", true, "id", p.id, "type", type, info(type)[3], p.id);
    }

    static void coords(Req r, Post p, String latKey, String lngKey) {
        if (!r.has(latKey) || !r.has(lngKey)) return;
        try {
            p.lat = Double.parseDouble(r.t(latKey));
            p.lng = Double.parseDouble(r.t(lngKey));
        } catch (NumberFormatException e) {
            throw new Fail(400, "Coordinates must be numbers.");
        }
    }

    static List<Object> page(Req r, Predicate<Post> keep) {
        int limit = r.has("limit") ? Math.max(0, r.id("limit")) : 100, offset = Math.max(0, r.id("offset"));
        List<Object> out = new ArrayList<>();
        r.st.posts.values().stream().filter(keep)
                .sorted(Comparator.comparingLong((Post p) -> -p.created).thenComparingInt(p -> -p.id))
                .skip(offset).limit(limit).forEach(p -> out.add(r.st.postJson(p, r.me)));
        return out;
    }

    /** The post whose id is in `key`, of the given type, readable by the caller. */
    static Post find(Req r, String key, String type) {
        Post p = r.st.posts.get(r.id(key));
        Fail.unless(p != null && p.type.equals(type), 404, info(type)[4] + " not found.");
        return readable(r, p);
    }

    static Post readable(Req r, Post p) {
        Fail.unless(p != null, 404, "Post not found.");
        Fail.unless(r.st.canRead(r.st.groups.get(p.groupId), r.me), 403, "This post is in a private group.");
        return p;
    }

    static Post own(Req r) {
        Post p = find(r, "postId", type(r.s("postType")));
        Fail.unless(p.creatorId == r.me.id, 403, "Only the post's creator can do that.");
        return p;
    }

    /** The comment (`source` "comment", the default, or "thread_message") the caller wrote. */
    static Comment ownComment(Req r) {
        String source = r.t("source").isEmpty() ? "comment" : r.t("source");
        Comment c = r.st.comments.get(r.id("commentId"));
        Fail.unless(c != null && c.source.equals(source), 404, "Comment not found.");
        Fail.unless(c.authorId == r.me.id, 403, "Only the comment's author can do that.");
        return c;
    }

    /** One detail shape for every type: the common keys plus the type's own. */
    static Map<String, Object> detail(Req r, Post p) {
        Store st = r.st;
        Map<String, Object> o = map(info(p.type)[3], p.id, "id", p.id, "type", p.type, "title", p.title,
                "creator", st.nameOf(p.creatorId), "creatorId", p.creatorId, "description", p.description,
                "group", st.groups.get(p.groupId).name, "createdAt", ts(p.created),
                "likes", p.likes.size(), "likedByUser", p.likes.contains(r.me.id),
                "additionalNotes", p.extra.get("notes"), "benefitWho", p.extra.get("benefitWho"),
                "date", p.extra.get("date"), "location", p.extra.get("location"), "latitude", p.lat,
                "longitude", p.lng, "deadline", p.extra.get("deadline"));
        for (String c : CATS) o.put(c, p.tags.getOrDefault(c, List.of()));
        if (p.type.equals("voting")) {
            List<Object> opts = new ArrayList<>();
            for (String v : p.options) opts.add(map("value", v, "count", Collections.frequency(p.votes.values(), v)));
            o.put("options", opts);
            o.put("hasVoted", p.votes.containsKey(r.me.id));
            o.put("selectedOption", p.votes.get(r.me.id));
        }
        if (p.type.equals("thread")) {
            List<Object> msgs = new ArrayList<>();
            for (Comment c : st.comments.values()) {
                if (c.postId == p.id && c.source.equals("thread_message")) msgs.add(st.messageJson(c, r.me));
            }
            o.put("messages", msgs);
        }
        o.put("comments", st.topComments(p, r.me));
        return o;
    }
}
