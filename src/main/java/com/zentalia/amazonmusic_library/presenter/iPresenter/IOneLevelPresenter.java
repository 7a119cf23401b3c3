/*
 * Declares the ways a presenter loads node data: by method and node id, by token and type, by
 * search URL, or from a local NodeInfo.
 */
package com.zentalia.amazonmusic_library.presenter.iPresenter;

import com.zentalia.amazonmusic_library.bean.NodeInfo;

public interface IOneLevelPresenter {


    void getNodeData(String method,String nodeId);

    void getNodeData(String accessToken,String PrimeInfo,String type);


    void getNodeDataBySearch(String url);


    void getNodeDataByLocal(NodeInfo nodeInfo);

}
