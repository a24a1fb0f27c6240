/*
 * Holds the app's display name, a set of sort-index key strings and the server endpoint addresses,
 * all as public static strings. Each endpoint is built once, when the class is first loaded, by
 * appending a script name to serverURL, so all of them share one base that can be overridden
 * through the melderix.serverURL system property. Nothing here issues requests; callers read these
 * fields and pass them to their own network code. Because the fields are not final, any code can
 * reassign one, and a change to serverURL after loading is not seen by the endpoints already
 * built.
 */
package co.melderix.utils;

public class Config {
    /**
     * Display name kept as a plain mutable string; nothing in this class reads it.
     */
    public static String AppName = "One Dollar CRM";
    /**
     * Each sort-index constant holds exactly its own field name as its value, so the seven keys
     * are distinct strings and a lookup by one never collides with another.
     */
    public static String TodaySortIndex = "TodaySortIndex";
    public static String MissedSortIndex = "MissedSortIndex";
    public static String PipelineSortIndex = "PipelineSortIndex";
    public static String DeletedSortIndex = "DeletedSortIndex";
    public static String WonSortIndex = "WonSortIndex";
    public static String LostSortIndex = "LostSortIndex";
    public static String StarredSortIndex = "StarredSortIndex";
    /**
     * The only final field in this class, so unlike the others it cannot be reassigned at run
     * time; its value is a directory name, not an address.
     */
    public static final String IMAGE_DIRECTORY_NAME = "Android File Upload";


    /**
     * Read once, during class initialisation, from the JVM system property melderix.serverURL,
     * falling back to the built-in base when the property is unset. The value must end with a
     * slash, because every endpoint below is formed by plain concatenation: with a base ending in
     * '/', signIn becomes base + 'LoginAPIJSON.php', while without the slash the script name would
     * be glued onto the last path segment. This declaration has to stay above the endpoint fields,
     * since Java rejects a static initialiser that reads a later static field by simple name.
     */
    public static String serverURL = System.getProperty("melderix.serverURL", "https://crm-backend.example/meldeRixAppNew/");



