package co.melderix.models;

/**
 * One call from the device call log; type is the CallLog.Calls type code as text.
 */
public class CallLogModel {
    public String name;
    public String number;
    public String type;
    public String date;
}
