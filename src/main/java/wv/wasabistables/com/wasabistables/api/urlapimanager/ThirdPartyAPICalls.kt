/*
 * Retrofit interface that fetches a Google Calendar's events as an Rx Observable. The calendar id
 * fills the path, and the key is sent as a query parameter.
 */
package wv.wasabistables.com.wasabistables.api.urlapimanager

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

import rx.Observable

import wv.wasabistables.com.wasabistables.api.urlapimanager.eventsresponse.EventGoogleCalResponse

interface ThirdPartyAPICalls {

    @GET("/calendar/v3/calendars/{calendarId}/events/")
    fun getEventsGoogleCalendar(@Path("calendarId") calId : String, @Query("key") token : String) : Observable<EventGoogleCalResponse>

}
