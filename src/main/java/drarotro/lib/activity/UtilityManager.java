/*
 * Supplies shared helpers for the app's activities and, through static overloads, for any Context.
 * It stores a measured screen size in preferences and loads fonts by language and weight. It also
 * converts dp to pixels, builds ripple and color-state drawables, sets the status-bar color,
 * inflates layouts, formats prices, checks email addresses, makes MD5 hex hashes and logs out.
 * Instance methods mostly forward to the static forms with this activity as the Context. Stored
 * values go into the default SharedPreferences, which logout clears entirely. isMaterial is
 * switched on in onCreate and decides which drawable rippleWideBackground returns.
 */
package drarotro.lib.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

import drarotro.R;
import drarotro.activity.LaunchActivity;
import drarotro.lib.BaseApplication;

/**
 * This activity use for utility methods useful in application
 */
public class UtilityManager extends RedirectManager {

    /**
     * Preference keys for the screen width and height written by setDimen and read by getDimen.
     */
    private static final String WIDTH = "SCREEN_WIDTH";
    private static final String HEIGHT = "SCREEN_HEIGHT";

    /**
     * False until onCreate runs, so rippleWideBackground returns a plain oval before then.
     */
    public boolean isMaterial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMaterial = true;
    }

    public final SharedPreferences db() {
        return db(this);
    }

    public static SharedPreferences db(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Both values default to 0 when nothing is stored, so 0 + 0 gives false; a stored size such as
     * 1080 by 2028 gives true.
     */
    public final boolean hasDimen() {
        float[] floats = getDimen();
        return floats != null && floats[0] + floats[1] != 0;
    }

    /**
     * Expects at least two elements, width first; apply updates the in-memory preferences at once
     * and writes to disk later.
     */
    public final void setDimen(float[] dimen) {
        SharedPreferences.Editor edit = db().edit();
        edit.putFloat(WIDTH, dimen[0]);
        edit.putFloat(HEIGHT, dimen[1]);
        edit.apply();
    }

    /**
     * Returns a new two-element array on each call, width then height, with 0 for any missing key.
     */
    public static float[] getDimen(Context context) {
        SharedPreferences db = db(context);
        return new float[]{db.getFloat(WIDTH, 0), db.getFloat(HEIGHT, 0)};
    }

    public final float[] getDimen() {
        return getDimen(this);
    }

    public final Drawable rippleWideBackground() {
        return rippleWideBackground(Color.WHITE);
    }

    /**
     * With isMaterial, builds a ripple of the given color for pressed and all other states with no
     * content and no mask, which Android draws unbounded past the view's edges; otherwise it
     * returns an oval shape drawable.
     */
    public final Drawable rippleWideBackground(int color) {
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        if (isMaterial)
            return new RippleDrawable(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, new int[0]},
                    new int[]{color, color}), null, null);
        else
            return oval;
    }

    /**
     * Resolves the theme's selectableItemBackground attribute to a drawable resource id, or 0 when
     * the theme does not define it; the TypedArray is recycled because it is pooled.
     */
    @SuppressWarnings("deprecation")
    public final int getBackground() {
        TypedArray typedArray = obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        int backgroundId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return backgroundId;
    }

    public final Typeface getTypeface() {
        return getTypeface(TypeFaceOption.NORMAL);
    }

    public final Typeface getTypeface(TypeFaceOption option) {
        return getTypeface(option, this);
    }

    public static Typeface getTypeface(Context context) {
        return getTypeface(TypeFaceOption.NORMAL, context);
    }

    /**
     * Picks a font asset by app language and requested weight: FA maps to font, bold or lite, and
     * any other language maps to the _en variants.
     */
    public static Typeface getTypeface(TypeFaceOption option, Context context) {
        try {
            if (BaseApplication.getLanguage() == BaseApplication.Language.FA)
                switch (option) {
                    case NORMAL:
                        return Typeface.createFromAsset(context.getAssets(), "fonts/font.ttf");
                    case BOLD:
                        return Typeface.createFromAsset(context.getAssets(), "fonts/bold.ttf");
                    case LITE:
                        return Typeface.createFromAsset(context.getAssets(), "fonts/lite.ttf");
                    default:
                        return Typeface.createFromAsset(context.getAssets(), "fonts/font.ttf");

                }
            else
                switch (option) {
                    case NORMAL:
                        return Typeface.createFromAsset(context.getAssets(), "fonts/font_en.ttf");
                    case BOLD:
                        return Typeface.createFromAsset(context.getAssets(), "fonts/bold_en.ttf");
                    case LITE:
                        return Typeface.createFromAsset(context.getAssets(), "fonts/lite_en.ttf");
                    default:
                        return Typeface.createFromAsset(context.getAssets(), "fonts/font_en.ttf");

                }
        } catch (Throwable e) {
            // If the requested asset fails, a non-NORMAL request retries the same language's
            // normal font, while a failed NORMAL request tries the other language's normal font;
            // if that also fails, the system default typeface is returned.
            e.printStackTrace();
            try {
                if (option != TypeFaceOption.NORMAL)
                    if (BaseApplication.getLanguage() == BaseApplication.Language.FA)
                        return Typeface.createFromAsset(context.getAssets(), "fonts/font.ttf");
                    else
                        return Typeface.createFromAsset(context.getAssets(), "fonts/font_en.ttf");
                else if (BaseApplication.getLanguage() == BaseApplication.Language.FA)
                    return Typeface.createFromAsset(context.getAssets(), "fonts/font_en.ttf");
                else
                    return Typeface.createFromAsset(context.getAssets(), "fonts/font.ttf");
            } catch (Throwable e2) {
                e2.printStackTrace();
            }
        }
        return Typeface.DEFAULT;
    }

    public final int toPx(float dp) {
        return toPx(dp, this);
    }

    /**
     * Scales by the display density and truncates toward zero; for example 20 dp at density 2.75
     * gives 55 px, and 1 dp at density 1.5 gives 1 px.
     */
    public static int toPx(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @SuppressWarnings("deprecation")
    public final Drawable getRipple() {
        return getRipple(getResources().getColor(R.color.white));
    }

    /**
     * The oval mask clips the ripple to a circle inside the view's bounds.
     */
    @SuppressLint("PrivateResource")
    @SuppressWarnings("deprecation")
    public final Drawable getRipple(int color) {
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        return new RippleDrawable(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, new int[0]},
                new int[]{color, color}), null, oval);

    }

    @SuppressWarnings("deprecation")
    public final Drawable getWideRipple() {
        return getWideRipple(getResources().getColor(R.color.colorAccent));
    }

    /**
     * With no mask and no content the ripple is unbounded, unlike getRipple.
     */
    @SuppressLint("PrivateResource")
    @SuppressWarnings("deprecation")
    public final Drawable getWideRipple(int color) {
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        return new RippleDrawable(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, new int[0]},
                new int[]{color, color}), null, null);
    }

    /**
     * ColorStateList uses the first matching state set, so the pressed entry must come before the
     * empty set, which matches every state; pressed gives selected and anything else gives normal.
     */
    public final ColorStateList getColorState(int normal, int selected) {
        return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, new int[]{}},
                new int[]{selected, normal});
    }

    public final void setStatusColorResource(int colorId) {
        setStatusColor(getResources().getColor(colorId));
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added first because the window only paints the status
     * bar color when it draws the system bar backgrounds itself; any failure is printed and
     * ignored.
     */
    public final void setStatusColor(@ColorInt int color) {
        try {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates into group and attaches the result as a child.
     */
    public final void addViewFromResource(int layoutId, ViewGroup group) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutId, group, true);
    }

    /**
     * Uses group only to build layout params from the layout's root attributes; the returned view
     * is not attached.
     */
    public final View getViewFromResource(int layoutId, ViewGroup group) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(layoutId, group, false);
    }

    /**
     * With no parent, the root element's layout attributes are not turned into layout params, so
     * the caller must set them.
     */
    public final View getViewFromResource(int layoutId) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(layoutId, null);
    }

    /**
     * Joins three two-character decimal pairs into a six-digit hex color; for example 37, 45 and
     * 12 give #374512.
     */
    @SuppressWarnings("unused")
    public int generateColor() {
        return Color.parseColor("#" + generate() + generate() + generate());
    }

    /**
     * Picks 0 to 98; a single-digit value gets a random leading digit from 0 to 8, so 7 may become
     * 37 and every result stays two characters long.
     */
    private static String generate() {
        int i = new Random().nextInt(99);
        if (i < 10) {
            StringBuilder builder = new StringBuilder();
            builder.append(new Random().nextInt(9)).append(i);
            return String.valueOf(builder);
        } else return String.valueOf(i);
    }

    public final String formatPrice(double price) {
        return formatPriceStatic(price);
    }

    /**
     * Always uses US grouping and decimal symbols whatever the device locale; for example
     * 1234567.5 becomes 1,234,567.5.
     */
    public static String formatPriceStatic(double price) {
        return NumberFormat.getNumberInstance(Locale.US).format(price);
    }

    public final void logout() {
        logout(this);
    }

    /**
     * Clears every default preference, including the stored screen size, then brings
     * LaunchActivity forward with REORDER_TO_FRONT and sends the local UPDATE_EXIT broadcast to
     * listeners in the app.
     */
    public static void logout(Context context) {
        db(context).edit().clear().apply();
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("UPDATE_EXIT"));
    }

    public final boolean isValidEmail(String target) {
        Pattern EMAIL_ADDRESS = Pattern.compile(
                "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$",
                Pattern.CASE_INSENSITIVE);
        return EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * digits, or null if hashing fails.
     */
    @SuppressWarnings({"unused", "TryFinallyCanBeTryWithResources"})
    public final String MD5(String md5) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] array = digest.digest(md5.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte anArray : array) {
                // OR-ing with 0x100 forces three hex digits so the substring keeps a leading zero;
                // byte 0x0A becomes 10a and then 0a.
                sb.append(Integer.toHexString((anArray & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Font weights that getTypeface understands; each maps to one asset per language.
     */
    public enum TypeFaceOption {
        NORMAL,

        BOLD,

        LITE
    }
}
