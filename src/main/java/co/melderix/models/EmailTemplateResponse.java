package co.melderix.models;

import java.util.List;

/**
 * Response of GetEmailTemplatesAPIJSON.
 */
public class EmailTemplateResponse {
    private List<EmailTemplateModel> templates;

    public List<EmailTemplateModel> getTemplates() { return templates; }
}
