// STAND-IN backend (stubs/server, not the real service): see Server.java.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import backend.Server.Part;
import backend.Server.Req;
import backend.Store.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static backend.Server.*;

/**
 * Content and assessments: My Content documents (list of mine / awaiting my approval with
 * search and state filter, upload, copy, rename, delete, detail, category and approval), content
 * configurations (document categories), page remarks, pages marked as seen and the seen percent
 * per group, and assessments (questions read from an uploaded Excel sheet, create, edit, list,
 * detail, delete, start, submit with the score computed from the answers, report, sample sheet by
 * SMS, and points given to a chat post). Dates are in the formats the screens parse.
 */
public final class ContentEndpoints {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM-dd-yyyy"), DAY_TIME = DateTimeFormatter.ofPattern("MM-dd-yyyy HH:mm:ss"),
            STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Set<String> AUDIO = Set.of("mp3", "3gp", "wav", "m4a", "aac", "ogg"), VIDEO = Set.of("mp4", "mkv", "webm", "mov"),
            IMAGES = Set.of("jpg", "jpeg", "png", "gif", "bmp", "webp");

    /** A My Content document. status: general, pending, inprogress, approved, disapproved, deleted. */
    static class Doc {
        String id, companyId, ownerId, name, type, parsedURL = "", s3FileURL = "", createdOn = LocalDateTime.now().format(DAY_TIME);
        String categoryId = "general", category = "general", status = "general", dueOn = "", statusBeforeDelete;
        int pages = 1;
        long size;
        final JsonArray approvals = new JsonArray();
        /** Page number -> {remark, remarkType, remarkDate}. */
        final JsonObject remarks = new JsonObject();
    }

    static class Category { String id = Store.newId(), name, approveType; Category(String n, String t) { name = n; approveType = t; } }

    static class Test {
        String id = Store.newId(), companyId, createdBy, name, createdOn = LocalDateTime.now().format(STAMP);
        JsonObject configuration = new JsonObject();
        JsonArray questions = new JsonArray();
        boolean deleted;
    }

    /** One start of a test by a user in a group; submitted once. */
    static class Attempt { String ref = Store.newId(), testId, groupId, userId, createdOn; List<String> questionIds = new ArrayList<>(); boolean submitted; String score = ""; }

    static final Map<String, Doc> docs = new LinkedHashMap<>();
    static final Map<String, List<Category>> categories = new HashMap<>();
    /** fileId + " " + groupId -> userId -> pages seen. */
    static final Map<String, Map<String, Set<String>>> seen = new HashMap<>();
    static final Map<String, Test> tests = new LinkedHashMap<>();
    static final Map<String, Attempt> attempts = new LinkedHashMap<>();
    static final Map<String, JsonObject> scores = new HashMap<>();

