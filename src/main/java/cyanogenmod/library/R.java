package cyanogenmod.library;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}
        public static final int settingsActivity = 2130969125;
        public static final int type = 2130969266;
    }

    public static final class id {
        private id() {}
        public static final int event = 2131296530;
        public static final int experience = 2131296534;
    }

    public static final class styleable {
        private styleable() {}
        public static final int[] LiveLockScreen = {
            R.attr.settingsActivity, R.attr.type
        };
        public static final int LiveLockScreen_settingsActivity = 0;
        public static final int LiveLockScreen_type = 1;
    }
}
