// STAND-IN backend (stubs/server, not the real service): see Server.java.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import backend.Server.Req;
import backend.Store.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

import static backend.Server.*;

/**
 * Surveys, forms and polls: building, publishing, cloning and deleting surveys, their due
 * date and their association with groups, tasks and users; the user's survey list with its master
 * data (dependent dropdowns), the product list, survey OTPs and the phone number search; submitted
 * answers and their media; the response list, users, map and preview (marking inappropriate); the
 * CSV report and the analysis, both computed from the stored answers. Polls: create, details, vote,
 * result (counts computed from the votes, voters hidden for anonymous polls) and publishing.
 */
public final class SurveyEndpoints {
    static final DateTimeFormatter MODIFIED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
            ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC),
            DUE = DateTimeFormatter.ofPattern("d-M-yyyy");
    static final String MSG_NOT_FOUND = "survey not found", MSG_NO_RECORDS = "No record(s) found";

    static class Survey {
        String id = Store.newId(), companyId, createdBy, createdByName, createdOn = Server.now(), modifiedOn = modified();
        /** "CustomerDetail" for a lead's feedback survey (the form's type when a lead's details open it). */
        String surveyType = "";
        boolean offlineAccess, deleted;
        JsonObject config;
    }

    static class Answer {
        String id = Store.newId(), surveyId, sessionId, groupId = "", groupName = "", createdBy, createdByName, createdOn = ISO.format(Instant.now());
        int responseNo;
        boolean inappropriate;
        JsonObject location = new JsonObject();
        JsonArray surveyData = new JsonArray();
        final List<JsonObject> remarks = new ArrayList<>();
    }

    static class Poll {
        String id = Store.newId(), companyId, groupId, groupName, createdBy, createdOn = Server.now(), question;
        long dueDate;
        boolean autoPublish, anonymousVoting;
        JsonArray options;
        /** userId -> {indexNo, answer, submittedOn} */
        final Map<String, JsonObject> votes = new LinkedHashMap<>();
    }

    static final Map<String, Survey> surveys = new LinkedHashMap<>();
    static final List<Answer> answers = new ArrayList<>();
    static final Map<String, Poll> polls = new LinkedHashMap<>();
    /** Pending survey OTPs by "surveyId/+cc/mobile". */
    static final Map<String, String> otps = new HashMap<>();
    /** Master data rows and products of each company, made on first use. */
    static final Map<String, List<JsonObject>> masterData = new HashMap<>(), products = new HashMap<>();

    public static void register() {
        post("/survey/insert", Auth.USER, SurveyEndpoints::insert);
        post("/survey/publish", Auth.USER, r -> { own(r).config.addProperty("status", "PUBLISHED"); touch(own(r)); return obj("response", "Survey published successfully."); });
        post("/survey/list", Auth.USER, SurveyEndpoints::list);
        post("/survey/getsurvey", Auth.USER, r -> obj("result", json(survey(r))));
        post("/survey/delete", Auth.USER, r -> { own(r).deleted = true; return obj("message", "Survey deleted successfully."); });
        post("/survey/clone", Auth.USER, SurveyEndpoints::cloneSurvey);
        post("/survey/update/duedate", Auth.USER, SurveyEndpoints::dueDate);
        post("/survey/group/associate", Auth.USER, SurveyEndpoints::associateGroup);
        post("/survey/admin/associated/survey/list", Auth.USER, SurveyEndpoints::groupSurveys);
        post("/user/survey/list", Auth.USER, SurveyEndpoints::userSurveys);
        post("/user/survey/associate", Auth.USER, SurveyEndpoints::associate);
        post("/survey/get/master/data/new", Auth.USER, SurveyEndpoints::masterData);
        post("/products/fetch/all", Auth.USER, r -> obj("data", obj("products", arr(products(r.companyId())))));
        post("/createsurveyotp", Auth.USER, SurveyEndpoints::createOtp);
        post("/validatesurveyotp", Auth.USER, SurveyEndpoints::validateOtp);
        post("/survey/mobile/search", Auth.USER, SurveyEndpoints::mobileSearch);
        post("/survey/submit", Auth.USER, SurveyEndpoints::submit);
        post("/survey/media/submit", Auth.USER, SurveyEndpoints::media);
        post("/survey/response/list", Auth.USER, SurveyEndpoints::responses);
        post("/survey/response/users", Auth.USER, SurveyEndpoints::responseUsers);
        post("/survey/response/geolocation", Auth.USER, SurveyEndpoints::geolocation);
        post("/survey/response/preview", Auth.USER, SurveyEndpoints::preview);
        post("/survey/response/mark/inappropriate", Auth.USER, SurveyEndpoints::markInappropriate);
        post("/survey/report", Auth.USER, SurveyEndpoints::report);
        post("/survey/analysis", Auth.USER, SurveyEndpoints::analysis);
        post("/create/poll", Auth.USER, SurveyEndpoints::createPoll);
        post("/poll/details", Auth.USER, SurveyEndpoints::pollDetails);
        post("/submit/poll", Auth.USER, SurveyEndpoints::submitPoll);
        post("/poll/result", Auth.USER, SurveyEndpoints::pollResult);
        post("/publish/poll/result", Auth.USER, SurveyEndpoints::publishPollResult);
    }

    // ------------------------------------------------------------------ helpers

    static String modified() { return LocalDateTime.now().format(MODIFIED); }

    static void touch(Survey s) { s.modifiedOn = modified(); }

    static String name(Req r) {
        Member m = r.member();
        User u = r.user();
        return m != null && !m.name.isEmpty() ? m.name : u == null ? "" : u.name;
    }

    static Survey survey(Req r) {
        Survey s = surveys.get(r.str("surveyId"));
        if (s == null || s.deleted || !s.companyId.equals(r.companyId())) throw fail(MSG_NOT_FOUND);
        return s;
    }

    /** Changes are for the survey's owner and the team's admins. */
    static Survey own(Req r) {
        Survey s = survey(r);
        Member m = r.member();
        if (!s.createdBy.equals(r.session.userId) && (m == null || !"admin".equals(m.roleId))) throw fail("Only the owner of the survey can change it.");
        return s;
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) { e = new JsonArray(); o.add(key, e); }
        return e.getAsJsonArray();
    }

    static List<JsonObject> fields(Survey s) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement c : array(s.config, "components")) for (JsonElement f : array(c.getAsJsonObject(), "fields")) out.add(f.getAsJsonObject());
        return out;
    }

    static List<Answer> answersOf(Survey s) {
        List<Answer> out = new ArrayList<>();
        for (Answer a : answers) if (a.surveyId.equals(s.id)) out.add(a);
        return out;
    }

    static JsonObject json(Survey s) {
        s.config.addProperty("surveySubmitCount", answersOf(s).size());
        return obj("_id", s.id, "companyId", s.companyId, "createdBy", s.createdBy, "createdByName", s.createdByName, "createdOn", s.createdOn,
                "modifiedOn", s.modifiedOn, "offlineAccess", s.offlineAccess, "isDeleted", s.deleted, "version", 1, "surveyType", s.surveyType, "config", s.config);
    }

    /** An associate entry {id, name} with the name of the group, task or user. */
    static JsonObject idName(String id, String name) { return obj("id", id, "name", name); }

    static boolean listed(JsonArray list, String id) {
        for (JsonElement e : list) if (Req.str(e.getAsJsonObject(), "id").equals(id)) return true;
        return false;
    }

    /** May this user fill the survey: its creator, or associated with it directly or through a group or task. */
    static boolean reaches(Survey s, String userId) {
        if (s.createdBy.equals(userId) || listed(array(s.config, "usersAssociateWithSurvey"), userId)) return true;
        for (String key : List.of("groupsAssociateWithSurvey", "tasksAssociateWithSurvey"))
            for (JsonElement e : array(s.config, key)) {
                Group g = Store.groups.get(Req.str(e.getAsJsonObject(), "id"));
                if (g != null && g.members.containsKey(userId) && "active".equals(g.members.get(userId).status)) return true;
            }
        return false;
    }

    static boolean ownerView(Req r, Survey s) {
        Member m = r.member();
        return s.createdBy.equals(r.session.userId) || (m != null && "admin".equals(m.roleId)) || r.bool("isSurveyOwner");
    }

    /** The owner sees every answer, others their own; narrowed by group when one is given. */
    static List<Answer> visible(Req r, Survey s) {
        boolean owner = ownerView(r, s);
        String groupId = r.str("groupId");
        List<Answer> out = new ArrayList<>();
        for (Answer a : answersOf(s)) {
            if (!owner && !a.createdBy.equals(r.session.userId)) continue;
            if (!groupId.isEmpty() && !groupId.equals(a.groupId)) continue;
            out.add(a);
        }
        return out;
    }

    /** The answer text of one question: strings as they are, lists joined with ", ". */
    static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonArray()) {
            List<String> parts = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) parts.add(x.isJsonObject() ? productText(x.getAsJsonObject()) : text(x));
            return String.join(", ", parts);
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String productText(JsonObject p) {
        return p.has("productName") ? Req.str(p, "productName") + "-" + Req.str(p, "productQuantity") + "-" + Req.str(p, "productUnit") : p.toString();
    }

    static JsonObject answerOf(Answer a, String questionId) {
        for (JsonElement e : a.surveyData) if (Req.str(e.getAsJsonObject(), "questionId").equals(questionId)) return e.getAsJsonObject();
        return null;
    }

    // ------------------------------------------------------------------ surveys

    static Object insert(Req r) {
        JsonObject config = r.objOf("config");
        if (Req.str(config, "surveyName").isBlank()) throw fail("Please enter the survey name.");
        Survey s = new Survey();
        s.companyId = r.companyId();
        s.createdBy = r.session.userId;
        s.createdByName = name(r);
        s.offlineAccess = r.bool("offlineAccess");
        s.surveyType = r.str("surveyType");
        s.config = config;
        if (!config.has("status")) config.addProperty("status", "PENDING");
        if (!config.has("description")) config.addProperty("description", "");
        // The submit entry carries the geolocation switch; the details screen reads it from config.
        for (JsonObject f : fields(s)) if ("submit".equals(Req.str(f, "type"))) config.addProperty("allowGeoLocation", f.has("allowGeoLocation") && f.get("allowGeoLocation").getAsBoolean());
        for (String key : List.of("groupsAssociateWithSurvey", "tasksAssociateWithSurvey", "usersAssociateWithSurvey")) array(config, key);
        surveys.put(s.id, s);
        return obj("response", "Survey saved successfully.", "data", obj("surveyId", s.id));
    }

    static Object list(Req r) {
        String status = r.str("status");
        JsonArray out = new JsonArray();
        for (Survey s : surveys.values())
            if (!s.deleted && s.companyId.equals(r.companyId()) && (status.isEmpty() || status.equalsIgnoreCase(Req.str(s.config, "status")))) out.add(json(s));
        if (out.isEmpty()) throw fail(MSG_NOT_FOUND);
        return obj("result", out);
    }

    static Object cloneSurvey(Req r) {
        Survey from = survey(r), s = new Survey();
        s.companyId = from.companyId;
        s.createdBy = r.session.userId;
        s.createdByName = name(r);
        s.offlineAccess = from.offlineAccess;
        s.config = from.config.deepCopy();
        s.config.addProperty("surveyName", Req.str(from.config, "surveyName") + " (copy)");
        s.config.addProperty("status", "PENDING");
        for (String key : List.of("groupsAssociateWithSurvey", "tasksAssociateWithSurvey", "usersAssociateWithSurvey")) s.config.add(key, new JsonArray());
        surveys.put(s.id, s);
        return obj("message", "Survey cloned successfully.", "surveyId", s.id);
    }

    static Object dueDate(Req r) {
        Survey s = own(r);
        String due = r.str("dueDate");
        try { LocalDate.parse(due, DUE); } catch (Exception e) { throw fail("Please select a valid due date."); }
        s.config.addProperty("dueDate", due);
        touch(s);
        return obj("response", "Due date updated successfully.");
    }

    /** Adds the listed surveys to the group. */
    static Object associateGroup(Req r) {
        Group g = Store.groups.get(r.str("groupId"));
        if (g == null) throw fail("Group not found.");
        JsonArray done = new JsonArray();
        for (JsonElement e : r.body.has("groupAssociatedSurveys") ? r.body.getAsJsonArray("groupAssociatedSurveys") : new JsonArray()) {
            Survey s = surveys.get(Req.str(e.getAsJsonObject(), "surveyId"));
            if (s == null || s.deleted || !s.companyId.equals(r.companyId())) continue;
            JsonArray list = array(s.config, "task".equalsIgnoreCase(g.type) ? "tasksAssociateWithSurvey" : "groupsAssociateWithSurvey");
            if (!listed(list, g.id)) list.add(idName(g.id, g.name));
            touch(s);
            done.add(e);
        }
        return obj("message", "Survey associated successfully.", "checkedSurveys", done);
    }

    /** The owner's published surveys, marked when linked to the group. */
    static Object groupSurveys(Req r) {
        String groupId = r.str("groupId");
        JsonArray out = new JsonArray();
        for (Survey s : surveys.values()) {
            if (s.deleted || !s.companyId.equals(r.companyId()) || !"PUBLISHED".equalsIgnoreCase(Req.str(s.config, "status"))) continue;
            boolean linked = listed(array(s.config, "groupsAssociateWithSurvey"), groupId) || listed(array(s.config, "tasksAssociateWithSurvey"), groupId);
            if (!linked && !s.createdBy.equals(r.session.userId)) continue;
            out.add(obj("surveyId", s.id, "surveyName", Req.str(s.config, "surveyName"), "modifiedOn", s.modifiedOn, "associatedWithGroup", linked, "surveySubmitCount", answersOf(s).size()));
        }
        if (out.isEmpty()) throw fail(MSG_NOT_FOUND);
        return obj("response", out);
    }

    /** Replaces the survey's groups, tasks and users with the ones sent. */
    static Object associate(Req r) {
        Survey s = own(r);
        for (String key : List.of("groupsAssociateWithSurvey", "tasksAssociateWithSurvey", "usersAssociateWithSurvey")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : r.body.has(key) ? r.body.getAsJsonArray(key) : new JsonArray()) {
                JsonObject o = e.getAsJsonObject();
                list.add(idName(Req.str(o, "id"), Req.str(o, "name")));
            }
            s.config.add(key, list);
        }
        touch(s);
        return obj("message", "Associated successfully");
    }

    /** Published surveys the user may fill, with the master data versions of the team. */
    static Object userSurveys(Req r) {
        JsonArray out = new JsonArray();
        for (Survey s : surveys.values())
            if (!s.deleted && s.companyId.equals(r.companyId()) && "PUBLISHED".equalsIgnoreCase(Req.str(s.config, "status")) && reaches(s, r.session.userId)) out.add(json(s));
        if (out.isEmpty()) throw fail(MSG_NOT_FOUND);
        Map<String, Integer> counts = new TreeMap<>();
        for (JsonObject row : masterRows(r.companyId())) counts.merge(Req.str(row, "entityType"), 1, Integer::sum);
        JsonArray versions = new JsonArray();
        counts.forEach((type, n) -> versions.add(obj("entityType", type, "entityVersion", 1, "entityCount", n)));
        return obj("result", out, "surveyMasterDataInfo", obj("companyId", r.companyId(), "overAllMasterDataVersion", 1, "versionDetails", versions));
    }

    /** The team's master data: states and the cities under each (a dependent dropdown). */
    static List<JsonObject> masterRows(String companyId) {
        return masterData.computeIfAbsent(companyId, c -> {
            List<JsonObject> rows = new ArrayList<>();
            Map<String, List<String>> cities = new LinkedHashMap<>();
            cities.put("Karnataka", List.of("Bengaluru", "Mysuru"));
            cities.put("Maharashtra", List.of("Mumbai", "Pune"));
            cities.put("Tamil Nadu", List.of("Chennai", "Coimbatore"));
            cities.forEach((state, list) -> {
                String stateId = Store.newId();
                rows.add(obj("_id", stateId, "name", state, "companyId", c, "entityType", "State", "parentId", "0"));
                for (String city : list) rows.add(obj("_id", Store.newId(), "name", city, "companyId", c, "entityType", "City", "parentId", stateId));
            });
            return rows;
        });
    }

    static Object masterData(Req r) {
        Set<String> types = new HashSet<>();
        if (r.body.has("entityType") && r.body.get("entityType").isJsonArray()) for (JsonElement e : r.body.getAsJsonArray("entityType")) types.add(e.getAsString());
        JsonObject out = new JsonObject();
        for (JsonObject row : masterRows(r.companyId())) {
            String type = Req.str(row, "entityType");
            if (types.isEmpty() || types.contains(type)) array(out, type).add(row);
        }
        if (out.size() == 0) throw fail("No master data found.");
        return out;
    }

    static List<JsonObject> products(String companyId) {
        return products.computeIfAbsent(companyId, c -> new ArrayList<>(List.of(
                obj("_id", Store.newId(), "description", "Home care", "productCode", "DP-1", "productType", "Detergent powder 1 kg"),
                obj("_id", Store.newId(), "description", "Personal care", "productCode", "HW-250", "productType", "Hand wash 250 ml"),
                obj("_id", Store.newId(), "description", "Home care", "productCode", "FC-1", "productType", "Floor cleaner 1 l"))));
    }

    // ------------------------------------------------------------------ filling a survey

    static String otpKey(Req r) { return r.str("surveyId") + "/" + Store.countryCode(r.str("mobileCountryCode")) + "/" + Store.digits(r.str("mobileNo")); }

    static Object createOtp(Req r) {
        if (Store.digits(r.str("mobileNo")).length() < 6) throw fail("Please enter a valid mobile number");
        String code = String.format("%06d", Store.RANDOM.nextInt(1_000_000));
        otps.put(otpKey(r), code);
        log("survey OTP for " + Store.countryCode(r.str("mobileCountryCode")) + " " + Store.digits(r.str("mobileNo")) + ": " + code);
        return obj("message", "OTP sent successfully.");
    }

    static Object validateOtp(Req r) {
        String code = otps.get(otpKey(r));
        if (code == null || !code.equals(r.str("otp").trim())) throw fail("Incorrect OTP. Please enter the OTP sent to the mobile number.");
        otps.remove(otpKey(r));
        return obj("message", "Mobile number verified.");
    }

    /** Numbers given before in this survey's contact questions that start with the typed digits. */
    static Object mobileSearch(Req r) {
        Survey s = survey(r);
        String typed = Store.digits(r.str("mobileNo"));
        Set<String> found = new TreeSet<>();
        Set<String> contactIds = new HashSet<>();
        for (JsonObject f : fields(s)) if ("contactus".equals(Req.str(f, "type"))) contactIds.add(Req.str(f, "questionId"));
        for (Answer a : answersOf(s))
            for (String q : contactIds) {
                JsonObject ans = answerOf(a, q);
                String number = ans == null ? "" : Store.digits(text(ans.get("answers")));
                if (!number.isEmpty() && number.contains(typed)) found.add(number);
            }
        return obj("result", arr(found));
    }

    /** Stores each answer set once per session; the sessions stored (new or known) come back. */
    static Object submit(Req r) {
        Survey s = survey(r);
        JsonArray sessionIds = new JsonArray();
        for (JsonElement e : r.body.has("allSurveyData") ? r.body.getAsJsonArray("allSurveyData") : new JsonArray()) {
            JsonObject d = e.getAsJsonObject();
            String sessionId = Req.str(d, "sessionId");
            boolean known = answers.stream().anyMatch(a -> a.sessionId.equals(sessionId) && a.surveyId.equals(s.id));
            if (!known) {
                Answer a = new Answer();
                a.surveyId = s.id;
                a.sessionId = sessionId;
                a.groupId = Req.str(d, "groupId");
                a.groupName = Req.str(d, "groupName");
                a.createdBy = r.session.userId;
                a.createdByName = name(r);
                if (d.has("location") && d.get("location").isJsonObject()) a.location = d.getAsJsonObject("location");
                if (d.has("surveyData") && d.get("surveyData").isJsonArray()) a.surveyData = d.getAsJsonArray("surveyData");
                a.responseNo = answersOf(s).size() + 1;
                answers.add(a);
            }
            sessionIds.add(sessionId);
        }
        if (sessionIds.isEmpty()) throw fail("Invalid request");
        touch(s);
        return obj("message", "Submitted Successfully.", "sessionIds", sessionIds);
    }

    /** The uploaded file's URL becomes the answer of an image question. */
    static Object media(Req r) {
        String sessionId = r.str("sessionId"), questionId = r.str("questionId");
        for (Answer a : answers)
            if (a.sessionId.equals(sessionId)) {
                JsonObject ans = answerOf(a, questionId);
                if (ans == null) { ans = obj("questionId", questionId, "type", "imageUpload"); a.surveyData.add(ans); }
                ans.addProperty("answers", r.str("answers"));
                return obj("message", "Media submitted successfully.", "questionId", questionId, "sessionId", sessionId);
            }
        throw fail("Response not found.");
    }

    // ------------------------------------------------------------------ responses

    static Object responses(Req r) {
        Survey s = survey(r);
        JsonObject filter = r.objOf("filter");
        String locality = Req.str(filter, "locality"), from = Req.str(filter, "fromDate"), to = Req.str(filter, "toDate");
        Set<String> users = new HashSet<>();
        if (filter.has("users") && filter.get("users").isJsonArray()) for (JsonElement e : filter.getAsJsonArray("users")) users.add(e.getAsString());
        List<Answer> list = new ArrayList<>();
        for (Answer a : visible(r, s)) {
            if (!locality.isEmpty() && !locality.equalsIgnoreCase(Req.str(a.location, "locality"))) continue;
            if (!users.isEmpty() && !users.contains(a.createdBy)) continue;
            String day = a.createdOn.substring(0, 10);
            if (!from.isEmpty() && day.compareTo(isoDay(from)) < 0 || !to.isEmpty() && day.compareTo(isoDay(to)) > 0) continue;
            list.add(a);
        }
        Collections.reverse(list);
        int offset = Math.max(0, r.body.has("offset") ? r.body.get("offset").getAsInt() : 0), limit = r.body.has("limit") ? r.body.get("limit").getAsInt() : 15;
        JsonArray out = new JsonArray();
        for (Answer a : list.subList(Math.min(offset, list.size()), Math.min(offset + limit, list.size())))
            out.add(obj("responseId", a.id, "sessionId", a.sessionId, "groupId", a.groupId, "groupName", a.groupName, "createdBy", a.createdBy,
                    "createdByName", a.createdByName, "createdOn", a.createdOn, "location", Req.str(a.location, "address"), "responseNo", a.responseNo));
        return obj("responseList", obj("result", out, "total", list.size()));
    }

    /** dd-MM-yyyy or yyyy-MM-dd to yyyy-MM-dd. */
    static String isoDay(String d) {
        try { return LocalDate.parse(d, DUE).toString(); } catch (Exception e) { return d.length() >= 10 ? d.substring(0, 10) : d; }
    }

    static Object responseUsers(Req r) {
        Map<String, String> users = new LinkedHashMap<>();
        for (Answer a : visible(r, survey(r))) users.put(a.createdBy, a.createdByName);
        JsonArray out = new JsonArray();
        users.forEach((id, n) -> out.add(obj("userId", id, "userName", n)));
        return obj("responseList", out);
    }

    /** One marker per locality with the number of answers given there. */
    static Object geolocation(Req r) {
        Map<String, JsonObject> byLocality = new LinkedHashMap<>();
        Map<String, Integer> counts = new HashMap<>();
        for (Answer a : visible(r, survey(r))) {
            String locality = Req.str(a.location, "locality");
            if (locality.isEmpty()) continue;
            byLocality.putIfAbsent(locality, a.location);
            counts.merge(locality, 1, Integer::sum);
        }
        JsonArray out = new JsonArray();
        byLocality.forEach((l, loc) -> {
            JsonObject location = loc.deepCopy();
            location.addProperty("type", "Point");
            out.add(obj("localityCount", counts.get(l), "location", location));
        });
        return obj("responseList", out);
    }

    static Answer answer(Req r, Survey s) {
        for (Answer a : visible(r, s)) if (a.id.equals(r.str("responseId"))) return a;
        throw fail("Response not found.");
    }

    static Object preview(Req r) {
        Survey s = survey(r);
        Answer a = answer(r, s);
        JsonArray out = new JsonArray();
        for (JsonObject f : fields(s)) {
            String type = Req.str(f, "type");
            if ("submit".equals(type)) continue;
            JsonObject ans = answerOf(a, Req.str(f, "questionId"));
            JsonElement value = ans == null ? new JsonPrimitive("") : ans.get("answers");
            out.add(obj("type", type, "question", Req.str(f, "question"), "answer", "products".equals(type) && value != null && value.isJsonArray() ? value : new JsonPrimitive(text(value))));
        }
        return obj("response", out, "remark", arr(a.remarks), "isInappropriate", a.inappropriate);
    }

    static Object markInappropriate(Req r) {
        Survey s = survey(r);
        if (!ownerView(r, s)) throw fail("Only the owner of the survey can mark a response.");
        Answer a = answer(r, s);
        a.inappropriate = r.bool("isInappropriate");
        if (!r.str("inappropriateRemark").isBlank()) a.remarks.add(obj("remark", r.str("inappropriateRemark"), "createdOn", Server.istStamp(Instant.now()), "createdBy", name(r)));
        return obj("message", "Response marked as inappropriate.");
    }

    /** A CSV of the visible answers (one row each), stored with the uploads and fetched by the app. */
    static Object report(Req r) throws Exception {
        Survey s = survey(r);
        String userId = r.str("userId");
        List<Answer> list = new ArrayList<>();
        for (Answer a : visible(r, s)) if (userId.isEmpty() || userId.equals(a.createdBy)) list.add(a);
        if (list.isEmpty()) return obj("message", MSG_NO_RECORDS);
        List<JsonObject> questions = fields(s).stream().filter(f -> !"submit".equals(Req.str(f, "type"))).toList();
        StringBuilder csv = new StringBuilder("Response No,Submitted By,Submitted On,Group,Address");
        for (JsonObject q : questions) csv.append(',').append(cell(Req.str(q, "question")));
        csv.append('\n');
        for (Answer a : list) {
            csv.append(a.responseNo).append(',').append(cell(a.createdByName)).append(',').append(a.createdOn).append(',').append(cell(a.groupName)).append(',').append(cell(Req.str(a.location, "address")));
            for (JsonObject q : questions) { JsonObject ans = answerOf(a, Req.str(q, "questionId")); csv.append(',').append(cell(ans == null ? "" : text(ans.get("answers")))); }
            csv.append('\n');
        }
        String file = Store.newId() + "_" + Req.str(s.config, "surveyName").replaceAll("[^A-Za-z0-9._-]", "_") + "_report.csv";
        Files.write(filesDir.resolve(file), csv.toString().getBytes(StandardCharsets.UTF_8));
        return obj("s3Url", baseUrl + "files/" + file);
    }

    static String cell(String v) { return v.contains(",") || v.contains("\"") || v.contains("\n") ? "\"" + v.replace("\"", "\"\"") + "\"" : v; }

    /** Each question with its answers counted: per value (with percentages), the numeric total and average, the coordinates of addresses. */
    static Object analysis(Req r) {
        Survey s = survey(r);
        List<Answer> list = visible(r, s);
        JsonArray fieldsOut = new JsonArray();
        int qIndex = 0;
        for (JsonObject f : fields(s)) {
            String type = Req.str(f, "type");
            if ("submit".equals(type)) continue;
            JsonObject field = f.deepCopy();
            String inputType = Req.str(f, "inputType");
            Map<String, Integer> counts = new LinkedHashMap<>();
            Map<String, JsonArray> coordinates = new HashMap<>();
            int count = 0;
            double total = 0;
            for (Answer a : list) {
                JsonObject ans = answerOf(a, Req.str(f, "questionId"));
                if (ans == null || text(ans.get("answers")).isBlank()) continue;
                count++;
                JsonElement value = ans.get("answers");
                List<String> values = new ArrayList<>();
                if (value.isJsonArray()) for (JsonElement x : value.getAsJsonArray()) values.add(x.isJsonObject() ? Req.str(x.getAsJsonObject(), "productName") : text(x));
                else values.add(text(value));
                for (String v : values) {
                    counts.merge(v, 1, Integer::sum);
                    if (ans.has("coordinates")) coordinates.put(v, ans.getAsJsonArray("coordinates"));
                    if ("number".equals(inputType)) try { total += Double.parseDouble(v); } catch (NumberFormatException ignored) { }
                }
            }
            JsonArray data = new JsonArray();
            int answered = count;
            counts.forEach((v, n) -> data.add(obj("_id", v, "count", n, "percentage", answered == 0 ? 0 : Math.round(n * 10000f / answered) / 100f,
                    "coordinates", coordinates.getOrDefault(v, new JsonArray()), "barRating", 0)));
            field.add("response", obj("count", count, "total", total, "average", count == 0 ? 0 : total / count, "data", data));
            for (String key : List.of("_id", "createdOn", "inputType", "masterData", "modifiedOn", "slNo", "target"))
                if (!field.has(key) || field.get(key).isJsonNull()) field.addProperty(key, "_id".equals(key) ? Req.str(f, "questionId") : "");
            if (!field.has("options") || !field.get("options").isJsonArray()) field.add("options", new JsonArray());
            field.addProperty("qIndex", qIndex++);
            field.addProperty("surveyId", s.id);
            field.addProperty("tabIndex", 0);
            field.addProperty("version", 1);
            fieldsOut.add(field);
        }
        JsonObject config = s.config.deepCopy();
        config.add("components", arr(List.of(obj("fields", fieldsOut, "showTabLabel", false, "tabIndex", 0, "tabLabel", ""))));
        if (!config.has("userLocationInfo")) config.add("userLocationInfo", new JsonObject());
        JsonObject survey = json(s);
        survey.add("config", config);
        survey.add("associatedGroups", array(s.config, "groupsAssociateWithSurvey"));
        survey.add("associatedTasks", array(s.config, "tasksAssociateWithSurvey"));
        survey.add("associatedUsers", array(s.config, "usersAssociateWithSurvey"));
        survey.addProperty("modifiedBy", s.createdBy);
        survey.addProperty("modifiedByName", s.createdByName);
        return obj("data", obj("numberOfQuestions", fieldsOut.size(), "surveySubmitCount", list.size(), "survey", survey));
    }

    // ------------------------------------------------------------------ polls

    static Poll poll(Req r) {
        Poll p = polls.get(r.str("pollId"));
        if (p == null || !p.companyId.equals(r.companyId())) throw fail("Poll not found.");
        return p;
    }

    /** A poll takes votes to the end of its due day (dueDate is that day's start, epoch seconds). */
    static boolean expired(Poll p) { return System.currentTimeMillis() > (p.dueDate + 86_400) * 1000; }

    static Object createPoll(Req r) {
        JsonArray options = r.body.has("options") && r.body.get("options").isJsonArray() ? r.body.getAsJsonArray("options") : new JsonArray();
        if (r.str("question").isBlank()) throw fail("Please enter the question");
        if (options.size() < 2) throw fail("Please add at least two options");
        Poll p = new Poll();
        p.companyId = r.companyId();
        p.groupId = r.str("groupId");
        p.groupName = r.str("groupName");
        p.createdBy = r.session.userId;
        p.question = r.str("question");
        p.dueDate = r.body.has("dueDate") ? r.body.get("dueDate").getAsLong() : 0;
        p.autoPublish = r.bool("autoPublish");
        p.anonymousVoting = r.bool("anonymousVoting");
        p.options = options;
        polls.put(p.id, p);
        return obj("pollId", p.id, "message", "Poll created successfully.");
    }

    static Object pollDetails(Req r) {
        Poll p = poll(r);
        if (p.votes.containsKey(r.session.userId)) throw fail("You have already submitted your response for this poll.");
        if (expired(p)) throw fail("This poll has expired.");
        return obj("response", obj("_id", p.id, "createdBy", p.createdBy, "createdOn", p.createdOn, "version", "1", "isDeleted", false, "status", "ACTIVE",
                "companyId", p.companyId, "modifiedOn", p.createdOn, "dueDate", p.dueDate, "autoPublish", String.valueOf(p.autoPublish), "groupId", p.groupId,
                "groupName", p.groupName, "anonymousVoting", p.anonymousVoting, "options", p.options, "question", p.question));
    }

    static Object submitPoll(Req r) {
        Poll p = poll(r);
        if (p.votes.containsKey(r.session.userId)) throw fail("You have already submitted your response for this poll.");
        if (expired(p)) throw fail("This poll has expired.");
        int index = r.body.has("indexNo") ? r.body.get("indexNo").getAsInt() : -1;
        boolean valid = false;
        for (JsonElement o : p.options) valid |= o.getAsJsonObject().get("indexNo").getAsInt() == index;
        if (!valid) throw fail("Please select an option.");
        p.votes.put(r.session.userId, obj("indexNo", index, "answer", r.str("answer"), "submittedOn", Server.now()));
        return obj("message", "Your response has been submitted successfully.");
    }

    /** Votes per option with percentages; voters are listed unless the poll is anonymous. Before
     *  the result is published only the creator sees it. */
    static Object pollResult(Req r) {
        Poll p = poll(r);
        if (!p.autoPublish && !p.createdBy.equals(r.session.userId)) throw fail("The result of this poll is not published yet.");
        int total = p.votes.size();
        JsonArray out = new JsonArray();
        for (JsonElement e : p.options) {
            JsonObject o = e.getAsJsonObject();
            int index = o.get("indexNo").getAsInt();
            JsonArray voters = new JsonArray();
            for (Map.Entry<String, JsonObject> v : p.votes.entrySet()) {
                if (v.getValue().get("indexNo").getAsInt() != index) continue;
                User u = Store.users.get(v.getKey());
                Member m = Store.member(p.companyId, v.getKey());
                voters.add(obj("answer", Req.str(v.getValue(), "answer"), "submittedOn", Req.str(v.getValue(), "submittedOn"), "userDp", u == null ? "" : u.profileUrl,
                        "userId", v.getKey(), "userName", m != null && !m.name.isEmpty() ? m.name : u == null ? "" : u.name, "designation", m == null ? "" : m.designation,
                        "mobileNo", u == null ? "" : u.mobile, "mobileCountryCode", u == null ? "" : u.mobileCountryCode));
            }
            int votes = voters.size();
            out.add(obj("choice", Req.str(o, "choice"), "indexNo", index, "percentage", total == 0 ? 0 : Math.round(votes * 10000f / total) / 100f,
                    "userResponses", p.anonymousVoting ? null : voters, "votes", votes));
        }
        return obj("response", obj("dueDate", p.dueDate, "anonymousVoting", p.anonymousVoting, "autoPublish", p.autoPublish, "pollResponse", out, "question", p.question, "totalVotes", total));
    }

    static Object publishPollResult(Req r) {
        Poll p = poll(r);
        if (!p.createdBy.equals(r.session.userId)) throw fail("Only the creator of the poll can publish its result.");
        p.autoPublish = r.bool("autoPublish");
        return obj("response", p.autoPublish ? "Poll result published." : "Poll result unpublished.");
    }
}
