package co.melderix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Follow-ups and deals of qualified leads: today's and overdue follow-ups, the calendar and the
 * follow-ups of one day, reminders and reschedules, notes, the call/SMS/WhatsApp/e-mail loggers,
 * marking deals won or lost (with a reason), the won and lost lists and their amounts, and the
 * deal stages (add at a position, rename, delete, the leads in one stage).
 *
 * A follow-up is an open qualified lead whose nextFollowupDate falls on a day; "today" and
 * "overdue" compare that day with Store.today(). Won and lost leads keep dateOfClosure
 * (yyyy-MM-dd) and, when lost, reasonForLosing. Stages keep their order in "position".
 */
final class Followups {

    private Followups() {
    }

    private static final String AMOUNT = "[0-9]+(\\.[0-9]+)?";
    private static final Comparator<Map<String, String>> BY_DATE =
            Comparator.comparing(l -> l.getOrDefault("nextFollowupDate", ""));

    /** The contact fields a repeat deal takes over: the create form's parameter, then the lead key. */
    private static final String[] CONTACT = {"custName", "customerName", "countryCode1", "countryCode1",
            "phone1", "customerPhone1", "countryCode2", "countryCode2", "phone2", "customerPhone2",
            "email", "customerEmail", "organization", "customerOrganization", "address", "address",
            "referredBy", "referredBy", "website", "website", "jobTitle", "jobTitle", "tags", "tags",
            "products", "products", "dealDescription", "dealDescription", "followUpPerson", "owner"};

