package co.melderix.models;

import java.util.List;

/**
 * Response of GetCustomerDealStageWiseAPIJSON: the leads in one deal stage.
 */
public class CustomerDealStageResponse {
    private List<CustomerInfo> allLeads;

    public List<CustomerInfo> getAllLeads() { return allLeads; }
}
