package co.melderix.backend;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Accounts: sign-up, sign-in, the launch validity check, forgot and change password, the hub's
 * counts, and the pay-now page. An account is unpaid; only code among the tests makes it paid.
 */
final class Accounts {

    private Accounts() {
    }

    static void register(Backend b) {
        Store s = b.store;

        b.open("RegistrationAPIJSON", r -> {
            for (String key : new String[]{"name", "email", "username", "password"}) {
                if (r.get(key).trim().isEmpty()) {
                    return Backend.fail("Please enter your " + key);
                }
            }
            if (s.userByName(r.get("username")) != null) {
                return Backend.fail("The username " + r.get("username") + " is already registered");
            }
            if (s.userByEmail(r.get("email")) != null) {
                return Backend.fail("The email " + r.get("email") + " is already registered");
            }
            Store.Org org = s.newOrg();
            org.name = r.get("organization").trim().isEmpty() ? r.get("name") : r.get("organization");
            org.country = r.get("country");
            Map<String, String> outlet = new LinkedHashMap<>();
            outlet.put("orgID", org.orgID);
            outlet.put("outletID", s.nextId("outlet"));
            outlet.put("outletName", org.name);
            outlet.put("outletAddress", org.country);
            outlet.put("slno", "1");
            s.rows("outlets").add(outlet);
            Store.User u = s.newUser(org.orgID);
            u.outletID = outlet.get("outletID");
            u.userName = r.get("username").trim();
            u.password = r.get("password");
            u.displayName = r.get("name");
            u.email = r.get("email").trim();
            u.phone = r.get("phone");
            u.privilegeID = "1";
            return signedIn(b, u, "Your account has been created");
        });

        b.open("LoginAPIJSON", r -> {
            Store.User u = s.userByName(r.get("username"));
            if (u == null || !u.password.equals(r.get("password"))) {
                return Backend.fail("Invalid username or password");
            }
            if (!u.enabled) {
                return Backend.fail("Your account has been disabled. Please contact your administrator");
            }
            return signedIn(b, u, "Welcome " + u.displayName);
        });

        // Checks the apiKey itself, since the app reads these keys from a refusal too.
        b.open("checkUserValidityAPIJSON1", r -> {
            Store.User u = s.userForKey(r.get("apiKey"), r.get("username"));
            JsonObject o;
            if (u == null) {
                o = Backend.fail("Your session is not valid. Please sign in again.");
                for (String key : new String[]{"subscriptionExpiryDate", "userDisplayName", "payNow", "referralURL", "orgType"}) {
                    o.addProperty(key, "");
                }
                return o;
            }
            Store.Org org = s.orgs.get(u.orgID);
            o = org.isPaid(s.today()) ? Backend.ok("Welcome back " + u.displayName)
                    : Backend.fail("Your account is unpaid. Please pay to continue using the app");
            o.addProperty("subscriptionExpiryDate", org.subscriptionExpiryDate());
            o.addProperty("userDisplayName", u.displayName);
            o.addProperty("payNow", payNow(b, u));
            o.addProperty("referralURL", referralURL(b, u));
            o.addProperty("orgType", org.orgType);
            return o;
        });

        // Mails a new password to the account with this email ID.
        b.open("ForgotPasswordEmailCheckAPIJSON", r -> {
            Store.User u = s.userByEmail(r.get("emailID"));
            if (u == null) {
                return Backend.fail("No account is registered with the email ID " + r.get("emailID"));
            }
            u.password = UUID.randomUUID().toString().substring(0, 8);
            Map<String, String> mail = new LinkedHashMap<>();
            mail.put("to", u.email);
            mail.put("subject", "Your new password");
            mail.put("body", "Username: " + u.userName + "\nPassword: " + u.password);
            s.rows("outbox").add(mail);
            return Backend.ok("A new password has been sent to " + u.email);
        });

        b.secured("ChangePasswordAPIJSON", r -> {
            if (r.get("password").isEmpty()) {
                return Backend.fail("Please enter the new password");
            }
            if (!r.get("password").equals(r.get("confirmPassword"))) {
                return Backend.fail("The passwords do not match");
            }
            r.user.password = r.get("password");
            return Backend.ok("Password changed successfully");
        });

        b.secured("GetMainMenuDataAPIJSON", r -> {
            JsonObject o = Backend.ok("Success");
            o.addProperty("totalQualifiedLeads", String.valueOf(s.countLeads(r.user, "yes", "open")));
            o.addProperty("totalUnqualifiedLeads", String.valueOf(s.countLeads(r.user, "no", "open")));
            o.addProperty("totalCustomers", String.valueOf(s.countLeads(r.user, "yes", "won")));
            o.addProperty("userName", r.user.userName);
            o.addProperty("userDisplayName", r.user.displayName);
            return o;
        });

        // The page the app opens (POSTing the query string) to pay.
        b.open("PayNow", r -> {
            Store.Org org = s.orgs.get(r.get("orgID"));
            String text = org == null ? "No such account."
                    : "The account of " + org.name + " is " + (org.isPaid(s.today())
                    ? "paid until " + org.subscriptionExpiryDate() + "." : "unpaid.");
            return "<html><body><h2>Payment</h2><p>" + text.replace("&", "&amp;").replace("<", "&lt;")
                    + "</p></body></html>";
        });
    }

    private static JsonObject signedIn(Backend b, Store.User u, String message) {
        Store.Org org = b.store.orgs.get(u.orgID);
        JsonObject info = new JsonObject();
        info.addProperty("orgID", u.orgID);
        info.addProperty("outletID", u.outletID);
        info.addProperty("userName", u.userName);
        info.addProperty("apiKey", b.store.newSession(u));
        info.addProperty("privilegeID", u.privilegeID);
        info.addProperty("userDisplayName", u.displayName);
        info.addProperty("subscriptionExpiryDate", org.subscriptionExpiryDate());
        info.addProperty("payNow", payNow(b, u));
        info.addProperty("referralURL", referralURL(b, u));
        info.addProperty("orgType", org.orgType);
        JsonObject o = Backend.ok(message);
        o.add("userInfo", info);
        o.add("allInfo", b.store.allInfo(u));
        return o;
    }

    /** Carries a query, since the app appends "&privilegeID=..". */
    private static String payNow(Backend b, Store.User u) {
        return b.url() + "PayNow.php?orgID=" + u.orgID;
    }

    /** Shared in the invitation text only; the stand-in serves no page there. */
    private static String referralURL(Backend b, Store.User u) {
        return b.url() + "Referral.php?referredBy=" + enc(u.userName);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
