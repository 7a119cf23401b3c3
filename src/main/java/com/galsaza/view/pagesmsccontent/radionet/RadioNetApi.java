/*
 * Sends radio.net play-log reports as form POSTs built from an AlbumInfo and strings the caller
 * supplies. host and apiKey are static and shared by every instance, so they must be set before
 * reporting.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.content.Context;

import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.http.EmptyResultCallback;
import com.galsaza.utils.http.HttpClient;
import com.galsaza.utils.http.PlainHttpClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The radio.net partner API. host is a setting; the API key is issued to the partner and is not
 * part of the source.
 */
public class RadioNetApi {
    /**
     * The URL is built from this on each call, so a change applies to the next report.
     */
    public static String host = "api.radio.net";
    public static String apiKey = "";

    /**
     * Reports that a station started playing: a form POST to the partner play-log endpoint.
     */
    public void reportPlayLog(Context context, AlbumInfo album, String source, String duration, String client,
                              String type, String count, String timestamp, String platform, String offset,
                              HttpClient.ResultCallback callback) {
        String url = String.format("https://%s/info/partner_v3/playlog", host);
        List<HttpClient.NameValue> values = new ArrayList<>();
        // The station id comes from song_id, the name from title and the stream from playUri, so
        // album must not be null.
        values.add(new HttpClient.NameValue("stationid", String.valueOf(album.song_id)));
        values.add(new HttpClient.NameValue("stationname", album.title));
        values.add(new HttpClient.NameValue("streamurl", album.playUri));
        values.add(new HttpClient.NameValue("source", source));
        values.add(new HttpClient.NameValue("duration", duration));
        values.add(new HttpClient.NameValue("client", client));
        values.add(new HttpClient.NameValue("type", type));
        values.add(new HttpClient.NameValue("count", count));
        values.add(new HttpClient.NameValue("timestamp", timestamp));
        values.add(new HttpClient.NameValue("platform", platform));
        values.add(new HttpClient.NameValue("offset", offset));
        // The key travels as a form field with every report.
        values.add(new HttpClient.NameValue("apikey", apiKey));
        // A null callback is replaced by an EmptyResultCallback, so a caller can pass null to
        // ignore the result.
        PlainHttpClient.getInstance().postFormAsync(url, callback == null ? new EmptyResultCallback() : callback, values);
    }
}
