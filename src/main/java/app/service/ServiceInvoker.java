/*
 * Sends workflow requests through a shared Retrofit client and links each reply to a
 * ResultCallback. enqueueRequest builds the client on first use, then picks a WorkflowRestService
 * endpoint from requestType, and for types 9 and 13 from the first extra argument. It then records
 * the type and args, drops the previous response handler and enqueues the call. ResponseCallback
 * later reads these fields through CallbackHolder to choose and feed a handler.
 */
package app.service;

import android.os.Handler;
import android.os.Looper;

import app.expense.response.ResponseHandler;

import api.RequestInterceptor;
import api.WorkflowRestService;

import callbacks.ResultCallback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import app.expense.PreferenceStore;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceInvoker {

	public Call<JsonObject> call;
	public int requestType = 0;
	public ResponseHandler responseConverter;
	public Object[] args = null;
	public boolean cancelled = false;

	public void enqueueRequest(ResultCallback callback, int requestType, JsonObject request, Object... args) {

		// The client is built only once, so a later change to pref_server or to the system
		// property does not change the base URL.
		if(RetrofitHolder.retrofit == null) {
			Gson gson = new GsonBuilder().setLenient().create();

			String serverBaseUrl;

			// The match ignores case. A missing pref_server reads as an empty string and selects
			// the second URL.
			// A base URL in the expense.server.url system property (a server on this machine) wins.
			if (System.getProperty("expense.server.url") != null) {
				serverBaseUrl = System.getProperty("expense.server.url");
			} else if (PreferenceStore.getInstance().prefs.getString("pref_server", "").equalsIgnoreCase("-Test")) {
				serverBaseUrl = "http://api.staging.example/service.svc/";
			} else {
				serverBaseUrl = "https://api.example/service.svc/";
			}

			HttpUrl baseUrl = HttpUrl.get(serverBaseUrl);
			String lastSegment;

			// A base URL ending in a slash has an empty last segment. ".../service.svc/" gives
			// [service.svc, ""] and passes, while ".../service.svc" ends in service.svc and
			// throws.
			lastSegment = baseUrl.pathSegments().get(baseUrl.pathSegments().size() - 1);
			if (!"".equals(lastSegment)) {
				throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
			} else {
				OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
				builder.retryOnConnectionFailure(true);
				TimeUnit unit = TimeUnit.SECONDS;
				// timeouts

				builder.connectTimeout(45L, unit);
				builder.readTimeout(45L, unit);
				builder.writeTimeout(45L, unit);
				RequestInterceptor interceptor = new RequestInterceptor();
				// As a network interceptor, it runs on each request that actually goes over the
				// network, redirects and retries included.
				builder.addNetworkInterceptor(interceptor);

				// Replies are delivered on the main thread.
				Handler mainHandler = new Handler(Looper.getMainLooper());
				RetrofitHolder.retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(builder.build())
						.addConverterFactory(GsonConverterFactory.create(gson)).callbackExecutor(mainHandler::post).build();
			}
		}
		WorkflowRestService service = RetrofitHolder.retrofit.create(WorkflowRestService.class);

		// ResponseCallback later hands these same args to the chosen handler.
		this.args = args;
		switch (requestType) {
			case 5:
				call = service.getCaseList(request);
				break;
			case 6:
				call = service.getPayment(request);
				break;
			case 4:
				this.call = service.getCaseView(request);
				break;
			case 7:
				this.call = service.getNotes(request);
				break;
			case 15:
				this.call = service.approve(request);
				break;
			case 16:
				this.call = service.forward(request);
				break;
			case 17:
				this.call = service.escalate(request);
				break;
			case 13:
				// args[0] must be an Integer, because it is unboxed to int and any other type
				// throws ClassCastException. Codes other than 107 to 110 select no endpoint here.
				if(args != null && args.length > 0) {
					if ((int) args[0] == 107) {
						this.call = service.addNotes(request);
					} else if ((int) this.args[0] == 109) {
						this.call = service.smartRepg(request);
					} else if ((int) this.args[0] == 108) {
						this.call = service.reverseNotes(request);
					} else if ((int) this.args[0] == 110) {
						this.call = service.viewSmartRepg(request);
					} else break;
				} else break;
				break;
			case 14:
				this.call = service.deleteLine(request);
				break;
			case 8:
				this.call = service.getApprovers(request);
				break;
			case 11:
				this.call = service.recommend(request);
				break;
			case 9:
				// The same rule as type 13 applies: an Integer in args[0] picks the endpoint, and
				// missing args or an unlisted code selects none.
				if(args != null && args.length > 0) {
					switch ((int) args[0]) {
						case 101:
							this.call = service.getProxies(request);
							break;
						case 102:
							this.call = service.proxyAction(request);
							break;
						case 104:
							this.call = service.getEmployees(request);
							break;
						case 105:
							this.call = service.canAdd(request);
							break;
						case 106:
							this.call = service.getAccounts(request);
							break;
						case 111:
							this.call = service.addProxy(request);
							break;
						case 112:
							this.call = service.getPaymentList(request);
							break;
						case 113:
							this.call = service.proxyForward(request);
							break;
						case 114:
							this.call = service.roleForward(request);
							break;
						case 115:
							this.call = service.getIncome(request);
							break;
						case 117:
							this.call = service.checkHold(request);
							break;
						default:
					}
				}
				break;
			default:
		}

		// ResponseCallback reads this when the reply arrives to choose the handler.
		this.requestType = requestType;
		// The previous request's handler is told through h() and then dropped, so this reply gets
		// a freshly created one.
		if(this.responseConverter != null) {
			this.responseConverter.h();
			this.responseConverter = null;
		}
		// Each request gets its own holder, but every holder points back to this invoker's shared
		// fields.
		CallbackHolder<JsonObject> innerCallback = new CallbackHolder<>(callback);
		call.enqueue(new ResponseCallback(innerCallback));
	}

	public class CallbackHolder<T extends JsonObject> {
		public final ResultCallback callback;
		// enclosing invoker, read by ResponseCallback
		final ServiceInvoker outer = ServiceInvoker.this;

		public CallbackHolder(ResultCallback callback) {
			this.callback = callback;
		}
	}
}
