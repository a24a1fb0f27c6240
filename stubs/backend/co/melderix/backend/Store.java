package co.melderix.backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The backend stand-in's in-memory data. Organisations, users and sessions are typed; every other
 * collection is a named table of string rows (rows("leads"), rows("outlets"), ...), so endpoint
 * groups can add their own tables without changing this class. Rows carry "orgID" so each
 * organisation sees only its own data. Backend runs every handler while holding this object's lock.
 *
 * Table conventions used here:
 * outlets: orgID, outletID, outletName, outletAddress, slno.
 * leads: the lead-row keys the app reads (customerID, customerName, nextFollowupDate starting with
 *   yyyy-MM-dd, ...) plus orgID, outletID, owner (userName of the follow-up person),
 *   qualified ("yes"/"no") and state ("open", "won", "lost" or "deleted").
 * outbox: to, subject, body (mail the backend has sent).
 */
public final class Store {

    public static final class Org {
        public final String orgID;
        public String name, country, orgType = "B2C";
        LocalDate paidUntil;

        Org(String orgID) {
            this.orgID = orgID;
        }

        public boolean isPaid(LocalDate today) {
            return paidUntil != null && !today.isAfter(paidUntil);
        }

        /** The date a paid subscription runs to, or "Unpaid". */
        public String subscriptionExpiryDate() {
            return paidUntil == null ? "Unpaid" : paidUntil.toString();
        }
    }

    public static final class User {
        public final String userID, orgID;
        public String outletID, userName, password, displayName, email, phone, privilegeID;
        public boolean enabled = true;

        User(String userID, String orgID) {
            this.userID = userID;
            this.orgID = orgID;
        }
    }

    public final Map<String, Org> orgs = new LinkedHashMap<>();
    public final List<User> users = new ArrayList<>();
    /** apiKey to user; a key is handed out at each sign-in. */
    public final Map<String, User> sessions = new HashMap<>();
    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();

    public LocalDate today() {
        return LocalDate.now();
    }

    /** The named table, created empty on first use. */
    public List<Map<String, String>> rows(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    /** The next id of a kind: "1", "2", ... */
    public String nextId(String kind) {
        return String.valueOf(counters.merge(kind, 1, Integer::sum));
    }

    public Org newOrg() {
        Org org = new Org(nextId("org"));
        orgs.put(org.orgID, org);
        return org;
    }

    public User newUser(String orgID) {
        User user = new User(nextId("user"), orgID);
        users.add(user);
        return user;
    }

    public User userByName(String userName) {
        for (User u : users) {
            if (userName.trim().equalsIgnoreCase(u.userName)) {
                return u;
            }
        }
        return null;
    }

    public User userByEmail(String email) {
        for (User u : users) {
            if (email.trim().equalsIgnoreCase(u.email)) {
                return u;
            }
        }
        return null;
    }

    public String newSession(User user) {
        String apiKey = UUID.randomUUID().toString().replace("-", "");
        sessions.put(apiKey, user);
        return apiKey;
    }

    /** The enabled user holding this apiKey under this username, or null. */
    public User userForKey(String apiKey, String userName) {
        User u = sessions.get(apiKey);
        return u != null && u.enabled && u.userName.equalsIgnoreCase(userName.trim()) ? u : null;
    }

    /** The leads a user sees: the whole org for an admin, the branch for a manager, else their own. */
    public List<Map<String, String>> visibleLeads(User u) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> lead : rows("leads")) {
            if (lead.get("orgID").equals(u.orgID)
                    && ("1".equals(u.privilegeID)
                    || "2".equals(u.privilegeID) && u.outletID.equals(lead.get("outletID"))
                    || u.userName.equals(lead.get("owner")))) {
                out.add(lead);
            }
        }
        return out;
    }

    /** How many of the user's visible leads have this qualified flag and state. */
    public int countLeads(User u, String qualified, String state) {
        int n = 0;
        for (Map<String, String> lead : visibleLeads(u)) {
            if (qualified.equals(lead.get("qualified")) && state.equals(lead.get("state"))) {
                n++;
            }
        }
        return n;
    }

    /** The tab counts of the qualified-lead screens, all as strings. */
    public JsonObject allInfo(User u) {
        int today = 0, missed = 0;
        for (Map<String, String> lead : visibleLeads(u)) {
            String date = lead.getOrDefault("nextFollowupDate", "");
            if ("yes".equals(lead.get("qualified")) && "open".equals(lead.get("state"))
                    && date.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
                int c = LocalDate.parse(date.substring(0, 10)).compareTo(today());
                today += c == 0 ? 1 : 0;
                missed += c < 0 ? 1 : 0;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("wonDeals", String.valueOf(countLeads(u, "yes", "won")));
        o.addProperty("todaysFollowups", String.valueOf(today));
        o.addProperty("missedFollowups", String.valueOf(missed));
        o.addProperty("totalPipeline", String.valueOf(countLeads(u, "yes", "open")));
        return o;
    }
}