    public static void register() {
        post("/document/list", Auth.USER, ContentEndpoints::list);
        post("/file/upload/doc", Auth.USER, ContentEndpoints::upload);
        post("/document/media/upload", Auth.USER, ContentEndpoints::upload);
        // the Dropbox Chooser stand-in (stubs/java/com/dropbox/chooser) keeps a picked file here and hands its link to the app
        post("/dropbox/upload", Auth.OPEN, r -> obj("link", saveFile(r.files.values().stream().findFirst().orElseThrow(() -> fail("Please select a file.")))));
        post("/document/copy", Auth.USER, ContentEndpoints::copy);
        post("/document/rename", Auth.USER, r -> {
            Doc d = own(r, r.str("fileId"));
            String name = r.str("fileName").trim();
            if (name.isEmpty() || name.startsWith(".")) throw fail("Please enter a file name.");
            d.name = name;
            return obj("message", "File renamed successfully.");
        });
        post("/document/delete", Auth.USER, r -> {
            Doc d = own(r, r.str("documentId"));
            if (!"deleted".equals(d.status)) { d.statusBeforeDelete = d.status; d.status = "deleted"; }
            return obj("message", "File deleted successfully.");
        });
        post("/document/detail", Auth.USER, r -> detail(doc(r, r.str("fileId"))));
        post("/content/configuration/list", Auth.USER, r -> {
            JsonArray a = new JsonArray();
            for (Category c : categories(r.companyId())) a.add(obj("docCategoryId", c.id, "docCategoryName", c.name, "approveType", c.approveType));
            return obj("configurations", a);
        });
        post("/document/set/category", Auth.USER, ContentEndpoints::setCategory);
        post("/document/approve/category", Auth.USER, ContentEndpoints::approve);
        post("/document/remark/get", Auth.USER, r -> doc(r, r.str("fileId")).remarks);
        post("/document/remark/add", Auth.USER, ContentEndpoints::addRemark);
        post("/document/remark/remove", Auth.USER, r -> {
            doc(r, r.str("fileId")).remarks.remove(r.str("pageNo"));
            return obj("message", "Remark removed successfully.");
        });
        post("/document/page/mark-as-seen", Auth.USER, r -> {
            seen.computeIfAbsent(r.str("fileId") + " " + r.str("groupId"), k -> new HashMap<>())
                    .computeIfAbsent(r.session.userId, k -> new TreeSet<>()).add(r.str("pageNo"));
            return obj("message", "Page marked as seen.");
        });
        post("/document/page/mark-as-seen/status", Auth.USER, r -> {
            JsonObject o = new JsonObject();
            for (String p : seen.getOrDefault(r.str("fileId") + " " + r.str("groupId"), Map.of()).getOrDefault(r.session.userId, Set.of()))
                o.add(p, obj("hasViewed", true));
            return o;
        });
        post("/document/seen-percent", Auth.USER, ContentEndpoints::seenPercent);

        post("/assessment/questions/preview", Auth.USER, ContentEndpoints::previewQuestions);
        post("/assessment/report/send/sample-excel-sms", Auth.USER, r -> {
            User u = r.user();
            log("SMS to " + u.mobileCountryCode + " " + u.mobile + ": sample assessment sheet - columns Question, Option 1, Option 2, Option 3, Option 4, Answer (e.g. 2 or 1,3)");
            return obj("response", "sent", "message", "The sample Excel sheet has been sent to your mobile number.");
        });
        post("/assessment/create", Auth.USER, ContentEndpoints::createTest);
        post("/assessment/edit/configuration", Auth.USER, r -> {
            Test t = test(r, r.str("testId"));
            if (!t.createdBy.equals(r.session.userId)) throw fail("Only the creator can edit this assessment.");
            configure(t, r);
            return obj("message", "Assessment updated successfully.");
        });
        post("/assessment/delete", Auth.USER, r -> {
            Test t = test(r, r.str("testId"));
            if (!t.createdBy.equals(r.session.userId)) throw fail("Only the creator can delete this assessment.");
            t.deleted = true;
            return obj("message", "Assessment deleted successfully.");
        });
        post("/assessment/list", Auth.USER, r -> {
            JsonArray a = new JsonArray();
            for (Test t : tests.values()) if (!t.deleted && t.companyId.equals(r.companyId()) && t.createdBy.equals(r.session.userId))
                a.add(obj("testName", t.name, "testId", t.id, "createdBy", t.createdBy, "createdOn", t.createdOn, "companyId", t.companyId,
                        "formattedCreatedOn", t.createdOn, "isDeleted", false));
            return a.isEmpty() ? obj("assessment_list", "No Assessment Found") : obj("assessment_list", a);
        });
        post("/assessment/detail", Auth.USER, r -> {
            Test t = test(r, r.str("testId"));
            return obj("assessment_details", details(t), "questions", t.questions);
        });
        post("/assessment/initiate", Auth.USER, ContentEndpoints::initiate);
        post("/assessment/submit", Auth.USER, ContentEndpoints::submit);
        post("/assessment/report", Auth.USER, r -> {
            JsonArray a = new JsonArray();
            for (Attempt at : attempts.values()) if (at.submitted && at.testId.equals(r.str("testId")) && at.groupId.equals(r.str("groupId")))
                a.add(obj("testUserName", name(r.companyId(), at.userId), "score", at.score, "createdOn", at.createdOn));
            return obj("scoreDetails", a);
        });
        post("/assessment/report/excel", Auth.USER, r -> {
            log("assessment report of test " + r.str("testId") + " in group " + r.str("groupId") + " sent to " + r.user().email);
            return obj("message", "The report has been sent to your email.");
        });
        post("/provide/score", Auth.USER, r -> {
            String points = r.str("points");
            try { if (Double.parseDouble(points) < 0) throw fail("Please enter a valid score."); } catch (NumberFormatException e) { throw fail("Please enter a valid score."); }
            scores.put(r.str("messageId"), obj("points", points, "groupId", r.str("groupId"), "givenBy", r.session.userId, "createdOn", now()));
            return obj("message", "Score updated successfully.");
        });
    }