    /**
     * The endpoint strings are evaluated in declaration order at class load; reassigning serverURL
     * afterwards leaves every one of them pointing at the old base, so switching servers at run
     * time would mean rebuilding each field.
     */
    public static String forgotPassword = serverURL + "ForgotPasswordEmailCheckAPIJSON.php";
    public static String signIn = serverURL + "LoginAPIJSON.php";
    public static String signUp = serverURL + "RegistrationAPIJSON.php";
    public static String CreateCustomer = serverURL + "CreateCustomerEnquiryAPIJSON.php";
    public static String EditCustomer = serverURL + "EditCustomerInfoAPIJSON.php";
    /**
     * Several lists come in two forms, a plain one such as GetAllContacts and a ForRecyclerView
     * one such as GetAllContactsForRecyclerView further down; they name different scripts, so
     * changing one leaves the other untouched.
     */
    public static String GetAllContacts = serverURL + "GetAllContactsAPIJSON.php";
    public static String GetStarredCustomers = serverURL + "GetStarredCustomersAPIJSON.php";
    public static String GetTodaysCotnacts = serverURL + "GetTodaysFollowupsAPIJSON.php";
    public static String GetMissedContacts = serverURL + "GetMissedFollowupsAPIJSON.php";
    public static String GetWonList = serverURL + "GetWonDealsAPIJSON.php";
    public static String GetLostList = serverURL + "GetLostDealsAPIJSON.php";
    public static String GetFilesList = serverURL + "GetFilesListAPIJSON.php";
    public static String GetDeletedList = serverURL + "GetDeletedListAPIJSON.php";
    public static String DeleteCustomer = serverURL + "DeleteCustomerAPIJSON.php";
    public static String RestoreDeletedCustomer = serverURL + "RestoreDeletedCustomerAPIJSON.php";
    public static String SearchCustomer = serverURL + "SearchCustomerAPIJSON.php";
    public static String GetFollowUpPersons = serverURL + "GetUsersAPIJSON.php";
    public static String UpdateFollowUp = serverURL + "UpdateFollowupAPIJSON.php";
    public static String UpdateFollowupPerson = serverURL + "UpdateFollowupPersonAPIJSON.php";
    public static String AddReminder = serverURL + "AddReminderAPIJSON.php";
    public static String CustomerHistory = serverURL + "GetCustomerHistoryWonLostDeletedAPIJSON.php";
    public static String SubmitReport = serverURL + "SendReportAPIJSON.php";
    /**
     * DashboardInfo and DashboardInfoNew are separate scripts; the second carries ForMonths in its
     * script name.
     */
    public static String DashboardInfo = serverURL + "GetDashboardDataAPIJSON.php";
    public static String DashboardInfoNew = serverURL + "GetDashboardDataForMonthsAPIJSON.php";
    public static String GetSettings = serverURL + "GetSettingsAPIJSON.php";
    public static String SetSettings = serverURL + "SetSettingsAPIJSON.php";
    public static String AddBusiness = serverURL + "AddBusinessUnitAPIJSON.php";
    public static String ChangePassword = serverURL + "ChangePasswordAPIJSON.php";
    public static String AddUser = serverURL + "AddUserAPIJSON.php";
    /**
     * ForgotPassword differs from forgotPassword above only by the case of its first letter, and
     * the two reference different scripts, so picking the wrong one sends the request to the other
     * script.
     */
    public static String ForgotPassword = serverURL + "ForgotPasswordAPI.php";
    public static String CalendarAPI = serverURL + "UserCalendarAPIJSON.php";
    public static String FollowupsByDate = serverURL + "GetDateBasedFollowupsForRecyclerViewAPIJSON.php";
    public static String ReasonForLosing = serverURL + "GetReasonsForLosingAPIJSON.php";
    public static String GetOutletNames = serverURL + "GetOutletsAPIJSON.php";
    public static String GetDisabledUsers = serverURL + "GetDisabledUsersAPIJSON.php";
    public static String GetFilterDataPipeline = serverURL + "GetFilterDataPipelineAPIJSON.php";
    public static String UpdateUserData = serverURL + "EditUserInfoAPIJSON.php";
    public static String GetUserData = serverURL + "GetUserForEditAPIJSON.php";
    public static String EnableUser = serverURL + "EnableUserAPISON.php";
    public static String DisableUser = serverURL + "DisableUserAPIJSON.php";
    public static String ReassignAllLeads = serverURL + "ReassignAllLeadsAPIJSON.php";
    public static String SetStarred = serverURL + "SetStarredAPIJSON.php";
    public static String UnStarred = serverURL + "SetUnStarredAPIJSON.php";
    public static String GetTags = serverURL + "GetTagsForCustomerAPIJSON.php";
    public static String GetTagsForProducts = serverURL + "GetProductDescriptionAPIJSON.php";
    public static String GetFollowupTypes = serverURL + "GetFollowupTypesAPIJSON.php";
    public static String GetAllThree = serverURL + "GetDealStageRemindTimeFollowupTypeAPIJSON.php";
    public static String getLatLong = serverURL + "GetUserLocationMapAPIJSON.php";
    public static String GetDealStages = serverURL + "GetDealSubStagesAPIJSON.php";
    public static String GetDealStagesNew = serverURL + "GetDealSubStagesWithNumbersAPIJSON.php";
    public static String AddDealStages = serverURL + "AddDealStageAPIJSON.php";
    public static String EditDealStages = serverURL + "EditDealStageNameAPIJSON.php";
    public static String EditBranchName = serverURL + "EditBranchNameAPIJSON.php";
    public static String DeleteDealStages = serverURL + "DeleteDealStageAPIJSON.php";
    public static String SetReminderForDeal = serverURL + "SetReminderForDealAPIJSON.php";
    public static String GetNotes = serverURL + "GetNotesAPIJSON.php";
    public static String AddNotes = serverURL + "AddNotesAPIJSON.php";
    public static String GetQuotationSettings = serverURL + "GetQuotationSettingsAPIJSON.php";
    public static String GetQuotationsForlead = serverURL + "GetQuotationsForLeadAPIJSON.php";
    public static String GetQuotationBusinessDetails = serverURL + "GetQuotationBusinessDetailsAPIJSON.php";
    public static String CreateQuotationBusinessDetails = serverURL + "CreateQuotationBusinessDetailsAPIJSON.php";
    public static String CreateQuotationSettings = serverURL + "CreateQuotationSettingsAPIJSON.php";
    public static String CreateQuotation = serverURL + "CreateQuotationAPIJSONRequest.php";
    /**
     * Two location-saving endpoints coexist, the second with a _new suffix on the script name;
     * they are distinct addresses, so each caller chooses one explicitly.
     */
    public static String saveUserLocationAPIJSON = serverURL + "SaveUserLocationAPIJSON.php";
    public static String saveUserLocationAPIJSONNew = serverURL + "SaveUserLocationAPIJSON_new.php";
    public static String GetReminderTimes = serverURL + "GetRemindMeTimesAPIJSON.php";
    public static String EditUser = serverURL + "EditUserAPIJSON.php";
    public static String EditdealAmount = serverURL + "EditDealAmountAPIJSON.php";
    public static String GetAllContactslist = serverURL + "GetAllOpenWonLostContactsAPIJSON.php";
    public static String sendFeedback = serverURL + "SendFeedbackAPIJSON.php";
    public static String UpdateDealStage = serverURL + "UpdateDealStageAPIJSON.php";
    public static String UpdateFollowupType = serverURL + "UpdateFollowupTypeAPIJSON.php";
    public static String EditFileName = serverURL + "editFileNameAPIJSON.php";
    public static String DeleteFileAPIJSON = serverURL + "deleteFileAPIJSON.php";
    public static String FileUpload = serverURL + "fileUpload.php";
    public static String GetAllContactsForRecyclerView = serverURL + "GetAllContactsForRecyclerViewAPIJSON.php";
    public static String GetTodaysFollowupsAPIJSONWithFlag = serverURL + "GetTodaysFollowupsAPIJSONWithFlag.php";
    public static String GetMissedFollowupsForRecyclerView = serverURL + "GetMissedFollowupsForRecyclerViewAPIJSON.php";
    public static String GetDealAmountMinMax = serverURL + "GetDealAmountMinMaxAPIJSON.php";
    public static String GetStarredCustomersForRecyclerView = serverURL + "GetStarredCustomersForRecyclerViewAPIJSON.php";
    public static String GetTodaysFollowupsRecyclerView = serverURL + "GetTodaysFollowupsRecyclerViewAPIJSON.php";
    /**
     * The script name here carries a trailing digit before .php, unlike the field name, so
     * searching the server side by the field name alone will not find it.
     */
    public static String checkUserValidityAPIJSON = serverURL + "checkUserValidityAPIJSON1.php";
    public static String sendReferrerInfoAPIJSON = serverURL + "saveReferrerAPIJSON.php";
    public static String attendanceStartDayAPIJSON = serverURL + "AddUserAttendanceLoginAPIJSON.php";
    public static String attendanceEndDayAPIJSON = serverURL + "AddUserAttendanceLogoutAPIJSON.php";
    public static String getAttendanceForTheDayAPIJSON = serverURL + "GetAttendanceForTheDayAPIJSON.php";
    public static String getLatestVersionOfCallTrackerAPI = serverURL + "getLatestVersionOfCallTrackerAPI.php";
    public static String getLeadsNearbyAPI = serverURL + "GetNearbyLeadsAPIJSON.php";
    public static String getTaskDashboardDataAPI= serverURL + "GetTaskDashboardAPIJSON.php";
    public static String addTasksNotesAPI= serverURL + "AddTaskNotesAPIJSON.php";
    public static String getTasksNotesAPI= serverURL + "GetTaskNotesAPIJSON.php";
    public static String getTaskDetailsAPI= serverURL + "GetTaskDetailsAPIJSON.php";
    public static String CreateTaskAPI = serverURL + "CreateTaskAPIJSON.php";
    public static String SearchCustomerForTask = serverURL + "GetCustomerForTaskAPIJSON.php";
    public static String ReassignTaskToOther = serverURL + "ReassignTaskToAnotherUserAPIJSON.php";
    public static String SetTaskToCompletedState = serverURL + "SetTaskToCompletedAPIJSON.php";
    public static String GetTasksAssignedToOthers = serverURL + "GetTasksAssignedToOthersAPIJSON.php";
    public static String DeleteTaskAPI = serverURL + "DeleteTaskAPIJSON.php";

