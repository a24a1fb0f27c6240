package co.melderix.models;

/**
 * Response type of GetCustomerTimelineAPIJSON; no caller reads its content.
 */
public class CustomerTimelineResponse {
}
