// STAND-IN backend (stubs/server, not the real service): see Server.java.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import backend.Server.Req;
import backend.Store.*;

import java.time.Instant;
import java.util.*;

import static backend.Server.*;

/**
 * Leads, customers and notes: the lead list (new invitations and the caller's own leads),
 * lead detail, accept / decline (a decline needs a reason), the manager's status changes, repost
 * and assignment to a subordinate, call and meeting logs, documents, the meeting link and OTP,
 * lead create / edit with its dropdowns; customers (add, edit, delete, by id, the A-Z list in pages
 * of 15 with a name search, nearby by distance) with their notes and documents. A lead offered to
 * users reaches them as LEAD_INVITE_NOTIFICATION on their topic.
 *
 * Roles: a manager is a team admin, a member whose settings say isUserReportingManager, or a
 * member with subordinates (members whose settings.reportingManager names them). Only managers
 * post, repost, assign, reactivate, close and finish leads; field users accept or decline the
 * leads offered to them and log calls on the leads they accepted.
 */
public final class LeadEndpoints {
    static final int PAGE = 15;
    static final long LEAD_TTL_S = 24 * 3600;
    /** Customers farther than this from the given point are not "nearby". */
    static final double NEARBY_KM = Double.parseDouble(Server.env("STUB_NEARBY_KM", "10"));
    static final String MSG_TAKEN = "Lead already accepted by other user", MSG_NO_LEAD = "Lead not found.",
            MSG_NOT_ALLOWED = "You are not allowed to do this.", MSG_NO_CUSTOMER = "Customer not found.";

    static class Lead {
        String id = Store.newId(), companyId, leadName = "", leadType = "", leadSource = "", product = "", campaign = "", description = "";
        String customerId = "", customerName = "", createdById = "", createdByName = "", createdOn = iso(), modifiedOn = iso();
        String status = "New", leadcrmStatus = "", batchId = "", leadCrmId = "", eventNo = "", warningReason = "";
        String acceptedById = "", acceptedByName = "", acceptedOn = "", assignedTo = "";
        long expiresOn = Instant.now().getEpochSecond() + LEAD_TTL_S;
        final Set<String> declinedBy = new HashSet<>();
        final List<JsonObject> calls = new ArrayList<>(), documents = new ArrayList<>();
    }

    static class Customer {
        String id = Store.newId(), companyId, createdBy, createdOn = iso(), modifiedBy = "", modifiedOn = iso();
        JsonObject fields = new JsonObject();
        Double lat, lng;
        int version;
        boolean deleted;
        String name() { return Req.str(fields, "name"); }
    }

    static final Map<String, Lead> leads = new LinkedHashMap<>();
    static final Map<String, Customer> customers = new LinkedHashMap<>();
    static final List<JsonObject> notes = new ArrayList<>(), customerDocs = new ArrayList<>();
    /** Meeting OTPs sent to customers, by meeting (call) id. */
    static final Map<String, String> meetingOtps = new HashMap<>();