    // ------------------------------------------------------------------ documents

    static List<Category> categories(String companyId) {
        return categories.computeIfAbsent(companyId, k -> new ArrayList<>(List.of(new Category("general", "none"),
                new Category("Review by admin", "admin"), new Category("Compliance", "admin"))));
    }

    static Doc doc(Req r, String id) {
        Doc d = docs.get(id);
        if (d == null || !d.companyId.equals(r.companyId())) throw fail("File not found.");
        return d;
    }

    static Doc own(Req r, String id) {
        Doc d = doc(r, id);
        if (!d.ownerId.equals(r.session.userId)) throw fail("Only the owner can change this file.");
        return d;
    }

    static boolean isAdmin(Req r) { Member m = r.member(); return m != null && "admin".equals(m.roleId); }

    static String name(String companyId, String userId) {
        Member m = Store.member(companyId, userId);
        User u = Store.users.get(userId);
        return m != null && !m.name.isEmpty() ? m.name : u != null ? u.name : "";
    }

    static JsonObject row(Doc d) {
        return obj("documentName", d.name, "createdBy", d.ownerId, "createdByName", name(d.companyId, d.ownerId), "createdOn", d.createdOn,
                "noOfPages", String.valueOf(d.pages), "documentId", d.id, "type", d.type, "isProcessed", true, "docApprovalStatus", d.status,
                "documentCategory", d.category, "documentCategoryId", d.categoryId, "docCategoryDueOn", d.dueOn, "parsedURL", d.parsedURL,
                "s3FileURL", d.s3FileURL, "size", d.size);
    }

    /** isSharedWithMe: others' documents in a category that needs approval, for an admin; else the caller's own. */
    static Object list(Req r) {
        boolean shared = r.bool("isSharedWithMe"), admin = isAdmin(r);
        String name = r.str("name").trim().toLowerCase(Locale.ROOT), filter = r.str("filterBy");
        List<JsonObject> out = new ArrayList<>();
        for (Doc d : docs.values()) {
            if (!d.companyId.equals(r.companyId())) continue;
            if (shared ? !(admin && !d.ownerId.equals(r.session.userId) && !"general".equals(d.categoryId)) : !d.ownerId.equals(r.session.userId)) continue;
            if (filter.isEmpty() ? "deleted".equals(d.status) : !filter.equalsIgnoreCase(d.status)) continue;
            if (!name.isEmpty() && !d.name.toLowerCase(Locale.ROOT).contains(name)) continue;
            out.add(row(d));
        }
        Collections.reverse(out);
        int skip = Math.max(0, (int) Math.min(out.size(), r.body.has("skip") ? r.body.get("skip").getAsDouble() : 0));
        return obj("document", arr(out.subList(skip, out.size())), "totalItems", out.size());
    }

    static String ext(String name) { int i = name.lastIndexOf('.'); return i < 0 ? "" : name.substring(i + 1).toLowerCase(Locale.ROOT); }

