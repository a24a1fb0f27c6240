package co.melderix.models;

/**
 * One drawer entry: its title and icon resource; no caller sets a counter, so none is shown.
 */
public class SideMenuItem {
    private final String title;
    private final int icon;
    private String count;
    private boolean countVisible;

    public SideMenuItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() { return title; }
    public int getIcon() { return icon; }
    public String getCount() { return count; }
    public boolean isCountVisible() { return countVisible; }
}
