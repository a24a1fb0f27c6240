package co.melderix.database;

/**
 * A follow-up update saved offline, one row of the reschedule table. The user fields hold the
 * lead (customer ID, name, phone, e-mail); constructor arguments follow the table's column order.
 */
public class RescheduleOffline {
    private int _id;
    private String userid;
    private String username;
    private String usermobile;
    private String useremail;
    private String status;
    private String notes;
    private String stage;
    private String type;
    private String person;
    private String date;
    private String time;
    private String reminder;
    private String amount;
    private String followupid;
    private String visitid;

    public RescheduleOffline() {
    }

    public RescheduleOffline(int _id, String userid, String username, String usermobile, String useremail,
                             String status, String notes, String stage, String type, String person, String date,
                             String time, String reminder, String amount, String followupid, String visitid) {
        this(userid, username, usermobile, useremail, status, notes, stage, type, person, date, time, reminder,
                amount, followupid, visitid);
        this._id = _id;
    }

    public RescheduleOffline(String userid, String username, String usermobile, String useremail, String status,
                             String notes, String stage, String type, String person, String date, String time,
                             String reminder, String amount, String followupid, String visitid) {
        this.userid = userid;
        this.username = username;
        this.usermobile = usermobile;
        this.useremail = useremail;
        this.status = status;
        this.notes = notes;
        this.stage = stage;
        this.type = type;
        this.person = person;
        this.date = date;
        this.time = time;
        this.reminder = reminder;
        this.amount = amount;
        this.followupid = followupid;
        this.visitid = visitid;
    }

    public int get_id() { return _id; }
    public void set_id(int _id) { this._id = _id; }
    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getUsermobile() { return usermobile; }
    public void setUsermobile(String usermobile) { this.usermobile = usermobile; }
    public String getUseremail() { return useremail; }
    public void setUseremail(String useremail) { this.useremail = useremail; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getNotes() { return notes; }
    public void setNotes(String notes) { this.notes = notes; }
    public String getStage() { return stage; }
    public void setStage(String stage) { this.stage = stage; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getPerson() { return person; }
    public void setPerson(String person) { this.person = person; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getReminder() { return reminder; }
    public void setReminder(String reminder) { this.reminder = reminder; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getFollowupid() { return followupid; }
    public void setFollowupid(String followupid) { this.followupid = followupid; }
    public String getVisitid() { return visitid; }
    public void setVisitid(String visitid) { this.visitid = visitid; }
}
