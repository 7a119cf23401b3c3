/*
 * Holds a program profile as a tree of plain mutable beans: the root groups a header, one item and
 * presentation settings, and the item nests action, pivot, behavior, property and context beans
 * beneath it. Nothing here computes or validates anything. Each accessor only reads or writes its
 * own field, so data goes in through setters and comes out through getters unchanged. No state is
 * shared between instances and no call order is required, but every object-typed field starts null
 * until its setter runs.
 */
package com.zentalia.tuneIn.bean.callback;

/**
 * Root of the tree. Each of its three fields is null until set, so a reader must check
 * getHeader(), getItem() and getPresentation() before going deeper.
 */
public class ProgramProfileCallBack {

    private HeaderBean Header;
    private ItemBean Item;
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

    /**
     * Carries only a title string and no other header data.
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
     * Central record of the profile, with eight text fields beside five nested beans. The strings
     * are stored exactly as set, with no trimming, parsing or null check, so an empty or null
     * title reaches the caller unchanged.
     */
    public static class ItemBean {

        /**
         * This GuideId is a separate field from the ones in FollowBean and PlayBean. Nothing here
         * keeps the three equal, so they can hold different values.
         */
        private String GuideId;
        private String Type;
        private String ContainerType;
        /**
         * Image and BannerImage are independent strings, and setting one leaves the other
         * untouched.
         */
        private String Image;
        private String BannerImage;
        private String Title;
        private String Subtitle;
        private String Description;
        /**
         * Each nested bean below is reached through one getter. A chain such as
         * getItem().getActions().getPlay() therefore throws NullPointerException as soon as any
         * link was never set.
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

        public String getBannerImage() {
            return BannerImage;
        }

        public void setBannerImage(String BannerImage) {
            this.BannerImage = BannerImage;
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
         * Groups six independent action beans. Any subset may be null, and the presence of one
         * says nothing about the others.
         */
        public static class ActionsBean {

            private FollowBean Follow;
            private ShareBean Share;
            private ProfileBean Profile;
            private PlayBean Play;
            private EchoBean Echo;
            private EmbedBean Embed;

            public FollowBean getFollow() {
                return Follow;
            }

            public void setFollow(FollowBean Follow) {
                this.Follow = Follow;
            }

            public ShareBean getShare() {
                return Share;
            }

            public void setShare(ShareBean Share) {
                this.Share = Share;
            }

            public ProfileBean getProfile() {
                return Profile;
            }

            public void setProfile(ProfileBean Profile) {
                this.Profile = Profile;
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

            public EmbedBean getEmbed() {
                return Embed;
            }

            public void setEmbed(EmbedBean Embed) {
                this.Embed = Embed;
            }

            /**
             * The two booleans default to false and FollowerCount defaults to 0 when never set. An
             * unset value therefore cannot be told apart from an explicit false or zero.
             */
            public static class FollowBean {

                private boolean CanFollow;
                private boolean IsFollowing;
                private int FollowerCount;
                private String GuideId;
                private String FollowText;

                public boolean isCanFollow() {
                    return CanFollow;
                }

                public void setCanFollow(boolean CanFollow) {
                    this.CanFollow = CanFollow;
                }

                /**
                 * The getter name isIsFollowing comes from putting "is" in front of the field name
                 * IsFollowing, so code that looks for isFollowing() will not find it.
                 */
                public boolean isIsFollowing() {
                    return IsFollowing;
                }

                public void setIsFollowing(boolean IsFollowing) {
                    this.IsFollowing = IsFollowing;
                }

                public int getFollowerCount() {
                    return FollowerCount;
                }

                public void setFollowerCount(int FollowerCount) {
                    this.FollowerCount = FollowerCount;
                }

                public String getGuideId() {
                    return GuideId;
                }

                public void setGuideId(String GuideId) {
                    this.GuideId = GuideId;
                }

                public String getFollowText() {
                    return FollowText;
                }

                public void setFollowText(String FollowText) {
                    this.FollowText = FollowText;
                }
            }

            /**
             * ShareUrl and ShareText are stored raw. CanShare is kept apart from the Facebook and
             * Twitter flags, so all three booleans must be read to know which share targets apply.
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
             * Pairs a permission flag with a Url. Nothing ties the two together, so a non-null Url
             * may sit beside a false flag.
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
             * All four booleans read false until set, so CanPlay stays false unless it is
             * explicitly set to true.
             */
            public static class PlayBean {

                private boolean CanPlay;
                private boolean IsLive;
                /**
                 * StartTime is kept as an unparsed String, and this class does no conversion to a
                 * time value.
                 */
                private String StartTime;
                private String GuideId;
                private boolean SubscriptionRequired;
                private boolean CanCast;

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

                public String getStartTime() {
                    return StartTime;
                }

                /**
                 * Unlike the other setters, this parameter is lower-case startTime, so the plain
                 * assignment reaches the field without "this". If the parameter were renamed to
                 * StartTime, the line would assign the parameter to itself and leave the field
                 * unchanged.
                 */
                public void setStartTime(String startTime) {
                    StartTime = startTime;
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
             * EchoCount is a plain int with no bounds check, so negative values are accepted.
             * TargetItemId, Scope and Url are opaque strings with no format enforced.
             */
            public static class EchoBean {

                private boolean CanEcho;
                private int EchoCount;
                private String TargetItemId;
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
             * Three independent booleans, all false until set. CanEmbed is not checked against the
             * two card flags, so a card flag can read true while CanEmbed is false.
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
        }

        /**
         * Wraps a single ContentsBean, so reading the count takes
         * getPivots().getContents().getCount().
         */
        public static class PivotsBean {

            private ContentsBean Contents;

            public ContentsBean getContents() {
                return Contents;
            }

            public void setContents(ContentsBean Contents) {
                this.Contents = Contents;
            }

            public static class ContentsBean {

                private String DisplayName;
                /**
                 * Count and CountText are set separately and neither is derived from the other. A
                 * count of 12 may sit beside any text, or beside a null CountText.
                 */
                private int Count;
                private String CountText;
                private String Url;
                /**
                 * RequiresAuth defaults to false when never set.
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
         * Holds only the default behavior, and DefaultBean carries just an action name string.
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
         * Location and Tier are independent nested beans, each null until set.
         */
        public static class PropertiesBean {

            private LocationBean Location;
            private TierBean Tier;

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

            public static class LocationBean {

                private String DisplayName;

                public String getDisplayName() {
                    return DisplayName;
                }

                public void setDisplayName(String DisplayName) {
                    this.DisplayName = DisplayName;
                }
            }

            /**
             * The nested name repeats here. The tier text is read with
             * getProperties().getTier().getTier(): the outer call returns the bean and the inner
             * call returns the string.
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
        }

        /**
         * Holds one opaque Token string, with no format or length checked.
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
     * Presentation settings reduce to a single ads flag, reached through
     * getPresentation().getAds().isEnableAds().
     */
    public static class PresentationBean {

        private AdsBean Ads;

        public AdsBean getAds() {
            return Ads;
        }

        public void setAds(AdsBean Ads) {
            this.Ads = Ads;
        }

        public static class AdsBean {

            /**
             * This is a primitive, so it reads false until set to true. An absent ads bean shows
             * up only at getAds(), which then returns null.
             */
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
