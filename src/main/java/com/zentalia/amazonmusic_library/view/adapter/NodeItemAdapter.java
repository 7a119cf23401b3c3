/*
 * Base RecyclerView adapter that binds NodeInfo entries to rows and leaves only the row layout to
 * subclasses through getFramid. Data comes in through addTop, which replaces the list, or addLast,
 * which appends to it. onBindViewHolder then fills the icon, title and subtitle and chooses the
 * click action. Rows flagged explicit are checked against ToolUtils.getExplicit: when it returns 0
 * they behave like any other row; otherwise the title is recoloured and a tap goes to the shared
 * AMConfig listener instead of this adapter's click listener. One Glide config, built in the
 * constructor, is reused for every row.
 */
package com.zentalia.amazonmusic_library.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.utils.AMConfig;
import com.zentalia.amazonmusic_library.utils.NodeType;
import com.zentalia.amazonmusic_library.utils.ToolUtils;
import com.zentalia.amazonmusic_library.utils.glide.PrimeGlideMgtUtil;
import com.zentalia.amazonmusic_library.utils.glide.PrimeImageLoadConfig;

import java.util.LinkedList;
import java.util.List;

public abstract class NodeItemAdapter extends RecyclerView.Adapter<NodeItemAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Backs the rows; it is created in the constructor, so getItemCount never sees it null.
     */
    private LinkedList<NodeInfo> mNodeInfos;
    private PrimeImageLoadConfig.Builder builder;
    private PrimeImageLoadConfig config;
    private NodeItemClickListener nodeItemClickListener;
    /**
     * Clears the list and then copies the entries in, so the passed list is not kept. Nothing here
     * notifies the RecyclerView, so the caller must refresh it.
     */
    public void addTop(List<NodeInfo> NodeInfos) {
        mNodeInfos.clear();
        mNodeInfos.addAll(NodeInfos);
    }

    /**
     * Appends after the current items; again no observer is notified here.
     */
    public void addLast(List<NodeInfo> NodeInfos) {
        mNodeInfos.addAll(NodeInfos);
    }

    public NodeItemAdapter(Context mContext) {
        this.mContext = mContext;
        mNodeInfos=new LinkedList<>();
        initGlideConfig();
    }

    private void initGlideConfig() {
        // Built from the default config with memory caching on, bitmap decoding, the shared
        // placeholder as both the loading and the error image, and source disk caching.
        builder=PrimeImageLoadConfig.parseBuilder(PrimeGlideMgtUtil.defConfig)
                .setSkipMemoryCache(false).setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.prime_global_images)
                .setErrorResId(R.drawable.prime_global_images)
                .setDiskCacheStrategy(PrimeImageLoadConfig.DiskCache.SOURCE);
        config=builder.build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The row layout comes from the subclass's getFramid.
        MyViewHolder myViewHolder = new MyViewHolder(LayoutInflater.from(mContext).inflate(getFramid(),null));
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int  position) {
        // position is final so that the click listeners below report the index this row was bound
        // at.
        final NodeInfo nodeInfo = mNodeInfos.get(position);
        // With a URL, the image loads through the shared config. Without one, the four song node
        // types still show the placeholder and every other type hides the icon; for example, a
        // SongStation node with no image keeps its icon slot, while a node of another type
        // collapses it.
        if (nodeInfo.getImgUrl() != null) {
            PrimeGlideMgtUtil.loadStringRes(mContext,holder.item_onelevel_icon,nodeInfo.getImgUrl(),config,null);
            holder.item_onelevel_icon.setVisibility(View.VISIBLE);
        } else {
            if (nodeInfo.getNodeType() == NodeType.SongList || nodeInfo.getNodeType() == NodeType.Songs
                    || nodeInfo.getNodeType() == NodeType.SongSet || nodeInfo.getNodeType() == NodeType.SongStation) {
                holder.item_onelevel_icon.setVisibility(View.VISIBLE);
                holder.item_onelevel_icon.setImageResource(R.drawable.prime_global_images);
            } else {
                holder. item_onelevel_icon.setVisibility(View.GONE);
            }

        }

        // A null title becomes empty text, so a recycled row never keeps the previous item's
        // title.
        String title = nodeInfo.getTitle() == null ? "" : nodeInfo.getTitle();
        holder.item_onelevel_title.setText(title);


        // Whitespace counts as missing: a subtitle of "  " trims to empty, so the artist is shown
        // instead, and the line is hidden if the artist is also null.
        if (nodeInfo.getSubtitle() == null || nodeInfo.getSubtitle().trim().equals("")) {
            if (nodeInfo.getArtist() != null) {
                Log.d("PrimeMusicTitleArtist", nodeInfo.getArtist());
                holder.item_node_subtitle.setText(nodeInfo.getArtist());
                holder.item_node_subtitle.setVisibility(View.VISIBLE);
            } else {
                holder.item_node_subtitle.setVisibility(View.GONE);
            }

        } else {
            Log.d("PrimeMusicTitle", nodeInfo.getSubtitle());
            holder.item_node_subtitle.setText(nodeInfo.getSubtitle());
            holder.item_node_subtitle.setVisibility(View.VISIBLE);
        }
        if (nodeInfo.isNeedBuy()) {
            holder.prime_unlimted_iv.setVisibility(View.GONE);
        } else {
            holder.prime_unlimted_iv.setVisibility(View.GONE);
        }

        // The overlay is hidden on every bind, so a recycled row never shows it.
        holder.prime_songs_zhezhao.setVisibility(View.GONE);

        //判断是否为露骨内容
        Log.d("TwoLevelActivity", "   nodeInfo.getIsExplicit()=" + nodeInfo.getIsExplicit());
        // getIsExplicit must not be null here, because equals is called on it; only the exact
        // string "true" marks a row as explicit.
        if (nodeInfo.getIsExplicit().equals("true")) {
            int explicit = ToolUtils.getExplicit(mContext);
            Log.d("MYexplicit", "explicit=" + explicit);
            // Example: if getExplicit returns 0, the row gets the normal colour and the normal
            // click. Any other value, such as 1, gives the explicit colour and sends the tap to
            // showCloseExplicit.
            if (explicit == 0) {
                setexplicitStyle(holder, false);
                holder.item_onelevel_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (nodeItemClickListener != null) {
                            nodeItemClickListener.onClick(nodeInfo, position);
                        }
                    }
                });


            } else {
                setexplicitStyle(holder, true);
                holder.item_onelevel_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AMConfig.mOnPrimeMusicListener != null) {
                            // mContext must be a FragmentActivity for this cast to work; the
                            // adapter itself is passed so the listener can act on it.
                            AMConfig.mOnPrimeMusicListener.showCloseExplicit((FragmentActivity) mContext, NodeItemAdapter.this);
                        }
                    }
                });
            }
        } else {
            setexplicitStyle(holder, false);
            holder.item_onelevel_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nodeItemClickListener != null) {
                        nodeItemClickListener.onClick(nodeInfo, position);
                    }
                }
            });

        }

    }

    /**
     * true picks the explicit text colour and false the normal one. Every path through
     * onBindViewHolder calls this, so recycled rows always reset their colour.
     */
    private void setexplicitStyle(MyViewHolder holder, boolean b) {
        if (b) {
            holder.item_onelevel_title.setTextColor(mContext.getResources().getColor(R.color.prime_explicit_txt));
        } else {
            holder.item_onelevel_title.setTextColor(mContext.getResources().getColor(R.color.prime_item_txt));
        }

    }

    @Override
    public int getItemCount() {
        return mNodeInfos==null?0:mNodeInfos.size();
    }


    /**
     * Looks up the row views once per inflated layout; onBindViewHolder uses them unconditionally,
     * so each getFramid layout needs these ids.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView item_onelevel_icon, item_node_prev, prime_unlimted_iv;
        public TextView item_onelevel_title, item_node_subtitle;
        public RelativeLayout item_onelevel_rl, prime_songs_zhezhao;

        public MyViewHolder(View itemView) {
            super(itemView);
            item_onelevel_icon = (ImageView) itemView.findViewById(R.id.item_node_icon);
            item_onelevel_title = (TextView) itemView.findViewById(R.id.item_node_title);
            item_node_subtitle = (TextView) itemView.findViewById(R.id.item_node_subtitle);
            item_onelevel_rl = (RelativeLayout) itemView.findViewById(R.id.item_node_rl);
            item_node_prev = (ImageView) itemView.findViewById(R.id.item_node_prev);
            prime_unlimted_iv = (ImageView) itemView.findViewById(R.id.prime_unlimted_iv);
            prime_songs_zhezhao = (RelativeLayout) itemView.findViewById(R.id.prime_songs_zhezhao);
        }
    }

    public interface NodeItemClickListener {
        void onClick(NodeInfo nodeInfo,int position);
    }

    public void setOnNodeItemClickListener(NodeItemClickListener nodeItemClickListener) {
        this.nodeItemClickListener = nodeItemClickListener;
    }

    /**
     * Layout resource id that each subclass inflates for its rows.
     */
    public abstract int getFramid();
}
