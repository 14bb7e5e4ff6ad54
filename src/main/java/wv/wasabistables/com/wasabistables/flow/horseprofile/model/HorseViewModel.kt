package wv.wasabistables.com.wasabistables.flow.horseprofile.model

import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup

/**
 * A row of the horse lists (club horses, dashboard), built by the presenters. viewType: 0 a horse,
 * 1 a group, 2 a section header (titleHeader), 3 a horse shown inside a group.
 */
class HorseViewModel {
    var viewType: Int = 0
    var horse: Horse? = null
    var horseGroup: HorseGroup? = null
    var titleHeader: String? = null
}
