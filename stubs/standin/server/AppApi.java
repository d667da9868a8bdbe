// Stand-in for the organisation's server (not part of the app): the endpoints the app's TesService calls, answered
// from Data (the data file plus what the app posted). JSON keys are the app's DTO field names; dates use the app's
// pattern. Paths are relative to the app's base URL https://127.0.0.1:<port>/ (the camera paths are absolute).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.server.Data.Session;
import standin.server.StandinServer.Fail;
import standin.server.StandinServer.Req;

import static standin.server.Data.arr;
import static standin.server.Data.bool;
import static standin.server.Data.each;
import static standin.server.Data.filter;
import static standin.server.Data.find;
import static standin.server.Data.num;
import static standin.server.Data.obj;
import static standin.server.Data.str;
import static standin.server.Data.toArray;

final class AppApi {

    interface Handler {
        JsonElement run(Req r) throws Exception;
    }

    interface Effect {
        void run(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] pattern;
        final boolean auth;
        final Handler handler;

        Route(String method, String pattern, boolean auth, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.auth = auth;
            this.handler = handler;
        }

        /** Literal segments match case-insensitively; '*' matches any segment and is captured into r.args. */
        boolean matches(Req r) {
            if (!method.equals(r.method) || pattern.length != r.segments.length) return false;
            List<String> args = new ArrayList<>();
            for (int i = 0; i < pattern.length; i++) {
                if (pattern[i].equals("*")) args.add(r.segments[i]);
                else if (!pattern[i].equalsIgnoreCase(r.segments[i])) return false;
            }
            r.args = args.toArray(new String[0]);
            return true;
        }
    }

    private final Data d;
    private final StandinServer server;
    private final List<Route> routes = new ArrayList<>();

