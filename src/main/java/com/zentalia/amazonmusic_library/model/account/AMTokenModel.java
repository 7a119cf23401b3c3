/*
 * Retrofit interface for token calls: two form-encoded POSTs to the base URL itself, one
 * exchanging a code and one refreshing a token, both mapping the reply to AMTokenBean, and a GET
 * of "profile" with the access token as a query parameter that returns the raw response. The base
 * URL comes from whoever builds the Retrofit instance; PrimeModel builds it with the token
 * endpoint.
 */
package com.zentalia.amazonmusic_library.model.account;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AMTokenModel {

    @FormUrlEncoded
    @POST(".")
    Observable<AMTokenBean> getAmazonTokenByCode(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST(".")
    Observable<AMTokenBean> refreshAmazonToken(@FieldMap Map<String, String> options);

    @GET("profile")
    Observable<Response<ResponseBody>> getUserProfile(@Query("access_token") String accessToken);

}
