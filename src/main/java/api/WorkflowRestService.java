/*
 * Declares the backend's POST endpoints as a Retrofit interface, so Retrofit builds the
 * implementation at runtime and no class in the app implements it. Every method has the same
 * shape: one JsonObject request body in, one Call<JsonObject> out. The call does nothing until it
 * is executed or enqueued.
 */
package api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The backend's endpoints, relative to the base URL ending in "/service.svc/". Each takes the
 * request object as its JSON body and answers with a JSON object; ServiceInvoker picks the method
 * from the request type (and the sub-code for types 9 and 13).
 */
public interface WorkflowRestService {

    /**
     * The path has no leading slash, so Retrofit resolves it against the base URL and it lands
     * after "/service.svc/". A leading slash would replace the base path instead.
     */
    @POST("getCaseView")
    Call<JsonObject> getCaseView(@Body JsonObject request);

    @POST("getCaseList")
    Call<JsonObject> getCaseList(@Body JsonObject request);

    @POST("getPayment")
    Call<JsonObject> getPayment(@Body JsonObject request);

    @POST("getNotes")
    Call<JsonObject> getNotes(@Body JsonObject request);

    @POST("getApprovers")
    Call<JsonObject> getApprovers(@Body JsonObject request);

    @POST("getProxies")
    Call<JsonObject> getProxies(@Body JsonObject request);

    @POST("proxyAction")
    Call<JsonObject> proxyAction(@Body JsonObject request);

    @POST("getEmployees")
    Call<JsonObject> getEmployees(@Body JsonObject request);

    @POST("canAdd")
    Call<JsonObject> canAdd(@Body JsonObject request);

    /**
     * Adding an endpoint needs only a new method of this shape plus a branch that picks it for a
     * request type. The body goes through whatever gson converter Retrofit was built with.
     */
    @POST("getAccounts")
    Call<JsonObject> getAccounts(@Body JsonObject request);

    @POST("addProxy")
    Call<JsonObject> addProxy(@Body JsonObject request);

    @POST("getPaymentList")
    Call<JsonObject> getPaymentList(@Body JsonObject request);

    @POST("proxyForward")
    Call<JsonObject> proxyForward(@Body JsonObject request);

    @POST("roleForward")
    Call<JsonObject> roleForward(@Body JsonObject request);

    @POST("getIncome")
    Call<JsonObject> getIncome(@Body JsonObject request);

    @POST("checkHold")
    Call<JsonObject> checkHold(@Body JsonObject request);

    @POST("recommend")
    Call<JsonObject> recommend(@Body JsonObject request);

    @POST("addNotes")
    Call<JsonObject> addNotes(@Body JsonObject request);

    @POST("smartRepg")
    Call<JsonObject> smartRepg(@Body JsonObject request);

    @POST("reverseNotes")
    Call<JsonObject> reverseNotes(@Body JsonObject request);

    @POST("viewSmartRepg")
    Call<JsonObject> viewSmartRepg(@Body JsonObject request);

    @POST("deleteLine")
    Call<JsonObject> deleteLine(@Body JsonObject request);

    @POST("approve")
    Call<JsonObject> approve(@Body JsonObject request);

    @POST("forward")
    Call<JsonObject> forward(@Body JsonObject request);

    /**
     * Like every method here, the returned Call can be executed only once, so a resend needs
     * call.clone() or a fresh call.
     */
    @POST("escalate")
    Call<JsonObject> escalate(@Body JsonObject request);
}
