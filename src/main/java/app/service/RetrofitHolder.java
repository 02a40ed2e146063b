package app.service;

import a7.x_2;

public class RetrofitHolder {

	/**
	 * Set once by the first enqueueRequest call and reused by every later one.
	 */
	public static x_2 retrofit = null;

}
