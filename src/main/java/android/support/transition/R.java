package android.support.transition;

public final class R {
    public static final class id {
        public static final int action_container = 2131230738;
        public static final int action_divider = 2131230740;
        public static final int action_image = 2131230741;
        public static final int action_text = 2131230747;
        public static final int actions = 2131230748;
        public static final int async = 2131230754;
        public static final int blocking = 2131230758;
        public static final int chronometer = 2131230780;
        public static final int forever = 2131230837;
        public static final int ghost_view = 2131230838;
        public static final int icon = 2131230845;
        public static final int icon_group = 2131230846;
        public static final int info = 2131230875;
        public static final int italic = 2131230877;
        public static final int line1 = 2131230884;
        public static final int line3 = 2131230885;
        public static final int normal = 2131230919;
        public static final int notification_background = 2131230920;
        public static final int notification_main_column = 2131230921;
        public static final int notification_main_column_container = 2131230922;
        public static final int parent_matrix = 2131230928;
        public static final int right_icon = 2131230938;
        public static final int right_side = 2131230939;
        public static final int save_image_matrix = 2131230948;
        public static final int save_non_transition_alpha = 2131230949;
        public static final int save_scale_type = 2131230950;
        public static final int tag_transition_group = 2131230999;
        public static final int text = 2131231000;
        public static final int text2 = 2131231001;
        public static final int time = 2131231009;
        public static final int title = 2131231010;
        public static final int transition_current_scene = 2131231018;
        public static final int transition_layout_save = 2131231019;
        public static final int transition_position = 2131231020;
        public static final int transition_scene_layoutid_cache = 2131231021;
        public static final int transition_transform = 2131231022;
    }
}
