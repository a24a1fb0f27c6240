/*
 * Plain data holder that Gson fills from and writes to a JSON object, each field tied by
 * @SerializedName to a key spelled like the field. Each method only returns or replaces one field,
 * so no state is shared and calls need no order. Most values are String, but overDueFlag and
 * jobTitle are Object, so their runtime type follows whatever JSON value arrived. A key absent
 * from the JSON leaves its field null.
 */
package co.melderix.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Has only the implicit no-argument constructor; Gson creates instances and then assigns the
 * fields by reflection without calling the setters, so checks added to a setter do not run on
 * deserialized objects.
 */
public class CustomerProfile {
    @SerializedName("customerID")
    @Expose
    private String customerID;
    @SerializedName("customerName")
    @Expose
    private String customerName;
    @SerializedName("customerPhone1")
    @Expose
    private String customerPhone1;
    @SerializedName("customerPhone2")
    @Expose
    private String customerPhone2;
    @SerializedName("customerEmail")
    @Expose
    private String customerEmail;
    @SerializedName("customerOrganization")
    @Expose
    private String customerOrganization;
    /**
     * Stored apart from nextFollowupDateDisplay; neither setter touches the other field, so
     * changing one leaves the other as it was until it is set too.
     */
    @SerializedName("nextFollowupDate")
    @Expose
    private String nextFollowupDate;
    @SerializedName("nextFollowupDateDisplay")
    @Expose
    private String nextFollowupDateDisplay;
    @SerializedName("notes")
    @Expose
    private String notes;
    /**
     * Typed String, so Gson's string adapter also accepts a JSON number here and keeps its literal
     * text, for example 1500.50 arrives as "1500.50"; arithmetic needs the caller to parse it.
     */
    @SerializedName("dealAmount")
    @Expose
    private String dealAmount;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("referredBy")
    @Expose
    private String referredBy;
    @SerializedName("leadOwner")
    @Expose
    private String leadOwner;
    @SerializedName("followupPerson")
    @Expose
    private String followupPerson;
    /**
     * A single String; if the JSON sends an array for this key, Gson fails with a
     * JsonSyntaxException instead of joining the items.
     */
    @SerializedName("tags")
    @Expose
    private String tags;
    /**
     * A JSON boolean here is read as text, so true arrives as "true" and comparisons must be on
     * the string.
     */
    @SerializedName("starred")
    @Expose
    private String starred;
    @SerializedName("subStatus")
    @Expose
    private String subStatus;
    @SerializedName("followupType")
    @Expose
    private String followupType;
    @SerializedName("remindBefore")
    @Expose
    private String remindBefore;
    /**
     * Typed Object: Gson stores a JSON string as String, a number as Double by default, true or
     * false as Boolean, an object as a map and an array as a list, so callers check the type
     * before casting.
     */
    @SerializedName("overDueFlag")
    @Expose
    private Object overDueFlag;
    @SerializedName("files")
    @Expose
    private String files;
    @SerializedName("dealDescription")
    @Expose
    private String dealDescription;
    @SerializedName("website")
    @Expose
    private String website;
    @SerializedName("estimates")
    @Expose
    private String estimates;
    /**
     * Also typed Object, while PhoneContact keeps jobTitle as String, so copying between them
     * needs a conversion such as String.valueOf, which turns null into the text "null".
     */
    @SerializedName("jobTitle")
    @Expose
    private Object jobTitle;

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerPhone1() {
        return customerPhone1;
    }

    public void setCustomerPhone1(String customerPhone1) {
        this.customerPhone1 = customerPhone1;
    }

    public String getCustomerPhone2() {
        return customerPhone2;
    }

    public void setCustomerPhone2(String customerPhone2) {
        this.customerPhone2 = customerPhone2;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public String getCustomerOrganization() {
        return customerOrganization;
    }

    public void setCustomerOrganization(String customerOrganization) {
        this.customerOrganization = customerOrganization;
    }

    public String getNextFollowupDate() {
        return nextFollowupDate;
    }

    public void setNextFollowupDate(String nextFollowupDate) {
        this.nextFollowupDate = nextFollowupDate;
    }

    public String getNextFollowupDateDisplay() {
        return nextFollowupDateDisplay;
    }

    public void setNextFollowupDateDisplay(String nextFollowupDateDisplay) {
        this.nextFollowupDateDisplay = nextFollowupDateDisplay;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getDealAmount() {
        return dealAmount;
    }

    public void setDealAmount(String dealAmount) {
        this.dealAmount = dealAmount;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getReferredBy() {
        return referredBy;
    }

    public void setReferredBy(String referredBy) {
        this.referredBy = referredBy;
    }

    public String getLeadOwner() {
        return leadOwner;
    }

    public void setLeadOwner(String leadOwner) {
        this.leadOwner = leadOwner;
    }

    public String getFollowupPerson() {
        return followupPerson;
    }

    public void setFollowupPerson(String followupPerson) {
        this.followupPerson = followupPerson;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getStarred() {
        return starred;
    }

    public void setStarred(String starred) {
        this.starred = starred;
    }

    public String getSubStatus() {
        return subStatus;
    }

    public void setSubStatus(String subStatus) {
        this.subStatus = subStatus;
    }

    public String getFollowupType() {
        return followupType;
    }

    public void setFollowupType(String followupType) {
        this.followupType = followupType;
    }

    public String getRemindBefore() {
        return remindBefore;
    }

    public void setRemindBefore(String remindBefore) {
        this.remindBefore = remindBefore;
    }

    public Object getOverDueFlag() {
        return overDueFlag;
    }

    public void setOverDueFlag(Object overDueFlag) {
        this.overDueFlag = overDueFlag;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getDealDescription() {
        return dealDescription;
    }

    public void setDealDescription(String dealDescription) {
        this.dealDescription = dealDescription;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getEstimates() {
        return estimates;
    }

    public void setEstimates(String estimates) {
        this.estimates = estimates;
    }

    public Object getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(Object jobTitle) {
        this.jobTitle = jobTitle;
    }
}