    public static void register() {
        post("/lead/list", Auth.USER, LeadEndpoints::list);
        post("/lead/detail", Auth.USER, r -> detail(r, lead(r, r.str("leadId"))));
        post("/lead/update", Auth.USER, LeadEndpoints::acceptOrDecline);
        post("/lead/update/status", Auth.USER, LeadEndpoints::updateStatus);
        post("/lead/repost", Auth.USER, LeadEndpoints::repost);
        post("/lead/call/customer", Auth.USER, r -> {
            Lead l = lead(r, r.str("leadId"));
            Customer c = customers.get(l.customerId);
            return obj("callOutboundDialNumber", c == null ? "" : Req.str(c.fields, "mobileCountryCode") + Req.str(c.fields, "mobileNo"));
        });
        post("/lead/add", Auth.USER, LeadEndpoints::addLead);
        post("/lead/edit", Auth.USER, LeadEndpoints::editLead);
        post("/lead/config/setting/dropdown", Auth.USER, LeadEndpoints::dropdowns);
        post("/resend/meeting/url/to/customer", Auth.USER, LeadEndpoints::resendMeetingUrl);
        post("/verify/otp/for/meeting", Auth.USER, LeadEndpoints::joinMeeting);
        post("/user/list/subordinates", Auth.USER, r -> obj("response", arr(subordinates(r.companyId(), r.session.userId).stream().map(m -> {
            User u = Store.users.get(m.userId);
            return obj("userId", m.userId, "userName", name(m.companyId, m.userId), "mobileCountryCode", u.mobileCountryCode, "mobile", u.mobile,
                    "designation", m.designation, "dpUrlThumbnail", u.profileUrl, "dpUrl", u.profileUrl);
        }).toList())));
        post("/add/customer", Auth.USER, r -> {
            Customer c = new Customer();
            c.companyId = r.companyId();
            c.createdBy = r.session.userId;
            setCustomer(c, r);
            customers.put(c.id, c);
            return obj("message", "Customer added successfully.", "customerId", c.id);
        });
        post("/edit/customer/details", Auth.USER, r -> {
            Customer c = customer(r, r.str("customerId"));
            setCustomer(c, r);
            c.modifiedBy = r.session.userId;
            c.modifiedOn = iso();
            c.version++;
            return obj("message", "Customer updated successfully.");
        });
        post("/delete/customer", Auth.USER, r -> {
            customer(r, r.str("customerId")).deleted = true;
            return obj("message", "Customer deleted successfully.");
        });
        post("/get/customers/details/byId", Auth.USER, LeadEndpoints::customerDetails);
        post("/list/customer", Auth.USER, LeadEndpoints::listCustomers);
        post("/list/nearby/customers", Auth.USER, LeadEndpoints::nearby);
        post("/customer/add/note", Auth.USER, r -> {
            Customer c = customer(r, r.str("customerId"));
            if (r.str("notes").isBlank()) throw fail("Please write a note.");
            String id = Store.newId();
            notes.add(obj("_id", id, "noteId", id, "companyId", c.companyId, "createdBy", r.session.userId, "customerId", c.id,
                    "customerName", c.name(), "createdByName", name(c.companyId, r.session.userId), "createdOn", deviceStamp(), "modifiedOn", deviceStamp(),
                    "isDeleted", false, "modifiedBy", "", "modifiedByName", "", "version", 0, "note", r.str("notes")));
            return obj("message", "Note added successfully.");
        });
        post("/customer/list/notes", Auth.USER, r -> obj("message", arr(notesOf(customer(r, r.str("customerId")).id))));
        post("/customer/add/document", Auth.USER, r -> {
            Customer c = customer(r, r.str("customerId"));
            customerDocs.add(obj("_id", Store.newId(), "documentId", Store.newId(), "customerId", c.id, "createdByName", name(c.companyId, r.session.userId),
                    "documentName", r.str("documentName"), "createdOn", iso(), "documentType", r.str("documentType"), "documentUrl", r.str("documentUrl")));
            return obj("message", "Document added successfully.");
        });
    }

    static String iso() { return Server.istStamp(Instant.now()); }

    /** A note's stamps, which NoteAdapter reads (DateUtil.convertDatetoSurveyFormat) as device time: this machine's wall time. */
    static String deviceStamp() { return java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")); }

    static String name(String companyId, String userId) {
        Member m = Store.member(companyId, userId);
        User u = Store.users.get(userId);
        return m != null && !m.name.isEmpty() ? m.name : u == null ? "" : u.name;
    }

    // ------------------------------------------------------------------ roles

    static List<String> managersOf(Member m) {
        List<String> out = new ArrayList<>();
        JsonElement e = m.settings.get("reportingManager");
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray())
            if (x.isJsonObject()) out.add(Req.str(x.getAsJsonObject(), "userId"));
        return out;
    }

