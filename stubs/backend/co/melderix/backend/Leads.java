package co.melderix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Leads: the lookups of the lead forms and filters, and qualified leads (lists, create, edit,
 * profile, timeline, search, star, delete and restore, history, reassign, contacts, attachments,
 * leads near a place), with the helpers the other groups share: seed, row, find, page, log,
 * followupDate. The unqualified endpoints are in LeadsUnqualified.
 *
 * Lead rows keep the app's row keys plus orgID, outletID, owner, qualified, state and the internal
 * keys created, subStageCode, followupTypeCode, callStatusCode, reminderBefore, converted ("yes"
 * once an unqualified lead is qualified), stateBeforeDelete, deletedBy, deletedOn.
 * Tables added here: seeded (orgID), selectedFields (orgID + the create form's YES/NO flags),
 * customFields (orgID, fieldNumber, fieldLabel, fieldDataType, fieldOrder), files (orgID,
 * customerID, fileID, fileName, contentType, data as Base64, user, date).
 */
final class Leads {

    private Leads() {
    }

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd MMM yyyy@hh:mm a", Locale.US);
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US);
    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2})\\s*([AaPp][Mm])?");
    private static final String NUMBER = "-?[0-9]+(\\.[0-9]+)?";

    /** The stored keys of the app's lead row; nextFollowupDateDisplay and the flags are computed. */
    private static final String[] ROW_KEYS = {"customerID", "customerName", "countryCode1", "customerPhone1",
            "countryCode2", "customerPhone2", "customerEmail", "customerOrganization", "website", "address",
            "referredBy", "jobTitle", "dealDescription", "dealAmount", "subStatus", "leadInterest",
            "probabilityPercentage", "expectedClosureDate", "nextFollowupDate", "followupPerson", "followupType",
            "visitID", "followupID", "notes", "lastActivity", "starred", "files", "estimates", "tags", "products",
            "latitude", "longitude", "callStatus", "dateOfClosure", "reasonForLosing"};

    /** Form parameter, then the lead key it is stored under. */
    private static final String[] FIELDS = {"custName", "customerName", "countryCode1", "countryCode1",
            "phone1", "customerPhone1", "countryCode2", "countryCode2", "phone2", "customerPhone2",
            "email", "customerEmail", "organization", "customerOrganization", "address", "address",
            "referredBy", "referredBy", "dealSize", "dealAmount", "dealDescription", "dealDescription",
            "website", "website", "jobTitle", "jobTitle", "tags", "tags", "products", "products",
            "leadInterest", "leadInterest", "probabilityPercentage", "probabilityPercentage",
            "expectedClosureDate", "expectedClosureDate", "latitude", "latitude", "longitude", "longitude",
            "notes", "notes", "reminderBefore", "reminderBefore"};

    /** The create form's optional fields (GetSelectedFieldsForCreateLeadScreenAPIJSON). */
    private static final String[] FORM_FIELDS = {"phone1", "phone2", "email", "jobTitle", "organization", "website",
            "address", "dealDescription", "dealSize", "followUpPerson", "tags", "referredBy", "products",
            "dealStage", "notes", "reminder", "nextActivity"};

    /** Timeline types (the activity names the app draws icons for, and a few more) and their headings. */
    private static final Map<String, String> HEADINGS = new HashMap<>();

    static {
        String[] h = {"Call", "Call made", "CreateLead", "Lead created", "Reminder", "Reminder set", "Note", "Note added",
                "Estimate", "Estimate created", "Email", "E-mail sent", "SMS", "SMS sent", "Whatsapp",
                "WhatsApp message sent", "Won", "Deal won", "Lost", "Deal lost", "DealStageChange", "Deal stage changed",
                "Edit", "Lead edited", "FollowupPersonChange", "Follow-up person changed", "Upload", "File uploaded",
                "Deleted", "Lead deleted", "Restored", "Lead restored", "Qualified", "Lead qualified",
                "CallStatusChange", "Call status changed", "FollowupTypeChange", "Follow-up type changed"};
        for (int i = 0; i < h.length; i += 2) {
            HEADINGS.put(h[i], h[i + 1]);
        }
    }

    /** A handler for one lead the caller sees, named by the request parameter the endpoint uses. */
    interface OnLead {
        Object handle(Request r, Map<String, String> lead) throws Exception;
    }

    static void register(Backend b) {
        Store s = b.store;

        // Lookups of the lead forms and filters.
        b.secured("GetDealStageRemindTimeFollowupTypeAPIJSON", r -> {
            JsonObject o = lookups(s, r.user.orgID, "stages", "reminderTimes", "followupTypes");
            o.add("followupPersons", persons(s, r.user, ""));
            return o;
        });
        b.secured("GetFilterDataPipelineAPIJSON", r -> filterData(s, r.user, "yes"));
        b.secured("GetUsersAPIJSON", r -> ok("followupPersons", persons(s, r.user, r.get("branchID"))));
        b.secured("GetDealSubStagesAPIJSON", r -> lookups(s, r.user.orgID, "stages"));
        b.secured("GetFollowupTypesAPIJSON", r -> lookups(s, r.user.orgID, "followupTypes"));
        b.secured("GetDealSubStagesWithNumbersAPIJSON", r -> {
            seed(s, r.user.orgID);
            return ok("subStages", counted(s, r.user, stages(s, r.user.orgID), "yes", "subStageCode", "subStageName"));
        });
        b.secured("GetDealAmountMinMaxAPIJSON", r -> ok("minMaxDealAmount", minMax(s, r.user, "yes")));
        b.secured("GetTagsForCustomerAPIJSON", r -> tags(s, r, "tags"));
        b.secured("GetSelectedFieldsForCreateLeadScreenAPIJSON", r -> {
            JsonObject o = ok("selectedFields", obj(formFields(s, r.user.orgID), FORM_FIELDS));
            o.addProperty("customFieldsAvailable", of(s, "customFields", r.user.orgID).isEmpty() ? "NO" : "YES");
            return o;
        });
        b.secured("SelectFieldsForCreateLeadScreenAPIJSON", r -> {
            Map<String, String> f = formFields(s, r.user.orgID);
            for (String k : FORM_FIELDS) {
                if (r.params.containsKey(k)) {
                    f.put(k, "YES".equalsIgnoreCase(r.get(k)) ? "YES" : "NO");
                }
            }
            return Backend.ok("The fields of the create lead screen are saved");
        });
        b.secured("GetCustomFieldsAPIJSON", r -> {
            List<Map<String, String>> fields = of(s, "customFields", r.user.orgID);
            fields.sort(Comparator.comparingDouble(f -> num(f.get("fieldOrder"))));
            return ok("customFields", arr(fields, "fieldNumber", "fieldLabel", "fieldDataType", "fieldOrder"));
        });

        // Lists.
        b.secured("GetAllContactsForRecyclerViewAPIJSON", r -> page(s, r, "allLeads", false, l -> open(l, "yes"), null));
        b.secured("GetStarredCustomersForRecyclerViewAPIJSON", r -> {
            JsonObject o = page(s, r, "starredCustomers", false, l -> open(l, "yes") && "yes".equals(l.get("starred")), null);
            o.getAsJsonObject("allInfo").addProperty("starred", o.get("totalLeads").getAsString()); // the list's total
            return o;
        });
        b.secured("SearchCustomerAPIJSON", r -> search(s, r, "yes",
                r.get("status").isEmpty() ? "open" : r.get("status").toLowerCase()));
        b.secured("GetAllOpenWonLostContactsAPIJSON", r -> {
            List<Map<String, String>> leads = visible(s, r.user, l -> !"deleted".equals(l.get("state")));
            leads.sort(Comparator.comparing(l -> l.getOrDefault("customerName", "").toLowerCase()));
            return ok("allOpenWonLostContacts", rows(leads));
        });
        b.secured("GetNearbyLeadsAPIJSON", r -> {
            if (!r.get("latitude").matches(NUMBER) || !r.get("longitude").matches(NUMBER)) {
                return Backend.fail("Your location is not known yet");
            }
            double lat = num(r.get("latitude")), lon = num(r.get("longitude"));
            List<Map<String, String>> leads = visible(s, r.user, l -> open(l, "yes")
                    && l.getOrDefault("latitude", "").matches(NUMBER) && l.getOrDefault("longitude", "").matches(NUMBER));
            leads.sort(Comparator.comparingDouble(l -> km(lat, lon, num(l.get("latitude")), num(l.get("longitude")))));
            return ok("allLeads", rows(leads));
        });
        b.secured("GetDeletedListAPIJSON", r -> {
            List<Map<String, String>> leads = visible(s, r.user,
                    l -> "yes".equals(l.get("qualified")) && "deleted".equals(l.get("state")));
            leads.sort(Comparator.comparing((Map<String, String> l) -> l.getOrDefault("deletedOn", "")).reversed());
            JsonArray a = new JsonArray();
            double sum = 0;
            for (Map<String, String> l : leads) {
                JsonObject o = row(l);
                o.addProperty("user", l.getOrDefault("deletedBy", ""));
                o.addProperty("nextFollowupDate", l.getOrDefault("deletedOn", "")); // shown as "Deleted On"
                a.add(o);
                sum += num(l.get("dealAmount"));
            }
            JsonObject o = ok("deletedCustomers", a);
            o.addProperty("totalDeletedLeads", String.valueOf(leads.size()));
            o.addProperty("totalDeletedAmount", amount(sum));
            o.add("allInfo", s.allInfo(r.user));
            return o;
        });

        // Create, edit, profile, timeline and history.
        b.secured("CreateCustomerEnquiryAPIJSON", r -> create(s, r.user, r.params, "yes"));
        b.secured("CreateMultipleCustomerEnquiryAPIJSON", r -> {
            JsonElement leads = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject().get("leads") : null;
            if (leads == null || !leads.isJsonArray()) {
                return Backend.fail("No contacts were sent");
            }
            int n = 0;
            for (JsonElement e : leads.getAsJsonArray()) {
                Map<String, String> p = new HashMap<>();
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                    p.put(f.getKey(), f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : "");
                }
                n += "1".equals(create(s, r.user, p, "yes").get("statusCode").getAsString()) ? 1 : 0;
            }
            return Backend.ok(n + " contacts imported as leads");
        });
        b.secured("EditCustomerInfoAPIJSON", lead(s, "customerID", (r, l) -> edit(s, r, l)));
        b.secured("GetCustomerProfileAPIJSON", lead(s, "customerID", (r, l) -> {
            JsonObject o = ok("customerProfile", profile(l));
            JsonArray history = new JsonArray();
            for (Map<String, String> n : notes(s, l)) {
                history.add(renamed(n, "note", "notes", "date", "dateOfEntry", "user", "updatedBy"));
            }
            o.add("customerHistory", history);
            return o;
        }));
        b.secured("GetCustomerInfoForProfileDisplayAPIJSON", lead(s, "customerID", (r, l) -> profileDisplay(s, l)));
        b.secured("GetCustomerHistoryWonLostDeletedAPIJSON", lead(s, "customerID", (r, l) -> {
            JsonArray a = new JsonArray();
            for (Map<String, String> t : timeline(s, l)) {
                JsonObject h = obj(l, "customerID", "followupPerson", "nextFollowupDate", "subStatus", "followupID", "visitID");
                for (Map.Entry<String, JsonElement> e : renamed(t, "text", "notes", "date", "dateOfEntry", "type", "status",
                        "user", "updatedBy").entrySet()) {
                    h.add(e.getKey(), e.getValue());
                }
                h.addProperty("dateOfEntry", parse(t.get("date")).format(DAY));
                a.add(h);
            }
            JsonObject o = ok("customerHistory", a);
            o.add("allInfo", s.allInfo(r.user));
            return o;
        }));

        // Row actions.
        b.secured("SetStarredAPIJSON", lead(s, "customerID", (r, l) -> star(l, "yes")));
        b.secured("SetUnStarredAPIJSON", lead(s, "customerID", (r, l) -> star(l, "no")));
        b.secured("DeleteCustomerAPIJSON", lead(s, "customerID", (r, l) -> delete(s, r, l)));
        b.secured("RestoreDeletedCustomerAPIJSON", lead(s, "customerID", (r, l) -> {
            if (!"deleted".equals(l.get("state"))) {
                return Backend.fail("This lead is not among the deleted leads");
            }
            l.put("state", l.getOrDefault("stateBeforeDelete", "open"));
            log(s, l, "Restored", "Lead restored", r.user);
            return Backend.ok("The lead has been restored");
        }));
        b.secured("UpdateFollowupPersonAPIJSON", lead(s, "customerID", (r, l) -> reassign(s, r, l)));
        b.secured("ReassignAllLeadsAPIJSON", r -> {
            Store.User from = user(s, r.user, r.get("fromUserID")), to = user(s, r.user, r.get("toUserID"));
            if (from == null || to == null || !to.enabled) {
                return Backend.fail("Please choose both users");
            }
            if (from == to) {
                return Backend.fail("Please choose two different users");
            }
            List<Map<String, String>> leads = visible(s, r.user,
                    l -> "open".equals(l.get("state")) && from.userName.equals(l.get("owner")));
            for (Map<String, String> l : leads) {
                owner(l, to);
                log(s, l, "FollowupPersonChange", "Reassigned from " + from.displayName + " to " + to.displayName, r.user);
            }
            return Backend.ok("Success"); // AssignAllLeads confirms only this message
        });
        b.secured("UpdateDealStageAPIJSON", lead(s, "customerID", (r, l) -> {
            if (!code(s, l, "stages", r.get("subStatusOfDeal"))) {
                return Backend.fail("Please choose a deal stage");
            }
            log(s, l, "DealStageChange", "Deal stage changed to " + l.get("subStatus"), r.user);
            return Backend.ok("Deal stage updated");
        }));
        b.secured("UpdateFollowupTypeAPIJSON", lead(s, "customerID", (r, l) -> followupType(s, r, l)));

        // Attachments. The stand-in serves each file's bytes inside its fileURL (a data: URL).
        b.secured("fileUpload", lead(s, "customerID", (r, l) -> {
            Request.Upload f = r.files.get("file");
            if (f == null) {
                return Backend.fail("Please choose a file to upload");
            }
            s.rows("files").add(map("orgID", r.user.orgID, "customerID", l.get("customerID"), "fileID", s.nextId("file"),
                    "fileName", f.fileName, "contentType", f.contentType, "data", Base64.getEncoder().encodeToString(f.data),
                    "user", r.user.displayName, "date", LocalDateTime.now().format(STAMP)));
            l.put("files", String.valueOf(files(s, l).size()));
            log(s, l, "Upload", f.fileName + " uploaded", r.user);
            return Backend.ok("File uploaded");
        }));
        b.secured("GetFilesListAPIJSON", lead(s, "customerID", (r, l) -> {
            JsonArray a = new JsonArray();
            for (Map<String, String> f : files(s, l)) {
                JsonObject o = obj(f, "fileID", "fileName");
                o.addProperty("fileURL", "data:" + f.get("contentType") + ";base64," + f.get("data"));
                a.add(o);
            }
            return ok("filesList", a);
        }));
        b.secured("editFileNameAPIJSON", lead(s, "customerID", (r, l) -> {
            Map<String, String> f = file(s, l, r.get("fileID"));
            if (f == null) {
                return Backend.fail("No such file");
            }
            if (r.get("fileName").trim().isEmpty()) {
                return Backend.fail("Please enter a file name");
            }
            f.put("fileName", r.get("fileName").trim());
            return Backend.ok("File renamed");
        }));
        b.secured("deleteFileAPIJSON", lead(s, "customerID", (r, l) -> {
            Map<String, String> f = file(s, l, r.get("fileID"));
            if (f == null) {
                return Backend.fail("No such file");
            }
            s.rows("files").remove(f);
            l.put("files", String.valueOf(files(s, l).size()));
            return Backend.ok("File deleted");
        }));

        LeadsUnqualified.register(b);
    }

    // ----- shared with the other groups -----

    /** Creates the org's starting deal stages, follow-up types, reminder times, call statuses and reasons once. */
    static void seed(Store s, String orgID) {
        if (!of(s, "seeded", orgID).isEmpty()) {
            return;
        }
        s.rows("seeded").add(map("orgID", orgID));
        String[] stages = {"New", "Contacted", "Meeting Done", "Proposal Sent", "Negotiation"};
        for (int i = 0; i < stages.length; i++) {
            s.rows("stages").add(map("orgID", orgID, "subStageCode", s.nextId("stage"), "subStageName", stages[i],
                    "position", String.valueOf(i + 1)));
        }
        for (String t : new String[]{"Call", "Meeting", "Visit", "E-mail", "WhatsApp"}) {
            s.rows("followupTypes").add(map("orgID", orgID, "followupTypeCode", s.nextId("followupType"), "followupType", t));
        }
        for (String t : new String[]{"At the time", "15 minutes before", "30 minutes before", "1 hour before", "1 day before"}) {
            s.rows("reminderTimes").add(map("orgID", orgID, "reminderTimeCode", s.nextId("reminderTime"), "reminderTime", t));
        }
        for (String t : new String[]{"Not Called", "Call Back", "Not Reachable", "Interested", "Not Interested"}) {
            s.rows("callStatuses").add(map("orgID", orgID, "callStatusCode", s.nextId("callStatus"), "callStatusName", t));
        }
        for (String t : new String[]{"Price too high", "Went with a competitor", "No budget", "No response", "No longer needed"}) {
            s.rows("reasons").add(map("orgID", orgID, "reasonID", s.nextId("reason"), "reason", t));
        }
    }

    /** The lead as the app's LeadRow: every key present as a string, internal keys left out. */
    static JsonObject row(Map<String, String> lead) {
        JsonObject o = obj(lead, ROW_KEYS);
        String next = lead.getOrDefault("nextFollowupDate", "");
        LocalDateTime when = parse(next);
        o.addProperty("nextFollowupDateDisplay", when == null ? next : when.format(SHOWN));
        o.addProperty("overDueFlag", when != null && "open".equals(lead.get("state"))
                && when.toLocalDate().isBefore(LocalDate.now()) ? "YES" : "NO");
        LocalDateTime created = parse(lead.getOrDefault("created", ""));
        long days = created == null ? 0 : ChronoUnit.DAYS.between(created.toLocalDate(), LocalDate.now());
        o.addProperty("newFlag", created != null && days < 1 ? "NEW" : "");
        o.addProperty("daysSinceCreation", created == null ? "" : days < 1 ? "Today" : days == 1 ? "1 day" : days + " days");
        return o;
    }

    /** The caller's visible lead with this customerID (any state), or null. */
    static Map<String, String> find(Store s, Store.User u, String customerID) {
        for (Map<String, String> l : s.visibleLeads(u)) {
            if (l.get("customerID").equals(customerID)) {
                return l;
            }
        }
        return null;
    }

    /** Adds an event to the lead's timeline (type as in HEADINGS) and marks it as the lead's last activity. */
    static void log(Store s, Map<String, String> lead, String type, String text, Store.User u) {
        LocalDateTime now = LocalDateTime.now();
        s.rows("timeline").add(map("orgID", lead.get("orgID"), "customerID", lead.get("customerID"),
                "date", now.format(STAMP), "type", type, "text", text, "user", u.displayName));
        lead.put("lastActivity", HEADINGS.getOrDefault(type, type) + " on " + now.toLocalDate());
    }

    /** "yyyy-MM-dd" plus a time such as "02:30 PM" or "14:30" as the stored "yyyy-MM-dd HH:mm:ss"; "" without a date. */
    static String followupDate(String date, String time) {
        if (!date.trim().matches("\\d{4}-\\d{2}-\\d{2}")) {
            return "";
        }
        Matcher m = TIME.matcher(time);
        LocalTime t = LocalTime.MIDNIGHT;
        if (m.find()) {
            int h = Integer.parseInt(m.group(1));
            if (m.group(3) != null) {
                h = h % 12 + (m.group(3).equalsIgnoreCase("PM") ? 12 : 0);
            }
            t = LocalTime.of(h % 24, Integer.parseInt(m.group(2)) % 60);
        }
        return LocalDate.parse(date.trim()).atTime(t).format(STAMP);
    }

    /**
     * A list answer: the caller's visible leads that pass which and the request's filters
     * (selectedUserName/consultantID, branchID, dealStage/subStatus, callStatus, minAmount/maxAmount,
     * leadInterest, probabilityPercentageFrom/To, expectedClosureDateFrom/To), in order (newest first
     * when null), paged by startIndex and count, under key; with totalLeads, result (rows sent),
     * pipelineSize, allInfo, and the filter choices when the request names a screen.
     */
    static JsonObject page(Store s, Request r, String key, boolean unqualified,
                           Predicate<Map<String, String>> which, Comparator<Map<String, String>> order) {
        List<Map<String, String>> leads = visible(s, r.user, l -> which.test(l) && matches(r, l));
        double sum = 0;
        for (Map<String, String> l : leads) {
            sum += num(l.get("dealAmount"));
        }
        leads.sort(order != null ? order
                : Comparator.comparingLong((Map<String, String> l) -> Long.parseLong(l.get("customerID"))).reversed());
        int start = Math.min(Math.max(0, (int) num(r.get("startIndex")) - 1), leads.size()); // 1-based; 0 also starts at the first
        int count = (int) num(r.get("count"));
        List<Map<String, String>> shown = leads.subList(start, count > 0 ? Math.min(leads.size(), start + count) : leads.size());
        JsonObject o = r.get("screen").isEmpty() ? Backend.ok("Success") : filterData(s, r.user, unqualified ? "no" : "yes");
        o.add(key, rows(shown));
        o.addProperty("totalLeads", String.valueOf(leads.size()));
        o.addProperty("result", String.valueOf(shown.size()));
        o.addProperty("pipelineSize", currency(s, r.user) + " " + amount(sum));
        o.add("allInfo", unqualified ? LeadsUnqualified.allInfo(s, r.user) : s.allInfo(r.user));
        return o;
    }

    // ----- used here and by LeadsUnqualified -----

    /** Runs h on the caller's visible lead named by the parameter idKey, or answers that it was not found. */
    static Backend.Handler lead(Store s, String idKey, OnLead h) {
        return r -> {
            Map<String, String> l = find(s, r.user, r.get(idKey));
            return l == null ? Backend.fail("This lead was not found") : h.handle(r, l);
        };
    }

    static boolean open(Map<String, String> l, String qualified) {
        return qualified.equals(l.get("qualified")) && "open".equals(l.get("state"));
    }

    static List<Map<String, String>> visible(Store s, Store.User u, Predicate<Map<String, String>> which) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> l : s.visibleLeads(u)) {
            if (which.test(l)) {
                out.add(l);
            }
        }
        return out;
    }

    static JsonObject ok(String key, JsonElement value) {
        JsonObject o = Backend.ok("Success");
        o.add(key, value);
        return o;
    }

    /** Creates a lead from the form parameters of the create screens. */
    static JsonObject create(Store s, Store.User u, Map<String, String> p, String qualified) {
        if (p.getOrDefault("custName", "").trim().isEmpty()) {
            return Backend.fail("Please enter the customer name");
        }
        seed(s, u.orgID);
        String person = p.getOrDefault("followUpPerson", "");
        Store.User owner = person.isEmpty() || person.equalsIgnoreCase("Self") ? u : user(s, u, person);
        if (owner == null) {
            return Backend.fail("Please choose a valid follow-up person");
        }
        String id = s.nextId("lead"), visit = s.nextId("followup");
        Map<String, String> l = map("orgID", u.orgID, "customerID", id, "qualified", qualified, "state", "open",
                "created", LocalDateTime.now().format(STAMP), "starred", "no", "files", "0", "estimates", "0",
                "followupID", visit, "visitID", visit);
        owner(l, owner);
        String error = apply(s, l, p);
        if (error != null) {
            return Backend.fail(error);
        }
        List<Map<String, String>> statuses = of(s, "callStatuses", u.orgID);
        if ("no".equals(qualified) && !statuses.isEmpty()) {
            code(s, l, "callStatuses", statuses.get(0).get("callStatusCode"));
        }
        s.rows("leads").add(l);
        log(s, l, "CreateLead", l.getOrDefault("notes", "").isEmpty() ? "Lead created" : l.get("notes"), u);
        JsonObject o = Backend.ok("Lead created successfully");
        o.addProperty("customerID", id);
        return o;
    }

    /** Changes the fields the edit screens send; an empty followUpPerson keeps the person. */
    static JsonObject edit(Store s, Request r, Map<String, String> l) {
        if (r.params.containsKey("custName") && r.get("custName").trim().isEmpty()) {
            return Backend.fail("Please enter the customer name");
        }
        Store.User owner = user(s, r.user, r.get("followUpPerson"));
        if (!r.get("followUpPerson").isEmpty() && owner == null) {
            return Backend.fail("Please choose a valid follow-up person");
        }
        String error = apply(s, l, r.params);
        if (error != null) {
            return Backend.fail(error);
        }
        if (owner != null) {
            owner(l, owner);
        }
        log(s, l, "Edit", "Lead details edited", r.user);
        return Backend.ok("Lead updated successfully");
    }

    static JsonObject profileDisplay(Store s, Map<String, String> l) {
        JsonArray a = new JsonArray();
        for (Map<String, String> t : timeline(s, l)) {
            JsonObject o = renamed(t, "customerID", "customerID", "type", "activity", "text", "description",
                    "date", "dateTime", "user", "didByUser");
            o.addProperty("heading", HEADINGS.getOrDefault(t.get("type"), t.get("type")));
            o.addProperty("fileLinks", "");
            a.add(o);
        }
        JsonObject o = ok("customerProfile", profile(l));
        o.add("customerTimeline", a);
        return o;
    }

    static JsonObject profile(Map<String, String> l) {
        JsonObject o = row(l);
        o.addProperty("leadOwner", l.getOrDefault("owner", ""));
        o.addProperty("remindBefore", l.getOrDefault("reminderBefore", ""));
        return o;
    }

    /** The caller's leads with this flag and state whose name, phones, e-mail, organisation, tags, products or address hold the term. */
    static JsonObject search(Store s, Request r, String qualified, String state) {
        String term = r.get("searchTerm").trim().toLowerCase();
        if (term.isEmpty()) {
            return Backend.fail("Please enter a search term");
        }
        List<Map<String, String>> found = visible(s, r.user, l -> {
            for (String k : new String[]{"customerName", "customerPhone1", "customerPhone2", "customerEmail",
                    "customerOrganization", "tags", "products", "address"}) {
                if (l.getOrDefault(k, "").toLowerCase().contains(term)) {
                    return qualified.equals(l.get("qualified")) && state.equals(l.get("state"));
                }
            }
            return false;
        });
        JsonObject o = Backend.ok(found.size() + " leads found");
        o.add("searchResults", rows(found));
        return o;
    }

    static JsonObject star(Map<String, String> l, String starred) {
        l.put("starred", starred);
        return Backend.ok("yes".equals(starred) ? "Lead starred" : "Lead unstarred");
    }

    static JsonObject delete(Store s, Request r, Map<String, String> l) {
        if ("deleted".equals(l.get("state"))) {
            return Backend.fail("This lead is already deleted");
        }
        l.put("stateBeforeDelete", l.get("state"));
        l.put("state", "deleted");
        l.put("deletedBy", r.user.displayName);
        l.put("deletedOn", LocalDateTime.now().format(STAMP));
        log(s, l, "Deleted", "Lead deleted", r.user);
        return Backend.ok("Lead deleted successfully");
    }

    static JsonObject reassign(Store s, Request r, Map<String, String> l) {
        Store.User to = user(s, r.user, r.get("followUpPerson"));
        if (to == null || !to.enabled) {
            return Backend.fail("Please choose a valid follow-up person");
        }
        owner(l, to);
        log(s, l, "FollowupPersonChange", "Assigned to " + to.displayName, r.user);
        return Backend.ok("Lead assigned to " + to.displayName);
    }

    static JsonObject followupType(Store s, Request r, Map<String, String> l) {
        if (!code(s, l, "followupTypes", r.get("typeOfFollowup"))) {
            return Backend.fail("Please choose a follow-up type");
        }
        log(s, l, "FollowupTypeChange", "Follow-up type changed to " + l.get("followupType"), r.user);
        return Backend.ok("Follow-up type updated");
    }

    /** The autocomplete of tags ("tags": [[{tag}]]) or products ("products": [{description, rate}]) the caller's leads carry. */
    static JsonObject tags(Store s, Request r, String key) {
        String term = r.get("searchTerm").trim().toLowerCase();
        TreeSet<String> found = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (Map<String, String> l : s.visibleLeads(r.user)) {
            for (String t : l.getOrDefault(key, "").split(",")) {
                if (!t.trim().isEmpty() && t.trim().toLowerCase().contains(term)) {
                    found.add(t.trim());
                }
            }
        }
        boolean tags = key.equals("tags");
        JsonArray a = new JsonArray();
        for (String t : found) {
            a.add(tags ? obj(map("tag", t), "tag") : obj(map("description", t), "description", "rate"));
        }
        JsonArray nested = new JsonArray();
        nested.add(a);
        return ok(key, tags ? nested : a);
    }

    /** The filter sheet's choices; the unqualified screens also get callStatuses. */
    static JsonObject filterData(Store s, Store.User u, String qualified) {
        JsonObject o = lookups(s, u.orgID, "stages");
        List<Map<String, String>> outlets = of(s, "outlets", u.orgID);
        outlets.sort(Comparator.comparingDouble(m -> num(m.get("slno"))));
        o.add("outlets", arr(outlets, "outletID", "outletName", "outletAddress", "slno"));
        o.add("followupPersons", persons(s, u, ""));
        o.add("minMaxDealAmount", minMax(s, u, qualified));
        if ("no".equals(qualified)) {
            o.add("callStatuses", arr(of(s, "callStatuses", u.orgID), "callStatusCode", "callStatusName"));
        }
        return o;
    }

    /** An ok answer with the org's named lookup tables (stages, reminderTimes, followupTypes) under the app's keys. */
    static JsonObject lookups(Store s, String orgID, String... tables) {
        seed(s, orgID);
        JsonObject o = Backend.ok("Success");
        for (String t : tables) {
            if (t.equals("stages")) {
                o.add("subStages", arr(stages(s, orgID), "subStageCode", "subStageName"));
            } else if (t.equals("reminderTimes")) {
                o.add(t, arr(of(s, t, orgID), "reminderTimeCode", "reminderTime"));
            } else {
                o.add(t, arr(of(s, t, orgID), "followupTypeCode", "followupType"));
            }
        }
        return o;
    }

    /** Lookup rows with the number and amount of the caller's open leads carrying each code. */
    static JsonArray counted(Store s, Store.User u, List<Map<String, String>> lookups, String qualified,
                             String codeKey, String nameKey) {
        String leadKey = codeKey.equals("subStageCode") ? codeKey : "callStatusCode";
        JsonArray a = new JsonArray();
        for (Map<String, String> m : lookups) {
            double sum = 0;
            List<Map<String, String>> leads = visible(s, u, l -> open(l, qualified) && m.get(codeKey).equals(l.get(leadKey)));
            for (Map<String, String> l : leads) {
                sum += num(l.get("dealAmount"));
            }
            JsonObject o = renamed(m, codeKey, "subStageCode", nameKey, "subStageName");
            o.addProperty("noOfDeals", String.valueOf(leads.size()));
            o.addProperty("dealAmount", amount(sum));
            a.add(o);
        }
        return a;
    }

    /** Sets the lead's stage, follow-up type or call status by code; false when the code is unknown. */
    static boolean code(Store s, Map<String, String> l, String table, String code) {
        String[] keys = table.equals("stages") ? new String[]{"subStageCode", "subStageName", "subStatus"}
                : table.equals("followupTypes") ? new String[]{"followupTypeCode", "followupType", "followupType"}
                : new String[]{"callStatusCode", "callStatusName", "callStatus"};
        for (Map<String, String> m : of(s, table, l.get("orgID"))) {
            if (m.get(keys[0]).equals(code)) {
                l.put(keys[0], code);
                l.put(keys[2], m.get(keys[1]));
                return true;
            }
        }
        return false;
    }

    /** The org's enabled users as followupPersons, those of one branch when branchID is given. */
    static JsonArray persons(Store s, Store.User u, String branchID) {
        JsonArray a = new JsonArray();
        for (Store.User p : s.users) {
            if (p.orgID.equals(u.orgID) && p.enabled && (branchID.isEmpty() || branchID.equals(p.outletID))) {
                a.add(obj(map("followUpPerson", p.userName, "userDisplayName", p.displayName, "username", p.userName),
                        "followUpPerson", "userDisplayName", "username"));
            }
        }
        return a;
    }

    /** The lead's notes, newest first. */
    static List<Map<String, String>> notes(Store s, Map<String, String> l) {
        return ofLead(s, "notes", l, true);
    }

    static JsonArray rows(List<Map<String, String>> leads) {
        JsonArray a = new JsonArray();
        for (Map<String, String> l : leads) {
            a.add(row(l));
        }
        return a;
    }

    static double num(String v) {
        String n = v == null ? "" : v.replaceAll("[^0-9.\\-]", "");
        return n.matches(NUMBER) ? Double.parseDouble(n) : 0;
    }

    static String amount(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.US, "%.2f", v);
    }

    static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    static List<Map<String, String>> of(Store s, String table, String orgID) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : s.rows(table)) {
            if (orgID.equals(m.get("orgID"))) {
                out.add(m);
            }
        }
        return out;
    }

    /** The listed keys of a row as strings ("" where absent). */
    static JsonObject obj(Map<String, String> m, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            o.addProperty(k, m.getOrDefault(k, ""));
        }
        return o;
    }

    /** Pairs of a row key and the name it is sent under. */
    static JsonObject renamed(Map<String, String> m, String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.addProperty(pairs[i + 1], m.getOrDefault(pairs[i], ""));
        }
        return o;
    }

    static JsonArray arr(List<Map<String, String>> rows, String... keys) {
        JsonArray a = new JsonArray();
        for (Map<String, String> m : rows) {
            a.add(obj(m, keys));
        }
        return a;
    }

    // ----- private helpers -----

    private static String apply(Store s, Map<String, String> l, Map<String, String> p) {
        for (int i = 0; i < FIELDS.length; i += 2) {
            if (p.containsKey(FIELDS[i])) {
                l.put(FIELDS[i + 1], p.get(FIELDS[i]).trim());
            }
        }
        if (!p.getOrDefault("subStatus", "").isEmpty() && !code(s, l, "stages", p.get("subStatus"))) {
            return "Please choose a valid deal stage";
        }
        if (!p.getOrDefault("typeOfFollowup", "").isEmpty() && !code(s, l, "followupTypes", p.get("typeOfFollowup"))) {
            return "Please choose a valid follow-up type";
        }
        if (!p.getOrDefault("nextFollowupDate", "").isEmpty()) {
            String when = followupDate(p.get("nextFollowupDate"), p.getOrDefault("nextFollowupTime", ""));
            if (when.isEmpty()) {
                return "Please choose the follow-up date";
            }
            l.put("nextFollowupDate", when);
        }
        return null;
    }

    private static void owner(Map<String, String> l, Store.User u) {
        l.put("owner", u.userName);
        l.put("followupPerson", u.displayName);
        l.put("outletID", u.outletID);
    }

    /** A user of the caller's org by userName, or null. */
    private static Store.User user(Store s, Store.User me, String userName) {
        Store.User u = s.userByName(userName);
        return u != null && u.orgID.equals(me.orgID) ? u : null;
    }

    private static boolean matches(Request r, Map<String, String> l) {
        String[] equal = {"selectedUserName", "owner", "consultantID", "owner", "branchID", "outletID",
                "dealStage", "subStageCode", "subStatus", "subStageCode", "callStatus", "callStatusCode"};
        String interest = r.get("leadInterest").replaceAll("(?i)^ALL$", "").replaceAll("(?i)^NOT SET$", "-");
        if (!interest.isEmpty() && !interest.equalsIgnoreCase(l.getOrDefault("leadInterest", "").isEmpty() ? "-" : l.get("leadInterest"))) {
            return false;
        }
        for (int i = 0; i < equal.length; i += 2) {
            String want = r.get(equal[i]);
            if (!want.isEmpty() && !want.equalsIgnoreCase(l.getOrDefault(equal[i + 1], ""))) {
                return false;
            }
        }
        String closure = l.getOrDefault("expectedClosureDate", ""), from = r.get("expectedClosureDateFrom"),
                to = r.get("expectedClosureDateTo");
        return within(r.get("minAmount"), r.get("maxAmount"), num(l.get("dealAmount")))
                && within(r.get("probabilityPercentageFrom"), r.get("probabilityPercentageTo"), num(l.get("probabilityPercentage")))
                && (from.isEmpty() || closure.compareTo(from) >= 0)
                && (to.isEmpty() || !closure.isEmpty() && closure.compareTo(to) <= 0);
    }

    /** Whether v lies within the bounds; an empty or negative (unset) bound does not limit. */
    private static boolean within(String min, String max, double v) {
        return (min.isEmpty() || num(min) < 0 || v >= num(min)) && (max.isEmpty() || num(max) < 0 || v <= num(max));
    }

    private static JsonArray minMax(Store s, Store.User u, String qualified) {
        double min = Double.MAX_VALUE, max = 0;
        for (Map<String, String> l : visible(s, u, l -> open(l, qualified))) {
            min = Math.min(min, num(l.get("dealAmount")));
            max = Math.max(max, num(l.get("dealAmount")));
        }
        JsonArray a = new JsonArray();
        a.add(obj(map("minimum", String.valueOf((long) Math.floor(min == Double.MAX_VALUE ? 0 : min)),
                "maximum", String.valueOf((long) Math.ceil(max))), "minimum", "maximum"));
        return a;
    }

    private static List<Map<String, String>> stages(Store s, String orgID) {
        List<Map<String, String>> st = of(s, "stages", orgID);
        st.sort(Comparator.comparingDouble(m -> num(m.get("position"))));
        return st;
    }

    /** The org's create-form choices, every field shown until the org chooses. */
    private static Map<String, String> formFields(Store s, String orgID) {
        List<Map<String, String>> f = of(s, "selectedFields", orgID);
        if (!f.isEmpty()) {
            return f.get(0);
        }
        Map<String, String> m = map("orgID", orgID);
        for (String k : FORM_FIELDS) {
            m.put(k, "YES");
        }
        s.rows("selectedFields").add(m);
        return m;
    }

    /** The rows of a table that belong to the lead, oldest first or newest first. */
    private static List<Map<String, String>> ofLead(Store s, String table, Map<String, String> l, boolean newestFirst) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : of(s, table, l.get("orgID"))) {
            if (l.get("customerID").equals(m.get("customerID"))) {
                out.add(newestFirst ? 0 : out.size(), m);
            }
        }
        return out;
    }

    private static List<Map<String, String>> timeline(Store s, Map<String, String> l) {
        return ofLead(s, "timeline", l, true);
    }

    private static List<Map<String, String>> files(Store s, Map<String, String> l) {
        return ofLead(s, "files", l, false);
    }

    private static Map<String, String> file(Store s, Map<String, String> l, String fileID) {
        for (Map<String, String> f : files(s, l)) {
            if (f.get("fileID").equals(fileID)) {
                return f;
            }
        }
        return null;
    }

    /** The org's currency (Settings keeps it in the org's settings row), USD until one is set. */
    private static String currency(Store s, Store.User u) {
        String c = Tasks.settings(s, u.orgID, "").getOrDefault("currency", "");
        return c.isEmpty() ? "USD" : c;
    }

    private static LocalDateTime parse(String stamp) {
        try {
            return stamp.length() >= 19 ? LocalDateTime.parse(stamp.substring(0, 19), STAMP)
                    : stamp.length() == 10 ? LocalDate.parse(stamp).atStartOfDay() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }
}
