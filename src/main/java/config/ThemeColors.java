/*
 * Holds the palette as public static mutable ints, so any code can read or overwrite a colour
 * directly; nothing in the class tells views when a value changes. The static initializer runs
 * init() when the class first loads, so the fields hold defaults even before the application's own
 * init() call. Every later init() call writes every colour field again, which undoes any change
 * made at run time. Within each role group most names share one value, so a re-skin has to set
 * each name separately. iconSize is the only field that is not a colour, and init() never touches
 * it.
 */
package config;

/**
 * The app's colour theme: every colour the screens paint with, as static ARGB values, read
 * directly by the views. Several names stand for one role (a page background, the header,
 * buttons); {@link #init()} sets them all to the default skin's values.
 */
public class ThemeColors {

    /* text */
    public static int baseColor;
    /**
     * Most text fields take one shared value. textNormalColor and titleTextColor take a second
     * value, and titleColor and directTitleColor take headerTextColor's value. gradientStart and
     * gradientEnd match buttonColorStart and buttonColorEnd, and the dialog button and option
     * fields take the accent value.
     */
    public static int cancelTextColor;
    public static int confirmTextColor;
    public static int contentText;
    public static int contentTextColor;
    public static int defaultTextColor;
    public static int dialogButtonColor;
    public static int dialogButtonText;
    public static int dialogConfirmColor;
    public static int dialogTextColor;
    public static int directTextColor;
    public static int directTitleColor;
    public static int dlgButtonColor;
    public static int emptyTextColor;
    public static int fontColor;
    public static int gradientEnd;
    public static int gradientStart;
    public static int itemTextColor;
    public static int listTextColor;
    public static int loadingTextColor;
    public static int loginInputColor;
    public static int nameTextColor;
    public static int normalColor;
    public static int normalTextColor;
    public static int optionColor;
    public static int primaryTextColor;
    public static int settingButtonTextColor;
    public static int settingTitleTextColor;
    public static int textColor;
    public static int textColorHeading;
    public static int textColorPrimary;
    public static int textNormalColor;
    public static int textPrimary;
    public static int tintNormalColor;
    public static int titleColor;
    public static int titleTextColor;

    /* secondary text */
    public static int contentSubText;
    /**
     * Every field in this group gets one value, the same one cancelTextColor gets.
     */
    public static int hintColor;
    public static int hintTextColor;
    public static int indexTextColor;
    public static int labelColor;
    public static int labelTextColor;
    public static int noticeTextColor;
    public static int secondaryButtonTextColor;
    public static int secondaryColor;
    public static int secondaryTextColor;
    public static int sourceTextColor;
    public static int subTextColor;
    public static int subtitleTextColor;
    public static int textColorSecondary;
    public static int textSecondary;
    public static int tipTextColor;

    /* accent */
    public static int accent;
    /**
     * All of these, including all_main_clolor, get one value, which buttonNormalColor,
     * confirmTextColor and tabIndicatorColor also get. Setting accentColor alone leaves the others
     * at the old value.
     */
    public static int accentColor;
    public static int activeColor;
    public static int all_main_clolor;
    public static int checkTintColor;
    public static int contentHighlightColor;
    public static int contentPressedColor;
    public static int highlightColor;
    public static int highlightTextColor;
    public static int iconHighlightColor;
    public static int iconTint;
    public static int iconTintColor;
    public static int imageTintColor;
    public static int linkColor;
    public static int linkTextColor;
    public static int loadingTintColor;
    public static int pressedColor;
    public static int pressedTextColor;
    public static int primaryColor;
    public static int progressColor;
    public static int seekThumbColor;
    public static int selectedTextColor;
    public static int switchTrackColor;
    public static int textPlayingColor;
    public static int textPressedColor;
    public static int themeColor;
    public static int themeTextColor;
    public static int tintColor;
    public static int tintPressedColor;
    public static int toggleTintColor;

    /* backgrounds */
    public static int backgroundColor;
    /**
     * All page and content background names get one value, which is also the value of
     * buttonTextColor and headerTextColor.
     */
    public static int bgColor;
    public static int contentBackground;
    public static int contentBackgroundColor;
    public static int contentBgColor;
    public static int contentColor;
    public static int directContentBgColor;
    public static int labelBackgroundColor;
    public static int listBgColor;
    public static int pageBackground;
    public static int pageBackgroundColor;
    public static int pageBgColor;
    public static int settingContentBackgroundColor;

