// STAND-IN backend (stubs/server, not the real service): see Server.java.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import backend.Server.Part;
import backend.Server.Req;
import backend.Store.*;

import java.util.*;

import static backend.Server.*;

/**
 * Profile, settings and users: a user's profile detail and its updates (own settings, or
 * an admin / the inviter editing another user, approving or declining the base photo), inviting
 * users one by one or from contacts under the team's user limit, the team's participant list,
 * deleting an invited user, the base photo and profile picture upload and delete, the helpdesk
 * mail to the super admin, archiving the team and the team-admin role transfer
 * (INITIATED -> ACCEPTED / REJECTED -> PROCCESSED, or REVOKED by the admin).
 */
public final class ProfileEndpoints {
    /** Users a team may hold (members approved, invited or pending); STUB_USER_LIMIT. */
    static final int USER_LIMIT = Integer.parseInt(Server.env("STUB_USER_LIMIT", "25"));
    /** The text the app's invite screens compare against to offer the helpdesk. */
    static final String MSG_USER_LIMIT = "You have exceeded the number of users allowed.";
    static final String MSG_NO_RIGHTS = "You are not allowed to do this.";

    /** The latest base photo of a user: id, status PENDING / APPROVED / DECLINED. */
    static class BaseImage { int id; String url = "", status = "", uploadedOn = "", approvedOn = ""; }
    static final Map<String, BaseImage> baseImages = new HashMap<>();
    static int imageIds;

    /** The running team-admin role transfer of a team. */
    static class Transfer { String id = Store.newId(), fromUserId, toUserId, status; }
    static final Map<String, Transfer> transfers = new HashMap<>();

    /** Helpdesk requests sent to the super admin: company, user, time. */
    static final List<JsonObject> helpdeskRequests = new ArrayList<>();

    public static void register() {
        post("/user/profile/detail", Auth.USER, ProfileEndpoints::profileDetail);
        post("/user/update", Auth.USER, ProfileEndpoints::updateUser);
        post("/user/profile/update/settings", Auth.USER, ProfileEndpoints::updateOwnSettings);
        post("/user/invite", Auth.USER, r -> { invite(r, r.body); return obj("message", "User invited successfully."); });
        post("/user/invite/by/import/contact", Auth.USER, ProfileEndpoints::inviteContacts);
        post("/user/delete", Auth.USER, ProfileEndpoints::deleteUser);
        post("/group/participant/list", Auth.USER, ProfileEndpoints::participants);
        post("/user/send/email/to/superadmin", Auth.USER, ProfileEndpoints::mailSuperAdmin);
        post("/upload/base/image", Auth.USER, ProfileEndpoints::uploadImage);
        post("/delete/user/profile/image", Auth.USER, r -> { r.user().profileUrl = ""; return obj("message", "Profile picture deleted successfully."); });
        post("/company/delete", Auth.USER, ProfileEndpoints::archiveTeam);
        post("/initiate/transfer/role", Auth.USER, ProfileEndpoints::initiateTransfer);
        post("/update/status/transfer/role", Auth.USER, ProfileEndpoints::transferStatus);
    }

    static boolean isAdmin(Member m) { return m != null && "admin".equalsIgnoreCase(m.roleId) && "approved".equals(m.status); }

    /** The member of the caller's team with this user id, or a 412. */
    static Member memberOf(Req r, String userId) {
        Member m = Store.member(r.session.companyId, userId);
        if (m == null || "removed".equals(m.status)) throw fail(AuthEndpoints.MSG_NOT_FOUND);
        return m;
    }

    /** Own profile, or the team admin, or the user who invited this one. */
    static void checkMayEdit(Req r, Member target) {
        Member me = r.member();
        if (!target.userId.equals(me.userId) && !isAdmin(me) && !me.userId.equals(target.invitedBy)) throw fail(MSG_NO_RIGHTS);
    }

    static String setting(Member m, String key) { return m.settings.has(key) ? Req.str(m.settings, key) : ""; }

    // ------------------------------------------------------------------ profile detail and updates

