package co.melderix.models;

/**
 * One business unit (outlet) of the organisation.
 */
public class OutletItem {
    private String slno;
    private String outletID;
    private String outletName;
    private String outletAddress;

    public String getSlno() { return slno; }
    public void setSlno(String slno) { this.slno = slno; }
    public String getOutletID() { return outletID; }
    public void setOutletID(String outletID) { this.outletID = outletID; }
    public String getOutletName() { return outletName; }
    public void setOutletName(String outletName) { this.outletName = outletName; }
    public String getOutletAddress() { return outletAddress; }
    public void setOutletAddress(String outletAddress) { this.outletAddress = outletAddress; }
}
