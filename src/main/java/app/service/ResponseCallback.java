/*
 * Routes the result of each Retrofit call made by ServiceInvoker back to the caller's
 * ResultCallback. When a reply has a body, it picks a response handler from the invoker's
 * requestType, gives that handler the invoker's args and the callback, re-parses the body and
 * passes the result to the handler. Failures and bodiless replies go straight to the callback,
 * tagged "OnFailure". Everything is read through the holder's link to the invoker at reply time,
 * so it sees the requestType and args of that invoker's latest enqueueRequest.
 */
package app.service;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.expense.response.ActionsResponseHandler;
import app.expense.response.ApproversResponseHandler;
import app.expense.response.ExpenseResponseHandler;

import com.google.gson.JsonObject;

public class ResponseCallback implements Callback<JsonObject> {
    /**
     * Carries both the caller's callback and the invoker whose fields this class reads and writes.
     */
    public final ServiceInvoker.CallbackHolder holder;

    public ResponseCallback(ServiceInvoker.CallbackHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable throwable) {
        throwable.getStackTrace();

        // A failure is reported only when its own call was not cancelled. The message may be null.
        if(!call.isCanceled()) {
            holder.callback.onResponse("OnFailure", throwable.getMessage());
        }
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // Cleared on every reply, error replies included, before any handler is chosen.
        holder.outer.cancelled = false;
        // When the response has neither a body nor a raw response, no callback fires.
        if (response.body() != null) {
            // Some request types share a handler: type 15 gets ExpenseResponseHandler(3), the same
            // as type 4, and types 11 and 17 both get ExpenseResponseHandler(7).
            switch (holder.outer.requestType) {
                case 5:
                    holder.outer.responseConverter = new ExpenseResponseHandler(5);
                    break;
                case 6:
                    holder.outer.responseConverter = new ExpenseResponseHandler(4);
                    break;
                case 14:
                    holder.outer.responseConverter = new ExpenseResponseHandler(0);
                    break;
                case 4:
                case 15:
                    holder.outer.responseConverter = new ExpenseResponseHandler(3);
                    break;
                case 7:
                    holder.outer.responseConverter = new ExpenseResponseHandler(2);
                    break;
                case 16:
                    holder.outer.responseConverter = new ExpenseResponseHandler(1);
                    break;
                case 8:
                    holder.outer.responseConverter = new ApproversResponseHandler();
                    break;
                case 11:
                case 17:
                    holder.outer.responseConverter = new ExpenseResponseHandler(7);
                    break;
                case 9:
                    holder.outer.responseConverter = new ExpenseResponseHandler(6);
                    break;
                case 13:
                    holder.outer.responseConverter = new ActionsResponseHandler();
                    break;
            }

            // args and the callback are set before parse runs, because parse receives the parsed body.
            holder.outer.responseConverter.p(holder.outer.args);
            holder.outer.responseConverter.c = holder.callback;
            json.JsonObject respObject;
            // Any parse failure passes null to parse, so parse must accept null.
            try {
                // The Gson JsonObject is turned back into text and read again by the json library,
                // so the handler receives that library's type.
                respObject = new json.JsonObject(response.body().toString());
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
                respObject = null;
            }

            holder.outer.responseConverter.parse(respObject);
        } else if (response.raw() != null) {
            // In Retrofit a non-2xx reply has no body, so its status is reported as code and
            // message, for example "404: Not Found".
            holder.callback.onResponse("OnFailure", response.code() + ": " + response.message());
        }
    }
}
