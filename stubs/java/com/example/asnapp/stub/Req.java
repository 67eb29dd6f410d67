// Stand-in for the app's backend (tests and the start command): one request, with typed readers.
package com.example.asnapp.stub;

import static com.example.asnapp.stub.Store.*;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

final class Req {
    final HttpExchange ex;
    final Store st;
    final JsonObject body;
    final Map<String, String> query = new HashMap<>(), cookies = new HashMap<>();
    Member me;

    Req(HttpExchange ex, Store st) throws IOException {
        this.ex = ex;
        this.st = st;
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) query.put(dec(part.substring(0, eq)), dec(part.substring(eq + 1)));
            }
        }
        // Cookie values are taken raw: the app stores names with spaces unencoded.
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject b = new JsonObject();
        if (!text.isBlank()) {
            try {
                b = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail(400, "Invalid JSON body.");
            }
        }
        body = b;
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** A body field (or, failing that, a query parameter) as text; "" when absent. */
    String s(String key) {
        JsonElement e = body.get(key);
        if (e != null && e.isJsonPrimitive()) return e.getAsString();
        return query.getOrDefault(key, "");
    }

    /** The same, trimmed. */
    String t(String key) {
        return s(key).trim();
    }

    /** Text that must be present. */
    String need(String key, String label) {
        String v = t(key);
        Fail.unless(!v.isEmpty(), 400, label + " is required.");
        return v;
    }

    boolean has(String key) {
        return (body.has(key) && !body.get(key).isJsonNull()) || query.containsKey(key);
    }

    boolean flag(String key) {
        String v = t(key).toLowerCase();
        return v.equals("true") || v.equals("1") || v.equals("yes");
    }

    /** An id sent as a number or numeric text; 0 when absent or not a number. */
    int id(String key) {
        try {
            return (int) Double.parseDouble(t(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A list sent as a JSON array or as comma-separated text. */
    List<String> list(String key) {
        return body.has(key) ? Store.list(body.get(key)) : Store.csv(query.get(key));
    }

    String cookie(String name) {
        return cookies.get(name);
    }

    void setCookie(String value) {
        ex.getResponseHeaders().add("Set-Cookie", value);
    }

    /**
     * The selected group: the `group` query, the `Selected-Group` header, the `selectedGroup` (or
     * `privateGroup`) cookie, else the group this member last opened. Private groups need membership.
     */
    Group group() {
        String name = null;
        for (String v : new String[] {query.get("group"), ex.getRequestHeaders().getFirst("Selected-Group"),
                cookie("selectedGroup"), cookie("privateGroup")}) {
            if (name == null && v != null && !v.isBlank()) name = v;
        }
        Group g;
        if (name == null) {
            g = st.groups.get(me.lastGroup);
            Fail.unless(g != null, 400, "Select a group first.");
        } else {
            g = st.group(name);
            if (g == null && name.contains("%")) g = st.group(dec(name));
            Fail.unless(g != null, 404, "Group not found.");
        }
        Fail.unless(st.canRead(g, me), 403, "Sign in to this private group first.");
        me.lastGroup = g.id;
        return g;
    }

    /** A group named by a body/query field, which the caller must be able to manage. */
    Group managed(String key) {
        Group g = st.group(t(key));
        Fail.unless(g != null, 404, "Group not found.");
        Fail.unless(st.canManage(g, me), 403, "Only the group's creator or a manager can do that.");
        return g;
    }
}
