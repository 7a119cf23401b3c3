/*
 * Plain data holder for a browse result: a header with a title and a list of top-level items. Each
 * item carries navigation, presentation and a list of child entries. Children in turn nest their
 * own presentation, actions (play, share, profile, browse), default behavior and context. The
 * classes only store values through getters and setters; nothing here validates, copies or derives
 * data. Object fields stay null and boolean fields stay false until set, except two String fields
 * that start as an empty string.
 */
package com.zentalia.tuneIn.bean.callback;

import java.util.List;

public class BrowseRootCallBack {

    /**
     * Section header; null until setHeader is called.
     */
    private HeaderBean Header;
    /**
     * getItems returns this same list object, so changes a caller makes to it show up in the bean.
     * It is null until set.
     */
    private List<ItemsBean> Items;

    public HeaderBean getHeader() {
        return Header;
    }

    public void setHeader(HeaderBean Header) {
        this.Header = Header;
    }

    public List<ItemsBean> getItems() {
        return Items;
    }

    public void setItems(List<ItemsBean> Items) {
        this.Items = Items;
    }

    /**
     * Holds only the header title.
     */
    public static class HeaderBean {

        private String Title;

        public String getTitle() {
            return Title;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }
    }

    /**
     * One top-level entry of the result; its Children list holds the entries nested under it.
     */
    public static class ItemsBean {

        private String GuideId;
        /**
         * The field and its type share the name ContainerNavigation. Java keeps type names and
         * variable names apart, so the declaration compiles and each use resolves by context.
         */
        private ContainerNavigation ContainerNavigation;
        private String Title;
        private String Type;
        private String ContainerType;
        private PresentationBean Presentation;
        /**
         * Returned as the same list object, like Items, and null when never set.
         */
        private List<ChildrenBean> Children;

        public String getGuideId() {
            return GuideId;
        }

        public void setGuideId(String GuideId) {
            this.GuideId = GuideId;
        }

        public ContainerNavigation getContainerNavigation() {
            return ContainerNavigation;
        }

        public void setContainerNavigation(ContainerNavigation ContainerNavigation) {
            this.ContainerNavigation = ContainerNavigation;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }

        public String getType() {
            return Type;
        }

        public void setType(String Type) {
            this.Type = Type;
        }

        public String getContainerType() {
            return ContainerType;
        }

        public void setContainerType(String ContainerType) {
            this.ContainerType = ContainerType;
        }

        public PresentationBean getPresentation() {
            return Presentation;
        }

        public void setPresentation(PresentationBean Presentation) {
            this.Presentation = Presentation;
        }

        public List<ChildrenBean> getChildren() {
            return Children;
        }

        public void setChildren(List<ChildrenBean> Children) {
            this.Children = Children;
        }

        /**
         * Navigation target of an item: a URL, a type, a title and a context object.
         */
        public static class ContainerNavigation {

            private String Url;
            private ContextBean context;
            private String Type;
            private String Title;

            public String getUrl() {
                return Url;
            }

            public void setUrl(String Url) {
                this.Url = Url;
            }

            public ContextBean getContext() {
                return context;
            }

            public void setContext(ContextBean context) {
                this.context = context;
            }

            public String getType() {
                return Type;
            }

            public void setType(String Type) {
                this.Type = Type;
            }

            public String getTitle() {
                return Title;
            }

            public void setTitle(String Title) {
                this.Title = Title;
            }

            /**
             * A separate type from ChildrenBean.ContextBean despite the same simple name, so the
             * two are not interchangeable.
             */
            public static class ContextBean {

                private String ItemToken;
            }
        }

        /**
         * Item-level layout value. ChildrenBean uses its own PresentationBeanX with the same
         * shape.
         */
        public static class PresentationBean {

            private String Layout;

            public String getLayout() {
                return Layout;
            }

            public void setLayout(String Layout) {
                this.Layout = Layout;
            }
        }

        /**
         * One child entry. Its String fields, a boolean flag and four nested beans are filled only
         * through the setters below.
         */
        public static class ChildrenBean {
            /**
             * Starts as an empty string, so getImage returns an empty string rather than null
             * until a setter runs. Calling setImage with null still stores null.
             */
            private String Image = "";
            private String GuideId;
            private String Type;
            private String ContainerType;
            private String Title;
            private String Description;
            private String Subtitle;

