package co.melderix.autoCompletor;

/**
 * One suggestion: the id the server gave it and the name shown.
 */
public class AutoCompleteItem {
    /** Read directly by the task screens. */
    public String itemID;
    private String itemName;

    public void setItemID(String itemID) { this.itemID = itemID; }
    public String getItemName() { return itemName; }
    public void setItemName(String itemName) { this.itemName = itemName; }
}
