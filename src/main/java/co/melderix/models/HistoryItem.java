package co.melderix.models;

/**
 * One entry of a lead's follow-up history.
 */
public class HistoryItem {
    private String customerID;
    private String followupPerson;
    private String notes;
    private String dateOfEntry;
    private String nextFollowupDate;
    private String status;
    private String subStatus;
    private String updatedBy;

    public void setCustomerID(String customerID) { this.customerID = customerID; }
    public String getFollowUpPerson() { return followupPerson; }
    public void setFollowUpPerson(String followupPerson) { this.followupPerson = followupPerson; }
    public String getNotes() { return notes; }
    public void setNotes(String notes) { this.notes = notes; }
    public String getDateOfEntry() { return dateOfEntry; }
    public void setDateOfEntry(String dateOfEntry) { this.dateOfEntry = dateOfEntry; }
    public String getNextFolloupDate() { return nextFollowupDate; }
    public void setNextFolloupDate(String nextFollowupDate) { this.nextFollowupDate = nextFollowupDate; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public void setSubStatus(String subStatus) { this.subStatus = subStatus; }
    public String getUpdatedBy() { return updatedBy; }
    public void setUpdatedBy(String updatedBy) { this.updatedBy = updatedBy; }
}
