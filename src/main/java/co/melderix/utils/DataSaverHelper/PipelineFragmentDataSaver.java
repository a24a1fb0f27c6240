/*
 * Keeps a pipeline list screen's state in one process-wide instance. That state is the loaded
 * CustomerInfo list, three count strings, four untyped lists, three flags, the min/max and outlet
 * choices, and key/value selections for person, deal stage and call status with their option
 * lists, plus five lead-interest, probability and closure-date strings. Nothing here fetches or
 * filters; callers push results in through setters and read them back through getters that expose
 * the stored objects themselves. resetData returns the loaded state to its starting values, while
 * resetFilter clears the selections and the filter strings.
 */
package co.melderix.utils.DataSaverHelper;

import co.melderix.models.CustomerInfo;

import java.util.ArrayList;

public class PipelineFragmentDataSaver {
    /**
     * Built once at class initialisation and never replaced, so getInstance hands every caller
     * this same object and its fields.
     */
    private static final PipelineFragmentDataSaver ourInstance = new PipelineFragmentDataSaver();

    private PipelineFragmentDataSaver() {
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

    public static PipelineFragmentDataSaver getInstance() {
        return ourInstance;
    }

    /**
     * These five start as null and are written only by their setters and by resetFilter; resetData
     * leaves them alone.
     */
    private String leadInterest;
    private String probabilityPercentageFrom;
    private String probabilityPercentageTo;
    private String expectedClosureDateFrom;
    private String expectedClosureDateTo;
    /**
     * Starts as an empty list, so it can be read, appended to or cleared before any setter runs.
     */
    private ArrayList<CustomerInfo> pipeLineData=new ArrayList<>();
    /**
     * Declared without an element type. resetData empties all four lists here, but resetFilter
     * leaves them filled.
     */
    private ArrayList addressMaps=new ArrayList();;
    private ArrayList typeMaps=new ArrayList();;
    private ArrayList timeMaps=new ArrayList();;
    private ArrayList nameMaps=new ArrayList();;
    /**
     * Three display strings that all start empty; resetData blanks all three, and resetFilter
     * keeps them.
     */
    private String pipelineSizeString="",totalLeadsString="",totalFinalLeadsString="";
    /**
     * resetData writes back these starting values (false, false, true); resetFilter leaves the
     * flags unchanged.
     */
    private boolean allDataLoaded=false;
    private boolean isFilteredData=false;
    private boolean isFirstTime=true;
    /**
     * -1 stands for no value chosen: it is the starting value, and both resets write it back to
     * min and max.
     */
    private int finalMinValue=-1;
    private int finalMaxValue=-1;
    private String finalOutletId="";
    private String finalOutletName="";
    private String selectedPersonKey="",selectedPersonValue="";
    private String selectedDealStageKey="",selectedDealStageValue="";
    private ArrayList<String> personsNameArray=new ArrayList<>();
    private ArrayList<String> personsKeyArray=new ArrayList<>();
    private ArrayList<String> dealStageNameArray=new ArrayList<>();
    private ArrayList<String> dealStageKeyArray=new ArrayList<>();
    /**
     * The call-status selection pair and its two option lists. resetFilter blanks the pair but
     * keeps both lists, and resetData touches neither the pair nor the lists.
     */
    private String selectedCallStatusKey="",selectedCallStatusValue="";
    private ArrayList<String> callStatusNameArray=new ArrayList<>();
    private ArrayList<String> callStatusKeyArray=new ArrayList<>();

    /**
     * Returns the stored list itself, so a caller adding or removing items changes what every
     * other reader of this instance sees.
     */
    public ArrayList<CustomerInfo> getPipeLineData() {
        return pipeLineData;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy; a later resetData clears that
     * same list object in place.
     */
    public void setPipeLineData(ArrayList<CustomerInfo> pipeLineData) {
        this.pipeLineData = pipeLineData;
    }

    public String getPipelineSizeString() {
        return pipelineSizeString;
    }

    public void setPipelineSizeString(String pipelineSizeString) {
        this.pipelineSizeString = pipelineSizeString;
    }

    public String getTotalLeadsString() {
        return totalLeadsString;
    }

    public void setTotalLeadsString(String totalLeadsString) {
        this.totalLeadsString = totalLeadsString;
    }

    public String getTotalFinalLeadsString() {
        return totalFinalLeadsString;
    }

    public void setTotalFinalLeadsString(String totalFinalLeadsString) {
        this.totalFinalLeadsString = totalFinalLeadsString;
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

    public String getFinalOutletName() {
        return finalOutletName;
    }

    public void setFinalOutletName(String finalOutletName) {
        this.finalOutletName = finalOutletName;
    }

    public String getFinalOutletId() {
        return finalOutletId;
    }

    public void setFinalOutletId(String finalOutletId) {
        this.finalOutletId = finalOutletId;
    }

    public String getSelectedPersonKey() {
        return selectedPersonKey;
    }

    public void setSelectedPersonKey(String selectedPersonKey) {
        this.selectedPersonKey = selectedPersonKey;
    }

    public String getSelectedDealStageKey() {
        return selectedDealStageKey;
    }

    public void setSelectedDealStageKey(String selectedDealStageKey) {
        this.selectedDealStageKey = selectedDealStageKey;
    }

    public String getSelectedPersonValue() {
        return selectedPersonValue;
    }

    public void setSelectedPersonValue(String selectedPersonValue) {
        this.selectedPersonValue = selectedPersonValue;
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

    public String getSelectedCallStatusKey() {
        return selectedCallStatusKey;
    }

    public void setSelectedCallStatusKey(String selectedCallStatusKey) {
        this.selectedCallStatusKey = selectedCallStatusKey;
    }

    public String getSelectedCallStatusValue() {
        return selectedCallStatusValue;
    }

    public void setSelectedCallStatusValue(String selectedCallStatusValue) {
        this.selectedCallStatusValue = selectedCallStatusValue;
    }

    public ArrayList<String> getCallStatusNameArray() {
        return callStatusNameArray;
    }

    public void setCallStatusNameArray(ArrayList<String> callStatusNameArray) {
        this.callStatusNameArray = callStatusNameArray;
    }

    public ArrayList<String> getCallStatusKeyArray() {
        return callStatusKeyArray;
    }

    public void setCallStatusKeyArray(ArrayList<String> callStatusKeyArray) {
        this.callStatusKeyArray = callStatusKeyArray;
    }

    /**
     * Clears the nine typed and untyped lists in place, so any list object a caller handed in
     * through a setter, or took from a getter, is emptied too. It then writes back the starting
     * values for the count strings, the selections, the outlet, the min/max pair and the flags.
     * The call-status pair, its option lists and the five lead-interest, probability and
     * closure-date strings keep their values.
     */
    public void resetData() {
        pipeLineData.clear();
        addressMaps.clear();
        typeMaps.clear();
        timeMaps.clear();
        nameMaps.clear();
        personsNameArray.clear();
        personsKeyArray.clear();
        dealStageNameArray.clear();
        dealStageKeyArray.clear();
        pipelineSizeString="";
        totalLeadsString="";
        selectedDealStageKey="";
        selectedDealStageValue="";
        selectedPersonKey="";
        selectedPersonValue="";
        totalFinalLeadsString="";
        finalOutletId="";
        finalOutletName="";
        finalMinValue=-1;
        finalMaxValue=-1;
        allDataLoaded=false;
        isFilteredData=false;
        isFirstTime=true;
    }

    /**
     * Drops the filter selections and option lists but keeps the loaded data, the totals and the
     * flags.
     */
    public void resetFilter() {
        selectedDealStageKey="";
        selectedDealStageValue="";
        selectedPersonKey="";
        selectedPersonValue="";
        // The call-status pair is blanked here, but callStatusNameArray and callStatusKeyArray are
        // not cleared below, so their options stay loaded.
        selectedCallStatusKey="";
        selectedCallStatusValue="";
        personsNameArray.clear();
        personsKeyArray.clear();
        dealStageNameArray.clear();
        dealStageKeyArray.clear();
        finalOutletId="";
        finalOutletName="";
        finalMinValue=-1;
        finalMaxValue=-1;
        // These are set to empty strings, not the null they start with, so after this call a null
        // check no longer tells whether a value was ever set.
        leadInterest = "";
        probabilityPercentageFrom = "";
        probabilityPercentageTo = "";
        expectedClosureDateFrom = "";
        expectedClosureDateTo = "";

    }
}
