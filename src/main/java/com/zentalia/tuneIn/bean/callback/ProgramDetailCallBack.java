/*
 * Plain data holder for a single program's detail: a header title, one item and ad presentation
 * settings. The item carries identity and display text, a group of six actions (play, follow,
 * share, echo, embed, profile), pivots, a default behavior, properties and a context token. Every
 * class only stores and returns values; nothing here validates or derives anything. Object fields
 * are null, and int or boolean fields are 0 or false, until set. Many nested names repeat those in
 * BrowseRootCallBack, but they are distinct classes scoped to this outer class.
 */
package com.zentalia.tuneIn.bean.callback;

public class ProgramDetailCallBack {

    /**
     * Title-only header; null until setHeader is called.
     */
    private HeaderBean Header;
    /**
     * A single detail item, where a browse result holds a list of items.
     */
    private ItemBean Item;
    /**
     * Page-level presentation; it carries only the ads settings.
     */
    private PresentationBean Presentation;

    public HeaderBean getHeader() {
        return Header;
    }

    public void setHeader(HeaderBean Header) {
        this.Header = Header;
    }

    public ItemBean getItem() {
        return Item;
    }

    public void setItem(ItemBean Item) {
        this.Item = Item;
    }

    public PresentationBean getPresentation() {
        return Presentation;
    }

    public void setPresentation(PresentationBean Presentation) {
        this.Presentation = Presentation;
    }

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
     * Detail item. Most fields are strings or nested beans, and Index is its only numeric field.
     */
    public static class ItemBean {

        private String GuideId;
        /**
         * A primitive int, so it reads 0 when never set and an unset value cannot be told apart
         * from an actual 0.
         */
        private int Index;
        private String Type;
        private String ContainerType;
        /**
         * Has no empty-string default, unlike the child Image in BrowseRootCallBack, so getImage
         * can return null.
         */
        private String Image;
        private String Title;
        private String Subtitle;
        private String Description;
        /**
         * Groups the six possible actions on this item.
         */
        private ActionsBean Actions;
        private PivotsBean Pivots;
        private BehaviorsBean Behaviors;
        private PropertiesBean Properties;
        private ContextBean Context;

        public String getGuideId() {
            return GuideId;
        }

        public void setGuideId(String GuideId) {
            this.GuideId = GuideId;
        }

        public int getIndex() {
            return Index;
        }

