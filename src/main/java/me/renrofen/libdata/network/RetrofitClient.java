/*
 * Lazily creates one shared Retrofit instance for the app, backed by an OkHttp client with fixed
 * timeouts, optional basic logging and a Gson converter. Callers get service implementations such
 * as ApiService from create(). The base URL is fixed when the class loads.
 */
package me.renrofen.libdata.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    // static fields
    private static RetrofitClient instance;

    /**
     * public static method to provide access to application-wide service instance.
     *
     * @return - application-wide service instance
     */
    public static synchronized RetrofitClient getInstance() {
        if (instance == null) { // just 1 thread enters here
            synchronized (RetrofitClient.class) {
                if (instance == null) { // just 1 thread enters this code block
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    private static final int READ_TIMEOUT = 30;
    private static final int CONNECT_TIMEOUT = 20;
    private static final int WRITE_TIMEOUT = 20;

    private static final String API_VERSION_PATH = "v1.0/";
    /**
     * Read once at class load; a "finance.server" value must end with "/" because the version path
     * is appended directly, and Retrofit requires a base URL ending in a slash.
     */
    private static final String BASE_URL = System.getProperty("finance.server", "https://api.app.example/") + API_VERSION_PATH;

    /**
     * Only read inside initRetrofit, so changing it after the first getInstance call has no effect
     * on the client.
     */
    private static boolean LOGGING_ENABLED = true;

    private Retrofit retrofit;


    private RetrofitClient() {
        initRetrofit();
    }


    private void initRetrofit() {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        if (LOGGING_ENABLED) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // request lines only; bodies carry tokens and login data
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            okHttpClientBuilder.addInterceptor(logging);
        }

        okHttpClientBuilder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        okHttpClientBuilder.writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);
        // Lets OkHttp retry a request silently after a connection failure, on top of the 20s
        // connect, 30s read and 20s write limits.
        okHttpClientBuilder.retryOnConnectionFailure(true);

        OkHttpClient okHttpClient = okHttpClientBuilder.build();


        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }


    /**
     * Each call builds a new proxy for the interface, so callers should keep the returned service.
     */
    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
