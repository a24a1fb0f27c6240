/*
 * Mutable holder with public fields and no Gson annotations; both flags start false and
 * cursorIndex starts at 0.
 */
package co.melderix.models;

public class PhoneContact {

    public String address;
    public String organization;
    public String jobTitle;
    public String website;
    public String custName;
    public String phone1;
    public String phone2;
    public String email;

    public boolean isImported = false;
    public boolean selected = false;

    public int cursorIndex;

}