    /** Approved members reporting to the user; a team admin has every other approved member. */
    static List<Member> subordinates(String companyId, String userId) {
        Member me = Store.member(companyId, userId);
        boolean admin = me != null && "admin".equals(me.roleId);
        List<Member> out = new ArrayList<>();
        for (Member m : Store.members)
            if (m.companyId.equals(companyId) && "approved".equals(m.status) && !m.userId.equals(userId) && (admin || managersOf(m).contains(userId))) out.add(m);
        out.sort(Comparator.comparing(m -> name(companyId, m.userId).trim().toLowerCase()));
        return out;
    }

    static boolean isManager(Req r) { return isManager(r.member()); }

    static boolean isManager(Member m) {
        if (m == null) return false;
        JsonElement e = m.settings.get("isUserReportingManager");
        return "admin".equals(m.roleId) || e != null && e.isJsonPrimitive() && e.getAsBoolean() || !subordinates(m.companyId, m.userId).isEmpty();
    }

    static void requireManager(Req r) { if (!isManager(r)) throw new ApiError(403, MSG_NOT_ALLOWED); }

    /** The acceptor's reporting manager, else the lead's creator. */
    static String reportingManager(Lead l) {
        Member m = Store.member(l.companyId, l.acceptedById);
        List<String> ms = m == null ? List.of() : managersOf(m);
        return ms.isEmpty() ? l.createdById : ms.get(0);
    }

    // ------------------------------------------------------------------ leads

    static Lead lead(Req r, String id) {
        Lead l = leads.get(id);
        if (l == null || !l.companyId.equals(r.companyId())) throw fail(MSG_NO_LEAD);
        return l;
    }

    /** Offered to the user: not yet accepted, not expired, not declined by them, and meant for them. */
    static boolean offeredTo(Lead l, String userId) {
        return "New".equals(l.status) && l.acceptedById.isEmpty() && l.expiresOn > Instant.now().getEpochSecond() && !l.declinedBy.contains(userId)
                && !l.createdById.equals(userId) && (l.assignedTo.isEmpty() || l.assignedTo.equals(userId));
    }

    /** The caller's own leads: accepted by them, or (for a manager) created by or reporting to them. */
    static boolean mine(Lead l, Req r, boolean manager) {
        String me = r.session.userId;
        return me.equals(l.acceptedById) || manager && (me.equals(l.createdById) || me.equals(reportingManager(l)) || "admin".equals(r.member().roleId));
    }

    static Object list(Req r) {
        boolean fresh = r.bool("newLeads"), manager = isManager(r);
        List<Lead> out = new ArrayList<>();
        for (Lead l : leads.values())
            if (l.companyId.equals(r.companyId()) && (fresh ? offeredTo(l, r.session.userId) : mine(l, r, manager))) out.add(l);
        out.sort(Comparator.comparing((Lead l) -> l.createdOn));
        if (!r.bool("sortInAscending")) Collections.reverse(out);
        return obj("response", arr(out.stream().map(LeadEndpoints::listItem).toList()));
    }

    static JsonArray latLong(Lead l) {
        Customer c = customers.get(l.customerId);
        JsonArray a = new JsonArray();
        if (c != null && c.lat != null) { a.add(c.lat); a.add(c.lng); }
        return a;
    }

    static JsonObject listItem(Lead l) {
        Customer c = customers.get(l.customerId);
        return obj("_id", l.id, "leadName", l.leadName, "leadType", l.leadType, "city", c == null ? "" : Req.str(c.fields, "district"),
                "pinCode", c == null ? "" : Req.str(c.fields, "pinCode"), "leadAcceptedByName", l.acceptedByName, "leadExpiredOn", l.expiresOn,
                "assignedToReportingManager", String.valueOf(!l.assignedTo.isEmpty()), "status", l.status, "leadcrmStatus", l.leadcrmStatus,
                "sentAlertOnNoAction", false, "warningReason", l.warningReason, "leadLatLong", latLong(l));
    }

