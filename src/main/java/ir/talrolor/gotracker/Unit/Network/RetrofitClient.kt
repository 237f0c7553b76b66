package ir.talrolor.gotracker.Unit.Network

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {


    /**
     * Read whenever client or paymentClient is asked for, so reassigning it moves every later call.
     * Its first value can be set with the system property gotracker.base_url.
     */
    var BASE_URL: String = System.getProperty("gotracker.base_url", "https://tracking-service.example")
    var BASE_URL_SOCKET: String = ""

    /**
     * One client is shared by both Retrofits, giving them the same connection pool and 20 s
     * timeouts.
     */
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .readTimeout(20, TimeUnit.SECONDS)
        .connectTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    val client: Retrofit get() = Retrofit.Builder()
        .baseUrl("$BASE_URL/api/v1/")
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    val paymentClient: Retrofit get() = Retrofit.Builder()
        .baseUrl("$BASE_URL/payment/api/")
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

}
