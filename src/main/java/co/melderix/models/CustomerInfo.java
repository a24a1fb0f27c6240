package co.melderix.models;

import com.google.gson.annotations.SerializedName;

/**
 * One lead row as the lists build it from the server's lead JSON, and as screens pass it to each
 * other through Gson JSON. Fields carry the keys the code reads: the server's lead keys, and for
 * dealSize, dealStage and followUptype the keys the receiving screens read from the Gson copy,
 * with the server key as the alternate so a Retrofit response fills them too.
 */
public class CustomerInfo {
    private String customerID;
    private String customerName;
    private String countryCode1;
    private String customerPhone1;
    private String customerPhone2;
    private String customerEmail;
    private String customerOrganization;
    private String website;
    private String address;
    private String referredBy;
    private String jobTitle;
    private String dealDescription;
    @SerializedName(value = "dealSize", alternate = "dealAmount")
    private String dealSize;
    @SerializedName(value = "dealStage", alternate = "subStatus")
    private String dealStage;
    private String leadInterest;
    private String probabilityPercentage;
    /** Won, lost and deleted lists store their closure date here. */
    private String nextFollowupDate;
    private String nextFollowupdate;
    private String nextFollowupDateDisplay;
    private String compareFollowUpDate;
    private String followupPerson;
    @SerializedName(value = "followUptype", alternate = "followupType")
    private String followUptype;
    private String followupID;
    private String visitID;
    private String followupDoneFlag;
    private String notes;
    private String lastActivity;
    private String overDueFlag;
    private String newFlag;
    private String daysSinceCreation;
    private String files;
    private String estimates;
    private String tags;
    private String products;
    private String latitude;
    private String longitude;
    private String callStatus;
    private String reasonForLosing;
    private String user;
    /** Null when never set; the adapters check for null before unboxing. */
    private Boolean starStatus;

    /** The row whose action tab is open in the list. */
    public boolean tabSelected;

    public String getCustomerID() { return customerID; }
    public void setCustomerID(String customerID) { this.customerID = customerID; }
    public String getCustomerName() { return customerName; }
    public void setCustomerName(String customerName) { this.customerName = customerName; }
    public String getCountryCode1() { return countryCode1; }
    public void setCountryCode1(String countryCode1) { this.countryCode1 = countryCode1; }
    public String getCustomerPhone1() { return customerPhone1; }
    public void setCustomerPhone1(String customerPhone1) { this.customerPhone1 = customerPhone1; }
    public String getCustomerPhone2() { return customerPhone2; }
    public void setCustomerPhone2(String customerPhone2) { this.customerPhone2 = customerPhone2; }
    public String getCustomerEmail() { return customerEmail; }
    public void setCustomerEmail(String customerEmail) { this.customerEmail = customerEmail; }
    public String getCustomerOrganization() { return customerOrganization; }
    public void setCustomerOrganization(String customerOrganization) { this.customerOrganization = customerOrganization; }
    public String getCustomerWebsite() { return website; }
    public void setCustomerWebsite(String website) { this.website = website; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getReferredBy() { return referredBy; }
    public void setReferredBy(String referredBy) { this.referredBy = referredBy; }
    public String getJobTitle() { return jobTitle; }
    public String getDealDescription() { return dealDescription; }
    public void setDealDescription(String dealDescription) { this.dealDescription = dealDescription; }
    public String getDealSize() { return dealSize; }
    public void setDealSize(String dealSize) { this.dealSize = dealSize; }
    public String getDealStage() { return dealStage; }
    public void setDealStage(String dealStage) { this.dealStage = dealStage; }
    public String getLeadInterest() { return leadInterest; }
    public void setLeadInterest(String leadInterest) { this.leadInterest = leadInterest; }
    public String getProbabilityOfClosure() { return probabilityPercentage; }
    public void setProbabilityOfClosure(String probabilityPercentage) { this.probabilityPercentage = probabilityPercentage; }
    public String getNextFollowupDate() { return nextFollowupDate; }
    public void setNextFollowupDate(String nextFollowupDate) { this.nextFollowupDate = nextFollowupDate; }
    public String getNextFollowupdate() { return nextFollowupdate; }
    public void setNextFollowupdate(String nextFollowupdate) { this.nextFollowupdate = nextFollowupdate; }
    public String getFollowUpDate() { return nextFollowupDateDisplay; }
    public void setFollowUpDate(String nextFollowupDateDisplay) { this.nextFollowupDateDisplay = nextFollowupDateDisplay; }
    public String getCompareFollowUpDate() { return compareFollowUpDate; }
    public void setCompareFollowUpDate(String compareFollowUpDate) { this.compareFollowUpDate = compareFollowUpDate; }
    public String getFollowupPerson() { return followupPerson; }
    public void setFollowupPerson(String followupPerson) { this.followupPerson = followupPerson; }
    public String getFollowUptype() { return followUptype; }
    public void setFollowUptype(String followUptype) { this.followUptype = followUptype; }
    public void setFollowupID(String followupID) { this.followupID = followupID; }
    public void setVisitID(String visitID) { this.visitID = visitID; }
    public String getFollowupDoneFlag() { return followupDoneFlag; }
    public void setFollowupDoneFlag(String followupDoneFlag) { this.followupDoneFlag = followupDoneFlag; }
    public String getNotes() { return notes; }
    public void setNotes(String notes) { this.notes = notes; }
    public String getLastActivity() { return lastActivity; }
    public void setLastActivity(String lastActivity) { this.lastActivity = lastActivity; }
    public String getOverdueFlag() { return overDueFlag; }
    public void setOverdueFlag(String overDueFlag) { this.overDueFlag = overDueFlag; }
    public String getNewLeadFlag() { return newFlag; }
    public void setNewLeadFlag(String newFlag) { this.newFlag = newFlag; }
    public String getLeadSince() { return daysSinceCreation; }
    public void setLeadSince(String daysSinceCreation) { this.daysSinceCreation = daysSinceCreation; }
    public String getFileCount() { return files; }
    public void setFileCount(String files) { this.files = files; }
    public String getEstimates() { return estimates; }
    public void setEstimates(String estimates) { this.estimates = estimates; }
    public String getTags() { return tags; }
    public void setTags(String tags) { this.tags = tags; }
    public String getProducts() { return products; }
    public void setProducts(String products) { this.products = products; }
    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public String getCallStatus() { return callStatus; }
    public void setCallStatus(String callStatus) { this.callStatus = callStatus; }
    public String getReasonForLosing() { return reasonForLosing; }
    public void setReasonForLosing(String reasonForLosing) { this.reasonForLosing = reasonForLosing; }
    public String getUser() { return user; }
    public void setUser(String user) { this.user = user; }
    public Boolean getStarStatus() { return starStatus; }
    public void setStarStatus(Boolean starStatus) { this.starStatus = starStatus; }
}
