/*
 * Holds the state of an overdue list screen in one process-wide instance so it persists between
 * uses: the loaded CustomerInfo list, a total-count string, three flags, the min/max and outlet
 * choices, and person and deal-stage selections with their option lists. Nothing here loads or
 * filters data; callers push values in through setters and read them back through getters.
 * Collection getters hand out the stored list itself, so edits made through them change the shared
 * state. resetData restores most fields to their starting values, while resetFilter clears only
 * the choices and option lists.
 */
package co.melderix.utils.DataSaverHelper;

import co.melderix.models.CustomerInfo;

import java.util.ArrayList;

public class OverdueFragmentDataSaver {
    /**
     * Created once when the class is initialised; with the private constructor, getInstance
     * returns this same object to every caller, so all readers share these fields.
     */
    private static final OverdueFragmentDataSaver ourInstance = new OverdueFragmentDataSaver();

    private OverdueFragmentDataSaver() {
    }

    public String getLeadInterest() {
        return leadInterest;
    }

    public void setLeadInterest(String leadInterest) {
        this.leadInterest = leadInterest;
    }

    public String getProbabilityPercentageFrom() {
        return probabilityPercentageFrom;
    }

    public void setProbabilityPercentageFrom(String probabilityPercentageFrom) {
        this.probabilityPercentageFrom = probabilityPercentageFrom;
    }

    public String getProbabilityPercentageTo() {
        return probabilityPercentageTo;
    }

    public void setProbabilityPercentageTo(String probabilityPercentageTo) {
        this.probabilityPercentageTo = probabilityPercentageTo;
    }

    public String getExpectedClosureDateFrom() {
        return expectedClosureDateFrom;
    }

    public void setExpectedClosureDateFrom(String expectedClosureDateFrom) {
        this.expectedClosureDateFrom = expectedClosureDateFrom;
    }

    public String getExpectedClosureDateTo() {
        return expectedClosureDateTo;
    }

    public void setExpectedClosureDateTo(String expectedClosureDateTo) {
        this.expectedClosureDateTo = expectedClosureDateTo;
    }

    public static OverdueFragmentDataSaver getInstance() {
        return ourInstance;
    }

    /**
     * Starts as an empty list rather than null, so callers can add to it or clear it before any
     * setter has run.
     */
    private ArrayList<CustomerInfo> overdueListData=new ArrayList<>();
    /**
     * Declared without an element type, so any object can be stored. Neither resetData nor
     * resetFilter touches these four lists, so their contents outlive both resets.
     */
    private ArrayList addressMaps=new ArrayList();;
    private ArrayList typeMaps=new ArrayList();;
    private ArrayList timeMaps=new ArrayList();;
    private ArrayList nameMaps=new ArrayList();;
    private String totalSizeString="";
    /**
     * The starting values false, false, true are the same ones resetData writes back; resetFilter
     * leaves all three flags as they are.
     */
    private boolean allDataLoaded=false;
    private boolean isFilteredData=false;
    private boolean isFirstTime=true;
    /**
     * -1 marks the unset state: it is the starting value, and both resets write it back to min and
     * max.
     */
    private int finalMinValue=-1;
    private int finalMaxValue=-1;
    private String finalOutletId="";
    private String finalOutletName="";
    /**
     * Each selection is a key and value pair of strings, both starting empty; both resets blank
     * the two halves together.
     */
    private String selectedPersonKey="",selectedPersonValue="";
    private String selectedDealStageKey="",selectedDealStageValue="";
    private ArrayList<String> personsNameArray=new ArrayList<>();
    private ArrayList<String> personsKeyArray=new ArrayList<>();
    private ArrayList<String> dealStageNameArray=new ArrayList<>();
    private ArrayList<String> dealStageKeyArray=new ArrayList<>();
    /**
     * These five start as null, and neither reset in this class changes them, so a value stays
     * until its setter overwrites it.
     */
    private String leadInterest;
    private String probabilityPercentageFrom;
    private String probabilityPercentageTo;
    private String expectedClosureDateFrom;
    private String expectedClosureDateTo;

    public ArrayList<CustomerInfo> getOverdueListData() {
        return overdueListData;
    }

    /**
     * Stores the caller's list object rather than a copy, so later edits to that list show up
     * here, and resetData will clear that same object.
     */
    public void setOverdueListData(ArrayList<CustomerInfo> overdueListData) {
        this.overdueListData = overdueListData;
    }

    public String getTotalSizeString() {
        return totalSizeString;
    }

    public void setTotalSizeString(String totalSizeString) {
        this.totalSizeString = totalSizeString;
    }

    public boolean isAllDataLoaded() {
        return allDataLoaded;
    }

    public void setAllDataLoaded(boolean allDataLoaded) {
        this.allDataLoaded = allDataLoaded;
    }

    public boolean isFilteredData() {
        return isFilteredData;
    }

    public void setFilteredData(boolean filteredData) {
        isFilteredData = filteredData;
    }

