/*
 * Keeps a starred list screen's state in one process-wide instance. It holds the loaded
 * CustomerInfo list, a total-count string, three flags, the min/max and outlet choices, and person
 * and deal-stage key/value selections with their option lists. Callers store and read everything
 * through getters and setters that pass the actual list objects, not copies. resetData puts every
 * field back to its starting value; resetFilter clears only the selections, the option lists, the
 * outlet and the min/max pair.
 */
package co.melderix.utils.DataSaverHelper;

import co.melderix.models.CustomerInfo;

import java.util.ArrayList;

public class StarredFragmentDataSaver {
    /**
     * Created eagerly and held in a final field; with the private constructor, this is the one
     * object getInstance ever returns.
     */
    private static final StarredFragmentDataSaver ourInstance = new StarredFragmentDataSaver();

    private StarredFragmentDataSaver() {
    }

    public static StarredFragmentDataSaver getInstance() {
        return ourInstance;
    }

    /**
     * Starts empty rather than null, so getStarredData can be used and cleared before anything is
     * stored.
     */
    private ArrayList<CustomerInfo> starredData=new ArrayList<>();
    private String totalStarredLeadsString="";
    private boolean allDataLoaded=false;
    private boolean isFilteredData=false;
    /**
     * resetData restores these starting values (false, false, true); resetFilter does not touch
     * the flags.
     */
    private boolean isFirstTime=true;
    /**
     * -1 is both the starting value and the value each reset writes back, marking min and max as
     * not chosen.
     */
    private int finalMinValue=-1;
    private int finalMaxValue=-1;
    private String finalOutletId="";
    private String finalOutletName="";
    /**
     * Person and deal-stage choices are each kept as a key string and a value string; both resets
     * blank both halves.
     */
    private String selectedPersonKey="",selectedPersonValue="";
    private String selectedDealStageKey="",selectedDealStageValue="";
    private ArrayList<String> personsNameArray=new ArrayList<>();
    private ArrayList<String> personsKeyArray=new ArrayList<>();
    private ArrayList<String> dealStageNameArray=new ArrayList<>();
    private ArrayList<String> dealStageKeyArray=new ArrayList<>();

    public ArrayList<CustomerInfo> getStarredData() {
        return starredData;
    }

    /**
     * Keeps the caller's list object itself, so edits to it elsewhere show here, and resetData
     * empties that same object.
     */
    public void setStarredData(ArrayList<CustomerInfo> starredData) {
        this.starredData = starredData;
    }

    public String getTotalStarredLeadsString() {
        return totalStarredLeadsString;
    }

    public void setTotalStarredLeadsString(String totalStarredLeadsString) {
        this.totalStarredLeadsString = totalStarredLeadsString;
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
     * Clears the five lists in place, so lists obtained earlier through getters or passed in
     * through setters end up empty too. It then resets every string, the min/max pair and the
     * flags to their starting values.
     */
    public void resetData() {
        starredData.clear();
        totalStarredLeadsString="";
        personsNameArray.clear();
        personsKeyArray.clear();
        dealStageNameArray.clear();
        dealStageKeyArray.clear();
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
     * Leaves the starred list, the total string and the three flags intact while dropping the
     * selections, the option lists, the outlet and the min/max pair.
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
