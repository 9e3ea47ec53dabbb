/*
 * Builds an about screen entirely in code: the constructor stacks a vertical column of spacers, an
 * app icon with a version label, a row of social buttons and a linkified contact text. Each
 * private helper builds and returns a new view, and the constructor adds them in display order.
 * The social row reads its accounts from the static LIST of the same-named class in the view.main
 * package, so each entry becomes one button that opens its link on tap and shows a toast on long
 * press.
 */
package com.drarotro.android.view;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drarotro.android.R;
import com.drarotro.android.activity.AboutActivity;
import com.drarotro.android.lib.BaseView;
import com.drarotro.android.lib.params.FrameParams;
import com.drarotro.android.lib.params.LinearParams;
import com.drarotro.android.lib.params.RelativeParams;
import com.drarotro.android.lib.ui.AppButton;
import com.drarotro.android.lib.ui.text.AppText;

public class AboutView extends BaseView<AboutActivity> {

    public AboutView(AboutActivity context) {
        super(context);

        // Colors the whole view; the column below is added on top of this background.
        setBackgroundResource(R.color.lite);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // -1 and -2 are the platform values of MATCH_PARENT and WRAP_CONTENT, so the column fills
        // its parent here.
        container.setLayoutParams(RelativeParams.get(-1, -1));
        {
            // The three spaceV spacers separate the icon block, the social row and the text.
            container.addView(spaceV());
            container.addView(icon());
            container.addView(social());
            container.addView(spaceV());
            container.addView(textField());
            container.addView(spaceV());
        }
        addView(container);
    }

    private View textField() {
        AppText textView = new AppText(context);
        textView.setLayoutParams(LinearParams.get(-1, -2, new int[]{big, 0, big, 0}));
        // A very high line cap keeps the multi-paragraph contact text from being cut short.
        textView.setMaxLines(1000);
        textView.setTextColor(Color.DKGRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        // Right gravity suits the right-to-left text set below.
        textView.setGravity(Gravity.RIGHT);
        String aboutTextTitle = "جهت برقراری ارتباط با تیم نمونه، "
                + "میتوانید از طریق آیدی های زیر در تلگرام و همچنین شماره تماس پشتیبانی "
                + "ما اقدام نمایید.\n\n";
        textView.setText(aboutTextTitle);
        // append adds to the title already set, so the title must be set first.
        textView.append("مشاورین:\n\n"
                + "t.me/ExampleAdvisor1\n\n"
                + "t.me/ExampleAdvisor2\n\n"
                + "t.me/ExampleAdvisor3\n\n"
                + "تماس ۱۰ صبح- ۱۰ شب  02100000000");
        // Any failure while coloring or linkifying is only printed, and the text is still
        // returned, just without clickable links.
        try {
            textView.setLinkTextColor(context.color(R.color.colorPrimaryDark));
            // The first pass marks web addresses and phone numbers. The second pass, with ALL,
            // scans every supported link type.
            Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
            Linkify.addLinks(textView, Linkify.ALL);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return textView;
    }

    private View icon() {
        // Fixes the icon block to a square 120 units on each side, converted through toPx.
        int iconSize = toPx(120);

        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(LinearParams.get(iconSize, iconSize,
                new int[]{0, medium, 0, medium}, Gravity.CENTER_HORIZONTAL));
        {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(FrameParams.get(-1, -1, Gravity.CENTER_HORIZONTAL));
            imageView.setImageResource(R.mipmap.app_icon);
            container.addView(imageView);

            // Sits at the bottom center of the frame, drawn over the icon image as a small version
            // label.
            AppText tv = new AppText(context);
            tv.setLayoutParams(FrameParams.get(-2, -2, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            tv.setTextColor(context.color(R.color.colorPrimary));
            tv.setMaxLines(1);
            tv.setText("1.3.7");
            container.addView(tv);
        }
        return container;
    }

    private View social() {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(LinearParams.get(-2, -2,
                new int[]{0, 0, 0, medium}, Gravity.CENTER_HORIZONTAL));

        // The fully qualified name refers to the other AboutView class, which holds the account
        // list.
        for (final com.drarotro.android.view.main.AboutView.SocialAccount bank
                : com.drarotro.android.view.main.AboutView.LIST) {
            container.addView(socialItem(bank));
        }
        return container;
    }

    private View socialItem(final com.drarotro.android.view.main.AboutView.SocialAccount socialAccount) {
        // Each social button is a square 30 units on a side.
        int x = toPx(30);
        AppButton button = new AppButton(context);
        button.setLayoutParams(LinearParams.get(x, x, Gravity.CENTER_VERTICAL));
        button.setImageResource(socialAccount.getResource());
        button.setScale(2);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(socialAccount.getLink());
            }
        });
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                context.toast(socialAccount.getHyper(), Toast.LENGTH_SHORT);
                // Returning true consumes the long press, so the tap handler does not also open
                // the link.
                return true;
            }
        });
        return button;
    }

    private void openLink(String link) {
        // If no app can handle the link, or the link fails to parse, the error is printed and the
        // tap does nothing visible.
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            context.startActivity(browserIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
