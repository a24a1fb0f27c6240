package co.melderix.models;

import java.util.List;

/**
 * Response of GetQuotationsForLeadAPIJSON: the lead's quotations and the detail lines of all of
 * them, matched by quotationNumber.
 */
public class EstimatesResponse {
    private List<CustomerQuotation> customerQuotations;
    private List<QuotationDetail> quotationDetails;

    public List<CustomerQuotation> getCustomerQuotations() { return customerQuotations; }
    public List<QuotationDetail> getQuotationDetails() { return quotationDetails; }
}