    AppApi(Data data, StandinServer server) {
        this.d = data;
        this.server = server;
        // connection checks, version, login: no token
        open("GET", "ping", r -> networkType());
        open("GET", "dm80ping", r -> networkType());
        open("GET", "externalauthsetting", r -> obj("isExternalAuth", bool(d.server, "isExternalAuth")));
        open("GET", "dm80apiversion", r -> new JsonPrimitive(d.server.has("apiVersion") ? num(d.server, "apiVersion") : 3));
        open("POST", "Phone", r -> new JsonObject());
        open("POST", "login", this::login);
        open("POST", "prelogin", this::prelogin);
        open("POST", "adminLogin", this::login);
        open("POST", "password/change", this::changePassword);
        // everything below needs the session token
        get("v2/dm80ping", r -> networkType());
        get("v3/dm80pingPushed", r -> networkType());
        get("v3/dm80pingScheduled", r -> obj("healthyInfo", networkType(), "alarmsList", openAlarms(r.session, null)));
        act("GET", "logout", r -> d.sessions.remove(r.session.token));
        post("v2/colleagues/department", this::registerDepartment);
        act("POST", "colleagues/department", this::registerDepartment);
        act("POST", "registertoken", r -> r.session.pushRegistration = r.obj());
        get("alarmsound/*", r -> alarmSound(r.args[0]));
        act("POST", "alarmsound/*/*", r -> alarmSound(r.args[0]).add(r.args[1], r.obj()));
        act("POST", "alarmsound/v2/*/*", r -> alarmSound(r.args[0]).add(r.args[1], r.obj()));
        act("GET", "alarmsound/*/alarmsignal/*", r -> alarmSound(r.args[0]).addProperty("alarmSignal", r.args[1].equals("on")));
        // department data
        get("parameters/assistance/worktypes", r -> obj("lssWorkTypes", deptList(r, "lssWorkTypes")));
        get("parameters/services", r -> obj("services", deptList(r, "services")));
        for (String kind : new String[]{"alarmreasons", "visitnames", "exception/cancelled", "exception/rejected", "activities"}) {
            get("parameters/" + kind, r -> obj("parameters", deptList(r, "parameters/" + kind)));
        }
        get("persons", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject p : filter(d.persons, p -> inDept(r, p))) out.add(person(str(p, "id")));
            return out;
        });
        // locks
        get("locks", r -> obj("locks", lockList(filter(d.locks, l -> inDept(r, l))),
                "recommendedAce", d.server.get("recommendedAce"), "recommendedBt", d.server.get("recommendedBt")));
        get("locks/firmware/*", r -> found(find(d.firmware, "version", r.args[0]), "firmware " + r.args[0]));
        get("locks/*/secret", r -> obj("needsChange", bool(lock(r.args[0]), "needsChange"), "secret", str(lock(r.args[0]), "secret")));
        get("locks/*/tbdn", r -> found(lock(r.args[0]).getAsJsonObject("tbdn"), "tbdn of " + r.args[0]));
        act("POST", "locks/*/register", this::registerLock);
        act("POST", "locks/*/unregister", this::unregisterLock);
        act("POST", "locks/*/report", r -> arr(lock(r.args[0]), "events").add(r.obj()));
        act("POST", "locks/*/upgrade", r -> {
            String version = str(r.obj(), "firmwareVersion");
            if (version != null && (!r.obj().has("result") || bool(r.obj(), "result"))) lock(r.args[0]).addProperty("firmwareVersion", version);
        });
        // alarms
        get("alarms/list", r -> openAlarms(r.session, dept(r)));
        get("alarms/all", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject a : each(openAlarms(null, null))) {
                if (inDept(r, a)) out.add(with(a, "departmentName", str(d.department(str(a, "department")), "name")));
            }
            return out;
        });
        get("alarmlog", r -> toArray(filter(d.alarms, a -> inDept(r, a) && "Completed".equals(str(a, "status")))));
        post("alarms/*/accepted", this::acceptAlarm);
        act("POST", "alarms/*/rejected", r -> arr(alarm(r.args[0]), "rejectedBy").add(r.session.personnelId()));
        act("POST", "alarms/*/done", r -> with(alarm(r.args[0]), "status", "Completed").add("done", r.obj()));
        act("POST", "alarms/*/forward", r -> { // AlarmForwardDto: username = the sender, departmentGuid = the colleague's personnel code
            JsonObject a = with(alarm(r.args[0]), "forwardedTo", str(r.obj(), "departmentGuid"));
            a.remove("takenById");
            a.remove("responsePerson");
        });
        for (String step : new String[]{"ack", "callended", "start"}) {
            act("POST", "alarms/*/" + step, r -> alarm(r.args[0]).add(step, r.obj()));
        }
        // reports kept only in the posted list
        for (String path : new String[]{"alarms/assistance", "alarms/emergency", "beacon/battery", "work/start", "work/end",
                "assistance/start", "assistance/done"}) {
            post(path, r -> new JsonObject());
        }
        // presence, colleagues, chat
        act("POST", "presence/start", r -> d.presence.put(r.session.personnelId(), r.obj()));
        act("POST", "presence/stop", r -> d.presence.remove(r.session.personnelId()));
        act("POST", "presence/update", r -> {
            JsonObject p = d.presence.get(r.session.personnelId());
            if (p != null) p.addProperty("paused", bool(r.obj(), "pause"));
        });
        get("colleagues", r -> colleagues(r.session, dept(r)));
        get("adminColleagues", r -> colleagues(null, null));
        get("chat/messagesList", this::chatList);
        post("chat/message", r -> storeChat(r.obj(), false));
        act("POST", "chat/seenMessages", r -> {
            String colleague = str(r.obj(), "colleague", "colleagueId"), me = str(r.obj(), "userId");
            for (JsonObject m : each(d.chat)) {
                boolean fromColleague = colleague != null && colleague.equals(str(m, "fromPersonnelId"))
                        && (me == null || me.equals(str(m, "toPersonnelId")));
                if (fromColleague || colleague != null && colleague.equals(str(m, "id"))) m.addProperty("seen", true);
            }
        });
        // messages, attachments
        get("messages", r -> toArray(filter(d.messages, m -> inDept(r, m) && Data.inRange(m, "date", r.query.get("from"), null)
                && (str(m, "to") == null || str(m, "to").equals(r.session.personnelId())))));
        act("GET", "messages/*/ack", r -> found(find(d.messages, "guid", r.args[0]), "message " + r.args[0]).addProperty("read", true));
        get("attachments/*", r -> found(find(d.attachments, "id", r.args[0]), "attachment " + r.args[0]));
        // persons: notes, relays, rfid
        get("persons/*/notes", r -> toArray(filter(d.notes, n -> r.args[0].equals(str(n, "personId")))));
        post("persons/*/notes", r -> add(d.notes, obj("id", d.newId("N"), "personId", r.args[0],
                "time", orNow(str(r.obj(), "date", "time")), "text", str(r.obj(), "remarks", "text"),
                "personnel", str(r.session.user, "personnelName"))));
        get("persons/*/relay", r -> {
            List<JsonObject> list = filter(d.relays, x -> r.args[0].equals(str(x, "personId")));
            return found(list.isEmpty() ? null : list.get(list.size() - 1), "relay of " + r.args[0]);
        });
        post("persons/*/relay", r -> { // the recording (base64 content) is kept as an attachment of the relay
            String content = str(r.obj(), "content");
            JsonObject attachment = add(d.attachments, obj("id", d.newId("AR"), "contentType", str(r.obj(), "contentType"),
                    "data", content, "length", content == null ? 0 : Base64.getMimeDecoder().decode(content).length));
            return add(d.relays, obj("id", Long.parseLong(d.newId("")), "personId", r.args[0],
                    "created", orNow(str(r.obj(), "date", "created")), "attachmentId", str(attachment, "id"),
                    "attachmentType", str(r.obj(), "contentType"), "from", str(r.session.user, "personnelName")));
        });
        act("POST", "relays/*/ack", r -> found(find(d.relays, "id", r.args[0]), "relay " + r.args[0])
                .addProperty("AcknowledgedDate", orNow(str(r.obj(), "AcknowledgedDate"))));
        act("POST", "persons/*/rfid", r -> found(find(d.persons, "id", r.args[0]), "person " + r.args[0])
                .addProperty(r.obj().toString().contains("SECONDARY") ? "rfid2" : "rfid", str(r.obj(), "tagId", "rfid")));
        // schedule, visits, activities
        get("schedules", r -> schedule(r, r.session.user, null, null));
        get("schedules/personnel/*", r -> schedule(r, found(d.userById(r.args[0]), "personnel " + r.args[0]),
                r.query.get("from"), r.query.get("to")));
        get("visits/history", r -> history(r, r.session.personnelId(), null, null));
        get("visits/history/personnel/*", r -> history(r, r.args[0], r.query.get("from"), r.query.get("to")));
        get("visits/person/*", r -> patientSchedule(r.args[0], r.query.get("from"), r.query.get("to")));
        post("visits/approve", this::approveVisits);
        for (String step : new String[]{"start", "done", "reject", "cancel", "reset", "edit"}) {
            post("visits/*/" + step, r -> visitStep(r, step));
        }
        for (String step : new String[]{"start", "done"}) {
            act("POST", "activities/*/" + step, r -> found(find(d.activities, "instanceID", r.args[0]), "activity " + r.args[0]).add(step, r.obj()));
        }
        // cameras
        get("nightrest/camera", r -> obj("personCameras", filter(d.cameras,
                c -> r.query.get("personId") == null || r.query.get("personId").equals(str(c, "personId")))));
        get("nightrest/camera/live", r -> {
            JsonObject cam = found(find(d.cameras, "mac", r.query.get("mac")), "camera " + r.query.get("mac"));
            JsonObject stream = obj("url", str(cam, "url"), "timeout", cam.has("timeout") ? num(cam, "timeout") : 60,
                    "visitGuid", UUID.randomUUID().toString(), "statusCode", 0, "message", "");
            cam.add("stream", stream);
            return stream;
        });
        post("nightrest/camera/live/close", r -> {
            JsonObject cam = found(find(d.cameras, "mac", str(r.obj(), "mac")), "camera " + str(r.obj(), "mac"));
            JsonObject stream = found(cam.getAsJsonObject("stream"), "open stream of " + str(cam, "mac"));
            cam.remove("stream");
            return with(stream, "message", "closed");
        });
    }

    private void open(String method, String path, Handler h) {
        routes.add(new Route(method, path, false, h));
    }

    private void get(String path, Handler h) {
        routes.add(new Route("GET", path, true, h));
    }

    private void post(String path, Handler h) {
        routes.add(new Route("POST", path, true, h));
    }

    /** A route whose answer is the empty object {} (the app ignores the body; 204 would break it). */
    private void act(String method, String path, Effect e) {
        routes.add(new Route(method, path, true, r -> {
            e.run(r);
            return new JsonObject();
        }));
    }

    JsonElement answer(Req r) throws Exception {
        for (Route route : routes) {
            if (!route.matches(r)) continue;
            if (route.auth) r.session = session(r.header("Authorization"));
            if (!r.method.equals("GET")) { // the posted list, with passwords masked
                JsonElement body = r.body.deepCopy();
                for (String key : new String[]{"password", "oldPassword", "newPassword"}) {
                    if (body.isJsonObject() && body.getAsJsonObject().has(key)) body.getAsJsonObject().addProperty(key, "***");
                }
                d.posted.add(obj("method", r.method, "path", r.path, "department", r.header("Department"),
                        "personnelID", r.session == null ? null : r.session.personnelId(), "time", Data.now(), "body", body));
            }
            return route.handler.run(r);
        }
        throw new Fail(404, "NotFound", "no endpoint " + r.method + " /" + r.path);
    }

    /** Accepts "Bearer t", a bare "t" (a restored session) and "Bearer Bearer t" (logout after a fresh login). */
    private Session session(String authorization) throws Fail {
        String token = authorization == null ? "" : authorization.trim();
        while (token.startsWith("Bearer ")) token = token.substring("Bearer ".length()).trim();
        Session s = d.sessions.get(token);
        if (s == null) throw new Fail(401, "SessionExpired", "unknown or expired session token");
        return s;
    }

    // ---- login, password, department ----

    private JsonElement login(Req r) throws Fail {
        JsonObject sent = r.obj(), user = d.user(str(sent, "username"));
        if (user == null || !Data.passwordMatches(user, str(sent, "password"))) {
            throw new Fail(401, "BadCredentials", "wrong user name or password");
        }
        String twoFactorType = str(user, "twoFactorType");
        if (twoFactorType != null && !String.valueOf(str(user, "twoFactorCode")).equals(str(sent, "twoFactor"))) {
            throw new Fail(401, "TwoFactor_" + twoFactorType, "a second factor is needed");
        }
        if (bool(user, "passwordExpired")) throw new Fail(401, "PasswordExpired", "the password has expired");
        return signIn(user);
    }

    /** The organisation's sign-in page that the app's external login posts (UserName=...&DeviceId=...&PhoneNumber=...):
     * a page holding the user's login answer where the app cuts it out (between ">{" and "}<"); an unknown user's none. */
    private JsonElement prelogin(Req r) {
        JsonObject user = null;
        for (String field : (r.body.isJsonPrimitive() ? r.body.getAsString() : "").split("&")) {
            if (field.startsWith("UserName=")) user = d.user(URLDecoder.decode(field.substring(9), StandardCharsets.UTF_8));
        }
        return new JsonPrimitive("<html><body>" + (user == null ? "user not found" : signIn(user)) + "</body></html>");
    }

    /** A new session for the user and its login answer (LoginReceivedData). */
    private JsonObject signIn(JsonObject user) {
        String token = str(user, "token") != null ? str(user, "token") : UUID.randomUUID().toString();
        d.sessions.put(token, new Session(token, user));
        JsonArray departments = new JsonArray();
        for (JsonObject membership : each(arr(user, "departments"))) {
            JsonObject dept = d.department(str(membership, "guid"));
            departments.add(obj("guid", str(membership, "guid"), "name", str(dept, "name"),
                    "roles", arr(membership, "roles"), "modules", dept == null ? new JsonArray() : arr(dept, "modules")));
        }
        // server.login holds any further LoginReceivedData fields (reminder intervals, pinCodeEnabled, ...)
        JsonObject out = d.server.has("login") ? d.server.getAsJsonObject("login").deepCopy() : new JsonObject();
        for (Map.Entry<String, JsonElement> e : obj("status", "OK", "authorization", token,
                "personnelID", str(user, "personnelID"), "personnelName", str(user, "personnelName"),
                "dm80Only", bool(user, "dm80Only"), "dm80uuid", str(d.server, "dm80uuid"),
                "keepAliveInterval", d.server.has("keepAliveInterval") ? num(d.server, "keepAliveInterval") : 20,
                "timeZone", str(d.server, "timeZone"), "features", arr(d.server, "features"),
                "dm80", obj("version", str(d.server, "dm80Version"), "features", arr(d.server, "dm80Features")),
                "departments", departments).entrySet()) {
            out.add(e.getKey(), e.getValue());
        }
        return out;
    }

    /** ChangePasswordSentData -> 200 {result:"OK"} or 400 ChangePasswordError {result, errorMessage}. */
    private JsonElement changePassword(Req r) throws Fail {
        JsonObject sent = r.obj(), user = d.user(str(sent, "userName"));
        String newPassword = str(sent, "newPassword");
        if (user == null || !Data.passwordMatches(user, str(sent, "oldPassword"))) {
            throw new Fail(400, obj("result", "OLD_PASSWORD_WRONG", "errorMessage", "the old password is wrong"));
        }
        if (newPassword == null || newPassword.isEmpty() || Data.passwordMatches(user, newPassword)) {
            throw new Fail(400, obj("result", "NEW_PASSWORD_INVALID", "errorMessage", "the new password is not allowed"));
        }
        user.remove("passwordMd5");
        user.remove("passwordExpired");
        user.addProperty("password", newPassword);
        return obj("result", "OK");
    }

    /** The chosen department (Department header; the older endpoint sends none, only the body's departmentGuid);
     * answers RegisterDepartmentDto from the department record. */
    private JsonElement registerDepartment(Req r) throws Fail {
        String guid = r.header("Department") != null ? r.header("Department") : str(r.obj(), "departmentGuid");
        JsonObject dept = found(Data.departmentGuids(r.session.user).contains(guid) ? d.department(guid) : null,
                "department " + guid + " for this user");
        r.session.department = guid;
        return obj("beepVoiceAlarm", dept.get("beepVoiceAlarm"), "beepTechAlarm", dept.get("beepTechAlarm"));
    }

    /** The Department header if it is one of the user's departments, else null (= all the user's departments). */
    private static String dept(Req r) {
        String guid = r.header("Department");
        return guid != null && r.session != null && Data.departmentGuids(r.session.user).contains(guid) ? guid : null;
    }

    /** True for a record of the request's department (or of the user's departments); records without one are shared. */
    private static boolean inDept(Req r, JsonObject record) {
        String dept = dept(r), own = str(record, "department");
        return own == null || (dept != null ? dept.equals(own) : Data.departmentGuids(r.session.user).contains(own));
    }

    /** A list of the department record(s), e.g. "services" or "parameters/visitnames". */
    private List<JsonElement> deptList(Req r, String path) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject dept : each(d.departments)) {
            if (!inDept(r, obj("department", str(dept, "guid")))) continue;
            JsonObject o = dept;
            String[] keys = path.split("/", 2);
            if (keys.length == 2) o = o.has(keys[0]) ? o.getAsJsonObject(keys[0]) : new JsonObject();
            for (JsonElement e : arr(o, keys[keys.length - 1])) out.add(e);
        }
        return out;
    }

    // ---- persons and locks ----

    /** PersonDto: the person as in the data file plus "locks", the locks whose personIds hold the person. */
    private JsonObject person(String id) {
        JsonObject p = find(d.persons, "id", id);
        return p == null ? null : with(p.deepCopy(), "locks", lockList(filter(d.locks, l -> Data.contains(l.getAsJsonArray("personIds"), id))));
    }

    /** LockDto list: the lock records without the stand-in's own keys. */
    private static List<JsonObject> lockList(List<JsonObject> locks) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : locks) {
            JsonObject o = l.deepCopy();
            o.remove("secret");
            o.remove("needsChange");
            o.remove("events");
            out.add(o);
        }
        return out;
    }

    /** The lock with this address; the app sends addresses with or without colons. */
    private JsonObject lock(String address) throws Fail {
        return found(findLock(address), "lock " + address);
    }

    private JsonObject findLock(String address) {
        String key = address.replace(":", "").toUpperCase();
        for (JsonObject l : each(d.locks)) {
            if (key.equals(String.valueOf(str(l, "deviceAddress")).replace(":", "").toUpperCase())) return l;
        }
        return null;
    }

    /** Creates or updates the lock and links the person. */
    private void registerLock(Req r) {
        JsonObject sent = r.obj(), lock = findLock(r.args[0]);
        if (lock == null) {
            String dept = dept(r) != null ? dept(r) : Data.departmentGuids(r.session.user).get(0);
            d.locks.add(lock = obj("deviceAddress", r.args[0], "department", dept, "personIds", new JsonArray()));
        }
        for (String key : new String[]{"serialNumber", "description", "battLevel", "installationType", "deviceType"}) {
            if (sent.has(key)) lock.add(key, sent.get(key));
        }
        String personId = str(sent, "personId");
        if (personId != null && !Data.contains(arr(lock, "personIds"), personId)) arr(lock, "personIds").add(personId);
    }

    /** Unlinks the person; a lock left with no person is removed. */
    private void unregisterLock(Req r) throws Fail {
        JsonObject lock = lock(r.args[0]);
        String personId = str(r.obj(), "personId");
        if (personId != null) arr(lock, "personIds").remove(new JsonPrimitive(personId));
        if (personId == null || arr(lock, "personIds").size() == 0) d.locks.remove(lock);
    }

    // ---- alarms ----

    private JsonObject alarm(String id) throws Fail {
        return found(find(d.alarms, "alarmId", id), "alarm " + id);
    }

    /**
     * AlarmDto list (with personInfo): open alarms; for a session only those still open to it in dept (null = all its
     * departments): not taken (accepted by it or a colleague, or revoked), not rejected by it, not forwarded to another.
     */
    private JsonArray openAlarms(Session s, String dept) {
        JsonArray out = new JsonArray();
        for (JsonObject a : each(d.alarms)) {
            if ("Completed".equals(str(a, "status"))) continue;
            if (s != null) {
                String me = s.personnelId(), own = str(a, "department"), to = str(a, "forwardedTo");
                if (own != null && (dept != null ? !dept.equals(own) : !Data.departmentGuids(s.user).contains(own))) continue;
                if (Data.contains(a.getAsJsonArray("rejectedBy"), me) || str(a, "takenById") != null) continue;
                if (to != null && !to.equals(me)) continue;
            }
            out.add(with(a.deepCopy(), "personInfo", person(str(a, "personId"))));
        }
        return out;
    }

    /** First come, first served: AlarmAcceptDto {status:true}, or {status:false, takenBy:<name>} if someone has it. */
    private JsonElement acceptAlarm(Req r) throws Fail {
        JsonObject a = alarm(r.args[0]);
        String me = r.session.personnelId(), taker = str(a, "takenById");
        if ("Completed".equals(str(a, "status")) || taker != null && !taker.equals(me)) {
            return obj("status", false, "takenBy", str(a, "responsePerson"));
        }
        with(a, "takenById", me).addProperty("responsePerson", str(r.session.user, "personnelName"));
        a.addProperty("status", "Assigned");
        return obj("status", true);
    }

    JsonObject addAlarm(JsonObject alarm) {
        JsonObject a = alarm.deepCopy();
        Data.resolveDates(a);
        if (str(a, "alarmId") == null) a.addProperty("alarmId", d.newId("A"));
        if (str(a, "timestamp") == null) a.addProperty("timestamp", Data.now());
        d.alarms.add(with(a, "status", "Unhandled"));
        server.push(Map.of("message", "Alarms", "dm80uuid", String.valueOf(str(d.server, "dm80uuid"))));
        return a;
    }

    /** The alarm was taken by someone else (a name): it leaves every other user's list, and a RevokeAlarm push is queued. */
    JsonObject revokeAlarm(String alarmId, String takenBy) throws Fail {
        JsonObject a = alarm(alarmId), taker = find(d.users, "personnelName", takenBy);
        with(a, "takenById", taker != null ? str(taker, "personnelID") : String.valueOf(takenBy)).addProperty("responsePerson", takenBy);
        a.addProperty("status", "Assigned");
        JsonObject revoke = obj("alarmId", alarmId, "takenBy", takenBy);
        server.push(Map.of("message", "RevokeAlarm", "extraData", alarmId, "extraDataJson", revoke.toString()));
        return revoke;
    }

    /** AlarmSoundSettingsDto {alarmSignal, priority0..priority4}: made from server.alarmSound ("default" or "priorityN"), then as posted. */
    private JsonObject alarmSound(String personnelId) {
        return d.alarmSounds.computeIfAbsent(personnelId, id -> {
            JsonObject template = d.server.has("alarmSound") ? d.server.getAsJsonObject("alarmSound") : new JsonObject();
            JsonObject o = obj("alarmSignal", !template.has("alarmSignal") || bool(template, "alarmSignal"));
            for (int p = 0; p <= 4; p++) {
                JsonElement sound = template.has("priority" + p) ? template.get("priority" + p) : template.get("default");
                if (sound != null) o.add("priority" + p, sound.deepCopy());
            }
            return o;
        });
    }

    // ---- colleagues and chat ----

    /** ColleagueDto per user and department (dept null = all), leaving out the asking user; presence as last started,
     * state 1 (presence) with one, else 2. */
    private JsonArray colleagues(Session s, String dept) {
        JsonArray out = new JsonArray();
        for (JsonObject u : each(d.users)) {
            if (s != null && u == s.user) continue;
            JsonObject presence = d.presence.get(str(u, "personnelID"));
            for (String guid : Data.departmentGuids(u)) {
                if (dept != null && !dept.equals(guid)) continue;
                out.add(obj("personnelCode", str(u, "personnelID"), "name", str(u, "personnelName"), "phone", str(u, "phone"),
                        "presence", str(presence, "presenceCode"), "presenceTime", str(presence, "start", "startDate"),
                        "state", presence != null ? 1 : 2, "departmentUuid", guid, "departmentName", str(d.department(guid), "name")));
            }
        }
        return out;
    }

    private JsonElement chatList(Req r) {
        String user = r.query.get("userId"), colleague = r.query.get("colleagueId");
        int seq = r.query.containsKey("lastMessageSeq") ? Integer.parseInt(r.query.get("lastMessageSeq")) : 0;
        boolean onlyUnseen = Boolean.parseBoolean(r.query.get("onlyUnseen"));
        return toArray(filter(d.chat, m -> {
            String from = str(m, "fromPersonnelId"), to = str(m, "toPersonnelId");
            return (user == null || user.equals(from) || user.equals(to)) && (colleague == null || colleague.equals(from)
                    || colleague.equals(to)) && num(m, "sequenceNumber") > seq && !(onlyUnseen && bool(m, "seen"));
        }));
    }

    /** Stores a ChatMessageDto with the next id and sequence number; queues ChatMassage if the receiver is logged in (or always). */
    JsonObject storeChat(JsonObject message, boolean alwaysPush) {
        JsonObject m = message.deepCopy();
        String from = String.valueOf(str(m, "fromPersonnelId")), to = String.valueOf(str(m, "toPersonnelId"));
        int seq = 0;
        for (JsonObject old : each(d.chat)) {
            String f = str(old, "fromPersonnelId"), t = str(old, "toPersonnelId");
            if (from.equals(f) && to.equals(t) || from.equals(t) && to.equals(f)) seq = Math.max(seq, num(old, "sequenceNumber"));
        }
        m.addProperty("id", Integer.parseInt(d.newId("")));
        m.addProperty("sequenceNumber", seq + 1);
        m.addProperty("time", orNow(str(m, "time")));
        d.chat.add(with(m, "seen", false));
        boolean receiverOnline = d.sessions.values().stream().anyMatch(s -> to.equals(s.personnelId()));
        if (alwaysPush || receiverOnline) server.push(Map.of("message", "ChatMassage", "extraData", from));
        return m;
    }

    // ---- schedule and visits ----

    /** PersonnelSchedule: the user's work hours, activities and visits (VisitDto with its person) of the request's department in [from, to]. */
    private JsonElement schedule(Req r, JsonObject user, String from, String to) {
        String id = str(user, "personnelID");
        JsonArray visits = new JsonArray();
        for (JsonObject v : filter(d.visits, v -> id.equals(str(v, "personnelID")) && inDept(r, v) && Data.inRange(v, "startDateTime", from, to))) {
            JsonObject out = with(v.deepCopy(), "departmentGuid", str(v, "department"));
            if (!out.has("serviceList")) out.add("serviceList", new JsonArray());
            visits.add(with(out, "person", person(str(v, "personId"))));
        }
        return obj("workStartTime", user.get("workStartTime"), "workStopTime", user.get("workStopTime"), "visits", visits,
                "activities", filter(d.activities, a -> id.equals(str(a, "personnelID")) && inDept(r, a) && Data.inRange(a, "startTime", from, to)));
    }

    /** VisitReceivedData list: the visits of the request's department this performer started, finished or edited, in [from, to]. */
    private JsonElement history(Req r, String personnelId, String from, String to) {
        JsonArray out = new JsonArray();
        for (JsonObject v : filter(d.visits, v -> personnelId.equals(str(v, "performedBy")) && inDept(r, v)
                && Data.inRange(v, "actualStartTime", from, to))) {
            out.add(historyEntry(v));
        }
        return out;
    }

    private JsonObject historyEntry(JsonObject v) {
        JsonObject person = find(d.persons, "id", str(v, "personId"));
        return obj("id", str(v, "visitID"), "personId", str(v, "personId"), "departmentId", str(v, "department"),
                "personName", person == null ? null : str(person, "firstName") + " " + str(person, "lastName"),
                "name", str(v, "visitName"), "status", str(v, "status"), "exceptionId", str(v, "exceptionId"),
                "exceptionText", str(v, "exceptionText"), "actions", arr(v, "actions"), "actualStartTime", v.get("actualStartTime"),
                "actualStopTime", v.get("actualStopTime"), "approved", bool(v, "approved"), "locked", bool(v, "locked"));
    }

    /** PatientScheduleDto list: the person's visits in [from, to]. */
    private JsonElement patientSchedule(String personId, String from, String to) {
        JsonArray out = new JsonArray();
        for (JsonObject v : filter(d.visits, v -> personId.equals(str(v, "personId")) && Data.inRange(v, "startDateTime", from, to))) {
            Date start = Data.parse(str(v, "actualStartTime")), stop = Data.parse(str(v, "actualStopTime"));
            out.add(obj("id", str(v, "visitID"), "name", str(v, "visitName"), "plannedStart", v.get("startDateTime"),
                    "plannedDuration", v.get("duration"), "actualStart", v.get("actualStartTime"),
                    "actualDuration", start == null || stop == null ? null : (stop.getTime() - start.getTime()) / 60000,
                    "performer", obj("name", str(d.userById(str(v, "personnelID")), "personnelName")),
                    "status", str(v, "status"), "exceptionId", str(v, "exceptionId"),
                    "exceptionComment", str(v, "exceptionText"), "approved", bool(v, "approved")));
        }
        return out;
    }

    /** start/done/reject/cancel/reset/edit of a visit: its status, times, performed actions and exception; start or done
     * of a visit the app made itself stores it first. */
    private JsonElement visitStep(Req r, String step) throws Fail {
        JsonObject v = find(d.visits, "visitID", r.args[0]), sent = r.obj();
        if (v == null && (step.equals("start") || step.equals("done"))) { // a visit the app made (unplanned or grouped)
            JsonArray persons = arr(sent, "personIds");
            d.visits.add(v = obj("visitID", r.args[0], "department", dept(r), "personIds", persons,
                    "personId", persons.size() > 0 ? persons.get(0).getAsString() : null, "visitName", str(sent, "name")));
        }
        if (v == null) { // the app probes reset with a random id: 400 tells it that undo is served
            throw new Fail(step.equals("reset") ? 400 : 404, "NotFound", "no visit " + r.args[0]);
        }
        String start = str(sent, "start", "startTime", "startDate"), stop = str(sent, "end", "stop", "stopTime", "endTime");
        switch (step) {
            case "reset":
                for (String key : new String[]{"actualStartTime", "actualStopTime", "performedBy", "actions", "exceptionId"}) v.remove(key);
                v.addProperty("status", "Planned");
                return new JsonObject();
            case "start": // the app sends its queue in parallel: a start that comes after the done leaves the visit done
                if (!"Done".equals(str(v, "status"))) v.addProperty("status", "Started");
                v.addProperty("actualStartTime", orNow(start));
                break;
            case "done":
                if (start != null || !v.has("actualStartTime")) v.addProperty("actualStartTime", orNow(start));
                with(v, "status", "Done").addProperty("actualStopTime", orNow(stop));
                break;
            case "reject":
            case "cancel":
                with(v, "status", step.equals("reject") ? "Skipped" : "Cancelled").addProperty("exceptionId", str(sent, "exceptionId", "exceptionID"));
                break;
            default: // edit: UpdateVisitSentData
                for (String key : new String[]{"status", "exceptionId", "exceptionText"}) if (sent.has(key)) v.add(key, sent.get(key));
                if (sent.has("name")) v.add("visitName", sent.get("name"));
                if (start != null) v.addProperty("actualStartTime", start);
                if (stop != null) v.addProperty("actualStopTime", stop);
        }
        v.addProperty("performedBy", r.session.personnelId());
        if (sent.has("actions") && sent.get("actions").isJsonArray()) {
            JsonArray done = new JsonArray(); // ActionDto -> PerformedActionReceivedData, named from the department's services
            JsonArray services = arr(d.department(str(v, "department")), "services");
            for (JsonObject a : each(sent.getAsJsonArray("actions"))) {
                done.add(obj("actionID", d.newId("AC"), "serviceTypeID", str(a, "serviceTypeID"),
                        "serviceTypeName", str(find(services, "id", str(a, "serviceTypeID")), "name"),
                        "count", num(a, "count"), "time", num(a, "time"), "done", bool(a, "done")));
            }
            v.add("actions", done);
        }
        return step.equals("edit") ? historyEntry(v) : new JsonObject();
    }

    /** ApproveVisitReceivedData: each visit guid of the request's string list, with whether it was approved. */
    private JsonElement approveVisits(Req r) {
        JsonArray result = new JsonArray();
        for (JsonElement list : r.obj().entrySet().stream().map(Map.Entry::getValue).filter(JsonElement::isJsonArray).toArray(JsonElement[]::new)) {
            for (JsonElement guid : list.getAsJsonArray()) {
                JsonObject v = guid.isJsonPrimitive() ? find(d.visits, "visitID", guid.getAsString()) : null;
                if (v != null) v.addProperty("approved", true);
                result.add(obj("visitGuid", guid, "approved", v != null));
            }
        }
        return obj("visits", result);
    }

    // ---- small helpers ----

    private JsonObject networkType() {
        return obj("networkType", str(d.server, "networkType") == null ? "" : str(d.server, "networkType"));
    }

    private static JsonObject with(JsonObject o, String key, Object value) {
        o.add(key, StandinServer.GSON.toJsonTree(value));
        return o;
    }

    private static JsonObject add(JsonArray list, JsonObject record) {
        list.add(record);
        return record;
    }

    private static <T> T found(T value, String what) throws Fail {
        if (value == null) throw new Fail(404, "NotFound", "no " + what);
        return value;
    }

    private static String orNow(String date) {
        return Data.parse(date) != null ? date : Data.now();
    }
}
