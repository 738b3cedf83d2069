/*
 * Sends one form-encoded POST per attempt and passes the outcome to a ResultCallback. execute
 * calls doRequest, which loops over attempts: openConnection2 builds the URL and writes the body
 * from the subclass's getParams, the status is checked, and readResponse returns the body; 4xx and
 * 5xx statuses are retried, as are exceptions other than SSLException. A body goes to the parser a
 * subclass assigns to callback, and its result to onSuccess. A failure thrown in doRequest goes to
 * the onError hook and then to onFailure as error code 3; a refused oversized body also gives code
 * 3 but skips onError.
 */
package com.vivo.upgrade.library.net;

import com.vivo.upgrade.library.common.ErrorCodeException;
import com.vivo.upgrade.library.common.log.SdkLog;
import com.vivo.upgrade.library.net.parser.ResponseParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;

public abstract class BaseRequest {

    protected ApiUrl urlProvider;
    protected ResultCallback listener;
    /**
     * Each subclass constructor assigns it; execute calls parse on every body it reads, so it must
     * be set before execute.
     */
    protected ResponseParser callback;
    private int timeout = 10000;
    /**
     * Counts retries after the first attempt, so the default 1 allows two attempts in total.
     */
    private int retryCount = 1;

    public BaseRequest(ApiUrl urlProvider, ResultCallback listener) {
        this(urlProvider, 10000, 1, listener);
    }

    /**
     * Called from openConnection2 on every attempt, so a retry rebuilds the parameter map.
     */
    protected abstract Map getParams();

    public void execute() {
        // Out-parameter: doRequest stores each connection's URL here so onError still gets it when
        // doRequest throws; it stays null if no connection was opened.
        final String[] url = new String[1];
        try {
            String result = doRequest(url);
            // Null means readResponse refused a body of 1048576 bytes or more.
            if (result == null) {
                if (listener != null) {
                    listener.onFailure(3);
                }
            } else {
                if (listener != null) {
                    listener.onSuccess(callback.parse(result));
                }
            }
        } catch (ErrorCodeException e) {
            onError(e, url[0]);
            if (listener != null) {
                listener.onFailure(e.getErrorCode());
            }
        }
    }

    public BaseRequest(ApiUrl provider, int timeout, int retryCount, ResultCallback listener) {
        urlProvider = provider;
        // Non-positive values keep the defaults, so passing 0 retries still gives two attempts.
        if (timeout > 0) {
            this.timeout = timeout;
        }
        if (retryCount > 0) {
            this.retryCount = retryCount;
        }
        this.listener = listener;
    }

    private String doRequest(String[] url) {
        String str = null;
        int i = 0;
        // With retryCount 1: a 503 on attempt 0 sets i to 1, a 503 on attempt 1 sets it to 2, the
        // loop ends and code 3 is thrown below; a 200 on either attempt returns at once.
        do {
            SdkLog.info("BaseRequest", "request retry time: " + i);
            try {
                final HttpURLConnection connection = openConnection2();
                url[0] = connection.getURL().toString();
                final int statusCode = connection.getResponseCode();
                SdkLog.info("BaseRequest", "request() statusCode =", statusCode,
                        " thread id:", Thread.currentThread().getId());
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    //1、4XX 客户端原因
                    //2、5XX 服务器错误
                    //返回码在客户端4XX 5XX 表示有问题，需要重试
                    boolean shouldRetry = (statusCode >= 400 && statusCode <= 499)
                            || (statusCode >= 500 && statusCode <= 599);
                    // Any other non-200 status, such as 204 or 304, fails at once without retry.
                    if (!shouldRetry) {
                        throw new ErrorCodeException(3, "status code: " + statusCode);
                    }
                } else {
                    str = readResponse(connection);
                    SdkLog.info("BaseRequest", "response");
                    return str;
                }
            } catch (SSLException e) {
                // Caught ahead of the generic clause so TLS failures are not retried.
                String msg = e.getMessage();
                throw new ErrorCodeException(3, msg);
            } catch (ErrorCodeException e) {
                // Keeps the status failure above out of the retry clause below.
                throw e;
            } catch (Exception e) {
                String error = e.getMessage();
                SdkLog.error("BaseRequest", "doRequest error.", error);
                String err = e.getMessage();
                // Only the last attempt turns the exception into an error; earlier ones loop
                // again.
                if (i == retryCount) {
                    throw new ErrorCodeException(3, err);
                }
            }
            i++;
        } while (i <= retryCount);

