package co.melderix.interpace;

import co.melderix.models.EmailTemplateModel;
import co.melderix.models.WhatsappTemplateModel;

/**
 * Handles template selection for email or WhatsApp, and template deletion.
 */
public interface ClickListeners {
    void select(EmailTemplateModel emailTemplateModel);
    void select(WhatsappTemplateModel whatsappTemplateModel);
    /**
     * The ID of the template to delete.
     */
    void delete(String templateID);
}
