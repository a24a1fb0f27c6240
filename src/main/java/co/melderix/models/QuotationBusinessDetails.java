package co.melderix.models;

/**
 * The business details printed on a quotation, as CreateQuotationBusinessDetailsAPIJSON stores them.
 */
public class QuotationBusinessDetails {
    private String businessName;
    private String address;
    private String phone;
    private String email;
    private String website;

    public String getBusinessName() { return businessName; }
    public String getAddress() { return address; }
    public String getPhone() { return phone; }
    public String getEmail() { return email; }
    public String getWebsite() { return website; }
}
