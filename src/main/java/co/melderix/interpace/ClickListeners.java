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
     * The argument names the template type whose entry is to be deleted.
     */
    void delete(String templateTyoe);
}
