/*
 * Declares the club's HTTP endpoints for Retrofit, each returning an RxJava 1 Observable. No
 * request is sent until the caller subscribes, and each subscription sends the request again. A
 * successful answer is parsed from JSON into the declared response type, emitted once, and then
 * the Observable completes. A non-2xx answer reaches onError as an HttpException, whose response
 * can be passed to ErrorBody.parseError. Every write takes a PartMap whose keys become form field
 * names and whose RequestBody values become the parts; @JvmSuppressWildcards keeps the Java
 * signature as Map<String, RequestBody>, because Retrofit rejects wildcard parameter types.
 */
package wv.wasabistables.com.wasabistables.api

import okhttp3.RequestBody

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

import rx.Observable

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
 * The club's API, relative to `UrlHandler.default()` (BaseApiManager builds it; every request
 * carries the `authtoken` header when a token is saved). Answers are JSON.
 *
 * Paths follow one scheme:
 * - `user/...`: the signed-in member's own data (profile, cards, devices, purchases, invoices...);
 * - `horses/...`, `groups/...`, `races/...`, `club/...`, `members/...`, `invoices/...`,
 *   `closeouts/...`, `gifts/...`: the club's data, an id as a path segment;
 * - reads are GET with paging (`page`, `perPage`) and filters as query parameters;
 * - writes are POST `multipart/form-data`, each field a text part.
 */
interface ApiGeneralCallsService {

