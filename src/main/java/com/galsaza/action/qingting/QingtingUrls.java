/*
 * Formats Qingting open-API URLs by filling String.format templates with the access token, paging
 * values and ids that the caller passes. The live and on-demand stream URLs take a device id
 * instead of a token. No arguments are encoded here, so each value goes into the path or query
 * exactly as given.
 */
package com.galsaza.action.qingting;

public class QingtingUrls {

    public static final String getCategoriesUrl(String accessToken) {
        return String.format("http://api.open.qingting.fm/v6/media/categories?access_token=%s", accessToken);
    }

    public static final String getCategoryChannelsUrl(String accessToken) {
        // The category slot is filled with the fixed long 5L, so only the token varies.
        return String.format("http://api.open.qingting.fm/v6/media/categories/%s/?access_token=%s", 5L, accessToken);
    }

    public static final String getChannelsUrl(String accessToken, long categoryId, int page, int pageSize) {
        // The %d slots need integral arguments; for example categoryId 5, page 1 and pageSize 20
        // give .../categories/5/channels/order/0/curpage/1/pagesize/20?access_token=<token>.
        return String.format("http://api.open.qingting.fm/v6/media/categories/%d/channels/order/0/curpage/%d/pagesize/%d?access_token=%s", categoryId, page, pageSize, accessToken);
    }

    public static final String getProgramsUrl(String accessToken, long channelId, int page, int pageSize) {
        // channelId is turned into a String first because its slot is %s rather than %d.
        return String.format("http://api.open.qingting.fm/v6/media/channelondemands/%s/programs/curpage/%d/pagesize/%d?access_token=%s", channelId + "", page, pageSize, accessToken);
    }

    public static final String getBillboardsUrl(String accessToken) {
        return String.format("http://api.open.qingting.fm/v6/media/recommends/billboards/channellives?access_token=%s", accessToken);
    }

    public static final String getAttrChannelsUrl(String accessToken, long attrId, int page, int pageSize) {
        return String.format("http://api.open.qingting.fm/v6/media/categories/%d/channels/order/0/attr/%d/.../curpage/%d/pagesize/%d?access_token=%s", 5L, attrId, page, pageSize, accessToken);
    }

    public static final String getLiveStreamUrl(String channelId, String deviceId) {
        return String.format("http://ls.qingting.fm/live/%s.m3u8?deviceid=%s", channelId, deviceId);
    }

    public static final String getOnDemandUrl(String id, String deviceId) {
        return String.format("http://od.open.qingting.fm/%s?deviceid=%s", id, deviceId);
    }

    public static final String getSearchUrl(String keyword, String type, String accessToken) {
        // keyword and type go straight into path segments, so the caller must pass values that are
        // valid there.
        return String.format("http://api.open.qingting.fm/search/%s/type/%s?access_token=%s", keyword, type, accessToken);
    }

    public static final String getProgramUrl(long programId, String accessToken) {
        return String.format("http://api.open.qingting.fm/v6/media/programs/%d?access_token=%s", programId, accessToken);
    }

    public static final String getAccessUrl() {
        return "http://api.open.qingting.fm/access?&grant_type=client_credentials";
    }
}
