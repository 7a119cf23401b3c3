/*
 * Parses one JSON response into fields that subclasses read afterwards. GetItemNodes fills them.
 * It picks one navigation node, stores its item labels and paging state, and keeps the
 * itemDescriptions, navigationNodeSummaries, playables, trackDefinitions and generalErrorReports
 * sections. The lookup methods then turn an item label into a bean: each strips every "#" from the
 * label and maps that section's entry with Gson, returning null while the section is absent.
 */
package com.zentalia.amazonmusic_library.presenter;

import android.util.Log;

import com.google.gson.Gson;
import com.zentalia.amazonmusic_library.bean.ItemDescription;
import com.zentalia.amazonmusic_library.bean.NavigationNodeSummary;
import com.zentalia.amazonmusic_library.bean.PlayableBean;
import com.zentalia.amazonmusic_library.bean.TrackDefintionInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasePresenter {
    private JSONObject navigationNodeSummaries;
    private JSONObject itemDescriptions;
    /**
     * 异常错误返回的key
     */
    protected JSONObject generalErrorReports;
    /**
     * 节点
     */
    protected JSONObject trackDefinitions;
    /**
     * 节点
     */
    protected JSONObject playable;
    /**
     * 当前页面的节点
     */
    protected JSONArray items;
    /**
     * 记录是否可以无限滚动
     */
    protected boolean isCanLoadMore;
    /**
     * Path of the next page with its "#" suffix cut off; stays "" until a response carries
     * nextPage or lastPage.
     */
    protected String nextPage = "";
    /**
     * Page count as text, taken from lastPage between "=" and "#"; "1" when there is no lastPage.
     */
    protected String totlpage = "1";
    private JSONObject navigationNode;
    private Gson gson = new Gson();

    BasePresenter() {}

    /**
     * With navigation_lab null, the label comes from the top-level "result" value with "#"
     * removed, or is "" when that is absent. A label or "items" array missing from
     * navigationNodeDescriptions throws JSONException to the caller. When
     * navigationNodeDescriptions itself is absent, items, nextPage, totlpage and isCanLoadMore
     * keep the previous call's values, while the five sections below are replaced on every call,
     * each null when absent.
     */
    void GetItemNodes(String result, String navigation_lab) throws JSONException {
        JSONObject object = new JSONObject(result);
        String navigationNodeDescriptions;
        if (navigation_lab == null) {
            if (object.isNull("result")) {
                navigation_lab = "";
            } else {
                navigationNodeDescriptions = object.getString("result");
                navigation_lab = navigationNodeDescriptions.replace("#", "");
            }
        }
        JSONObject navigationNodeDescriptionsObject;
        if (object.isNull("navigationNodeDescriptions")) {
            navigationNodeDescriptionsObject = null;
        } else {
            navigationNodeDescriptionsObject = object.getJSONObject("navigationNodeDescriptions");
        }

        if (navigationNodeDescriptionsObject != null) {
            navigationNode = navigationNodeDescriptionsObject.getJSONObject(navigation_lab);
            items = navigationNode.getJSONArray("items");
            try {
                if (!navigationNode.isNull("nextPage")) {
                    if (navigationNode.getString("nextPage") != null) {
                        nextPage = navigationNode.getString("nextPage");
                        // Keeps only the part before "#": "?offset=20#root" becomes "?offset=20",
                        // and more pages may be loaded.
                        nextPage = nextPage.substring(0, nextPage.indexOf("#"));
                        isCanLoadMore = true;
                    } else {
                        isCanLoadMore = false;
                    }
                } else {
                    // Without nextPage, the lastPage path stands in. Loading more is allowed only
                    // if the part before "#" is not empty, so "#root" gives "" and stops it.
                    if (!navigationNode.isNull("lastPage")) {
                        if (navigationNode.getString("lastPage") != null) {
                            nextPage = navigationNode.getString("lastPage");
                            nextPage = nextPage.substring(0, nextPage.indexOf("#"));
                            Log.d("Mynextpage", "nexpage=" + nextPage);
                            if (nextPage.equals("")) {
                                isCanLoadMore = false;
                            } else {
                                isCanLoadMore = true;
                            }
                        } else {
                            isCanLoadMore = false;
                        }
                    } else {
                        isCanLoadMore = false;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                isCanLoadMore = false;
            }
            try {
                if (!navigationNode.isNull("lastPage")) {
                    if (navigationNode.getString("lastPage") != null) {
                        // Slashes go first, then the text between the first "=" and the first "#"
                        // is kept: "/?page=5#root" becomes "?page=5#root" and then "5".
                        totlpage = navigationNode.getString("lastPage").replace("/", "");
                        totlpage = totlpage.substring(totlpage.indexOf("=") + 1, totlpage.indexOf("#"));
                    } else {
                        totlpage = "1";
                    }
                } else {
                    totlpage = "1";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                totlpage = "1";
            }
        }
        itemDescriptions = object.isNull("itemDescriptions") ? null : object.getJSONObject("itemDescriptions");
        navigationNodeSummaries = object.isNull("navigationNodeSummaries") ? null : object.getJSONObject("navigationNodeSummaries");
        playable = object.isNull("playables") ? null : object.getJSONObject("playables");
        trackDefinitions = object.isNull("trackDefinitions") ? null : object.getJSONObject("trackDefinitions");
        generalErrorReports = object.isNull("generalErrorReports") ? null : object.getJSONObject("generalErrorReports");
    }


    /**
     * Throws JSONException when the section exists but has no entry for the label.
     */
    ItemDescription getitemDescription(String lab) throws JSONException {
        ItemDescription object;
        if (itemDescriptions == null) {
            return null;
        } else {
            object = gson.fromJson(itemDescriptions.getJSONObject(lab.contains("#") ? lab.replace("#", "") : lab).toString(), ItemDescription.class);
        }
        return object;
    }

    /**
     * Same lookup as getitemDescription, against navigationNodeSummaries.
     */
    NavigationNodeSummary getNavigationNodeSummary(String lab) throws JSONException {
        NavigationNodeSummary object;
        if (navigationNodeSummaries == null) {
            return null;
        } else {
            String error_lab = !lab.contains("#") ? lab : lab.replace("#", "");
            object = gson.fromJson(navigationNodeSummaries.getJSONObject(error_lab).toString(), NavigationNodeSummary.class);
        }
        return object;
    }

    /**
     * Same lookup against the playables section; here the label is stripped before the null check.
     */
    PlayableBean getPlayable(String lab) throws JSONException {
        if (lab.contains("#")) {
            lab = lab.replace("#", "");
        }
        PlayableBean object;
        if (playable != null) {
            object = gson.fromJson(playable.getJSONObject(lab).toString(), PlayableBean.class);
        } else {
            return null;
        }
        return object;
    }

    /**
     * Same lookup against trackDefinitions, mapped to TrackDefintionInfo.
     */
    TrackDefintionInfo getTrackDefintionInfo(String lab) throws JSONException {
        TrackDefintionInfo object;
        if (trackDefinitions == null) {
            return null;
        } else {
            String lab1 = lab.contains("#") ? lab.replace("#", "") : lab;
            object = gson.fromJson(trackDefinitions.getJSONObject(lab1).toString(), TrackDefintionInfo.class);
        }
        return object;
    }

    /**
     * Unlike the other lookups, returns the report entry's raw JSON text instead of a bean; null
     * when generalErrorReports was absent.
     */
    String getExplanation(String lab) throws JSONException {

        String explanation;
        Log.d("generalErrorReports", "error_lab=" + lab);
        if (generalErrorReports == null) {
            return null;
        } else {
            String error_lab = lab.contains("#") ? lab.replace("#", "") : lab;
            explanation = generalErrorReports.getJSONObject(error_lab).toString();
        }
        return explanation;
    }
}
