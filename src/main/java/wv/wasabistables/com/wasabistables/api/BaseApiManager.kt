/*
 * A singleton gateway that builds one Retrofit client on first use and exposes each backend
 * endpoint as a method returning an RxJava 1 Observable. The init block runs initRetrofit, which
 * sets up an OkHttp client with a token-adding interceptor, basic logging, a TLS setup for older
 * devices and a Gson converter. initServices then turns that Retrofit into the single
 * ApiGeneralCallsService instance held in mApiGeneralCallsService. Every endpoint method forwards
 * its arguments to the matching service call and applies the same threading: work is subscribed on
 * the IO scheduler and results are observed on the Android main thread. While the client is built,
 * the object also registers itself as the global RxJava error handler.
 */
package wv.wasabistables.com.wasabistables.api

import android.os.Build

import com.google.gson.GsonBuilder

import java.security.GeneralSecurityException
import java.security.KeyStore
import java.util.Arrays

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import rx.Observable
import rx.android.plugins.RxAndroidPlugins
import rx.android.schedulers.AndroidSchedulers
import rx.plugins.RxJavaErrorHandler
import rx.plugins.RxJavaPlugins
import rx.schedulers.Schedulers

import wv.wasabistables.com.wasabistables.common.extensions.getUserToken
import wv.wasabistables.com.wasabistables.common.response.UserDeviceResponse
import wv.wasabistables.com.wasabistables.common.response.UserDevicesResponse
import wv.wasabistables.com.wasabistables.flow.auth.response.UserResponse
import wv.wasabistables.com.wasabistables.flow.grouphorsesprofile.photoresources.PhotoResourcesResponse
import wv.wasabistables.com.wasabistables.flow.horseprofile.buy.model.UserCardsResponse
import wv.wasabistables.com.wasabistables.flow.horseprofile.imageresources.ImageResourceResponse
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.HorseDetailsResponse
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.GroupHorsesResponse
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.GroupsHorsesResponse
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.photos.GroupPhotosResponse
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.percentresp.PercentResp
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.photos.model.FoalPhotosResponse
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.photos.response.PhotosResponse
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.clubhorses.response.HorseResponse
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.dashboardTab.response.DashboardResponse
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.leaderboardTab.responses.LeaderboardResponse
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.response.ResponseGeneralFeedNews
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.tabs.userhorses.model.PurchaseHistoryResponse
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.hallofwinners.model.WinnersVideoResponse
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.response.RacesResponse
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.response.upcomingeventsresp.UpcomingCalEventsResp
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeoutdetails.responsedetails.CloseoutDetailsResponse
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts.response.ClosoutsResponse
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.clubmemberloc.model.LocationResponse
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.finanalysis.model.FinAnalysisResponse
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.response.InvoiceResponse
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.response.InvoicesResponse
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.resp.ShortUserResp

/**
 * Extending RxJavaErrorHandler lets the object pass itself to registerErrorHandler in
 * initRetrofit. Because it is a Kotlin object, its client and service are created once per
 * process.
 */
object BaseApiManager: RxJavaErrorHandler() {

    /**
     * CALL ADAPTER SERVICES
     */
    private lateinit var mApiGeneralCallsService: ApiGeneralCallsService

    /**
     * Runs once, the first time any member of the object is accessed, so the lateinit service
     * field is always assigned before an endpoint method can read it. If building the client
     * throws here, the object fails to initialise and later accesses fail as well.
     */
    init {
        initServices(initRetrofit())
    }

    /**
     * Delegates unchanged to the base class, so errors reported to the registered handler get no
     * extra treatment from this object.
     */
    override fun handleError(e: Throwable) {
        super.handleError(e)
    }

