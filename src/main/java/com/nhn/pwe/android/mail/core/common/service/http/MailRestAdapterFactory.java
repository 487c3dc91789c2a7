/*
 * Builds a Retrofit adapter for the mail services on top of the base builder, adding its own
 * thread pools, error translation, chunked debug logging, a Gson converter and request headers. A
 * response body first passes through MailGsonConverter, which turns parse failures and failed
 * Result objects into exceptions. Retrofit wraps failures in a RetrofitError, and the error
 * handler then maps each one, where it can, onto the app's exception types by kind, HTTP status
 * and cause. The interceptor adds the Referer and User-Agent headers to each outgoing request.
 */
package com.nhn.pwe.android.mail.core.common.service.http;

import android.util.Log;

import com.google.gson.Gson;
import com.nhn.pwe.android.mail.core.common.exception.AuthenticationException;
import com.nhn.pwe.android.mail.core.common.exception.NetworkException;
import com.nhn.pwe.android.mail.core.common.exception.ResponseConversionException;
import com.nhn.pwe.android.mail.core.common.exception.ServerException;
import com.nhn.pwe.android.mail.core.common.exception.ServerNotExistMailException;
import com.nhn.pwe.android.mail.core.common.exception.UnexpectedResponseException;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.provider.ServiceToolsProvider;
import com.nhn.pwe.android.mail.core.setting.model.MailSettingRemoteModel;
import com.nhn.pwe.log.PWELog;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import retrofit.Endpoint;
import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;

public class MailRestAdapterFactory extends RestAdapterFactory {

    private static final String TAG = "Retrofit-MailAPI";
    /**
     * Assigned only after the super constructor has already run initializeRestAdapter; the
     * interceptor reads it per request, and by then it is set.
     */
    private final String defaultUserAgent;

    public MailRestAdapterFactory(MailOkHttpClient mailOkHttpClient, Endpoint server,
            String defaultAgent) {
        super(mailOkHttpClient, server);
        this.defaultUserAgent = defaultAgent;
    }

