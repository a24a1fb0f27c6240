package co.melderix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Settings: the profile and regional settings, the revenue dashboard and its monthly target,
 * message templates, feedback, the e-mailed report, the install referrer, the call tracker's
 * latest release and the device token.
 *
 * settings (see Tasks.settings): the org's row (userName "") holds currency; a user's row holds
 *   monthlySalesTarget, userSettingsDone ("yes" once the profile is saved), deviceToken, referrer.
 * templates: orgID, templateID, kind ("text" or "email"), templateName, textMessage, emailSubject,
 *   emailMessage, user.
 * feedback: orgID, userName, feedback, date. releases: app, latestVersion, file (under the base URL).
 */
final class Settings {

    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MMM-yyyy", Locale.ENGLISH);

    private Settings() {
    }

    static void register(Backend b) {
        Store s = b.store;
        // The call tracker's current release; its file lies under the base URL.
        s.rows("releases").add(Tasks.row("app", "callTracker", "latestVersion", "1.0", "file", "CallTracker.apk"));

        b.secured("GetSettingsAPIJSON", r -> {
            Store.Org org = s.orgs.get(r.user.orgID);
            JsonObject settings = new JsonObject();
            settings.addProperty("name", r.user.displayName);
            settings.addProperty("email", r.user.email);
            settings.addProperty("mobileNumber", r.user.phone);
            settings.addProperty("monthlySalesTarget", Tasks.settings(s, org.orgID, r.user.userName).getOrDefault("monthlySalesTarget", ""));
            settings.addProperty("currency", Tasks.currency(s, org.orgID));
            settings.addProperty("country", org.country);
            settings.addProperty("orgName", org.name);
            JsonObject o = Backend.ok("Success");
            o.add("userSettings", settings);
            return o;
        });

        // The user's own fields; the org's name, country and currency are an admin's to change.
        b.secured("SetSettingsAPIJSON", r -> {
            Store.User sameEmail = s.userByEmail(r.get("email"));
            if (r.get("name").trim().isEmpty() || r.get("email").trim().isEmpty()) {
                return Backend.fail("Please enter your name and email");
            }
            if (sameEmail != null && sameEmail != r.user) {
                return Backend.fail("The email " + r.get("email").trim() + " is already registered");
            }
            if (amount(r.get("monthlySalesTarget")) < 0) {
                return Backend.fail("Please enter a valid monthly sales target");
            }
            r.user.displayName = r.get("name").trim();
            r.user.email = r.get("email").trim();
            r.user.phone = r.get("mobileNumber").trim();
            Map<String, String> mine = Tasks.settings(s, r.user.orgID, r.user.userName);
            mine.put("monthlySalesTarget", r.get("monthlySalesTarget").trim());
            mine.put("userSettingsDone", "yes");
            if ("1".equals(r.user.privilegeID)) {
                Store.Org org = s.orgs.get(r.user.orgID);
                org.name = r.get("orgName").trim();
                org.country = r.get("country").trim();
                Tasks.settings(s, org.orgID, "").put("currency", r.get("currency").trim());
            }
            return Backend.ok("Settings saved");
        });

        b.secured("EditSalesTargetAPIJSON", r -> {
            if (amount(r.get("monthlySalesTarget")) <= 0) {
                return Backend.fail("Please enter a valid monthly sales target");
            }
            Tasks.settings(s, r.user.orgID, r.user.userName).put("monthlySalesTarget", r.get("monthlySalesTarget").trim());
            return Backend.ok("Monthly target saved");
        });

        // The revenue dashboard (a JSON POST): this month's won deals against the target, and the
        // three months before it.
        b.secured("GetDashboardDataForMonthsAPIJSON", r -> {
            deviceToken(s, r);
            Map<String, String> mine = Tasks.settings(s, r.user.orgID, r.user.userName);
            YearMonth month = YearMonth.from(s.today());
            JsonArray previous = new JsonArray();
            for (int i = 3; i >= 1; i--) {
                previous.add(closure(s, r.user, month.minusMonths(i)));
            }
            JsonObject o = Backend.ok("Success");
            o.addProperty("userSettingsDone", mine.getOrDefault("userSettingsDone", "no"));
            o.add("currentMonthClosure", closure(s, r.user, month));
            o.add("previousMonthsClosure", previous);
            o.add("allInfo", Tasks.allInfo(s, r.user));
            return o;
        });

        // The subscription details the main screens refresh (a JSON POST).
        b.secured("GetDashboardDataAPIJSON", r -> {
            deviceToken(s, r);
            JsonObject o = Backend.ok("Success");
            o.addProperty("subscriptionExpiryDate", s.orgs.get(r.user.orgID).subscriptionExpiryDate());
            o.addProperty("payNow", b.url() + "PayNow.php?orgID=" + r.user.orgID);
            o.addProperty("referralURL", b.url() + "Referral.php?referredBy="
                    + URLEncoder.encode(r.user.userName, StandardCharsets.UTF_8));
            return o;
        });

        for (String kind : new String[]{"Text", "Email"}) {
            b.secured("Get" + kind + "TemplatesAPIJSON", r -> {
                // Asked for a lead (customerID), the messages greet it: "[Name]" becomes its name.
                Map<String, String> lead = r.get("customerID").isEmpty() ? null : Leads.find(s, r.user, r.get("customerID"));
                JsonArray templates = new JsonArray();
                for (Map<String, String> t : s.rows("templates")) {
                    if (t.get("orgID").equals(r.user.orgID) && t.get("kind").equalsIgnoreCase(kind)) {
                        JsonObject j = new JsonObject();
                        j.addProperty("templateID", t.get("templateID"));
                        j.addProperty("serialNumber", String.valueOf(templates.size() + 1));
                        for (String key : kind.equals("Text") ? new String[]{"templateName", "textMessage"}
                                : new String[]{"templateName", "emailSubject", "emailMessage"}) {
                            j.addProperty(key, lead == null || key.equals("templateName") ? t.get(key)
                                    : t.get(key).replace("[Name]", lead.get("customerName")));
                        }
                        templates.add(j);
                    }
                }
                JsonObject o = Backend.ok("Success");
                o.add("templates", templates);
                return o;
            });

            b.secured("Create" + kind + "TemplateAPIJSON", r -> {
                String message = kind.equals("Text") ? r.get("textMessage") : r.get("emailMessage");
                if (r.get("templateName").trim().isEmpty() || message.trim().isEmpty()
                        || kind.equals("Email") && r.get("emailSubject").trim().isEmpty()) {
                    return Backend.fail("Please enter the template's name and message");
                }
                s.rows("templates").add(Tasks.row("orgID", r.user.orgID, "templateID", s.nextId("template"),
                        "kind", kind.toLowerCase(), "templateName", r.get("templateName").trim(),
                        "textMessage", r.get("textMessage"), "emailSubject", r.get("emailSubject").trim(),
                        "emailMessage", r.get("emailMessage"), "user", r.user.userName));
                return Backend.ok("Template created");
            });

            b.secured("Delete" + kind + "TemplateAPIJSON", r -> {
                if (!"1".equals(r.user.privilegeID)) {
                    return Backend.fail("Only an admin can delete templates");
                }
                for (Map<String, String> t : s.rows("templates")) {
                    if (t.get("orgID").equals(r.user.orgID) && t.get("kind").equalsIgnoreCase(kind)
                            && t.get("templateID").equals(r.get("templateID"))) {
                        s.rows("templates").remove(t);
                        return Backend.ok("Template deleted");
                    }
                }
                return Backend.fail("No such template");
            });
        }

        b.secured("SendFeedbackAPIJSON", r -> {
            if (r.get("feedback").trim().isEmpty()) {
                return Backend.fail("Please enter your feedback");
            }
            s.rows("feedback").add(Tasks.row("orgID", r.user.orgID, "userName", r.user.userName,
                    "feedback", r.get("feedback").trim(), "date", Tasks.now(s)));
            return Backend.ok("Thanks for the feedback");
        });

        // Mails each address a summary of the caller's leads, follow-ups and tasks in the date range.
        b.secured("SendReportAPIJSON", r -> {
            LocalDate from = Tasks.date(r.get("fromDate"));
            LocalDate to = Tasks.date(r.get("toDate"));
            if (from == null || to == null || from.isAfter(to)) {
                return Backend.fail("Please choose a From Date on or before the To Date");
            }
            String[] emails = r.get("emailID").split(",");
            for (String email : emails) {
                if (!email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return Backend.fail("Invalid email " + email.trim());
                }
            }
            String body = report(s, r.user, from.toString(), to.toString());
            for (String email : emails) {
                s.rows("outbox").add(Tasks.row("to", email.trim(),
                        "subject", "Report from " + from + " to " + to, "body", body));
            }
            return Backend.ok("Report sent");
        });

        // The install referrer is recorded once per user; later reports keep the first.
        b.secured("saveReferrerAPIJSON", r -> {
            if (r.get("referrer").trim().isEmpty()) {
                return Backend.fail("No referrer");
            }
            Tasks.settings(s, r.user.orgID, r.user.userName).putIfAbsent("referrer", r.get("referrer").trim());
            return Backend.ok("Referrer saved");
        });

        b.secured("getLatestVersionOfCallTrackerAPI", r -> {
            Map<String, String> release = null;
            for (Map<String, String> m : s.rows("releases")) {
                release = "callTracker".equals(m.get("app")) ? m : release;
            }
            JsonObject o = Backend.ok("Success");
            o.addProperty("latestVersion", release.get("latestVersion"));
            o.addProperty("downloadURL", b.url() + release.get("file"));
            return o;
        });
    }

