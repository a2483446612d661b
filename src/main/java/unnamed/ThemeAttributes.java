package unnamed;

import me.everything.cleaner.R;

public class ThemeAttributes {

    public static class Styleable {
        /**
         * Index 0 is the title's text colour.
         */
        public static final int[] TitleBar = R.styleable.TitleBar;
    }
}
