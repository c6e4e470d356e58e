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
 * Login and team: active-company list, OTP generate / resend / verify (login), user info,
 * team search, join requests and the admin's answer, team creation, switching team, company
 * invitations, changing the mobile number, logout, privacy-policy acceptance, and the home
 * screen's group list. Error bodies carry the messages that the app's screens compare against.
 */
public final class AuthEndpoints {
    static final long OTP_TTL_MS = 10 * 60_000, LOCK_MS = 15 * 60_000;
    static final int MAX_OTP_FAILS = 5;
    static final String MSG_NOT_FOUND = "User not found.", MSG_BAD_MOBILE = "Please enter valid mobile number.",
            MSG_BAD_OTP = "Incorrect OTP. Please enter the OTP sent to your mobile number.", MSG_OTP_EXPIRED = "OTP has Expired. Please resend OTP.",
            MSG_LOCKED = "Your account has been temporarily locked due to multiple failed login attempts.",
            MSG_PROMO = "You have enter invalid promo code", MSG_INVALID = "Invalid request";

    /** One pending OTP per mobile number; purpose "login" or "mobile" (changing the number). */
    static class Otp { String code, purpose, userId; long expiresAt; int fails; }
    static final Map<String, Otp> otps = new HashMap<>();
    static final Map<String, Long> lockedUntil = new HashMap<>();

    public static void register() {
        post("/active/company/list", Auth.OPEN, AuthEndpoints::activeCompanies);
        post("/user/generate/otp", Auth.OPEN, r -> sendOtp(r, false, "OTP sent successfully."));
        post("/user/resend/otp", Auth.OPEN, r -> sendOtp(r, true, "OTP resent successfully."));
        post("/resend/otp/on/call", Auth.OPEN, r -> sendOtp(r, true, "You will receive a call with your OTP shortly."));
        post("/user/login", Auth.OPEN, AuthEndpoints::login);
        post("/user/info", Auth.USER, AuthEndpoints::info);
        post("/approved/company/search", Auth.OPEN, AuthEndpoints::searchCompanies);
        post("/user/join/company/request/toadmin", Auth.OPEN, AuthEndpoints::joinRequest);
        post("/user/join/company/request/response/byadmin", Auth.USER, AuthEndpoints::answerJoinRequest);
        post("/company/registration/request/mobileapp", Auth.USER, r -> obj("companyId", createCompany(r.user(), r.objOf("request_data")).id, "message", "Team created successfully."));
        post("/account/switch", Auth.USER, AuthEndpoints::switchAccount);
        post("/company/loggedin/user/accept/invitation", Auth.USER, AuthEndpoints::acceptInvitation);
        post("/user/company/pending/invitation", Auth.USER, AuthEndpoints::pendingInvitations);
        post("/user/create/otp/update/mobile/number", Auth.USER, AuthEndpoints::changeNumberOtp);
        post("/user/verify/otp/update/mobile/number", Auth.USER, AuthEndpoints::changeNumberVerify);
        post("/user/resend/otp/on/call/update/mobile/number", Auth.USER, AuthEndpoints::changeNumberResend);
        post("/user/logout", Auth.USER, r -> { r.session.active = false; return obj("message", "Logged out successfully."); });
        post("/user/update/privacy/policy", Auth.OPEN, AuthEndpoints::acceptPrivacyPolicy);
        post("/group/participant/grouplist", Auth.USER, AuthEndpoints::groupList);
    }

    // ------------------------------------------------------------------ companies of a number

    static boolean canLogIn(Member m) {
        Company c = Store.companies.get(m.companyId);
        return c != null && !c.archived && Set.of("approved", "pending", "invited").contains(m.status);
    }

    static String userStatus(Member m) { return switch (m.status) { case "approved" -> "ACTIVE"; case "pending" -> "PENDING"; case "invited" -> "INVITED"; default -> m.status.toUpperCase(); }; }

    /** The user's teams as companiesList entries (ListCompanyPojo / CompaniesListPojo). */
    public static JsonArray companiesList(String userId) {
        JsonArray a = new JsonArray();
        for (Member m : Store.membersOf(userId)) if (canLogIn(m)) {
            Company c = Store.companies.get(m.companyId);
            a.add(obj("companyId", c.id, "companyName", c.name, "companyLogo", c.logo, "roleId", m.roleId, "userStatus", userStatus(m)));
        }
        return a;
    }

