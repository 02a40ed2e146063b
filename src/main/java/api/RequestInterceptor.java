package api;

import java.io.IOException;

import app.expense.AppState;
import app.expense.PreferenceStore;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the session id of the last login (the Guid the login reply carried, kept in
 * AppState.language) to every request as the "Guid" header, and, once a language is stored under
 * pref_lang, that language as the "Lang" header ("da-DK" or "en-US", as the login's UserLang), so
 * that the server writes amounts, dates and texts the way the app reads them.
 */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (AppState.language != null && !AppState.language.isEmpty()) {
            request = request.newBuilder().header("Guid", AppState.language).build();
        }
        if (!PreferenceStore.getInstance().getLanguage().isEmpty()) {
            request = request.newBuilder().header("Lang", PreferenceStore.getInstance().isDanish() ? "da-DK" : "en-US").build();
        }
        return chain.proceed(request);
    }
}