        public void setIndex(int Index) {
            this.Index = Index;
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

        public String getImage() {
            return Image;
        }

        public void setImage(String Image) {
            this.Image = Image;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }

        public String getSubtitle() {
            return Subtitle;
        }

        public void setSubtitle(String Subtitle) {
            this.Subtitle = Subtitle;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String Description) {
            this.Description = Description;
        }

        public ActionsBean getActions() {
            return Actions;
        }

        public void setActions(ActionsBean Actions) {
            this.Actions = Actions;
        }

        public PivotsBean getPivots() {
            return Pivots;
        }

        public void setPivots(PivotsBean Pivots) {
            this.Pivots = Pivots;
        }

        public BehaviorsBean getBehaviors() {
            return Behaviors;
        }

        public void setBehaviors(BehaviorsBean Behaviors) {
            this.Behaviors = Behaviors;
        }

        public PropertiesBean getProperties() {
            return Properties;
        }

        public void setProperties(PropertiesBean Properties) {
            this.Properties = Properties;
        }

        public ContextBean getContext() {
            return Context;
        }

        public void setContext(ContextBean Context) {
            this.Context = Context;
        }

        /**
         * Action group; each getter returns null for an action that was never set.
         */
        public static class ActionsBean {

            private PlayBean Play;
            private FollowBean Follow;
            private ShareBean Share;
            private EchoBean Echo;
            private EmbedBean Embed;
            private ProfileBean Profile;


            /**
             * The follow accessors come first although Play is the first field; the order has no
             * effect.
             */
            public FollowBean getFollow() {
                return Follow;
            }

            public void setFollow(FollowBean follow) {
                Follow = follow;
            }

            public PlayBean getPlay() {
                return Play;
            }

            public void setPlay(PlayBean Play) {
                this.Play = Play;
            }

            public EchoBean getEcho() {
                return Echo;
            }

            public void setEcho(EchoBean Echo) {
                this.Echo = Echo;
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


            public EmbedBean getEmbed() {
                return Embed;
            }

            public void setEmbed(EmbedBean Embed) {
                this.Embed = Embed;
            }


            /**
             * Follow action: whether following is possible, whether it is already on, a follower
             * count, the guide id and a display text.
             */
            public static class FollowBean {
                private boolean CanFollow;
                private boolean IsFollowing;
                /**
                 * An int count, 0 by default, kept apart from FollowText; nothing here keeps the
                 * two in step.
                 */
                private int FollowerCount;
                private String GuideId;
                private String FollowText;

                public boolean isCanFollow() {
                    return CanFollow;
                }

                public void setCanFollow(boolean canFollow) {
                    CanFollow = canFollow;
                }

                /**
                 * Uses a doubled is prefix, matching the IsFollowing field it reads.
                 */
                public boolean isIsFollowing() {
                    return IsFollowing;
                }

                public void setIsFollowing(boolean isFollowing) {
                    IsFollowing = isFollowing;
                }

                public int getFollowerCount() {
                    return FollowerCount;
                }

                public void setFollowerCount(int followerCount) {
                    FollowerCount = followerCount;
                }

                public String getGuideId() {
                    return GuideId;
                }

                public void setGuideId(String guideId) {
                    GuideId = guideId;
                }

                public String getFollowText() {
                    return FollowText;
                }

                public void setFollowText(String followText) {
                    FollowText = followText;
                }
            }

            /**
             * Play action for a detail item. Unlike the browse PlayBean, it reaches IsLive only
             * through isIsLive and setIsLive and has no publish or start time.
             */
            public static class PlayBean {

                private String GuideId;
                private boolean IsLive;
                private boolean CanPlay;
                private boolean CanCast;
                private boolean SubscriptionRequired;

                public String getGuideId() {
                    return GuideId;
                }

                public void setGuideId(String GuideId) {
                    this.GuideId = GuideId;
                }

                public boolean isIsLive() {
                    return IsLive;
                }

                public void setIsLive(boolean IsLive) {
                    this.IsLive = IsLive;
                }

                public boolean isCanPlay() {
                    return CanPlay;
                }

                public void setCanPlay(boolean CanPlay) {
                    this.CanPlay = CanPlay;
                }

                public boolean isCanCast() {
                    return CanCast;
                }

                public void setCanCast(boolean CanCast) {
                    this.CanCast = CanCast;
                }

                public boolean isSubscriptionRequired() {
                    return SubscriptionRequired;
                }

                public void setSubscriptionRequired(boolean SubscriptionRequired) {
                    this.SubscriptionRequired = SubscriptionRequired;
                }
            }

            /**
             * Echo action: a flag, a count that defaults to 0, a target item id, a scope string
             * and a URL.
             */
            public static class EchoBean {

                private boolean CanEcho;
                private int EchoCount;
                private String TargetItemId;
                /**
                 * Free-form string; no fixed set of values is enforced here.
                 */
                private String Scope;
                private String Url;

                public boolean isCanEcho() {
                    return CanEcho;
                }

                public void setCanEcho(boolean CanEcho) {
                    this.CanEcho = CanEcho;
                }

                public int getEchoCount() {
                    return EchoCount;
                }

                public void setEchoCount(int EchoCount) {
                    this.EchoCount = EchoCount;
                }

                public String getTargetItemId() {
                    return TargetItemId;
                }

                public void setTargetItemId(String TargetItemId) {
                    this.TargetItemId = TargetItemId;
                }

                public String getScope() {
                    return Scope;
                }

                public void setScope(String Scope) {
                    this.Scope = Scope;
                }

                public String getUrl() {
                    return Url;
                }

                public void setUrl(String Url) {
                    this.Url = Url;
                }
            }

            /**
             * Embed action with three independent flags, each false by default.
             */
            public static class EmbedBean {

                private boolean CanEmbed;
                private boolean CanEmbedTwitterAudioCard;
                private boolean CanEmbedTwitterPlayerCard;

                public boolean isCanEmbed() {
                    return CanEmbed;
                }

                public void setCanEmbed(boolean CanEmbed) {
                    this.CanEmbed = CanEmbed;
                }

                public boolean isCanEmbedTwitterAudioCard() {
                    return CanEmbedTwitterAudioCard;
                }

                public void setCanEmbedTwitterAudioCard(boolean CanEmbedTwitterAudioCard) {
                    this.CanEmbedTwitterAudioCard = CanEmbedTwitterAudioCard;
                }

                public boolean isCanEmbedTwitterPlayerCard() {
                    return CanEmbedTwitterPlayerCard;
                }

                public void setCanEmbedTwitterPlayerCard(boolean CanEmbedTwitterPlayerCard) {
                    this.CanEmbedTwitterPlayerCard = CanEmbedTwitterPlayerCard;
                }
            }

            /**
             * Same shape as the browse ProfileBean but a separate type.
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
             * Share action. The setters for the two network flags use lower-case parameter names,
             * so they assign the fields without this.
             */
            public static class ShareBean {

                private boolean CanShare;
                private boolean CanShareOnFacebook;
                private boolean CanShareOnTwitter;
                private String ShareUrl;
                private String ShareText;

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

                public void setCanShareOnFacebook(boolean canShareOnFacebook) {
                    CanShareOnFacebook = canShareOnFacebook;
                }

                public boolean isCanShareOnTwitter() {
                    return CanShareOnTwitter;
                }

                public void setCanShareOnTwitter(boolean canShareOnTwitter) {
                    CanShareOnTwitter = canShareOnTwitter;
                }
            }
        }

        /**
         * Wraps the contents pivot of the item.
         */
        public static class PivotsBean {

            private ContentsBean Contents;

            public ContentsBean getContents() {
                return Contents;
            }

            public void setContents(ContentsBean Contents) {
                this.Contents = Contents;
            }

            /**
             * A pivot entry: a display name, a numeric count and its text form, a URL and an auth
             * flag.
             */
            public static class ContentsBean {

                private String DisplayName;
                /**
                 * Count and CountText are stored separately; setting one does not update the
                 * other.
                 */
                private int Count;
                private String CountText;
                private String Url;
                /**
                 * False unless set, so a missing value reads the same as an explicit false.
                 */
                private boolean RequiresAuth;

                public String getDisplayName() {
                    return DisplayName;
                }

                public void setDisplayName(String DisplayName) {
                    this.DisplayName = DisplayName;
                }

                public int getCount() {
                    return Count;
                }

                public void setCount(int Count) {
                    this.Count = Count;
                }

                public String getCountText() {
                    return CountText;
                }

                public void setCountText(String CountText) {
                    this.CountText = CountText;
                }

                public String getUrl() {
                    return Url;
                }

                public void setUrl(String Url) {
                    this.Url = Url;
                }

                public boolean isRequiresAuth() {
                    return RequiresAuth;
                }

                public void setRequiresAuth(boolean RequiresAuth) {
                    this.RequiresAuth = RequiresAuth;
                }
            }
        }

        /**
         * Default behavior wrapper with the same shape as the one in BrowseRootCallBack.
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
                 * Has no initial value, so getActionName returns null until set. The DefaultBean
                 * in BrowseRootCallBack starts with an empty string instead.
                 */
                private String ActionName;

                public String getActionName() {
                    return ActionName;
                }

                public void setActionName(String ActionName) {
                    this.ActionName = ActionName;
                }
            }
        }

