package com.zhy.qianyan.shorthand.net;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zhy.qianyan.shorthand.MainApplication;
import com.zhy.qianyan.shorthand.R;
import com.zhy.qianyan.shorthand.bean.BaseApiBean;
import com.zhy.qianyan.shorthand.repository.remote.ApiResponse;
import com.zhy.qianyan.shorthand.repository.remote.exception.NetworkConnectionException;
import com.zhy.qianyan.shorthand.net.http.ResponseException;
import com.zhy.qianyan.shorthand.utils.LogUtil;
import com.zhy.qianyan.shorthand.utils.ToastUtil;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The repository utils help to request server and parse server data to model data
 *
 */

public class RepositoryUtils {

    private static final String TAG = RepositoryUtils.class.getSimpleName();

    /**
     * Every instance shares the one static Gson, so a single serializer serves all calls.
     */
    private static GsonSerializer mGson = new GsonSerializer();

    /**
     * @param call     {@link Response#body()} type is {@link ApiResponse}
     * @param dataType The type of request data was parsed to dataType class
     * @param <T>      The repository return type
     * @return Returns {@code null} if the data is parsed failed or execute failed
     */
    @Nullable
    public static <T> T extractData(@NonNull Call<ApiResponse<T>> call,
                                    @NonNull Class<T> dataType) {
        // A blocking call that must run off the main thread. Every failure, including a non-zero
        // status, comes back as null, which looks the same as null data.
        try {
            final Response<ApiResponse<T>> response = call.execute();
            final ApiResponse<T> apiResponse = response.body();
            //解析了网络数据data为null的情况
            if (apiResponse != null) {

                // On this path 0 means success, unlike the return_code check in
                // ApiResponseParseTemplate.
                if (apiResponse.getStatusCode() == ResponseException.STATUS_CODE_SUCCESS) {
                    // Encoding to JSON and decoding again turns whatever Gson built for data into
                    // a dataType instance.
                    final String json = mGson.toJSON(apiResponse.getData());
                    return mGson.fromJSON(json, dataType);

                } else {
                    LogUtil.e(TAG, GsonSerializer.getGson().toJson(apiResponse.getData()));
                }
            }
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage());
        } catch (JsonSyntaxException e) {
            //Data parsed failed
            LogUtil.e(TAG, e.getMessage());
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * @param call  The extractData type is {@link Response#body()}
     * @param clazz dataType
     * @param <T>   The repository return type
     * @return The data model object parsed by server data
     * @throws Exception Data parse failed, network error, parse error etc.
     */
    @Nullable
    public static <T> T extractDataWithException(@NonNull Call<T> call,
                                                 @NonNull Class<T> clazz)
            throws Exception {
        // Blocks the calling thread. Unlike extractData, failures are thrown instead of logged.
        final Response<T> response = call.execute();
        if (response == null) {
            // A code of -1 marks a missing response, not an HTTP status.
            throw new ResponseException(ResponseException.STATUS_CODE_EMPTY_BODY, "empty body");
        }
        if (!response.isSuccessful()) {
            throw new ResponseException(response.code(), response.message());
        }

        // A 2xx response with no body gives null: toJSON(null) is "null", and parsing that yields
        // null.
        final T t = response.body();
        final String json = mGson.toJSON(t);
        return mGson.fromJSON(json, clazz);
    }

    /**
     * Asynchronous call, run in the OkHttp dispatcher
     *
     * @param call     The extractData data type is the {@link ApiResponse}
     * @param clazz    dataType
     * @param callback The callback will be called on Main Thread(UI thread)
     * @param <T>      The repository return type
     */
    public static <T> void extractDataAsynchronous(@NonNull Call<T> call,
                                                   @NonNull final Class<T> clazz,
                                                   @NonNull final OnRepositoryCallback<T>
                                                           callback) {
        // Shows toasts by default.
        extractDataAsynchronous(call, clazz, callback, true);
    }

    /**
     * Asynchronous call, run in the OkHttp dispatcher
     *
     * @param call     The extractData data type is the {@link ApiResponse}
     * @param clazz    dataType
     * @param callback The callback will be called on Main Thread(UI thread)
     * @param showToast Whether to show toast.
     * @param <T>      The repository return type
     */
    public static <T> void extractDataAsynchronous(@NonNull Call<T> call,
                                                   @NonNull final Class<T> clazz,
                                                   @NonNull final OnRepositoryCallback<T> callback, boolean showToast) {
        new ApiResponseParseTemplate<T>(call, callback, showToast) {
            @Override
            public T getData(ApiResponse<T> response) {
                final String json = mGson.toJSON(response.getData());
                return mGson.fromJSON(json, clazz);
            }
        }.parse();
    }

    /**
     * Asynchronous call, run in the OkHttp dispatcher
     *
     * @param call     The extractData data type is the {@link ApiResponse}
     * @param typeToken dataType
     * @param callback The callback will be called on Main Thread(UI thread)
     * @param <T>      The repository return type
     */
    public static <T> void extractDataAsynchronous(@NonNull Call<T> call,
                                                   @NonNull final TypeToken<T> typeToken,
                                                   @NonNull final OnRepositoryCallback<T>
                                                          callback) {
        // Shows toasts by default.
        extractDataAsynchronous(call,  typeToken,  callback, true);
    }

    /**
     * Asynchronous call, run in the OkHttp dispatcher
     *
     * @param call     The extractData data type is the {@link ApiResponse}
     * @param typeToken dataType
     * @param callback The callback will be called on Main Thread(UI thread)
     * @param showToast Whether to show toast.
     * @param <T>      The repository return type
     */
    public static <T> void extractDataAsynchronous(@NonNull Call<T> call,
                                                   @NonNull final TypeToken<T> typeToken,
                                                   @NonNull final OnRepositoryCallback<T>
                                                         callback, boolean showToast) {
        new ApiResponseParseTemplate<T>(call, callback, showToast) {
            @Override
            public T getData(ApiResponse<T> response) {
                final String json = mGson.toJSON(response.getData());
                return mGson.fromJSON(json, typeToken);
            }
        }.parse();
    }

    /**
     * Enqueues the call once. A Retrofit Call can only be executed once, so parse() must not be
     * called twice on the same instance.
     */
    public abstract static class ApiResponseParseTemplate<T> {

        private Call<T> call;
        OnRepositoryCallback<T> listener;
        boolean showToast;

        public ApiResponseParseTemplate(Call<T> call, OnRepositoryCallback<T> listener, boolean showToast) {
            this.call = call;
            this.listener = listener;
            this.showToast = showToast;
        }

        public abstract T getData(ApiResponse<T> response);

        public void parse() {
            this.call.enqueue(new Callback<T>() {

                @Override
                public void onResponse(Call<T> call, Response<T> response) {

                    if (response == null) {
                        LogUtil.e(TAG, "The response is null");
                        listener.onFailure(new NetworkConnectionException());
                        return;
                    }

                    //status code in [200, 300)
                    if (response.isSuccessful()) {
                        T body = response.body();
                        // A 2xx response whose body failed to convert counts as a network failure.
                        // The listener is called before the toast.
                        if (body == null) {

                            LogUtil.e(TAG, "The response data was parsed to Object is failed");
                            listener.onFailure(new NetworkConnectionException());
                            if (showToast) {
                                ToastUtil.showShort(MainApplication.mContext, R.string.network_fail);
                            }
                        } else if (body instanceof BaseApiBean) {
                            BaseApiBean apiBean = (BaseApiBean) body;
                            int code = apiBean.getReturn_code();
                            // Return code 1 and 600201 to 600204 all count as success. Any other
                            // code goes to onFailure with return_code and return_msg.
                            if (code == 1 || code == 600201 || code == 600202 || code == 600203 || code == 600204) {
                                listener.onSuccess(body);
                            } else {
                                if (showToast) {
                                    // With showToast, ErrorCodeUtil handles the UI for the code
                                    // before the listener hears of the failure.
                                    ErrorCodeUtil.INSTANCE.disposeErrorCode(MainApplication.mContext, apiBean);
                                }
                                listener.onFailure(new ResponseException(code, apiBean.getReturn_msg()));
                            }
                        } else {
                            // Bodies that are not BaseApiBean pass through with no return-code
                            // check.
                            listener.onSuccess(body);
                        }
                    } else {
                        int statusCode = response.code();
                        String msg = response.message();
                        // The message combines code and reason, for example "500:Internal Server
                        // Error".
                        listener.onFailure(new NetworkConnectionException(statusCode + ":" + msg));
                        if (showToast) {
                            ToastUtil.showShort(MainApplication.mContext, R.string.network_fail);
                        }
                    }
                }

                @Override
                public void onFailure(Call<T> call, Throwable t) {
                    // Transport failures never show a toast, whatever showToast says.
                    LogUtil.e(TAG, t.toString());
                    listener.onFailure(new NetworkConnectionException(t));
                }
            });
        }
    }
}
