package app.service;

import a7.e_2;
import a7.w_2;

import androidx.appcompat.widget.m_2;

import api.RequestInterceptor;
import api.WorkflowRestService;

import callback.ResultCallback;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import l6.b0_2;
import l6.x_2;

import app.expense.PreferenceStore;

import u4.i_2;
import u4.q_2;
import u4.v_2;
import u4.y_2;

import w4.o_2;

import x5.g_2;

/**
 * Builds the shared client on first use, then for each request makes a service proxy, picks an
 * endpoint from requestType and enqueues it. ResponseCallback reads back this instance's
 * requestType, args, cancelled and responseConverter, so each invoker tracks one request at a
 * time.
 */
public class ServiceInvoker {

	public a7.b_2<q_2> call;
	public int requestType = 0;
	public m_2 responseConverter;
	public Object[] args = null;
	public boolean cancelled = false;

	public void enqueueRequest(ResultCallback callback, int requestType, q_2 request, Object... args) {

		// The server choice is read only inside this branch, so a later change to pref_server has
		// no effect while the stored instance exists.
		if(RetrofitHolder.retrofit == null) {
			o_2 excluder = o_2.d;
			v_2 serializationPolicy = v_2.DEFAULT;
			u4.b_2 namingPolicy = u4.b_2.IDENTITY;
			HashMap map = new HashMap<>();
			ArrayList<y_2> factoryList;
			ArrayList interceptors = factoryList = new ArrayList();
			ArrayList<y_2> hierarchyList;
			ArrayList networkInterceptors = hierarchyList = new ArrayList();
			int size = interceptors.size();
			ArrayList<y_2> combinedList;
			// Both source lists are empty, so combinedList ends up empty with capacity 3. If
			// entries are ever added, each list is reversed before the two are joined.
			ArrayList internalInterceptors = combinedList = new ArrayList(size + networkInterceptors.size() + 3);
			combinedList.addAll(interceptors);
			Collections.reverse(combinedList);
			ArrayList reversedHierarchy = new ArrayList<>(networkInterceptors);
			Collections.reverse(reversedHierarchy);
			combinedList.addAll(reversedHierarchy);
			i_2 excBuilder = new i_2(excluder, namingPolicy, map, false, false, false, true, false, true, false, serializationPolicy, null, 2, 2, interceptors, hierarchyList, combinedList);

			String serverBaseUrl;

			a7.q_2 platform = a7.q_2.c;

			List convf = new ArrayList<>();
			List<a7.c_2.a_2> callAdapterFactories = new ArrayList();

			// The match ignores case. A missing pref_server reads as an empty string and selects
			// the second URL.
			if (PreferenceStore.getInstance().preferences.getString("pref_server", "").equalsIgnoreCase("-Test")) {
				serverBaseUrl = "http://api.staging.example/service.svc/";
			} else {
				serverBaseUrl = "https://api.example/service.svc/";
			}

			x_2 baseUrl;
			String lastSegment;
			j2.a_2.f(serverBaseUrl, "$this$toHttpUrl");
			x_2.a_2 aSet = new x_2.a_2();
			aSet.d(null, serverBaseUrl);
			baseUrl = aSet.a();

			// The last path segment is empty exactly when the URL ends in "/". For example,
			// ".../service.svc/" passes, while ".../service.svc" gives "service.svc" and throws.
			lastSegment = (String) baseUrl.g.get(baseUrl.g.size() - 1);
			if (!"".equals(lastSegment)) {
				throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
			} else {
				// Every field of a default client is copied into a builder, so only the values
				// overridden below differ from the defaults.
				b0_2 okHttpClient = new b0_2(new b0_2.a_2());
				j2.a_2.f(okHttpClient, "okHttpClient");
				b0_2.a_2 builder = new b0_2.a_2();
				builder.a = okHttpClient.b;
				builder.b = okHttpClient.c;
				g_2.t(builder.c, okHttpClient.d);
				g_2.t(builder.d, okHttpClient.e);
				builder.e = okHttpClient.f;
				builder.f = okHttpClient.g;
				builder.g = okHttpClient.h;
				builder.h = okHttpClient.i;
				builder.i = okHttpClient.j;
				builder.j = okHttpClient.k;
				builder.k = okHttpClient.l;
				builder.l = okHttpClient.m;
				builder.m = okHttpClient.n;
				builder.n = okHttpClient.o;
				builder.o = okHttpClient.p;
				builder.p = okHttpClient.q;
				builder.q = okHttpClient.r;
				builder.r = okHttpClient.s;
				builder.s = okHttpClient.t;
				builder.t = okHttpClient.u;
				builder.u = okHttpClient.v;
				builder.v = okHttpClient.w;
				builder.w = okHttpClient.x;
				builder.x = okHttpClient.y;
				builder.y = okHttpClient.z;
				builder.z = okHttpClient.A;
				builder.A = okHttpClient.B;
				builder.B = okHttpClient.C;
				builder.C = okHttpClient.D;
				builder.f = true;
				TimeUnit unit = TimeUnit.SECONDS;
				// timeouts

				j2.a_2.f(unit, "unit");
				// Three separate builder timeouts, each set to 45 seconds.
				builder.x = m6.c_2.b("timeout", 45L, unit);
				j2.a_2.f(unit, "unit");
				builder.y = m6.c_2.b("timeout", 45L, unit);
				j2.a_2.f(unit, "unit");
				builder.z = m6.c_2.b("timeout", 45L, unit);
				RequestInterceptor interceptor = new RequestInterceptor();
				j2.a_2.f(interceptor, "interceptor");
				// Added only when the shared client is built, so every request through it passes
				// this interceptor.
				builder.d.add(interceptor);
				final b0_2 okHttpClient1 = new b0_2(builder);

				convf.add(new b7.a_2(excBuilder));

				Executor callbackExecutor = platform.a();
				ArrayList callAdapterFactories2 = new ArrayList<>(callAdapterFactories);
				a7.g_2 defaultCallAdapterFactory = new a7.g_2(callbackExecutor);
				// When platform.a is set, e_2.a is placed before the default factory. Otherwise
				// the default factory is the only one added.
				callAdapterFactories2.addAll(platform.a ? Arrays.asList(new a7.c_2.a_2[]{e_2.a, defaultCallAdapterFactory}) : Collections.singletonList(defaultCallAdapterFactory));
				// Sized exactly for the list below. With one entry in convf this gives 2, or 3
				// when platform.a is set.
				int size2 = convf.size() + 1 + (platform.a ? 1 : 0);
				ArrayList converterFactories = new ArrayList(size2);
				// Order is kept: a7.a_2 first, then the b7.a_2 built from excBuilder, then the
				// platform entry.
				converterFactories.add(new a7.a_2());
				converterFactories.addAll(convf);
				converterFactories.addAll(platform.a ? Collections.singletonList(a7.m_2.a) : Collections.emptyList());
				List unmodifiableConverterFactories = Collections.unmodifiableList(converterFactories);
				List unmodifiableCallAdapterFactories = Collections.unmodifiableList(callAdapterFactories2);
				RetrofitHolder.retrofit = new a7.x_2(okHttpClient1, baseUrl, unmodifiableConverterFactories, unmodifiableCallAdapterFactories, callbackExecutor, false);
			}
		}
		a7.x_2 retrofit = RetrofitHolder.retrofit;
		// These checks run on every call, even though the interface never changes.
		if (!WorkflowRestService.class.isInterface()) {
			throw new IllegalArgumentException("API declarations must be interfaces.");
		}
		// Breadth-first walk over the interface and all of its super-interfaces. The first one
		// that has type parameters is rejected, and its name goes into the message.
		ArrayDeque<Class<?>> check = new ArrayDeque<>(1);
		check.add(WorkflowRestService.class);
		while (!check.isEmpty()) {
			Class<?> candidate = check.removeFirst();
			if (candidate.getTypeParameters().length != 0) {
				StringBuilder message = new StringBuilder("Type parameters are unsupported on ");
				message.append(candidate.getName());
				if (candidate != WorkflowRestService.class) {
					message.append(" which is an interface of ");
					message.append(WorkflowRestService.class.getName());
				}
				throw new IllegalArgumentException(message.toString());
			}
			Collections.addAll(check, candidate.getInterfaces());
		}
		// When retrofit.f is set, each declared method is passed to retrofit.b up front. Static
		// methods are skipped, and default methods are also skipped when platform.a is set.
		if (retrofit.f) {
			a7.q_2 currentPlatform = a7.q_2.c;
			for (Method method : WorkflowRestService.class.getDeclaredMethods()) {
				if (!(currentPlatform.a && method.isDefault()) && !Modifier.isStatic(method.getModifiers())) {
					retrofit.b(method);
				}
			}
		}
		WorkflowRestService service = (WorkflowRestService) Proxy.newProxyInstance(WorkflowRestService.class.getClassLoader(),
				new Class[]{WorkflowRestService.class}, new w_2(retrofit, WorkflowRestService.class));

		// Stored before dispatch so that ResponseCallback can pass the same array to the handler.
		this.args = args;
		// requestType selects the endpoint. For types 9 and 13, args[0] selects it instead, so
		// args[0] must be an Integer or the cast throws ClassCastException.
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

		// Stored after dispatch. ResponseCallback reads it to choose the response handler.
		this.requestType = requestType;
		// The converter left from the previous response is released through h() and cleared.
		// ResponseCallback installs a new one only when a response arrives.
		if(this.responseConverter != null) {
			this.responseConverter.h();
			this.responseConverter = null;
		}
		CallbackHolder<q_2> innerCallback = new CallbackHolder<>(callback);
		call.h(new ResponseCallback(innerCallback));
	}

	/**
	 * Links the caller's callback to this invoker so ResponseCallback can reach its state.
	 */
	public class CallbackHolder<T extends q_2> {
		public final ResultCallback callback;
		// enclosing invoker, read by ResponseCallback
		final ServiceInvoker outer = ServiceInvoker.this;

		public CallbackHolder(ResultCallback callback) {
			this.callback = callback;
		}
	}
}
