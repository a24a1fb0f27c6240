// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.components.Legend): the library is not
// served by any registry here. The chart draws no legend; this only holds the switch.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