    static Object detail(Req r, Lead l) {
        Customer c = customers.get(l.customerId);
        User acceptor = Store.users.get(l.acceptedById);
        Member am = Store.member(l.companyId, l.acceptedById);
        String rm = l.acceptedById.isEmpty() ? "" : reportingManager(l);
        JsonObject resp = obj("_id", l.id, "batchId", l.batchId, "campaign", l.campaign, "createdById", l.createdById, "createdByName", l.createdByName,
                "createdOn", l.createdOn, "modifiedOn", l.modifiedOn, "customerCallStatus", arr(l.calls), "customerDocumentStatus", arr(l.documents),
                "customerDetails", obj("address", c == null ? "" : Req.str(c.fields, "address"), "mobile", c == null ? "" : Req.str(c.fields, "mobileNo"),
                        "mobileCountryCode", c == null ? "" : Req.str(c.fields, "mobileCountryCode")),
                "customerId", l.customerId, "customerName", l.customerName, "description", l.description, "eventNo", l.eventNo,
                "existingUser", c != null, "existingUserReference", "", "leadAcceptedById", l.acceptedById, "leadAcceptedByName", l.acceptedByName,
                "leadAcceptedOn", l.acceptedOn, "leadCompleteReference", "", "leadCrmId", l.leadCrmId, "leadName", l.leadName,
                "leadSource", l.leadSource, "leadType", l.leadType, "leadUserDpUrl", acceptor == null ? "" : acceptor.profileUrl,
                "leadUserDpUrlThumbnail", acceptor == null ? "" : acceptor.profileUrl, "leadUserEmployeeCode", am == null ? "" : am.employeeCode,
                "leadUserMobile", acceptor == null ? "" : acceptor.mobile, "leadUserMobileCountryCode", acceptor == null ? "" : acceptor.mobileCountryCode,
                "leadUserReportingManagerId", rm, "leadUserReportingManagerName", rm.isEmpty() ? "" : name(l.companyId, rm),
                "leadcrmStatus", l.leadcrmStatus, "location", obj("coordinates", latLong(l)), "product", l.product,
                "sentAlertOnNoAction", false, "status", l.status, "warningReason", l.warningReason,
                "assignedToReportingManager", String.valueOf(!l.assignedTo.isEmpty()));
        JsonObject fb = feedback(l);
        if (fb != null) resp.add("customerFeedback", fb);
        JsonObject cfg = config(r);
        return obj("leadStatusPurpose", cfg.get("leadStatusPurpose"), "modeType", cfg.get("modeType"), "response", resp);
    }

    /** The team's newest published lead feedback survey, with the answers filed under the lead (their groupId); null when the team has none. */
    static JsonObject feedback(Lead l) {
        SurveyEndpoints.Survey s = null;
        for (SurveyEndpoints.Survey x : SurveyEndpoints.surveys.values())
            if (!x.deleted && x.companyId.equals(l.companyId) && "CustomerDetail".equals(x.surveyType) && "PUBLISHED".equalsIgnoreCase(Req.str(x.config, "status"))) s = x;
        if (s == null) return null;
        JsonArray responses = new JsonArray();
        for (SurveyEndpoints.Answer a : SurveyEndpoints.answersOf(s)) if (a.groupId.equals(l.id)) responses.add(obj("responseId", a.id, "createdOn", Server.istStamp(Instant.parse(a.createdOn))));
        return obj("surveyId", s.id, "surveyName", Req.str(s.config, "surveyName"), "surveyDescription", Req.str(s.config, "description"),
                "modifiedOn", s.modifiedOn, "responses", responses);
    }

    static Object acceptOrDecline(Req r) {
        Lead l = lead(r, r.str("leadId"));
        String me = r.session.userId;
        if (Set.of("Reactivated", "Closed", "Finished").contains(r.str("action"))) return setStatus(r, l);
        if (!l.acceptedById.isEmpty() && !l.acceptedById.equals(me)) return obj("message", MSG_TAKEN);
        if (!offeredTo(l, me)) throw fail("This lead is no longer open.");
        switch (r.str("action")) {
            case "Accepted" -> {
                l.acceptedById = me;
                l.acceptedByName = name(l.companyId, me);
                l.acceptedOn = iso();
                l.status = "Accepted";
            }
            case "Declined" -> {
                if (r.str("reason").isBlank()) throw fail("Please provide a reason.");
                l.declinedBy.add(me);
                if (me.equals(l.assignedTo)) l.assignedTo = "";
            }
            default -> throw fail("Invalid request");
        }
        l.modifiedOn = iso();
        return obj("response", "Lead " + r.str("action").toLowerCase() + " successfully.");
    }

