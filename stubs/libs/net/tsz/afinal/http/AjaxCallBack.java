/*
 * Stand-in for afinal: the result callback of FinalHttp, delivered on the main thread.
 */
package net.tsz.afinal.http;

/**
 * Receives the outcome of one request; both methods do nothing unless overridden.
 */
public abstract class AjaxCallBack<T> {

	/**
	 * The request succeeded; t is the body (String) or the written file (File).
	 */
	public void onSuccess(T t) {
	}

	/**
	 * The request failed.
	 *
	 * @param t the cause
	 * @param errorNo the HTTP status for an error status, 0 for an I/O error or a time-out
	 * @param strMsg a short message
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
