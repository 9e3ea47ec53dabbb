/*
 * Builds Content objects from JSON through Application.GSON and checks three things: which screen
 * each content_type opens, when an item counts as purchased, and when a FirebaseToken reports an
 * update. Robolectric runs a real SignActivity so that redirect can start activities, which its
 * shadow records instead of showing. AppInstance is the only shared state, and each redirect
 * replaces its current content.
 */
package drarotro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import drarotro.Application;
import drarotro.activity.CategoryActivity;
import drarotro.activity.SessionActivity;
import drarotro.activity.SignActivity;
import drarotro.activity.StepActivity;
import drarotro.instance.AppInstance;
import drarotro.lib.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    @Test
    public void redirectOpensTheScreenOfEachType() {
        BaseActivity screen = Robolectric.buildActivity(SignActivity.class).setup().get();
        // The array index is the content_type: 0, 1 and 2 open these screens in order.
        Class<?>[] screens = {SessionActivity.class, StepActivity.class, CategoryActivity.class};
        for (int type = 0; type < screens.length; type++) {
            Content content = content("{content_id:'9',content_type:" + type + "}");
            content.redirect(screen);
            // getNextStartedActivity consumes a recorded intent, so each turn checks the intent
            // that its own redirect started.
            assertEquals(screens[type].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            // redirect stores this very object, not a copy, in AppInstance.
            assertSame(content, AppInstance.getInstance().getContent());
        }
    }

    @Test
    public void purchasedOnlyWhenAccessibleAndPriced() {
        // An item counts as purchased only when accessible is true and the price is non-zero. A
        // free item, or JSON without accessible, does not count.
        assertTrue(content("{accessible:true,content_sell_price:120000}").isPurchased());
        assertFalse(content("{accessible:true,content_sell_price:0}").isPurchased());
        assertFalse(content("{accessible:false,content_sell_price:120000}").isPurchased());
        assertFalse(content("{content_sell_price:120000}").isPurchased());
    }

    @Test
    public void pushTokenHasUpdateUntilSent() {
        FirebaseToken token = new FirebaseToken();
        // A fresh token has no update. Setting a new value creates one, recording the same value
        // as old clears it, and a different new value brings it back.
        assertFalse(token.hasUpdate());
        token.setNewToken("abc");
        assertTrue(token.hasUpdate());
        token.setOldToken("abc");
        assertFalse(token.hasUpdate());
        token.setNewToken("def");
        assertTrue(token.hasUpdate());
    }

    private static Content content(String json) {
        // This parses through the app's shared Gson instance, and Gson's fromJson(String) accepts
        // the unquoted names and single quotes used above.
        return Application.GSON.fromJson(json, Content.class);
    }
}