    /**
     * A document is kept as its file plus one page (as .pdf and .html) that the viewers fetch at parsedURL + [page] + suffix.
     * With replace=true the caller's file fileId keeps its id, category and state and takes the new name and content.
     */
    static Object upload(Req r) throws IOException {
        Part p = r.files.values().stream().findFirst().orElseThrow(() -> fail("Please select a file."));
        String fileName = r.query.getOrDefault("fileName", "");
        if (fileName.isBlank()) fileName = p.filename == null ? "file" : p.filename;
        String e = ext(fileName.contains(".") ? fileName : p.filename == null ? "" : p.filename);
        String fileId = r.query.getOrDefault("fileId", "");
        Doc d = "true".equals(r.query.get("replace")) ? own(r, fileId) : new Doc();
        if (d.id == null) {
            d.id = fileId.isBlank() || docs.containsKey(fileId) ? Store.newId() : fileId;
            d.companyId = r.companyId();
            d.ownerId = r.session.userId;
        }
        d.name = fileName.contains(".") || e.isEmpty() ? fileName : fileName + "." + e;
        d.type = AUDIO.contains(e) ? "audio" : VIDEO.contains(e) ? "video" : IMAGES.contains(e) ? "images" : "doc";
        d.size = p.data.length;
        d.s3FileURL = saveFile(p);
        d.parsedURL = "doc".equals(d.type) ? makePages(d.id, d.name, p.data, e) : "";
        docs.put(d.id, d);
        return obj("message", "File uploaded successfully.", "documentId", d.id, "s3FileURL", d.s3FileURL, "parsedURL", d.parsedURL, "noOfPages", "1");
    }

    static String makePages(String id, String name, byte[] data, String e) throws IOException {
        String base = "doc_" + id + "_";
        byte[] html = ("<html><body><h3>" + name.replace("<", "&lt;") + "</h3><p>Page 1</p></body></html>").getBytes(StandardCharsets.UTF_8);
        for (String page : new String[]{"", "1"}) {
            Files.write(filesDir.resolve(base + page + ".pdf"), "pdf".equals(e) ? data : html);
            Files.write(filesDir.resolve(base + page + ".html"), html);
        }
        return baseUrl + "files/" + base;
    }

    static Object copy(Req r) {
        Doc s = doc(r, r.str("fileId"));
        String name = r.str("fileName").trim();
        if (name.isEmpty() || name.startsWith(".")) throw fail("Please enter a file name.");
        Doc d = new Doc();
        d.id = r.str("newFileId").isEmpty() || docs.containsKey(r.str("newFileId")) ? Store.newId() : r.str("newFileId");
        d.companyId = s.companyId;
        d.ownerId = r.session.userId;
        d.name = name;
        d.type = s.type;
        d.pages = s.pages;
        d.size = s.size;
        d.parsedURL = s.parsedURL;
        d.s3FileURL = s.s3FileURL;
        docs.put(d.id, d);
        return obj("message", "File copied successfully.");
    }

    static Object detail(Doc d) {
        return obj("documentName", d.name, "documentCategory", d.category, "documentCategoryId", d.categoryId, "docApprovalStatus", d.status,
                "createdOn", d.createdOn, "createdByName", name(d.companyId, d.ownerId), "docCategoryDueOn", d.dueOn, "type", d.type,
                "noOfPages", String.valueOf(d.pages), "size", d.size, "approvalDetails", d.approvals);
    }

    /** A category that needs approval puts the document in "pending", due in 7 days; "general" needs none. */
    static Object setCategory(Req r) {
        Doc d = own(r, r.str("fileId"));
        Category c = categories(r.companyId()).stream().filter(x -> x.id.equals(r.str("documentCategoryId"))).findFirst()
                .orElseThrow(() -> fail("Category not found."));
        d.categoryId = c.id;
        d.category = c.name;
        boolean general = "none".equals(c.approveType);
        d.status = general ? "general" : "pending";
        d.dueOn = general ? "" : LocalDateTime.now().plusDays(7).format(DAY);
        d.approvals.add(obj("action", general ? "general" : "submitted", "actionTime", LocalDateTime.now().format(DAY_TIME),
                "approverId", r.session.userId, "approverName", name(d.companyId, r.session.userId), "dpUrl", r.user().profileUrl));
        return obj("message", "Category updated successfully.");
    }

