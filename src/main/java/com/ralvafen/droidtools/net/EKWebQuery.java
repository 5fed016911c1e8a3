package com.ralvafen.droidtools.net;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs each Signature's HTTP request off the UI thread. Each signature's own ResultCallback gets
 * its result, while the ConnectCallback wraps the whole task.
 */
public class EKWebQuery extends AsyncTask<EKWebQuery.Signature, Void, String> {
	public static final int
		GET  = 1,
		POST = 2;

	/**
	 * Parameters to perform a query once the AsyncTask begins.
	 * url is required. Default data type is POST, but callbacks are optional.
	 *
	 */
	public static class Signature {
		public String url = null;
		public Map<String, String> data = new HashMap<String, String>();
		public int dataType = EKWebQuery.POST;

		public ResultCallback resultCallback = null;
	}

	/**
	 * Simple callbacks to respond to an asynchronous query.
	 */
	public interface ConnectCallback {
		public void onStart();
		public void onComplete();
	}

	public interface ResultCallback {
		public void onResult(Signature sig, String responseData);
		public void onError(Signature sig);
	}

	// -----

	private ConnectCallback connectCallback = null;

	@Override
	protected String doInBackground(Signature... signatures) {
		// There should typically only be one element in signatures.

		String
			clientResponse = "",
			result = "";

		// Signatures run one after another, in order. Their callbacks run on the background
		// thread, not the UI thread, and a null result from EKHttp is reported through onError.
		for(Signature sig : signatures) {
			result = (sig.dataType == GET)
				? EKHttp.httpGet(sig.url, sig.data)
				: EKHttp.httpPost(sig.url, sig.data);

			if(sig.resultCallback != null) {
				if(result == null) {
					sig.resultCallback.onError(sig);
				} else {
					sig.resultCallback.onResult(sig, result);
				}
			}
		}

		return clientResponse;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground starts.
		if(connectCallback != null)
			connectCallback.onStart();
	}

	@Override
	protected void onPostExecute(String result) {
		if(connectCallback != null)
			connectCallback.onComplete();
	}

	// -----

	/**
	 * Builds data signatures and asynchronously executes an execution task.
	 *
	 */
	public static class Builder {
		/**
		 * One task and one Signature per Builder. An AsyncTask can execute only once, so build()
		 * should be called once per Builder.
		 */
		private EKWebQuery mTask = new EKWebQuery();
		private Signature mSig = new Signature();

		/** Sets the URL for the specified signature. */
		public Builder setUrl(String url) {
			mSig.url = url;
			return this;
		}

		/** Sets the data method (i.e. GET or POST) in the specified signature. */
		public Builder setDataType(int type) {
			mSig.dataType = type;
			return this;
		}

		/** Adds or overrides a data key/value pair for POST/GET data in the specified signature. */
		public Builder setDataValue(String key, String val) {
			mSig.data.put(key, val);
			return this;
		}

		/** Used to define begin/end behavior for an asynchronous connection. */
		public Builder setConnectCallback(ConnectCallback callback) {
			mTask.connectCallback = callback;
			return this;
		}

		/**
		 * Used to customize behavior when a result is returned.
		 */
		public Builder setResultCallback(ResultCallback callback) {
			mSig.resultCallback = callback;
			return this;
		}

		/**
		 * Executes an asynchronous connection to perform the query.
		 */
		public EKWebQuery build() {
			// Starts the request immediately and returns the same task instance.
			return (EKWebQuery) mTask.execute(mSig);
		}
	}
}
