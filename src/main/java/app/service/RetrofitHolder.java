/*
 * Holds one process-wide Retrofit instance, which stays null until ServiceInvoker builds it.
 */
package app.service;

import retrofit2.Retrofit;

public class RetrofitHolder {

	public static Retrofit retrofit = null;

}
