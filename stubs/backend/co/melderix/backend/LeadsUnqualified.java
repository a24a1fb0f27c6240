package co.melderix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Unqualified leads (rows with qualified "no"): lists, search, convert, call status, reminder,
 * notes, create, edit, profile, delete, reassign, follow-up type and the timeline loggers.
 * Registered from Leads.register; the shared work is in Leads.
 */
final class LeadsUnqualified {

    private LeadsUnqualified() {
    }

    static void register(Backend b) {
        Store s = b.store;
        Comparator<Map<String, String>> byDate = Comparator.comparing(l -> l.getOrDefault("nextFollowupDate", ""));

        b.secured("GetFilterDataPipelineUnqualifiedAPIJSON", r -> Leads.filterData(s, r.user, "no"));
        b.secured("GetAllUquaifiedContactsForRecyclerViewAPIJSON", r ->
                Leads.page(s, r, "allLeads", true, l -> Leads.open(l, "no"), null));
        b.secured("GetTodaysUnqualifiedCustomerFollowupsRecyclerViewAPIJSON", r ->
                Leads.page(s, r, "todaysFollowups", true, due(s, 0), byDate));
        b.secured("GetMissedFollowupsUnqualifiedLeadsRecyclerViewAPIJSON", r ->
                Leads.page(s, r, "missedFollowups", true, due(s, -1), byDate));
        b.secured("GetAllConvertedLeadsRecyclerViewAPIJSON", r -> Leads.page(s, r, "allLeads", true,
                l -> "yes".equals(l.get("converted")) && !"deleted".equals(l.get("state")), null));
        b.secured("SearchCustomerUnqualifiedAPIJSON", r -> Leads.search(s, r, "no", "open"));
        b.secured("ConvertToQualifiedLeadAPIJSON", Leads.lead(s, "unqualifiedLeadID", (r, l) -> {
            if (!Leads.open(l, "no")) {
                return Backend.fail("Only an open unqualified lead can be qualified");
            }
            l.put("qualified", "yes");
            l.put("converted", "yes");
            Leads.log(s, l, "Qualified", "Converted to a qualified lead", r.user);
            return Backend.ok(l.get("customerName") + " is now a qualified lead");
        }));
        b.secured("GetCallStatusesWithNumbersAPIJSON", r -> {
            Leads.seed(s, r.user.orgID);
            return Leads.ok("subStages", Leads.counted(s, r.user, Leads.of(s, "callStatuses", r.user.orgID), "no",
                    "callStatusCode", "callStatusName"));
        });
        b.secured("UpdateUnqualifiedLeadCallStatusAPIJSON", Leads.lead(s, "customerID", (r, l) -> {
            if (!Leads.code(s, l, "callStatuses", r.get("callStatus"))) {
                return Backend.fail("Please choose a call status");
            }
            Leads.log(s, l, "CallStatusChange", "Call status changed to " + l.get("callStatus"), r.user);
            return Backend.ok("Call status updated");
        }));
        b.secured("AddUnqualifiedReminderAPIJSON", Leads.lead(s, "customerID", (r, l) -> {
            String when = Leads.followupDate(r.get("followUpDate"), r.get("followUpTime"));
            if (when.isEmpty()) {
                return Backend.fail("Please choose the follow-up date");
            }
            if (!r.get("typeOfFollowup").isEmpty() && !Leads.code(s, l, "followupTypes", r.get("typeOfFollowup"))) {
                return Backend.fail("Please choose a valid follow-up type");
            }
            l.put("nextFollowupDate", when);
            l.put("reminderBefore", r.get("reminderBefore"));
            String notes = r.get("notes").trim();
            if (!notes.isEmpty()) {
                note(s, l, r);
            }
            Leads.log(s, l, "Reminder", "Next follow-up on " + when.substring(0, 16) + (notes.isEmpty() ? "" : ": " + notes), r.user);
            JsonObject o = Backend.ok("Reminder set");
            o.addProperty("customerID", l.get("customerID"));
            return o;
        }));
        b.secured("GetUnqualifiedLeadNotesAPIJSON", Leads.lead(s, "customerID", (r, l) -> {
            JsonArray a = new JsonArray();
            for (Map<String, String> n : Leads.notes(s, l)) {
                a.add(Leads.renamed(n, "note", "notes", "date", "dateOfEntry", "user", "updatedBy"));
            }
            return Leads.ok("customerHistory", a);
        }));
        b.secured("AddUnqualifiedLeadNotesAPIJSON", Leads.lead(s, "customerID", (r, l) -> {
            if (r.get("notes").trim().isEmpty()) {
                return Backend.fail("Please enter the notes");
            }
            note(s, l, r);
            Leads.log(s, l, "Note", r.get("notes").trim(), r.user);
            return Backend.ok("Notes added");
        }));
        b.secured("CreateUnqualifiedLeadAPIJSON", r -> Leads.create(s, r.user, r.params, "no"));
        b.secured("EditUnqualifiedLeadInfoAPIJSON", Leads.lead(s, "customerID", (r, l) -> Leads.edit(s, r, l)));
        b.secured("GetUnqualifiedLeadProfileAPIJSON", Leads.lead(s, "customerID",
                (r, l) -> Leads.ok("customerProfile", Leads.profile(l))));
        b.secured("GetUnqualifiedLeadInfoForProfileDisplayAPIJSON", Leads.lead(s, "customerID",
                (r, l) -> Leads.profileDisplay(s, l)));
        b.secured("DeleteUnqualifiedLeadAPIJSON", Leads.lead(s, "customerID", (r, l) -> Leads.delete(s, r, l)));
        b.secured("UpdateUnqualifiedLeadFollowupPersonAPIJSON", Leads.lead(s, "customerID", (r, l) -> Leads.reassign(s, r, l)));
        b.secured("UpdateUnqualifiedLeadFollowupTypeAPIJSON", Leads.lead(s, "customerID", (r, l) -> Leads.followupType(s, r, l)));
        b.secured("GetUnqualifiedLeadsFollowupTypesAPIJSON", r -> Leads.lookups(s, r.user.orgID, "followupTypes"));
        b.secured("GetTagsForUnqualifiedLeadAPIJSON", r -> Leads.tags(s, r, "tags"));
        b.secured("GetUnqualifiedLeadsProductDescriptionAPIJSON", r -> Leads.tags(s, r, "products"));
        // Calls and messages started from the unqualified screens; WhatsApp also sends messageSent.
        String[] loggers = {"Call", "Call", "Called the lead", "SMS", "SMS", "Sent an SMS",
                "Whatsapp", "Whatsapp", "Sent a WhatsApp message", "Email", "Email", "Sent an e-mail"};
        for (int i = 0; i < loggers.length; i += 3) {
            String type = loggers[i + 1], text = loggers[i + 2];
            b.secured("timeline" + loggers[i] + "LoggerUnqualifiedAPIJSON", Leads.lead(s, "customerID", (r, l) -> {
                Leads.log(s, l, type, r.get("messageSent").isEmpty() ? text : text + ": " + r.get("messageSent"), r.user);
                return Backend.ok("Logged");
            }));
        }
    }