            public String getImage() {
                return Image;
            }

            public void setImage(String image) {
                Image = image;
            }

            public String getDescription() {
                return Description;
            }

            public void setDescription(String description) {
                Description = description;
            }

            public String getSubtitle() {
                return Subtitle;
            }

            public void setSubtitle(String subtitle) {
                Subtitle = subtitle;
            }

            /**
             * Declared after the first getters; where fields sit in the class body does not change
             * behavior.
             */
            private PresentationBeanX Presentation;
            private ActionsBean Actions;
            private BehaviorsBean Behaviors;
            private ContextBean Context;
            /**
             * Defaults to false. It is accessed through isShowMore and setShowMore, and the setter
             * name drops the is prefix.
             */
            private boolean isShowMore;

            public boolean isShowMore() {
                return isShowMore;
            }

            public void setShowMore(boolean showMore) {
                isShowMore = showMore;
            }

            public String getGuideId() {
                return GuideId;
            }

            public void setGuideId(String GuideId) {
                this.GuideId = GuideId;
            }

            public String getType() {
                return Type;
            }

            public void setType(String Type) {
                this.Type = Type;
            }

            public String getContainerType() {
                return ContainerType;
            }

            public void setContainerType(String ContainerType) {
                this.ContainerType = ContainerType;
            }

            public String getTitle() {
                return Title;
            }

            public void setTitle(String Title) {
                this.Title = Title;
            }

            public PresentationBeanX getPresentation() {
                return Presentation;
            }

            public void setPresentation(PresentationBeanX Presentation) {
                this.Presentation = Presentation;
            }

            public ActionsBean getActions() {
                return Actions;
            }

            public void setActions(ActionsBean Actions) {
                this.Actions = Actions;
            }

            public BehaviorsBean getBehaviors() {
                return Behaviors;
            }

            public void setBehaviors(BehaviorsBean Behaviors) {
                this.Behaviors = Behaviors;
            }

            public ContextBean getContext() {
                return Context;
            }

            public void setContext(ContextBean Context) {
                this.Context = Context;
            }

            /**
             * Same single Layout field as ItemsBean.PresentationBean, but a separate class, so a
             * value of one type cannot be assigned to a field of the other.
             */
            public static class PresentationBeanX {

                private String Layout;

                public String getLayout() {
                    return Layout;
                }

                public void setLayout(String Layout) {
                    this.Layout = Layout;
                }
            }

            /**
             * Up to four actions for a child; each getter returns null for an action that was
             * never set.
             */
            public static class ActionsBean {

                private PlayBean Play;
                private ShareBean Share;
                private ProfileBean Profile;
                private BrowseBean Browse;

                /**
                 * Declared before the other getters but pairs with setBrowse further down.
                 */
                public BrowseBean getBrowse() {
                    return Browse;
                }

                public PlayBean getPlay() {
                    return Play;
                }

                public void setPlay(PlayBean Play) {
                    this.Play = Play;
                }

                public ShareBean getShare() {
                    return Share;
                }

                public void setShare(ShareBean share) {
                    this.Share = share;
                }

                public ProfileBean getProfile() {
                    return Profile;
                }

                public void setProfile(ProfileBean profile) {
                    this.Profile = profile;
                }


                public void setBrowse(BrowseBean browse) {
                    this.Browse = browse;
                }

                /**
                 * Profile action: a permission flag, false by default, and a URL.
                 */
                public static class ProfileBean {

                    private boolean CanViewProfile;
                    private String Url;

                    public boolean isCanViewProfile() {
                        return CanViewProfile;
                    }

                    public void setCanViewProfile(boolean CanViewProfile) {
                        this.CanViewProfile = CanViewProfile;
                    }

                    public String getUrl() {
                        return Url;
                    }

                    public void setUrl(String Url) {
                        this.Url = Url;
                    }
                }

                /**
                 * Share action: an overall flag, per-network flags, and the URL and text to share.
                 * All three flags default to false.
                 */
                public static class ShareBean {

                    private boolean CanShare;
                    private String ShareUrl;
                    private String ShareText;
                    private boolean CanShareOnFacebook;
                    private boolean CanShareOnTwitter;

                    public boolean isCanShare() {
                        return CanShare;
                    }

                    public void setCanShare(boolean CanShare) {
                        this.CanShare = CanShare;
                    }

