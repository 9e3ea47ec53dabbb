/*
 * Shows banners in a paging view with a depth transition, optional auto-advance every five
 * seconds, and an optional repeated list that makes scrolling feel endless. setData copies or
 * repeats the input and builds the adapter, then registers a page listener that pauses
 * auto-advance for four seconds after each selection, then starts the timer. setExpendable
 * therefore has to be called before setData. Each page loads its image when attached, either from
 * a file cached under the banner id or by a Picasso download that a background thread then saves.
 * Taps are mapped back to an index in the original input before reaching the Listener.
 */
package com.drarotro.android.view.custom;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.eftimoff.viewpagertransformers.DepthPageTransformer;
import com.drarotro.android.R;
import com.drarotro.android.lib.BaseActivity;
import com.drarotro.android.lib.params.FrameParams;
import com.drarotro.android.model.Banner;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class AppSlider extends ViewPager implements Runnable {


    /**
     * Delay in milliseconds between automatic moves; it is longer than the 4000 ms pause each
     * selection sets, so an automatic move does not block the next one.
     */
    private static final long PAGE_RATE = 5000;
    private Listener listener;
    private BaseActivity context;
    private ArrayList<Banner> list;
    private boolean expendable;
    private boolean auto;
    private boolean autoStopped;
    /**
     * How many times the input is repeated when expendable; click handling divides by it to
     * recover the input size.
     */
    private static final int MULTIPLIER = 100;
    /**
     * Page count of the built list, read by run to wrap around and by clicks to find the input
     * size.
     */
    public int length;
    private Handler handler;

    public AppSlider(@NonNull BaseActivity context) {
        super(context);
        handler = new Handler();
        this.context = context;
        // Keeps up to five pages on each side alive, so nearby pages keep their loaded images.
        setOffscreenPageLimit(5);
        setPageTransformer(true, new DepthPageTransformer());
    }

    public void setData(ArrayList<Banner> input) {
        this.list = input;
        // With three banners and expendable set, the list holds 300 entries, the input order
        // repeated 100 times; without it the caller's list is used as is.
        if (expendable) {
            list = new ArrayList<>();
            for (int i = 0; i < MULTIPLIER; i++) {
                list.addAll(input);
            }
        } else list = input;


        length = list.size();
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = create(position);
                container.addView(view, 0);
                return view;
            }
        };

        setAdapter(adapter);

        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any selection, including the one run makes, sets a pause that a handler clears
                // 4000 ms later.
                autoStopped = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        autoStopped = false;
                    }
                },4000);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Schedules the first automatic move; run keeps reposting itself while auto stays true.
        handler.postDelayed(this, PAGE_RATE);
    }


    private View create(final int position) {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

        frameLayout.addView(imageView(position));
        frameLayout.addView(clickable(position));
        return frameLayout;
    }

    private View clickable(final int position) {
        View clickable = new View(context);
        if (context.isMaterial) clickable.setElevation(context.tiny);
        clickable.setBackgroundResource(context.getBackground());
        clickable.setLayoutParams(FrameParams.get(-1, -1));
        clickable.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (expendable) {
                        // Recovers the input index: with 3 banners length is 300, so a tap on page
                        // 205 reports 205 % 3 = 1. Pages below the input size already equal their
                        // index.
                        int originSize = length / MULTIPLIER;
                        if (position < originSize)
                            listener.onClick(position);
                        else
                            listener.onClick(position % originSize);
                    } else listener.onClick(position);
                }
            }
        });
        return clickable;
    }

    private View imageView(final int position) {
        AppCompatImageView imageView = new AppCompatImageView(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                setImage(position, this);
            }
        };
        imageView.setLayoutParams(FrameParams.get(-1, -1));
        imageView.setBackgroundResource(R.color.lite);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    private void setImage(final int position, final AppCompatImageView imageView) {
        try {
            Banner banner = list.get(position);
            final String id = banner.getBanner_id();
            final String link = banner.getBanner_image();
            // The store returned by BaseActivity.db maps a banner id to the path of its saved
            // file.
            String path = BaseActivity.db(context).getString(id, null);

            // A missing entry and a file deleted since saving both fall back to downloading, which
            // saves the file again.
            if (path == null || !new File(path).exists()) {
               cacheBanner(imageView, link, id);
            } else {
                context.loadImageFile(new File(path), imageView);
            }
        } catch (Throwable e) {
            // Any failure is printed and leaves the page showing only its background color.
            e.printStackTrace();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setExpendable(boolean expendable) {
        this.expendable = expendable;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the timer on reattach only once setData has run; removing first leaves one
        // pending post instead of two.
        if (list != null) {
            handler.removeCallbacks(this);
            handler.postDelayed(this, PAGE_RATE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending move so the loop does not run while the slider is off the window.
        handler.removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void run() {
        if (auto) {
            // Reposts itself before moving, so the loop keeps running during a pause and stops
            // when auto is false or the slider leaves the window.
            handler.postDelayed(this, PAGE_RATE);
            if (!autoStopped) {
                int current = getCurrentItem();
                // Wraps from the last page to the first: with length 300, page 299 goes to 0.
                if (current >= length - 1) setCurrentItem(0);
                else setCurrentItem(current + 1);
            }
        }
    }

    private void cacheBanner(final ImageView imageView,final String link,final String id) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                if (bitmap != null ) {
                    try {
                        imageView.setImageBitmap(bitmap);
                        saveBitmap(bitmap, id);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

            // A failed download leaves the image unset and records no path, so the next attach of
            // this page tries again.
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // Picasso holds its Target only weakly, so this list keeps the callback alive until the
        // bitmap arrives.
        targets.add(target);
        Picasso.with(context).load(link).into(target);
    }

    private void saveBitmap(final Bitmap bmp0, final String id) {
        // Writing the PNG runs off the UI thread; the path is recorded only after compress
        // returns, so a throw while writing stores no path.
        new Thread() {
            @Override
            public void run() {
                FileOutputStream out = null;
                try {
                    // Files go in a banner folder in app storage and are named by banner id, so
                    // each banner id maps to one file.
                    File pictureFile = new File(new File(context.getFilesDir(), "banner") + "");
                    pictureFile.mkdirs();
                    pictureFile = new File(pictureFile, id);

                    out = new FileOutputStream(pictureFile);
                    // PNG is lossless, so the quality argument of 100 has no effect.
                    bmp0.compress(Bitmap.CompressFormat.PNG, 100, out);
                    BaseActivity.db(context).edit().putString(id, pictureFile.getAbsolutePath()).apply();
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

    }

    /**
     * Receives taps as indexes into the input passed to setData, not into the repeated list.
     */
    public interface Listener {
        void onClick(int position);
    }

    public final ArrayList<Target> targets = new ArrayList<>();
}
