/*
 * Adapts a Retrofit callback to a four-method ResponseListener by routing on the HTTP status code.
 * 200 and 204 become successResponse; 401 and 403 become needRefreshToken; 400, 404, 500 and 504
 * become errorResponse; every other code and every transport failure becomes networkFail. The
 * error body is read as text before dispatch so it can be passed on. An unknown-host failure also
 * shows a dialog when the context is a BaseActivity. The listener may be null, and then nothing is
 * delivered.
 */
package com.eltevia.bluelink_c.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.network.model.CCSPCommonErrorResponse;
import com.eltevia.bluelink_c.ui_new.BaseActivity;
import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.Logger;

import java.io.IOException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitCallbackCustom<T> implements Callback<T> {
    private Context mContext;
    private ResponseListener<T> mListener;


    /**
     * These are declared final with literal values, which makes them constant expressions; that is
     * what lets onResponse use them as case labels.
     */
    public final int SUCCESS = 200;
    public final int SUCCESS_NO_CONTENT = 204;
    public final int INVALID_PARAMETER = 400;
    public final int NEED_LOGIN = 401;
    public final int UNAUTHORIZED = 403;
    public final int NOT_FOUND = 404;
    public final int INTERNAL_SERVER_ERROR = 500;
    public final int GATEWAY_TIMEOUT = 504;

    public RetrofitCallbackCustom(Context context, ResponseListener listener) {
        this.mContext = context;
        this.mListener = listener;

    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Logger.e(RetrofitCallbackCustom.class.getSimpleName(), "onFailure()");
        LogUtils.errorLogcat(RetrofitCallbackCustom.class.getSimpleName(), "retrofit Failure", t);
        // Only an unknown-host failure shows the dialog, and only when the context is a
        // BaseActivity; networkFail is still delivered afterwards for every failure.
        if (t instanceof UnknownHostException) {
            if (mContext instanceof BaseActivity) {
                ((BaseActivity) mContext).confirmDialog(mContext.getString(R.string.network_unknown_server_error));
            }

        }
        if (mListener != null) {
            mListener.networkFail();
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {

        int code = response.code();
        // For non-2xx codes Retrofit leaves body() null, so needRefreshToken receives null for 401
        // and 403.
        T t = response.body();
        String msg="";

        ResponseBody errorBody = response.errorBody();
        // errorBody().string() consumes the stream and can be read only once, so it is captured
        // here for later use; an IOException leaves msg empty.
        if (errorBody != null) {
            try {
                msg = errorBody.string();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        switch (code) {
            case SUCCESS:
                // 200
            case SUCCESS_NO_CONTENT:
                // 204
                if (mListener != null) {
                    mListener.successResponse(code, t);
                }
                break;
            case GATEWAY_TIMEOUT:
                // 504
                if (mListener != null) {
                    mListener.errorResponse(code, "GateWay Timeout");
                }
                break;
            case INVALID_PARAMETER:
                //400
                try {
                    CCSPCommonErrorResponse errorResponse = new Gson().fromJson(msg, CCSPCommonErrorResponse.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                // The listener receives the raw error body text, such as the JSON string the
                // server sent.
                if (mListener != null) {
                    mListener.errorResponse(code, msg);
                }
                break;
            case NEED_LOGIN:
            case UNAUTHORIZED:
                // 401, 403  ->  토큰갱신
                if (mListener != null) {
                    mListener.needRefreshToken(code, t);
                }
                break;
            case NOT_FOUND:
                //404
            case INTERNAL_SERVER_ERROR:
                //500
                if (mListener != null) {
                    mListener.errorResponse(code, msg);
                }
                break;
            // Any other code, including 2xx codes other than 200 and 204 such as 201, is reported
            // as networkFail.
            default:
                if (mListener != null) {
                    mListener.networkFail();
                }
                break;
        }
    }


    /**
     * When a listener is set, exactly one of these methods is called for each completed or failed
     * call.
     */
    public interface ResponseListener<T> {
        public void successResponse(int code, T response);

        public void errorResponse(int code, String response);

        public void needRefreshToken(int code, T response);

        public void networkFail();
    }

}
