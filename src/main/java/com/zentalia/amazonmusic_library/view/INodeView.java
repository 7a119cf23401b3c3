/*
 * Contract that a node-browsing screen implements, so that its logic can push a page of nodes,
 * open a purchase link, show or hide an error view, and report a named error.
 */
package com.zentalia.amazonmusic_library.view;

import com.zentalia.amazonmusic_library.base.BaseView;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.utils.NodeType;

import java.util.List;

public interface INodeView extends BaseView {

    void  setNodeData(List<NodeInfo> nodeNodes, NodeType nodeType, boolean hasPrev, String curNodeId);

    void showBuyDialog(String purchase_link);

    void showErrorView();

    void hideErrorView();

    void showErrorport(String name);
}
