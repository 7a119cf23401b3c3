/*
 * Checks two parts of the Prime Music library under Robolectric: PrimeNodePresenter turning a
 * browse page held locally into NodeInfo rows, and PrimeMusicSearchHelper's search history. In the
 * first test the presenter reports to a RecordingView, whose setNodeData copies the rows and page
 * type into this test's fields. The assertions read those fields as soon as getNodeDataByLocal
 * returns, so the test expects the report before the call returns. The history test calls
 * AMConfig.init before it makes the helper and uses only items of type PrimeMusic.
 */
package com.zentalia.amazonmusic_library.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.bean.PrimeMusicSearchHistoryItem;
import com.zentalia.amazonmusic_library.utils.AMConfig;
import com.zentalia.amazonmusic_library.utils.NodeType;
import com.zentalia.amazonmusic_library.utils.PrimeMusicSearchHelper;
import com.zentalia.amazonmusic_library.view.INodeView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A Prime browse page becomes rows of the right kinds, and searches are remembered once each,
 * newest first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrimeNodePresenterTest {

    /**
     * Set only by RecordingView.setNodeData; if the presenter never calls it, rows stays null and
     * the test fails at rows.size().
     */
    private List<NodeInfo> rows;
    private NodeType pageType;

    @Test
    public void browsePageBecomesFolderAndSongRows() {
        // Entries point to one another by keys with a leading #. Root lists #a and #b. The summary
        // #sa of a carries the path /playlists/, so a is expected as a folder row with that
        // description. The playable #pb of b carries isExplicit, so b is expected as a song row.
        // Rows come out in the order root lists them.
        String page = "{\"navigationNodeDescriptions\":{\"root\":{\"items\":[\"#a\",\"#b\"]}},"
                + "\"itemDescriptions\":{\"a\":{\"itemLabel\":\"Playlists\",\"navigationNodeSummary\":\"#sa\"},"
                + "\"b\":{\"itemLabel\":\"Song\",\"playable\":\"#pb\"}},"
                + "\"navigationNodeSummaries\":{\"sa\":{\"description\":\"/playlists/\"}},"
                + "\"playables\":{\"pb\":{\"self\":\"/play/b\",\"isExplicit\":\"true\",\"trackDefinition\":\"#tb\"}},"
                + "\"trackDefinitions\":{\"tb\":{}}}";
        NodeInfo local = new NodeInfo();
        // Names the node in navigationNodeDescriptions that the presenter starts from.
        local.setDescription("#root");
        local.setLocalData(page);
        new PrimeNodePresenter(RuntimeEnvironment.getApplication(), new RecordingView()).getNodeDataByLocal(local);

        assertEquals(2, rows.size());
        assertEquals(NodeType.ListNode, rows.get(0).getNodeType());
        assertTrue(rows.get(0).isHavChild());
        assertFalse(rows.get(0).isLocalNode());
        assertEquals("/playlists/", rows.get(0).getDescription());
        assertEquals(NodeType.SongList, rows.get(1).getNodeType());
        assertEquals("true", rows.get(1).getIsExplicit());
        assertEquals(NodeType.ListNode, pageType);
    }

    @Test
    public void searchesAreKeptOnceEachNewestFirst() {
        AMConfig.init(RuntimeEnvironment.getApplication(), null);
        PrimeMusicSearchHelper helper = new PrimeMusicSearchHelper();
        helper.addHistoryItem(search("jazz", 1));
        helper.addHistoryItem(search("rock", 2));
        // Repeats a key: jazz at date 3 is expected to replace jazz at date 1, which leaves two
        // items, with jazz first because its date is the newest.
        helper.addHistoryItem(search("jazz", 3));

        List<PrimeMusicSearchHistoryItem> history = helper.queryAllHistory("PrimeMusic");
        assertEquals(2, history.size());
        assertEquals("jazz", history.get(0).searchKey);
        assertEquals(3, history.get(0).searchDate);

        helper.clearHistory("PrimeMusic");
        assertEquals(0, helper.queryAllHistory("PrimeMusic").size());
    }

    private static PrimeMusicSearchHistoryItem search(String key, long date) {
        PrimeMusicSearchHistoryItem item = new PrimeMusicSearchHistoryItem();
        item.searchKey = key;
        item.searchDate = date;
        item.searchType = "PrimeMusic";
        return item;
    }

    /**
     * Only setNodeData records anything; the other view calls do nothing, so any loading or error
     * calls the presenter makes don't affect the result.
     */
    private class RecordingView implements INodeView {
        @Override
        public void setNodeData(List<NodeInfo> nodes, NodeType nodeType, boolean hasPrev, String curNodeId) {
            rows = nodes;
            pageType = nodeType;
        }

        @Override
        public void showBuyDialog(String purchase_link) {
        }

        @Override
        public void showErrorView() {
        }

        @Override
        public void hideErrorView() {
        }

        @Override
        public void showErrorport(String name) {
        }

        @Override
        public void showLoading() {
        }

        @Override
        public void hideLoading() {
        }

        @Override
        public void showMsg(String msg) {
        }
    }
}