    static Object updateStatus(Req r) {
        Lead l = lead(r, r.str("leadId"));
        String me = r.session.userId;
        boolean manager = isManager(r);
        if (r.body.has("assignLeadToUser")) {
            requireManager(r);
            JsonObject a = r.objOf("assignLeadToUser");
            String userId = Req.str(a, "userId");
            if (!l.acceptedById.isEmpty() && !l.acceptedById.equals(userId)) {
                // The removed user's app drops the lead's calls from its calendar.
                JsonObject e = Store.event("LEAD_REMOVED_BY_RM", l.companyId);
                for (Map.Entry<String, JsonElement> x : obj("_id", l.id, "leadId", l.id, "userId", l.acceptedById, "customerCallStatus", arr(l.calls)).entrySet()) e.add(x.getKey(), x.getValue());
                Store.notify(l.companyId, l.acceptedById, e);
            }
            l.acceptedById = l.acceptedByName = l.acceptedOn = "";
            l.assignedTo = userId;
            l.status = "New";
            l.declinedBy.clear();
            l.expiresOn = Instant.now().getEpochSecond() + LEAD_TTL_S;
            l.modifiedOn = iso();
            if (userId.isEmpty()) return obj("response", "User removed from the lead.");
            if (Store.member(l.companyId, userId) == null) throw fail("User not found.");
            invite(l, List.of(userId));
            return obj("response", "Lead assigned to " + name(l.companyId, userId) + ".");
        }
        if (r.body.has("customerDocumentStatus")) {
            JsonObject d = r.objOf("customerDocumentStatus");
            l.documents.add(obj("fileName", Req.str(d, "fileName"), "fileType", Req.str(d, "fileType"), "s3Url", Req.str(d, "s3Url"), "uploadedOn", iso()));
            l.modifiedOn = iso();
            return obj("response", "Document uploaded successfully.");
        }
        if (r.body.has("customerCallStatus")) {
            if (!me.equals(l.acceptedById) && !manager) throw new ApiError(403, MSG_NOT_ALLOWED);
            JsonObject c = r.objOf("customerCallStatus");
            String id = Req.str(c, "id");
            JsonObject call = l.calls.stream().filter(x -> Req.str(x, "id").equals(id)).findFirst().orElse(null);
            if (call == null) {
                call = obj("id", Store.newId(), "userId", me, "createdOn", iso(), "status", "Scheduled", "callDuration", "0", "recordingUrl", "",
                        "videoRecordingUrl", "", "isCallFromAgent", "false", "callEndTime", 0L);
                l.calls.add(call);
            }
            for (String k : List.of("callType", "callPurpose", "callResult", "description", "finalOutcome", "modeType")) call.addProperty(k, Req.str(c, k));
            for (String k : List.of("recordingUrl", "videoRecordingUrl", "callDuration")) if (c.has(k)) call.addProperty(k, Req.str(c, k));   // a call agent's record
            call.addProperty("callStartTime", c.has("callStartTime") ? c.get("callStartTime").getAsLong() : 0L);
            if (!Req.str(c, "callResult").isEmpty()) l.leadcrmStatus = Req.str(c, "callResult");
            if ("Conclude Lead".equalsIgnoreCase(Req.str(c, "callType"))) l.status = "Finished";
            if ("Contacted".equalsIgnoreCase(Req.str(c, "callType"))) call.addProperty("status", "Finished");
            l.modifiedOn = iso();
            return obj("response", "Details saved successfully.", "id", Req.str(call, "id"));
        }
        return setStatus(r, l);
    }

