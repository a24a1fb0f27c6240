/*
 * Declares the Retrofit endpoints the app calls on its server, each as a method returning a Call
 * that the caller executes or enqueues. Paths are relative, so they resolve against the base URL
 * of the Retrofit instance that creates this interface. Methods taking @QueryMap send their map as
 * URL query parameters, even on @POST endpoints, while @Body methods send the map as the request
 * body through the Retrofit converter. Responses come back either as typed model classes or as a
 * HashMap of the raw JSON fields.
 */
package co.melderix.services;

import co.melderix.models.CustomerDealStageResponse;
import co.melderix.models.CustomerInfoResponse;
import co.melderix.models.CustomerTimelineResponse;
import co.melderix.models.EmailTemplateResponse;
import co.melderix.models.EstimatesResponse;
import co.melderix.models.ProductDescriptionResponse;
import co.melderix.models.QuotationSettingsForPreview;
import co.melderix.models.SelectedFieldsResponse;
import co.melderix.models.TextTemplateResponse;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface APIService {
    /**
     * The map becomes the JSON request body; Object values let nested data such as lists travel in
     * one request.
     */
    @POST("CreateQuotationAPIJSON.php")
    Call<HashMap<String, Object>> createQuotationAPI(@Body HashMap<String, Object> data);

    @GET("GetQuotationsForLeadAPIJSON.php")
    Call<EstimatesResponse> getQuotationsForLead(@QueryMap Map<String, String> data);

    @POST("DeleteQuotationForLeadAPIJSON.php")
    Call<HashMap<String, Object>> deleteQuotationForLeadAPIJSON(@QueryMap HashMap<String, String> data);

    @GET("GetProductDescriptionAPIJSON.php")
    Call<ProductDescriptionResponse> getProductDescription(@QueryMap HashMap<String, String> data);

    @POST("GetQuotationSettingsForPreviewAPIJSON.php")
    Call<QuotationSettingsForPreview> getQuotationSettingsForPreview(@QueryMap HashMap<String, Object> data);

    /**
     * The raw ResponseBody is returned unparsed, so the caller must read it and then close it to
     * release the connection.
     */
    @POST("CreateQuotationBusinessDetailsAPIJSON.php")
    Call<ResponseBody> createQuotationBusinessDetails(@Body Map<String, String> data);

    @POST("CreateQuotationSettingsAPIJSON.php")
    Call<ResponseBody> createQuotationSettingsAPI(@Body Map<String, String> data);

    /**
     * Unlike GetSelectedFieldsForCreateLeadScreen below, this sends its map as the body and
     * returns an untyped map.
     */
    @POST("SelectFieldsForCreateLeadScreenAPIJSON.php")
    Call<HashMap<String, Object>> selectFieldsForCreateLeadScreen(@Body HashMap<String, String> data);

    /**
     * Untyped HashMap results leave the field names and value types of the JSON to the caller.
     */
    @GET("checkUserValidityAPIJSON.php")
    Call<HashMap<String, Object>> checkUserValidity(@QueryMap Map<String, String> data);

    @GET("getLatestVersionOfCallTrackerAPI.php")
    Call<HashMap<String, Object>> getLatestVersionOfCallTracker(@QueryMap HashMap<String, Object> data);

    //LEAD PROFILE SCREEN

    @GET("GetCustomerTimelineAPIJSON.php")
    Call<CustomerTimelineResponse> getCustomerTimelineAPIJSON(@QueryMap Map<String, String> data);

    @GET("GetCustomerInfoForProfileDisplayAPIJSON.php")
    Call<CustomerInfoResponse> getCustomerInfoForProfileDisplay(@QueryMap Map<String, String> data);

    @GET("GetNotesAPIJSON.php")
    Call<HashMap<String, Object>> getNotesAPIJSON(@QueryMap Map<String, String> data);

    /**
     * This and the next three timeline endpoints share one shape; the four Unqualified variants
     * after them take and return the same types.
     */
    @GET("timelineCallLoggerAPIJSON.php")
    Call<HashMap<String, Object>> timelineCallLoggerAPIJSON(@QueryMap Map<String, String> data);

    @GET("timelineEmailLoggerAPIJSON.php")
    Call<HashMap<String, Object>> timelineEmailLoggerAPIJSON(@QueryMap Map<String, String> data);

    @GET("timelineSMSLoggerAPIJSON.php")
    Call<HashMap<String, Object>> timelineSMSLoggerAPIJSON(@QueryMap Map<String, String> data);

    @GET("timelineWhatsappLoggerAPIJSON.php")
    Call<HashMap<String, Object>> timelineWhatsappLoggerAPIJSON(@QueryMap Map<String, String> data);

    @GET("timelineCallLoggerUnqualifiedAPIJSON.php")
    Call<HashMap<String, Object>> timelineCallLoggerUnqualifiedAPIJSON(@QueryMap Map<String, String> data);

    @GET("timelineEmailLoggerUnqualifiedAPIJSON.php")
    Call<HashMap<String, Object>> timelineEmailLoggerUnqualifiedAPIJSON(@QueryMap Map<String, String> data);

    @GET("timelineSMSLoggerUnqualifiedAPIJSON.php")
    Call<HashMap<String, Object>> timelineSMSLoggerUnqualifiedAPIJSON(@QueryMap Map<String, String> data);

    @GET("timelineWhatsappLoggerUnqualifiedAPIJSON.php")
    Call<HashMap<String, Object>> timelineWhatsappLoggerUnqualifiedAPIJSON(@QueryMap Map<String, String> data);

    @GET("GetCustomerProfileAPIJSON.php")
    Call<HashMap<String, Object>> getCustomerProfileAPIJSON(@QueryMap Map<String, String> data);

    /**
     * Edits go through GET with query parameters, so every edited field appears in the request
     * URL.
     */
    @GET("EditCustomerInfoAPIJSON.php")
    Call<HashMap<String, Object>> editCustomerInfoAPIJSON(@QueryMap Map<String, String> data);

    /**
     * Template create, list and delete calls all use GET; only the list call returns a typed
     * model.
     */
    @GET("CreateTextTemplateAPIJSON.php")
    Call<HashMap<String, Object>> createTextTemplateAPIJSON(@QueryMap Map<String, String> data);

    @GET("GetTextTemplatesAPIJSON.php")
    Call<TextTemplateResponse> getTextTemplatesAPIJSON(@QueryMap Map<String, String> data);

    @GET("DeleteTextTemplateAPIJSON.php")
    Call<HashMap<String, Object>> deleteTextTemplateAPIJSON(@QueryMap Map<String, String> data);

    @GET("CreateEmailTemplateAPIJSON.php")
    Call<HashMap<String, Object>> createEmailTemplateAPIJSON(@QueryMap Map<String, String> data);

    @GET("GetEmailTemplatesAPIJSON.php")
    Call<EmailTemplateResponse> getEmailTemplatesAPIJSON(@QueryMap Map<String, String> data);

    @GET("DeleteEmailTemplateAPIJSON.php")
    Call<HashMap<String, Object>> deleteEmailTemplateAPIJSON(@QueryMap Map<String, String> data);

    //create leads
    @GET("GetSelectedFieldsForCreateLeadScreenAPIJSON.php")
    Call<SelectedFieldsResponse> getSelectedFieldsForCreateLeadScreen(@QueryMap Map<String, String> data);

    /**
     * Values are sent as a string map in the body, while the multiple-enquiry call below accepts
     * Object values.
     */
    @POST("CreateCustomerEnquiryAPIJSON.php")
    Call<HashMap<String, Object>> createCustomerEnquiry(@Body Map<String, String> data);

    @POST("CreateMultipleCustomerEnquiryAPIJSON.php")
    Call<HashMap<String, Object>> createMultipleCustomerEnquiry(@Body HashMap<String, Object> data);

    //    Unqualified lead Api
    @GET("GetUnqualifiedLeadProfileAPIJSON.php")
    Call<HashMap<String, Object>> GetUnqualifiedLeadProfileAPIJSON(@QueryMap Map<String, String> data);

    /**
     * Returns the same CustomerInfoResponse model as the qualified profile display call, so both
     * screens can parse it the same way.
     */
    @GET("GetUnqualifiedLeadInfoForProfileDisplayAPIJSON.php")
    Call<CustomerInfoResponse> GetUnqualifiedLeadInfoForProfileDisplayAPIJSON(@QueryMap Map<String, String> data);

    @GET("EditUnqualifiedLeadInfoAPIJSON.php")
    Call<HashMap<String, Object>> EditUnqualifiedLeadInfoAPIJSON(@QueryMap HashMap<String, Object> data);

    /**
     * The map is sent as the request body rather than as query parameters.
     */
    @POST("CreateUnqualifiedLeadAPIJSON.php")
    Call<HashMap<String, Object>> CreateUnqualifiedLeadAPIJSON(@Body HashMap<String, Object> data);

    @GET("EditSalesTargetAPIJSON.php")
    Call<HashMap<String, Object>> editSalesTarget(@QueryMap Map<String, String> data);

    @GET("GetWonDealsAPIJSON.php")
    Call<HashMap<String, Object>> getWonDealsAPIJSON(@QueryMap Map<String, String> data);

    @GET("GetLostDealsAPIJSON.php")
    Call<HashMap<String, Object>> getLostDealsAPIJSON(@QueryMap Map<String, String> data);

    /**
     * This and the next two task edits change server data through GET query parameters.
     */
    @GET("UpdateTaskTargetDateAPIJSON.php")
    Call<HashMap<String, Object>> updateTaskTargetDate(@QueryMap Map<String, String> data);

    @GET("ReassignTaskToAnotherUserAPIJSON.php")
    Call<HashMap<String, Object>> reassignTask(@QueryMap Map<String, String> data);

    @GET("EditTaskDescriptionAPIJSON.php")
    Call<HashMap<String, Object>> editTaskDescription(@QueryMap Map<String, String> data);

    /**
     * One of the few lead calls here with a typed response model.
     */
    @GET("GetCustomerDealStageWiseAPIJSON.php")
    Call<CustomerDealStageResponse> getCustomerDealStageWise(@QueryMap Map<String, String> data);

}