        throw new ErrorCodeException(3);
    }

    /**
     * to read response of get responses
     *
     * @param connection httpurl connection
     * @return response content ,string
     */
    private String readResponse(HttpURLConnection connection) throws IOException {
        InputStream inputStream = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        GZIPInputStream gzip = null;
        try {
            // getContentLength is -1 when no length is declared, so only a declared length of 1
            // MiB or more is refused; an undeclared body is read in full.
            int size = connection.getContentLength();
            SdkLog.info("BaseRequest", "getResponseData, size = ", size);
            if (size >= 1048576) {
                SdkLog.info("BaseRequest", "getResponseData, content length =", size,
                        ", beyond max size", 1048576, ", illegal size, abort.");
                return null;
            }
            inputStream = connection.getInputStream();
            String encode = connection.getContentEncoding();
            // The reader uses the platform default charset whether or not the body is
            // gzip-decoded.
            if (encode != null && encode.toLowerCase().equals("gzip")) {
                gzip = new GZIPInputStream(inputStream);
                isr = new InputStreamReader(gzip);
            } else {
                isr = new InputStreamReader(inputStream);
            }
            br = new BufferedReader(isr);
            String line;
            StringBuilder buffer = new StringBuilder();
            // readLine drops line terminators and none are added back, so a multi-line body comes
            // out as one joined line.
            while ((line = br.readLine()) != null) {
                buffer.append(line);
            }

            SdkLog.info("BaseRequest", "getResponseData, read size = ", buffer.length());
            return buffer.toString();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignore) {
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException ignore) {
                }
            }
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (IOException ignore) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    protected void onError(ErrorCodeException e, String url) {
    }

    protected HttpURLConnection openConnection2() {
        String url = urlProvider.buildUrl();
        URL u;
        HttpURLConnection connection;
        try {
            u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();
            connection.setRequestMethod("POST");
            configureConnection(connection);
            connection.setDoOutput(true);
            OutputStream os = null;
            try {
                os = connection.getOutputStream();
                String query = AppRequestParams.toQueryString(getParams());
                //设置要发送的数据信息
                os.write(query.getBytes());
                os.flush();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ignore) {
                    }
                }
            }
            return connection;
        } catch (Throwable ig) {
            // Rethrows checked exceptions too, without wrapping, so doRequest can still match
            // SSLException and the rest.
            throw sneakyThrow(ig);
        }
    }

    /**
     * The timeouts given here replace the ones configureConnection sets, since they are applied
     * after it; Content-Length is the query's byte length in the default charset.
     */
    protected HttpURLConnection createConnection(URL url, int connTimeout, int readTimeout) throws IOException {
        HttpURLConnection httpConn = null;
        OutputStream os = null;
        try {
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setRequestMethod("POST");
            configureConnection(httpConn);
            httpConn.setConnectTimeout(connTimeout);
            httpConn.setReadTimeout(readTimeout);

            String query = AppRequestParams.toQueryString(getParams());

            httpConn.setRequestProperty("Content-Length", String.valueOf(query.getBytes().length));
            httpConn.setUseCaches(false);
            httpConn.setDoOutput(true);
            os = httpConn.getOutputStream();
            os.write(query.getBytes());
            os.flush();
            return httpConn;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void configureConnection(HttpURLConnection connection) {
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; "
                + "Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setUseCaches(false);
    }

    // Rethrows the given throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast unchecked, so the original throwable escapes as is; the return
        // type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
