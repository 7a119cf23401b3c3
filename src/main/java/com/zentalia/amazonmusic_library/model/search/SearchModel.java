/*
 * Retrofit service that returns raw bodies: a keyword search under the relative "search/" path,
 * and a fetch of whatever URL the caller passes.
 */
package com.zentalia.amazonmusic_library.model.search;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface SearchModel {

    @GET("search/")
    Observable<ResponseBody> getDataBySearch(@Query(value = "keywords") String keywords);


    @GET
    Observable<ResponseBody> getSearchSeeAllData(@Url String url);


}
