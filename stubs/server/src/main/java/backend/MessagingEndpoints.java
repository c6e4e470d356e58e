// STAND-IN backend (stubs/server, not the real service): see Server.java.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import backend.Server.Req;
import backend.Store.*;

import java.util.*;

import static backend.Server.*;

/**
 * Messaging and calls: groups and tasks (create, invite, accept / decline the invitation,
 * add participants, archive, member list, topics, admin transfer), user groups (create, add and
 * remove participants, delete), the user list, 1:1 chats, group video calls, the notification
 * list, and the posts kept for the seven-day restore. Group changes go to the members' user
 * topics as the events MessageService handles (GROUP_CREATED, USER_APPROVED_GROUP,
 * USER_DECLINED_GROUP, GROUP_ARCHIVED, GROUP_ADMIN_UPDATED, NOTIFICATION_VIDEO_CALL,
 * REFRESH_INDIVIDUAL_CHAT). A group member is invited until the user accepts; the creator is its
 * admin.
 */
public final class MessagingEndpoints {
    static final String MSG_NO_GROUP = "Group not found.", MSG_NOT_ADMIN = "Only the group admin can do this.";
    /** A page of member lists. */
    static final int PAGE = 15;

    /** User groups (named sets of users to add to a group at once). */
    static class UserGroup { String id = Store.newId(), companyId, title, createdBy, createdOn = now(); final Set<String> users = new LinkedHashSet<>(); }
    static final Map<String, UserGroup> userGroups = new LinkedHashMap<>();
    /** GROUP_MSG and INDIVIDUAL_CHAT posts seen on the broker, by uuid, for /group/sevendays/data/sync. */
    static final Map<String, JsonObject> posts = new LinkedHashMap<>();

    public static void register() {
        post("/group/create", Auth.USER, r -> createGroup(r, "GROUP"));
        post("/task/create", Auth.USER, r -> createGroup(r, "TASK"));
        post("/group/participant/add", Auth.USER, MessagingEndpoints::addParticipants);
        post("/group/participant/activate/user", Auth.USER, r -> answerInvitation(r, true));
        post("/group/participant/decline/invitation", Auth.USER, r -> answerInvitation(r, false));
        post("/group/invitation/resend", Auth.USER, MessagingEndpoints::resendInvitations);
        post("/group/archive", Auth.USER, MessagingEndpoints::archive);
        post("/group/detail/ext", Auth.USER, MessagingEndpoints::groupDetail);
        post("/group/topics", Auth.USER, MessagingEndpoints::topics);
        post("/group/user/list", Auth.USER, MessagingEndpoints::groupUsers);
        post("/transfer/group/admin/role", Auth.USER, MessagingEndpoints::transferAdmin);
        post("/group/sevendays/data/sync", Auth.USER, MessagingEndpoints::restore);
        post("/user/video/call/group", Auth.USER, r -> videoCall(r, Store.newId()));
        post("/user/video/call/group/addparticipant", Auth.USER, r -> videoCall(r, r.str("roomId")));
        post("/users/group/create", Auth.USER, MessagingEndpoints::createUserGroup);
        post("/users/group/add/participant", Auth.USER, MessagingEndpoints::addUserGroupParticipants);
        post("/users/group/remove/participant", Auth.USER, MessagingEndpoints::removeUserGroupParticipants);
        post("/users/group/delete", Auth.USER, MessagingEndpoints::deleteUserGroup);
        post("/users/group/detail", Auth.USER, MessagingEndpoints::userGroupDetail);
        post("/user/list", Auth.USER, MessagingEndpoints::userList);
        post("/individual/users/chat", Auth.USER, MessagingEndpoints::openChat);
        post("/user/get/all/pending/notifications", Auth.USER, MessagingEndpoints::notifications);
        post("/user/delete/notifications", Auth.USER, MessagingEndpoints::deleteNotification);
        Mqtt.onTopic("ralleria/topic/+/group/#", MessagingEndpoints::keepPost);
        Mqtt.onTopic("ralleria/topic/+/user/+", MessagingEndpoints::keepPost);
    }