    static void register(Backend b) {
        Store s = b.store;

        // Follow-up lists and the calendar.
        b.secured("GetTodaysFollowupsRecyclerViewAPIJSON", r -> Leads.page(s, r, "todaysFollowups", false, due(s, 0), BY_DATE));
        b.secured("GetTodaysFollowupsAPIJSONWithFlag", r -> {
            JsonObject o = Leads.page(s, r, "todaysFollowups", false, due(s, 0), BY_DATE);
            for (com.google.gson.JsonElement e : o.getAsJsonArray("todaysFollowups")) {
                // the offline copy compares the day alone; a lead due today is not followed up yet
                JsonObject row = e.getAsJsonObject();
                row.addProperty("nextFollowupDate", row.get("nextFollowupDate").getAsString().substring(0, 10));
                row.addProperty("followupDoneFlag", "NO");
            }
            return o;
        });
        b.secured("GetMissedFollowupsForRecyclerViewAPIJSON", r -> Leads.page(s, r, "missedFollowups", false, due(s, -1), BY_DATE));
        b.secured("GetDateBasedFollowupsForRecyclerViewAPIJSON", r -> {
            LocalDate day = Tasks.date(r.get("date"));
            if (day == null) {
                return Backend.fail("Please choose a valid date");
            }
            JsonObject o = Leads.page(s, r, "followups", false, on(day), BY_DATE);
            o.add("result", o.get("totalLeads"));
            return o;
        });
        b.secured("UserCalendarAPIJSON", r -> {
            YearMonth month;
            try {
                month = YearMonth.of(Integer.parseInt(r.get("year")), Integer.parseInt(r.get("month")));
            } catch (RuntimeException e) {
                return Backend.fail("Please choose a valid month");
            }
            JsonArray days = new JsonArray();
            for (int d = 1; d <= month.lengthOfMonth(); d++) {
                JsonObject day = new JsonObject();
                day.addProperty(month.atDay(d).toString(), String.valueOf(Leads.visible(s, r.user, on(month.atDay(d))).size()));
                days.add(day);
            }
            return Leads.ok("calendarForMonth", days);
        });

        // Reminders, reschedules, won and lost.
        b.secured("AddReminderAPIJSON", Leads.lead(s, "customerID", (r, l) -> reschedule(s, r, l, "followupPerson", "dealStage")));
        b.secured("SetReminderForDealAPIJSON", Leads.lead(s, "customerID", (r, l) -> reschedule(s, r, l, "", "")));
        b.secured("UpdateFollowupAPIJSON", Leads.lead(s, "customerID", (r, l) -> {
            String status = r.get("Status").trim().toUpperCase();
            return status.equals("OPEN") ? reschedule(s, r, l, "followUpPerson", "subStatusOfDeal")
                    : status.equals("WON") || status.equals("LOST") ? close(s, r, l, status.toLowerCase())
                    : Backend.fail("Please choose the status of the deal");
        }));
        b.secured("GetRemindMeTimesAPIJSON", r -> Leads.lookups(s, r.user.orgID, "reminderTimes"));
        b.secured("GetReasonsForLosingAPIJSON", r -> {
            Leads.seed(s, r.user.orgID);
            JsonObject reasons = new JsonObject();
            for (Map<String, String> m : Leads.of(s, "reasons", r.user.orgID)) {
                reasons.addProperty(m.get("reasonID"), m.get("reason"));
            }
            JsonObject o = Backend.ok("Success");
            o.add("reasonForLosing", reasons);
            return o;
        });

        // Notes and the loggers of calls and messages.
        b.secured("AddNotesAPIJSON", Leads.lead(s, "customerID", (r, l) -> {
            if (r.get("notes").trim().isEmpty()) {
                return Backend.fail("Please enter the notes");
            }
            note(s, r, l);
            Leads.log(s, l, "Note", r.get("notes").trim(), r.user);
            return Backend.ok("Notes added");
        }));
        b.secured("GetNotesAPIJSON", Leads.lead(s, "customerID", (r, l) -> {
            JsonArray a = new JsonArray();
            for (Map<String, String> n : Leads.notes(s, l)) {
                a.add(Leads.renamed(n, "note", "notes", "date", "dateOfEntry", "user", "updatedBy"));
            }
            return Leads.ok("customerHistory", a);
        }));
        String[] loggers = {"Call", "Called the lead", "SMS", "Sent an SMS", "Whatsapp", "Sent a WhatsApp message",
                "Email", "Sent an e-mail"};
        for (int i = 0; i < loggers.length; i += 2) {
            String type = loggers[i], text = loggers[i + 1];
            b.secured("timeline" + type + "LoggerAPIJSON", Leads.lead(s, "customerID", (r, l) -> {
                Leads.log(s, l, type, r.get("messageSent").isEmpty() ? text : text + ": " + r.get("messageSent"), r.user);
                return Backend.ok("Logged");
            }));
        }

        // Won and lost deals.
        b.secured("GetWonDealsAPIJSON", r -> closed(s, r.user, "won", "wonLeads", "totalWonLeads", "totalWonAmount"));
        b.secured("GetLostDealsAPIJSON", r -> closed(s, r.user, "lost", "lostLeads", "totalLostLeads", "totalLostAmount"));
        b.secured("EditDealAmountAPIJSON", Leads.lead(s, "customerID", (r, l) -> {
            if (!r.get("dealStatus").equalsIgnoreCase(l.get("state"))) {
                return Backend.fail("This deal is not among the " + r.get("dealStatus") + " deals");
            }
            String amount = r.get("dealAmount").trim();
            if (!amount.matches(AMOUNT)) {
                return Backend.fail("Please enter a valid deal amount");
            }
            l.put("dealAmount", amount);
            Leads.log(s, l, "Edit", "Deal amount changed to " + amount, r.user);
            return Backend.ok("Success");
        }));

        // Deal stages.
        b.secured("AddDealStageAPIJSON", r -> {
            String name = r.get("dealStageName").trim();
            List<Map<String, String>> stages = stages(s, r.user.orgID);
            if (name.isEmpty()) {
                return Backend.fail("Please enter the deal stage name");
            }
            if (named(stages, name, null)) {
                return Backend.fail("The deal stage " + name + " already exists");
            }
            int at = "YES".equalsIgnoreCase(r.get("firstDealStage")) ? 0 : stages.size();
            if ("YES".equalsIgnoreCase(r.get("dealStageBefore"))) {
                at = stages.indexOf(stage(s, r.user.orgID, r.get("dealStageBeforeID")));
                if (at < 0) {
                    return Backend.fail("Please choose the deal stage to add it before");
                }
            }
            Map<String, String> m = Leads.map("orgID", r.user.orgID, "subStageCode", s.nextId("stage"), "subStageName", name);
            s.rows("stages").add(m);
            stages.add(at, m);
            number(stages);
            return Backend.ok("Success");
        });
        b.secured("EditDealStageNameAPIJSON", r -> {
            Map<String, String> m = stage(s, r.user.orgID, r.get("dealStageID"));
            String name = r.get("dealStageName").trim();
            if (m == null) {
                return Backend.fail("This deal stage was not found");
            }
            if (name.isEmpty()) {
                return Backend.fail("Please enter the deal stage name");
            }
            if (named(stages(s, r.user.orgID), name, m)) {
                return Backend.fail("The deal stage " + name + " already exists");
            }
            m.put("subStageName", name);
            for (Map<String, String> l : Leads.of(s, "leads", r.user.orgID)) {
                if (m.get("subStageCode").equals(l.get("subStageCode"))) {
                    l.put("subStatus", name);
                }
            }
            return Backend.ok("Deal stage renamed");
        });
        b.secured("DeleteDealStageAPIJSON", r -> {
            Map<String, String> m = stage(s, r.user.orgID, r.get("dealStageID"));
            if (m == null) {
                return Backend.fail("This deal stage was not found");
            }
            for (Map<String, String> l : Leads.of(s, "leads", r.user.orgID)) {
                if ("open".equals(l.get("state")) && m.get("subStageCode").equals(l.get("subStageCode"))) {
                    return Backend.fail("Only a deal stage without open deals can be deleted");
                }
            }
            s.rows("stages").remove(m);
            number(stages(s, r.user.orgID));
            return Backend.ok("Deal stage deleted");
        });
        b.secured("GetCustomerDealStageWiseAPIJSON", r -> {
            List<Map<String, String>> leads = Leads.visible(s, r.user,
                    l -> Leads.open(l, "yes") && r.get("subStageCode").equals(l.get("subStageCode")));
            leads.sort(BY_DATE);
            return Leads.ok("allLeads", Leads.rows(leads));
        });
    }