    static Object activeCompanies(Req r) {
        String cc = r.str("mobileCountryCode"), mobile = r.str("mobileNo");
        User u;
        if (mobile.isEmpty() && r.session != null) u = r.user();
        else if (validMobile(cc, mobile)) u = Store.userByMobile(cc, mobile);
        else throw fail(MSG_BAD_MOBILE);
        JsonArray list = u == null ? new JsonArray() : companiesList(u.id);
        if (list.isEmpty()) throw fail(MSG_NOT_FOUND);
        return obj("companiesList", list);
    }

    static boolean validMobile(String cc, String mobile) {
        int n = Store.digits(mobile).length();
        return !Store.countryCode(cc).isEmpty() && n >= 6 && n <= 15 && mobile.trim().matches("[0-9 ]+");
    }

    // ------------------------------------------------------------------ OTP

    static String key(String cc, String mobile) { return Store.countryCode(cc) + " " + Store.digits(mobile); }

    static void checkLock(String key) {
        Long until = lockedUntil.get(key);
        if (until != null && until > System.currentTimeMillis()) throw fail(MSG_LOCKED);
    }

    /** Issues (or, when resending, repeats the still valid) code and delivers it through the log. */
    static void issueOtp(String cc, String mobile, String purpose, String userId, boolean resend, String via) {
        String k = key(cc, mobile);
        checkLock(k);
        Otp o = otps.get(k);
        if (!resend || o == null || !o.purpose.equals(purpose) || o.expiresAt < System.currentTimeMillis()) {
            o = new Otp();
            o.code = String.valueOf(100000 + Store.RANDOM.nextInt(900000));   // no leading zero: the app sends the code as a number
            o.purpose = purpose;
            o.userId = userId;
            otps.put(k, o);
        }
        o.expiresAt = System.currentTimeMillis() + OTP_TTL_MS;
        log("OTP for " + k + ": " + o.code + via);
    }

    /** Checks a code; wrong codes count towards a temporary lock. Returns the consumed OTP. */
    static Otp checkOtp(String cc, String mobile, String purpose, String entered) {
        String k = key(cc, mobile);
        checkLock(k);
        Otp o = otps.get(k);
        if (o == null || !o.purpose.equals(purpose)) throw fail(MSG_INVALID);
        if (o.expiresAt < System.currentTimeMillis()) throw fail(MSG_OTP_EXPIRED);
        long given;
        try { given = Long.parseLong(entered.trim()); } catch (NumberFormatException e) { given = -1; }
        if (given != Long.parseLong(o.code)) {
            if (++o.fails >= MAX_OTP_FAILS) {
                otps.remove(k);
                lockedUntil.put(k, System.currentTimeMillis() + LOCK_MS);
                throw fail(MSG_LOCKED);
            }
            throw fail(MSG_BAD_OTP);
        }
        return o;
    }

    /** /user/generate/otp, /user/resend/otp, /resend/otp/on/call: login OTP for a team the number belongs to, or for creating one. */
    static Object sendOtp(Req r, boolean resend, String answer) {
        String cc = r.str("mobileCountryCode"), mobile = r.str("mobileNo");
        if (!validMobile(cc, mobile)) throw fail(MSG_BAD_MOBILE);
        if (r.bool("isRequiredToCreateCompany")) {
            checkPromo(r.objOf("createCompanyDetails").has("request_data") ? r.objOf("createCompanyDetails").getAsJsonObject("request_data") : new JsonObject());
        } else {
            String companyId = r.str("companyId").isEmpty() ? r.query.getOrDefault("companyId", "") : r.str("companyId");
            User u = Store.userByMobile(cc, mobile);
            Member m = u == null ? null : Store.member(companyId, u.id);
            if (m == null || !canLogIn(m)) throw fail(MSG_NOT_FOUND);
        }
        issueOtp(cc, mobile, "login", null, resend, r.path.contains("on/call") ? " (voice call)" : "");
        return obj("response", answer);
    }

