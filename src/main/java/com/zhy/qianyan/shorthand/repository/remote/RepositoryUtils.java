/*
 * Turns Retrofit calls into results for the repository layer. extractDataWithException executes a
 * call on the current thread, copies a 2xx body into the requested class through a JSON round
 * trip, and throws ResponseException otherwise. The extractDataAsynchronous overloads build an
 * ApiResponseParseTemplate whose parse enqueues the call and reports to an OnRepositoryCallback,
 * with optional toasts that are on unless showToast is passed as false. Both paths call
 * navigateToLogin on HTTP 401.
 */
package com.zhy.qianyan.shorthand.repository.remote;

import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.zhy.qianyan.shorthand.MainApplication;
import com.zhy.qianyan.shorthand.R;
import com.zhy.qianyan.shorthand.bean.BaseApiBean;
import com.zhy.qianyan.shorthand.login.activity.LoginActivity;
import com.zhy.qianyan.shorthand.repository.remote.exception.NetworkConnectionException;
import com.zhy.qianyan.shorthand.repository.remote.exception.ResponseException;
import com.zhy.qianyan.shorthand.utils.LogUtil;
import com.zhy.qianyan.shorthand.utils.ToastUtil;
import com.zhy.qianyan.shorthand.utils.UserAccount;
import com.zhy.qianyan.shorthand.utils.rxbus.RxBus;
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RepositoryUtils {

    private static final String TAG = "RepositoryUtils";
    /**
     * Single serializer used for every JSON round trip in this class.
     */
    private static GsonSerializer mGson = new GsonSerializer();

    public static <T> T extractDataWithException(Call<T> call, Class<T> clazz) throws Exception {
        Response<T> response = call.execute();
        T result;
        if (response.isSuccessful()) {
            // The body is already a T; writing it to JSON and reading it back as clazz gives the
            // caller a fresh object built by the shared Gson.
            result = mGson.fromJSON(mGson.toJSON(response.body()), clazz);
        } else {
            //token is expired, user must be redirect to the login page
            if (response.code() == 401) {
                navigateToLogin();
            }
            throw new ResponseException(response.code(), response.message());
        }
        return result;
    }

    public static <T> void extractDataAsynchronous(Call<T> call, final Class<T> clazz,
                                                   final OnRepositoryCallback<T> listener) {
        extractDataAsynchronous(call, clazz, listener, true);
    }

    public static <T> void extractDataAsynchronous(Call<T> call, final Class<T> clazz,
                                                   final OnRepositoryCallback<T> listener, final boolean showToast) {
        // getData turns response.getData() into clazz through the same JSON round trip.
        ApiResponseParseTemplate<T> template = new ApiResponseParseTemplate<T>(call, listener, showToast) {
            @Override
            public T getData(ApiResponse<T> response) {
                return mGson.fromJSON(mGson.toJSON(response.getData()), clazz);
            }
        };
        // parse only enqueues, so this method returns before any listener method runs.
        template.parse();
    }

    public static <T> void extractDataAsynchronous(Call<T> call, final TypeToken<T> typeToken, final OnRepositoryCallback<T> listener) {
        extractDataAsynchronous(call, typeToken, listener, true);
    }

    /**
     * A TypeToken keeps generic arguments, such as a list's element type, that a Class cannot
     * carry.
     */
    public static <T> void extractDataAsynchronous(Call<T> call, final TypeToken<T> typeToken,
                                                   final OnRepositoryCallback<T> listener, final boolean showToast) {
        ApiResponseParseTemplate<T> template = new ApiResponseParseTemplate<T>(call, listener, showToast) {
            @Override
            public T getData(ApiResponse<T> response) {
                return mGson.fromJSON(mGson.toJSON(response.getData()), typeToken);
            }
        };
        template.parse();
    }

    private static void navigateToLogin() {
        UserAccount.Companion.getInstance().userLogout();
        RxBus.getDefault().post(new RxBusEvent(2012));
        Intent intentLogout = new Intent(MainApplication.mContext, LoginActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, which covers MainApplication.mContext.
        intentLogout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.mContext.startActivity(intentLogout);
    }

    /**
     * Binds one call to its listener and toast flag; parse routes every outcome to exactly one
     * listener method.
     */
    public static abstract class ApiResponseParseTemplate<T> {
        private Call<T> call;
        OnRepositoryCallback<T> listener;
        boolean showToast;

        public ApiResponseParseTemplate(Call<T> call, OnRepositoryCallback<T> listener, boolean showToast) {
            this.call = call;
            this.listener = listener;
            this.showToast = showToast;
        }

        public void parse() {
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, Response<T> response) {
                    if (response.isSuccessful()) {
                        T result = response.body();
                        // A 2xx reply whose body is null fails with NetworkConnectionException,
                        // and the listener hears of it before the optional toast.
                        if (result == null) {
                            LogUtil.e(TAG, "The response data was parsed to Object is failed");
                            listener.onFailure(new NetworkConnectionException());
                            if (showToast){
                                ToastUtil.showShort(MainApplication.mContext, R.string.network_fail);
                            }
                        } else {
                            if (result instanceof BaseApiBean) {
                                BaseApiBean baseResult = (BaseApiBean) result;
                                int code = baseResult.getReturn_code();
                                // Return code 1 and the four codes 600201 to 600204 count as
                                // success. Any other code, e.g. 5, goes to ErrorCodeUtil when
                                // showToast is set, and then to onFailure as ResponseException(5,
                                // return_msg).
                                if (code == 1
                                        || code == 600201
                                        || code == 600202
                                        || code == 600203
                                        || code == 600204) {
                                    listener.onSuccess(result);
                                } else {
                                    if (showToast){
                                        ErrorCodeUtil.INSTANCE.disposeErrorCode(MainApplication.mContext, baseResult);
                                    }
                                    listener.onFailure(new ResponseException(code, baseResult.getReturn_msg()));
                                }
                            } else {
                                // Bodies that are not BaseApiBean have no return code and pass
                                // straight through.
                                listener.onSuccess(result);
                            }
                        }
                    } else {
                        int code = response.code();
                        // Non-2xx status: 401 also logs out, and the failure text joins code and
                        // reason, e.g. "500:Internal Server Error".
                        if (response.code() == 401) {
                            navigateToLogin();
                        }
                        String message = response.message();
                        listener.onFailure(new NetworkConnectionException(code + ":" + message));
                        if (showToast){
                            ToastUtil.showShort(MainApplication.mContext, R.string.network_fail);
                        }
                    }
                }

                @Override
                public void onFailure(Call<T> call, Throwable t) {
                    // Transport failures such as timeouts are wrapped in
                    // NetworkConnectionException; no toast is shown here, whatever showToast says.
                    LogUtil.e(TAG, t.toString());
                    listener.onFailure(new NetworkConnectionException(t));
                }
            });
        }

        public abstract T getData(ApiResponse<T> response);
    }
}
