package co.melderix.models;

/**
 * One stored line of a quotation, with the quotation-wide currency, notes and validity.
 */
public class QuotationDetail {
    private String quotationNumber;
    private String serialNumber;
    private String description;
    private String quantity;
    private String rate;
    private String amount;
    private String tax;
    private String currency;
    private String notes;
    private String validThroughDate;

    public String getQuotationNumber() { return quotationNumber; }
    public String getSerialNumber() { return serialNumber; }
    public String getDescription() { return description; }
    public String getQuantity() { return quantity; }
    public String getRate() { return rate; }
    public String getAmount() { return amount; }
    public String getTax() { return tax; }
    public String getCurrency() { return currency; }
    public String getNotes() { return notes; }
    public String getValidThroughDate() { return validThroughDate; }
}
