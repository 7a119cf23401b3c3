/*
 * Gathers the resource ids of the TuneIn pages in one class, with a nested class per resource
 * type, so pages write Res2.IdRes.search_rv where they would write R.id.search_rv. R here is the R
 * class of the com.zentalia.res package itself, since no other R is imported. Each field keeps the
 * resource's own name. Renaming or removing a layout, id, string, drawable, color or dimension in
 * the resources therefore also needs the field here changed, or this class stops compiling.
 */
package com.zentalia.res;

/**
 * The resource ids the TuneIn pages name, grouped by type: each is the app's own resource of that
 * name (the same value as in R), so the pages can use them in switch cases too.
 */
public final class Res2 {

    /**
     * Layout ids, one per layout file; each is passed to LayoutInflater.inflate or setContentView
     * to build a view tree.
     */
    public static final class LayoutRes {
        /**
         * If R's field is a compile-time constant, its value is copied at build time into this
         * field and into every class that reads it. Otherwise it is read from R when LayoutRes is
         * first used. Either way the value equals R.layout.dlg_loading_prog.
         */
        public static final int dlg_loading_prog = R.layout.dlg_loading_prog;
        public static final int dlg_login = R.layout.dlg_login;
        public static final int dlg_option_favorites = R.layout.dlg_option_favorites;
        public static final int frag_browse = R.layout.frag_browse;
        public static final int frag_browse_following = R.layout.frag_browse_following;
        public static final int frag_edit_profile = R.layout.frag_edit_profile;
        public static final int frag_favorites = R.layout.frag_favorites;
        public static final int frag_index = R.layout.frag_index;
        public static final int frag_program_details = R.layout.frag_program_details;
        public static final int frag_tunein_add_custom_url = R.layout.frag_tunein_add_custom_url;
        public static final int frag_tunein_help = R.layout.frag_tunein_help;
        public static final int frag_tunein_login = R.layout.frag_tunein_login;
        public static final int frag_tunein_search = R.layout.frag_tunein_search;
        public static final int frag_tunein_settings = R.layout.frag_tunein_settings;
        public static final int frag_tunein_user_center = R.layout.frag_tunein_user_center;
        public static final int item_browse_fllowing = R.layout.item_browse_fllowing;
        public static final int item_browse_fllowing_child = R.layout.item_browse_fllowing_child;
        public static final int item_browse_root = R.layout.item_browse_root;
        public static final int item_fang_list = R.layout.item_fang_list;
    }

