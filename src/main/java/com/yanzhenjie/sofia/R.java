package com.yanzhenjie.sofia;

// Resource ids of the host layout and its views.
public final class R {

    public static final class layout {
        public static final int sofia_host_layout = 2131361901;
    }

    /**
     * Used by HostLayout both to find views and in relative layout rules.
     */
    public static final class id {
        public static final int content = 2131230787;
        public static final int navigation_view = 2131230916;
        public static final int status_view = 2131230993;
    }
}