    /** The EditUserPojo answer: the team's departments, designations and regions, and the user with one details entry. */
    static Object profileDetail(Req r) {
        Member m = memberOf(r, r.str("userId").isEmpty() ? r.session.userId : r.str("userId"));
        checkMayEdit(r, m);
        User u = Store.users.get(m.userId);
        Company c = r.company();
        Set<String> departments = new TreeSet<>(), designations = new TreeSet<>(), regions = new TreeSet<>();
        for (Member x : Store.members) if (x.companyId.equals(c.id)) {
            if (!setting(x, "department").isEmpty()) departments.add(setting(x, "department"));
            if (!x.designation.isEmpty()) designations.add(x.designation);
            if (!setting(x, "region").isEmpty()) regions.add(setting(x, "region"));
        }
        BaseImage img = baseImages.get(u.id);
        JsonArray baseImage = new JsonArray();
        if (img != null) baseImage.add(obj("imageId", img.id, "imageStatus", img.status, "url", img.url, "uploadedOn", img.uploadedOn, "approvedOn", img.approvedOn));
        JsonObject details = obj("approvedStatus", m.status, "baseImage", baseImage, "companyId", c.id,
                "dashboardPreferenceTeam", c.settings.has("dashboardPreferenceTeam") ? Req.str(c.settings, "dashboardPreferenceTeam") : "group",
                "dashboardPreferenceUser", setting(m, "dashboardPreferenceUser"), "department", setting(m, "department"),
                "designation", m.designation, "email", m.email.isEmpty() ? u.email : m.email, "employeeCode", m.employeeCode,
                "employeeType", m.employeeType, "homeAddress", m.settings.has("homeAddress") && m.settings.getAsJsonObject("homeAddress").has("coordinates") ? m.settings.get("homeAddress") : null,
                "invitedBy", m.invitedBy, "isAllowToCreateGroup", String.valueOf(m.allowCreateGroup),
                "isAllowToInviteUsers", String.valueOf(m.allowInviteUsers), "isAllowToUploadLead", String.valueOf(m.allowUploadLead),
                "isUserFlagged", m.settings.has("isUserFlagged") && m.settings.get("isUserFlagged").getAsBoolean(),
                "lastApprovedBaseImageUrl", u.lastApprovedBaseImageUrl, "name", m.name.isEmpty() ? u.name : m.name,
                "officeAddress", m.settings.has("officeAddress") ? m.settings.get("officeAddress") : new JsonArray(),
                "region", setting(m, "region"), "reportingManager", m.settings.has("reportingManager") ? m.settings.get("reportingManager") : new JsonArray(),
                "roleId", m.roleId, "status", AuthEndpoints.userStatus(m), "userActivatedOn", m.createdOn,
                "userLocation", obj("city", m.city, "country", m.country), "userProfileUrlThumbnail", u.profileUrl);
        JsonObject response = obj("_id", u.id, "createdBy", m.invitedBy, "version", "0", "modifiedBy", setting(m, "modifiedBy"),
                "modifiedOn", setting(m, "modifiedOn"), "mobileCountryCode", u.mobileCountryCode, "mobile", u.mobile,
                "isDeleted", "false", "details", arr(List.of(details)));
        return obj("department", arr(departments), "designation", arr(designations), "region", arr(regions), "redeemCode", "", "response", response);
    }

