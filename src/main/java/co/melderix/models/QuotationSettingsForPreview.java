package co.melderix.models;

/**
 * Response of GetQuotationSettingsForPreviewAPIJSON.
 */
public class QuotationSettingsForPreview {
    private String userName;
    private String quotationNumber;
    private String bitlyLink;
    private QuotationSettings quotationSettings;
    private QuotationBusinessDetails quotationBusinessDetails;

    public String getUserName() { return userName; }
    public String getQuotationNumber() { return quotationNumber; }
    public String getBitlyLink() { return bitlyLink; }
    public QuotationSettings getQuotationSettings() { return quotationSettings; }
    public QuotationBusinessDetails getQuotationBusinessDetails() { return quotationBusinessDetails; }
}
