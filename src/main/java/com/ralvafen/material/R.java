package com.ralvafen.material;

public final class R {
    public static final class color {
        public static final int materialDisabledText = 2131427378;
        public static final int materialDivider = 2131427379;
        public static final int materialLightDisabledText = 2131427380;
        public static final int materialLightDivider = 2131427381;
        public static final int materialLightPrimaryText = 2131427382;
        public static final int materialLightSecondaryText = 2131427383;
        public static final int materialPrimaryText = 2131427384;
        public static final int materialSecondaryText = 2131427385;
    }
}
