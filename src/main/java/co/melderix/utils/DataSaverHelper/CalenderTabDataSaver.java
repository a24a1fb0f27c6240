/*
 * Stores one string per month-and-year pair in a single process-wide HashMap, so data saved by one
 * caller can be read back by any other that holds the shared instance. resetData empties the whole
 * map.
 */
package co.melderix.utils.DataSaverHelper;

import java.util.HashMap;
import java.util.Map;

public class CalenderTabDataSaver {
    private static final CalenderTabDataSaver ourInstance = new CalenderTabDataSaver();

    private CalenderTabDataSaver() {
    }

    public static CalenderTabDataSaver getInstance() {
        return ourInstance;
    }

    private Map<String, String> calenderTabData = new HashMap<>();

    public void insertCalenderTabDataForMonthXYearY(int month, int year, String data) {
        // The key is the month, a comma, then the year: month 3, year 7 gives "3,7", and the comma
        // keeps month 1, year 12 ("1,12") apart from month 11, year 2 ("11,2").
        String key = month + "," + year;
        calenderTabData.put(key, data);
    }

    public boolean hasCaladerTabDataForMonthXYearY(int month, int year) {
        String key = month + "," + year;
        if (calenderTabData.containsKey(key)) {
            return true;
        } else {
            return false;
        }
    }

    public String getCalenederTabDataForMonthXYearY(int month, int year) {
        String key = month + "," + year;
        return calenderTabData.get(key);
    }

    public void resetData() {
        calenderTabData.clear();
    }
}
