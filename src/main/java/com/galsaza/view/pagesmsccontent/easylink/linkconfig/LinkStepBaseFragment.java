/*
 * Base fragment for the link-configuration steps. Its helpers find the bottom Prev and Next
 * buttons and the title by fixed view ids in a step's root view, then set their text or
 * visibility. setupListeners wires the two buttons to onPrevClicked and onNextClicked, which
 * subclasses override. When LinkDeviceAddActivity uses a translucent status bar, setupListeners
 * also waits for the first global layout and asks the activity to shift the header. Creation is
 * logged under the class's simple name.
 */
package com.galsaza.view.pagesmsccontent.easylink.linkconfig;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.action.log.AppLogger;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

/**
 *
 * 一些Fragment共性的操作统一放到该类中
 * 
 */
public class LinkStepBaseFragment extends Fragment
{   
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // For example, a LinkConfigFragment logs "LinkConfigFragment onCreate", because getLogTag
        // ends with a space.
        AppLogger.instance.debug("EZLINK", getLogTag() + "onCreate");
    }
    
    /**
     * 设置后退键文字
     * 
     * @param contentView  根结点
     * @param text  文字
     */
    public void setPrevButtonText(View contentView, String text)
    {
        // The layout must contain veasy_link_prev; otherwise findViewById returns null and setText
        // throws. The same applies to the other text and visibility setters.
        Button prevButton = (Button)contentView.findViewById(R.id.veasy_link_prev);
        prevButton.setText(text);
    }
    
    /**
     * 设置前进键文字
     * 
     * @param contentView  根结点
     * @param text  文字
     */
    public void setNextButtonText(View contentView, String text)
    {
        Button nextButton = (Button)contentView.findViewById(R.id.veasy_link_next);
        nextButton.setText(text);
    }
    
    /**
     * 设置标题文字
     * 
     * @param contentView  根结点
     * @param text  文字
     */
    public void setTitleText(View contentView, String text)
    {
        TextView tvTitle = (TextView)contentView.findViewById(R.id.vtxt_title);
        tvTitle.setText(text);
    }
    
    /**
     * 顶部菜单和底部菜单的点击事件
     * 
     * @param rootView 根布局
     */
    public void setupListeners(final View rootView)
    {
        // The header shift is needed only when isLinkActivityReady reports a translucent status
        // bar.
        if (isLinkActivityReady()) {
            //监听TOPBAR的坐标变化, 进行平移
            ViewTreeObserver vto = rootView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call, so the header is shifted only
                    // once, after the layout has positions.
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    //平移topbar
                    LinkDeviceAddActivity.translateHeaderMenu(rootView);
                }
            });
        }
        
        //底部菜单 前进/后退 按钮
        View actionView = rootView.findViewById(R.id.easy_link_step_btm);
        
        //后退
        View prevButton = rootView.findViewById(R.id.veasy_link_prev);
        // Unlike the text setters, button wiring tolerates layouts that lack the button.
        if (prevButton != null) {
            prevButton.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View paramView)
                {
                    // Dispatches to the overridable hook, so each subclass's own onPrevClicked
                    // runs.
                    LinkStepBaseFragment.this.onPrevClicked();
                }
            });
        }

        //前进
        View nextButton = rootView.findViewById(R.id.veasy_link_next);
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View paramView)
                {
                    LinkStepBaseFragment.this.onNextClicked();
                }
            });
        }
    }
    
    /**
     * 设置后退按钮是否可见
     * @param contentView: 根结点
     */
    public void setPrevButtonVisible(View contentView, boolean visible)
    {
        View prevButton = contentView.findViewById(R.id.veasy_link_prev);
        // GONE removes the view from layout, so neighbouring views take its space.
        setVisibleOrGone(prevButton, visible);
    }
    
    /**
     * 设置前进按钮是否可见
     * @param contentView: 根结点
     */
    public void setNextButtonVisible(View contentView, boolean visible)
    {
        View nextButton = contentView.findViewById(R.id.veasy_link_next);
        setVisibleOrGone(nextButton, visible);
    }
    
    /**
     * 设置标题是否可见
     * @param contentView: 根结点
     */
    public void setTitleVisible(View contentView, boolean visible)
    {
        View titleView = contentView.findViewById(R.id.vtxt_title);
        setVisibleOrGone(titleView, visible);
    }
    
    /**
     * 设置后退按钮是否可见，如果不可见，空间要保留
     * @param contentView: 根结点
     */
    public void setPrevButtonKeepSpace(View contentView, boolean visible)
    {
        View prevButton = contentView.findViewById(R.id.veasy_link_prev);
        // INVISIBLE hides the view but keeps its space, so the other button does not move.
        setVisibleOrInvisible(prevButton, visible);
    }
    
    /**
     * 设置前进按钮是否可见，如果不可见，空间要保留
     * @param contentView: 根结点
     */
    public void setNextButtonKeepSpace(View contentView, boolean visible)
    {
        View nextButton = contentView.findViewById(R.id.veasy_link_next);
        setVisibleOrInvisible(nextButton, visible);
    }
    
    /**
     * 可见或者不可见
     * 
     * @param view    控件
     * @param visible 可见性
     */
    private void setVisibleOrInvisible(View view, boolean visible)
    {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * 可见或者不见
     * 
     * @param view    控件
     * @param visible 可见性
     */
    private void setVisibleOrGone(View view, boolean visible)
    {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
    
    /**
     * 是否需要平移顶部菜单
     */
    protected boolean isLinkActivityReady()
    {
        // Returns the same value as shouldUseTranslucentStatus.
        if (!LinkDeviceAddActivity.shouldUseTranslucentStatus()) {
            return false;
        }
        return true;
    }
    
    /**
     * 日志TAG
     */
    public String getLogTag()
    {
        if (getClass() == null) {
            return " ";
        }
        
        if (getClass().getSimpleName() == null) {
            return " ";
        }
        
        // For an anonymous subclass, getSimpleName is empty, so the tag is just " ".
        return getClass().getSimpleName() + " ";
    }
    
    /**
     * 后退键点击事件，子类重载
     */
    public void onPrevClicked()
    {
    }
    
    /**
     * 前进键点击事件，子类重载
     */
    public void onNextClicked()
    {
    }
}
