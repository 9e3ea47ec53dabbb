/*
 * Runs a banner carousel on a ViewPager that also serves as its own auto-advance timer. setData
 * builds the adapter from a Banner list, optionally repeated so swiping appears endless, and
 * schedules a tick five seconds later. Each tick reposts itself while auto is on and moves one
 * page forward, wrapping to the first page at the end. Any page selection pauses advancing for
 * four seconds through the autoStopped flag. Each page loads its image when attached, either from
 * a file path cached in the activity's preferences under the banner id or by downloading it with
 * Picasso and saving it for next time.
 */
package drarotro.view.custom;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import drarotro.R;
import drarotro.lib.BaseActivity;
import drarotro.lib.params.FrameParams;
import drarotro.model.Banner;

public class AppSlider extends ViewPager implements Runnable {

    /**
     * In expendable mode the banner list is repeated this many times, so 4 banners become 400
     * pages. The click handler divides length by this value to recover the original count.
     */
    private static final int MULTIPLIER = 100;
    private static final long PAGE_RATE = 5000;

    private Handler handler;
    private boolean expendable;
    private boolean auto;
    /**
     * Picasso holds Target callbacks only weakly, so each one is kept here to stay reachable until
     * its image arrives.
     */
    public final ArrayList<Target> targets;
    /**
     * Set on every page selection and cleared four seconds later. While it is set, run() keeps
     * rescheduling itself but does not advance.
     */
    private boolean autoStopped;

    public interface Listener{
        void onClick(int position);
    }

    public int length;
    private Listener listener;
    private ArrayList<Banner> list;
    private BaseActivity context;

    public AppSlider(BaseActivity context) {
        super(context);
        this.targets = new ArrayList<>();
        this.handler = new Handler();
        this.context = context;
        // Keeps up to five pages on each side of the current one instantiated.
        setOffscreenPageLimit(5);
    }

    public void setData(ArrayList<Banner> list){

        this.list = list;

        // expendable is read only here, so setExpendable must be called before setData to take
        // effect.
        if (this.expendable) {
            this.list = new ArrayList<>();
            for (int i = 0; i < MULTIPLIER; i++)
                this.list.addAll(list);
        }
        else
            this.list = list;

        // length counts pages including the repeats; run() wraps after page length - 1.
        this.length = this.list.size();

        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return AppSlider.this.list.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = create(position);
                container.addView(v, 0);
                return v;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

        });

        addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int i) {
                // This also fires for the timer's own setCurrentItem. A tick at 5000 ms sets the
                // flag, which clears at 9000 ms, before the next tick at 10000 ms, so automatic
                // paging continues. A manual swipe delays at most one tick.
                autoStopped = true;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        autoStopped = false;
                    }
                },4000);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });
        // First tick. onAttachedToWindow removes any pending callback before reposting, so
        // reattaching does not start a second chain.
        handler.postDelayed(this, PAGE_RATE);
    }

    private View create(final int position){

        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(imageView(position));
        container.addView(clickable(position));

        return container;
    }

    private View clickable(final int position) {
        View clickable = new View(context);

        if (context.isMaterial)
            clickable.setElevation(context.tiny);

        clickable.setBackgroundResource(context.getBackground());
        clickable.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        clickable.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (expendable) {
                        // map a repeated page back to its original banner index
                        final int mid = length / MULTIPLIER;
                        // Example: 3 banners give length 300 and mid 3, so page 7 reports 7 % 3 =
                        // 1. Pages below mid already equal their banner index.
                        if (position < mid)
                            listener.onClick(position);
                        else
                            listener.onClick(position % mid);

                    } else
                        listener.onClick(position);
                }
            }
        });
        return clickable;
    }

    private View imageView(final int position){

        // Loading happens in onAttachedToWindow, so the image is set again each time this page
        // view is attached.
        final AppCompatImageView imageView = new AppCompatImageView(context){
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                setImage(position,this);
            }
        };
        imageView.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        imageView.setBackgroundResource(R.color.lite);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        return imageView;
    }

    private void setImage(int position, AppCompatImageView imageView) {
        try {

            Banner source = list.get(position);
            String key = source.getBanner_id();
            String url = source.getBanner_poster();

            // The preferences map a banner id to the absolute path of a saved PNG. A missing entry
            // and a deleted file both fall back to downloading.
            String path = BaseActivity.db(context).getString(key,null);

            if (path == null || !new File(path).exists())
                cacheBanner(imageView,url,key);
            else
                context.loadImageFile
                        (new File(path),imageView
                        );

        }catch(Throwable e){
            // Any failure, such as a position outside the list, is only printed, and the page
            // keeps its lite background color.
            e.printStackTrace();
        }
    }

    public void setListener(Listener listener){
        this.listener = listener;
    }

    public void setExpendable(boolean expendable){
        this.expendable = expendable;
    }

    public void setAuto(boolean auto){
        this.auto = auto;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getAdapter() != null) {
            handler.removeCallbacks(this);
            // Removing first leaves a single pending tick. Nothing is scheduled while setData has
            // not yet set an adapter.
            handler.postDelayed(this, PAGE_RATE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops ticking while the pager is off-screen; onAttachedToWindow resumes it.
        handler.removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void run() {
        if (auto) {
            // Rescheduled before the pause check so the timer keeps running through pauses. When
            // auto is false nothing is reposted, and ticking stops until the next attach or
            // setData.
            handler.postDelayed(this, PAGE_RATE);

            if (autoStopped) {

                return;
            }

            int item = getCurrentItem();

            // Wraps from the last page to the first; for example, with length 300, page 299 goes
            // to 0.
            if (item >= length - 1)
                setCurrentItem(0);
            else
                setCurrentItem(++item);
        }
    }

    private void cacheBanner(final ImageView imageView, final String path, final String key) {

        Target target = new Target() {
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                if (bitmap == null)
                    return;

                try {
                    imageView.setImageBitmap(bitmap);
                    // The bitmap is shown first, then saveBitmap writes it to disk on a separate
                    // thread.
                    saveBitmap(bitmap, key);

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        targets.add(target);
        Picasso.get().load(path).into(target);
    }

    private void saveBitmap(final Bitmap bitmap,final String key) {

        new Thread(){

            @Override
            public void run() {
                FileOutputStream fileOutputStream = null;
                try {

                    // Files go to a banner folder in internal storage and are named by the banner
                    // id. mkdirs does nothing when the folder already exists.
                    File file = new File(context.getFilesDir(), "banner");
                    file.mkdirs();

                    file = new File(file, key);
                    fileOutputStream = new FileOutputStream(file);
                    // PNG is lossless, so the quality argument of 100 does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

                    // The path is stored after compress has written the file, and apply saves it
                    // asynchronously. A later setImage for this banner then loads from disk
                    // instead of downloading.
                    BaseActivity.db(context).edit().putString(key,file.getAbsolutePath()).apply();

                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed even when writing failed.
                    try {
                        if (fileOutputStream != null)
                            fileOutputStream.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

    }
}