    /** The manager's status actions; the app sends them to /lead/update (LeadDetailsActivity.updateLeadStatus). */
    static Object setStatus(Req r, Lead l) {
        requireManager(r);
        String action = r.str("action");
        if (!Set.of("Reactivated", "Closed", "Finished").contains(action)) throw fail("Invalid request");
        if (!"Finished".equals(action) && !"Finished".equals(l.status)) throw fail("Only a finished lead can be " + action.toLowerCase() + ".");
        l.status = "Reactivated".equals(action) ? "Accepted" : action;
        l.modifiedOn = iso();
        return obj("response", "Lead " + action.toLowerCase() + " successfully.");
    }

    /** Offers the lead to the given users: each gets LEAD_INVITE_NOTIFICATION on their topic. */
    static void invite(Lead l, Collection<String> userIds) {
        for (String u : userIds) {
            JsonObject e = Store.event("LEAD_INVITE_NOTIFICATION", l.companyId);
            e.addProperty("leadId", l.id);
            e.addProperty("leadName", l.leadName);
            Store.notify(l.companyId, u, e);
        }
    }

    /** Everyone the lead may be offered to: the team's approved members but its creator. */
    static void broadcast(Lead l) {
        List<String> to = new ArrayList<>();
        for (Member m : Store.members) if (m.companyId.equals(l.companyId) && "approved".equals(m.status) && !m.userId.equals(l.createdById)) to.add(m.userId);
        invite(l, to);
    }

    static Object repost(Req r) {
        requireManager(r);
        JsonElement ids = r.body.get("leadId");
        List<String> list = new ArrayList<>();
        if (ids != null && ids.isJsonArray()) ids.getAsJsonArray().forEach(e -> list.add(e.getAsString()));
        for (String id : list) {
            Lead l = lead(r, id);
            l.acceptedById = l.acceptedByName = l.acceptedOn = l.assignedTo = "";
            l.status = "New";
            l.declinedBy.clear();
            l.expiresOn = Instant.now().getEpochSecond() + LEAD_TTL_S;
            l.modifiedOn = iso();
            broadcast(l);
        }
        return obj("response", "Lead posted successfully.");
    }

    static void setLead(Lead l, Req r) {
        l.leadName = r.str("leadName");
        l.leadType = r.str("leadType");
        l.leadSource = r.str("leadSource");
        l.product = r.str("product");
        l.campaign = r.str("campaign");
        l.description = r.str("description");
        l.modifiedOn = iso();
    }

    static Object addLead(Req r) {
        Member m = r.member();
        if (m == null || !m.allowUploadLead) throw new ApiError(403, MSG_NOT_ALLOWED);
        if (r.str("leadName").isBlank()) throw fail("Lead name is mandatory.");
        Customer c = customer(r, r.str("customerId"));
        Lead l = new Lead();
        l.companyId = r.companyId();
        l.customerId = c.id;
        l.customerName = c.name();
        l.createdById = r.session.userId;
        l.createdByName = name(l.companyId, l.createdById);
        l.batchId = l.id + "_system";
        l.leadCrmId = "L" + (1000 + leads.size() + 1);
        setLead(l, r);
        leads.put(l.id, l);
        Company co = r.company();
        JsonElement off = co == null ? null : co.settings.get("disableAutobroadcasting");
        if (off == null || !off.getAsBoolean()) broadcast(l);
        return obj("response", "Lead created successfully.", "leadId", l.id);
    }

    static Object editLead(Req r) {
        Lead l = lead(r, r.str("leadId"));
        if (!r.session.userId.equals(l.createdById) && !isManager(r)) throw new ApiError(403, MSG_NOT_ALLOWED);
        if (r.str("leadName").isBlank()) throw fail("Lead name is mandatory.");
        setLead(l, r);
        return obj("response", "Lead updated successfully.", "leadId", l.id);
    }

