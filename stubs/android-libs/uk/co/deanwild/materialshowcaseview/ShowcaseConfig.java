// Stand-in for MaterialShowcaseView (uk.co.deanwild.materialshowcaseview.ShowcaseConfig): the library is
// not served by any registry here. Holds the delay before each item of a sequence is shown.
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {
    private long delay;

    public void setDelay(long delay) {
        this.delay = delay;
    }

    long getDelay() {
        return delay;
    }
}
