// Stand-in for the app's backend (tests and the start command): groups, membership, management.
// Group names are unique across public and private groups (case-insensitive).
package com.example.asnapp.stub;

import static com.example.asnapp.stub.Store.*;

import com.google.gson.JsonElement;
import java.util.*;

final class GroupRoutes {
    static void register(StubBackend b) {
        Store st = b.store;

        b.get("/groups", r -> {
            List<Object> out = new ArrayList<>();
            for (Group g : st.groups.values()) if (!g.isPrivate) out.add(st.groupJson(g, null));
            return out;
        });
        b.get("/groupregions", r -> {
            Map<String, Object> out = new LinkedHashMap<>();
            for (JsonElement e : st.regions) {
                String n = e.getAsJsonObject().get("name").getAsString();
                out.put(n.toLowerCase(), map("name", n, "description", e.getAsJsonObject().get("description").getAsString()));
            }
            for (Group g : st.groups.values()) {
                if (g.region != null && !g.region.isBlank()) out.putIfAbsent(g.region.toLowerCase(), map("name", g.region));
            }
            return new ArrayList<>(out.values());
        });
        b.get("/mygroups", r -> map("groups", st.myGroups(r.me)));
        b.get("/usergroups", r -> {
            List<Object> out = new ArrayList<>();
            for (Group g : st.groups.values()) if (st.canManage(g, r.me)) out.add(st.groupJson(g, r.me));
            return map("groups", out);
        });
        b.post("/mygroups/add", r -> {
            Group g = st.group(r.t("groupName"));
            Fail.unless(g != null, 404, "Group not found.");
            Fail.unless(st.canRead(g, r.me), 403, "This group is private; sign in with its password.");
            g.roles.putIfAbsent(r.me.id, "member");
            r.me.touch(g);
            return map("groups", st.myGroups(r.me));
        });
        b.post("/mygroups/remove", r -> {
            Group g = st.group(r.t("groupName"));
            Fail.unless(g != null, 404, "Group not found.");
            g.roles.remove(r.me.id);
            return map("groups", st.myGroups(r.me));
        });
        b.post("/mygroups/touch", r -> {
            Group g = st.group(r.t("groupName"));
            Fail.unless(g != null && g.roles.containsKey(r.me.id), 404, "Not one of your groups.");
            r.me.touch(g);
            return map("success", true);
        });
        b.post("/newgroup", r -> create(r, r.need("Name", "Group name"), r.t("Description"), r.t("RegionName"), null));
        b.post("/newprivategroup", r -> {
            String name = r.need("groupName", "Group name");
            Fail.unless(!r.s("password").isEmpty(), 400, "A password is required for a private group.");
            return create(r, name, r.t("description"), r.t("regionName"), r.s("password"));
        });
        b.post("/groupsignin", r -> {
            Group g = st.group(r.t("groupName"));
            Fail.unless(g != null && g.isPrivate, 404, "Private group not found.");
            Fail.unless(g.password.equals(r.s("password")), 403, "Incorrect group password.");
            g.roles.putIfAbsent(r.me.id, "member");
            r.me.touch(g);
            return map("success", true, "groupName", g.name, "groupType", "private");
        });
        b.post("/updategroup", r -> {
            Group g = r.managed("originalName");
            String name = r.t("name");
            if (!name.isEmpty() && !name.equalsIgnoreCase(g.name)) {
                Fail.unless(st.group(name) == null, 409, "A group with that name already exists.");
            }
            if (!name.isEmpty()) g.name = name;
            if (r.has("description")) g.description = r.t("description");
            return st.groupJson(g, r.me);
        });
        b.post("/deletegroup", r -> {
            Group g = st.group(r.t("name"));
            Fail.unless(g != null, 404, "Group not found.");
            Fail.unless(g.creatorId == r.me.id, 403, "Only the group's creator can delete it.");
            st.groups.remove(g.id);
            for (Post p : new ArrayList<>(st.posts.values())) if (p.groupId == g.id) st.deletePost(p);
            return map("success", true);
        });
        b.get("/privategroup/manage", r -> managedDetail(st, r.managed("groupName")));
        b.post("/privategroup/manage/member", r -> {
            Group g = r.managed("groupName");
            int uid = r.id("userId");
            String action = r.t("action").toLowerCase();
            boolean offered = false;
            for (JsonElement e : st.appConfig.getAsJsonArray("groupActions")) {
                offered |= e.getAsJsonObject().get("id").getAsString().equalsIgnoreCase(action);
            }
            Fail.unless(offered, 400, "Unknown action.");
            Fail.unless(g.roles.containsKey(uid), 404, "Not a member of this group.");
            Fail.unless(uid != g.creatorId, 403, "The group's creator can't be changed.");
            Fail.unless(g.creatorId == r.me.id || "member".equals(g.roles.get(uid)), 403,
                    "Only the creator can change a manager.");
            switch (action) {
                case "promote" -> g.roles.put(uid, "manager");
                case "demote" -> g.roles.put(uid, "member");
                case "remove" -> g.roles.remove(uid);
                default -> throw new Fail(400, "Unknown action.");
            }
            return managedDetail(st, g);
        });
    }

    static Object create(Req r, String name, String description, String region, String password) {
        Store st = r.st;
        Fail.unless(st.group(name) == null, 409, "A group with that name already exists.");
        Group g = new Group();
        g.id = st.nextId++;
        g.name = name;
        g.description = description;
        g.region = region;
        g.isPrivate = password != null;
        g.password = password;
        g.creatorId = r.me.id;
        g.roles.put(r.me.id, "creator");
        r.me.touch(g);
        st.groups.put(g.id, g);
        return st.groupJson(g, r.me);
    }

    static Object managedDetail(Store st, Group g) {
        List<Object> people = new ArrayList<>();
        g.roles.forEach((id, role) -> {
            Member m = st.members.get(id);
            if (m != null) people.add(map("userId", id, "username", m.username, "name", m.name, "role", role, "status", "active"));
        });
        return map("groupName", g.name, "groupType", g.isPrivate ? "private" : "public", "description", g.description,
                "members", people);
    }
}