    /** The team's lead settings (company settings "leadConfig"), else these defaults. */
    static JsonObject config(Req r) {
        JsonObject d = obj("allLeadType", List.of("Hot", "Warm", "Cold"), "allLeadSourcesDetails", List.of("Walk-in", "Referral", "Website", "Campaign"),
                "allProductsDetails", List.of("Product A", "Product B"), "allCampaignDetails", List.of("None"),
                "leadStatusPurpose", List.of("Introduction", "Demo", "Negotiation", "Closure"), "modeType", List.of("In-person", "Video Call"));
        Company c = r.company();
        JsonElement own = c == null ? null : c.settings.get("leadConfig");
        if (own != null && own.isJsonObject()) own.getAsJsonObject().entrySet().forEach(e -> d.add(e.getKey(), e.getValue()));
        return d;
    }

    static Object dropdowns(Req r) {
        JsonObject c = config(r);
        return obj("allCampaignDetails", c.get("allCampaignDetails"), "allLeadSourcesDetails", c.get("allLeadSourcesDetails"),
                "allLeadType", c.get("allLeadType"), "allProductsDetails", c.get("allProductsDetails"));
    }

    static Object[] meeting(String meetingId, String companyId) {
        for (Lead l : leads.values()) if (l.companyId.equals(companyId))
            for (JsonObject c : l.calls) if (Req.str(c, "id").equals(meetingId)) return new Object[]{l, c};
        throw fail("Meeting not found.");
    }

    /** Sends the meeting link with a fresh OTP to the customer (printed to the log, as an SMS gateway would). */
    static Object resendMeetingUrl(Req r) {
        Object[] m = meeting(r.str("meetingId"), r.companyId());
        Lead l = (Lead) m[0];
        Customer c = customers.get(l.customerId);
        String otp = String.valueOf(100000 + Store.RANDOM.nextInt(900000));
        meetingOtps.put(r.str("meetingId"), otp);
        log("SMS to " + (c == null ? "?" : Req.str(c.fields, "mobileCountryCode") + Req.str(c.fields, "mobileNo")) + ": join your meeting at "
                + baseUrl + "meeting/" + r.str("meetingId") + " with OTP " + otp);
        return obj("response", "Meeting link sent to the customer.");
    }

    /** The lead's user (or a manager) joins the video meeting of a call: a room and an access token. */
    static Object joinMeeting(Req r) {
        String meetingId = r.query.getOrDefault("meetingId", "");
        Object[] m = meeting(meetingId, r.companyId());
        Lead l = (Lead) m[0];
        JsonObject call = (JsonObject) m[1];
        if (!"Video Call".equalsIgnoreCase(Req.str(call, "modeType"))) throw fail("This call has no video meeting.");
        String me = r.str("userId").isEmpty() ? r.session.userId : r.str("userId");
        if (!me.equals(l.acceptedById) && !isManager(r)) throw new ApiError(403, MSG_NOT_ALLOWED);
        return obj("accessToken", Store.newToken(), "room", meetingId);
    }

    // ------------------------------------------------------------------ customers

    static Customer customer(Req r, String id) {
        Customer c = customers.get(id);
        if (c == null || c.deleted || !c.companyId.equals(r.companyId())) throw fail(MSG_NO_CUSTOMER);
        return c;
    }

    static void setCustomer(Customer c, Req r) {
        if (r.str("name").isBlank()) throw fail("Please enter the customer's name.");
        for (String k : List.of("name", "email", "entityName", "entityType", "mobileNo", "mobileCountryCode", "address", "district", "state", "country",
                "pinCode", "title", "photo", "gstNo")) if (r.body.has(k)) c.fields.addProperty(k, r.str(k));
        JsonElement ll = r.body.get("latLong");
        if (ll != null && ll.isJsonArray() && ll.getAsJsonArray().size() == 2) {
            c.lng = ll.getAsJsonArray().get(0).getAsDouble();
            c.lat = ll.getAsJsonArray().get(1).getAsDouble();
        }
    }

