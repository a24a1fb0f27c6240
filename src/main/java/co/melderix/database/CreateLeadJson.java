package co.melderix.database;

/**
 * A lead saved offline as its whole create-lead JSON, with the last sync response and its time.
 */
public class CreateLeadJson {
    private int id;
    private String fullJsondata;
    private String response;
    private String dateTime;

    public CreateLeadJson() {
    }

    /** A new row: not synced yet, so response and dateTime stay null. */
    public CreateLeadJson(String fullJsondata) {
        this.fullJsondata = fullJsondata;
    }

    public CreateLeadJson(int id, String fullJsondata, String response, String dateTime) {
        this.id = id;
        this.fullJsondata = fullJsondata;
        this.response = response;
        this.dateTime = dateTime;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getFullJsondata() { return fullJsondata; }
    public void setFullJsondata(String fullJsondata) { this.fullJsondata = fullJsondata; }
    public String getResponse() { return response; }
    public void setResponse(String response) { this.response = response; }
    public String getDateTime() { return dateTime; }
    public void setDateTime(String dateTime) { this.dateTime = dateTime; }
}