                    public String getShareUrl() {
                        return ShareUrl;
                    }

                    public void setShareUrl(String ShareUrl) {
                        this.ShareUrl = ShareUrl;
                    }

                    public String getShareText() {
                        return ShareText;
                    }

                    public void setShareText(String ShareText) {
                        this.ShareText = ShareText;
                    }

                    public boolean isCanShareOnFacebook() {
                        return CanShareOnFacebook;
                    }

                    public void setCanShareOnFacebook(boolean CanShareOnFacebook) {
                        this.CanShareOnFacebook = CanShareOnFacebook;
                    }

                    public boolean isCanShareOnTwitter() {
                        return CanShareOnTwitter;
                    }

                    public void setCanShareOnTwitter(boolean CanShareOnTwitter) {
                        this.CanShareOnTwitter = CanShareOnTwitter;
                    }
                }

                /**
                 * Play action with two accessor pairs over one IsLive field. For example,
                 * setLive(true) followed by isIsLive() returns true, and setIsLive(false) makes
                 * isLive() return false.
                 */
                public static class PlayBean {

                    private boolean CanPlay;
                    private boolean IsLive;
                    private boolean SubscriptionRequired;
                    private boolean CanCast;
                    private String GuideId;

                    /**
                     * Both time fields are kept as raw strings; nothing here parses or checks
                     * them.
                     */
                    private String PublishTime;
                    private String StartTime;

                    public String getPublishTime() {
                        return PublishTime;
                    }

                    public void setPublishTime(String publishTime) {
                        PublishTime = publishTime;
                    }

                    /**
                     * Reads the same IsLive field as isIsLive below.
                     */
                    public boolean isLive() {
                        return IsLive;
                    }

                    public void setLive(boolean live) {
                        IsLive = live;
                    }

                    public String getStartTime() {
                        return StartTime;
                    }

                    public void setStartTime(String startTime) {
                        StartTime = startTime;
                    }

                    public boolean isCanPlay() {
                        return CanPlay;
                    }

                    public void setCanPlay(boolean CanPlay) {
                        this.CanPlay = CanPlay;
                    }

                    public boolean isIsLive() {
                        return IsLive;
                    }

                    public void setIsLive(boolean IsLive) {
                        this.IsLive = IsLive;
                    }

                    public String getGuideId() {
                        return GuideId;
                    }

                    public void setGuideId(String GuideId) {
                        this.GuideId = GuideId;
                    }

                    public boolean isSubscriptionRequired() {
                        return SubscriptionRequired;
                    }

                    public void setSubscriptionRequired(boolean SubscriptionRequired) {
                        this.SubscriptionRequired = SubscriptionRequired;
                    }

                    public boolean isCanCast() {
                        return CanCast;
                    }

                    public void setCanCast(boolean CanCast) {
                        this.CanCast = CanCast;
                    }
                }

                /**
                 * Browse action: a flag, false by default, plus the URL to browse.
                 */
                public static class BrowseBean {

                    private boolean CanBrowse;
                    private String Url;

                    public boolean isCanBrowse() {
                        return CanBrowse;
                    }

                    public void setCanBrowse(boolean CanBrowse) {
                        this.CanBrowse = CanBrowse;
                    }

                    public String getUrl() {
                        return Url;
                    }

                    public void setUrl(String Url) {
                        this.Url = Url;
                    }
                }


            }

            /**
             * Wraps the default behavior of a child entry.
             */
            public static class BehaviorsBean {

                private DefaultBean Default;

                public DefaultBean getDefault() {
                    return Default;
                }

                public void setDefault(DefaultBean Default) {
                    this.Default = Default;
                }

                public static class DefaultBean {

                    /**
                     * Starts as an empty string rather than null. A caller can therefore use
                     * string methods on getActionName() when a DefaultBean was created but never
                     * given a name.
                     */
                    private String ActionName = "";

                    public String getActionName() {
                        return ActionName;
                    }

                    public void setActionName(String ActionName) {
                        this.ActionName = ActionName;
                    }
                }
            }

            /**
             * Child context holding a single Token string; not the same type as
             * ContainerNavigation.ContextBean.
             */
            public static class ContextBean {

                private String Token;

                public String getToken() {
                    return Token;
                }

                public void setToken(String Token) {
                    this.Token = Token;
                }
            }
        }
    }
}
