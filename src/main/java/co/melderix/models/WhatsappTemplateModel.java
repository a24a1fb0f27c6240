package co.melderix.models;

/**
 * A saved text (SMS/WhatsApp) template.
 */
public class WhatsappTemplateModel {
    private String templateID;
    private String serialNumber;
    private String templateName;
    private String textMessage;

    public String getTemplateID() { return templateID; }
    public String getSerialNumber() { return serialNumber; }
    public String getTemplateName() { return templateName; }
    public String getTextMessage() { return textMessage; }
    public void setTextMessage(String textMessage) { this.textMessage = textMessage; }
}