    /** Parts: email, password, deviceId, source, isLimitedMode (optional). */
    @Multipart
    @POST("login")
    fun login(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Observable<UserResponse>

    /** Parts: email, password, firstName, lastName, address, city, postalIndex, cardToken, ... */
    @Multipart
    @POST("register")
    fun register(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Observable<UserResponse>

    /**
     * The answer is a ResponseState, not the UserResponse that login and register return, so no
     * user data is parsed from it.
     */
    @Multipart
    @POST("password/forgot")
    fun forgotPassword(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Observable<ResponseState>

    /** The member who gave a referral code. */
    @GET("members/rc/{rc}")
    fun getMemberByRc(@Path("rc") rc: String): Observable<ShortUserResp>

    /**
     * Takes no parameters and no paging: every location arrives in one LocationResponse.
     */
    @GET("members/locations")
    fun memberLocations(): Observable<LocationResponse>

    /**
     * The member is identified only by the authtoken header; the answer has the same UserResponse
     * type as login and register, so one model serves all three.
     */
    @GET("user")
    fun userDetails(): Observable<UserResponse>

    /**
     * Profile fields go as text parts; the answer is a ResponseState, so the changed profile is
     * not parsed from it and userDetails has to read it.
     */
    @Multipart
    @POST("user/edit")
    fun editUser(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Observable<ResponseState>

    /**
     * Sent as text parts like every other write; answered with a ResponseState only.
     */
    @Multipart
    @POST("user/password")
    fun updatePassword(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Observable<ResponseState>

    /**
     * Lists the member's devices in one UserDevicesResponse, while addUserDevice answers with a
     * single UserDeviceResponse.
     */
    @GET("user/devices")
    fun userDevices(): Observable<UserDevicesResponse>

    /** Parts: deviceToken, deviceType. */
    @Multipart
    @POST("user/devices/add")
    fun addUserDevice(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Observable<UserDeviceResponse>

    /** Parts: deviceId. [token]: the auth token read when the call is made (log out clears it right after). */
    @Multipart
    @POST("user/devices/remove")
    fun removeUserDevice(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>,
                         @Header(ApiConstants.AUTH_TOKEN) token: String?): Observable<ResponseState>

    /**
     * The card calls below (add, edit, default, remove) answer only with a ResponseState, so their
     * effect becomes visible only by calling this again.
     */
    @GET("user/cards")
    fun userCards(): Observable<UserCardsResponse>

    /**
     * The card's fields go as text parts under their field names.
     */
    @Multipart
    @POST("user/cards/add")
    fun addUserCard(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Observable<ResponseState>

    /**
     * Carries the card's changed fields as text parts.
     */
    @Multipart
    @POST("user/cards/edit")
    fun editCard(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Observable<ResponseState>

    /**
     * Marks one of the member's cards as the default one.
     */
    @Multipart
    @POST("user/cards/default")
    fun setDefaultCard(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Observable<ResponseState>

    /**
     * The card to remove is named in the parts; the answer holds no card list.
     */
    @Multipart
    @POST("user/cards/remove")
    fun removeCard(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Observable<ResponseState>

    /**
     * A null page or perPage leaves that query parameter out of the URL; for example,
     * purchaseHistory(2, null) requests user/purchases/horses?page=2.
     */
    @GET("user/purchases/horses")
    fun purchaseHistory(@Query("page") page: Int?, @Query("perPage") perPage: Int?): Observable<PurchaseHistoryResponse>

    /**
     * Same paging rules and the same PurchaseHistoryResponse type as purchaseHistory, but for
     * groups.
     */
    @GET("user/purchases/groups")
    fun purchaseGroupHistory(@Query("page") page: Int?, @Query("perPage") perPage: Int?): Observable<PurchaseHistoryResponse>

    /**
     * No parameters: the authtoken header alone selects the member.
     */
    @GET("user/dashboard")
    fun userDashboard(): Observable<DashboardResponse>

    /**
     * Read without parameters; the whole answer comes in one FinAnalysisResponse.
     */
    @GET("user/financials")
    fun finAnalysis(): Observable<FinAnalysisResponse>

    /**
     * Unpaged list of the member's invoices; getInvoice reads a single one by its id.
     */
    @GET("user/invoices")
    fun userInvoices(): Observable<InvoicesResponse>

    /** Horses with settlement sheets. */
    @GET("user/sheets")
    fun userSheets(): Observable<HorseResponse>

    /**
     * The member's closeouts; closeoutDetails and closeoutGroupDetails read one by its id.
     */
    @GET("user/closeouts")
    fun userCloseOuts(): Observable<ClosoutsResponse>

    /**
     * The id fills the {id} segment, so 42 requests invoices/42; it must be non-null when the call
     * is made, because Retrofit rejects a null path value.
     */
    @GET("invoices/{id}")
    fun getInvoice(@Path("id") id: Int?): Observable<InvoiceResponse>

    /**
     * The payment's fields go as text parts; answered with a ResponseState.
     */
    @Multipart
    @POST("invoices/payment")
    fun broodmareInvoicePayment(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Observable<ResponseState>

    /**
     * Shares the form shape of broodmareInvoicePayment but posts to invoices/payout.
     */
    @Multipart
    @POST("invoices/payout")
    fun broodmareInvoicePayout(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Observable<ResponseState>

    /**
     * The horse closeout with this id; the answer has the same CloseoutDetailsResponse type as
     * closeoutGroupDetails.
     */
    @GET("closeouts/horses/{id}")
    fun closeoutDetails(@Path("id") id: String): Observable<CloseoutDetailsResponse>

    /**
     * The group counterpart of closeoutDetails; same response type, different path.
     */
    @GET("closeouts/groups/{id}")
    fun closeoutGroupDetails(@Path("id") id: String): Observable<CloseoutDetailsResponse>

    /**
     * Submits a horse closeout from its text parts.
     */
    @Multipart
    @POST("closeouts/horses/submit")
    fun submitCloseout(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Observable<ResponseState>

    /**
     * Submits a group closeout; the parts follow the same form as submitCloseout.
     */
    @Multipart
    @POST("closeouts/groups/submit")
    fun submitCloseoutGroup(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Observable<ResponseState>

    /** Co-ownership or membership gift. */
    @Multipart
    @POST("gifts")
    fun makeGift(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Observable<ResponseState>

    /**
     * Posts to gifts/card rather than gifts; answered with a ResponseState only.
     */
    @Multipart
    @POST("gifts/card")
    fun makeGiftCard(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Observable<ResponseState>

    /** statuses: comma-separated status codes; homebreds: "yes" for homebreds only. */
    @GET("horses")
    fun clubHorses(@Query("page") page: Int?,
                   @Query("perPage") perPage: Int?,
                   @Query("statuses") statuses: String?,
                   @Query("homebreds") homebreds: String?): Observable<HorseResponse>

    /**
     * The id string is placed in the path as it is, and Retrofit URL-encodes path values by
     * default.
     */
    @GET("horses/{id}")
    fun horseDetails(@Path("id") id: String): Observable<HorseDetailsResponse>

    /**
     * horseId must be non-null at call time because it fills the path; null page or perPage values
     * are left out of the query.
     */
    @GET("horses/{id}/photos")
    fun getHorsePhotos(@Path("id") horseId: String?,
                       @Query("page") page: Int?,
                       @Query("perPage") perPage: Int?): Observable<PhotosResponse>

    /**
     * Reads the horse's images from horses/{id}/images, a path separate from the paged photos
     * list.
     */
    @GET("horses/{id}/images")
    fun loadImageResources(@Path("id") id: String): Observable<ImageResourceResponse>

    /**
     * Photos of the horse's foals, unpaged, for the horse with this id.
     */
    @GET("horses/{id}/foals/photos")
    fun foalImages(@Path("id") id: String): Observable<FoalPhotosResponse>

    /**
     * id fills the path, so it must be non-null when called; the answer has the same RacesResponse
     * type as recentRaces.
     */
    @GET("horses/{id}/races")
    fun horseRecentRaces(@Path("id") id: String?): Observable<RacesResponse>

    /** The percentages of the horse that can be bought. */
    @GET("horses/{id}/percents")
    fun purchasePercent(@Path("id") id: String): Observable<PercentResp>

    /**
     * Buys part of a horse; the purchase fields go as text parts.
     */
    @Multipart
    @POST("horses/purchase")
    fun purchaseHorse(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Observable<ResponseState>

    /**
     * Every group in one unpaged GroupsHorsesResponse.
     */
    @GET("groups")
    fun groupHorses(): Observable<GroupsHorsesResponse>

    /**
     * One group by id; note the singular GroupHorsesResponse type, unlike groupHorses.
     */
    @GET("groups/{id}")
    fun groupDetails(@Path("id") id: String): Observable<GroupHorsesResponse>

    /**
     * The group's photos from groups/{id}/photos.
     */
    @GET("groups/{id}/photos")
    fun groupImages(@Path("id") id: String): Observable<GroupPhotosResponse>

    /**
     * The group's images from groups/{id}/images, a separate path from groupImages.
     */
    @GET("groups/{id}/images")
    fun loadPhotoResourcesGroup(@Path("id") id: String): Observable<PhotoResourcesResponse>

    /**
     * The group counterpart of purchaseHorse, posted to groups/purchase.
     */
    @Multipart
    @POST("groups/purchase")
    fun purchaseGroup(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>): Observable<ResponseState>

    /**
     * The news feed, paged; a null page or perPage is left out of the query.
     */
    @GET("feed")
    fun generalFeed(@Query("page") page: Int?, @Query("perPage") perPage: Int?): Observable<ResponseGeneralFeedNews>

    /** Dates as the callers format them. */
    @GET("races/upcoming")
    fun upcomingRaces(@Query("page") page: Int?,
                      @Query("perPage") perPage: Int?,
                      @Query("startDate") startDate: String,
                      @Query("endDate") endDate: String): Observable<UpcomingCalEventsResp>

    /**
     * The dates are required strings sent as the callers format them, and page and perPage are
     * optional; the answer has the same RacesResponse type as horseRecentRaces.
     */
    @GET("races/recent")
    fun recentRaces(@Query("page") page: Int?,
                    @Query("perPage") perPage: Int?,
                    @Query("startDate") startDate: String,
                    @Query("endDate") endDate: String): Observable<RacesResponse>

    /** Hall of winners; horseId null for every horse. */
    @GET("races/winners")
    fun winnerVideos(@Query("horseId") horseId: String?, @Query("year") year: String): Observable<WinnersVideoResponse>

    /** The club's recent races (races tab). */
    @GET("club/races")
    fun clubRecentRaces(@Query("page") page: Int?, @Query("perPage") perPage: Int?): Observable<RacesResponse>

    /** isCurrentYear: 1 for this year, 0 for all time. */
    @GET("club/leaderboard")
    fun clubLeaderboard(@Query("isCurrentYear") isCurrentYear: Int): Observable<LeaderboardResponse>
}