    static void checkPromo(JsonObject requestData) {
        String promo = Req.str(requestData, "promoCode").trim();
        if (promo.isEmpty()) return;
        for (Company c : Store.companies.values()) if (promo.equalsIgnoreCase(c.promoCode)) return;
        throw fail(MSG_PROMO);
    }

    // ------------------------------------------------------------------ login

    static Object login(Req r) {
        String cc = r.str("mobileCountryCode"), mobile = r.str("mobileNo");
        if (!validMobile(cc, mobile)) throw fail(MSG_BAD_MOBILE);
        checkOtp(cc, mobile, "login", r.str("otp"));
        User u = Store.userByMobile(cc, mobile);
        Company c;
        if (r.bool("isRequiredToCreateCompany")) {
            JsonObject req = r.objOf("createCompanyDetails").has("request_data") ? r.objOf("createCompanyDetails").getAsJsonObject("request_data") : new JsonObject();
            checkPromo(req);
            if (u == null) {
                u = new User();
                u.mobileCountryCode = Store.countryCode(cc);
                u.mobile = Store.digits(mobile);
                JsonArray contacts = req.has("contactInfo") && req.get("contactInfo").isJsonArray() ? req.getAsJsonArray("contactInfo") : new JsonArray();
                if (!contacts.isEmpty() && contacts.get(0).isJsonObject()) {
                    JsonObject p = contacts.get(0).getAsJsonObject();
                    u.name = Req.str(p, "ContactPersonName");
                    u.email = Req.str(p, "ContactPersonEmail");
                    u.designation = Req.str(p, "contactPersonDesignation");
                }
                Store.users.put(u.id, u);
            }
            c = createCompany(u, req);
        } else {
            c = Store.companies.get(r.str("companyId"));
            Member m = u == null || c == null ? null : Store.member(c.id, u.id);
            if (m == null || !canLogIn(m)) throw fail(MSG_NOT_FOUND);
            if ("invited".equals(m.status)) m.status = "approved";   // logging in to the inviting team accepts the invitation
        }
        otps.remove(key(cc, mobile));
        Session s = newSession(u.id, c.id, r.str("deviceId"), r.str("deviceToken"));
        JsonObject out = userInfo(s);
        out.addProperty("accessToken", s.token);
        out.addProperty("companyId", c.id);
        out.addProperty("msgenv", Store.MSGENV);
        out.add("domainCredentials", obj("base_live_url", baseUrl, "mqtt_live_url", Mqtt.URL, "mqtt_live_username", Mqtt.USER,
                "mqtt_live_password", Mqtt.PASS, "survey_live_url", baseUrl + "survey", "terms_live_url", baseUrl + "terms",
                "privacy_policy_live_url", baseUrl + "privacy-policy", "gcmAPIKey", "", "googleApiKey", "", "isDeployed", false));
        return out;
    }

    static Session newSession(String userId, String companyId, String deviceId, String deviceToken) {
        Session s = new Session();
        s.userId = userId;
        s.companyId = companyId;
        s.deviceId = deviceId;
        s.deviceToken = deviceToken;
        s.clientId = "android-" + Store.newId();
        Store.sessions.put(s.token, s);
        return s;
    }

    /** A new team with the user as its admin. */
    static Company createCompany(User u, JsonObject req) {
        String name = Req.str(req, "name").trim();
        if (name.isEmpty()) throw fail("Please enter team name.");
        checkPromo(req);
        Company c = new Company();
        c.name = name;
        c.logo = Req.str(req, "logo");
        c.backgroundImage = Req.str(req, "backgroundImage");
        c.createdBy = u.id;
        if (req.has("contactInfo") && req.get("contactInfo").isJsonArray()) c.contactInfo = req.getAsJsonArray("contactInfo");
        Store.companies.put(c.id, c);
        Member m = new Member();
        m.companyId = c.id;
        m.userId = u.id;
        m.roleId = "admin";
        m.name = u.name;
        m.email = u.email;
        m.designation = u.designation;
        Store.members.add(m);
        log("team created: " + c.name + " (" + c.id + ") by " + u.mobileCountryCode + " " + u.mobile);
        return c;
    }

    // ------------------------------------------------------------------ user info