    @Override
    protected synchronized RestAdapter.Builder initializeRestAdapter(Endpoint server) {
        RestAdapter.Builder builder = super.initializeRestAdapter(server);

        // Each factory instance gets its own pair of cached pools, one for HTTP calls and one for
        // callbacks.
        ExecutorService httpPool = Executors.newCachedThreadPool();
        ExecutorService callbackPool = Executors.newCachedThreadPool();
        builder.setExecutors(httpPool, callbackPool);

        // The network kind becomes NetworkException, and other kinds without a response become
        // ServerException. A 2xx response is classified by the exception MailGsonConverter threw,
        // and any other status becomes ServerException with the HTTP reason.
        builder.setErrorHandler(new ErrorHandler() {
            @Override
            public Throwable handleError(RetrofitError cause) {
                Throwable e;
                switch (cause.getKind()) {
                    case NETWORK:
                        e = new NetworkException(cause.getUrl(), cause);
                        break;

                    default:
                        // Without a response there is no status to classify, so the stack trace is
                        // printed and a plain ServerException carries only the URL.
                        if (cause.getResponse() == null) {
                            cause.printStackTrace();
                            e = new ServerException(cause.getUrl(), cause);
                        }
                        else {
                            int status = cause.getResponse().getStatus();
                            // For a 2xx status the cause tells what the converter rejected; for
                            // example, status 200 with a Result reporting a missing mail becomes
                            // ServerNotExistMailException with the Result's message.
                            if (status >= 200 && status < 300) {
                                if (cause.getCause() instanceof ResponseConversionException) {
                                    e = new ServerException(status, "Faled to parse response.", cause);
                                }
                                else if (cause.getCause() instanceof UnexpectedResponseException) {
                                    UnexpectedResponseException exception =
                                            (UnexpectedResponseException) cause.getCause();
                                    if (exception.getResult().isMailNotExists()) {
                                        e = new ServerNotExistMailException(status, exception.getResult().getMessage(),
                                                cause);
                                    } else {
                                        e = processServerInternalError(status, exception.getResult(), cause);
                                    }
                                }
                                else {
                                    // Any other cause on a 2xx response is handed to
                                    // processKnownException.
                                    e = processKnownException(cause);
                                }
                            }
                            else {
                                // For example, a 404 becomes ServerException(404, reason phrase).
                                e = processServerHttpError(status, cause);
                            }
                        }
                }
                return e;
            }
        });

        builder.setLog(new RestAdapter.Log() {
            @Override
            public void log(String message) {
                // Split long messages into chunks of at most 3000 characters
                do {
                    // For example, a 7000-character message logs as 3000, 3000 and 1000
                    // characters; an empty message still logs one empty line, because the loop
                    // body runs before the length check.
                    int logLength = Math.min(3000, message.length());
                    String subMessage = message.substring(0, logLength);
                    PWELog.debug(TAG, subMessage);
                    message = message.substring(logLength, message.length());
                } while (message.length() >= 1);
            }

        });
        // HEADERS level logs the request and response lines with their headers, but not bodies.
        builder.setLogLevel(RestAdapter.LogLevel.HEADERS);

        Gson gson = ServiceToolsProvider.getGson();
        // The same Gson instance also backs the special-case parsing inside MailGsonConverter.
        builder.setConverter(new MailGsonConverter(gson));

        builder.setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // Read on every request, so a change of account or referer takes effect without
                // rebuilding the adapter.
                Account account = AccountServiceProvider.getAccountService().getAccount();
                String referer = "";
                if (account != null) {
                    referer = account.getReferer();
                }

                // An absent account or an empty referer sends no Referer header, while User-Agent
                // is always added.
                if (StringUtils.isNotEmpty(referer)) {
                    request.addHeader("Referer", referer);
                }
                request.addHeader("User-Agent", defaultUserAgent);
            }
        });

        return builder;

    }

    /**
     * The HTTP status and its reason phrase become the ServerException's message.
     */
    private Throwable processServerHttpError(int status, RetrofitError cause) {
        return new ServerException(status, cause.getResponse().getReason(), cause);
    }

    /**
     * Checks login failure first, then missing mail, and otherwise reports a general server error
     * described by the Result. The login branch reads the current account's user id, so it expects
     * an account to be present.
     */
    private Throwable processServerInternalError(int status, Result result, RetrofitError cause) {
        Throwable e;
        if (result.isLoginFailed()) {
            e = new AuthenticationException("not logined, userId = "
                    + AccountServiceProvider.getAccountService().getAccount().getUserId(), cause);
        } else if (result.isMailNotExists()) {
            e = new ServerNotExistMailException(status, result.describeResult(), cause);
        } else {
            e = new ServerException(status, result.describeResult(), cause);
        }
        return e;
    }

    /**
     * A ConnectException cause becomes NetworkException; any other cause leaves the original
     * RetrofitError returned unchanged.
     */
    private Throwable processKnownException(RetrofitError e) {
        Throwable excpeiton = e.getCause();
        // 네트워크 이상
        if (excpeiton instanceof ConnectException) {
            return new NetworkException(e.getUrl(), e);
        }

        return e;
    }

    /**
     * Extends the stock Gson converter with raw String bodies, a cleanup step for one settings
     * model, and a rule that a failed Result is an error even on a 2xx response.
     */
    private class MailGsonConverter extends GsonConverter {

        Gson gson;

        public MailGsonConverter(Gson gson) {
            super(gson);
            this.gson = gson;
        }

        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            Object response = null;
            // String targets skip JSON parsing and the Result check; a read failure is logged and
            // yields null.
            if (type == String.class) {
                try {
                    response = IOUtils.toString(body.in());
                } catch (IOException e) {
                    Log.d(TAG, "String convert error.", e);
                }
            } else {
                if (type == MailSettingRemoteModel.ExternalMailRemoteMail.class) {
                    try {
                        // Removes an empty lastStatus entry together with its trailing comma
                        // before parsing, so Gson never sees that empty value.
                        String bodyString = IOUtils.toString(body.in()).replace("\"lastStatus\":\"\",", "");
                        response = gson.fromJson(bodyString, MailSettingRemoteModel.ExternalMailRemoteMail.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                // Reached for every other type, and for the settings model when reading or parsing
                // gave nothing; a ConversionException is rewrapped so the error handler can tell a
                // parse failure apart.
                if (response == null) {
                    try {
                        response = super.fromBody(body, type);
                    } catch (ConversionException e) {
                        throw new ResponseConversionException(e.getCause());
                    }
                }
                if (response instanceof Result) {
                    Result result = (Result) response;
                    // A failed Result becomes an exception here, so any Result the converter
                    // returns is one that did not fail.
                    if (result.isFailed()) {
                        throw new UnexpectedResponseException(result);
                    }
                }
            }
            return response;
        }

    }

}
