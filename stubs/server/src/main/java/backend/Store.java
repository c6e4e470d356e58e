// STAND-IN backend (stubs/server, not the real service): see Server.java.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.*;

/**
 * The stand-in backend's data, in memory and empty at start; shared by all *Endpoints classes.
 * Handlers run under LOCK (the server takes it around every request and MQTT message).
 */
public final class Store {
    public static final Object LOCK = new Object();
    /** 401 bodies: an unknown token, and a token that was logged out. Util.logout compares these. */
    public static final String MSG_UNAUTHORIZED = "Unauthorized request", MSG_SESSION_EXPIRED = "Session expired";
    /** The message environment handed out at login; the app echoes it in its MQTT messages. */
    public static final String MSGENV = "local";
    /** Length in days of a new team's plan; unset means plans never end. */
    static final double PLAN_DAYS = Double.parseDouble(Server.env("STUB_PLAN_DAYS", "-1"));
    static final SecureRandom RANDOM = new SecureRandom();
    private static long counter;

    public static final Map<String, User> users = new LinkedHashMap<>();
    public static final Map<String, Company> companies = new LinkedHashMap<>();
    public static final List<Member> members = new ArrayList<>();
    public static final Map<String, Session> sessions = new HashMap<>();
    public static final Map<String, Group> groups = new LinkedHashMap<>();
    /** 1:1 chats (listed on the home screen as individualChatDetails). */
    public static final List<Chat> chats = new ArrayList<>();
    /** Notifications kept for the notification list; each is also published to the user's topic. */
    public static final List<Notification> notifications = new ArrayList<>();
    /** Device online state from the app's status/device/connected messages, by user id. */
    public static final Map<String, Boolean> online = new HashMap<>();

    public static class User {
        public String id = newId(), mobileCountryCode, mobile, name = "", email = "", designation = "";
        public String profileUrl = "", baseImageUrl = "", lastApprovedBaseImageUrl = "";
        public String privacyPolicyAcceptedOn = "", createdOn = Server.now();
    }

    public static class Company {
        public String id = newId(), name, logo = "", backgroundImage = "", promoCode = "", createdBy, createdOn = Server.now();
        public String planName = PLAN_DAYS < 0 ? "Free" : "Trial";
        /** Epoch ms when the plan ends, 0 for never (STUB_PLAN_DAYS sets the length of a new team's plan). */
        public long planEndsAt = PLAN_DAYS < 0 ? 0 : System.currentTimeMillis() + (long) (PLAN_DAYS * 86_400_000L);
        public boolean archived;
        public boolean planExpired() { return planEndsAt > 0 && System.currentTimeMillis() >= planEndsAt; }
        public JsonArray contactInfo = new JsonArray();
        /** Team settings as the app reads them (e.g. faceRecognition, isLiveTracking, companyOfficeAddress); STUB_TEAM_SETTINGS gives a new team's, as its admin would set them. */
        public JsonObject settings = com.google.gson.JsonParser.parseString(Server.env("STUB_TEAM_SETTINGS", "{}")).getAsJsonObject();
    }

    /** A user's place in a company. status: approved, pending (asked to join), invited, disapproved, removed. */
    public static class Member {
        public String companyId, userId, roleId = "user", status = "approved";
        public String name = "", email = "", designation = "", employeeCode = "", employeeType = "", city = "", country = "";
        public String invitedBy = "", uuid = newId(), createdOn = Server.now();
        public boolean allowCreateGroup = true, allowInviteUsers = true, allowUploadLead = true;
        public int invitedUserCount;
        /** Per-user values as the app reads them from /user/info (e.g. isUserFlagged, homeAddress, dashboardPreferenceUser). */
        public JsonObject settings = new JsonObject();
    }

    public static class Session {
        public String token = newToken(), userId, companyId, deviceId = "", deviceToken = "", clientId, createdOn = Server.now();
        public boolean active = true;
    }

    public static class Group {
        public String id = newId(), companyId, name, icon = "", createdBy, type = "GROUP", createdOn = Server.now();
        public int version;
        public boolean archived;
        public final Map<String, GroupMember> members = new LinkedHashMap<>();
        /** Further group / task fields as the app reads them (taskStatus, latLong, p2PCommunication, ...). */
        public JsonObject attrs = new JsonObject();
    }

    /** status: active, invited, declined, removed. */
    public static class GroupMember {
        public String userId, status = "active", taskStatus = "";
        public boolean admin, secondaryAdmin;
    }

    public static class Chat {
        public String id = newId(), companyId, userA, userB, createdOn = Server.now();
    }

    public static class Notification {
        public String uuid, companyId, userId;
        public JsonObject payload;
        public boolean read;
    }

    // ------------------------------------------------------------------ helpers

    /** 24 hex digits, like the ids the app is used to. */
    public static synchronized String newId() {
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, ++counter);
    }

    static String newToken() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** "91", " +91" -> "+91". */
    public static String countryCode(String cc) {
        String d = cc == null ? "" : cc.replaceAll("[^0-9]", "");
        return d.isEmpty() ? "" : "+" + d;
    }

    public static String digits(String s) { return s == null ? "" : s.replaceAll("[^0-9]", ""); }

    public static User userByMobile(String cc, String mobile) {
        String c = countryCode(cc), m = digits(mobile);
        for (User u : users.values()) if (u.mobileCountryCode.equals(c) && u.mobile.equals(m)) return u;
        return null;
    }

    public static Member member(String companyId, String userId) {
        for (Member m : members) if (m.companyId.equals(companyId) && m.userId.equals(userId)) return m;
        return null;
    }

    public static List<Member> membersOf(String userId) {
        List<Member> out = new ArrayList<>();
        for (Member m : members) if (m.userId.equals(userId)) out.add(m);
        return out;
    }

    public static List<Member> admins(String companyId) {
        List<Member> out = new ArrayList<>();
        for (Member m : members) if (m.companyId.equals(companyId) && "admin".equals(m.roleId) && "approved".equals(m.status)) out.add(m);
        return out;
    }

    public static String userTopic(String companyId, String userId) { return "ralleria/topic/" + companyId + "/user/" + userId; }

    /** Keeps a notification for the user and publishes it to the user's topic in that company. */
    public static Notification notify(String companyId, String userId, JsonObject payload) {
        Notification n = new Notification();
        n.uuid = Server.Req.str(payload, "uuid");
        n.companyId = companyId;
        n.userId = userId;
        n.payload = payload;
        notifications.add(n);
        Mqtt.publish(userTopic(companyId, userId), payload);
        return n;
    }

    /** The fields every backend event carries: action, uuid, time stamps (timeStamp as the app writes its own, DateUtil.getDateTime, and shows it in the inbox), msgenv, the backend's clientId. */
    public static JsonObject event(String action, String companyId) {
        return Server.obj("action", action, "type", "NOTIFICATION", "uuid", newId(), "companyId", companyId,
                "timeStamp", java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss")), "timeStampEpoch", System.currentTimeMillis(), "epochTime", System.currentTimeMillis(),
                "msgenv", MSGENV, "clientId", Mqtt.CLIENT_ID);
    }

}
