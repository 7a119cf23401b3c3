/*
 * Retrofit service for node data: a keyword search under the relative "search/" path, and two
 * calls that take a full URL, one returning the raw response and one a parsed station track
 * definition.
 */
package com.zentalia.amazonmusic_library.model.prime.IModel;

import com.zentalia.amazonmusic_library.bean.StationsTrackDefintion;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface IPrimeModel {

    @GET("search/")
    Observable<Response<ResponseBody>> getDataBySearch(@Query("keywords") String keywords);

    @GET
    Observable<Response<ResponseBody>> getPrimeNodeData(@Url String url);

    @GET
    Observable<StationsTrackDefintion> getStationsTrackDefintion(@Url String url);
}
