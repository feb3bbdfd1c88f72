package unnamed;

import androidx.core.splashscreen.SplashScreen;

/**
 * The splash screen's keep-on-screen condition. It is given no activity and so has nothing to
 * wait for: the splash goes at once, and the app's own loading overlay covers the first load.
 */
public final class SplashCondition implements SplashScreen.KeepOnScreenCondition {

    @Override
    public final boolean shouldKeepOnScreen() {
        return false;
    }
}