    public boolean isFirstTime() {
        return isFirstTime;
    }

    public void setFirstTime(boolean firstTime) {
        isFirstTime = firstTime;
    }

    public int getFinalMinValue() {
        return finalMinValue;
    }

    public void setFinalMinValue(int finalMinValue) {
        this.finalMinValue = finalMinValue;
    }

    public int getFinalMaxValue() {
        return finalMaxValue;
    }

    public void setFinalMaxValue(int finalMaxValue) {
        this.finalMaxValue = finalMaxValue;
    }

    public String getFinalOutletId() {
        return finalOutletId;
    }

    public void setFinalOutletId(String finalOutletId) {
        this.finalOutletId = finalOutletId;
    }

    public String getFinalOutletName() {
        return finalOutletName;
    }

    public void setFinalOutletName(String finalOutletName) {
        this.finalOutletName = finalOutletName;
    }

    public ArrayList getAddressMaps() {
        return addressMaps;
    }

    public void setAddressMaps(ArrayList addressMaps) {
        this.addressMaps = addressMaps;
    }

    public ArrayList getTypeMaps() {
        return typeMaps;
    }

    public void setTypeMaps(ArrayList typeMaps) {
        this.typeMaps = typeMaps;
    }

    public ArrayList getTimeMaps() {
        return timeMaps;
    }

    public void setTimeMaps(ArrayList timeMaps) {
        this.timeMaps = timeMaps;
    }

    public ArrayList getNameMaps() {
        return nameMaps;
    }

    public void setNameMaps(ArrayList nameMaps) {
        this.nameMaps = nameMaps;
    }

    public String getSelectedPersonKey() {
        return selectedPersonKey;
    }

    public void setSelectedPersonKey(String selectedPersonKey) {
        this.selectedPersonKey = selectedPersonKey;
    }

    public String getSelectedPersonValue() {
        return selectedPersonValue;
    }

    public void setSelectedPersonValue(String selectedPersonValue) {
        this.selectedPersonValue = selectedPersonValue;
    }

    public String getSelectedDealStageKey() {
        return selectedDealStageKey;
    }

    public void setSelectedDealStageKey(String selectedDealStageKey) {
        this.selectedDealStageKey = selectedDealStageKey;
    }

    public String getSelectedDealStageValue() {
        return selectedDealStageValue;
    }

    public void setSelectedDealStageValue(String selectedDealStageValue) {
        this.selectedDealStageValue = selectedDealStageValue;
    }

    public ArrayList<String> getPersonsNameArray() {
        return personsNameArray;
    }

    public void setPersonsNameArray(ArrayList<String> personsNameArray) {
        this.personsNameArray = personsNameArray;
    }

    public ArrayList<String> getPersonsKeyArray() {
        return personsKeyArray;
    }

    public void setPersonsKeyArray(ArrayList<String> personsKeyArray) {
        this.personsKeyArray = personsKeyArray;
    }

    public ArrayList<String> getDealStageNameArray() {
        return dealStageNameArray;
    }

    public void setDealStageNameArray(ArrayList<String> dealStageNameArray) {
        this.dealStageNameArray = dealStageNameArray;
    }

    public ArrayList<String> getDealStageKeyArray() {
        return dealStageKeyArray;
    }

    public void setDealStageKeyArray(ArrayList<String> dealStageKeyArray) {
        this.dealStageKeyArray = dealStageKeyArray;
    }


    /**
     * Clears the five typed lists in place, which also empties any list a caller passed through a
     * setter or still holds from a getter. It then writes back the starting values for the
     * strings, the min/max pair and the flags. The four untyped lists and the five lead-interest,
     * probability and closure-date strings keep their values.
     */
    public void resetData() {
        overdueListData.clear();
        personsNameArray.clear();
        personsKeyArray.clear();
        dealStageNameArray.clear();
        dealStageKeyArray.clear();
        totalSizeString="";
        selectedDealStageKey="";
        selectedDealStageValue="";
        selectedPersonKey="";
        selectedPersonValue="";
        finalOutletId="";
        finalOutletName="";
        finalMinValue=-1;
        finalMaxValue=-1;
        allDataLoaded=false;
        isFilteredData=false;
        isFirstTime=true;
    }

    /**
     * Blanks the person, deal-stage and outlet selections and the four option lists, and sets min
     * and max back to -1. The overdue list, the total string, the flags, the untyped lists and the
     * five lead-interest, probability and closure-date strings are kept.
     */
    public void resetFilter() {
        selectedDealStageKey="";
        selectedDealStageValue="";
        selectedPersonKey="";
        selectedPersonValue="";
        personsNameArray.clear();
        personsKeyArray.clear();
        dealStageNameArray.clear();
        dealStageKeyArray.clear();
        finalOutletId="";
        finalOutletName="";
        finalMinValue=-1;
        finalMaxValue=-1;
    }
}