    // ------------------------------------------------------------------ helpers

    static Group group(Req r, String id) {
        Group g = Store.groups.get(id);
        if (g == null || !g.companyId.equals(r.companyId()) || g.archived) throw fail(MSG_NO_GROUP);
        return g;
    }

    static GroupMember admin(Req r, Group g) {
        GroupMember me = g.members.get(r.session.userId);
        if (me == null || !(me.admin || me.secondaryAdmin)) throw fail(MSG_NOT_ADMIN);
        return me;
    }

    static String name(String companyId, String userId) {
        Member m = Store.member(companyId, userId);
        User u = Store.users.get(userId);
        return m != null && !m.name.isEmpty() ? m.name : u == null ? "" : u.name;
    }

    static List<String> ids(JsonObject body, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = body.get(key);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.isJsonObject() ? Req.str(x.getAsJsonObject(), "userId") : x.getAsString());
        return out;
    }

    /** An event about a group, with its owner as the app reads it. */
    static JsonObject groupEvent(String action, Group g) {
        JsonObject e = Store.event(action, g.companyId);
        Member owner = Store.member(g.companyId, g.createdBy);
        e.addProperty("groupId", g.id);
        e.addProperty("groupName", g.name);
        e.addProperty("groupOwnerId", g.createdBy);
        e.addProperty("groupOwnerName", name(g.companyId, g.createdBy));
        e.addProperty("groupOwnerDesignation", owner == null ? "" : owner.designation);
        return e;
    }

    /** Invites the users (and the members of the user groups) who are in the team and not yet in the group. */
    static void invite(Group g, List<String> users, List<String> userGroupIds) {
        Set<String> all = new LinkedHashSet<>(users);
        for (String id : userGroupIds) { UserGroup ug = userGroups.get(id); if (ug != null) all.addAll(ug.users); }
        for (String u : all) {
            Member m = Store.member(g.companyId, u);
            GroupMember gm = g.members.get(u);
            if (m == null || !"approved".equals(m.status) || (gm != null && ("active".equals(gm.status) || "invited".equals(gm.status)))) continue;
            gm = new GroupMember();
            gm.userId = u;
            gm.status = "invited";
            if ("TASK".equals(g.type)) gm.taskStatus = "NOT_STARTED";
            g.members.put(u, gm);
            JsonObject e = groupEvent("GROUP_CREATED", g);
            e.addProperty("userId", u);
            e.addProperty("userStatus", "INVITED");
            Store.notify(g.companyId, u, e);
        }
    }

    // ------------------------------------------------------------------ groups and tasks

    static Object createGroup(Req r, String type) {
        String title = "TASK".equals(type) ? r.str("taskName").isEmpty() ? r.str("groupName") : r.str("taskName") : r.str("groupName");
        if (title.isBlank()) throw fail("Please enter a name.");
        Group g = new Group();
        if ("TASK".equals(type)) g.id += "_task_";
        g.companyId = r.companyId();
        g.name = title.trim();
        g.type = type;
        g.createdBy = r.session.userId;
        g.version = 1;
        if (!r.str("groupIcon").isEmpty() && !"default".equals(r.str("groupIcon"))) g.icon = r.str("groupIcon");
        for (String k : new String[]{"p2PCommunication", "taskStartDate", "taskFinishDate", "taskLocation", "taskRemark", "taskReminder", "latLong", "isTaskSignRequired", "groupLocationTracking", "groupAttendanceMandatory"})
            if (r.body.has(k)) g.attrs.add(k, r.body.get(k));
        if ("TASK".equals(type)) g.attrs.addProperty("taskStatus", "NOT_STARTED");
        GroupMember me = new GroupMember();
        me.userId = g.createdBy;
        me.admin = true;
        g.members.put(me.userId, me);
        Store.groups.put(g.id, g);
        invite(g, ids(r.body, "users"), ids(r.body, "usersGroup"));
        return obj("message", ("TASK".equals(type) ? "Task" : "Group") + " created successfully.", "groupId", g.id);
    }

    static Object addParticipants(Req r) {
        Group g = group(r, r.str("_id").isEmpty() ? r.str("groupId") : r.str("_id"));
        admin(r, g);
        g.version++;
        invite(g, ids(r.body, "users"), ids(r.body, "usersGroup"));
        return obj("message", "Participants added successfully.");
    }

    /** Accepting makes the member active; either answer is told to the group's admins. */
    static Object answerInvitation(Req r, boolean accept) {
        Group g = group(r, r.str("groupId"));
        GroupMember gm = g.members.get(r.session.userId);
        if (gm == null || !"invited".equals(gm.status)) throw fail("This invitation is no longer valid.");
        gm.status = accept ? "active" : "declined";
        for (Notification n : Store.notifications)
            if (n.userId.equals(r.session.userId) && ("GROUP_CREATED".equals(Req.str(n.payload, "action")) && g.id.equals(Req.str(n.payload, "groupId")) || n.uuid.equals(r.str("messageUuid")))) n.read = true;
        String me = name(g.companyId, r.session.userId);
        for (GroupMember a : g.members.values()) if ((a.admin || a.secondaryAdmin) && "active".equals(a.status)) {
            JsonObject e = groupEvent(accept ? "USER_APPROVED_GROUP" : "USER_DECLINED_GROUP", g);
            e.addProperty("userId", r.session.userId);
            e.addProperty("approvedUserName", me);
            e.addProperty("declinedByUserId", r.session.userId);
            e.addProperty("declinedByUserName", me);
            e.addProperty("declinedByUserDesignation", Optional.ofNullable(r.member()).map(m -> m.designation).orElse(""));
            Store.notify(g.companyId, a.userId, e);
        }
        String what = g.id.endsWith("_task_") ? "Task" : "Group";
        return obj("message", what + (accept ? " invitation accepted." : " invitation declined."), "groupID", g.id);
    }

    /** Publishes the caller's open group invitations again. */
    static Object resendInvitations(Req r) {
        int n = 0;
        for (Notification x : Store.notifications)
            if (!x.read && x.userId.equals(r.session.userId) && x.companyId.equals(r.companyId()) && "GROUP_CREATED".equals(Req.str(x.payload, "action"))) {
                Mqtt.publish(Store.userTopic(x.companyId, x.userId), x.payload);
                n++;
            }
        return obj("message", n + " invitation(s) sent again.");
    }

    static Object archive(Req r) {
        Group g = group(r, r.str("groupId"));
        GroupMember me = g.members.get(r.session.userId);
        if (me == null || !me.admin) throw fail(MSG_NOT_ADMIN);
        g.archived = true;
        for (GroupMember m : g.members.values()) if (!m.userId.equals(me.userId) && "active".equals(m.status)) {
            JsonObject e = groupEvent("GROUP_ARCHIVED", g);
            e.addProperty("userId", m.userId);
            e.addProperty("userStatus", m.status.toUpperCase(Locale.ROOT));
            Store.notify(g.companyId, m.userId, e);
        }
        return obj("message", (g.id.endsWith("_task_") ? "Task" : "Group") + " archived successfully.");
    }

    static JsonObject memberEntry(Group g, GroupMember gm) {
        User u = Store.users.get(gm.userId);
        Member m = Store.member(g.companyId, gm.userId);
        return obj("userId", u.id, "userName", name(g.companyId, u.id), "designation", m == null ? "" : m.designation,
                "status", gm.status.toUpperCase(Locale.ROOT), "mobile", u.mobile, "mobileCountryCode", u.mobileCountryCode,
                "isAdmin", gm.admin, "isSecondaryAdmin", gm.secondaryAdmin, "isCheckedIn", AttendanceEndpoints.checkedIn(g.companyId, u.id),
                "userProfileUrl", u.profileUrl, "userProfileUrlThumbnail", u.profileUrl, "userTaskStatus", gm.taskStatus);
    }

    /** Members of a group, 15 a page, filtered by name and (filterBy ACTIVE) by status. */
    static Object groupDetail(Req r) {
        Group g = group(r, r.str("groupId"));
        String q = r.str("name").trim().toLowerCase(Locale.ROOT);
        boolean activeOnly = "ACTIVE".equalsIgnoreCase(r.str("filterBy"));
        List<GroupMember> all = new ArrayList<>();
        for (GroupMember gm : g.members.values()) {
            if ("removed".equals(gm.status) || (activeOnly && !"active".equals(gm.status))) continue;
            if (!q.isEmpty() && !name(g.companyId, gm.userId).toLowerCase(Locale.ROOT).contains(q)) continue;
            all.add(gm);
        }
        int skip = r.str("skip").isEmpty() ? 0 : (int) Double.parseDouble(r.str("skip"));
        JsonArray users = new JsonArray();
        for (GroupMember gm : all.subList(Math.min(skip, all.size()), Math.min(skip + PAGE, all.size()))) users.add(memberEntry(g, gm));
        return obj("groupDetails", obj("_id", g.id, "name", g.name, "createdBy", g.createdBy, "users", users), "totalUserCount", all.size());
    }

    /** The topics of the caller's groups in this team: the group topic, and for admins the admin topic. */
    static Object topics(Req r) {
        JsonArray t = new JsonArray();
        for (Group g : Store.groups.values()) {
            GroupMember gm = g.members.get(r.session.userId);
            if (g.archived || !g.companyId.equals(r.companyId()) || gm == null || !"active".equals(gm.status)) continue;
            String topic = "ralleria/topic/" + g.companyId + "/group/" + g.id;
            t.add(gm.admin || gm.secondaryAdmin ? topic + "/admin" : topic);
        }
        return obj("groupTopicName", t);
    }

    static Object groupUsers(Req r) {
        Group g = group(r, r.str("groupId"));
        JsonArray users = new JsonArray();
        for (GroupMember gm : g.members.values()) if ("active".equals(gm.status)) {
            User u = Store.users.get(gm.userId);
            users.add(obj("userId", u.id, "name", name(g.companyId, u.id), "userProfileUrl", u.profileUrl, "userProfileUrlThumbnail", u.profileUrl));
        }
        return obj("users", users);
    }

    /** The admin hands the group over to an active member and stays in it as a member. */
    static Object transferAdmin(Req r) {
        Group g = group(r, r.str("groupId"));
        GroupMember me = g.members.get(r.session.userId), to = g.members.get(r.str("userId"));
        if (me == null || !me.admin) throw fail(MSG_NOT_ADMIN);
        if (to == null || !"active".equals(to.status)) throw fail("The user is not an active member of this group.");
        me.admin = false;
        to.admin = true;
        to.secondaryAdmin = false;
        g.createdBy = to.userId;
        g.version++;
        for (GroupMember m : g.members.values()) if ("active".equals(m.status)) {
            JsonObject e = groupEvent("GROUP_ADMIN_UPDATED", g);
            e.addProperty("userId", m.userId);
            Store.notify(g.companyId, m.userId, e);
        }
        return obj("message", "Admin role transferred to " + name(g.companyId, to.userId) + ".");
    }

    // ------------------------------------------------------------------ posts kept for the restore

    static void keepPost(String topic, JsonObject m) {
        String action = Req.str(m, "action"), uuid = Req.str(m, "uuid");
        if (uuid.isEmpty() || !("GROUP_MSG".equals(action) || "INDIVIDUAL_CHAT".equals(action)) || posts.containsKey(uuid)) return;
        JsonObject p = m.deepCopy();
        p.addProperty("keptAt", System.currentTimeMillis());
        posts.put(uuid, p);
    }

    /** The posts of the last "days" days in the caller's groups and 1:1 chats of this team. */
    static Object restore(Req r) {
        double days = r.str("days").isEmpty() ? 7 : Double.parseDouble(r.str("days"));
        if (days <= 0) days = 30;   // a login asks (days 0) whether the 30-day restore has anything
        long since = System.currentTimeMillis() - (long) (days * 86_400_000L);
        String me = r.session.userId;
        JsonArray out = new JsonArray();
        for (JsonObject p : posts.values()) {
            if (!r.companyId().equals(Req.str(p, "companyId")) || p.get("keptAt").getAsLong() < since) continue;
            Group g = Store.groups.get(Req.str(p, "groupId"));
            boolean mine = "INDIVIDUAL_CHAT".equals(Req.str(p, "action"))
                    ? me.equals(Req.str(p, "senderUserId")) || me.equals(Req.str(p, "receiverUserId"))
                    : g != null && g.members.containsKey(me) && "active".equals(g.members.get(me).status);
            if (mine) { JsonObject c = p.deepCopy(); c.remove("keptAt"); out.add(c); }
        }
        return obj("IsMessageAvailable", out.size() > 0, "messageCount", out.size(), "response", out);
    }

    // ------------------------------------------------------------------ video calls

    /** Starts a call in a new room, or (addparticipant) calls more users into the given room. */
    static Object videoCall(Req r, String room) {
        Group g = group(r, r.str("groupId"));
        if (room.isEmpty()) throw fail("Invalid request");
        String callId = Store.newId(), token = Store.newId() + Store.newId();
        GroupMember me = g.members.get(r.session.userId);
        for (String u : ids(r.body, "users")) {
            if (u.equals(r.session.userId) || !g.members.containsKey(u)) continue;
            JsonObject e = Store.event("NOTIFICATION_VIDEO_CALL", g.companyId);
            e.addProperty("accessToken", Store.newId() + Store.newId());
            e.addProperty("room", room);
            e.addProperty("callId", callId);
            e.addProperty("groupId", g.id);
            e.addProperty("groupName", g.name);
            e.addProperty("senderUserId", r.session.userId);
            e.addProperty("senderUserName", name(g.companyId, r.session.userId));
            e.addProperty("isAdmin", false);
            Mqtt.publish(Store.userTopic(g.companyId, u), e);
        }
        return obj("message", "Call placed.", "accessToken", token, "room", room, "callId", callId, "isAdmin", me != null && me.admin);
    }

    // ------------------------------------------------------------------ user groups and the user list

    static Object createUserGroup(Req r) {
        if (r.str("title").isBlank()) throw fail("Please enter a name.");
        UserGroup ug = new UserGroup();
        ug.companyId = r.companyId();
        ug.title = r.str("title").trim();
        ug.createdBy = r.session.userId;
        ug.users.addAll(ids(r.body, "users"));
        userGroups.put(ug.id, ug);
        return obj("message", "User group created successfully.", "userGroupId", ug.id);
    }

    static UserGroup userGroup(Req r) {
        UserGroup ug = userGroups.get(r.str("userGroupId"));
        if (ug == null || !ug.companyId.equals(r.companyId())) throw fail("User group not found.");
        return ug;
    }

    /** The team's user groups whose title holds q, as rows of the participant list (type "group"). */
    static JsonArray userGroupRows(String companyId, String q) {
        JsonArray rows = new JsonArray();
        for (UserGroup ug : userGroups.values())
            if (ug.companyId.equals(companyId) && ug.title.toLowerCase(Locale.ROOT).contains(q))
                rows.add(obj("companyId", companyId, "id", ug.id, "name", ug.title, "type", "group", "createdBy", ug.createdBy, "memberCount", ug.users.size(),
                        "baseImageId", 0, "baseImageUrl", "", "baseImageUrlThumbnail", "", "userProfileUrlThumbnail", "", "isBaseImageApproved", "",
                        "role", "", "status", "ACTIVE", "designation", "", "mobile", "", "mobileCountryCode", ""));
        return rows;
    }

    static Object addUserGroupParticipants(Req r) {
        userGroup(r).users.addAll(ids(r.body, "users"));
        return obj("message", "Participants added successfully.");
    }

    static Object removeUserGroupParticipants(Req r) {
        userGroup(r).users.removeAll(ids(r.body, "users"));
        return obj("message", "Participants removed successfully.");
    }

    static Object deleteUserGroup(Req r) {
        userGroups.remove(userGroup(r).id);
        return obj("message", "User group deleted successfully.");
    }

    static Object userGroupDetail(Req r) {
        UserGroup ug = userGroup(r);
        JsonArray users = new JsonArray();
        for (String u : ug.users) {
            Member m = Store.member(ug.companyId, u);
            users.add(obj("userId", u, "userName", name(ug.companyId, u), "designation", m == null ? "" : m.designation));
        }
        return obj("_id", ug.id, "title", ug.title, "totalNumberOfParticipant", String.valueOf(ug.users.size()), "usersInfo", users);
    }

    /** The team's approved users by name, 15 a page (?skip), without the members of userGroupId. */
    static Object userList(Req r) {
        Set<String> skipUsers = r.str("userGroupId").isEmpty() ? Set.of() : userGroup(r).users;
        String q = r.str("name").trim().toLowerCase(Locale.ROOT);
        List<Member> all = new ArrayList<>();
        for (Member m : Store.members)
            if (m.companyId.equals(r.companyId()) && "approved".equals(m.status) && !m.userId.equals(r.session.userId) && !skipUsers.contains(m.userId)
                    && (q.isEmpty() || name(m.companyId, m.userId).toLowerCase(Locale.ROOT).contains(q))) all.add(m);
        all.sort(Comparator.comparing(m -> name(m.companyId, m.userId).toLowerCase(Locale.ROOT)));
        String s = r.query.getOrDefault("skip", "0");
        int skip = s.isEmpty() ? 0 : (int) Double.parseDouble(s);
        if (all.size() <= skip && skip == 0) throw fail("No users found.");
        JsonArray page = new JsonArray();
        for (Member m : all.subList(Math.min(skip, all.size()), Math.min(skip + PAGE, all.size()))) {
            JsonObject p = ProfileEndpoints.participant(m, r.session.userId);
            p.addProperty("isAllowToCreateGroup", m.allowCreateGroup);
            page.add(p);
        }
        return obj("Results", page);
    }

    // ------------------------------------------------------------------ 1:1 chats

    /** Finds or opens the chat with userId; the other user's home list is told to refresh. */
    static Object openChat(Req r) {
        String me = r.session.userId, other = r.str("userId");
        Member m = Store.member(r.companyId(), other);
        if (m == null || !"approved".equals(m.status) || other.equals(me)) throw fail("This user is not available.");
        for (Chat c : Store.chats)
            if (c.companyId.equals(r.companyId()) && ((c.userA.equals(me) && c.userB.equals(other)) || (c.userB.equals(me) && c.userA.equals(other))))
                return obj("message", "Chat opened.", "individualChatId", c.id);
        Chat c = new Chat();
        c.companyId = r.companyId();
        c.userA = me;
        c.userB = other;
        Store.chats.add(c);
        Mqtt.publish(Store.userTopic(c.companyId, other), Store.event("REFRESH_INDIVIDUAL_CHAT", c.companyId));
        return obj("message", "Chat created.", "individualChatId", c.id);
    }

    // ------------------------------------------------------------------ notifications

    static Object notifications(Req r) {
        String company = r.str("companyId").isEmpty() ? r.companyId() : r.str("companyId");
        JsonArray payload = new JsonArray();
        for (Notification n : Store.notifications)
            if (!n.read && n.userId.equals(r.session.userId) && n.companyId.equals(company)) payload.add(n.payload);
        if (payload.isEmpty()) return obj("message", "No notifications found.");
        return obj("notifications", obj("_id", r.session.userId + company, "companyId", company, "userId", r.session.userId, "payload", payload));
    }

    static Object deleteNotification(Req r) {
        boolean found = false;
        for (Notification n : Store.notifications)
            if (n.userId.equals(r.session.userId) && n.uuid.equals(r.str("messageUuid"))) { n.read = true; found = true; }
        if (!found) throw fail("Notification not found.");
        return obj("message", "Notification removed.");
    }
}
