/*
 * Shows one level of the Prime browse tree in a pull-to-load-more list. The host sets nodeInfo and
 * framid before showing it. initData asks PrimeNodePresenter for the first page, and the presenter
 * answers through the INodeView methods. setNodeData builds the adapter on the first answer, adds
 * the rows and keeps the next page path, which the load-more listener passes back to load. A tap
 * opens the next level as a new fragment added over this one in the same container, and the back
 * button pops it.
 */
package com.zentalia.amazonmusic_library.view.index;

import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.base.BaseFragment;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.custom.pullLoadMoreRecyclerView.PullLoadMoreRecyclerView;
import com.zentalia.amazonmusic_library.presenter.PrimeNodePresenter;
import com.zentalia.amazonmusic_library.utils.AMConfig;
import com.zentalia.amazonmusic_library.utils.FragTabUtils;
import com.zentalia.amazonmusic_library.utils.NodeType;
import com.zentalia.amazonmusic_library.view.INodeView;
import com.zentalia.amazonmusic_library.view.adapter.ListNodeItemAdapter;
import com.zentalia.amazonmusic_library.view.adapter.NodeItemAdapter;
import com.zentalia.amazonmusic_library.view.adapter.SongListAdapter;
import com.zentalia.amazonmusic_library.view.adapter.SongSetAdapter;
import com.zentalia.amazonmusic_library.view.adapter.SongStationAdapter;

import java.util.List;

/**
 * One level of the Prime browse tree: lists the children of a node and pages through them.
 */
public class NodeFragment extends BaseFragment implements INodeView {

    private static final String TAG = "NodeFragment";
    protected NodeInfo nodeInfo;
    /**
     * Container the child levels are added to; each child gets the same id, so the whole tree
     * stays in one container.
     */
    protected int framid;
    private PrimeNodePresenter presenter;
    private PullLoadMoreRecyclerView node_rv;
    private NodeItemAdapter adapter;
    private ImageView node_back_btn;
    private TextView node_title;
    private View node_error_view;
    /**
     * Path of the next page from the last answer; while it is empty, a load-more counts as a first
     * load in load().
     */
    private String nextPage = "";
    /** true while a later page is being fetched, whose rows are added after the others */
    private boolean loadingMore;

    /**
     * Must be called before the views are built: initValues reads the title, and every load reads
     * the node.
     */
    public void setNodeInfo(NodeInfo nodeInfo) {
        this.nodeInfo = nodeInfo;
    }

    public void setFramid(int framid) {
        this.framid = framid;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_prime_node;
    }

    @Override
    protected void initValues() {
        presenter = new PrimeNodePresenter(getActivity(), this);
        node_rv = rootView.findViewById(R.id.node_rv);
        node_back_btn = rootView.findViewById(R.id.node_back_btn);
        node_title = rootView.findViewById(R.id.node_title);
        node_error_view = rootView.findViewById(R.id.node_error_view);
        node_title.setText(nodeInfo.getTitle());
    }

    @Override
    protected void initData() {
        load("");
    }

    /** A local node is a part of the page already loaded; any other is fetched by its path. */
    private void load(String page) {
        // An empty page means a first load. So load("") sets false, and load(nextPage) with a path
        // sets true; setNodeData uses the flag to choose addTop or addLast.
        loadingMore = !page.equals("");
        if (nodeInfo.isLocalNode()) {
            // Local nodes take no page argument.
            presenter.getNodeDataByLocal(nodeInfo);
        } else {
            // The node's description serves as its fetch path.
            presenter.getNodeData(nodeInfo.getDescription(), page);
        }
    }

    @Override
    protected void initListener() {
        node_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Pops the entry that openNode added, which shows the previous level again.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
        node_rv.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (nodeInfo.isLocalNode()) {
                    // Local nodes have no later pages, so the pull state ends at once.
                    node_rv.setPullLoadMoreCompleted();
                    return;
                }
                load(nextPage);
            }
        });
    }

    protected NodeItemAdapter createAdapter(NodeType nodeType) {
        // Example: SongList and Songs give a SongListAdapter, while ListNode or LastNode fall
        // through to ListNodeItemAdapter. SongListFragment overrides this method.
        if (nodeType == NodeType.SongList || nodeType == NodeType.Songs) {
            return new SongListAdapter(getActivity());
        } else if (nodeType == NodeType.SongSet) {
            return new SongSetAdapter(getActivity());
        } else if (nodeType == NodeType.SongStation) {
            return new SongStationAdapter(getActivity());
        }
        return new ListNodeItemAdapter(getActivity());
    }

    @Override
    public void setNodeData(List<NodeInfo> nodeInfos, NodeType nodeType, boolean hasMore, String nextPagePath) {
        // The adapter is built once, from the node type of the first answer; later answers reuse
        // it whatever their type.
        if (adapter == null) {
            adapter = createAdapter(nodeType);
            adapter.setOnNodeItemClickListener(new NodeItemAdapter.NodeItemClickListener() {
                @Override
                public void onClick(NodeInfo info, int position) {
                    openNode(info);
                }
            });
            node_rv.setAdapter(adapter);
        }
        // Later pages go through addLast; first loads and reloads after an error go through
        // addTop.
        if (loadingMore) {
            adapter.addLast(nodeInfos);
        } else {
            adapter.addTop(nodeInfos);
        }
        adapter.notifyDataSetChanged();
        // Kept for the next onLoadMore.
        nextPage = nextPagePath;
        node_rv.setHasMore(hasMore);
        node_rv.setPullLoadMoreCompleted();
    }

    /** Rows with children open another level; a song set opens its song list. */
    protected void openNode(NodeInfo info) {
        // Checked before isHavChild, so a song set always opens its song list.
        if (info.getNodeType() == NodeType.SongSet) {
            SongListFragment songListFragment = new SongListFragment();
            songListFragment.setFramid(framid);
            songListFragment.setNodeInfo(info);
            FragTabUtils.addFrag(getActivity(), framid, songListFragment, true);
        } else if (info.isHavChild()) {
            NodeFragment nodeFragment = new NodeFragment();
            nodeFragment.setNodeInfo(info);
            nodeFragment.setFramid(framid);
            FragTabUtils.addFrag(getActivity(), framid, nodeFragment, true);
        } else {
            // Rows without children open nothing.
            Log.d(TAG, "node without children: " + info.getTitle());
        }
    }

    @Override
    public void showBuyDialog(String purchase_link) {
        // Without a registered listener, the purchase link is ignored.
        if (AMConfig.mOnPrimeMusicListener != null) {
            AMConfig.mOnPrimeMusicListener.GotoBuy(getActivity(), purchase_link);
        }
    }

    @Override
    public void showErrorView() {
        node_rv.setVisibility(View.GONE);
        node_error_view.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideErrorView() {
        node_error_view.setVisibility(View.GONE);
        node_rv.setVisibility(View.VISIBLE);
        // Hiding the error view also reloads the first page.
        load("");
    }

    @Override
    public void showErrorport(String name) {
    }

    @Override
    public void showLoading() {
        show(null);
    }

    @Override
    public void hideLoading() {
        hide();
        // Also ends the list's pull state, so it stops loading even if setNodeData is not called.
        node_rv.setPullLoadMoreCompleted();
    }

    @Override
    public void showMsg(String msg) {
        // Null or empty messages show no toast.
        if (!TextUtils.isEmpty(msg)) {
            Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