    /**
     * Tasks are grouped into four states (open, today, overdue, completed) for two scopes, My and
     * Team, giving eight fields, each naming its own script except where noted below.
     */
    public static String GetMyOpenTasks = serverURL + "GetMyTasksAPIJSON.php";
    public static String GetMyTodayTasks = serverURL + "GetTodaysTasksAPIJSON.php";
    public static String GetMyOverdueTasks = serverURL + "GetOverdueTasksAPIJSON.php";
    public static String GetMyCompletedTasks = serverURL + "GetMyCompletedTasksAPIJSON.php";
    public static String GetTeamTodayTasks = serverURL + "GetTeamsTodaysTasksAPIJSON.php";
    public static String GetTeamOverdueTasks = serverURL + "GetTeamsOverdueTasksAPIJSON.php";
    /**
     * GetTeamOpenTasks resolves to the same script as GetTasksAssignedToOthers, so both fields
     * hold equal strings and requests through either reach one server script.
     */
    public static String GetTeamOpenTasks = serverURL + "GetTasksAssignedToOthersAPIJSON.php";
    public static String GetTeamCompletedTasks = serverURL + "GetTasksAssignedToOthersCompletedAPIJSON.php";

    //unqualified leads APIS
    public static String GetAllContactsForRecyclerViewUnqualified = serverURL + "GetAllUquaifiedContactsForRecyclerViewAPIJSON.php";
    /**
     * The fields from here to GetCustomFields mostly mirror earlier ones with an Unqualified
     * suffix, for example AddReminder and AddReminderUnqualified, but each points to its own
     * script, so a change to one endpoint does not carry over to its pair.
     */
    public static String GetTodaysFollowupsAPIJSONUnqualified = serverURL + "GetTodaysUnqualifiedCustomerFollowupsRecyclerViewAPIJSON.php";
    public static String GetMissedFollowupsForRecyclerViewUnqualified = serverURL + "GetMissedFollowupsUnqualifiedLeadsRecyclerViewAPIJSON.php";
    public static String AddReminderUnqualified = serverURL + "AddUnqualifiedReminderAPIJSON.php";
    public static String GetAllConvertedLeads = serverURL + "GetAllConvertedLeadsRecyclerViewAPIJSON.php";
    public static String CreateUnqualifiedLead = serverURL + "CreateUnqualifiedLeadAPIJSON.php";
    public static String QualifyLead = serverURL + "ConvertToQualifiedLeadAPIJSON.php";
    public static String AddNotesUnqualified = serverURL + "AddUnqualifiedLeadNotesAPIJSON.php";
    public static String DeleteCustomerUnqualified = serverURL + "DeleteUnqualifiedLeadAPIJSON.php";
    public static String GetNotesUnqualified = serverURL + "GetUnqualifiedLeadNotesAPIJSON.php";
    public static String UpdateFollowupPersonUnqualified = serverURL + "UpdateUnqualifiedLeadFollowupPersonAPIJSON.php";
    public static String UpdateFollowupTypeUnqualified = serverURL + "UpdateUnqualifiedLeadFollowupTypeAPIJSON.php";
    public static String GetTagsUnqualified = serverURL + "GetTagsForUnqualifiedLeadAPIJSON.php";
    public static String GetFollowupTypesUnqualified = serverURL + "GetUnqualifiedLeadsFollowupTypesAPIJSON.php";
    /**
     * GetMainMenuDashboardData, GetCallStatus and GetCustomFields sit in this block without the
     * Unqualified suffix; their placement does not change their value, which is built from
     * serverURL like the rest.
     */
    public static String GetMainMenuDashboardData = serverURL + "GetMainMenuDataAPIJSON.php";
    public static String GetTagsForProductsUnqualified = serverURL + "GetUnqualifiedLeadsProductDescriptionAPIJSON.php";
    public static String UpdateCallStatus = serverURL + "UpdateUnqualifiedLeadCallStatusAPIJSON.php";
    public static String GetCallStatus = serverURL + "GetCallStatusesWithNumbersAPIJSON.php";
    /**
     * GetFilterDataPipelineUnq shortens the suffix in the field name only; it pairs with
     * GetFilterDataPipeline, which names a different script.
     */
    public static String GetFilterDataPipelineUnq = serverURL + "GetFilterDataPipelineUnqualifiedAPIJSON.php";
    public static String SearchCustomerUnqualified = serverURL + "SearchCustomerUnqualifiedAPIJSON.php";
    public static String GetCustomFields = serverURL + "GetCustomFieldsAPIJSON.php";


}
