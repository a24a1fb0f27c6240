/*
 * Keeps one shared, eagerly created instance that holds a list of CustomerInfo records, several
 * untyped lists, loading flags and the current filter choices. Callers reach it through
 * getInstance and read or replace each piece through getters and setters, which hand out and store
 * the list objects themselves rather than copies. A change made through a list from any caller is
 * therefore seen by every other caller. resetData returns nearly all state to its starting values,
 * while resetFilter clears only the filter choices and their option lists.
 */
package co.melderix.utils.DataSaverHelper;

import co.melderix.models.CustomerInfo;

import java.util.ArrayList;

public class TodaysFragmentDataSaver {
    /**
     * Created when the class is initialised, so getInstance never returns null and every caller
     * shares this one object.
     */
    private static final TodaysFragmentDataSaver ourInstance = new TodaysFragmentDataSaver();
    /**
     * Starts as an empty list, so reading it before any setter runs gives an empty list, not null.
     * If a setter stores null here, resetData will throw NullPointerException when it calls clear.
     */
    private ArrayList<CustomerInfo> todayListData = new ArrayList<>();
    private boolean isFilteredData = false;
    /**
     * Raw lists with no element type, so the compiler checks nothing about what is stored in them.
     */
    private ArrayList addressMaps = new ArrayList(), typeMaps = new ArrayList(), timeMaps = new ArrayList(), nameMaps = new ArrayList(), latitudeMaps = new ArrayList(), longitudeMaps = new ArrayList();
    private String totalSizeString = "";
    private boolean allDataLoaded = false;
    private boolean isFirstTime = true;
    /**
     * -1 is the starting value, and both resetData and resetFilter restore it. For example, after
     * a filter sets 10 and 50, either reset turns both back to -1.
     */
    private int finalMinValue = -1, finalMaxValue = -1;
    private String finalOutletId = "", finalOutletName = "";
    /**
     * The key and value fields come in pairs, and every reset sets both members of a pair to the
     * empty string together.
     */
    private String selectedPersonKey = "", selectedPersonValue = "", selectedDealStageKey = "", selectedDealStageValue = "";
    /**
     * Option lists for the person and deal-stage choices. Both resets clear their contents in
     * place instead of replacing the objects.
     */
    private ArrayList<String> personsNameArray = new ArrayList<>(), personsKeyArray = new ArrayList<>(), dealStageNameArray = new ArrayList<>(), dealStageKeyArray = new ArrayList<>();

    public static TodaysFragmentDataSaver getInstance() {
        return ourInstance;
    }

    /**
     * Private, so code outside this class cannot create a second instance beside ourInstance.
     */
    private TodaysFragmentDataSaver() {
    }

    /**
     * Returns the stored list itself, so adding or removing items through the result changes the
     * shared data directly.
     */
    public ArrayList<CustomerInfo> getTodayListData() {
        return todayListData;
    }

    /**
     * Stores the caller's reference, not a copy. A later resetData therefore empties the caller's
     * own list as well.
     */
    public void setTodayListData(ArrayList<CustomerInfo> todayListData) {
        this.todayListData = todayListData;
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

    public ArrayList getLatitudeMaps() {
        return latitudeMaps;
    }

    public void setLatitudeMaps(ArrayList latitudeMaps) {
        this.latitudeMaps = latitudeMaps;
    }

    public ArrayList getLongitudeMaps() {
        return longitudeMaps;
    }

    public void setLongitudeMaps(ArrayList longitudeMaps) {
        this.longitudeMaps = longitudeMaps;
    }

    /**
     * Empties the lists with clear rather than assigning new ones, so any list reference a caller
     * got earlier from a getter also becomes empty. The flags go back to their starting values:
     * not loaded, not filtered, first time.
     */
    public void resetData() {
        todayListData.clear();
        addressMaps.clear();
        typeMaps.clear();
        timeMaps.clear();
        nameMaps.clear();
        personsNameArray.clear();
        personsKeyArray.clear();
        dealStageNameArray.clear();
        dealStageKeyArray.clear();
        totalSizeString = "";
        selectedDealStageKey = "";
        selectedDealStageValue = "";
        selectedPersonKey = "";
        selectedPersonValue = "";
        finalOutletId = "";
        finalOutletName = "";
        finalMinValue = -1;
        finalMaxValue = -1;
        allDataLoaded = false;
        isFilteredData = false;
        isFirstTime = true;
    }

    /**
     * Keeps todayListData, the map lists, totalSizeString and the three boolean flags as they are.
     * Only the selected keys and values, the option lists, the outlet fields and the -1 range
     * markers are reset.
     */
    public void resetFilter() {



        selectedDealStageKey = "";
        selectedDealStageValue = "";
        selectedPersonKey = "";
        selectedPersonValue = "";
        personsNameArray.clear();
        personsKeyArray.clear();
        dealStageNameArray.clear();
        dealStageKeyArray.clear();
        finalOutletId = "";
        finalOutletName = "";
        finalMinValue = -1;
        finalMaxValue = -1;
    }
}