    /** Open qualified leads due before today (-1) or today (0). */
    private static Predicate<Map<String, String>> due(Store s, int sign) {
        return l -> {
            LocalDate d = day(l);
            return d != null && Leads.open(l, "yes") && Integer.signum(d.compareTo(s.today())) == sign;
        };
    }

    /** Open qualified leads due on this day. */
    private static Predicate<Map<String, String>> on(LocalDate day) {
        return l -> Leads.open(l, "yes") && day.equals(day(l));
    }

    private static LocalDate day(Map<String, String> l) {
        String d = l.getOrDefault("nextFollowupDate", "");
        return d.length() >= 10 ? Tasks.date(d.substring(0, 10)) : null;
    }

    /**
     * Sets the next follow-up (followUpDate, followUpTime) and whatever else the request names:
     * the person and stage under the given parameter names ("" where the screen sends none), the
     * follow-up type, reminder time, deal amount and notes. The lead changes only if all are valid.
     */
    private static JsonObject reschedule(Store s, Request r, Map<String, String> l, String personKey, String stageKey) {
        String when = Leads.followupDate(r.get("followUpDate"), r.get("followUpTime"));
        if (when.isEmpty()) {
            return Backend.fail("Please choose the follow-up date");
        }
        Map<String, String> next = new HashMap<>(l);
        String person = r.get(personKey);
        Store.User u = person.equalsIgnoreCase("Self") ? r.user : s.userByName(person);
        if (!person.isEmpty()) {
            if (u == null || !u.orgID.equals(r.user.orgID) || !u.enabled) {
                return Backend.fail("Please choose a valid follow-up person");
            }
            next.put("owner", u.userName);
            next.put("followupPerson", u.displayName);
            next.put("outletID", u.outletID);
        }
        if (!r.get(stageKey).isEmpty() && !Leads.code(s, next, "stages", r.get(stageKey))) {
            return Backend.fail("Please choose a valid deal stage");
        }
        if (!r.get("typeOfFollowup").isEmpty() && !Leads.code(s, next, "followupTypes", r.get("typeOfFollowup"))) {
            return Backend.fail("Please choose a valid follow-up type");
        }
        if (!r.get("dealAmount").isEmpty()) {
            if (!r.get("dealAmount").trim().matches(AMOUNT)) {
                return Backend.fail("Please enter a valid deal amount");
            }
            next.put("dealAmount", r.get("dealAmount").trim());
        }
        if (r.params.containsKey("reminderBefore")) {
            next.put("reminderBefore", r.get("reminderBefore"));
        }
        next.put("nextFollowupDate", when);
        l.putAll(next);
        String notes = r.get("notes").trim();
        if (!notes.isEmpty()) {
            note(s, r, l);
        }
        Leads.log(s, l, "Reminder", "Next follow-up on " + when.substring(0, 16) + (notes.isEmpty() ? "" : ": " + notes), r.user);
        return done(l, "Next follow-up set");
    }