    static JsonObject customerJson(Customer c) {
        JsonObject o = obj("_id", c.id, "companyId", c.companyId, "createdBy", c.createdBy, "createdOn", c.createdOn, "modifiedBy", c.modifiedBy,
                "modifiedOn", c.modifiedOn, "isDeleted", c.deleted, "version", c.version, "firstChar", 0);
        for (String k : List.of("name", "email", "entityName", "entityType", "mobileNo", "mobileCountryCode", "address", "district", "state", "country",
                "pinCode", "title", "photo", "gstNo")) o.addProperty(k, Req.str(c.fields, k));
        if (c.lat != null) o.add("location", obj("type", "Point", "coordinates", List.of(c.lng, c.lat)));
        return o;
    }

    static List<Customer> customersOf(String companyId) {
        List<Customer> out = new ArrayList<>();
        for (Customer c : customers.values()) if (!c.deleted && c.companyId.equals(companyId)) out.add(c);
        out.sort(Comparator.comparing((Customer c) -> c.name().toUpperCase(Locale.ROOT)));
        return out;
    }

    /** A-Z by name, filtered by "name" (contained, any case), in pages of 15 from "skip"; "allCustomer" gives all. */
    static Object listCustomers(Req r) {
        String q = r.str("name").trim().toLowerCase(Locale.ROOT);
        List<Customer> all = customersOf(r.companyId()).stream().filter(c -> c.name().toLowerCase(Locale.ROOT).contains(q)).toList();
        if ("allCustomer".equals(r.str("requestedFor"))) return obj("message", arr(all.stream().map(LeadEndpoints::customerJson).toList()), "availableObjects", all.size());
        int skip = Math.max(0, r.body.has("skip") ? r.body.get("skip").getAsInt() : 0);
        List<Customer> page = all.subList(Math.min(skip, all.size()), Math.min(skip + PAGE, all.size()));
        return obj("message", arr(page.stream().map(LeadEndpoints::customerJson).toList()), "availableObjects", all.size());
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Customers with a location within NEARBY_KM of "latLong" ([lng, lat]), nearest first. */
    static Object nearby(Req r) {
        JsonElement ll = r.body.get("latLong");
        if (ll == null || !ll.isJsonArray() || ll.getAsJsonArray().size() != 2) throw fail("Invalid location.");
        double lng = ll.getAsJsonArray().get(0).getAsDouble(), lat = ll.getAsJsonArray().get(1).getAsDouble();
        List<Customer> near = new ArrayList<>();
        for (Customer c : customersOf(r.companyId())) if (c.lat != null && km(lat, lng, c.lat, c.lng) <= NEARBY_KM) near.add(c);
        near.sort(Comparator.comparingDouble(c -> km(lat, lng, c.lat, c.lng)));
        return obj("message", arr(near.stream().map(LeadEndpoints::customerJson).toList()), "availableObjects", near.size());
    }

    static List<JsonObject> notesOf(String customerId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : notes) if (Req.str(n, "customerId").equals(customerId)) out.add(n);
        Collections.reverse(out);
        return out;
    }

    static Object customerDetails(Req r) {
        Customer c = customer(r, r.str("customerId"));
        JsonArray leadList = new JsonArray(), appointments = new JsonArray(), docs = new JsonArray();
        long now = Instant.now().getEpochSecond();
        for (Lead l : leads.values()) if (l.customerId.equals(c.id)) {
            leadList.add(obj("_id", l.id, "leadAcceptedById", l.acceptedById, "leadAcceptedByName", l.acceptedByName, "status", l.status));
            for (JsonObject call : l.calls) {
                String type = Req.str(call, "callType");
                long at = call.get("callStartTime").getAsLong();
                if (("Schedule an appointment".equalsIgnoreCase(type) || "Follow up".equalsIgnoreCase(type)) && at >= now)
                    appointments.add(obj("_id", Req.str(call, "id"), "callTime", at, "status", Req.str(call, "status")));
            }
        }
        for (JsonObject d : customerDocs) if (Req.str(d, "customerId").equals(c.id)) docs.add(d);
        return obj("customerDetails", customerJson(c), "notes", arr(notesOf(c.id)), "appoinmentDetails", appointments,
                "leadDetails", leadList, "customerDocumentDetails", docs);
    }
}