    /** The profile fields both updates share; addresses and managers are kept as the app sends them. */
    static void applyProfile(Req r, Member m) {
        JsonObject b = r.body;
        if (!r.str("email").isEmpty() && !r.str("email").trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail("Please enter valid email address.");
        if (b.has("email")) m.email = r.str("email").trim();
        if (b.has("employeeCode")) m.employeeCode = r.str("employeeCode");
        if (b.has("designation")) m.designation = r.str("designation");
        for (String key : new String[]{"department", "region", "dashboardPreferenceUser"}) if (b.has(key)) m.settings.addProperty(key, r.str(key));
        for (String key : new String[]{"homeAddress", "reportingManager"}) if (b.has(key)) m.settings.add(key, b.get(key));
        if (b.has("officeAddress")) m.settings.add("officeAddress", AttendanceEndpoints.offices(b.get("officeAddress")));
        if (b.has("isUserFlagged")) m.settings.addProperty("isUserFlagged", r.bool("isUserFlagged"));
        m.settings.addProperty("modifiedBy", r.session.userId);
        m.settings.addProperty("modifiedOn", now());
    }

    /** An admin or the inviter edits a user, or approves / declines the user's base photo (action, imageId). */
    static Object updateUser(Req r) {
        Member m = memberOf(r, r.str("userId"));
        Member me = r.member();
        if (!isAdmin(me) && !me.userId.equals(m.invitedBy)) throw fail(MSG_NO_RIGHTS);
        String action = r.str("action");
        if (!action.isEmpty()) {
            if (!isAdmin(me)) throw fail(MSG_NO_RIGHTS);
            BaseImage img = baseImages.get(m.userId);
            if (img == null || !String.valueOf(img.id).equals(r.str("imageId"))) throw fail("This photo is no longer waiting for approval.");
            User u = Store.users.get(m.userId);
            img.status = "APPROVED".equalsIgnoreCase(action) ? "APPROVED" : "DECLINED";
            if ("APPROVED".equals(img.status)) { img.approvedOn = now(); u.lastApprovedBaseImageUrl = img.url; }
            m.settings.addProperty("isBaseImageApproved", img.status);
        }
        applyProfile(r, m);
        if (!r.str("name").trim().isEmpty()) m.name = r.str("name").trim();
        if (r.body.has("employeeType")) m.employeeType = r.str("employeeType");
        if (r.body.has("city")) m.city = r.str("city");
        if (r.body.has("country")) m.country = r.str("country");
        if (r.body.has("isAllowToCreateGroup")) m.allowCreateGroup = r.bool("isAllowToCreateGroup");
        if (r.body.has("isAllowToInviteUsers")) m.allowInviteUsers = r.bool("isAllowToInviteUsers");
        if (r.body.has("isAllowToUploadLead")) m.allowUploadLead = r.bool("isAllowToUploadLead");
        return obj("message", action.isEmpty() ? "User updated successfully." : "APPROVED".equals(baseImages.get(m.userId).status) ? "Photo approved successfully." : "Photo declined successfully.");
    }

    /** The user's own profile; a team that does not let users edit their profile refuses it. */
    static Object updateOwnSettings(Req r) {
        Member me = r.member();
        Company c = r.company();
        if (!isAdmin(me) && c.settings.has("userCanEditProfile") && !c.settings.get("userCanEditProfile").getAsBoolean())
            throw fail("Your admin does not allow you to edit your profile.");
        applyProfile(r, me);
        return obj("message", "Profile updated successfully.");
    }

    // ------------------------------------------------------------------ invitations

    static long teamSize(String companyId) {
        return Store.members.stream().filter(x -> x.companyId.equals(companyId) && Set.of("approved", "invited", "pending").contains(x.status)).count();
    }

    /** Invites one number into the caller's team (a new user or a known one); again for a user still invited. */
    static Member invite(Req r, JsonObject b) {
        Member me = r.member();
        if (!me.allowInviteUsers && !isAdmin(me)) throw fail("Your user management privileges are revoked.");
        String cc = Req.str(b, "mobileCountryCode"), mobile = Req.str(b, "mobile"), name = Req.str(b, "name").trim();
        if (!AuthEndpoints.validMobile(cc, mobile)) throw fail(AuthEndpoints.MSG_BAD_MOBILE);
        if (name.isEmpty()) throw fail("Please enter name.");
        User u = Store.userByMobile(cc, mobile);
        Member m = u == null ? null : Store.member(me.companyId, u.id);
        if (m != null && "approved".equals(m.status)) throw fail("This user is already a member of the team.");
        if (m == null || !"invited".equals(m.status)) {
            if (teamSize(me.companyId) >= USER_LIMIT) throw fail(MSG_USER_LIMIT);
            if (u == null) {
                u = new User();
                u.mobileCountryCode = Store.countryCode(cc);
                u.mobile = Store.digits(mobile);
                u.name = name;
                Store.users.put(u.id, u);
            }
            if (m == null) { m = new Member(); m.companyId = me.companyId; m.userId = u.id; Store.members.add(m); }
            m.status = "invited";
            m.roleId = "user";
            m.invitedBy = me.userId;
            m.uuid = Store.newId();
            me.invitedUserCount++;
        }
        m.name = name;
        if (b.has("employeeType")) m.employeeType = Req.str(b, "employeeType");
        if (b.has("country")) m.country = Req.str(b, "country");
        if (b.has("isAllowToCreateGroup")) m.allowCreateGroup = Req.str(b, "isAllowToCreateGroup").equals("true");
        if (b.has("isAllowToInviteUsers")) m.allowInviteUsers = Req.str(b, "isAllowToInviteUsers").equals("true");
        if (b.has("isAllowToUploadLead")) m.allowUploadLead = Req.str(b, "isAllowToUploadLead").equals("true");
        // users already in other teams see the invitation there at once
        for (Member other : Store.membersOf(u.id))
            if ("approved".equals(other.status)) Store.notify(other.companyId, u.id, AuthEndpoints.invitationPayload(m, other.companyId));
        log("invited " + u.mobileCountryCode + " " + u.mobile + " to " + r.company().name);
        return m;
    }

    /** Each contact on its own: status invited or failed with its message, echoing the number as sent. */
    static Object inviteContacts(Req r) {
        JsonElement list = r.body.get("contacts");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().isEmpty()) throw fail("Please select contacts to invite.");
        JsonArray results = new JsonArray();
        int invited = 0;
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            JsonObject res = obj("mobileCountryCode", Req.str(c, "mobileCountryCode"), "mobile", Req.str(c, "mobile"));
            try {
                invite(r, c);
                res.addProperty("status", "invited");
                res.addProperty("message", "User invited successfully.");
                invited++;
            } catch (ApiError ex) {
                res.addProperty("status", "failed");
                res.addProperty("message", Req.str(ex.body, "message"));
            }
            results.add(res);
        }
        boolean limit = results.asList().stream().anyMatch(x -> MSG_USER_LIMIT.equals(Req.str(x.getAsJsonObject(), "message")));
        return obj("message", limit ? MSG_USER_LIMIT : invited + " of " + results.size() + " contacts invited.", "contacts", results);
    }

    /** Removes a user from the team: an admin, or the inviter while the user is still invited. */
    static Object deleteUser(Req r) {
        Member m = memberOf(r, r.str("userId"));
        Member me = r.member();
        if (m.userId.equals(me.userId)) throw fail(MSG_NO_RIGHTS);
        if (!isAdmin(me) && !(me.userId.equals(m.invitedBy) && "invited".equals(m.status))) throw fail(MSG_NO_RIGHTS);
        if (isAdmin(m) && Store.admins(m.companyId).size() == 1) throw fail("The team admin cannot be deleted.");
        m.status = "removed";
        return obj("message", "User deleted successfully.");
    }

    /**
     * The team's users by name, 15 a page from "skip": every status but removed, or only active ones
     * with filterBy ACTIVE; the caller only with isLoggedInUserRequired. Name, designation and city
     * filter. "participants" is the text "No Record found" when the page is empty.
     */
    static Object participants(Req r) {
        String me = r.session.userId, q = r.str("name").trim().toLowerCase(Locale.ROOT);
        boolean activeOnly = "ACTIVE".equalsIgnoreCase(r.str("filterBy")), withMe = r.bool("isLoggedInUserRequired");
        Set<String> designations = new HashSet<>(), cities = new HashSet<>();
        if (r.body.has("designation") && r.body.get("designation").isJsonArray()) r.body.getAsJsonArray("designation").forEach(x -> designations.add(x.getAsString()));
        if (r.body.has("city") && r.body.get("city").isJsonArray()) r.body.getAsJsonArray("city").forEach(x -> cities.add(x.getAsString()));
        List<Member> all = new ArrayList<>();
        int active = 0, inactive = 0;
        for (Member m : Store.members) {
            if (!m.companyId.equals(r.session.companyId) || !Set.of("approved", "invited", "pending").contains(m.status)) continue;
            if ("approved".equals(m.status)) active++; else inactive++;
            if ((m.userId.equals(me) && !withMe) || (activeOnly && !"approved".equals(m.status))) continue;
            String name = m.name.isEmpty() ? Store.users.get(m.userId).name : m.name;
            if (!q.isEmpty() && !name.toLowerCase(Locale.ROOT).contains(q)) continue;
            if (!designations.isEmpty() && !designations.contains(m.designation)) continue;
            if (!cities.isEmpty() && !cities.contains(m.city)) continue;
            all.add(m);
        }
        all.sort(Comparator.comparing(m -> (m.name.isEmpty() ? Store.users.get(m.userId).name : m.name).toLowerCase(Locale.ROOT)));
        int skip = Math.max(0, (int) Double.parseDouble(r.str("skip").isEmpty() ? "0" : r.str("skip")));
        JsonArray page = new JsonArray();
        if (skip == 0 && "group".equals(r.str("requestFor"))) page.addAll(MessagingEndpoints.userGroupRows(r.session.companyId, q));   // user groups lead the first page
        for (Member m : all.subList(Math.min(skip, all.size()), Math.min(skip + 15, all.size()))) page.add(participant(m, me));
        return obj("participants", page.isEmpty() ? new JsonPrimitive("No Record found") : page,
                "activeUserCount", String.valueOf(active), "inActiveUserCount", String.valueOf(inactive));
    }

    static JsonObject participant(Member m, String viewer) {
        User u = Store.users.get(m.userId);
        BaseImage img = baseImages.get(u.id);
        String chatId = "";
        for (Chat c : Store.chats)
            if (c.companyId.equals(m.companyId) && ((c.userA.equals(viewer) && c.userB.equals(u.id)) || (c.userB.equals(viewer) && c.userA.equals(u.id)))) chatId = c.id;
        return obj("companyId", m.companyId, "id", u.id, "name", m.name.isEmpty() ? u.name : m.name, "type", "user",
                "baseImageId", img == null ? 0 : img.id, "baseImageUrl", u.baseImageUrl,
                "isBaseImageApproved", img == null ? "" : img.status, "userProfileUrlThumbnail", u.profileUrl,
                "baseImageUrlThumbnail", u.baseImageUrl, "memberCount", 0, "role", m.roleId, "status", AuthEndpoints.userStatus(m),
                "designation", m.designation, "createdBy", m.invitedBy, "mobile", u.mobile, "mobileCountryCode", u.mobileCountryCode,
                "individualChatId", chatId, "email", m.email, "city", m.city, "country", m.country);
    }

    /** A request to the super admin (e.g. for more users); kept and logged as the mail would be sent. */
    static Object mailSuperAdmin(Req r) {
        User u = r.user();
        helpdeskRequests.add(obj("companyId", r.session.companyId, "userId", u.id, "request", r.body, "on", now()));
        log("helpdesk mail to super admin: team " + r.company().name + ", from " + u.mobileCountryCode + " " + u.mobile + " (" + teamSize(r.session.companyId) + " of " + USER_LIMIT + " users)");
        return obj("message", "Your request has been sent to the helpdesk. They will contact you soon.");
    }

    // ------------------------------------------------------------------ photos

    /**
     * isDP: the profile picture. Otherwise the base photo for the face check: pending until an admin
     * approves it (an admin's own is approved at once); fromAttendance only stores the file.
     */
    static Object uploadImage(Req r) throws Exception {
        Part p = r.files.get("fileUpload");
        if (p == null) p = r.files.values().stream().findFirst().orElse(null);
        if (p == null || p.data.length == 0) throw fail("Please select an image.");
        String url = saveFile(p);
        User u = r.user();
        if ("true".equalsIgnoreCase(r.query.get("isDP"))) {
            u.profileUrl = url;
            return obj("message", "Profile picture updated successfully.", "location", url);
        }
        if ("true".equalsIgnoreCase(r.query.get("fromAttendance"))) return obj("message", "Image uploaded successfully.", "location", url);
        BaseImage img = new BaseImage();
        img.id = ++imageIds;
        img.url = url;
        img.uploadedOn = now();
        img.status = isAdmin(r.member()) ? "APPROVED" : "PENDING";
        if ("APPROVED".equals(img.status)) { img.approvedOn = img.uploadedOn; u.lastApprovedBaseImageUrl = url; }
        baseImages.put(u.id, img);
        u.baseImageUrl = url;
        for (Member m : Store.membersOf(u.id)) m.settings.addProperty("isBaseImageApproved", img.status);
        return obj("message", "Image uploaded successfully.", "location", url, "imageId", img.id, "isBaseImageApproved", img.status);
    }

    // ------------------------------------------------------------------ team

    /** The admin archives the team; the other members get TEAM_ARCHIVED. */
    static Object archiveTeam(Req r) {
        if (!isAdmin(r.member())) throw fail(MSG_NO_RIGHTS);
        Company c = r.company();
        c.archived = true;
        for (Member m : Store.members)
            if (m.companyId.equals(c.id) && "approved".equals(m.status) && !m.userId.equals(r.session.userId)) {
                JsonObject e = Store.event("TEAM_ARCHIVED", c.id);
                e.addProperty("userId", m.userId);
                Store.notify(c.id, m.userId, e);
            }
        log("team archived: " + c.name);
        return obj("message", "Team archived successfully.", "response", "Team archived successfully.");
    }

    static void setTransferState(Transfer t, String status) {
        t.status = status;
        for (String userId : new String[]{t.fromUserId, t.toUserId}) {
            Member m = Store.member(companyOf(t), userId);
            if (m == null) continue;
            m.settings.addProperty("transferRoleStatus", status);
            m.settings.addProperty("transferRoleId", t.id);
        }
    }

    static String companyOf(Transfer t) {
        for (Map.Entry<String, Transfer> e : transfers.entrySet()) if (e.getValue() == t) return e.getKey();
        return "";
    }

    /** The admin names the user who is to take over; that user gets INITIATED. */
    static Object initiateTransfer(Req r) {
        Member me = r.member();
        if (!isAdmin(me)) throw fail(MSG_NO_RIGHTS);
        Transfer running = transfers.get(me.companyId);
        if (running != null && Set.of("INITIATED", "ACCEPTED").contains(running.status)) throw fail("A team admin role transfer is already in progress.");
        String toUserId = Req.str(r.objOf("selectedUser"), "userId");
        Member to = memberOf(r, toUserId);
        if (to.userId.equals(me.userId) || !"approved".equals(to.status)) throw fail("Please select an active user of the team.");
        if (running != null) { Member old = Store.member(me.companyId, running.toUserId); if (old != null) old.settings.addProperty("transferRoleStatus", ""); }
        Transfer t = new Transfer();
        t.fromUserId = me.userId;
        t.toUserId = to.userId;
        transfers.put(me.companyId, t);
        setTransferState(t, "INITIATED");
        JsonObject e = Store.event("INITIATED", me.companyId);
        e.addProperty("initiatedBy", me.userId);
        e.addProperty("transferRoleId", t.id);
        Store.notify(me.companyId, to.userId, e);
        String toName = to.name.isEmpty() ? Store.users.get(to.userId).name : to.name;
        return obj("message", "Team admin role transfer request sent to " + toName + ".");
    }

    /** ACCEPTED / REJECTED by the chosen user; REVOKED or PROCCESSED (after ACCEPTED: the roles change) by the admin. */
    static Object transferStatus(Req r) {
        String status = r.str("status").toUpperCase(Locale.ROOT);
        Transfer t = transfers.get(r.session.companyId);
        if (t == null || !Set.of("INITIATED", "ACCEPTED", "REJECTED").contains(t.status)) throw fail("There is no team admin role transfer in progress.");
        String me = r.session.userId;
        switch (status) {
            case "ACCEPTED", "REJECTED" -> {
                if (!me.equals(t.toUserId) || !"INITIATED".equals(t.status)) throw fail(MSG_NO_RIGHTS);
                setTransferState(t, status);
                return obj("message", "ACCEPTED".equals(status) ? "You have accepted the team admin role." : "You have rejected the team admin role.");
            }
            case "REVOKED" -> {
                if (!me.equals(t.fromUserId)) throw fail(MSG_NO_RIGHTS);
                setTransferState(t, status);
                return obj("message", "The team admin role transfer is revoked.");
            }
            case "PROCCESSED" -> {
                if (!me.equals(t.fromUserId) || !"ACCEPTED".equals(t.status)) throw fail("The user has not accepted the team admin role yet.");
                Member from = Store.member(r.session.companyId, t.fromUserId), to = Store.member(r.session.companyId, t.toUserId);
                if (to == null || !"approved".equals(to.status)) throw fail(AuthEndpoints.MSG_NOT_FOUND);
                from.roleId = "user";
                to.roleId = "admin";
                setTransferState(t, status);
                for (Member m : new Member[]{from, to}) {
                    JsonObject e = Store.event("PROCCESSED", r.session.companyId);
                    e.addProperty("initiatedBy", t.fromUserId);
                    Store.notify(r.session.companyId, m.userId, e);
                }
                log("team admin role of " + r.company().name + " moved to " + Store.users.get(to.userId).mobile);
                return obj("message", "The team admin role is transferred.");
            }
            default -> throw fail(AuthEndpoints.MSG_INVALID);
        }
    }
}
