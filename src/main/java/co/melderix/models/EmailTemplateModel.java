package co.melderix.models;

/**
 * A saved e-mail template.
 */
public class EmailTemplateModel {
    private String templateID;
    private String serialNumber;
    private String templateName;
    private String emailSubject;
    private String emailMessage;

    public String getTemplateID() { return templateID; }
    public String getSerialNumber() { return serialNumber; }
    public String getTemplateName() { return templateName; }
    public void setTemplateName(String templateName) { this.templateName = templateName; }
    public String getEmailSubject() { return emailSubject; }
    public void setEmailSubject(String emailSubject) { this.emailSubject = emailSubject; }
    public String getEmailMessage() { return emailMessage; }
    public void setEmailMessage(String emailMessage) { this.emailMessage = emailMessage; }
}