    /** An admin other than the owner approves or disapproves a pending or in-progress document. */
    static Object approve(Req r) {
        Doc d = doc(r, r.str("fileId"));
        String action = r.str("action");
        if (!isAdmin(r) || d.ownerId.equals(r.session.userId)) throw fail("You are not an approver of this file.");
        if (!"pending".equals(d.status) && !"inprogress".equals(d.status)) throw fail("This file is not awaiting approval.");
        if (!"approved".equals(action) && !"disapproved".equals(action)) throw fail("Invalid request");
        d.status = action;
        d.approvals.add(obj("action", action, "actionTime", LocalDateTime.now().format(DAY_TIME), "approverId", r.session.userId,
                "approverName", name(d.companyId, r.session.userId), "dpUrl", r.user().profileUrl));
        return obj("message", "approved".equals(action) ? "File approved." : "File disapproved.");
    }

    /** A remark by an approver on a pending document starts the review ("inprogress"). */
    static Object addRemark(Req r) {
        Doc d = doc(r, r.str("fileId"));
        String page = r.str("pageNo").isEmpty() ? "1" : r.str("pageNo"), type = r.str("remarkType").toUpperCase(Locale.ROOT);
        if (r.str("remark").isBlank() || !Set.of("TEXT", "AUDIO", "VIDEO").contains(type)) throw fail("Please add a remark.");
        d.remarks.add(page, obj("remark", r.str("remark"), "remarkType", type, "remarkDate", LocalDateTime.now().format(STAMP), "remarkBy", r.session.userId));
        if ("pending".equals(d.status) && !d.ownerId.equals(r.session.userId)) d.status = "inprogress";
        return obj("message", "Remark added successfully.");
    }

    /** Per group member who opened the file: the share of its pages marked as seen. */
    static Object seenPercent(Req r) {
        Doc d = docs.get(r.str("fileId"));
        int pages = d == null ? 1 : Math.max(1, d.pages);
        JsonArray a = new JsonArray();
        seen.getOrDefault(r.str("fileId") + " " + r.str("groupId"), Map.of()).forEach((userId, set) ->
                a.add(obj("userName", name(r.companyId(), userId), "percent", String.valueOf(Math.min(100, set.size() * 100 / pages)))));
        return obj("seenPercent", a);
    }

    // ------------------------------------------------------------------ assessments

    static Test test(Req r, String id) {
        Test t = tests.get(id);
        if (t == null || t.deleted || !t.companyId.equals(r.companyId())) throw fail("Assessment not found.");
        return t;
    }

    static JsonObject details(Test t) { return obj("testId", t.id, "testName", t.name, "configuration", t.configuration); }

    /** Questions from the uploaded sheet: Question, Option 1-4, Answer ("2" or "1,3"); a header row is skipped. */
    static Object previewQuestions(Req r) throws IOException {
        Part p = r.files.values().stream().findFirst().orElseThrow(() -> fail("Please select a file."));
        JsonArray questions = new JsonArray();
        for (List<String> row : readSheet(p)) {
            if (row.isEmpty() || row.get(0).isBlank() || row.get(0).trim().equalsIgnoreCase("question")) continue;
            String answer = String.join(",", digits(row.size() > 5 ? row.get(5) : ""));
            if (answer.isEmpty()) continue;
            questions.add(obj("question", row.get(0).trim(), "multiAnswer", answer.contains(","), "answer", answer,
                    "options", obj("option1", cell(row, 1), "option2", cell(row, 2), "option3", cell(row, 3), "option4", cell(row, 4))));
        }
        if (questions.isEmpty()) throw fail("No questions found in the file. Please use the sample sheet format.");
        return obj("questions", questions);
    }

    static String cell(List<String> row, int i) { return row.size() > i ? row.get(i).trim() : ""; }

    /** The option numbers 1-4 named in an answer cell, in order. */
    static List<String> digits(String s) {
        TreeSet<String> out = new TreeSet<>();
        Matcher m = Pattern.compile("[1-4]").matcher(s);
        while (m.find()) out.add(m.group());
        return new ArrayList<>(out);
    }

