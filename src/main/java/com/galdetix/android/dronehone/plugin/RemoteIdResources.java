/*
 * Holds integer Android resource ids, grouped by kind into nested holder classes. Plugin code
 * passes them to lookups on the plugin context: setTheme for the theme, getString for text and
 * AppCompatResources.getDrawable for the icon. Each id resolves against the resource table of the
 * context it is given, so these values must match the resources packaged with the plugin. A value
 * missing from that table makes the lookup throw Resources.NotFoundException. The fields are
 * static but not final, so every reader sees whatever value the field holds at the moment of use.
 */
package com.galdetix.android.dronehone.plugin;

public final class RemoteIdResources {
    /**
     * The private constructor and the final modifier keep this class a pure namespace that is
     * never instantiated or subclassed; each nested holder repeats the same pattern.
     */
    private RemoteIdResources() {
    }

    /**
     * View ids, the kind passed to findViewById on a view inflated from one of the layouts below.
     * A lookup returns null when the id is not in the inflated tree.
     */
    public static final class IdRes {
        public static int btnAddDevice = 2131165236;
        public static int btnBack = 2131165237;
        public static int btnConnect = 2131165238;
        public static int btnDisconnect = 2131165239;
        public static int btnInfo = 2131165240;
        public static int btnRemove = 2131165241;
        public static int btnUasDetails = 2131165242;
        public static int fragmentHost = 2131165294;
        public static int imageSource = 2131165311;
        public static int imgBattery = 2131165312;
        public static int imgPresence = 2131165313;
        public static int imgStolenFlag = 2131165314;
        /**
         * The four strength ids are consecutive values, 2131165315 to 2131165318. Still, reference
         * each one by its field, because resource numbering can change between builds.
         */
        public static int imgStrength0 = 2131165315;
        public static int imgStrength1 = 2131165316;
        public static int imgStrength2 = 2131165317;
        public static int imgStrength3 = 2131165318;
        public static int linearLayout = 2131165329;
        public static int llContentHost = 2131165332;
        public static int lstUas = 2131165333;
        public static int pbConnecting = 2131165357;
        public static int pbScanning = 2131165358;
        public static int recyclerAvailableDevices = 2131165367;
        public static int recyclerKnownDevices = 2131165368;
        public static int swtichAutoConnect = 2131165416;
        public static int tabScanners = 2131165418;
        public static int tabUas = 2131165419;
        public static int textView2 = 2131165422;
        public static int textView3 = 2131165423;
        public static int txtBatteryPercent = 2131165433;
        public static int txtCreator = 2131165434;
        public static int txtDisplay = 2131165435;
        public static int txtError = 2131165436;
        public static int txtLabelBatteryPercent = 2131165437;
        public static int txtLabelMake = 2131165438;
        public static int txtLabelManufacturer = 2131165439;
        public static int txtLabelModel = 2131165440;
        public static int txtLabelName = 2131165441;
        public static int txtLabelSerialNumber = 2131165442;
        public static int txtMake = 2131165443;
        public static int txtManufacturer = 2131165444;
        public static int txtModel = 2131165445;
        public static int txtName = 2131165446;
        public static int txtSearching = 2131165447;
        public static int txtSerialNumber = 2131165448;
        public static int txtStatus = 2131165449;
        public static int txtStolen = 2131165450;

        /**
         * Private constructor so the holder cannot be instantiated.
         */
        private IdRes() {
        }
    }

    /**
     * Layout ids for LayoutInflater.inflate. Inflating through the plugin context keeps the
     * plugin's own resources and theme behind the resulting views.
     */
    public static final class LayoutRes {
        public static int layout_device = 2131361820;
        public static int layout_device_details = 2131361821;
        public static int layout_device_manager = 2131361822;
        public static int layout_discovered_device = 2131361823;
        public static int layout_discovered_uas = 2131361824;
        public static int layout_main = 2131361825;
        public static int layout_main_content = 2131361826;
        public static int layout_uas_details = 2131361827;
        public static int layout_uas_item = 2131361828;

        /**
         * Private constructor so the holder cannot be instantiated.
         */
        private LayoutRes() {
        }
    }

