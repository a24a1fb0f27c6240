package co.melderix.models;

/**
 * Response of GetSelectedFieldsForCreateLeadScreenAPIJSON.
 */
public class SelectedFieldsResponse {
    private SelectedFields selectedFields;
    /** "YES" when the organisation has custom fields. */
    private String customFieldsAvailable;

    public SelectedFields getSelectedFields() { return selectedFields; }
    public String getCustomFieldsAvailable() { return customFieldsAvailable; }
}
