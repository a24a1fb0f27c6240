// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.data.PieData): the library is not served
// by any registry here. The slice labels (picked by each entry's x-index) and the data set.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData {
    private final List<String> xVals;
    private final PieDataSet dataSet;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}
