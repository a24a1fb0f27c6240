/*
 * Gson data holder for one JSON object of eight string keys, each bound by @SerializedName to the
 * field of the same name. Every accessor only reads or replaces one field; nothing is computed,
 * validated or defaulted, so a missing key leaves its field null.
 */
package co.melderix.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuotationSettings {
    @SerializedName("quotationNumberPrefix")
    @Expose
    private String quotationNumberPrefix;
    /**
     * Held as String, so any numeric use needs parsing by the caller.
     */
    @SerializedName("startingNumber")
    @Expose
    private String startingNumber;
    @SerializedName("currency")
    @Expose
    private String currency;
    @SerializedName("validity")
    @Expose
    private String validity;
    /**
     * A String, not a boolean: a JSON true is read as "true", so checks compare text.
     */
    @SerializedName("includeTaxInQuotation")
    @Expose
    private String includeTaxInQuotation;
    /**
     * Gson keeps a JSON number's literal text, so 18 arrives as "18" but 18.0 as "18.0", and the
     * two differ as strings.
     */
    @SerializedName("taxRate")
    @Expose
    private String taxRate;
    @SerializedName("termsAndConditions")
    @Expose
    private String termsAndConditions;
    @SerializedName("personalFooterNote")
    @Expose
    private String personalFooterNote;


    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getStartingNumber() {
        return startingNumber;
    }

    public void setStartingNumber(String startingNumber) {
        this.startingNumber = startingNumber;
    }

    public String getQuotationNumberPrefix() {
        return quotationNumberPrefix;
    }

    public void setQuotationNumberPrefix(String quotationNumberPrefix) {
        this.quotationNumberPrefix = quotationNumberPrefix;
    }

    public String getIncludeTaxInQuotation() {
        return includeTaxInQuotation;
    }

    public void setIncludeTaxInQuotation(String includeTaxInQuotation) {
        this.includeTaxInQuotation = includeTaxInQuotation;
    }

    public String getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(String taxRate) {
        this.taxRate = taxRate;
    }

    public String getTermsAndConditions() {
        return termsAndConditions;
    }

    public void setTermsAndConditions(String termsAndConditions) {
        this.termsAndConditions = termsAndConditions;
    }

    public String getPersonalFooterNote() {
        return personalFooterNote;
    }

    public void setPersonalFooterNote(String personalFooterNote) {
        this.personalFooterNote = personalFooterNote;
    }
}