    /* header */
    public static int directHeaderBgColor;
    /**
     * Two background values are in use here: headerBackground and headerColor take one, and the
     * other background names take a second. The pressed and highlight text fields share a third
     * value. titleBarColor and playHeaderNormalColor take the header text value, not a background
     * value.
     */
    public static int headerAltColor;
    public static int headerBackground;
    public static int headerBackgroundColor;
    public static int headerBgColor;
    public static int headerColor;
    public static int headerText;
    public static int headerTextColor;
    public static int headerTextHighlightColor;
    public static int headerTextPressed;
    public static int headerTextPressedColor;
    public static int headerTitleColor;
    public static int playHeaderNormalColor;
    public static int playHeaderPressedColor;
    public static int settingHeaderBackgroundColor;
    public static int titleBarColor;
    public static int wizardHeaderColor;

    /* buttons */
    public static int buttonBackgroundColor;
    /**
     * The normal, start and primary names take the accent value. The pressed, end, highlight and
     * secondary names take gradientEnd's value, so a gradient from start to end runs from normal
     * to pressed.
     */
    public static int buttonBackgroundNormal;
    public static int buttonBackgroundPressed;
    public static int buttonBackgroundPressedColor;
    public static int buttonBgColor;
    public static int buttonBgPressedColor;
    public static int buttonColor;
    public static int buttonColorEnd;
    public static int buttonColorNormal;
    public static int buttonColorPressed;
    public static int buttonColorStart;
    public static int buttonEndColor;
    public static int buttonGradientEnd;
    public static int buttonGradientStart;
    public static int buttonHighlightColor;
    public static int buttonNormal;
    public static int buttonNormalColor;
    public static int buttonPressed;
    public static int buttonPressedColor;
    public static int buttonPrimaryColor;
    public static int buttonSecondaryColor;
    public static int buttonStartColor;
    public static int buttonText;
    public static int buttonTextColor;
    public static int confirmButtonColor;
    public static int doneEndColor;
    public static int doneStartColor;

    /* tabs */
    public static int tabBackgroundColor;
    /**
     * The three background names share one value, the selected, checked and indicator names take
     * the accent value, and the two plain text names share a third.
     */
    public static int tabBarColor;
    public static int tabBgColor;
    public static int tabIndicatorColor;
    public static int tabSelectedColor;
    public static int tabTextCheckedColor;
    public static int tabTextColor;
    public static int tabTextNormalColor;
    public static int tabTextSelectedColor;

    /* bars */
    public static int bottomBarBackgroundColor;
    /**
     * All four names share one value that no other field in init() is given.
     */
    public static int bottomBarColor;
    public static int bottom_view_bg;
    public static int stepBarColor;

    /* icons */
    public static int iconColor;
    /**
     * iconColor and loadingIconColor share a value; iconNormalColor is set apart from them.
     */
    public static int iconNormalColor;
    public static int loadingIconColor;

    /* lines */
    public static int dividerColor;
    /**
     * dividerColor and light always get the same value.
     */
    public static int light;

    /* disabled */
    public static int buttonDisabledColor;
    /**
     * The three disabled or idle names share one value.
     */
    public static int idleColor;
    public static int inactiveColor;

    /* warning */
    public static int warningTextColor;

    /** Size in pixels of the small solid icons drawn in colour, such as a password field's eye. */
    public static int iconSize = 48;

    static {
        // Without this block, a read before the application's init() would give 0, which as an
        // ARGB int is fully transparent. With it, the first touch of the class already gives the
        // defaults.
        init();
    }

