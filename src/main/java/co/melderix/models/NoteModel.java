package co.melderix.models;

/**
 * One note in a notes list; oldNote marks a saved note, as against the entry being written.
 */
public class NoteModel {
    private String note;
    private String date;
    private String updateby;
    private String calledBy;
    private boolean oldNote;

    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getUpdateby() { return updateby; }
    public void setUpdateby(String updateby) { this.updateby = updateby; }
    public String getCalledBy() { return calledBy; }
    public void setCalledBy(String calledBy) { this.calledBy = calledBy; }
    public boolean isOldNote() { return oldNote; }
    public void setOldNote(boolean oldNote) { this.oldNote = oldNote; }
}
