/*
 * Application subclass that keeps a static reference to itself and installs a ViewPump
 * interceptor, which gives inflated views a default Calligraphy font chosen by language.
 */
package drarotro.lib;

import android.app.Application;
import android.content.Context;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

public class BaseApplication extends Application {

    public enum Language {
        EN, FA
    }

    private static BaseApplication instance;

    public static final boolean USE_CEDAR = false;
    public static final String CLIENT_ID = "CLIENT_ID";
    public static final String CLIENT_SECRET = "CLIENT_SECRET";
    public static final String GOOGLE_API_KEY = "GOOGLE_API_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance returns null only before onCreate has run.
        instance = this;

        String path;
        // getLanguage always returns FA here, so the Persian font path is chosen.
        if (getLanguage() == Language.EN) {
            path = "fonts/font_en.ttf";
        } else {
            path = "fonts/font.ttf";
        }
        // Activities wrap their context with ViewPumpContextWrapper, which applies this font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath(path)
                        .setFontAttrId(io.github.inflationx.calligraphy3.R.attr.fontPath)
                        .build()))
                .build());
    }

    /**
     * Synchronized on the class; returns the Application typed as a plain Context.
     */
    public synchronized static Context getInstance() {
        return instance;
    }

    public static Language getLanguage() {
        // Fixed to FA, so the EN branch in onCreate is never taken.
        return Language.FA;
    }

}