    /**
     * Holds a single XML resource id, for APIs that take an XML resource rather than a layout.
     */
    public static final class XmlRes {
        public static int preferences = 2131623936;

        /**
         * Private constructor so the holder cannot be instantiated.
         */
        private XmlRes() {
        }
    }

    /**
     * Style ids; TalvaTorTheme is applied to the plugin context in the plugin constructor before
     * any layout is inflated.
     */
    public static final class StyleRes {
        /**
         * Entries here are listed in value order, not name order, so TalvaTorTheme sits between
         * ATAKEditText and ATAKSpinner.
         */
        public static int ATAKEditText = 2131492864;
        public static int TalvaTorTheme = 2131492865;
        public static int ATAKSpinner = 2131492866;
        public static int ATAKSpinnerDropDownItem = 2131492867;
        public static int ATAKSpinnerItem = 2131492868;
        public static int ATAKTheme = 2131492869;
        /**
         * The values jump from 2131492869 to 2131492875 here, so this group is not a contiguous
         * range and must not be walked by arithmetic.
         */
        public static int AppBaseTheme = 2131492875;
        public static int AppTheme = 2131492876;
        public static int FullDropdownStyle = 2131493033;
        public static int PopupMenuTextAppearance = 2131493044;
        public static int unpaddedButton = 2131493217;

        /**
         * Private constructor so the holder cannot be instantiated.
         */
        private StyleRes() {
        }
    }

    /**
     * Color ids, for color lookups such as getColor on the plugin context. The colors returned are
     * those packaged with the plugin, not the host's.
     */
    public static final class ColorRes {
        public static int colorBackground = 2130968615;
        public static int colorError = 2130968616;
        public static int colorPrimary = 2130968617;
        public static int colorSeparator = 2130968618;
        public static int darker_gray = 2130968619;
        public static int grey = 2130968628;
        public static int light_blue = 2130968631;
        public static int light_gray = 2130968632;
        public static int orange = 2130968645;
        public static int red = 2130968654;
        public static int textStrong = 2130968667;
        public static int textSubtle = 2130968668;
        public static int white = 2130968671;

        /**
         * Private constructor so the holder cannot be instantiated.
         */
        private ColorRes() {
        }
    }

    /**
     * Dimension ids. Lookups such as getDimension return values already scaled for the device's
     * screen density, so a 16dp entry comes back as 32 pixels on a 2x screen.
     */
    public static final class DimenRes {
        public static int auto_margin = 2131034193;
        public static int caption_size = 2131034194;
        public static int fontSize = 2131034200;
        public static int header_size = 2131034201;

        /**
         * Private constructor so the holder cannot be instantiated.
         */
        private DimenRes() {
        }
    }

    /**
     * Drawable ids, for getDrawable lookups such as the AppCompatResources call in
     * RemoteIdPluginTool.
     */
    public static final class DrawableRes {
        public static int ic_add = 2131099735;
        public static int ic_arrow_back = 2131099736;
        public static int ic_battery_0 = 2131099737;
        /**
         * The battery entries follow name order, not percentage: 100 is 2131099738 but 25 is
         * 2131099739. Any percent-to-icon mapping must select fields by name, never by offset from
         * ic_battery_0.
         */
        public static int ic_battery_100 = 2131099738;
        public static int ic_battery_25 = 2131099739;
        public static int ic_battery_50 = 2131099740;
        public static int ic_battery_75 = 2131099741;
        public static int ic_elrs = 2131099742;
        public static int ic_empty_circle = 2131099743;
        public static int ic_filled_circle = 2131099744;
        public static int ic_flag = 2131099745;
        /**
         * Used by RemoteIdPluginTool as the toolbar icon.
         */
        public static int ic_icon = 2131099746;
        public static int ic_presence = 2131099747;
        public static int icon_bluetooth = 2131099748;
        public static int icon_bluetooth_searching = 2131099749;
        public static int icon_info = 2131099750;
        public static int icon_searching = 2131099751;
        public static int icon_wifi = 2131099752;
        public static int shape_fab = 2131099753;
        public static int shape_group = 2131099754;

        /**
         * Private constructor so the holder cannot be instantiated.
         */
        private DrawableRes() {
        }
    }