    /**
     * View ids. R.id values are shared by all layouts, so one id such as top_back may name views
     * in several layouts. findViewById finds the first match below the view it is called on and
     * returns null when there is none.
     */
    public static final class IdRes {
        public static final int browse_children_prv = R.id.browse_children_prv;
        public static final int browse_following_tip_msg = R.id.browse_following_tip_msg;
        public static final int browse_following_tip_msg_rl = R.id.browse_following_tip_msg_rl;
        public static final int browse_rv = R.id.browse_rv;
        public static final int center_option_add_custom_url = R.id.center_option_add_custom_url;
        public static final int center_option_browse = R.id.center_option_browse;
        public static final int center_option_ed_profile = R.id.center_option_ed_profile;
        public static final int center_option_favorites = R.id.center_option_favorites;
        public static final int center_option_help = R.id.center_option_help;
        public static final int center_option_home = R.id.center_option_home;
        public static final int center_option_search = R.id.center_option_search;
        public static final int center_option_setting = R.id.center_option_setting;
        public static final int center_top_back = R.id.center_top_back;
        public static final int dlg_close_btn = R.id.dlg_close_btn;
        public static final int dlg_login_wv = R.id.dlg_login_wv;
        public static final int dlg_option_favorites_btn = R.id.dlg_option_favorites_btn;
        public static final int dlg_option_favorites_title = R.id.dlg_option_favorites_title;
        public static final int favorites_empty_tips = R.id.favorites_empty_tips;
        public static final int favorites_rv = R.id.favorites_rv;
        public static final int frag_tunein_index_rv = R.id.frag_tunein_index_rv;
        public static final int item_browse_fllowing_child_des = R.id.item_browse_fllowing_child_des;
        public static final int item_browse_fllowing_child_icon = R.id.item_browse_fllowing_child_icon;
        public static final int item_browse_fllowing_child_ll = R.id.item_browse_fllowing_child_ll;
        public static final int item_browse_fllowing_child_title = R.id.item_browse_fllowing_child_title;
        public static final int item_browse_fllowing_title_iv = R.id.item_browse_fllowing_title_iv;
        public static final int item_browse_fllowing_title_ll = R.id.item_browse_fllowing_title_ll;
        public static final int item_browse_fllowing_title_rv = R.id.item_browse_fllowing_title_rv;
        public static final int item_browse_fllowing_title_tv = R.id.item_browse_fllowing_title_tv;
        public static final int item_browse_root_ll = R.id.item_browse_root_ll;
        public static final int item_browse_root_title = R.id.item_browse_root_title;
        public static final int left_icon = R.id.left_icon;
        public static final int mid_icon = R.id.mid_icon;
        public static final int program_details_content_rv = R.id.program_details_content_rv;
        public static final int program_details_des_tv = R.id.program_details_des_tv;
        public static final int program_details_favorite_iv = R.id.program_details_favorite_iv;
        public static final int program_details_favorite_rl = R.id.program_details_favorite_rl;
        public static final int program_details_favorite_tv = R.id.program_details_favorite_tv;
        public static final int program_details_icon = R.id.program_details_icon;
        public static final int program_details_location_ll = R.id.program_details_location_ll;
        public static final int program_details_location_tv = R.id.program_details_location_tv;
        public static final int program_details_more_iv = R.id.program_details_more_iv;
        public static final int program_details_more_rl = R.id.program_details_more_rl;
        public static final int program_details_more_tv = R.id.program_details_more_tv;
        public static final int program_details_no_msg_rl = R.id.program_details_no_msg_rl;
        public static final int program_details_nomsg_tv = R.id.program_details_nomsg_tv;
        public static final int program_details_play_btn = R.id.program_details_play_btn;
        public static final int program_details_properties_ll = R.id.program_details_properties_ll;
        public static final int program_details_share_ll = R.id.program_details_share_ll;
        public static final int program_details_title = R.id.program_details_title;
        public static final int search_ed = R.id.search_ed;
        public static final int search_no_msg_rl = R.id.search_no_msg_rl;
        public static final int search_no_msg_tv = R.id.search_no_msg_tv;
        public static final int search_rv = R.id.search_rv;
        public static final int search_tips = R.id.search_tips;
        public static final int top_back = R.id.top_back;
        public static final int top_back_ll = R.id.top_back_ll;
        public static final int top_list = R.id.top_list;
        public static final int top_search = R.id.top_search;
        public static final int top_title = R.id.top_title;
        public static final int tunein_login_rl = R.id.tunein_login_rl;
        public static final int tunein_setting_signout = R.id.tunein_setting_signout;
        public static final int vimg = R.id.vimg;
        public static final int vtitle = R.id.vtitle;
    }

    /**
     * String ids; getString turns one into text from the strings that match the device's current
     * language and region, falling back to the default strings.
     */
    public static final class StringRes {
        public static final int tunein_this_content_can_not_play = R.string.tunein_this_content_can_not_play;
        public static final int tunein_unfavorite = R.string.tunein_unfavorite;
    }

    /**
     * Drawable ids; setImageResource or ContextCompat.getDrawable turns one into an image, picking
     * the version that fits the screen density.
     */
    public static final class DrawableRes {
        public static final int ic_notification = R.drawable.ic_notification;
        public static final int tunein_details_mores_d = R.drawable.tunein_details_mores_d;
        public static final int tunein_details_mores_n = R.drawable.tunein_details_mores_n;
        public static final int tunein_favorites_title_d = R.drawable.tunein_favorites_title_d;
        public static final int tunein_favorites_title_n = R.drawable.tunein_favorites_title_n;
    }

    /**
     * A color resource id, not a color. Pass it through ContextCompat.getColor to get the ARGB int
     * before calling setTextColor or setBackgroundColor, which expect the color itself.
     */
    public static final class ColorRes {
        public static final int color_9E9E9E = R.color.color_9E9E9E;
    }

    /**
     * Dimension ids; getResources().getDimensionPixelSize turns one into whole pixels for the
     * current screen density, e.g. a 10dp value becomes 20 px at density 2.0.
     */
    public static final class dimen {
        public static final int width_27 = R.dimen.width_27;
    }
}
