/*
 * Builds a Retrofit client for the base URL given at construction and exposes Google Calendar
 * event fetching as an RxJava Observable. The init block wires OkHttp, Gson and the RxJava call
 * adapter once, so api is usable as soon as the object exists. The class also serves as an RxJava
 * error handler that logs throwables.
 */
package com.quadara.api.thirdpartyapi

import android.util.Log
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.plugins.RxJavaErrorHandler
import rx.schedulers.Schedulers
import wv.wasabistables.com.wasabistables.api.urlapimanager.ThirdPartyAPICalls
import wv.wasabistables.com.wasabistables.api.urlapimanager.eventsresponse.EventGoogleCalResponse

class ThirdPartyAPIManager(private var url: String) : RxJavaErrorHandler() {

    /**
     * Runs the base handler first, then logs the message, localized message and stack trace; a
     * null throwable logs the text "null" three times and skips the last log.
     */
    override fun handleError(e: Throwable?) {
        super.handleError(e)
        Log.d("RX ERROR", e?.message.toString())
        Log.d("RX ERROR", e?.localizedMessage.toString())
        Log.d("RX ERROR", e?.stackTrace?.joinToString("\n").toString())
        e?.let { Log.getStackTraceString(it) }?.let {
            Log.d("RX ERROR", it)
        }
    }

    private var retrofit : Retrofit? = null

    val api : ThirdPartyAPICalls

    init {
        val client = OkHttpClient.Builder()
        client.networkInterceptors().add(Interceptor { chain ->
            val original = chain.request()
            val request = original.newBuilder()
                    .method(original.method(), original.body())
                    .build()
            chain.proceed(request)
        })

        retrofit = Retrofit.Builder()
                .baseUrl(url)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(createGsonConverter())
                .client(client.build())
                .build()

        // The assertion holds because retrofit was assigned just above; api is a val, so it must
        // be set here.
        api = retrofit!!.create(ThirdPartyAPICalls::class.java)
    }

    private fun createGsonConverter(): GsonConverterFactory {
        val gson = GsonBuilder()
                .serializeNulls()
                .create()
        return GsonConverterFactory.create(gson)
    }

    /**
     * The request runs on the IO scheduler, and results and errors are delivered on the Android
     * main thread.
     */
    fun getGoogleCalEvents(calId: String, token: String): Observable<EventGoogleCalResponse> {
        return api.getEventsGoogleCalendar(calId,token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