    /** Sets every colour to the default skin's value; the application calls it on start. */
    public static void init() {
        // Each literal is 0xAARRGGBB. Every value here starts with alpha 0xFF, so all the default
        // colours are fully opaque.
        baseColor = 0xFF212121;
        cancelTextColor = 0xFF757575;
        confirmTextColor = 0xFF1E88E5;
        contentText = 0xFF212121;
        contentTextColor = 0xFF212121;
        defaultTextColor = 0xFF212121;
        dialogButtonColor = 0xFF1E88E5;
        dialogButtonText = 0xFF1E88E5;
        dialogConfirmColor = 0xFF1E88E5;
        dialogTextColor = 0xFF212121;
        directTextColor = 0xFF212121;
        directTitleColor = 0xFFFFFFFF;
        dlgButtonColor = 0xFF1E88E5;
        emptyTextColor = 0xFF212121;
        fontColor = 0xFF212121;
        gradientEnd = 0xFF1565C0;
        gradientStart = 0xFF1E88E5;
        itemTextColor = 0xFF212121;
        listTextColor = 0xFF212121;
        loadingTextColor = 0xFF212121;
        loginInputColor = 0xFF212121;
        nameTextColor = 0xFF212121;
        normalColor = 0xFF212121;
        normalTextColor = 0xFF212121;
        optionColor = 0xFF1E88E5;
        primaryTextColor = 0xFF212121;
        settingButtonTextColor = 0xFF212121;
        settingTitleTextColor = 0xFF212121;
        textColor = 0xFF212121;
        textColorHeading = 0xFF212121;
        textColorPrimary = 0xFF212121;
        // This one and titleTextColor break from the shared primary text value above.
        textNormalColor = 0xFF000000;
        textPrimary = 0xFF212121;
        tintNormalColor = 0xFF212121;
        // titleColor gets the header text value, not the primary text value of its neighbours.
        titleColor = 0xFFFFFFFF;
        titleTextColor = 0xFF000000;
        contentSubText = 0xFF757575;
        hintColor = 0xFF757575;
        hintTextColor = 0xFF757575;
        indexTextColor = 0xFF757575;
        labelColor = 0xFF757575;
        labelTextColor = 0xFF757575;
        noticeTextColor = 0xFF757575;
        secondaryButtonTextColor = 0xFF757575;
        secondaryColor = 0xFF757575;
        secondaryTextColor = 0xFF757575;
        sourceTextColor = 0xFF757575;
        subTextColor = 0xFF757575;
        subtitleTextColor = 0xFF757575;
        textColorSecondary = 0xFF757575;
        textSecondary = 0xFF757575;
        tipTextColor = 0xFF757575;
        // The accent block: every assignment from here to toggleTintColor writes the same literal.
        accent = 0xFF1E88E5;
        accentColor = 0xFF1E88E5;
        activeColor = 0xFF1E88E5;
        all_main_clolor = 0xFF1E88E5;
        checkTintColor = 0xFF1E88E5;
        contentHighlightColor = 0xFF1E88E5;
        contentPressedColor = 0xFF1E88E5;
        highlightColor = 0xFF1E88E5;
        highlightTextColor = 0xFF1E88E5;
        iconHighlightColor = 0xFF1E88E5;
        iconTint = 0xFF1E88E5;
        iconTintColor = 0xFF1E88E5;
        imageTintColor = 0xFF1E88E5;
        linkColor = 0xFF1E88E5;
        linkTextColor = 0xFF1E88E5;
        loadingTintColor = 0xFF1E88E5;
        pressedColor = 0xFF1E88E5;
        pressedTextColor = 0xFF1E88E5;
        primaryColor = 0xFF1E88E5;
        progressColor = 0xFF1E88E5;
        seekThumbColor = 0xFF1E88E5;
        selectedTextColor = 0xFF1E88E5;
        switchTrackColor = 0xFF1E88E5;
        textPlayingColor = 0xFF1E88E5;
        textPressedColor = 0xFF1E88E5;
        themeColor = 0xFF1E88E5;
        themeTextColor = 0xFF1E88E5;
        tintColor = 0xFF1E88E5;
        tintPressedColor = 0xFF1E88E5;
        toggleTintColor = 0xFF1E88E5;
        // The background block writes one literal to every name.
        backgroundColor = 0xFFFFFFFF;
        bgColor = 0xFFFFFFFF;
        contentBackground = 0xFFFFFFFF;
        contentBackgroundColor = 0xFFFFFFFF;
        contentBgColor = 0xFFFFFFFF;
        contentColor = 0xFFFFFFFF;
        directContentBgColor = 0xFFFFFFFF;
        labelBackgroundColor = 0xFFFFFFFF;
        listBgColor = 0xFFFFFFFF;
        pageBackground = 0xFFFFFFFF;
        pageBackgroundColor = 0xFFFFFFFF;
        pageBgColor = 0xFFFFFFFF;
        settingContentBackgroundColor = 0xFFFFFFFF;
        // The header block starts here. Its background names mostly share one literal, apart from
        // the two set to the middle tone.
        directHeaderBgColor = 0xFF263238;
        headerAltColor = 0xFF263238;
        // A middle tone: these headers carry white texts on some pages and dark ones on others.
        headerBackground = 0xFF5C7987;
        headerBackgroundColor = 0xFF263238;
        headerBgColor = 0xFF263238;
        headerColor = 0xFF5C7987;
        headerText = 0xFFFFFFFF;
        headerTextColor = 0xFFFFFFFF;
        headerTextHighlightColor = 0xFF90CAF9;
        headerTextPressed = 0xFF90CAF9;
        headerTextPressedColor = 0xFF90CAF9;
        headerTitleColor = 0xFFFFFFFF;
        playHeaderNormalColor = 0xFFFFFFFF;
        playHeaderPressedColor = 0xFF90CAF9;
        settingHeaderBackgroundColor = 0xFF263238;
        // titleBarColor gets the header text value, like headerTitleColor.
        titleBarColor = 0xFFFFFFFF;
        wizardHeaderColor = 0xFF263238;
        // The button block: normal and start names get the accent literal, pressed and end names
        // get gradientEnd's literal.
        buttonBackgroundColor = 0xFF1E88E5;
        buttonBackgroundNormal = 0xFF1E88E5;
        buttonBackgroundPressed = 0xFF1565C0;
        buttonBackgroundPressedColor = 0xFF1565C0;
        buttonBgColor = 0xFF1E88E5;
        buttonBgPressedColor = 0xFF1565C0;
        buttonColor = 0xFF1E88E5;
        buttonColorEnd = 0xFF1565C0;
        buttonColorNormal = 0xFF1E88E5;
        buttonColorPressed = 0xFF1565C0;
        buttonColorStart = 0xFF1E88E5;
        buttonEndColor = 0xFF1565C0;
        buttonGradientEnd = 0xFF1565C0;
        buttonGradientStart = 0xFF1E88E5;
        buttonHighlightColor = 0xFF1565C0;
        buttonNormal = 0xFF1E88E5;
        buttonNormalColor = 0xFF1E88E5;
        buttonPressed = 0xFF1565C0;
        buttonPressedColor = 0xFF1565C0;
        buttonPrimaryColor = 0xFF1E88E5;
        buttonSecondaryColor = 0xFF1565C0;
        buttonStartColor = 0xFF1E88E5;
        // Button text takes the page background literal.
        buttonText = 0xFFFFFFFF;
        buttonTextColor = 0xFFFFFFFF;
        confirmButtonColor = 0xFF1E88E5;
        doneEndColor = 0xFF1565C0;
        doneStartColor = 0xFF1E88E5;
        // The tab block: backgrounds, selection and plain text each get their own literal.
        tabBackgroundColor = 0xFFF5F5F5;
        tabBarColor = 0xFFF5F5F5;
        tabBgColor = 0xFFF5F5F5;
        tabIndicatorColor = 0xFF1E88E5;
        tabSelectedColor = 0xFF1E88E5;
        tabTextCheckedColor = 0xFF1E88E5;
        tabTextColor = 0xFF616161;
        tabTextNormalColor = 0xFF616161;
        tabTextSelectedColor = 0xFF1E88E5;
        // The bar block's literal appears only in these four assignments.
        bottomBarBackgroundColor = 0xFF37474F;
        bottomBarColor = 0xFF37474F;
        bottom_view_bg = 0xFF37474F;
        stepBarColor = 0xFF37474F;
        iconColor = 0xFF424242;
        // Only the My Playlists header's icons take it, over headerBackgroundColor.
        iconNormalColor = 0xFFFFFFFF;
        loadingIconColor = 0xFF424242;
        dividerColor = 0xFFE0E0E0;
        light = 0xFFE0E0E0;
        // The disabled block: one literal shared by all three names.
        buttonDisabledColor = 0xFFBDBDBD;
        idleColor = 0xFFBDBDBD;
        inactiveColor = 0xFFBDBDBD;
        // This is the only field with this literal, and it is the last assignment, so the whole
        // palette is set once init() returns.
        warningTextColor = 0xFFE53935;
    }
}