    /** The /user/info answer (also the body of login and switch): flags at the top, the user in "data". */
    public static JsonObject userInfo(Session s) {
        User u = Store.users.get(s.userId);
        Company c = Store.companies.get(s.companyId);
        Member m = Store.member(s.companyId, s.userId);
        Member admin = Store.admins(c.id).stream().findFirst().orElse(null);
        User adminUser = admin == null ? null : Store.users.get(admin.userId);
        JsonObject data = obj("UserId", u.id, "EmailId", m.email.isEmpty() ? u.email : m.email, "CompanyId", c.id,
                "UserName", m.name.isEmpty() ? u.name : m.name, "MobileCountryCode", u.mobileCountryCode, "RoleId", m.roleId,
                "MobileNo", u.mobile, "Designation", m.designation, "CompanyName", c.name, "CompanyLogo", c.logo,
                "BackgroundImage", c.backgroundImage, "UserApprovedStatus", m.status);
        int teams = (int) Store.membersOf(u.id).stream().filter(x -> "approved".equals(x.status) && canLogIn(x)).count();
        JsonObject o = obj("data", data, "clientId", s.clientId, "userProfileUrl", u.profileUrl, "baseImageUrl", u.baseImageUrl,
                "lastApprovedBaseImageUrl", u.lastApprovedBaseImageUrl, "isBaseImageApproved", String.valueOf(!u.lastApprovedBaseImageUrl.isEmpty()),
                "invitedBy", m.invitedBy, "invitedUserCount", m.invitedUserCount, "companyCount", teams,
                "isAllowToCreateGroup", m.allowCreateGroup, "isAllowToInviteUsers", m.allowInviteUsers, "isAllowToUploadLead", m.allowUploadLead,
                "isPlanExpired", c.planExpired(), "planName", c.planName,
                "supportAdminMobile", adminUser == null ? "" : adminUser.mobileCountryCode + adminUser.mobile,
                "supportAdminEmail", adminUser == null ? "" : adminUser.email,
                // team defaults, overridden below by the team's and the user's settings
                "faceRecognition", false, "enableHierarchy", false, "userCanEditProfile", true, "individualChatStatus", true,
                "disableAutobroadcasting", false, "allowCallMerging", true, "teamWorkingHour", 9, "isLiveTracking", false,
                "isTrackLiveUser", false, "distanceTrackingValue", 100, "isUserFlagged", false, "isAutoCheckout", false,
                "isUserReportingManager", LeadEndpoints.isManager(m), "isScreenShotEnable", false, "enableGallery", true, "transferRoleStatus", "",
                "dashboardPreferenceTeam", "group", "dashboardPreferenceUser", "", "offlineAttendanceSMSKey", "",
                "offlineAttendanceToNumber", "", "officeAddress", new JsonArray(), "workLocationType", AttendanceEndpoints.workLocationType(m));
        c.settings.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        m.settings.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    static Object info(Req r) {
        if (!r.str("deviceId").isEmpty()) r.session.deviceId = r.str("deviceId");
        if (!r.str("deviceToken").isEmpty()) r.session.deviceToken = r.str("deviceToken");
        if (Store.member(r.session.companyId, r.session.userId) == null) throw fail(MSG_NOT_FOUND);
        return userInfo(r.session);
    }

    static Object switchAccount(Req r) {
        String target = r.str("companyId");
        Member m = Store.member(target, r.session.userId);
        if (m == null || !"approved".equals(m.status) || !canLogIn(m)) throw fail("You are not an active member of this team.");
        Session s = newSession(r.session.userId, target, r.session.deviceId, r.session.deviceToken);
        JsonObject out = userInfo(s);
        out.addProperty("accessToken", s.token);
        return out;
    }

    // ------------------------------------------------------------------ finding and joining a team

    static Object searchCompanies(Req r) {
        String q = r.str("companyName").trim().toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        if (!q.isEmpty()) for (Company c : Store.companies.values())
            if (!c.archived && c.name.toLowerCase(Locale.ROOT).contains(q))
                found.add(obj("_id", c.id, "name", c.name, "isApprovedCompany", true, "deployed", false, "baseUrl", baseUrl));
        return obj("searchedCompanies", found.isEmpty() ? new com.google.gson.JsonPrimitive("No team found with this name.") : found);
    }

    /** A number asks to join a team; the admins get USER_REQUEST_FOR_JOIN_COMPANY_REQUEST. */
    static Object joinRequest(Req r) {
        Company c = Store.companies.get(r.str("companyId"));
        if (c == null || c.archived) throw fail("Team not found.");
        String cc = r.str("mobileCountryCode"), mobile = r.str("mobile");
        if (!validMobile(cc, mobile)) throw fail(MSG_BAD_MOBILE);
        if (r.str("name").trim().isEmpty()) throw fail("Please enter your name.");
        User u = Store.userByMobile(cc, mobile);
        if (u == null) {
            u = new User();
            u.mobileCountryCode = Store.countryCode(cc);
            u.mobile = Store.digits(mobile);
            u.name = r.str("name").trim();
            u.email = r.str("email");
            u.designation = r.str("designation");
            Store.users.put(u.id, u);
        }
        Member m = Store.member(c.id, u.id);
        if (m == null) { m = new Member(); m.companyId = c.id; m.userId = u.id; m.status = "new"; Store.members.add(m); }
        if (!canLogIn(m)) {
            m.status = "pending";
            m.uuid = Store.newId();
            m.name = r.str("name").trim();
            m.email = r.str("email");
            m.designation = r.str("designation");
            m.city = r.str("city");
            m.country = r.str("country");
            for (Member a : Store.admins(c.id)) {
                JsonObject p = Store.event("USER_REQUEST_FOR_JOIN_COMPANY_REQUEST", c.id);
                p.addProperty("uuid", m.uuid);
                for (String k : new String[]{"senderUserId", "userId"}) p.addProperty(k, u.id);
                for (String k : new String[]{"senderUserName", "senderName", "userName"}) p.addProperty(k, m.name);
                p.addProperty("designation", m.designation);
                p.addProperty("companyName", c.name);
                p.addProperty("userStatus", "pending");
                Store.notify(c.id, a.userId, p);
            }
        }
        return obj("companyId", c.id, "message", "Your request has been sent to the team admin.");
    }

    /** The admin approves or declines a pending join request; the user gets ADMIN_RESPONSE_FOR_JOIN_COMPANY_REQUEST. */
    static Object answerJoinRequest(Req r) {
        Member me = r.member();
        if (me == null || !"admin".equals(me.roleId)) throw fail("Only the team admin can do this.");
        Member m = Store.member(me.companyId, r.str("userId"));
        if (m == null || "removed".equals(m.status)) throw fail("This user has already been deleted.");
        if (!"pending".equals(m.status)) throw fail("disapproved".equals(m.status) ? "You have already declined this request." : "You have already accepted this request.");
        boolean approve = "approved".equalsIgnoreCase(r.str("status"));
        m.status = approve ? "approved" : "disapproved";
        if (approve) {
            if (r.body.has("isAllowToCreateGroup")) m.allowCreateGroup = r.bool("isAllowToCreateGroup");
            if (r.body.has("isAllowToInviteUsers")) m.allowInviteUsers = r.bool("isAllowToInviteUsers");
            if (r.body.has("isAllowToUploadLead")) m.allowUploadLead = r.bool("isAllowToUploadLead");
            for (String k : new String[]{"employeeCode", "employeeType", "designation", "city", "country"})
                if (!r.str(k).isEmpty()) switch (k) {
                    case "employeeCode" -> m.employeeCode = r.str(k);
                    case "employeeType" -> m.employeeType = r.str(k);
                    case "designation" -> m.designation = r.str(k);
                    case "city" -> m.city = r.str(k);
                    default -> m.country = r.str(k);
                }
            m.invitedBy = me.userId;
        }
        for (Notification n : Store.notifications) if (n.uuid.equals(m.uuid)) n.read = true;
        User admin = r.user(), user = Store.users.get(m.userId);
        Company c = r.company();
        JsonObject p = Store.event("ADMIN_RESPONSE_FOR_JOIN_COMPANY_REQUEST", c.id);
        p.addProperty("adminResponse", m.status);
        p.addProperty("adminName", admin.name);
        p.addProperty("companyName", c.name);
        p.addProperty("userId", user.id);
        p.addProperty("userName", m.name);
        p.addProperty(approve ? "approvedUserName" : "declinedByUserName", approve ? m.name : admin.name);
        p.addProperty("senderUserId", admin.id);
        Store.notify(c.id, user.id, p);
        return obj("message", approve ? "User request approved successfully." : "User request declined successfully.");
    }

    // ------------------------------------------------------------------ invitations to other teams

    /** A JOIN_COMPANY_INVITATION payload for an "invited" membership, as CompanyInvitePayloadModel reads it. */
    public static JsonObject invitationPayload(Member m, String viewerCompanyId) {
        Company c = Store.companies.get(m.companyId);
        User by = Store.users.get(m.invitedBy);
        Member byMember = by == null ? null : Store.member(m.companyId, by.id);
        JsonObject p = Store.event("JOIN_COMPANY_INVITATION", viewerCompanyId);
        p.addProperty("uuid", m.uuid);
        p.addProperty("id", 0);
        p.addProperty("groupId", "");
        p.addProperty("invitedByUserName", by == null ? "" : by.name);
        p.addProperty("invitedByUserDesignation", byMember == null ? "" : byMember.designation);
        p.addProperty("invitedForCompanyId", c.id);
        p.addProperty("invitedForCompanyName", c.name);
        p.addProperty("senderUserId", m.invitedBy);
        p.addProperty("userId", m.userId);
        p.addProperty("unseenNotificationCount", 1);
        p.addProperty("version", 0);
        p.addProperty("timeStamp", java.time.LocalDateTime.ofInstant(java.time.Instant.parse(m.createdOn), java.time.ZoneId.systemDefault())
                .format(java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss")));   // as Store.event writes it (DateUtil.getDateTime), shown so in the inbox
        return p;
    }

    static Object pendingInvitations(Req r) {
        JsonArray payloads = new JsonArray();
        for (Member m : Store.membersOf(r.session.userId)) if ("invited".equals(m.status) && canLogIn(m)) payloads.add(invitationPayload(m, r.session.companyId));
        JsonArray response = new JsonArray();
        if (!payloads.isEmpty()) response.add(obj("_id", r.session.userId, "payload", payloads));
        return obj("response", response);
    }

    static Object acceptInvitation(Req r) {
        Member m = Store.member(r.str("companyId"), r.session.userId);
        if (m == null || !canLogIn(m)) throw fail("This invitation is no longer valid.");
        if (!"invited".equals(m.status)) throw fail("You have already accepted this invitation.");
        m.status = "approved";
        for (Notification n : Store.notifications) if (n.uuid.equals(m.uuid) || n.uuid.equals(r.str("messageUuid"))) n.read = true;
        return obj("message", "Invitation accepted successfully.", "accepted_companyId", m.companyId, "active_accounts", companiesList(r.session.userId));
    }

    // ------------------------------------------------------------------ changing the mobile number

    static Object changeNumberOtp(Req r) {
        User u = r.user();
        JsonObject old = r.objOf("olderMobileNoDetails"), neu = r.objOf("newMobileNoDetails");
        if (!Store.countryCode(Req.str(old, "mobileCountryCode")).equals(u.mobileCountryCode) || !Store.digits(Req.str(old, "mobile")).equals(u.mobile))
            throw fail("Please enter your registered mobile number.");
        String cc = Req.str(neu, "mobileCountryCode"), mobile = Req.str(neu, "mobile");
        if (!validMobile(cc, mobile)) throw fail(MSG_BAD_MOBILE);
        User other = Store.userByMobile(cc, mobile);
        if (other != null) throw fail(other == u ? "Please enter a mobile number other than your current one." : "This mobile number is already registered.");
        issueOtp(cc, mobile, "mobile", u.id, false, "");
        return obj("response", "OTP has been sent to your new mobile number.");
    }

    static Object changeNumberVerify(Req r) {
        String cc = r.str("mobileCountryCode"), mobile = r.str("mobile");
        Otp o = checkOtp(cc, mobile, "mobile", r.str("otp"));
        if (!r.session.userId.equals(o.userId)) throw fail(MSG_INVALID);
        if (Store.userByMobile(cc, mobile) != null) throw fail("This mobile number is already registered.");
        otps.remove(key(cc, mobile));
        User u = r.user();
        u.mobileCountryCode = Store.countryCode(cc);
        u.mobile = Store.digits(mobile);
        return obj("response", "Your mobile number has been updated successfully.");
    }

    static Object changeNumberResend(Req r) {
        String cc = r.str("mobileCountryCode"), mobile = r.str("mobile");
        Otp o = otps.get(key(cc, mobile));
        if (o == null || !"mobile".equals(o.purpose) || !r.session.userId.equals(o.userId)) throw fail(MSG_INVALID);
        issueOtp(cc, mobile, "mobile", o.userId, true, " (voice call)");
        return obj("response", "You will receive a call with your OTP shortly.");
    }

    // ------------------------------------------------------------------ privacy policy

    static Object acceptPrivacyPolicy(Req r) {
        User u = Store.users.get(r.str("userId"));
        if (u == null) throw fail(MSG_NOT_FOUND);
        u.privacyPolicyAcceptedOn = now();
        return obj("message", "Privacy policy accepted successfully.");
    }

    // ------------------------------------------------------------------ home screen list

    /** One aciveGroups entry as GroupTaskListAPI stores it. */
    public static JsonObject groupEntry(Group g, String userId) {
        GroupMember me = g.members.get(userId);
        long active = g.members.values().stream().filter(x -> "active".equals(x.status)).count();
        long admins = g.members.values().stream().filter(x -> "active".equals(x.status) && (x.admin || x.secondaryAdmin)).count();
        User owner = Store.users.get(g.createdBy);
        JsonObject o = obj("id", g.id, "name", g.name, "icon", g.icon, "companyId", g.companyId, "createdBy", g.createdBy,
                "groupOwnerName", owner == null ? "" : owner.name, "type", g.type, "version", String.valueOf(g.version),
                "activeMemberCount", String.valueOf(active), "totalMemberCount", String.valueOf(g.members.size()), "adminCount", admins,
                "isAdmin", me != null && me.admin, "isSecondaryAdmin", me != null && me.secondaryAdmin, "userTaskStatus", me == null ? "" : me.taskStatus,
                "associatedSurveys", new JsonArray(), "groupAttendanceMandatory", false, "groupLocationTracking", false,
                "isTaskSignRequired", false, "p2PCommunication", true, "enableChatGallery", true, "latLong", "", "taskStatus", "",
                "taskStartDate", "", "taskFinishDate", "", "taskLocation", "", "taskRemark", "", "taskReminder", "", "createdOn", g.createdOn);
        g.attrs.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    static Object groupList(Req r) {
        Company c = r.company();
        String me = r.session.userId;
        List<Group> mine = new ArrayList<>();
        for (Group g : Store.groups.values()) {
            GroupMember gm = g.members.get(me);
            if (g.companyId.equals(c.id) && !g.archived && gm != null && "active".equals(gm.status)) mine.add(g);
        }
        mine.sort(Comparator.comparing((Group g) -> g.createdOn).reversed());
        JsonArray groups = new JsonArray();
        mine.forEach(g -> groups.add(groupEntry(g, me)));
        JsonArray chats = new JsonArray();
        for (Chat ch : Store.chats) if (ch.companyId.equals(c.id) && (me.equals(ch.userA) || me.equals(ch.userB))) {
            User other = Store.users.get(me.equals(ch.userA) ? ch.userB : ch.userA);
            chats.add(obj("_id", ch.id, "reciverUserId", other.id, "reciverUserName", other.name, "reciverDpUrl", other.profileUrl,
                    "mobileNo", other.mobileCountryCode + other.mobile));
        }
        JsonObject version = obj("version", 0, "notifyMessage", "", "forceUpdate", false);
        JsonObject out = obj("serverTime", now(), "isPlanExpired", c.planExpired(), "planName", c.planName, "aciveGroups", groups,
                "individualChatDetails", chats, "android_app_version_info", version, "ios_app_version_info", version,
                "allowOfflineAttendance", false, "attendanceMandatory", false, "enableGallery", true, "companyLocationTracking", false,
                "companyOfficeAddress", AttendanceEndpoints.teamOffices(c.id), "allDynamicSurveyData", new JsonArray());
        for (String k : new String[]{"allowOfflineAttendance", "attendanceMandatory", "enableGallery", "companyLocationTracking", "companyOfficeAddress", "allDynamicSurveyData"}) {
            JsonElement v = c.settings.get(k);
            if (v != null) out.add(k, v);
        }
        return out;
    }
}