        /**
         * Groups the item's location, tier and profile-content properties.
         */
        public static class PropertiesBean {

            private LocationBean Location;
            private TierBean Tier;
            private ProfileContentBean ProfileContent;

            public LocationBean getLocation() {
                return Location;
            }

            public void setLocation(LocationBean Location) {
                this.Location = Location;
            }

            public TierBean getTier() {
                return Tier;
            }

            public void setTier(TierBean Tier) {
                this.Tier = Tier;
            }

            public ProfileContentBean getProfileContent() {
                return ProfileContent;
            }

            public void setProfileContent(ProfileContentBean ProfileContent) {
                this.ProfileContent = ProfileContent;
            }

            public static class LocationBean {

                private String DisplayName;
                /**
                 * An int id that is 0 when never set.
                 */
                private int CountryRegionId;

                public String getDisplayName() {
                    return DisplayName;
                }

                public void setDisplayName(String DisplayName) {
                    this.DisplayName = DisplayName;
                }

                public int getCountryRegionId() {
                    return CountryRegionId;
                }

                public void setCountryRegionId(int CountryRegionId) {
                    this.CountryRegionId = CountryRegionId;
                }
            }

            /**
             * Holds one String also named Tier. Its getTier returns that string, while
             * PropertiesBean.getTier returns this wrapper.
             */
            public static class TierBean {

                private String Tier;

                public String getTier() {
                    return Tier;
                }

                public void setTier(String Tier) {
                    this.Tier = Tier;
                }
            }

            /**
             * Holds only a clip count, 0 by default.
             */
            public static class ProfileContentBean {

                private int ClipCount;

                public int getClipCount() {
                    return ClipCount;
                }

                public void setClipCount(int ClipCount) {
                    this.ClipCount = ClipCount;
                }
            }
        }

        /**
         * Item context holding one token string.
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

    /**
     * Top-level presentation; holds only the ads settings.
     */
    public static class PresentationBean {

        private AdsBean Ads;

        public AdsBean getAds() {
            return Ads;
        }

        public void setAds(AdsBean Ads) {
            this.Ads = Ads;
        }

        /**
         * isEnableAds returns false whenever EnableAds was never set.
         */
        public static class AdsBean {

            private boolean EnableAds;

            public boolean isEnableAds() {
                return EnableAds;
            }

            public void setEnableAds(boolean EnableAds) {
                this.EnableAds = EnableAds;
            }
        }
    }
}