    /** Marks the deal won or lost with its amount, date of closure and (lost) reason; a repeat deal opens a new one. */
    private static JsonObject close(Store s, Request r, Map<String, String> l, String state) {
        String amount = r.get("dealAmount").trim(), reason = r.get("reasonForLosing").trim();
        if (!amount.matches(AMOUNT)) {
            return Backend.fail("Please enter a valid deal amount");
        }
        if (state.equals("lost") && reason.isEmpty()) {
            return Backend.fail("Please choose a reason for losing the deal");
        }
        LocalDate closed = r.get("dateOfClosure").isEmpty() ? s.today() : Tasks.date(r.get("dateOfClosure"));
        if (closed == null) {
            return Backend.fail("Please choose a valid date of closure");
        }
        boolean repeat = "yes".equalsIgnoreCase(r.get("repeatDealExpectedFlag"));
        LocalDate again = Tasks.date(r.get("createNewDealOnFutureDate"));
        if (repeat && again == null) {
            return Backend.fail("Please choose the date of the new deal");
        }
        l.put("state", state);
        l.put("dealAmount", amount);
        l.put("dateOfClosure", closed.toString());
        l.put("reasonForLosing", state.equals("lost") ? reason : "");
        if (!r.get("notes").trim().isEmpty()) {
            note(s, r, l);
        }
        Leads.log(s, l, state.equals("won") ? "Won" : "Lost", "Deal " + state + " for " + amount
                + (reason.isEmpty() || state.equals("won") ? "" : ": " + reason), r.user);
        if (repeat) {
            Map<String, String> p = new HashMap<>();
            for (int i = 0; i < CONTACT.length; i += 2) {
                p.put(CONTACT[i], l.getOrDefault(CONTACT[i + 1], ""));
            }
            p.put("nextFollowupDate", again.toString());
            Leads.create(s, r.user, p, "yes");
        }
        return done(l, state.equals("won") ? "Deal won" : "Deal lost");
    }

    private static JsonObject done(Map<String, String> l, String message) {
        JsonObject o = Backend.ok(message);
        for (String k : new String[]{"customerID", "followupID", "visitID"}) {
            o.addProperty(k, l.getOrDefault(k, ""));
        }
        return o;
    }

    /** Stores the request's notes (and taskID) on the lead. */
    private static void note(Store s, Request r, Map<String, String> l) {
        s.rows("notes").add(Leads.map("orgID", l.get("orgID"), "customerID", l.get("customerID"),
                "noteID", s.nextId("note"), "note", r.get("notes").trim(),
                "date", LocalDateTime.now().format(Leads.STAMP), "user", r.user.displayName, "taskID", r.get("taskID")));
        l.put("notes", r.get("notes").trim());
    }

    /** The won or lost list with its count and amount. */
    private static JsonObject closed(Store s, Store.User u, String state, String key, String total, String amount) {
        List<Map<String, String>> leads = Leads.visible(s, u, l -> "yes".equals(l.get("qualified")) && state.equals(l.get("state")));
        leads.sort(Comparator.comparing((Map<String, String> l) -> l.getOrDefault("dateOfClosure", "")).reversed());
        double sum = 0;
        for (Map<String, String> l : leads) {
            sum += Leads.num(l.get("dealAmount"));
        }
        JsonObject o = Leads.ok(key, Leads.rows(leads));
        o.addProperty(total, String.valueOf(leads.size()));
        o.addProperty(amount, Leads.amount(sum));
        o.add("allInfo", s.allInfo(u));
        return o;
    }

    /** The org's stages in order. */
    private static List<Map<String, String>> stages(Store s, String orgID) {
        Leads.seed(s, orgID);
        List<Map<String, String>> st = new ArrayList<>(Leads.of(s, "stages", orgID));
        st.sort(Comparator.comparingDouble(m -> Leads.num(m.get("position"))));
        return st;
    }

    private static Map<String, String> stage(Store s, String orgID, String code) {
        for (Map<String, String> m : stages(s, orgID)) {
            if (m.get("subStageCode").equals(code)) {
                return m;
            }
        }
        return null;
    }

    /** Whether another stage than except already has this name. */
    private static boolean named(List<Map<String, String>> stages, String name, Map<String, String> except) {
        for (Map<String, String> m : stages) {
            if (m != except && m.get("subStageName").equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private static void number(List<Map<String, String>> stages) {
        for (int i = 0; i < stages.size(); i++) {
            stages.get(i).put("position", String.valueOf(i + 1));
        }
    }
}
