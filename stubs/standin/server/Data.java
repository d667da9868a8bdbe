// Stand-in for the organisation's server (not part of the app): the data that the stand-in server serves.
// Everything comes from the JSON data file given at start, and everything the app posts is kept here, in memory.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Data {

    /** The app's Gson date pattern (TesServiceHandler): e.g. 2024-03-01T08:30:00+0100. */
    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final Pattern TODAY = Pattern.compile("today([+-]\\d+)? (\\d{1,2}):(\\d{2})");
    private static final Pattern NOW = Pattern.compile("now(?:([+-]\\d+)([mhd]))?");

    /** A logged-in app: the user it logged in as, the department it registered and what it registered for push. */
    static final class Session {
        final String token;
        final JsonObject user;
        String department;
        JsonObject pushRegistration;

        Session(String token, JsonObject user) {
            this.token = token;
            this.user = user;
        }

        String personnelId() {
            return str(user, "personnelID");
        }
    }

    final JsonObject server;
    final JsonArray users, departments, persons, locks, firmware, alarms, visits, activities, messages, chat, notes,
            relays, attachments, cameras;
    /** Every non-GET request of the app, in order: method, path, department, personnelID, time, body. */
    final JsonArray posted = new JsonArray();
    final Map<String, Session> sessions = new HashMap<>();
    /** Alarm sound settings per personnel id, made from the data file's template on first use. */
    final Map<String, JsonObject> alarmSounds = new HashMap<>();
    /** Current presence (the last presence/start body) per personnel id. */
    final Map<String, JsonObject> presence = new HashMap<>();
    private int nextId = 1000;

    Data(File file) throws IOException {
        JsonObject root;
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(in).getAsJsonObject();
        }
        resolveDates(root);
        server = root.has("server") ? root.getAsJsonObject("server") : new JsonObject();
        users = arr(root, "users"); departments = arr(root, "departments"); persons = arr(root, "persons");
        locks = arr(root, "locks"); firmware = arr(root, "firmware"); alarms = arr(root, "alarms");
        visits = arr(root, "visits"); activities = arr(root, "activities"); messages = arr(root, "messages");
        chat = arr(root, "chat"); notes = arr(root, "notes"); relays = arr(root, "relays");
        attachments = arr(root, "attachments"); cameras = arr(root, "cameras");
        for (JsonObject user : each(users)) {
            // A user may carry a fixed token, so an app that restores a stored session is accepted from the start.
            if (str(user, "token") != null) sessions.put(str(user, "token"), new Session(str(user, "token"), user));
        }
    }

    synchronized String newId(String prefix) {
        return prefix + (nextId++);
    }

    // ---- lookups ----

    JsonObject user(String username) {
        for (JsonObject u : each(users)) if (username != null && username.equalsIgnoreCase(str(u, "username"))) return u;
        return null;
    }

    JsonObject userById(String personnelId) {
        return find(users, "personnelID", personnelId);
    }

    JsonObject department(String guid) {
        return find(departments, "guid", guid);
    }

    /** The guids of the departments the user belongs to (user.departments[].guid). */
    static List<String> departmentGuids(JsonObject user) {
        List<String> guids = new ArrayList<>();
        for (JsonObject d : each(arr(user, "departments"))) guids.add(str(d, "guid"));
        return guids;
    }

    /** True if the password the app sent matches the user's (stored as sent, or as its MD5 hex like Md5Util.md5Hex). */
    static boolean passwordMatches(JsonObject user, String sent) {
        if (sent == null) return false;
        if (user.has("passwordMd5")) return md5Hex(sent).equalsIgnoreCase(str(user, "passwordMd5"));
        return sent.equals(str(user, "password"));
    }

    static String md5Hex(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- JSON helpers ----

    static JsonArray arr(JsonObject o, String key) {
        if (o == null || !o.has(key) || !o.get(key).isJsonArray()) {
            JsonArray a = new JsonArray();
            if (o != null) o.add(key, a);
            return a;
        }
        return o.getAsJsonArray(key);
    }

    static List<JsonObject> each(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : a) if (e.isJsonObject()) list.add(e.getAsJsonObject());
        return list;
    }

    static List<JsonObject> filter(JsonArray a, Predicate<JsonObject> keep) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : each(a)) if (keep.test(o)) list.add(o);
        return list;
    }

    static JsonObject find(JsonArray a, String key, String value) {
        for (JsonObject o : each(a)) if (value != null && value.equals(str(o, key))) return o;
        return null;
    }

    /** The first of the keys whose value is a string/number, as a string; null if none. */
    static String str(JsonObject o, String... keys) {
        if (o == null) return null;
        for (String key : keys) {
            JsonElement e = o.get(key);
            if (e != null && e.isJsonPrimitive()) return e.getAsString();
        }
        return null;
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    static JsonArray toArray(List<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        for (JsonElement e : list) a.add(e);
        return a;
    }

    /** A JSON object from key/value pairs; values are JSON elements, strings, numbers, booleans, lists or null. */
    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], StandinServer.GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }

    static int num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsInt() : 0;
    }

    static boolean contains(JsonArray a, String value) {
        return a != null && a.contains(new JsonPrimitive(value));
    }

    // ---- dates ----

    static String format(Date date) {
        return new SimpleDateFormat(DATE_FORMAT).format(date);
    }

    static String now() {
        return format(new Date());
    }

    /** Parses a date in the app's pattern (a '+' that came through a query as a space is put back); null if it is not one. */
    static Date parse(String s) {
        if (s == null) return null;
        try {
            return new SimpleDateFormat(DATE_FORMAT).parse(s.trim().replace(' ', '+'));
        } catch (ParseException e) {
            return null;
        }
    }

    /** True if the record's date (key) lies in [from, to]; a missing or unreadable bound does not filter. */
    static boolean inRange(JsonObject o, String key, String from, String to) {
        Date d = parse(str(o, key)), f = parse(from), t = parse(to);
        if (d == null) return f == null && t == null;
        return (f == null || !d.before(f)) && (t == null || !d.after(t));
    }

    /**
     * Lets a data file name dates relative to the day it is loaded: "today 08:30", "today+1 07:00", "now", "now-15m",
     * "now+2h", "now-1d". Every such string in the file becomes a date in the app's pattern.
     */
    static void resolveDates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                String resolved = resolveDate(entry.getValue());
                if (resolved != null) entry.setValue(new JsonPrimitive(resolved));
                else resolveDates(entry.getValue());
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                String resolved = resolveDate(a.get(i));
                if (resolved != null) a.set(i, new JsonPrimitive(resolved));
                else resolveDates(a.get(i));
            }
        }
    }

    private static String resolveDate(JsonElement e) {
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) return null;
        String s = e.getAsString();
        Calendar c = Calendar.getInstance();
        Matcher m = TODAY.matcher(s);
        if (m.matches()) {
            if (m.group(1) != null) c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1).replace("+", "")));
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(2)));
            c.set(Calendar.MINUTE, Integer.parseInt(m.group(3)));
            c.set(Calendar.SECOND, 0);
            return format(c.getTime());
        }
        m = NOW.matcher(s);
        if (m.matches()) {
            if (m.group(1) != null) {
                int unit = m.group(2).equals("m") ? Calendar.MINUTE : m.group(2).equals("h") ? Calendar.HOUR_OF_DAY : Calendar.DAY_OF_MONTH;
                c.add(unit, Integer.parseInt(m.group(1).replace("+", "")));
            }
            return format(c.getTime());
        }
        return null;
    }
}
