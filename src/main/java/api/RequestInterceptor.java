package api;

import java.io.IOException;

import app.expense.AppState;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the session id of the last login (the Guid the login reply carried, kept in
 * AppState.language) to every request as the "Guid" header.
 */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (AppState.language != null && !AppState.language.isEmpty()) {
            request = request.newBuilder().header("Guid", AppState.language).build();
        }
        return chain.proceed(request);
    }
}
