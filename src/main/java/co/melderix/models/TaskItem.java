/*
 * Mutable record of sixteen String fields, each with a getter and a setter that only read or
 * replace it. It carries no Gson annotations, so if Gson writes it the JSON keys are the field
 * names, and a Gson built to require @Expose would skip every field. No field has an initializer,
 * so each starts null until set.
 */
package co.melderix.models;

public class TaskItem {
    /**
     * Fields are package-private, so other classes in co.melderix.models can read and write them
     * directly without the setters.
     */
    String slNo;
    String taskID;
    String priority;
    String assignedTo;
    String customerID;
    String customerName;
    String customerPhone1;
    String customerPhone2;
    String customerEmail;
    String notes;
    String assignedBy;
    /**
     * createdOn, completeBy and completedOn are plain text with no parsing or checks here, so any
     * comparison between them is string comparison unless a caller parses them.
     */
    String createdOn;
    String completeBy;
    /**
     * Independent of completeBy and status; setting either of those leaves this field unchanged.
     */
    String completedOn;
    String createdBy;
    String status;


    /**
     * Changes only status; same-package code can also assign the field directly, so logic added
     * here would not see every change.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setSlNo(String slNo) {
        this.slNo = slNo;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerPhone1(String customerPhone1) {
        this.customerPhone1 = customerPhone1;
    }

    public void setCustomerPhone2(String customerPhone2) {
        this.customerPhone2 = customerPhone2;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setAssignedBy(String assignedBy) {
        this.assignedBy = assignedBy;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setCompleteBy(String completeBy) {
        this.completeBy = completeBy;
    }

    /**
     * Returns the text as stored; if it holds a number, sorting by it as a string puts "10" before
     * "9".
     */
    public String getSlNo() {
        return slNo;
    }

    public String getTaskID() {
        return taskID;
    }

    public String getCustomerID() {
        return customerID;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerPhone1() {
        return customerPhone1;
    }

    public String getCustomerPhone2() {
        return customerPhone2;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public String getNotes() {
        return notes;
    }

    public String getAssignedBy() {
        return assignedBy;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getCompleteBy() {
        return completeBy;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public void setCompletedOn(String completedOn) {
        this.completedOn = completedOn;
    }

    public String getCompletedOn() {
        return completedOn;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedBy() {
        return createdBy;
    }
}
