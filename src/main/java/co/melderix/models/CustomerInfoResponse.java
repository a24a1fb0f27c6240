package co.melderix.models;

import java.util.List;

/**
 * Response of the profile-display endpoints: the lead's profile and its timeline.
 */
public class CustomerInfoResponse {
    private CustomerProfile customerProfile;
    private List<CustomerTimeline> customerTimeline;

    public CustomerProfile getCustomerProfile() { return customerProfile; }
    public List<CustomerTimeline> getCustomerTimeline() { return customerTimeline; }
}
