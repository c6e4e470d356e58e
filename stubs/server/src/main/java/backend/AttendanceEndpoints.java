// STAND-IN backend (stubs/server, not the real service): see Server.java.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import backend.Server.Req;
import backend.Store.*;

import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

import static backend.Server.*;

/**
 * Attendance: check-in / check-out (one attendance a user a day), the offline queue's
 * sync, the day's route stops and their IN / OUT, flags on a day, distance covered, the month
 * views (hours, flags and leaves a day), leaves (apply without overlap, list, cancel while
 * upcoming), the team's holidays and offices, reports, and the live positions that the app
 * publishes over MQTT (USER_CURRENT_LOCATION). Times are the server's local time.
 */
public final class AttendanceEndpoints {
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"), DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy"),
            DMY_TS = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");

    static class Attendance {
        String id = Store.newId(), companyId, userId, checkInAt, checkOutAt = "", checkInLocation = "", checkOutLocation = "", checkInLatLong = "",
                checkOutLatLong = "", imageUrl = "", checkOutImageUrl = "", office = "", polyString = "";
        LocalDate date;
        JsonArray stops = new JsonArray();
        final List<JsonObject> flags = new ArrayList<>();
        double distance;
        boolean checkedOut() { return !checkOutAt.isEmpty(); }
    }

    static class Leave {
        String id = Store.newId(), companyId, userId, reason;
        LocalDate from, to;
        boolean cancelled;
        int status() { LocalDate t = LocalDate.now(); return to.isBefore(t) ? 2 : from.isAfter(t) ? 1 : 0; }
    }

    static final List<Attendance> attendances = new ArrayList<>();
    static final List<Leave> leaves = new ArrayList<>();
    /** Offline rows already taken in, by their _id, with the action they were synced as. */
    static final Map<String, String> synced = new HashMap<>();
    /** Last published position by company + "/" + user. */
    static final Map<String, JsonObject> live = new HashMap<>();

    public static void register() {
        post("/attendance/checkin", Auth.USER, AttendanceEndpoints::checkIn);
        post("/attendance/checkout", Auth.USER, AttendanceEndpoints::checkOut);
        post("/attendance/offline/data/sync", Auth.USER, AttendanceEndpoints::offlineSync);
        post("/attendance/activity/add", Auth.USER, AttendanceEndpoints::saveRoute);
        post("/attendance/activity/list", Auth.USER, AttendanceEndpoints::day);
        post("/attendance/activity/month/with/leaves", Auth.USER, AttendanceEndpoints::month);
        post("/attendance/activity/month/for/group", Auth.USER, AttendanceEndpoints::month);
        post("/activity/stop/in/out/list", Auth.USER, AttendanceEndpoints::stopList);
        post("/activity/stop/in/out/add", Auth.USER, AttendanceEndpoints::stopInOut);
        post("/attendance/flag/add", Auth.USER, AttendanceEndpoints::addFlag);
        post("/attendance/flag/remove", Auth.USER, AttendanceEndpoints::removeFlag);
        post("/attendance/add/distance/covered", Auth.USER, AttendanceEndpoints::distance);
        post("/attendance/apply/leave", Auth.USER, AttendanceEndpoints::applyLeave);
        post("/attendance/list/applied/leave", Auth.USER, AttendanceEndpoints::listLeaves);
        post("/attendance/cancel/applied/leave", Auth.USER, AttendanceEndpoints::cancelLeave);
        post("/attendance/configuration/list", Auth.USER, AttendanceEndpoints::configuration);
        post("/attendance/report/groupadmin", Auth.USER, r -> report(r, groupUsers(r.companyId(), r.str("groupId"))));
        post("/attendance/report/companyadmin", Auth.USER, r -> report(r, companyUsers(r.companyId())));
        post("/group/activity/report", Auth.USER, AttendanceEndpoints::groupReport);
        post("/user/live/locations", Auth.USER, AttendanceEndpoints::liveLocations);
        post("/file/upload", Auth.USER, AttendanceEndpoints::upload);
        Mqtt.on("USER_CURRENT_LOCATION", m -> live.put(Req.str(m, "companyId") + "/" + Req.str(m, "userId"), m));
    }

    // ------------------------------------------------------------------ helpers

    static String now() { return LocalDateTime.now().format(TS); }

    static Attendance find(String companyId, String userId, LocalDate date) {
        for (Attendance a : attendances) if (a.companyId.equals(companyId) && a.userId.equals(userId) && a.date.equals(date)) return a;
        return null;
    }

    static Attendance byId(String id) {
        for (Attendance a : attendances) if (a.id.equals(id)) return a;
        return null;
    }

    /** The user a request is about: its "userId", else the caller. */
    static String target(Req r) { return r.str("userId").isEmpty() ? r.session.userId : r.str("userId"); }

    static String name(String companyId, String userId) {
        Member m = Store.member(companyId, userId);
        User u = Store.users.get(userId);
        return m != null && !m.name.isEmpty() ? m.name : u == null ? "" : u.name;
    }

    static LocalDate parseDate(String s) {
        for (DateTimeFormatter f : new DateTimeFormatter[]{DMY, DateTimeFormatter.ISO_LOCAL_DATE}) {
            try { return LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s, f); } catch (Exception ignored) { }
        }
        return null;
    }

    /** "2026-12-16 09:30:00" as the app sent it; a bare date gets the current time of day. */
    static String stamp(String s) {
        try { return LocalDateTime.parse(s, TS).format(TS); } catch (Exception ignored) { }
        LocalDate d = parseDate(s);
        return d == null ? now() : d.atTime(LocalTime.now().withNano(0)).format(TS);
    }

    static double hours(Attendance a) {
        LocalDateTime in = LocalDateTime.parse(a.checkInAt, TS), out = a.checkedOut() ? LocalDateTime.parse(a.checkOutAt, TS) : LocalDateTime.now();
        return Math.max(0, Duration.between(in, out).toMinutes()) / 60.0;
    }

    /** "8:05 hrs", the way the calendars show hours. */
    static String hoursText(Attendance a) {
        long min = Math.round(hours(a) * 60);
        return String.format("%d:%02d hrs", min / 60, min % 60);
    }

    static int teamHours(Company c) {
        JsonElement e = c == null ? null : c.settings.get("teamWorkingHour");
        return e == null || e.isJsonNull() ? 9 : e.getAsInt();
    }

    static JsonObject stopDetails(String done, String when) { return obj("isDone", done, "createdOnString", when); }

    /** Checked in today and not yet out (the group member list's isCheckedIn). */
    static boolean checkedIn(String companyId, String userId) {
        Attendance a = find(companyId, userId, LocalDate.now());
        return a != null && !a.checkedOut();
    }

    // ------------------------------------------------------------------ offices

    /**
     * The offices AddUserMultiOption saves for a user (an entry a team office, only the chosen ones filled in): the
     * filled ones, each key as the app's readers take it (strings, decimal coordinates).
     */
    static JsonArray offices(JsonElement saved) {
        JsonArray out = new JsonArray();
        if (saved != null && saved.isJsonArray()) for (JsonElement e : saved.getAsJsonArray()) {
            if (!e.isJsonObject() || Req.str(e.getAsJsonObject(), "address").isEmpty()) continue;
            JsonObject o = obj("isDefault", true, "coordinates", new JsonArray());
            for (String k : new String[]{"addressId", "officeName", "address", "branchName", "locality", "state", "city", "country", "pinCode"})
                o.addProperty(k, Req.str(e.getAsJsonObject(), k));
            JsonElement c = e.getAsJsonObject().get("coordinates");
            if (c != null && c.isJsonArray()) c.getAsJsonArray().forEach(x -> o.getAsJsonArray("coordinates").add(x.getAsDouble()));
            out.add(o);
        }
        return out;
    }

    /** The team's offices (the group sync's companyOfficeAddress): those its members were given, once each. */
    static JsonArray teamOffices(String companyId) {
        Map<String, JsonElement> offices = new LinkedHashMap<>();
        for (Member m : Store.members) if (m.companyId.equals(companyId) && m.settings.has("officeAddress"))
            m.settings.getAsJsonArray("officeAddress").forEach(o -> offices.putIfAbsent(Req.str(o.getAsJsonObject(), "address"), o));
        return arr(offices.values());
    }

    /** A user given an office checks in there; one without checks in at an office near by, or at another address. */
    static String workLocationType(Member m) {
        return m.settings.has("officeAddress") && !m.settings.getAsJsonArray("officeAddress").isEmpty() ? "office" : "nearestLocation";
    }

    // ------------------------------------------------------------------ check in / out

    static Attendance newAttendance(String companyId, String userId, LocalDate date, String at, JsonObject b) {
        Attendance a = new Attendance();
        a.companyId = companyId;
        a.userId = userId;
        a.date = date;
        a.checkInAt = at;
        a.checkInLatLong = Req.str(b, "latLong");
        a.checkInLocation = Req.str(b, "geoLocation");
        a.imageUrl = Req.str(b, "imageUrl");
        a.office = Req.str(b, "officeAddress");
        attendances.add(a);
        return a;
    }

    static void checkOut(Attendance a, String at, JsonObject b) {
        a.checkOutAt = at;
        a.checkOutLatLong = Req.str(b, "latLong");
        a.checkOutLocation = Req.str(b, "geoLocation");
        a.checkOutImageUrl = Req.str(b, "imageUrl");
    }

    static Object checkIn(Req r) {
        if (find(r.companyId(), r.session.userId, LocalDate.now()) != null) throw fail("You have already checked in for the day.");
        Attendance a = newAttendance(r.companyId(), r.session.userId, LocalDate.now(), now(), r.body);
        return obj("response", "Checked in successfully.", "attendanceId", a.id, "submittedOn", a.checkInAt);
    }

    static Object checkOut(Req r) {
        Attendance a = r.str("attendanceId").isEmpty() ? find(r.companyId(), r.session.userId, LocalDate.now()) : byId(r.str("attendanceId"));
        if (a == null || !a.userId.equals(r.session.userId)) throw fail("Please check in first.");
        if (a.checkedOut()) throw fail("You have already checked out for the day.");
        checkOut(a, now(), r.body);
        return obj("response", "Checked out successfully.", "attendanceId", a.id, "workingHours", hoursText(a));
    }

    /** The app may send a row more than once: each _id is taken once, check-ins before check-outs. */
    static Object offlineSync(Req r) {
        JsonElement data = r.body.get("data");
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        if (data != null && data.isJsonArray()) for (JsonElement e : data.getAsJsonArray()) if (e.isJsonObject()) rows.putIfAbsent(Req.str(e.getAsJsonObject(), "_id"), e.getAsJsonObject());
        List<JsonObject> ordered = new ArrayList<>(rows.values());
        ordered.sort(Comparator.comparing(o -> "CHECKED_IN".equals(Req.str(o, "action")) ? 0 : 1));
        JsonArray ok = new JsonArray(), failed = new JsonArray();
        for (JsonObject row : ordered) {
            String id = Req.str(row, "_id"), action = Req.str(row, "action");
            JsonObject result = obj("_id", id, "action", action);
            if (synced.containsKey(id)) { ok.add(result); continue; }
            String at = stamp(Req.str(row, "submittedOnStringDate"));
            LocalDate date = LocalDateTime.parse(at, TS).toLocalDate();
            Attendance a = find(r.companyId(), r.session.userId, date);
            boolean done = false;
            if ("CHECKED_IN".equals(action) && a == null) { newAttendance(r.companyId(), r.session.userId, date, at, row); done = true; }
            else if ("CHECKED_OUT".equals(action) && a != null && !a.checkedOut()) { checkOut(a, at, row); done = true; }
            if (done) { synced.put(id, action); ok.add(result); } else failed.add(result);
        }
        return obj("response", "Offline attendance synced.", "syncDetails", obj("successfullySync", ok, "failedInSync", failed));
    }

    /** A multipart file (part "fileUpload"): stored and served back; {"location": url} as the callers read it. */
    static Object upload(Req r) throws Exception {
        Part p = r.files.containsKey("fileUpload") ? r.files.get("fileUpload") : r.files.values().stream().findFirst().orElse(null);
        if (p == null) throw fail("Please select a file.");
        String url = saveFile(p);
        return obj("location", url, "S3url", url, "fileName", p.filename);
    }

    // ------------------------------------------------------------------ a day, its route and flags

    static Object day(Req r) {
        String user = target(r);
        LocalDate date = r.str("activityDate").isEmpty() ? LocalDate.now() : parseDate(r.str("activityDate"));
        if (date == null) throw fail("Invalid request");
        Attendance a = find(r.companyId(), user, date);
        JsonObject out = obj("attendanceId", "", "status", "", "polyString", "", "imageUrl", "", "details", new JsonArray(), "locationsList", new JsonArray(),
                "activities", new JsonArray(), "flagDetails", new JsonArray(), "isUserReachedMaxHours", false);
        if (a == null) return out;
        out.addProperty("attendanceId", a.id);
        out.addProperty("status", a.checkedOut() ? "CHECKED_OUT" : "CHECKED_IN");
        out.addProperty("polyString", a.polyString);
        out.addProperty("imageUrl", a.imageUrl);
        JsonArray records = arr(List.of(record("CHECKED_IN", a.checkInAt, a.checkInLocation, a.checkInLatLong)));
        if (a.checkedOut()) records.add(record("CHECKED_OUT", a.checkOutAt, a.checkOutLocation, a.checkOutLatLong));
        records.addAll(a.stops);   // the login reads the records that lead; the nearby map reads all as the day's route points
        out.add("details", records);
        out.add("locationsList", a.stops);
        out.add("activities", arr(List.of(obj("action", "CHECKED_IN", "type", "Attendance", "submittedOn", a.checkInAt, "location", a.checkInLocation,
                "latLong", a.checkInLatLong, "reason", a.office.isEmpty() ? "" : "Office: " + a.office, "endedOn", a.checkedOut() ? a.checkOutAt : null,
                "sessionEndLocation", a.checkOutLocation, "activityPeriod", hoursText(a), "info", a.imageUrl))));
        out.add("flagDetails", arr(a.flags));
        out.addProperty("isUserReachedMaxHours", a.checkedOut() || hours(a) >= teamHours(r.company()));
        out.addProperty("distanceCovered", a.distance);
        return out;
    }

    /** A record of the day as the login reads it (ValidateOtp): "latitude" / "longitude" where the position is known. */
    static JsonObject record(String action, String at, String location, String latLong) {
        JsonObject o = obj("action", action, "type", "Attendance", "submittedOn", at, "location", location);
        String[] ll = latLong.split(",");
        if (ll.length == 2) { o.addProperty("latitude", ll[0]); o.addProperty("longitude", ll[1]); }
        return o;
    }

    /** Replaces the day's stops with the list sent; IN / OUT already recorded at a kept stop stay. */
    static Object saveRoute(Req r) {
        Attendance a = find(r.companyId(), target(r), LocalDate.now());
        if (a == null || a.checkedOut()) throw fail("Stops can be added only while checked in.");
        JsonElement list = r.body.get("locationsList");
        JsonArray stops = new JsonArray();
        if (list != null && list.isJsonArray()) for (JsonElement e : list.getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            if (Req.str(s, "activityType").isEmpty()) continue;   // the check-in / check-out point that the nearby map sends back with the stops
            if (Req.str(s, "activityId").isEmpty()) s.addProperty("activityId", Store.newId());
            if (!s.has("userInDetails") || !s.get("userInDetails").isJsonObject()) s.add("userInDetails", stopDetails("false", ""));
            if (!s.has("userOutDetails") || !s.get("userOutDetails").isJsonObject()) s.add("userOutDetails", stopDetails("false", ""));
            if (Req.str(s, "assignedBy").isEmpty()) s.addProperty("assignedBy", a.userId.equals(r.session.userId) ? "byUser" : "byAdmin");
            if (Req.str(s, "submittedOn").isEmpty()) s.addProperty("submittedOn", now());
            s.addProperty("editStop", true);
            stops.add(s);
        }
        a.stops = stops;
        if (r.body.has("polyString")) a.polyString = r.str("polyString");
        return obj("response", "Route updated successfully.", "details", stops);
    }

    static Object stopList(Req r) {
        Attendance a = find(r.companyId(), r.session.userId, LocalDate.now());
        if (a == null || a.stops.isEmpty()) return obj("details", JsonNull.INSTANCE);
        JsonArray out = new JsonArray();
        for (JsonElement e : a.stops) {
            JsonObject s = e.getAsJsonObject();
            out.add(obj("latitude", Req.str(s, "latitude"), "longitude", Req.str(s, "longitude"), "location", Req.str(s, "location"),
                    "activityId", Req.str(s, "activityId"), "createdOnString", LocalDateTime.now().format(DMY_TS), "type", Req.str(s, "activityType"),
                    "customerId", Req.str(s, "customerId"), "inActivityIsDone", "true".equals(Req.str(s.getAsJsonObject("userInDetails"), "isDone")),
                    "outActivityIsDone", "true".equals(Req.str(s.getAsJsonObject("userOutDetails"), "isDone"))));
        }
        return obj("details", out);
    }

    static Object stopInOut(Req r) {
        Attendance a = find(r.companyId(), r.session.userId, LocalDate.now());
        if (a == null || a.checkedOut()) throw fail("Please check in first.");
        for (JsonElement e : a.stops) {
            JsonObject s = e.getAsJsonObject();
            if (!Req.str(s, "activityId").equals(r.str("activityId"))) continue;
            boolean in = "IN".equals(r.str("action"));
            JsonObject details = s.getAsJsonObject(in ? "userInDetails" : "userOutDetails");
            if ("true".equals(Req.str(details, "isDone"))) throw fail("Already marked " + (in ? "IN" : "OUT") + " at this stop.");
            if (!in && !"true".equals(Req.str(s.getAsJsonObject("userInDetails"), "isDone"))) throw fail("Please mark IN at this stop first.");
            s.add(in ? "userInDetails" : "userOutDetails", stopDetails("true", LocalDateTime.now().format(DMY_TS)));
            return obj("response", "Stop " + (in ? "IN" : "OUT") + " marked successfully.");
        }
        throw fail("Stop not found.");
    }

    static Object addFlag(Req r) {
        Attendance a = byId(r.str("attendanceId"));
        if (a == null || !a.companyId.equals(r.companyId())) throw fail("Attendance not found.");
        if (a.userId.equals(r.session.userId)) throw fail("You cannot flag your own attendance.");
        if (r.str("flagReason").isEmpty()) throw fail("Please select a reason.");
        a.flags.add(obj("flagId", Store.newId(), "flagReason", r.str("flagReason"), "flaggedBy", r.session.userId,
                "flaggedByAdminName", name(r.companyId(), r.session.userId)));
        return obj("response", "Attendance flagged.");
    }

    static Object removeFlag(Req r) {
        for (Attendance a : attendances) for (JsonObject f : a.flags) if (Req.str(f, "flagId").equals(r.str("flagId"))) {
            if (!Req.str(f, "flaggedBy").equals(r.session.userId)) throw fail("Only the user who raised the flag can remove it.");
            a.flags.remove(f);
            return obj("response", "Flag removed.");
        }
        throw fail("Flag not found.");
    }

    static Object distance(Req r) {
        Attendance a = r.str("attendanceId").isEmpty() ? find(r.companyId(), r.session.userId, LocalDate.now()) : byId(r.str("attendanceId"));
        if (a == null) throw fail("Please check in first.");
        try { a.distance += Double.parseDouble(r.str("distance")); } catch (NumberFormatException e) { throw fail("Invalid request"); }
        return obj("response", "Distance updated.", "distanceCovered", a.distance);
    }

    // ------------------------------------------------------------------ months

    /** One entry a day of the month: hours ("" when none), flagged "true"/"false", on leave "true"/"false". */
    static Object month(Req r) {
        YearMonth ym;
        try { ym = YearMonth.parse(r.str("activityMonthYear")); } catch (Exception e) { ym = YearMonth.now(); }
        String user = target(r);
        JsonArray hours = new JsonArray(), flags = new JsonArray(), onLeave = new JsonArray();
        for (int d = 1; d <= ym.lengthOfMonth(); d++) {
            LocalDate date = ym.atDay(d);
            Attendance a = find(r.companyId(), user, date);
            hours.add(a == null || (!a.checkedOut() && !date.equals(LocalDate.now())) ? "" : hoursText(a));
            flags.add(String.valueOf(a != null && !a.flags.isEmpty()));
            boolean leave = false;
            for (Leave l : leaves) if (!l.cancelled && l.companyId.equals(r.companyId()) && l.userId.equals(user) && !date.isBefore(l.from) && !date.isAfter(l.to)) leave = true;
            onLeave.add(String.valueOf(leave));
        }
        return obj("details", hours, "flagDetails", flags, "leaveDetails", onLeave);
    }

    // ------------------------------------------------------------------ leaves

    static JsonObject leaveJson(Leave l) {
        return obj("leaveId", l.id, "reason", l.reason, "fromDate", l.from.format(DMY), "toDate", l.to.format(DMY),
                "leaveDaysCount", l.to.toEpochDay() - l.from.toEpochDay() + 1, "status", l.status());
    }

    static Object applyLeave(Req r) {
        if (!target(r).equals(r.session.userId)) throw fail("Leave can be applied only for yourself.");
        LocalDate from = parseDate(r.str("fromDate")), to = parseDate(r.str("toDate"));
        if (from == null || to == null) throw fail("Please select the leave dates.");
        if (to.isBefore(from)) throw fail("From date must be on or before the to date.");
        if (r.str("reason").isBlank()) throw fail("Please enter the reason for the leave.");
        for (Leave l : leaves)
            if (!l.cancelled && l.companyId.equals(r.companyId()) && l.userId.equals(r.session.userId) && !from.isAfter(l.to) && !to.isBefore(l.from))
                throw fail("Leave already applied for these dates.");
        Leave l = new Leave();
        l.companyId = r.companyId();
        l.userId = r.session.userId;
        l.from = from;
        l.to = to;
        l.reason = r.str("reason").trim();
        leaves.add(l);
        return obj("response", "Leave applied successfully.", "leaveId", l.id);
    }

    /** Grouped by status; an empty group is "" (the calendar module reads three strings as "none"). */
    static Object listLeaves(Req r) {
        String user = target(r);
        LocalDate since = parseDate(r.str("fromDate"));
        JsonArray[] groups = {new JsonArray(), new JsonArray(), new JsonArray()};
        leaves.stream().filter(l -> !l.cancelled && l.companyId.equals(r.companyId()) && l.userId.equals(user) && (since == null || !l.to.isBefore(since)))
                .sorted(Comparator.comparing(l -> l.from)).forEach(l -> groups[l.status()].add(leaveJson(l)));
        JsonObject list = new JsonObject();
        String[] keys = {"inProgressLeaves", "upcomingLeaves", "completedLeaves"};
        for (int i = 0; i < 3; i++) list.add(keys[i], groups[i].isEmpty() ? tree("") : groups[i]);
        return obj("leaveList", list);
    }

    static Object cancelLeave(Req r) {
        for (Leave l : leaves) if (l.id.equals(r.str("leaveId")) && !l.cancelled) {
            if (!l.userId.equals(r.session.userId)) throw fail("Only your own leave can be cancelled.");
            if (l.status() != 1) throw fail("Only upcoming leaves can be cancelled.");
            l.cancelled = true;
            return obj("response", "Leave cancelled successfully.");
        }
        throw fail("Leave not found.");
    }

    // ------------------------------------------------------------------ configuration, reports, live

    /** The team's holidays (a default list for this year the first time), offices and working hours. */
    static Object configuration(Req r) {
        Company c = r.company();
        if (c == null) throw fail("Invalid request");
        if (!c.settings.has("holidays")) {
            int y = Year.now().getValue();
            JsonArray h = new JsonArray();
            String[][] days = {{"01-01-", "New Year's Day"}, {"01-05-", "Labour Day"}, {"25-12-", "Christmas Day"}};
            for (String[] d : days) h.add(obj("date", d[0] + y, "holidayReason", d[1], "optional", false, "remark", ""));
            c.settings.add("holidays", h);
        }
        JsonElement offices = c.settings.has("officeAddress") ? c.settings.get("officeAddress") : c.settings.get("companyOfficeAddress");
        return obj("attendanceConfiguration", obj("holidays", c.settings.get("holidays"), "officeAddress", offices == null ? teamOffices(c.id) : offices,
                "teamWorkingHour", teamHours(c)));
    }

    static List<String> companyUsers(String companyId) {
        List<String> out = new ArrayList<>();
        for (Member m : Store.members) if (m.companyId.equals(companyId) && "approved".equals(m.status)) out.add(m.userId);
        return out;
    }

    static List<String> groupUsers(String companyId, String groupId) {
        Group g = Store.groups.get(groupId);
        if (g == null || !g.companyId.equals(companyId)) throw fail("Group not found.");
        List<String> out = new ArrayList<>();
        g.members.values().forEach(m -> { if ("active".equals(m.status)) out.add(m.userId); });
        return out;
    }

    /** Days present, hours and flagged days of each user over the month. */
    static Object report(Req r, List<String> users) {
        YearMonth ym;
        try { ym = YearMonth.parse(r.str("activityMonthYear")); } catch (Exception e) { throw fail("Please select a month"); }
        JsonArray rows = new JsonArray();
        for (String u : users) {
            int days = 0, flagged = 0;
            double total = 0;
            for (Attendance a : attendances) if (a.companyId.equals(r.companyId()) && a.userId.equals(u) && YearMonth.from(a.date).equals(ym)) {
                days++;
                total += hours(a);
                if (!a.flags.isEmpty()) flagged++;
            }
            rows.add(obj("userId", u, "userName", name(r.companyId(), u), "daysPresent", days, "hours", Math.round(total * 100) / 100.0, "flaggedDays", flagged));
        }
        return obj("response", "The attendance report will be sent to you.", "activityMonthYear", ym.toString(), "report", rows);
    }

    /** Today's state of each member of the group. */
    static Object groupReport(Req r) {
        JsonArray rows = new JsonArray();
        for (String u : groupUsers(r.companyId(), r.str("groupId"))) {
            Attendance a = find(r.companyId(), u, LocalDate.now());
            rows.add(obj("userId", u, "userName", name(r.companyId(), u), "status", a == null ? "NOT_CHECKED_IN" : a.checkedOut() ? "CHECKED_OUT" : "CHECKED_IN",
                    "checkInAt", a == null ? "" : a.checkInAt, "stops", a == null ? 0 : a.stops.size()));
        }
        return obj("response", "The activity report will be sent to you.", "report", rows);
    }

    /** Members of the group (or the team) with a published position; the counts are strings. */
    static Object liveLocations(Req r) {
        List<String> users = r.str("groupId").isEmpty() ? companyUsers(r.companyId()) : groupUsers(r.companyId(), r.str("groupId"));
        JsonArray out = new JsonArray();
        int active = 0;
        for (String u : users) {
            Attendance a = find(r.companyId(), u, LocalDate.now());
            if (checkedIn(r.companyId(), u)) active++;
            JsonObject p = live.get(r.companyId() + "/" + u);
            String lat = p != null ? Req.str(p, "latitude") : a != null && a.checkInLatLong.contains(",") ? a.checkInLatLong.split(",")[0] : "";
            if (lat.isEmpty()) continue;
            User user = Store.users.get(u);
            out.add(obj("userId", u, "userName", name(r.companyId(), u), "imageUrl", user == null ? "" : user.profileUrl, "latitude", lat,
                    "longitude", p != null ? Req.str(p, "longitude") : a.checkInLatLong.split(",")[1],
                    "location", p != null ? Req.str(p, "location") : a.checkInLocation, "dateTime", p != null ? Req.str(p, "dateTime") : a.checkInAt));
        }
        return obj("userLiveData", out, "totalActiveUsersCount", String.valueOf(active), "activeUsersLiveCount", String.valueOf(out.size()));
    }
}