    /** The tab counts of the unqualified screens, all as strings. */
    static JsonObject allInfo(Store s, Store.User u) {
        int today = Leads.visible(s, u, due(s, 0)).size(), missed = Leads.visible(s, u, due(s, -1)).size();
        int converted = Leads.visible(s, u, l -> "yes".equals(l.get("converted")) && !"deleted".equals(l.get("state"))).size();
        return Leads.obj(Leads.map("converted", String.valueOf(converted), "todaysFollowups", String.valueOf(today),
                "missedFollowups", String.valueOf(missed), "totalPipeline", String.valueOf(s.countLeads(u, "no", "open"))),
                "converted", "todaysFollowups", "missedFollowups", "totalPipeline");
    }

    /** Open unqualified leads whose next follow-up falls today (0) or before today (-1). */
    private static Predicate<Map<String, String>> due(Store s, int when) {
        return l -> {
            String d = l.getOrDefault("nextFollowupDate", "");
            if (!Leads.open(l, "no") || !d.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
                return false;
            }
            int c = LocalDate.parse(d.substring(0, 10)).compareTo(s.today());
            return when == 0 ? c == 0 : c < 0;
        };
    }

    private static void note(Store s, Map<String, String> l, Request r) {
        s.rows("notes").add(Leads.map("orgID", l.get("orgID"), "customerID", l.get("customerID"),
                "noteID", s.nextId("note"), "note", r.get("notes").trim(),
                "date", LocalDateTime.now().format(Leads.STAMP), "user", r.user.displayName, "taskID", ""));
        l.put("notes", r.get("notes").trim());
    }
}
