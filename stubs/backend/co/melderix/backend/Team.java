package co.melderix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Team: users (add, edit, enable, disable), branches (the outlets table), stored locations and
 * attendance. Admins (privilege 1) and managers (2) manage users; only admins manage branches.
 *
 * locations: orgID, userName, latitude, longitude, time (yyyy-MM-dd HH:mm:ss).
 * attendance: orgID, userName, date (yyyy-MM-dd), login and logout (yyyy-MM-dd HH:mm:ss, logout
 *   "" until the day is ended), loginLat, loginLong, logoutLat, logoutLong.
 */
final class Team {

    private Team() {
    }

    static void register(Backend b) {
        Store s = b.store;

        b.secured("GetOutletsAPIJSON", r -> {
            JsonArray outlets = new JsonArray();
            for (Map<String, String> o : outlets(s, r.user.orgID)) {
                JsonObject j = new JsonObject();
                for (String key : new String[]{"outletID", "outletName", "outletAddress", "slno"}) {
                    j.addProperty(key, o.get(key));
                }
                outlets.add(j);
            }
            JsonObject o = Backend.ok("Success");
            o.add("outlets", outlets);
            return o;
        });

        b.secured("AddBusinessUnitAPIJSON", r -> {
            String name = r.get("businessUnitName").trim();
            if (!"1".equals(r.user.privilegeID)) {
                return Backend.fail("Only an admin can add branches");
            }
            if (name.isEmpty()) {
                return Backend.fail("Please enter the branch name");
            }
            List<Map<String, String>> outlets = outlets(s, r.user.orgID);
            for (Map<String, String> o : outlets) {
                if (name.equalsIgnoreCase(o.get("outletName"))) {
                    return Backend.fail("The branch " + name + " already exists");
                }
            }
            s.rows("outlets").add(Tasks.row("orgID", r.user.orgID, "outletID", s.nextId("outlet"), "outletName", name,
                    "outletAddress", "", "slno", String.valueOf(outlets.size() + 1)));
            return Backend.ok("Branch added");
        });

        b.secured("EditBranchNameAPIJSON", r -> {
            String name = r.get("newOutletName").trim();
            Map<String, String> outlet = outlet(s, r.user.orgID, r.get("editOutletID"));
            if (!"1".equals(r.user.privilegeID)) {
                return Backend.fail("Only an admin can rename branches");
            }
            if (outlet == null) {
                return Backend.fail("No such branch");
            }
            if (name.isEmpty()) {
                return Backend.fail("Please enter the branch name");
            }
            outlet.put("outletName", name);
            return Backend.ok("Branch renamed");
        });

        // A new user of the caller's org, who can then sign in with this username and password.
        b.secured("AddUserAPIJSON", r -> {
            if (!manager(r.user)) {
                return Backend.fail("Only an admin or a manager can add users");
            }
            for (String key : new String[]{"name", "email", "userName", "password"}) {
                if (r.get(key).trim().isEmpty()) {
                    return Backend.fail("Please enter the " + key);
                }
            }
            String privilege = r.get("newUserPrivilegeID");
            if (!("3".equals(privilege) || "2".equals(privilege) && "1".equals(r.user.privilegeID))) {
                return Backend.fail("Please choose the user type");
            }
            if (outlet(s, r.user.orgID, r.get("outletID")) == null) {
                return Backend.fail("Please choose the branch");
            }
            if (!r.get("password").equals(r.get("confirmPassword"))) {
                return Backend.fail("The passwords do not match");
            }
            if (s.userByName(r.get("userName")) != null) {
                return Backend.fail("The username " + r.get("userName").trim() + " is already registered");
            }
            if (s.userByEmail(r.get("email")) != null) {
                return Backend.fail("The email " + r.get("email").trim() + " is already registered");
            }
            Store.User u = s.newUser(r.user.orgID);
            u.outletID = r.get("outletID");
            u.userName = r.get("userName").trim();
            u.password = r.get("password");
            u.displayName = r.get("name").trim();
            u.email = r.get("email").trim();
            u.phone = r.get("phone").trim();
            u.privilegeID = privilege;
            return Backend.ok("User added");
        });

        b.secured("GetUserForEditAPIJSON", r -> {
            Store.User u = user(s, r.user.orgID, r.get("userID"));
            if (u == null) {
                return Backend.fail("No such user");
            }
            JsonObject info = new JsonObject();
            info.addProperty("fullName", u.displayName);
            info.addProperty("email", u.email);
            info.addProperty("phone", u.phone);
            JsonObject o = Backend.ok("Success");
            o.add("userInfo", info);
            return o;
        });

        b.secured("EditUserInfoAPIJSON", r -> {
            Store.User u = user(s, r.user.orgID, r.get("userID"));
            Store.User sameEmail = s.userByEmail(r.get("userEmailID"));
            if (!manager(r.user) && u != r.user) {
                return Backend.fail("Only an admin or a manager can edit users");
            }
            if (u == null) {
                return Backend.fail("No such user");
            }
            if (r.get("userFullName").trim().isEmpty() || r.get("userEmailID").trim().isEmpty()) {
                return Backend.fail("Please enter the name and email");
            }
            if (sameEmail != null && sameEmail != u) {
                return Backend.fail("The email " + r.get("userEmailID").trim() + " is already registered");
            }
            u.displayName = r.get("userFullName").trim();
            u.email = r.get("userEmailID").trim();
            u.phone = r.get("userPhoneNumber").trim();
            return Backend.ok("Success");
        });

        // A disabled user cannot sign in, and the sessions they hold stop working.
        b.secured("DisableUserAPIJSON", r -> {
            Store.User u = user(s, r.user.orgID, r.get("userID"));
            String refusal = refusal(r.user, u);
            if (refusal != null) {
                return Backend.fail(refusal);
            }
            if (u == r.user) {
                return Backend.fail("You cannot disable yourself");
            }
            u.enabled = false;
            return Backend.ok("Success");
        });

        b.secured("EnableUserAPISON", r -> {
            Store.User u = user(s, r.user.orgID, r.get("userID"));
            String refusal = refusal(r.user, u);
            if (refusal != null) {
                return Backend.fail(refusal);
            }
            u.enabled = true;
            return Backend.ok("Success");
        });

        b.secured("GetDisabledUsersAPIJSON", r -> {
            JsonArray persons = new JsonArray();
            for (Store.User u : s.users) {
                if (!u.enabled && u.orgID.equals(r.user.orgID)
                        && (r.get("branchID").isEmpty() || r.get("branchID").equals(u.outletID))) {
                    JsonObject p = new JsonObject();
                    p.addProperty("followUpPerson", u.userName);
                    p.addProperty("userDisplayName", u.displayName);
                    p.addProperty("username", u.userName);
                    persons.add(p);
                }
            }
            JsonObject o = Backend.ok("Success");
            o.add("followupPersons", persons);
            return o;
        });

        // The locations a user stored on one day between two times (the whole day when left empty).
        b.secured("GetUserLocationMapAPIJSON", r -> {
            Store.User u = user(s, r.user.orgID, r.get("selectedUser"));
            LocalDate date = Tasks.date(r.get("fromDate"));
            LocalTime from = r.get("fromTime").isEmpty() ? LocalTime.MIN : Tasks.time(r.get("fromTime"));
            LocalTime to = r.get("toTime").isEmpty() ? LocalTime.MAX : Tasks.time(r.get("toTime"));
            JsonObject o;
            if (u == null || u != r.user && !"1".equals(r.user.privilegeID)) {
                o = Backend.fail("Please choose a user");
            } else if (date == null || from == null || to == null) {
                o = Backend.fail("Please choose the date and times");
            } else {
                String start = LocalDateTime.of(date, from).format(Tasks.STAMP);
                String end = LocalDateTime.of(date, to).format(Tasks.STAMP);
                JsonArray info = new JsonArray();
                for (Map<String, String> l : s.rows("locations")) {
                    String t = l.get("time");
                    if (l.get("orgID").equals(u.orgID) && l.get("userName").equals(u.userName)
                            && t.compareTo(start) >= 0 && t.compareTo(end) <= 0) {
                        LocalDateTime at = LocalDateTime.parse(t, Tasks.STAMP);
                        JsonObject j = new JsonObject();
                        j.addProperty("latitude", l.get("latitude"));
                        j.addProperty("longitude", l.get("longitude"));
                        j.addProperty("displayDate", at.toLocalDate().toString());
                        j.addProperty("dislayDeviceTime", at.format(Tasks.HOURS));
                        info.add(j);
                    }
                }
                o = Backend.ok("Success");
                o.add("locationInfo", info);
            }
            o.addProperty("userSelected", u == null ? "" : u.displayName);
            return o;
        });

        // The settings screen's tracking switch and the periodic LocationWorker post the same way.
        for (String name : new String[]{"SaveUserLocationAPIJSON_new", "SaveUserLocationAPIJSON"}) {
            b.secured(name, r -> {
                if (!coordinates(r.get("lat"), r.get("lon"))) {
                    return Backend.fail("The location is not known");
                }
                s.rows("locations").add(Tasks.row("orgID", r.user.orgID, "userName", r.user.userName,
                        "latitude", r.get("lat"), "longitude", r.get("lon"), "time", Tasks.now(s)));
                return Backend.ok("Location saved");
            });
        }

        b.secured("AddUserAttendanceLoginAPIJSON", r -> {
            if (today(s, r.user) != null) {
                return Backend.fail("You have already started the day");
            }
            s.rows("attendance").add(Tasks.row("orgID", r.user.orgID, "userName", r.user.userName,
                    "date", s.today().toString(), "login", Tasks.now(s), "logout", "",
                    "loginLat", r.get("loginLocationLat"), "loginLong", r.get("loginLocationLong"),
                    "logoutLat", "", "logoutLong", ""));
            return Backend.ok("Start of the day marked");
        });

        b.secured("AddUserAttendanceLogoutAPIJSON", r -> {
            Map<String, String> day = today(s, r.user);
            if (day == null) {
                return Backend.fail("Please start the day first");
            }
            if (!day.get("logout").isEmpty()) {
                return Backend.fail("You have already ended the day");
            }
            day.put("logout", Tasks.now(s));
            day.put("logoutLat", r.get("logoutLocationLat"));
            day.put("logoutLong", r.get("logoutLocationLong"));
            return Backend.ok("End of the day marked");
        });

        b.secured("GetAttendanceForTheDayAPIJSON", r -> {
            JsonArray history = new JsonArray();
            for (Map<String, String> a : s.rows("attendance")) {
                if (a.get("orgID").equals(r.user.orgID) && a.get("userName").equals(r.user.userName)) {
                    JsonObject j = new JsonObject();
                    j.addProperty("date", a.get("date"));
                    j.addProperty("loginTime", hours(a.get("login")));
                    j.addProperty("logoutTime", hours(a.get("logout")));
                    j.addProperty("totalHours", a.get("logout").isEmpty() ? "" : total(a));
                    history.add(j);
                }
            }
            Map<String, String> day = today(s, r.user);
            JsonObject o = Backend.ok("Success");
            o.add("attendanceHistory", history);
            o.addProperty("loginFlagForToday", day == null ? "NO" : "YES");
            o.addProperty("logoutFlagForToday", day == null || day.get("logout").isEmpty() ? "NO" : "YES");
            o.addProperty("todaysLoginTime", day == null ? "" : hours(day.get("login")));
            o.addProperty("todaysLogoutTime", day == null ? "" : hours(day.get("logout")));
            return o;
        });
    }

