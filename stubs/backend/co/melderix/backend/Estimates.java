package co.melderix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Estimates (quotations): the org's estimate settings and business details (kept in its settings
 * row), a lead's estimates, creating one numbered by the settings, the preview data, and delete.
 *
 * estimates: orgID, customerID, quotationNumber (prefix + number), number, subTotal, taxAmount,
 *   total, currency, notes, created (yyyy-MM-dd HH:mm:ss), validThrough (yyyy-MM-dd), user, and
 *   lines (a JSON array of {serialNumber, description, quantity, rate, amount, tax}).
 */
final class Estimates {

    private static final String[] QUOTATION = {"quotationNumberPrefix", "startingNumber", "validity",
            "includeTaxInQuotation", "taxRate", "termsAndConditions", "personalFooterNote"};
    private static final String[] BUSINESS = {"businessName", "address", "phone", "email", "website"};
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);

    private Estimates() {
    }

    static void register(Backend b) {
        Store s = b.store;

        // quotationInfo is "" until the settings are first saved.
        b.secured("GetQuotationSettingsAPIJSON", r -> {
            JsonObject o = Backend.ok("Success");
            Map<String, String> org = Tasks.settings(s, r.user.orgID, "");
            o.add("quotationInfo", org.containsKey(QUOTATION[0]) ? pick(org, QUOTATION) : new JsonPrimitive(""));
            return o;
        });

        b.secured("CreateQuotationSettingsAPIJSON", r -> {
            if (!"1".equals(r.user.privilegeID)) {
                return Backend.fail("Only an admin can change the estimate settings");
            }
            if (number(r.get("startingNumber")) < 0 || number(r.get("validity")) < 0 || number(r.get("taxRate")) < 0) {
                return Backend.fail("Please enter valid numbers for the starting number, validity and tax rate");
            }
            Map<String, String> org = Tasks.settings(s, r.user.orgID, "");
            for (String key : QUOTATION) {
                org.put(key, r.get(key).trim());
            }
            return Backend.ok("Estimate settings saved");
        });

        b.secured("GetQuotationBusinessDetailsAPIJSON", r -> {
            JsonObject o = Backend.ok("Success");
            Map<String, String> org = Tasks.settings(s, r.user.orgID, "");
            o.add("quotationBusinessInfo", org.containsKey(BUSINESS[0]) ? pick(org, BUSINESS) : new JsonPrimitive(""));
            return o;
        });

        b.secured("CreateQuotationBusinessDetailsAPIJSON", r -> {
            if (!"1".equals(r.user.privilegeID)) {
                return Backend.fail("Only an admin can change the business details");
            }
            Map<String, String> org = Tasks.settings(s, r.user.orgID, "");
            for (String key : BUSINESS) {
                org.put(key, r.get(key).trim());
            }
            JsonObject o = Backend.ok("Business details saved");
            o.add("quotationBusinessInfo", pick(org, BUSINESS));
            return o;
        });

        b.secured("GetQuotationsForLeadAPIJSON", r -> {
            JsonArray quotations = new JsonArray();
            JsonArray details = new JsonArray();
            for (Map<String, String> e : estimates(s, r.user.orgID, r.get("customerID"))) {
                JsonObject q = new JsonObject();
                q.addProperty("customerID", e.get("customerID"));
                q.addProperty("quotationNumber", e.get("quotationNumber"));
                q.addProperty("quotationAmount", e.get("currency") + " " + e.get("total"));
                q.addProperty("dateOfCreation", LocalDateTime.parse(e.get("created"), Tasks.STAMP).format(DAY));
                q.addProperty("dateOfCreationAsItIs", e.get("created"));
                quotations.add(q);
                for (JsonElement line : JsonParser.parseString(e.get("lines")).getAsJsonArray()) {
                    JsonObject d = line.getAsJsonObject();
                    d.addProperty("quotationNumber", e.get("quotationNumber"));
                    d.addProperty("currency", e.get("currency"));
                    d.addProperty("notes", e.get("notes"));
                    d.addProperty("validThroughDate", e.get("validThrough"));
                    details.add(d);
                }
            }
            JsonObject o = Backend.ok("Success");
            o.add("customerQuotations", quotations);
            o.add("quotationDetails", details);
            return o;
        });

        // What the preview and the PDF show: the settings (with the org's currency), the business
        // details, and the number the next estimate will get.
        b.secured("GetQuotationSettingsForPreviewAPIJSON", r -> {
            Map<String, String> org = Tasks.settings(s, r.user.orgID, "");
            JsonObject settings = pick(org, QUOTATION);
            settings.addProperty("currency", Tasks.currency(s, r.user.orgID));
            JsonObject o = Backend.ok("Success");
            o.addProperty("userName", r.user.displayName);
            o.addProperty("quotationNumber", org.getOrDefault("quotationNumberPrefix", "") + next(org));
            o.addProperty("bitlyLink", "");
            o.add("quotationSettings", settings);
            o.add("quotationBusinessDetails", pick(org, BUSINESS));
            return o;
        });

        // Totals are computed here from the lines and the settings' tax; the number follows the
        // settings. The app reads the new number after the ':' of the message.
        b.secured("CreateQuotationAPIJSON", r -> {
            String customerID = r.get("customerID");
            Map<String, String> lead = Tasks.lead(s, r.user.orgID, customerID);
            JsonElement items = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject().get("lineItems") : null;
            if (lead == null) {
                return Backend.fail("No such lead");
            }
            if (items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) {
                return Backend.fail("Please add at least one line item");
            }
            Map<String, String> org = Tasks.settings(s, r.user.orgID, "");
            boolean taxed = "yes".equalsIgnoreCase(org.get("includeTaxInQuotation"));
            double taxRate = taxed ? number(org.getOrDefault("taxRate", "0")) : 0;
            double subTotal = 0;
            JsonArray lines = new JsonArray();
            for (JsonElement item : items.getAsJsonArray()) {
                JsonObject in = item.getAsJsonObject();
                String desc = text(in, "desc");
                double qty = number(text(in, "qty"));
                double rate = number(text(in, "rate"));
                if (desc.isEmpty() || qty < 0 || rate < 0) {
                    return Backend.fail("Please fill in the description, quantity and rate of every line");
                }
                JsonObject line = new JsonObject();
                line.addProperty("serialNumber", String.valueOf(lines.size() + 1));
                line.addProperty("description", desc);
                line.addProperty("quantity", text(in, "qty"));
                line.addProperty("rate", text(in, "rate"));
                line.addProperty("amount", money(qty * rate));
                line.addProperty("tax", taxed ? money(taxRate) : "");
                lines.add(line);
                subTotal += qty * rate;
            }
            int number = next(org);
            org.put("lastQuotationNumber", String.valueOf(number));
            String quotationNumber = org.getOrDefault("quotationNumberPrefix", "") + number;
            double tax = subTotal * taxRate / 100;
            String validity = org.getOrDefault("validity", "");
            s.rows("estimates").add(Tasks.row("orgID", r.user.orgID, "customerID", customerID,
                    "quotationNumber", quotationNumber, "number", String.valueOf(number),
                    "subTotal", money(subTotal), "taxAmount", money(tax), "total", money(subTotal + tax),
                    "currency", Tasks.currency(s, r.user.orgID), "notes", r.get("note"), "created", Tasks.now(s),
                    "validThrough", s.today().plusDays(validity.isEmpty() ? 30 : (long) number(validity)).toString(),
                    "user", r.user.userName, "lines", lines.toString()));
            lead.put("estimates", String.valueOf(estimates(s, r.user.orgID, customerID).size()));
            return Backend.ok("Quotation added:" + quotationNumber);
        });

        // Suggestions for a product or a line's description: the products named on the user's leads,
        // then the lines of the org's earlier estimates whose description holds the search term,
        // each with the rate it was last quoted at.
        b.secured("GetProductDescriptionAPIJSON", r -> {
            Map<String, JsonObject> found = new LinkedHashMap<>();
            for (JsonElement p : Leads.tags(s, r, "products").getAsJsonArray("products")) {
                found.put(p.getAsJsonObject().get("description").getAsString(), p.getAsJsonObject());
            }
            for (Map<String, String> e : s.rows("estimates")) {
                for (JsonElement line : e.get("orgID").equals(r.user.orgID) ? JsonParser.parseString(e.get("lines")).getAsJsonArray() : new JsonArray()) {
                    String desc = line.getAsJsonObject().get("description").getAsString();
                    if (desc.toLowerCase(Locale.ROOT).contains(r.get("searchTerm").trim().toLowerCase(Locale.ROOT))) {
                        JsonObject p = new JsonObject();
                        p.addProperty("description", desc);
                        p.addProperty("rate", line.getAsJsonObject().get("rate").getAsString());
                        found.remove(desc);
                        found.put(desc, p);
                    }
                }
            }
            JsonArray products = new JsonArray();
            found.values().forEach(products::add);
            JsonObject o = Backend.ok("Success");
            o.add("products", products);
            return o;
        });

        b.secured("DeleteQuotationForLeadAPIJSON", r -> {
            for (Map<String, String> e : estimates(s, r.user.orgID, r.get("customerID"))) {
                if (e.get("quotationNumber").equals(r.get("quotationNumber")) && e.get("created").equals(r.get("dateOfCreation"))) {
                    s.rows("estimates").remove(e);
                    Tasks.lead(s, r.user.orgID, e.get("customerID")).put("estimates",
                            String.valueOf(estimates(s, r.user.orgID, e.get("customerID")).size()));
                    return Backend.ok("Estimate " + e.get("quotationNumber") + " deleted");
                }
            }
            return Backend.fail("No such estimate");
        });
    }

    /** The org's estimates for one lead, newest first. */
    private static List<Map<String, String>> estimates(Store s, String orgID, String customerID) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> e : s.rows("estimates")) {
            if (orgID.equals(e.get("orgID")) && customerID.equals(e.get("customerID"))) {
                out.add(0, e);
            }
        }
        return out;
    }

    /** The next estimate number: one past the last, and never below the settings' starting number. */
    private static int next(Map<String, String> org) {
        int start = (int) Math.max(1, number(org.getOrDefault("startingNumber", "1")));
        return Math.max(start, Integer.parseInt(org.getOrDefault("lastQuotationNumber", "0")) + 1);
    }

    private static JsonObject pick(Map<String, String> row, String[] keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) {
            o.addProperty(key, row.getOrDefault(key, ""));
        }
        return o;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    /** The number in a string ("" counts as 0), or -1 when it is not one. */
    private static double number(String s) {
        try {
            return s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }
}
