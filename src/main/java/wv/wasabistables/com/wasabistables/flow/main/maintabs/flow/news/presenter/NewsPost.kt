package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.presenter

import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.news.News

/**
 * The name the post loaders give the cards that generatePost builds.
 */
typealias NewsPost = News
