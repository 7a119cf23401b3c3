package com.zentalia.amazonmusic_library.model.account;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.b.d;
import retrofit2.b.e;
import retrofit2.b.f;
import retrofit2.b.o;
import retrofit2.b.t;
import retrofit2.l;

public interface AMTokenModel {

    /**
     * Both token calls post form fields to the client's base URL itself, so that base URL must end
     * in a slash.
     */
    @e
    @o(a = ".")
    Observable<AMTokenBean> getAmazonTokenByCode(@d Map<String, String> options);

    @e
    @o(a = ".")
    Observable<AMTokenBean> refreshAmazonToken(@d Map<String, String> options);

    /**
     * The token goes as a query parameter, not as a header.
     */
    @f(a = "profile")
    Observable<l<ResponseBody>> getUserProfile(@t(a = "access_token") String accessToken);

}
