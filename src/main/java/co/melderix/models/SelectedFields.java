package co.melderix.models;

/**
 * The optional create-lead fields an organisation has switched on; each value is "YES" when shown.
 * Keys are those SelectFieldsForCreateLeadScreen stores.
 */
public class SelectedFields {
    private String phone1;
    private String phone2;
    private String email;
    private String jobTitle;
    private String organization;
    private String website;
    private String address;
    private String dealDescription;
    private String dealSize;
    private String followUpPerson;
    private String tags;
    private String referredBy;
    private String products;
    private String dealStage;
    private String notes;
    private String reminder;
    private String nextActivity;

    public String getPhone1() { return phone1; }
    public String getPhone2() { return phone2; }
    public String getEmail() { return email; }
    public String getJobTitle() { return jobTitle; }
    public String getOrganization() { return organization; }
    public String getWebsite() { return website; }
    public String getAddress() { return address; }
    public String getDealDescription() { return dealDescription; }
    public String getDealSize() { return dealSize; }
    public String getFollowUpPerson() { return followUpPerson; }
    public String getTags() { return tags; }
    public String getReferredBy() { return referredBy; }
    public String getProducts() { return products; }
    public String getDealStage() { return dealStage; }
    public String getNotes() { return notes; }
    public String getFollowupReminder() { return reminder; }
    public String getNextActivity() { return nextActivity; }
}