    /** Keeps the FCM token a call carries as the user's latest. */
    private static void deviceToken(Store s, Request r) {
        String token = r.get("deviceToken").trim();
        if (!token.isEmpty() && !"null".equals(token)) {
            Tasks.settings(s, r.user.orgID, r.user.userName).put("deviceToken", token);
        }
    }

    /** One month of the dashboard: the user's target and the amount of the deals won (closed) in it. */
    private static JsonObject closure(Store s, Store.User u, YearMonth month) {
        String currency = Tasks.currency(s, u.orgID);
        double target = Math.max(0, amount(Tasks.settings(s, u.orgID, u.userName).getOrDefault("monthlySalesTarget", "")));
        double actual = 0;
        for (Map<String, String> lead : s.visibleLeads(u)) {
            if ("won".equals(lead.get("state")) && lead.getOrDefault("dateOfClosure", "").startsWith(month.toString())) {
                actual += Math.max(0, amount(lead.getOrDefault("dealAmount", "")));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("month", month.format(MONTH));
        o.addProperty("target", String.format(Locale.US, "%.2f", target));
        o.addProperty("targetDisplay", currency + " " + String.format(Locale.US, "%,.2f", target));
        o.addProperty("actual", String.format(Locale.US, "%.2f", actual));
        o.addProperty("actualDisplay", currency + " " + String.format(Locale.US, "%,.2f", actual));
        return o;
    }

    /** The report text: deals won and lost, logged activity by kind, and tasks, within [from, to]. */
    private static String report(Store s, Store.User u, String from, String to) {
        int won = 0, lost = 0, completed = 0, created = 0;
        double wonAmount = 0;
        Map<String, Integer> activity = new TreeMap<>();
        Set<String> leads = new HashSet<>();
        for (Map<String, String> lead : s.visibleLeads(u)) {
            leads.add(lead.get("customerID"));
            if (within(lead.getOrDefault("dateOfClosure", ""), from, to)) {
                won += "won".equals(lead.get("state")) ? 1 : 0;
                wonAmount += "won".equals(lead.get("state")) ? Math.max(0, amount(lead.getOrDefault("dealAmount", ""))) : 0;
                lost += "lost".equals(lead.get("state")) ? 1 : 0;
            }
        }
        for (Map<String, String> event : s.rows("timeline")) {
            if (u.orgID.equals(event.get("orgID")) && leads.contains(event.get("customerID"))
                    && within(event.getOrDefault("date", ""), from, to)) {
                activity.merge(event.getOrDefault("type", ""), 1, Integer::sum);
            }
        }
        for (Map<String, String> t : s.rows("tasks")) {
            if (u.orgID.equals(t.get("orgID")) && u.userName.equals(t.get("assignedTo"))) {
                created += within(t.get("createdOn"), from, to) ? 1 : 0;
                completed += within(t.get("completedOn"), from, to) ? 1 : 0;
            }
        }
        StringBuilder text = new StringBuilder("Report of " + u.displayName + " (" + s.orgs.get(u.orgID).name
                + ") from " + from + " to " + to + "\n\nDeals won: " + won + " (" + Tasks.currency(s, u.orgID) + " "
                + String.format(Locale.US, "%,.2f", wonAmount) + ")\nDeals lost: " + lost + "\n\nActivity on leads:\n");
        for (Map.Entry<String, Integer> e : activity.entrySet()) {
            text.append("  ").append(e.getKey()).append(": ").append(e.getValue()).append('\n');
        }
        return text.append(activity.isEmpty() ? "  none\n" : "").append("\nTasks assigned: ").append(created)
                .append("\nTasks completed: ").append(completed).append('\n').toString();
    }

    /** Whether a stored date or stamp (starting yyyy-MM-dd) falls within [from, to]. */
    private static boolean within(String date, String from, String to) {
        return date.length() >= 10 && date.substring(0, 10).compareTo(from) >= 0 && date.substring(0, 10).compareTo(to) <= 0;
    }

    /** An amount as typed ("1,500" is 1500, "" is 0), or -1 when it is not one. */
    private static double amount(String s) {
        try {
            return s.trim().isEmpty() ? 0 : Double.parseDouble(s.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
