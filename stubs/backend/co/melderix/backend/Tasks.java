package co.melderix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tasks: the task dashboard, the eight task lists, create (with the lead autocomplete), details,
 * edits, complete, reassign, delete and task notes. Also registers the other groups of this area
 * (Estimates, Team, Settings) and holds the small helpers they share.
 *
 * tasks: orgID, taskID, customerID ("" without a lead), notes, priority, dueDate (yyyy-MM-dd),
 *   dueTime (hh:mm AM), due (yyyy-MM-dd HH:mm, for sorting), createdOn (yyyy-MM-dd HH:mm:ss),
 *   createdBy and assignedTo (userNames), status ("Open" or "Completed"), completedOn.
 * Task notes go to the shared notes table with their taskID.
 */
final class Tasks {

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter SHOW = DateTimeFormatter.ofPattern("dd MMM yyyy hh:mm a", Locale.ENGLISH);
    static final DateTimeFormatter HOURS = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2})\\s*([AaPp][Mm])?");

    /** The count keys of the dashboard, in screenNum order 1 to 8. */
    private static final String[] COUNTS = {"myTodaysTasks", "myTasksOpen", "myTasksOpenOverdue", "myTasksCompleted",
            "othersTodaysTasks", "othersTasksOpen", "othersTasksOpenOverdue", "othersTasksCompleted"};
    /** The list endpoint of each screenNum 1 to 8, with the array name its other callers read. */
    private static final String[][] LISTS = {{"GetTodaysTasksAPIJSON"}, {"GetMyTasksAPIJSON"},
            {"GetOverdueTasksAPIJSON"}, {"GetMyCompletedTasksAPIJSON", "myCompletedTasks"},
            {"GetTeamsTodaysTasksAPIJSON"}, {"GetTasksAssignedToOthersAPIJSON", "tasksAssignedToOthers"},
            {"GetTeamsOverdueTasksAPIJSON"}, {"GetTasksAssignedToOthersCompletedAPIJSON"}};

    private Tasks() {
    }

    static void register(Backend b) {
        Store s = b.store;
        Estimates.register(b);
        Team.register(b);
        Settings.register(b);

        b.secured("GetTaskDashboardAPIJSON", r -> {
            JsonObject counts = new JsonObject();
            for (int i = 0; i < COUNTS.length; i++) {
                counts.addProperty(COUNTS[i], String.valueOf(list(s, r.user, i + 1).size()));
            }
            JsonObject o = Backend.ok("Success");
            o.add("tasksDashboardArray", counts);
            return o;
        });

        for (int i = 0; i < LISTS.length; i++) {
            final int screen = i + 1;
            final String[] names = LISTS[i];
            b.secured(names[0], r -> {
                JsonArray rows = new JsonArray();
                for (Map<String, String> t : list(s, r.user, screen)) {
                    rows.add(json(s, t, rows.size() + 1));
                }
                JsonObject o = Backend.ok("Success");
                o.add("myTasks", rows);
                if (names.length > 1) {
                    o.add(names[1], rows);
                }
                o.add("allInfo", allInfo(s, r.user));
                return o;
            });
        }

        // The leads a task can be about, by name: searchResults holds one array of matches.
        b.secured("GetCustomerForTaskAPIJSON", r -> {
            String term = r.get("searchTerm").trim().toLowerCase();
            JsonArray matches = new JsonArray();
            for (Map<String, String> lead : s.visibleLeads(r.user)) {
                if (!"deleted".equals(lead.get("state"))
                        && lead.getOrDefault("customerName", "").toLowerCase().contains(term)) {
                    JsonObject m = new JsonObject();
                    m.addProperty("customerID", lead.get("customerID"));
                    m.addProperty("customerName", lead.get("customerName"));
                    matches.add(m);
                }
            }
            JsonArray results = new JsonArray();
            results.add(matches);
            JsonObject o = Backend.ok("Success");
            o.add("searchResults", results);
            return o;
        });

        b.secured("CreateTaskAPIJSON", r -> {
            String notes = r.get("notes").trim();
            LocalDate date = date(r.get("targetDate"));
            LocalTime time = time(r.get("targetTime"));
            if (notes.isEmpty()) {
                return Backend.fail("Description should not be empty");
            }
            if (date == null || time == null) {
                return Backend.fail("Please choose the date and time");
            }
            Store.User to = "self".equals(r.get("assignedTo")) ? r.user : Team.user(s, r.user.orgID, r.get("assignedTo"));
            if (to == null || !to.enabled) {
                return Backend.fail("Please choose a user to assign this task");
            }
            String customerID = r.get("customerID").trim();
            if (!customerID.isEmpty() && lead(s, r.user.orgID, customerID) == null) {
                return Backend.fail("No such lead");
            }
            Map<String, String> t = row("orgID", r.user.orgID, "taskID", s.nextId("task"), "customerID", customerID,
                    "notes", notes, "priority", r.get("priority"), "createdOn", now(s), "createdBy", r.user.userName,
                    "assignedTo", to.userName, "status", "Open", "completedOn", "");
            due(t, date, time);
            s.rows("tasks").add(t);
            return Backend.ok("Task created successfully");
        });

        b.secured("GetTaskDetailsAPIJSON", r -> {
            Map<String, String> t = task(s, r);
            if (t == null) {
                return noTask();
            }
            Map<String, String> lead = lead(s, t.get("orgID"), t.get("customerID"));
            JsonObject d = new JsonObject();
            d.addProperty("description", t.get("notes"));
            d.addProperty("priority", t.get("priority"));
            d.addProperty("status", t.get("status"));
            d.addProperty("dueDateTime", t.get("dueDate") + " " + t.get("dueTime"));
            d.addProperty("dateTimeOfCreation", show(t.get("createdOn")));
            d.addProperty("createdBy", t.get("createdBy"));
            d.addProperty("assignedTo", t.get("assignedTo"));
            d.addProperty("completedOn", show(t.get("completedOn")));
            d.addProperty("customerName", lead == null ? "" : lead.getOrDefault("customerName", ""));
            d.addProperty("customerPhone", lead == null ? "" : lead.getOrDefault("customerPhone1", ""));
            d.addProperty("countryCode1", lead == null ? "" : lead.getOrDefault("countryCode1", ""));
            d.addProperty("customerEmail", lead == null ? "" : lead.getOrDefault("customerEmail", ""));
            JsonObject o = Backend.ok("Success");
            o.add("taskDetails", d);
            return o;
        });

        b.secured("EditTaskDescriptionAPIJSON", r -> {
            Map<String, String> t = task(s, r);
            if (t == null) {
                return noTask();
            }
            if (r.get("notes").trim().isEmpty()) {
                return Backend.fail("Description should not be empty");
            }
            t.put("notes", r.get("notes").trim());
            return Backend.ok("Task description updated");
        });

        b.secured("UpdateTaskTargetDateAPIJSON", r -> {
            Map<String, String> t = task(s, r);
            LocalDate date = date(r.get("targetDate"));
            LocalTime time = time(r.get("targetTime"));
            if (t == null) {
                return noTask();
            }
            if (date == null || time == null) {
                return Backend.fail("Please choose the date and time");
            }
            due(t, date, time);
            return Backend.ok("Task due date updated");
        });

        b.secured("SetTaskToCompletedAPIJSON", r -> {
            Map<String, String> t = task(s, r);
            if (t == null) {
                return noTask();
            }
            if ("Completed".equals(t.get("status"))) {
                return Backend.fail("The task is already completed");
            }
            t.put("status", "Completed");
            t.put("completedOn", now(s));
            return Backend.ok("Task completed");
        });

        b.secured("ReassignTaskToAnotherUserAPIJSON", r -> {
            Map<String, String> t = task(s, r);
            Store.User to = Team.user(s, r.user.orgID, r.get("reAssignedTo"));
            if (t == null) {
                return noTask();
            }
            if (to == null || !to.enabled) {
                return Backend.fail("Please select a user to assign this task");
            }
            t.put("assignedTo", to.userName);
            return Backend.ok("Task reassigned to " + to.displayName);
        });

        b.secured("DeleteTaskAPIJSON", r -> {
            Map<String, String> t = task(s, r);
            if (t == null) {
                return noTask();
            }
            s.rows("tasks").remove(t);
            return Backend.ok("Task deleted");
        });

        b.secured("AddTaskNotesAPIJSON", r -> {
            Map<String, String> t = task(s, r);
            if (t == null) {
                return noTask();
            }
            if (r.get("notes").trim().isEmpty()) {
                return Backend.fail("Please enter the notes");
            }
            s.rows("notes").add(row("orgID", t.get("orgID"), "customerID", t.get("customerID"), "noteID", s.nextId("note"),
                    "note", r.get("notes").trim(), "date", now(s), "user", r.user.displayName, "taskID", t.get("taskID")));
            return Backend.ok("Notes added");
        });

        b.secured("GetTaskNotesAPIJSON", r -> {
            Map<String, String> t = task(s, r);
            if (t == null) {
                return noTask();
            }
            JsonArray history = new JsonArray();
            for (Map<String, String> n : s.rows("notes")) {
                if (t.get("orgID").equals(n.get("orgID")) && t.get("taskID").equals(n.get("taskID"))) {
                    JsonObject h = new JsonObject();
                    h.addProperty("notes", n.get("note"));
                    h.addProperty("dateOfEntry", show(n.get("date")));
                    h.addProperty("createdBy", n.get("user"));
                    history.add(h);
                }
            }
            JsonArray newestFirst = new JsonArray();
            for (int i = history.size() - 1; i >= 0; i--) {
                newestFirst.add(history.get(i));
            }
            JsonObject o = Backend.ok("Success");
            o.add("taskHistory", newestFirst);
            return o;
        });
    }

    /**
     * The tasks of one list screen (1 to 8): 1-4 are the caller's own (assigned to them), 5-8 the
     * team's (visible to them and assigned to someone else); within each, due today, open, overdue
     * (due before today) and completed. Sorted by due date and time.
     */
    static List<Map<String, String>> list(Store s, Store.User u, int screen) {
        boolean mine = screen <= 4;
        int kind = (screen - 1) % 4;
        String today = s.today().toString();
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> t : s.rows("tasks")) {
            if (!visible(s, u, t) || mine != u.userName.equals(t.get("assignedTo"))) {
                continue;
            }
            int c = t.get("dueDate").compareTo(today);
            boolean open = "Open".equals(t.get("status"));
            if (kind == 3 ? !open : open && (kind == 1 || kind == 0 && c == 0 || kind == 2 && c < 0)) {
                out.add(t);
            }
        }
        out.sort(Comparator.comparing(t -> t.get("due")));
        return out;
    }

    /** A task is seen by its assignee and creator, the org's admins, and the managers of the assignee's branch. */
    private static boolean visible(Store s, Store.User u, Map<String, String> t) {
        if (!u.orgID.equals(t.get("orgID"))) {
            return false;
        }
        if (u.userName.equals(t.get("assignedTo")) || u.userName.equals(t.get("createdBy")) || "1".equals(u.privilegeID)) {
            return true;
        }
        Store.User to = s.userByName(t.get("assignedTo"));
        return "2".equals(u.privilegeID) && to != null && u.outletID.equals(to.outletID);
    }

    /** The visible task named by the request's taskID, or null. */
    private static Map<String, String> task(Store s, Request r) {
        for (Map<String, String> t : s.rows("tasks")) {
            if (t.get("taskID").equals(r.get("taskID")) && visible(s, r.user, t)) {
                return t;
            }
        }
        return null;
    }

    private static JsonObject noTask() {
        return Backend.fail("No such task");
    }

    private static void due(Map<String, String> t, LocalDate date, LocalTime time) {
        t.put("dueDate", date.toString());
        t.put("dueTime", time.format(HOURS));
        t.put("due", date + " " + time);
    }

    /** One row of a task list. */
    private static JsonObject json(Store s, Map<String, String> t, int slNo) {
        Map<String, String> lead = lead(s, t.get("orgID"), t.get("customerID"));
        JsonObject o = new JsonObject();
        o.addProperty("slNo", String.valueOf(slNo));
        o.addProperty("taskID", t.get("taskID"));
        o.addProperty("customerID", t.get("customerID"));
        for (String key : new String[]{"customerName", "customerPhone1", "customerPhone2", "customerEmail"}) {
            o.addProperty(key, lead == null ? "" : lead.getOrDefault(key, ""));
        }
        o.addProperty("notes", t.get("notes"));
        o.addProperty("priority", t.get("priority"));
        o.addProperty("status", t.get("status"));
        o.addProperty("createdOn", show(t.get("createdOn")));
        o.addProperty("assignedOn", show(t.get("createdOn")));
        o.addProperty("completeBy", t.get("dueDate") + " " + t.get("dueTime"));
        o.addProperty("completedOn", show(t.get("completedOn")));
        o.addProperty("createdBy", t.get("createdBy"));
        o.addProperty("assignedBy", t.get("createdBy"));
        o.addProperty("assignedTo", t.get("assignedTo"));
        return o;
    }

    /** The tab counts plus "tasks", the caller's open tasks. */
    static JsonObject allInfo(Store s, Store.User u) {
        JsonObject o = s.allInfo(u);
        o.addProperty("tasks", String.valueOf(list(s, u, 2).size()));
        return o;
    }

    // ---- helpers shared by Tasks, Estimates, Team and Settings ----

    static Map<String, String> row(String... keysAndValues) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /** The org's lead with this customerID, or null. */
    static Map<String, String> lead(Store s, String orgID, String customerID) {
        for (Map<String, String> lead : s.rows("leads")) {
            if (orgID.equals(lead.get("orgID")) && customerID.equals(lead.get("customerID"))) {
                return lead;
            }
        }
        return null;
    }

    /** The settings row of an org (userName "") or of one user in it, created empty on first use. */
    static Map<String, String> settings(Store s, String orgID, String userName) {
        for (Map<String, String> m : s.rows("settings")) {
            if (orgID.equals(m.get("orgID")) && userName.equals(m.get("userName"))) {
                return m;
            }
        }
        Map<String, String> m = row("orgID", orgID, "userName", userName);
        s.rows("settings").add(m);
        return m;
    }

    /** The org's currency, USD until Settings saves one (as the lead lists show it). */
    static String currency(Store s, String orgID) {
        String c = settings(s, orgID, "").getOrDefault("currency", "");
        return c.isEmpty() ? "USD" : c;
    }

    static String now(Store s) {
        return LocalDateTime.of(s.today(), LocalTime.now()).format(STAMP);
    }

    /** A stored yyyy-MM-dd HH:mm:ss stamp for display, "" for "". */
    static String show(String stamp) {
        return stamp.isEmpty() ? "" : LocalDateTime.parse(stamp, STAMP).format(SHOW);
    }

    /** A yyyy-MM-dd date, or null. */
    static LocalDate date(String s) {
        try {
            return LocalDate.parse(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A time as the app's pickers write it ("02:05 PM", "02:05PM", "00:10 AM", "14:05"), or null. */
    static LocalTime time(String s) {
        Matcher m = TIME.matcher(s.trim());
        if (!m.matches()) {
            return null;
        }
        int h = Integer.parseInt(m.group(1));
        int min = Integer.parseInt(m.group(2));
        if (m.group(3) != null) {
            h = h % 12 + (m.group(3).equalsIgnoreCase("PM") ? 12 : 0);
        }
        return h < 24 && min < 60 ? LocalTime.of(h, min) : null;
    }
}
