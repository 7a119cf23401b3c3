package config;

/**
 * The app's build-time switches and shared values: which features, screens and set-up flows this
 * build offers, read across the code.
 */
public class AppConfig {

    /** Most preset slots a device page shows, whatever the device reports. */
    public static int maxPresetCount = 10;

    /** Folder on the phone that the firmware upgrade serves its image files from; GlobalConfig.init sets it. */
    public static String firmwareDir = "";
    /** Same folder, under the name the new upgrade page reads. */
    public static String FIRMWARE_DIR = "";

    /** Last album title shown for each device, by the device's uuid. */
    public static final java.util.Map<String, String> albumTitleCache = new java.util.HashMap<String, String>();

    public static boolean albumInfoEnabled = true;
    public static boolean alexaAlarmEnabled = false;
    public static boolean alexaAuthOnDevice = true;
    public static boolean alexaEnabled = true;
    public static boolean alexaFeatureEnabled = true;
    public static boolean alexaGif = true;
    public static boolean alexaGifUseLocalSetting = true;
    public static boolean alexaParseEnabled = true;
    public static boolean alexaSplashEnabled = true;
    public static boolean alexaV1Enabled = true;
    public static boolean alexaV2Enabled = true;
    public static boolean aliasUseOption = true;
    public static boolean almostDoneNeedsOreo = true;
    /** Inputs are listed by the device's capability bits unless one of these forces them. */
    public static boolean alwaysShowHdmi = false;
    public static boolean alwaysShowLineIn = false;
    public static boolean alwaysShowOptical = false;
    public static boolean autoSwitchPlayView = true;
    /** The first set-up step: the first of these that is set wins (Baidu login, Bluetooth LE, direct
     * link, WPS, compatible speakers, 2.4G notice, else the password page). This build starts with
     * Bluetooth LE, whose failure pages lead on to the direct flow. */
    public static boolean baiduLoginEnabled = false;
    /** The search page's add button: the first of these that is set wins, as on the first step. */
    public static boolean baiduLoginFlow = false;
    public static boolean batteryQueryViaCommand = true;
    public static boolean bleLink2Enabled = true;
    public static boolean bleLinkEnabled = true;
    public static boolean bleLinkFlow = true;
    public static boolean bleStatisticsEnabled = true;
    public static boolean bleWpsLinkFlow = false;
    public static boolean bonjourEnabled = true;
    public static boolean btTransmitterEnabled = true;
    public static boolean capabilityOptionEnabled = true;
    public static boolean capabilityOptionForced = false;
    public static boolean centerLogo = true;
    public static boolean centerPlayButton = false;
    public static boolean centeredSearchLayout = true;
    public static boolean checkPrimeSupport = true;
    public static boolean closeAfterBind = false;
    public static boolean closeAllSources = false;
    public static boolean collectDeviceUuids = true;
    public static boolean colorPageBackground = true;
    public static boolean coverRotationEnabled = true;
    public static boolean customFontEnabled = true;
    public static boolean customFontsEnabled = true;
    public static boolean customTitleFont = true;
    public static boolean directConfigEnabled = true;
    public static boolean directDeviceListEnabled = true;
    public static boolean directDeviceListFlow = true;
    public static boolean directEz3Mode = true;
    public static boolean directLinkEnabled = true;
    public static boolean directLinkFailOnApError = true;
    public static boolean directLinkFallbackEnabled = true;
    public static boolean directLinkFlow = true;
    public static boolean directSetupEnabled = true;
    public static boolean directSpeakerSupported = true;
    public static boolean directSwitchEnabled = true;
    public static boolean disableLocalPlayState = false;
    public static boolean dragDisabled = false;
    public static boolean duerosEnabled = true;
    public static boolean duerosFeatureEnabled = true;
    public static boolean duerosSupported = true;
    public static boolean enableAlexa = true;
    public static boolean enableDuerOS = true;
    public static boolean enableDuerosSkillsStore = true;
    public static boolean enableIotAccount = true;
    public static boolean enableModeSwitch = true;
    public static boolean enablePrime = true;
    public static boolean enableStatistics = true;
    public static boolean enableTencentTvs = true;
    public static boolean enableTuneIn = true;
    public static boolean extraOptionEnabled = true;
    public static boolean ez3DirectEnabled = false;
    /** The EZ3 pages stand in for the direct-link pages when set; this build uses the direct-link pages. */
    public static boolean ez3LinkFlow = false;
    public static boolean feedbackEnabled = true;
    public static boolean feedbackLinkEnabled = true;
    public static boolean firmwareLogEnabled = true;
    public static boolean firmwareLogUploadEnabled = true;
    public static boolean firstRunOption = true;
    public static boolean fontSkinEnabled = true;
    public static boolean fontsEnabled = true;
    public static boolean forceHttps = false;
    public static boolean forceUpgradeCheck = false;
    public static boolean groupNameEnabled = true;
    public static boolean groupTitleEnabled = true;
    public static boolean hideBluetooth = false;
    public static boolean hideChineseSources = false;
    public static boolean hideEmailField = false;
    public static boolean hideFavoriteMenu = false;
    public static boolean hideHomeMusicShare = false;
    public static boolean hideLanguageField = false;
    public static boolean hideMoreButton = false;
    public static boolean hideMusicShare = false;
    public static boolean hideNetworkInfo = false;
    public static boolean hidePlayModeMenu = false;
    public static boolean hidePlayQueueButton = false;
    public static boolean hidePreset = false;
    public static boolean hidePresetButton = false;
    public static boolean hidePresetOption = false;
    public static boolean hideSearchMenu = false;
    public static boolean hideSelectBackground = false;
    public static boolean hideVerUpdate = false;
    public static boolean hideVipOption = false;
    public static boolean iotEnabled = true;
    public static boolean iotLightSettingsEnabled = true;
    public static boolean iotLoginEnabled = true;
    public static boolean iotSupported = true;
    public static boolean isNeedUpgrade = false;
    public static boolean isNewVersionTest = false;
    public static boolean isReleaseServer = true;
    public static boolean joinGroupMasterEnabled = true;
    public static boolean languageOptionsEnabled = true;
    public static boolean lbcEnabled = true;
    public static boolean lightingEnabled = true;
    public static boolean linkTitleBold = true;
    public static boolean loginByUsername = false;
    public static boolean loginWithEmailOnly = false;
    public static boolean loginWithUsernameOnly = false;
    public static boolean masterBatteryEnabled = true;
    public static boolean metaParseEnabled = true;
    public static boolean modeChangeEnabled = true;
    public static boolean modelSelectionEnabled = true;
    public static boolean modelTipEnabled = true;
    public static boolean muzoMode = false;
    public static boolean navigationEnabled = true;
    public static boolean navigationRegistryEnabled = true;
    public static boolean newAlarmLayout = true;
    public static boolean newDialogStyle = true;
    public static boolean newLightSettings = true;
    public static boolean newLinkUiEnabled = true;
    public static boolean newWifiUi = true;
    public static boolean notificationEnabled = true;
    public static boolean onOffLineUnitTest = false;
    public static boolean onOffTestEnabled = false;
    public static boolean onlyNewIHeartRadio = true;
    /** Music sources: every source is offered; closeAllSources, which would undo it, is off. */
    public static boolean openAllSources = true;
    public static boolean popBackStackOnPrev = true;
    public static boolean prefillPlayInfo = true;
    /** On, so the speaker's options show Preset Content (DeviceOptionsDialog hides it while off). */
    public static boolean presetsEnabled = true;
    public static boolean primeEnabled = true;
    public static boolean rebootTestEnabled = false;
    /** Device test modes (reboot and on/off-line loops, forced silent upgrade); off in a normal run. */
    public static boolean rebootUnitTest = false;
    public static boolean restrictOptions = false;
    public static boolean restrictedMode = false;
    public static boolean romDownloadV2 = true;
    /** Off: a speaker's row leaves its touches to the drag list, whose tap selects it and long press drags it. */
    public static boolean rowClickSelects = false;
    public static boolean sendDebugLogEnabled = true;
    public static boolean shortPollInterval = true;
    public static boolean show2p4gStep = true;
    public static boolean showAddMoreServices = true;
    public static boolean showAldi = true;
    public static boolean showAlexaSplashWhenLoggedOut = true;
    public static boolean showBetaTitle = false;
    public static boolean showDuerosSettings = true;
    public static boolean showFailedPageOnConnectError = true;
    public static boolean showLocalMusicHint = true;
    public static boolean showMenuSeparator = true;
    public static boolean showPrime = true;
    public static boolean showSettingsIcon = true;
    public static boolean showSsidEditor = true;
    public static boolean showSubmitRequest = true;
    public static boolean showThingsToTry = true;
    public static boolean showXiaoduMenu = true;
    public static boolean silenceTimeSupported = true;
    public static boolean silenceUpgradeSupported = true;
    public static boolean silentUpgrade = false;
    public static boolean silentUpgradeEnabled = true;
    public static boolean slaveBatteryEnabled = true;
    public static boolean sleepTimerLocked = false;
    public static boolean sourceSelectorEnabled = true;
    public static boolean sourcesFromDevice = true;
    public static boolean speakerCompatibleEnabled = true;
    public static boolean speakerCompatibleStep = true;
    public static boolean speakerListEnabled = true;
    public static boolean statisticsEnabled = true;
    public static boolean statusUuidMapping = true;
    public static boolean stopWifiWatchOnDestroy = true;
    public static boolean supportAlexaPandora = true;
    public static boolean supportDirectLink = true;
    public static boolean supportDueros = false;
    public static boolean supportIHeartRadio = true;
    public static boolean supportSpotify = true;
    public static boolean supportTuneIn = true;
    public static boolean switchNetworkEnabled = true;
    public static boolean switchNonAlexaPlayView = true;
    public static boolean syncGroupVolume = true;
    public static boolean tokenServiceEnabled = true;
    public static boolean tuneInEnabled = true;
    public static boolean tvsEnabled = true;
    public static boolean tvsLoginEnabled = true;
    public static boolean tvsSupported = true;
    public static boolean uploadResultAsJson = true;
    public static boolean useAltPresetIcon = true;
    public static boolean useAvsDevInfo = true;
    public static boolean useBackgroundColor = true;
    public static boolean useColorBackground = true;
    public static boolean useCustomFont = true;
    public static boolean useCustomFonts = true;
    public static boolean useDevicePercent = true;
    public static boolean useDeviceSilenceUpgrade = true;
    public static boolean useDirectDeviceList = true;
    /** Sign-up: the email stands in for the hidden username. The reverse, useUsernameAsEmail, would
     * leave both empty, so only one of the two is set. */
    public static boolean useEmailAsUsername = true;
    public static boolean useEmptyLayout = true;
    public static boolean useExternalMusicLauncher = false;
    public static boolean useHexDeviceName = true;
    public static boolean useLocalPlayFragment = true;
    public static boolean useNewAlexaFlow = true;
    public static boolean useNewFeedbackFragment = true;
    public static boolean useNewSearch = true;
    public static boolean useNewTuneIn = false;
    public static boolean useProfileByVersion = true;
    /** Off: feedback logs go to the app's own feedback address (FeedbackRequest.UPLOAD_URL), not the statistics library's S3 upload. */
    public static boolean useStatisticsUpload = false;
    public static boolean useSubmitRequest = true;
    public static boolean useUsernameAsEmail = false;
    public static boolean waitForPdaLogin = false;
    public static boolean wifi24gNoticeEnabled = true;
    public static boolean wifi2p4gStep = true;
    public static boolean wifiHintEnabled = true;
    public static boolean wpsFirstEnabled = false;
    public static boolean wpsLinkFlow = false;
    public static boolean wpsTipEnabled = true;
}
