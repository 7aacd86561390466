/*
 * Retrofit callback that, when built with an Activity and isCommonErrorPopup set to true, shows
 * one confirm dialog for any unsuccessful response. The dialog uses the server's error message and
 * code if the error body parses as DkcCommonResponse. Whenever an Activity is set, it also shows a
 * dialog for unknown-host failures. With the no-argument constructor, activity stays null and no
 * dialog is ever shown.
 */
package com.eltevia.bluelink_c.network;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.network.model.DkcCommonResponse;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Custom Retrofit Callback
 *
 */
public class RetrofitCallbackDkc<T> implements Callback<T> {

    private Activity activity;
    private boolean isCommonErrorPopup = false;

    /**
     * @param isCommonErrorPopup true : 코드(000, 001...)의 에러를 Activity 에서 처리할 필요가 없고,
     *                           RetrofitCallback 에서 대표로 잡아서 처리할 경우 true | Default : false
     */
    public RetrofitCallbackDkc(Activity activity, boolean isCommonErrorPopup) {
        this.activity = activity;
        this.isCommonErrorPopup = isCommonErrorPopup;
    }

    public RetrofitCallbackDkc(Activity activity) {
        this.activity = activity;
    }

    public RetrofitCallbackDkc() {

    }

    /**
     * All three outer conditions must hold; the inner isSuccessful check then also excludes 2xx
     * codes such as 201, so only codes outside 200 to 299 show a dialog.
     */
    private void onCommonResponse(Call<T> call, Response<T> response) {

        if (response.code() != HttpURLConnection.HTTP_OK && response.code() != HttpURLConnection.HTTP_NO_CONTENT &&
                activity != null && isCommonErrorPopup) {
            Logger.i("RetrofitCallbackDkc", "isCommonErrorPopup" + isCommonErrorPopup + " response code" + response.code());

            if (!response.isSuccessful()) {
                final ResponseBody errorResponse = response.errorBody();
                String errorBody = "";
                if (errorResponse != null) {
                    try {
                        errorBody = errorResponse.string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                DkcCommonResponse errorCommon = null;
                try {
                    // Gson returns null for an empty body, so an empty or unreadable error body
                    // falls to the else branch; malformed JSON is caught here and leads to the
                    // same branch.
                    errorCommon = new Gson().fromJson(errorBody, DkcCommonResponse.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                if (errorCommon != null) {
                    String errorCode = errorCommon.getErrorCode();
                        Util.confirmDialog(activity, String.format("%s (%s)", errorCommon.getErrorMsg(), errorCode));
                } else {
                    // The fallback text is the HTTP reason phrase followed by the status code, for
                    // example "Internal Server Error (500)".
                    Util.confirmDialog(activity, String.format("%s (%s)", response.message(), response.code()));
                }
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Logger.e(getClass().getSimpleName(), "Retrofit Failure()");

        if (t instanceof UnknownHostException) {
            if (activity != null) {
                // The dialog is posted through runOnUiThread so it appears on the UI thread
                // whichever thread delivers the failure; other failure types are only logged.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Util.confirmDialog(activity, activity.getString(R.string.network_unknown_server_error));
                    }
                });

            }
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {

        onCommonResponse(call, response);
    }

}
