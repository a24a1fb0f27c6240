/*
 * Gson data holder for one JSON object with five string keys, each bound by @SerializedName to the
 * field of the same name. The getters and setters only read or replace single fields, so there is
 * no shared state or call order to keep.
 */
package co.melderix.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerQuotation {
    @SerializedName("customerID")
    @Expose
    private String customerID;
    @SerializedName("quotationNumber")
    @Expose
    private String quotationNumber;
    /**
     * A JSON number under this key is read by Gson's string adapter as its literal text.
     */
    @SerializedName("quotationAmount")
    @Expose
    private String quotationAmount;
    @SerializedName("dateOfCreation")
    @Expose
    private String dateOfCreation;
    /**
     * Kept apart from dateOfCreation; the setters never update each other, so the two can disagree
     * if only one is set.
     */
    @SerializedName("dateOfCreationAsItIs")
    @Expose
    private String dateOfCreationAsItIs;

    public String getDateOfCreationAsItIs() {
        return dateOfCreationAsItIs;
    }

    public void setDateOfCreationAsItIs(String dateOfCreationAsItIs) {
        this.dateOfCreationAsItIs = dateOfCreationAsItIs;
    }

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public String getQuotationNumber() {
        return quotationNumber;
    }

    public void setQuotationNumber(String quotationNumber) {
        this.quotationNumber = quotationNumber;
    }

    public String getQuotationAmount() {
        return quotationAmount;
    }

    public void setQuotationAmount(String quotationAmount) {
        this.quotationAmount = quotationAmount;
    }

    public String getDateOfCreation() {
        return dateOfCreation;
    }

    public void setDateOfCreation(String dateOfCreation) {
        this.dateOfCreation = dateOfCreation;
    }
}
