/*
 * Gson data holder for one JSON object of seven string keys, each bound by @SerializedName to the
 * field of the same name. Getters and setters only read or replace single fields, so nothing is
 * shared between them and calls need no order.
 */
package co.melderix.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerTimeline {
    @SerializedName("customerID")
    @Expose
    private String customerID;
    @SerializedName("activity")
    @Expose
    private String activity;
    @SerializedName("heading")
    @Expose
    private String heading;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * One String; a JSON array under this key makes Gson throw rather than join the entries.
     */
    @SerializedName("fileLinks")
    @Expose
    private String fileLinks;
    /**
     * Kept as text and never parsed here, so sorting entries by this field compares characters,
     * not instants, and matches time order only if the format does.
     */
    @SerializedName("dateTime")
    @Expose
    private String dateTime;
    @SerializedName("didByUser")
    @Expose
    private String didByUser;

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public String getFileLinks() {
        return fileLinks;
    }

    public void setFileLinks(String fileLinks) {
        this.fileLinks = fileLinks;
    }


    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }


    public String getDidByUser() {
        return didByUser;
    }

    public void setDidByUser(String didByUser) {
        this.didByUser = didByUser;
    }

}
