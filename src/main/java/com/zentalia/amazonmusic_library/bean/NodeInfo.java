/*
 * Mutable row model for a browse list: PrimeNodePresenter fills titles, image, navigation data and
 * flags through setters, and the list reads them back. The booleans default to false and nodeType
 * to null until set.
 */
package com.zentalia.amazonmusic_library.bean;

import com.zentalia.amazonmusic_library.utils.NodeType;

/**
 * One row of a browse page, built by PrimeNodePresenter from the page's tables.
 */
public class NodeInfo {
    private String title;
    private String subtitle;
    private String artist;
    private String imgUrl;
    /** path of the child node, or a key of the page itself for a local node */
    private String description;
    /**
     * currentUrl and localData are free strings; this class does no parsing or checking of any
     * field.
     */
    private String currentUrl;
    private String localData;
    private String playableself;
    private String isExplicit = "false";
    private String explanation;
    private String totlePage;
    private boolean havChild;
    private boolean playNode;
    private boolean localNode;
    private boolean needBuy;
    /**
     * Null until setNodeType runs, so a switch on it must handle null first.
     */
    private NodeType nodeType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public String getLocalData() {
        return localData;
    }

    public void setLocalData(String localData) {
        this.localData = localData;
    }

    public void setPlayableself(String playableself) {
        this.playableself = playableself;
    }

    /** "true" for explicit content; a playable without the flag leaves "false" */
    public String getIsExplicit() {
        return isExplicit;
    }

    public void setIsExplicit(String isExplicit) {
        // Null, as from a playable with no flag, becomes "false"; with the field's default,
        // getIsExplicit never returns null.
        this.isExplicit = isExplicit == null ? "false" : isExplicit;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public void setTotlePage(String totlePage) {
        this.totlePage = totlePage;
    }

    public boolean isHavChild() {
        return havChild;
    }

    public void setHavChild(boolean havChild) {
        this.havChild = havChild;
    }

    public boolean isPlayNode() {
        return playNode;
    }

    public void setPlayNode(boolean playNode) {
        this.playNode = playNode;
    }

    public boolean isLocalNode() {
        return localNode;
    }

    public void setLocalNode(boolean localNode) {
        this.localNode = localNode;
    }

    public boolean isNeedBuy() {
        return needBuy;
    }

    public NodeType getNodeType() {
        return nodeType;
    }

    public void setNodeType(NodeType nodeType) {
        this.nodeType = nodeType;
    }
}