    private fun initRetrofit(): Retrofit {
        // BASIC logs the request line and the response status, size and timing, without headers or
        // bodies, so the authtoken header does not appear in the log.
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BASIC

        // Both plugin registries are cleared first because RxJavaPlugins accepts only one error
        // handler and throws IllegalStateException if one is already registered. The reset also
        // discards any other hooks installed earlier in the process.
        RxJavaPlugins.getInstance().reset()
        RxAndroidPlugins.getInstance().reset()
        RxJavaPlugins.getInstance().registerErrorHandler(this)

        val builder = OkHttpClient.Builder()

        // Registered as a network interceptor, so it runs after the application-level logging
        // interceptor and sees each request that actually goes over the wire, including follow-ups
        // such as redirects.
        builder.networkInterceptors().add(Interceptor { chain ->
            val requestOriginal = chain.request()

            // The token is read on every request rather than captured once, so a login or logout
            // takes effect on the next call without rebuilding the client.
            val token = getUserToken()
            val requestNew = if (!token.isNullOrEmpty()) {
                // header replaces an authtoken that the request already carries.
                requestOriginal.newBuilder()
                        .header("authtoken", token)
                        .method(requestOriginal.method(), requestOriginal.body())
                        .build()
            } else {
                // With a null or empty token, the request is rebuilt with the same method, body
                // and headers and sent without adding an authtoken header.
                requestOriginal.newBuilder()
                        .method(requestOriginal.method(), requestOriginal.body())
                        .build()
            }

            // proceed passes the rebuilt request down the rest of the chain and returns its
            // response unchanged.
            chain.proceed(requestNew)
        })
        // Added as an application interceptor, so it logs each call once, as the caller issued it,
        // before the token interceptor runs.
        builder.addInterceptor(logging)

        // Explicit TLS socket factory with the system trust manager for API 21 and older.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            // Passing three nulls to init makes the context use the platform's default key
            // managers, trust managers and random source. OkHttp also needs the matching
            // X509TrustManager, which getSystemDefaultTrustManager supplies.
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, null, null)
            builder.sslSocketFactory(sslContext.socketFactory, getSystemDefaultTrustManager())
        }

        // UrlHandler.default() is read only here, at build time, so the base URL stays fixed for
        // the life of the process. The RxJava adapter makes service methods return Observables,
        // and the Gson converter maps response bodies to the response classes.
        return Retrofit.Builder()
                .baseUrl(UrlHandler.default())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(createGsonConverter())
                .client(builder.build())
                .build()
    }

    /**
     * Asks the platform's default TrustManagerFactory for its trust managers, initialised with a
     * null KeyStore so the system's installed CA certificates are used.
     */
    private fun getSystemDefaultTrustManager(): X509TrustManager {
        try {
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(null as KeyStore?)
            val trustManagers = trustManagerFactory.trustManagers
            // Accepts only the case of exactly one manager that is an X509TrustManager, the type
            // sslSocketFactory needs. Any other result makes client construction fail with
            // IllegalStateException.
            if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
                throw IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers))
            }
            return trustManagers[0] as X509TrustManager
        } catch (e: GeneralSecurityException) {
            throw AssertionError() //There's not reason do get here
        }
    }

    private fun createGsonConverter(): GsonConverterFactory {
        // serializeNulls makes Gson write null properties as JSON null instead of omitting them
        // whenever it serialises an object.
        val gson = GsonBuilder()
                .serializeNulls()
                .create()
        val gsonConverterFactory = GsonConverterFactory.create(gson)
        return gsonConverterFactory
    }

    /**
     * Must run after initRetrofit has produced a Retrofit. The generated service proxy is stored
     * in the lateinit field that every endpoint method reads.
     */
    private fun initServices(retrofit: Retrofit) {
        mApiGeneralCallsService = retrofit.create(ApiGeneralCallsService::class.java)
    }

    /**
     * The returned Observable is cold: nothing is sent until it is subscribed, and each
     * subscription issues a fresh request on the IO scheduler, with the result delivered on the
     * Android main thread. The endpoint methods below follow the same pattern.
     */
    fun login(loginMap: Map<String, RequestBody>): Observable<UserResponse> {
        return mApiGeneralCallsService
                .login(loginMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * page and perPage are forwarded unchanged, nulls included, with no default or range check
     * here. For example, generalFeed(2, 10) asks the service for page 2 with 10 items.
     */
    fun generalFeed(page: Int?, perPage: Int?): Observable<ResponseGeneralFeedNews> {
        return mApiGeneralCallsService
                .generalFeed(page, perPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Uses the same paging pass-through as generalFeed, against the service's purchaseHistory
     * call.
     */
    fun loadPurchaseHistory(page: Int?, perPage: Int?): Observable<PurchaseHistoryResponse> {
        return mApiGeneralCallsService
                .purchaseHistory(page, perPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Identical to loadPurchaseHistory except that it calls purchaseGroupHistory. Both emit a
     * PurchaseHistoryResponse.
     */
    fun loadGroupPurchaseHistory(page: Int?, perPage: Int?): Observable<PurchaseHistoryResponse> {
        return mApiGeneralCallsService
                .purchaseGroupHistory(page, perPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * horseId may be null and is forwarded as is, together with the paging values.
     */
    fun loadHorsePhotos(horseId: String?, page: Int?, perPage: Int?): Observable<PhotosResponse> {
        return mApiGeneralCallsService
                .getHorsePhotos(horseId, page, perPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Map-based calls like this one send the caller's RequestBody entries as given. This layer
     * adds no fields and checks no keys; its only addition is the authtoken header from the
     * interceptor.
     */
    fun updatePassword(map: Map<String, RequestBody>): Observable<ResponseState> {
        return mApiGeneralCallsService
                .updatePassword(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun forgotPassword(map: Map<String, RequestBody>): Observable<ResponseState> {
        return mApiGeneralCallsService
                .forgotPassword(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun editUser(map: Map<String, RequestBody>): Observable<ResponseState> {
        return mApiGeneralCallsService
                .editUser(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun setDefaultCard(map: Map<String, RequestBody>): Observable<ResponseState> {
        return mApiGeneralCallsService
                .setDefaultCard(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun removeCard(map: Map<String, RequestBody>): Observable<ResponseState> {
        return mApiGeneralCallsService
                .removeCard(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun addUserCard(map: Map<String, RequestBody>): Observable<ResponseState> {
        return mApiGeneralCallsService
                .addUserCard(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Unlike the neighbouring map calls, this one emits a UserDeviceResponse instead of
     * ResponseState.
     */
    fun addUserDevice(map: Map<String, RequestBody>): Observable<UserDeviceResponse> {
        return mApiGeneralCallsService
                .addUserDevice(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun makeGift(map: Map<String, RequestBody>): Observable<ResponseState> {
        return mApiGeneralCallsService
                .makeGift(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun makeGiftCard(map: Map<String, RequestBody>): Observable<ResponseState> {
        return mApiGeneralCallsService
                .makeGiftCard(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Besides the authtoken header added by the interceptor, the current token is passed to the
     * service call as an explicit argument. That argument is read when this method is called, not
     * when the Observable is subscribed.
     */
    fun removeUserDevice(map: Map<String, RequestBody>): Observable<ResponseState> {
        return mApiGeneralCallsService
                .removeUserDevice(map, getUserToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Emits the same UserResponse type as login.
     */
    fun register(map: Map<String, RequestBody>): Observable<UserResponse> {
        return mApiGeneralCallsService
                .register(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * rc is non-null here and forwarded unchanged.
     */
    fun getMemberByRc(rc: String): Observable<ShortUserResp> {
        return mApiGeneralCallsService
                .getMemberByRc(rc)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun purchaseHorse(map: Map<String, RequestBody>): Observable<ResponseState> {
        return mApiGeneralCallsService
                .purchaseHorse(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Mirrors purchaseHorse, using the service's purchaseGroup call.
     */
    fun purchaseGroup(map: Map<String, RequestBody>): Observable<ResponseState> {
        return mApiGeneralCallsService
                .purchaseGroup(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun broodmareInvoicePayment(map: Map<String, RequestBody>): Observable<ResponseState> {
        return mApiGeneralCallsService
                .broodmareInvoicePayment(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun broodmareInvoicePayout(map: Map<String, RequestBody>): Observable<ResponseState> {
        return mApiGeneralCallsService
                .broodmareInvoicePayout(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun submitCloseoutHorse(map: Map<String, RequestBody>): Observable<ResponseState> {
        return mApiGeneralCallsService
                .submitCloseout(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Group counterpart of submitCloseoutHorse. Its public name differs from that of the service
     * method submitCloseoutGroup, which it calls.
     */
    fun submitCloseoutHorseGroup(map: Map<String, RequestBody>): Observable<ResponseState> {
        return mApiGeneralCallsService
                .submitCloseoutGroup(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * No user id is passed here, so the only per-user value this layer sends is the authtoken
     * header added by the interceptor.
     */
    fun userDetails(): Observable<UserResponse> {
        return mApiGeneralCallsService
                .userDetails()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun userInvoices(): Observable<InvoicesResponse> {
        return mApiGeneralCallsService
                .userInvoices()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun userSheets(): Observable<HorseResponse> {
        return mApiGeneralCallsService
                .userSheets()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun userDevices(): Observable<UserDevicesResponse> {
        return mApiGeneralCallsService
                .userDevices()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * year is required while horseId may be null. The service method it calls is named
     * winnerVideos.
     */
    fun winnersVideos(horseId: String?, year: String): Observable<WinnersVideoResponse> {
        return mApiGeneralCallsService
                .winnerVideos(horseId, year)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun horseRecentRaces(id: String?): Observable<RacesResponse> {
        return mApiGeneralCallsService
                .horseRecentRaces(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun horseDetails(id: String): Observable<HorseDetailsResponse> {
        return mApiGeneralCallsService
                .horseDetails(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun closeoutDetails(id: String): Observable<CloseoutDetailsResponse> {
        return mApiGeneralCallsService
                .closeoutDetails(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Shares CloseoutDetailsResponse with closeoutDetails and differs only in the service call.
     */
    fun closeoutGroupDetails(id: String): Observable<CloseoutDetailsResponse> {
        return mApiGeneralCallsService
                .closeoutGroupDetails(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun groupDetails(id: String): Observable<GroupHorsesResponse> {
        return mApiGeneralCallsService
                .groupDetails(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun purchasePercent(id: String): Observable<PercentResp> {
        return mApiGeneralCallsService
                .purchasePercent(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Unlike the String ids of the detail calls above, id here is a nullable Int, and it is
     * forwarded unchanged.
     */
    fun getInvoice(id: Int?): Observable<InvoiceResponse> {
        return mApiGeneralCallsService
                .getInvoice(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun userDashboard(): Observable<DashboardResponse> {
        return mApiGeneralCallsService
                .userDashboard()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun memberLocations(): Observable<LocationResponse> {
        return mApiGeneralCallsService
                .memberLocations()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun foalImages(id: String): Observable<FoalPhotosResponse> {
        return mApiGeneralCallsService
                .foalImages(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun groupImages(id: String): Observable<GroupPhotosResponse> {
        return mApiGeneralCallsService
                .groupImages(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun loadPhotoResourcesGroup(id: String): Observable<PhotoResourcesResponse> {
        return mApiGeneralCallsService
                .loadPhotoResourcesGroup(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun loadImageResources(id: String): Observable<ImageResourceResponse> {
        return mApiGeneralCallsService
                .loadImageResources(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun userCards(): Observable<UserCardsResponse> {
        return mApiGeneralCallsService
                .userCards()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * A null map leaves resp null, so the !! throws NullPointerException synchronously and the
     * caller gets an exception instead of an Observable. A non-null map behaves like the other map
     * calls.
     */
    fun editCard(map: Map<String, RequestBody>?): Observable<ResponseState> {
        var resp: Observable<ResponseState>? = null

        if (map != null) {
            resp = mApiGeneralCallsService
                    .editCard(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }

        return resp!!
    }

    /**
     * loadHomebreds becomes the last service argument: true sends "yes" and false sends null. For
     * example, clubHorses(1, 20, statuses, true) calls the service's clubHorses(1, 20, statuses,
     * "yes").
     */
    fun clubHorses(
            page: Int?,
            perPage: Int?,
            statuses: String?, loadHomebreds: Boolean): Observable<HorseResponse> {

        return if (loadHomebreds) {
            mApiGeneralCallsService
                    .clubHorses(page, perPage, statuses, "yes")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        } else {
            mApiGeneralCallsService
                    .clubHorses(page, perPage, statuses, null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

    fun groupHorses(): Observable<GroupsHorsesResponse> {
        return mApiGeneralCallsService
                .groupHorses()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * startDate and endDate are required Strings passed through without parsing or validation, so
     * their format is whatever the caller builds.
     */
    fun upcomingRaces(page: Int?, perPage: Int?,
                      startDate: String,
                      endDate: String): Observable<UpcomingCalEventsResp> {
        return mApiGeneralCallsService
                .upcomingRaces(page, perPage, startDate, endDate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun recentRaces(page: Int?, perPage: Int?, startDate: String, endDate: String): Observable<RacesResponse> {
        return mApiGeneralCallsService
                .recentRaces(page, perPage, startDate, endDate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * isCurrentYear is an Int forwarded unchanged. This layer gives no meaning to particular
     * values.
     */
    fun clubLeaderboard(isCurrentYear: Int): Observable<LeaderboardResponse> {
        return mApiGeneralCallsService
                .clubLeaderboard(isCurrentYear)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun clubRecentRaces(page: Int?, perPage: Int?): Observable<RacesResponse> {
        return mApiGeneralCallsService
                .clubRecentRaces(page, perPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Its public name differs from that of the service method finAnalysis, which it calls.
     */
    fun userFinAnalysis(): Observable<FinAnalysisResponse> {
        return mApiGeneralCallsService
                .finAnalysis()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Emits ClosoutsResponse. As with the other calls, HTTP or parse failures arrive through
     * onError on the main thread.
     */
    fun userCloseOuts(): Observable<ClosoutsResponse> {
        return mApiGeneralCallsService
                .userCloseOuts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
