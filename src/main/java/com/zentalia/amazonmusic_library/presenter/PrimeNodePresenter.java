/*
 * Loads pages of navigation nodes through PrimeModel and hands them to an INodeView as lists of
 * NodeInfo. On success, ParseResult runs the inherited GetItemNodes and turns every item label
 * into a NodeInfo with flags, image, subtitle, artist and type. It then picks one type for the
 * whole page and passes the list with the paging state to setNodeData. A node that points into the
 * response already loaded is rebuilt from that saved response, not fetched. Every path through the
 * loading methods hides the loading indicator again.
 */
package com.zentalia.amazonmusic_library.presenter;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.amazonmusic_library.bean.ItemDescription;
import com.zentalia.amazonmusic_library.bean.NavigationNodeSummary;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.bean.PlayableBean;
import com.zentalia.amazonmusic_library.bean.TrackDefintionInfo;
import com.zentalia.amazonmusic_library.model.OnGetDataListener;
import com.zentalia.amazonmusic_library.model.OnGetResultListener;
import com.zentalia.amazonmusic_library.model.prime.PrimeModel;
import com.zentalia.amazonmusic_library.presenter.iPresenter.IOneLevelPresenter;
import com.zentalia.amazonmusic_library.utils.Constants;
import com.zentalia.amazonmusic_library.utils.NodeType;
import com.zentalia.amazonmusic_library.utils.ToolUtils;
import com.zentalia.amazonmusic_library.view.INodeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PrimeNodePresenter extends BasePresenter implements IOneLevelPresenter {
    private PrimeModel primeModel;
    private INodeView oneLevelView;
    /**
     * Must be a FragmentActivity when a token refresh fails, since it is cast to open the login
     * screen.
     */
    private Context context;

    public PrimeNodePresenter(Context mcontext, INodeView oneLevelView) {
        this.context = mcontext;
        this.oneLevelView = oneLevelView;
        primeModel = new PrimeModel(mcontext);
    }

    /**
     * A non-empty nextpage_path is spliced in just before the URL's query: "a/?x=1" with "b" gives
     * "a/b?x=1", and without "?" it is appended, "a/" giving "a/b". Only a first page, with no
     * nextpage_path, shows the loading indicator. The label stays null, so GetItemNodes reads the
     * node named by the response's "result" value.
     */
    @Override
    public void getNodeData(final String url, final String nextpage_path) {
        String path_url = url;
        if (nextpage_path != null && !nextpage_path.equals("")) {
            if (path_url.contains("?")) {
                StringBuffer sb = new StringBuffer(path_url);
                sb.insert(sb.indexOf("?"), nextpage_path);
                path_url = new String(sb);
                Log.d("NodeFragment", "   path_url11=" + path_url);
            } else {
                path_url = path_url + nextpage_path;
            }

        } else {
            oneLevelView.showLoading();
        }

        final String path_url_f = path_url;
        Log.d("NodeFragment", "   path_url_f=" + path_url_f);
        primeModel.getPrimeNodeData(path_url_f, new OnGetResultListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // nextpage_path becomes ParseResult's path_url, which decides how the page
                    // type is chosen.
                    ParseResult(path_url_f, result, null, nextpage_path);
                } catch (JSONException e) {
                    e.printStackTrace();
                    oneLevelView.showErrorView();
                } finally {
                    // Runs after a parse error too, so the indicator is hidden either way.
                    oneLevelView.hideLoading();
                }
            }

            @Override
            public void onNeedBuy(String error) {
                oneLevelView.showBuyDialog(error);
                oneLevelView.hideLoading();
            }


            @Override
            public void onShowMsg(String error) {
                oneLevelView.showErrorport(error);
                oneLevelView.hideLoading();
            }

            @Override
            public void onError(Exception error, int message) {
                // A failed request shows the error view rather than an empty list.
                oneLevelView.hideLoading();
                oneLevelView.showErrorView();
            }
        });
    }

    /**
     * Same as the two-argument overload, except that the caller names the navigation node to read
     * instead of the response's "result" value.
     */
    @Override
    public void getNodeData(final String path_url, final String navigationlab, final String nextpage_path) {
        Log.d("NodeFragment", "   path_url=" + path_url);
        String path_url2 = path_url;
        if (nextpage_path != null && !nextpage_path.equals("")) {
            if (path_url2.contains("?")) {
                StringBuffer sb = new StringBuffer(path_url2);
                sb.insert(sb.indexOf("?"), nextpage_path);
                path_url2 = new String(sb);
                Log.d("NodeFragment", "   path_url11=" + path_url2);
            } else {
                path_url2 = path_url2 + nextpage_path;
            }

        } else {
            oneLevelView.showLoading();
        }
        final String path_url_f = path_url2;
        Log.d("NodeFragment", "   path_url_f=" + path_url_f);
        primeModel.getPrimeNodeData(path_url_f, new OnGetResultListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.d("TwoLevelActivity", "   result=" + result);
                    ParseResult(path_url_f, result, navigationlab, nextpage_path);
                } catch (JSONException e) {
                    e.printStackTrace();
                    oneLevelView.showErrorView();
                } finally {
                    oneLevelView.hideLoading();
                }
            }

            @Override
            public void onNeedBuy(String error) {
                oneLevelView.showBuyDialog(error);
                oneLevelView.hideLoading();
            }


            @Override
            public void onShowMsg(String error) {
                oneLevelView.showErrorport(error);
                oneLevelView.hideLoading();
            }

            @Override
            public void onError(Exception error, int message) {
                oneLevelView.hideLoading();
                oneLevelView.showErrorView();
            }
        });
    }

    /**
     * Parses with "search/" as each node's current URL and no next-page path, so the first-page
     * typing rules apply.
     */
    @Override
    public void getNodeDataBySearch(final String searchKey) {
        oneLevelView.showLoading();
        primeModel.getNodeDataBySearch(searchKey, new OnGetResultListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    ParseResult("search/", result, null, "");
                    // Set only after a parse without exception: a search for "jazz" stores
                    // "?keywords=jazz" in the shared Constants field.
                    Constants.KEYWORDS = "?keywords=" + searchKey;
                } catch (JSONException e) {
                    e.printStackTrace();
                    oneLevelView.showErrorView();
                } finally {
                    oneLevelView.hideLoading();
                }
            }

            @Override
            public void onNeedBuy(String error) {
                oneLevelView.showBuyDialog(error);
                oneLevelView.hideLoading();
            }


            @Override
            public void onShowMsg(String error) {
                oneLevelView.showErrorport(error);
                oneLevelView.hideLoading();
            }

            @Override
            public void onError(Exception error, int message) {
                oneLevelView.hideLoading();
                oneLevelView.showErrorView();
            }
        });

    }

    /**
     * Rebuilds a page from a response saved in a NodeInfo, with no network call. The node's
     * description, with "#" removed, names the navigation node to read. Loading is shown and
     * hidden within this call.
     */
    @Override
    public void getNodeDataByLocal(NodeInfo info) {
        oneLevelView.showLoading();
        String navigation_lab = info.getDescription().replace("#", "");
        Log.d("TwoLevelActivity", "   navgation_lab=" + navigation_lab + "localData=" + info.getLocalData());
        try {
            ParseResult(info.getCurrentUrl(), info.getLocalData(), navigation_lab, "");
        } catch (JSONException e) {
            e.printStackTrace();
            oneLevelView.showErrorView();
        } finally {
            oneLevelView.hideLoading();
        }
    }


    /**
     * path_url here is the next-page path, not a URL. Any lookup entry missing for a label throws
     * JSONException, which each caller turns into the error view.
     */
    private void ParseResult(String currentUrl, String res, String navigation_lab, String path_url) throws JSONException {
        GetItemNodes(res, navigation_lab);
        Log.d("TwoLevelActivity", "   generalErrorReports=" + generalErrorReports);
        List<NodeInfo> nodeInfos = new ArrayList<>();
        NodeType nodeTypes = null;
        // items stays null until a response carries navigationNodeDescriptions. The view then gets
        // the error report, and setNodeData is not called; any failure while reading the report is
        // only logged.
        if (items == null) {
            try {
                // 异常错误返回的key
                String error_jsonstr = generalErrorReports.getJSONObject("generalErrorReports").toString();
                oneLevelView.showErrorport(error_jsonstr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            oneLevelView.hideLoading();
            return;
        } else {
            // Each label in items yields one NodeInfo, in the same order.
            for (int i = 0; i < items.length(); i++) {
                NodeInfo nodeInfo = new NodeInfo();
                String par = "";
                // the item description's image wins over the track definition's
                String imgUrl = null;
                ItemDescription itemDescription = getitemDescription(items.getString(i));

                // A node has children when its summary has a description, and that description
                // becomes the node's description, used as a path or as a local label.
                if (itemDescription.getNavigationNodeSummary() != null && !itemDescription.getNavigationNodeSummary().equals("")) {
                    NavigationNodeSummary navigationNodeSummary = getNavigationNodeSummary(itemDescription
                            .getNavigationNodeSummary());
                    if ((navigationNodeSummary.getDescription()) != null) {
                        par = navigationNodeSummary.getDescription();
                        nodeInfo.setHavChild(true);
                        // a description without "/" or "?" is a node of the data already loaded

                        if (par.contains("/") || par.contains("?")) {
                            nodeInfo.setLocalNode(false);
                        } else {
                            // The whole response is kept so that getNodeDataByLocal can reparse it
                            // with this description as the label.
                            nodeInfo.setLocalNode(true);
                            nodeInfo.setLocalData(res);
                        }
                    } else {
                        nodeInfo.setHavChild(false);
                    }

                } else {
                    nodeInfo.setHavChild(false);

                }

                // isPlayNode comes from the description alone; when the playables section is
                // absent, the song id, explicit flag and track image are just left unset.
                if (itemDescription.getPlayable() == null) {
                    nodeInfo.setPlayNode(false);
                } else {
                    PlayableBean playableInfo;

                    Log.d("TwoLevelActivity", "   itemDescription.getPlayable().toString()=" + itemDescription.getPlayable().toString());
                    // 需要从playables里取出响应的item
                    playableInfo = getPlayable(itemDescription.getPlayable().toString());
                    if (playableInfo != null) {
                        // 取出歌曲id
                        Log.d("TwoLevelActivity", "   playableBean.getSelf()=" + playableInfo.getSelf());
                        nodeInfo.setPlayableself(playableInfo.getSelf());
                        nodeInfo.setIsExplicit(playableInfo.getIsExplicit());

                        if (playableInfo.getTrackDefinition() != null) {

                            TrackDefintionInfo trackDefintionInfo = getTrackDefintionInfo(playableInfo
                                    .getTrackDefinition().toString());
                            if (trackDefintionInfo != null) {

                                // The track's error label names a generalErrorReports entry, whose
                                // raw JSON becomes the node's explanation.
                                if (trackDefintionInfo.getError() != null) {
                                    Log.d("TwoLevelActivity", "   getExplanation=" + getExplanation("" + trackDefintionInfo.getError()));
                                    nodeInfo.setExplanation(getExplanation("" + trackDefintionInfo.getError()));

                                }

                                if (trackDefintionInfo.getImage() != null) {
                                    imgUrl = trackDefintionInfo.getImage().getUri();
                                }
                            }
                        }
                    }
                    nodeInfo.setPlayNode(true);
                }
                if (itemDescription.getImage() != null) {
                    imgUrl = itemDescription.getImage().getUri();
                }
                if (imgUrl != null) {
                    nodeInfo.setImgUrl(imgUrl);
                }
                if (itemDescription.getSubtitle() == null) {
                    nodeInfo.setSubtitle("");
                } else {
                    nodeInfo.setSubtitle(itemDescription.getSubtitle().toString());
                }

                Log.d("PrimeMusicTitle", "" + itemDescription.getArtist());
                if (itemDescription.getArtist() != null) {
                    try {
                        // Artist text is cut between the first "=" and the first "}": "{name=Abc}"
                        // gives "Abc". Text missing either sign gives "", and so does "}" before
                        // "=", whose substring throws and is caught.
                        String subtitle = itemDescription.getArtist().toString();
                        if (subtitle.contains("=") && subtitle.contains("}")) {
                            nodeInfo.setArtist(subtitle.substring(subtitle.indexOf("=") + 1, subtitle.indexOf("}")));
                        } else {
                            nodeInfo.setArtist("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("PrimeMusicTitle", "e=" + e);
                        nodeInfo.setArtist("");
                    }
                } else {
                    nodeInfo.setArtist("");
                }

                // Base type from the two flags. Children and playable give SongSet. Playable only
                // gives SongStation when the response has no trackDefinitions or the label
                // contains "station_", and SongList otherwise. Not playable gives ListNode.
                if (nodeInfo.isHavChild() && nodeInfo.isPlayNode()) {
                    nodeInfo.setNodeType(NodeType.SongSet);
                } else if (!nodeInfo.isHavChild() && nodeInfo.isPlayNode()) {
                    if (trackDefinitions == null) {
                        nodeInfo.setNodeType(NodeType.SongStation);
                    } else {
                        if (items.getString(i).contains("station_")) {
                            nodeInfo.setNodeType(NodeType.SongStation);
                        } else {
                            nodeInfo.setNodeType(NodeType.SongList);
                        }
                    }


                } else {
                    nodeInfo.setNodeType(NodeType.ListNode);
                }


                // Label substrings then override the base type in order, and the final "see_more"
                // check wins over every earlier choice. For example, "catalog_tracks_1" ends as
                // catalog_tracks_search, while "catalog_tracks_label" keeps its base type.
                if (items.getString(i).contains("tracks_search_item")) {
                    nodeInfo.setNodeType(NodeType.Songs);
                }

                if (items.getString(i).contains("library_tracks_") && !items.getString(i).contains("library_tracks_label")) {
                    // 搜索音乐
                    nodeInfo.setNodeType(NodeType.library_tracks_search);


                } else if (items.getString(i).contains("catalog_tracks_") && !items.getString(i).contains("catalog_tracks_label")) {
                    nodeInfo.setNodeType(NodeType.catalog_tracks_search);
                } else if (items.getString(i).contains("stations_search_") && !items.getString(i).contains("stations_search_item")) {
                    if (items.getString(i).contains("stations_search_see_more_item")) {
                        nodeInfo.setNodeType(NodeType.stations_seemore);
                    } else {
                        nodeInfo.setNodeType(NodeType.stations_search);
                    }

                } else if (items.getString(i).contains("tracks_search_see_more_item")) {
                    nodeInfo.setNodeType(NodeType.tracks_see_more);
                }

                if (items.getString(i).contains("see_more")) {
                    nodeInfo.setNodeType(NodeType.see_more);
                }
                // Every node carries the page's URL and the shared page count, along with its own
                // description and label.
                nodeInfo.setCurrentUrl(currentUrl);
                nodeInfo.setDescription(par);
                nodeInfo.setTitle(itemDescription.getItemLabel());
                nodeInfo.setTotlePage(totlpage);
                nodeInfos.add(nodeInfo);

            }

            Log.d("PrimeNodeType", "   nextpagepath=" + path_url);
            // For a later page, the list is typed LastNode only when it holds exactly one node,
            // the response had no playables and that node has no children; otherwise the type
            // stays null.
            if (path_url != null && !path_url.equals("")) {
                // 到最后一层，路径请求不是null，且长度大于1，不支持播放无子节点节点，那就必当前是歌曲列表，且时最后一页的时候
                Log.d("PrimeNodeType", "   nodeInfos=" + nodeInfos);
                if (nodeInfos.size() > 0) {
                    if (nodeInfos.size() == 1 && playable == null && !nodeInfos.get(0).isHavChild()) {
                        nodeTypes = NodeType.LastNode;
                    } else {
                        nodeTypes = null;
                    }
                }
            }else{
                //第一层进入能返回
                Log.d("PrimeNodeType", "   nodeInfos.size()=" + nodeInfos.size());
                // For a first page the first node decides. A single node with neither children nor
                // playable is LastNode. Otherwise its own type is used, with SongList turned into
                // SongStation when there are no trackDefinitions, and SongSet into ListNode when
                // there are no playables. An empty items array leaves the type null.
                if (nodeInfos.size() > 0) {
                    NodeInfo nodeInfo = nodeInfos.get(0);


                    Log.d("PrimeNodeType", "   playable=" + playable + "   !nodeInfo.isHavChild()=" + !nodeInfo.isHavChild());
                    if (nodeInfos.size() == 1 && !nodeInfo.isPlayNode() && !nodeInfo.isHavChild()) {
                        nodeTypes = NodeType.LastNode;
                    } else {
                        //明显不同类型的节点
                        if (nodeInfo.getNodeType() == NodeType.SongList && trackDefinitions == null) {
                            nodeTypes = NodeType.SongStation;
                        } else if (nodeInfo.getNodeType() == NodeType.SongSet && playable == null) {
                            nodeTypes = NodeType.ListNode;
                        } else {
                            nodeTypes = nodeInfo.getNodeType();
                        }
                    }
                }
            }

        }
        Log.d("TwoLevelActivity", "   nodeInfos=" + nodeInfos);
        // isCanLoadMore and nextPage are the inherited values from GetItemNodes, or from an
        // earlier response if this one had no navigation node.
        oneLevelView.setNodeData(nodeInfos, nodeTypes, isCanLoadMore, nextPage);
    }


    /**
     * With isbackRefresh false, a successful refresh only hides the error view. With true, it
     * reloads by calling getNodeData with an empty URL and no next-page path, which shows loading
     * again. A failed refresh opens the login screen.
     */
    public void refreshToken(final boolean isbackRefresh) {
        oneLevelView.showLoading();
        primeModel.refreshToken(new OnGetDataListener() {
            @Override
            public void onSuccess(Object msg) {
                if (!isbackRefresh) {
                    try {
                        // A failure here is only logged, so the loading indicator below is still
                        // hidden.
                        oneLevelView.hideErrorView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    getNodeData("", "");
                }
                oneLevelView.hideLoading();
            }

            @Override
            public void onError(Exception error) {
                ToolUtils.gotoLogin((FragmentActivity) context);
                oneLevelView.hideLoading();
            }
        });

    }

}
