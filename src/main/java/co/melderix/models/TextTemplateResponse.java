package co.melderix.models;

import java.util.List;

/**
 * Response of GetTextTemplatesAPIJSON.
 */
public class TextTemplateResponse {
    private List<WhatsappTemplateModel> templates;

    public List<WhatsappTemplateModel> getTemplates() { return templates; }
}
