/*
 * Retrofit error hook for the main API that shows a toast on network failures and always returns
 * the original error to the caller.
 */
package com.elvetor.network;

import android.app.Application;
import android.os.Handler;
import android.widget.Toast;

import com.elvetor.R;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

class AppErrorHandler implements ErrorHandler {

	private final Application application;
	/**
	 * A no-argument Handler binds to the looper of the thread that creates it, so the toast is
	 * posted there rather than shown on Retrofit's worker thread.
	 */
	private final Handler handler = new Handler();

	AppErrorHandler(Application application) {
		this.application = application;
	}

	@Override
	public Throwable handleError(RetrofitError cause) {
    Response response = cause.getResponse();
    RetrofitError.Kind kind = cause.getKind();
		if (kind == RetrofitError.Kind.NETWORK) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(application, R.string.error_network, Toast.LENGTH_LONG).show();
				}
			});
		} else if (kind == RetrofitError.Kind.HTTP && response != null){
			
		}

		return cause;
	}

}
