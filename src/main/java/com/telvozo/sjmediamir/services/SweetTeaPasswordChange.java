/*
 * Sends two password requests to the server as RxJava Singles that emit the server's message: a
 * recovery request by phone number, and a change of password. Each Single first calls
 * createEndpoints. That method builds a shared endpoints proxy on first use from stored server
 * parameters and saves the app key in static state. Configuration and connectivity failures reach
 * the subscriber as CodedServerException. executeEndpointMethod runs the request on the io
 * scheduler, delivers the result on the main thread and maps the server status to success or
 * error. Unsubscribing from a Single cancels the inner subscription stored for that operation.
 */
package com.telvozo.sjmediamir.services;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.ThisApp;
import com.telvozo.sjmediamir.exceptions.CodedServerException;
import com.telvozo.sjmediamir.listeners.IServerQueryListener;
import com.telvozo.sjmediamir.models.server.ServerParameters;
import com.telvozo.sjmediamir.models.sweet_tea.SweetTeaServerResponse;
import com.telvozo.sjmediamir.models.user_data.SummaryUserData;
import com.telvozo.sjmediamir.tools.SomeMethods;
import com.telvozo.sjmediamir.tools.internet.InternetConnection;
import com.telvozo.sjmediamir.tools.stores.MenuStore;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SweetTeaPasswordChange {

    /**
     * Built once, by the first createEndpoints call that succeeds, and reused by every later call
     * together with appKey.
     */
    private static PasswordChangeEndpoints endpointsSingleton;
    /**
     * Holds the latest inner subscription for this operation so that doOnUnsubscribe can cancel
     * it. A second call overwrites the one stored before it.
     */
    private static Subscription requestSubscription;
    private static Subscription setPasswordSubscription;
    private static String appKey;

    /**
     * Retrofit interface: each method becomes a GET request whose query parameters are the
     * annotated arguments.
     */
    interface PasswordChangeEndpoints {

        @GET("/sj-api/password-recovery")
        Observable<SweetTeaServerResponse> requestPasswordChange(
                @Query("phone") String phoneNumber,
                @Query("key") String key);

        /**
         * The "password" parameter receives the password as stored in SummaryUserData, and
         * "new_password" receives the MD5 hash of the new one.
         */
        @GET("/sj-api/change-password")
        Observable<SweetTeaServerResponse> setPassword(
                @Query("login") String login,
                @Query("key") String key,
                @Query("password") String oldPassword,
                @Query("new_password") String newPassword);
    }


    public static Single<String> sendPasswordChangeRequest(String phoneNumber) {
        // The body runs on each subscription, so no request is sent until someone subscribes.
        return Single.<String>create(singleSubscriber -> {
            Throwable exception = createEndpoints();
            if (exception != null) {
                singleSubscriber.onError(exception);
            } else {
                Observable<SweetTeaServerResponse> endpointObservable =
                        endpointsSingleton.requestPasswordChange(phoneNumber, appKey);
                requestSubscription = executeEndpointMethod(endpointObservable, singleSubscriber);
            }
        })
                .doOnUnsubscribe(() -> {
                    // The null check covers an unsubscribe that comes before any request was
                    // started, for example when createEndpoints reported an error.
                    if (requestSubscription != null) {
                        requestSubscription.unsubscribe();
                    }
                });
    }

    public static Single<String> sendNewPasswordMd5Hash(String newPassword) {
        return Single.<String>create(singleSubscriber -> {
            Throwable exception = createEndpoints();
            if (exception != null) {
                singleSubscriber.onError(exception);
            } else {
                // Only the new password is hashed here. The login and old password are sent
                // exactly as SummaryUserData holds them.
                String newPasswordMd5Hash = SomeMethods.md5Hash(newPassword);
                SummaryUserData summaryUserData = SummaryUserData.getInstance(ThisApp.getContext());
                Observable<SweetTeaServerResponse> endpointObservable =
                        endpointsSingleton.setPassword(
                                summaryUserData.getLogin(),
                                appKey,
                                summaryUserData.getPassword(),
                                newPasswordMd5Hash);
                setPasswordSubscription = executeEndpointMethod(endpointObservable, singleSubscriber);
            }
        })
                .doOnUnsubscribe(() -> {
                    if (setPasswordSubscription != null) {
                        setPasswordSubscription.unsubscribe();
                    }
                });
    }

    private static Throwable createEndpoints() {
        Throwable exception;

        // Once the proxy exists, the checks below are skipped, so later calls reach the network
        // without a connectivity test.
        if (endpointsSingleton != null) {
            exception = null;
        } else {
            // The checks run in order: connectivity first, then stored server parameters, then the
            // API URL and app key. The first one that fails decides the error code.
            if (!InternetConnection.hasInternetConnectivity(ThisApp.getContext())) {
                exception = new CodedServerException(R.string.error_no_internet_connection,
                        IServerQueryListener.CODE_NO_CONNECTION);
            } else {
                ServerParameters serverParameters =
                        MenuStore.getInstance(ThisApp.getContext()).getServerParameters();
                if (serverParameters == null) {
                    exception = new CodedServerException(R.string.error_incomplete_app_configuration,
                            IServerQueryListener.CODE_SERVER_XML_FILE_NOT_FOUND);
                } else {
                    String apiUrl = serverParameters.getApiUrl();
                    appKey = serverParameters.getAppKey();
                    // If either value is missing, the proxy stays null, so the next call tries the
                    // whole setup again.
                    if (apiUrl == null | appKey == null) {
                        exception = new CodedServerException(R.string.error_incomplete_app_configuration,
                                IServerQueryListener.CODE_NOT_ALL_PARAMETERS);
                    } else {
                        endpointsSingleton = RestServiceGenerator
                                .createService(PasswordChangeEndpoints.class, apiUrl);
                        exception = null;
                    }
                }
            }
        }
        return exception;
    }

    private static Subscription executeEndpointMethod(Observable<SweetTeaServerResponse> endpointObservable,
                                                      SingleSubscriber<? super String> singleSubscriber) {
        // The request runs on an io thread and the subscriber is called on the Android main
        // thread.
        return endpointObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sweetTeaServerResponse -> {
                    // The status is compared as the string "200". Any other status, such as "500",
                    // becomes an error carrying the server's message and error code.
                    if (sweetTeaServerResponse.getStatus().equals("200")) {
                        singleSubscriber.onSuccess(sweetTeaServerResponse.getMessage());
                    } else {
                        singleSubscriber.onError(
                                new CodedServerException(
                                        sweetTeaServerResponse.getMessage(),
                                        sweetTeaServerResponse.getError()));
                    }
                }, throwable -> {
                    // Network and parsing failures are replaced by a generic server error code,
                    // and the original throwable is not passed on.
                    singleSubscriber.onError(new CodedServerException(R.string.error_server_error,
                            IServerQueryListener.CODE_SERVER_ERROR));
                });
    }

}