    /** The first sheet of an .xlsx (shared and inline strings, numbers) or a .csv, as rows of cells. */
    static List<List<String>> readSheet(Part p) throws IOException {
        List<List<String>> rows = new ArrayList<>();
        String name = p.filename == null ? "" : p.filename.toLowerCase(Locale.ROOT);
        if (name.endsWith(".csv")) {
            for (String line : new String(p.data, StandardCharsets.UTF_8).split("\r?\n")) rows.add(Arrays.asList(line.split(",", -1)));
            return rows;
        }
        Map<String, String> parts = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(p.data))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; )
                if (e.getName().equals("xl/sharedStrings.xml") || e.getName().matches("xl/worksheets/sheet\\d*\\.xml"))
                    parts.put(e.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
        }
        String sheet = parts.getOrDefault("xl/worksheets/sheet1.xml", parts.entrySet().stream().filter(x -> x.getKey().contains("worksheets"))
                .map(Map.Entry::getValue).findFirst().orElseThrow(() -> fail("Invalid file format. Please upload an Excel (.xlsx) file.")));
        List<String> shared = new ArrayList<>();
        Matcher si = Pattern.compile("<si>(.*?)</si>", Pattern.DOTALL).matcher(parts.getOrDefault("xl/sharedStrings.xml", ""));
        while (si.find()) shared.add(text(si.group(1)));
        Matcher row = Pattern.compile("<row[^>]*>(.*?)</row>", Pattern.DOTALL).matcher(sheet);
        Pattern cellP = Pattern.compile("<c r=\"([A-Z]+)\\d+\"([^>]*?)(?:/>|>(.*?)</c>)", Pattern.DOTALL);
        while (row.find()) {
            List<String> cells = new ArrayList<>();
            Matcher c = cellP.matcher(row.group(1));
            while (c.find()) {
                int col = 0;
                for (char ch : c.group(1).toCharArray()) col = col * 26 + ch - 'A' + 1;
                while (cells.size() < col - 1) cells.add("");
                String body = c.group(3) == null ? "" : c.group(3), attrs = c.group(2);
                Matcher v = Pattern.compile("<v>(.*?)</v>", Pattern.DOTALL).matcher(body);
                String value = attrs.contains("t=\"s\"") ? (v.find() ? shared.get(Integer.parseInt(v.group(1).trim())) : "")
                        : attrs.contains("t=\"inlineStr\"") ? text(body) : v.find() ? unescape(v.group(1)) : "";
                cells.add(value.endsWith(".0") ? value.substring(0, value.length() - 2) : value);
            }
            rows.add(cells);
        }
        return rows;
    }

    static String text(String xml) {
        StringBuilder b = new StringBuilder();
        Matcher t = Pattern.compile("<t[^>]*>(.*?)</t>", Pattern.DOTALL).matcher(xml);
        while (t.find()) b.append(unescape(t.group(1)));
        return b.toString();
    }

    static String unescape(String s) { return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&"); }

    static Object createTest(Req r) {
        JsonElement q = r.body.get("questions");
        if (q == null || !q.isJsonArray() || q.getAsJsonArray().isEmpty()) throw fail("Please add questions.");
        Test t = new Test();
        t.companyId = r.companyId();
        t.createdBy = r.session.userId;
        for (JsonElement e : q.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("questionId", Store.newId());
            t.questions.add(o);
        }
        configure(t, r);
        tests.put(t.id, t);
        return obj("message", "Assessment created successfully.", "testId", t.id);
    }

    /** Name and settings; the shown question count is kept between 1 and the number of questions, the cut-off below 100. */
    static void configure(Test t, Req r) {
        String name = r.str("testName").trim();
        if (name.isEmpty()) throw fail("Please enter the assessment name.");
        JsonObject c = r.objOf("configuration");
        int count = intOf(c, "displayQuestionCount"), cutOff = intOf(c, "cutOff"), duration = intOf(c, "testDuration");
        if (count < 1 || count > t.questions.size()) throw fail("The number of questions must be between 1 and " + t.questions.size() + ".");
        if (cutOff < 0 || cutOff >= 100) throw fail("Cut-off should be less than 100.");
        if (duration < 1) throw fail("Please enter the duration.");
        t.name = name;
        t.configuration = c;
    }

    static int intOf(JsonObject o, String key) {
        try { return (int) Double.parseDouble(Req.str(o, key).trim()); } catch (NumberFormatException e) { return -1; }
    }

    /** Starts a test: the configured number of questions (shuffled if set), options as key/value, without the answers. */
    static Object initiate(Req r) {
        Test t = test(r, r.str("testId"));
        String groupId = r.str("groupId");
        for (Attempt a : attempts.values())
            if (a.submitted && a.testId.equals(t.id) && a.groupId.equals(groupId) && a.userId.equals(r.session.userId))
                throw fail("You have already taken this test.");
        List<JsonObject> qs = new ArrayList<>();
        t.questions.forEach(e -> qs.add(e.getAsJsonObject()));
        if (t.configuration.has("shuffleQuestions") && t.configuration.get("shuffleQuestions").getAsBoolean()) Collections.shuffle(qs, Store.RANDOM);
        boolean shuffleOptions = t.configuration.has("shuffleOptions") && t.configuration.get("shuffleOptions").getAsBoolean();
        Attempt a = new Attempt();
        a.testId = t.id;
        a.groupId = groupId;
        a.userId = r.session.userId;
        JsonArray out = new JsonArray();
        for (JsonObject q : qs.subList(0, Math.min(qs.size(), Math.max(1, intOf(t.configuration, "displayQuestionCount"))))) {
            List<JsonObject> options = new ArrayList<>();
            JsonObject o = q.getAsJsonObject("options");
            for (int i = 1; i <= 4; i++) if (o != null && !Req.str(o, "option" + i).isEmpty()) options.add(obj("key", String.valueOf(i), "value", Req.str(o, "option" + i)));
            if (shuffleOptions) Collections.shuffle(options, Store.RANDOM);
            a.questionIds.add(Req.str(q, "questionId"));
            out.add(obj("questionId", Req.str(q, "questionId"), "question", Req.str(q, "question"), "multiAnswer", q.has("multiAnswer") && q.get("multiAnswer").getAsBoolean(), "options", arr(options)));
        }
        attempts.put(a.ref, a);
        Company c = r.company();
        return obj("testId", t.id, "testName", t.name, "companyName", c == null ? "" : c.name, "responseReferenceId", a.ref,
                "configuration", t.configuration, "assessment_details", details(t), "questions", out);
    }

    /** Score = share of the served questions answered exactly right, in percent; PASS at or above the cut-off. */
    static Object submit(Req r) {
        Attempt a = attempts.get(r.str("responseReferenceId"));
        if (a == null || !a.userId.equals(r.session.userId) || !a.testId.equals(r.str("testId"))) throw fail("Invalid request");
        if (a.submitted) throw fail("You have already taken this test.");
        Test t = test(r, a.testId);
        Map<String, String> given = new HashMap<>();
        JsonElement s = r.body.get("submitAssessment");
        if (s != null && s.isJsonArray()) for (JsonElement e : s.getAsJsonArray())
            given.put(Req.str(e.getAsJsonObject(), "questionId"), String.join(",", digits(Req.str(e.getAsJsonObject(), "userAnswers"))));
        int right = 0;
        for (JsonElement e : t.questions) {
            JsonObject q = e.getAsJsonObject();
            String id = Req.str(q, "questionId");
            if (a.questionIds.contains(id) && String.join(",", digits(Req.str(q, "answer"))).equals(given.get(id))) right++;
        }
        int score = a.questionIds.isEmpty() ? 0 : right * 100 / a.questionIds.size();
        a.submitted = true;
        a.score = String.valueOf(score);
        a.createdOn = LocalDateTime.now().format(STAMP);
        boolean pass = score >= Math.max(0, intOf(t.configuration, "cutOff"));
        String message = Req.str(t.configuration, "addMessage");
        return obj("message", message.isEmpty() ? "Thank you for taking the assessment." : message, "score", a.score,
                "correctAnswers", right, "totalQuestions", a.questionIds.size(), "result", pass ? "PASS" : "FAIL");
    }
}