    /**
     * String ids for getString. Each call returns the text for the current locale from the
     * plugin's packaged resources.
     */
    public static final class StringRes {
        public static int add = 2131427355;
        public static int add_device = 2131427356;
        public static int app_desc = 2131427358;
        /**
         * Passed twice by RemoteIdPluginTool, once as the tool's title and once as its
         * description.
         */
        public static int app_name = 2131427359;
        public static int auto_connect = 2131427360;
        public static int barometric_pressure_altitude = 2131427361;
        public static int barometric_pressure_altitude_error = 2131427362;
        public static int battery_percentage = 2131427363;
        public static int battery_serial_number = 2131427364;
        public static int bluetooth_5 = 2131427365;
        public static int bluetooth_legacy = 2131427366;
        public static int caa_registration_id = 2131427367;
        public static int connect = 2131427368;
        public static int connected = 2131427369;
        public static int connecting = 2131427370;
        public static int country_of_theft = 2131427371;
        public static int county_of_theft = 2131427372;
        public static int detection_time = 2131427373;
        public static int device_manager = 2131427374;
        public static int disconnect = 2131427375;
        public static int disconnected = 2131427376;
        public static int discovered_devices = 2131427377;
        public static int display_name = 2131427378;
        public static int distinguishing_features = 2131427379;
        public static int elrs_24 = 2131427380;
        public static int endurance = 2131427381;
        public static int error_device_error = 2131427382;
        public static int error_device_not_found = 2131427383;
        public static int error_inadequate_permissions = 2131427384;
        public static int error_invalid_radio_state = 2131427385;
        public static int faa_rid_compliant = 2131427386;
        public static int first_seen = 2131427387;
        public static int flight_controller_serial_number = 2131427388;
        public static int flight_description = 2131427389;
        public static int has_camera = 2131427390;
        public static int height_above_ellipsoid = 2131427391;
        public static int height_above_ground = 2131427392;
        public static int height_above_takeoff = 2131427393;
        public static int horizontal_speed = 2131427394;
        public static int horizontal_speed_error = 2131427395;
        public static int known_status = 2131427396;
        public static int last_seen = 2131427397;
        public static int law_enforcement_agency = 2131427398;
        public static int law_enforcement_email = 2131427399;
        public static int lost_or_stolen = 2131427400;
        public static int lost_or_stolen_label = 2131427401;
        public static int make = 2131427402;
        public static int manufacturer = 2131427403;
        public static int max_speed = 2131427404;
        public static int model = 2131427405;
        public static int my_devices = 2131427406;
        public static int name = 2131427407;
        public static int no = 2131427408;
        public static int operational_status = 2131427409;
        public static int other_method = 2131427410;
        public static int owner_email = 2131427411;
        public static int owner_name = 2131427412;
        public static int owner_phone = 2131427413;
        public static int received_by = 2131427414;
        public static int receiver_radio = 2131427415;
        public static int receiver_source = 2131427416;
        public static int reception_mechanism = 2131427417;
        public static int remote_id = 2131427418;
        public static int remove = 2131427419;
        public static int report_date = 2131427420;
        public static int reported_as_stolen = 2131427421;
        public static int rssi = 2131427422;
        /**
         * The value after rssi's 2131427422 is 2131427424, so this group has gaps as well and must
         * be used field by field.
         */
        public static int searching = 2131427424;
        public static int serial_number = 2131427425;
        public static int session_id = 2131427426;
        public static int uas_type = 2131427427;
        public static int unknown = 2131427428;
        public static int utm_id = 2131427429;
        public static int version = 2131427430;
        /**
         * A separate id from version, so each resolves to its own entry.
         */
        public static int versionName = 2131427431;
        public static int vertical_speed = 2131427432;
        public static int vertical_speed_error = 2131427433;
        public static int victim_email = 2131427434;
        public static int victim_name = 2131427435;
        public static int weight = 2131427436;
        public static int wifi_24_beacon = 2131427437;
        public static int wifi_24_nan = 2131427438;
        public static int wifi_5_beacon = 2131427439;
        public static int wifi_5_nan = 2131427440;
        public static int yes = 2131427441;

        /**
         * Private constructor so the holder cannot be instantiated.
         */
        private StringRes() {
        }
    }
}