    /**
     * The org's user named by a followUpPerson key, as the app passes it back (userID, userName,
     * selectedUser, reAssignedTo, assignedTo): the userName, or failing that the userID; or null.
     */
    static Store.User user(Store s, String orgID, String key) {
        Store.User u = s.userByName(key);
        if (u == null) {
            for (Store.User each : s.users) {
                u = each.userID.equals(key) ? each : u;
            }
        }
        return u != null && u.orgID.equals(orgID) ? u : null;
    }

    private static boolean manager(Store.User u) {
        return "1".equals(u.privilegeID) || "2".equals(u.privilegeID);
    }

    /** Why the caller may not enable or disable this user, or null: managers act on their branch's users only. */
    private static String refusal(Store.User caller, Store.User u) {
        if (!manager(caller)) {
            return "Only an admin or a manager can enable or disable users";
        }
        if (u == null) {
            return "Please select a user";
        }
        return "2".equals(caller.privilegeID) && !("3".equals(u.privilegeID) && caller.outletID.equals(u.outletID))
                ? "A manager can only enable or disable the users of their branch" : null;
    }

    private static List<Map<String, String>> outlets(Store s, String orgID) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> o : s.rows("outlets")) {
            if (orgID.equals(o.get("orgID"))) {
                out.add(o);
            }
        }
        return out;
    }

    private static Map<String, String> outlet(Store s, String orgID, String outletID) {
        for (Map<String, String> o : outlets(s, orgID)) {
            if (o.get("outletID").equals(outletID)) {
                return o;
            }
        }
        return null;
    }

    private static boolean coordinates(String lat, String lon) {
        try {
            return Math.abs(Double.parseDouble(lat)) <= 90 && Math.abs(Double.parseDouble(lon)) <= 180;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The user's attendance row of today, or null. */
    private static Map<String, String> today(Store s, Store.User u) {
        for (Map<String, String> a : s.rows("attendance")) {
            if (a.get("orgID").equals(u.orgID) && a.get("userName").equals(u.userName)
                    && a.get("date").equals(s.today().toString())) {
                return a;
            }
        }
        return null;
    }

    /** The hh:mm AM time of a stored stamp, "" for "". */
    private static String hours(String stamp) {
        return stamp.isEmpty() ? "" : LocalDateTime.parse(stamp, Tasks.STAMP).format(Tasks.HOURS);
    }

    /** Hours and minutes between the start and the end of a day, as H:mm. */
    private static String total(Map<String, String> a) {
        long minutes = Duration.between(LocalDateTime.parse(a.get("login"), Tasks.STAMP),
                LocalDateTime.parse(a.get("logout"), Tasks.STAMP)).toMinutes();
        return String.format("%d:%02d", minutes / 60, minutes % 60);
    }
}
