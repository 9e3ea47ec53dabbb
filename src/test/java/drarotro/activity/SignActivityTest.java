/*
 * Walks SignActivity's pager: registering with name and phone, entering the code the server sent,
 * and signing in with email and password, until MainActivity opens with the expected user. Pages
 * are found by the text of their main button, and fields by their hints through Flow.type. setUp
 * launches a fresh sign-in screen for each test, and the server field supplies the code generated
 * for a phone.
 */
package drarotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drarotro.Flow;
import drarotro.instance.UserInstance;
import drarotro.stub.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {

    private StandIn server;
    private SignActivity sign;

    @Before
    public void setUp() {
        server = Flow.server();
        sign = Flow.launch(SignActivity.class);
    }

    @Test
    public void newUserRegistersVerifiesAndReachesMain() {
        View register = page("ثبت نام");
        Flow.type(register, "نام و نام خانوادگی", "سارا کریمی");
        Flow.type(register, "شماره موبایل", "09121234567");
        Flow.tap(register, "ثبت نام");

        View verify = page("نهایی سازی");
        // Waits until the pager has moved to item 2, the verification page.
        Flow.until(() -> pager().getCurrentItem() == 2);
        // server.code gives the code generated for this phone, typed into the field found by its
        // placeholder hint.
        Flow.type(verify, "__   __   __   __", server.code("09121234567"));
        Flow.tap(verify, "نهایی سازی");

        assertEquals("سارا کریمی", UserInstance.get(Flow.next(MainActivity.class)).getUsername());
    }

    @Test
    public void knownUserSignsInWithPasswordAfterServerRefusesWrongOne() {
        Flow.tap(page("ثبت نام"), "حساب کاربری دارم");
        View login = page("ورود به حساب کاربری");
        Flow.tap(login, "ورود با ایمیل");
        Flow.type(login, "ایمیل", "ali@example.com");
        Flow.type(login, "رمز عبور", "wrong");
        Flow.tap(login, "ورود به حساب کاربری");

        // A wrong password is refused by the server with a dialog, and no user is stored.
        Flow.dialog("رمز عبور اشتباه است.").dismiss();
        assertNull(UserInstance.get(sign));

        Flow.type(login, "رمز عبور", "secret");
        Flow.tap(login, "ورود به حساب کاربری");

        assertEquals("علی احمدی", UserInstance.get(Flow.next(MainActivity.class)).getUsername());
    }

    @Test
    public void shortNameOrPhoneShowsItsMessageAndSendsNothing() {
        View register = page("ثبت نام");
        // Three letters fall below the four-letter minimum for the name.
        EditText name = Flow.type(register, "نام و نام خانوادگی", "سرا");
        Flow.type(register, "شماره موبایل", "09121234567");
        Flow.tap(register, "ثبت نام");
        assertEquals("حداقل نام و نام خانوادگی 4 حرف میباشد.", String.valueOf(name.getError()));

        Flow.type(register, "نام و نام خانوادگی", "سارا کریمی");
        // Seven digits instead of eleven bring up the phone message.
        EditText phone = Flow.type(register, "شماره موبایل", "0912123");
        Flow.tap(register, "ثبت نام");
        assertEquals("شماره موبایل خود را به صورت 11 رقمی وارد نمایید.", String.valueOf(phone.getError()));

        Flow.settle();
        // No code was generated and the pager stayed on page 0, so neither attempt reached the
        // server.
        assertNull(server.lastCode());
        assertEquals(0, pager().getCurrentItem());
    }

    private ViewPager pager() {
        return (ViewPager) Flow.find(sign.getWindow().getDecorView(), v -> v instanceof ViewPager).get(0);
    }

    /** The page of the sign-in screen whose main button reads this. */
    private View page(String button) {
        View view = Flow.find(sign.getWindow().getDecorView(),
                v -> v instanceof Button && ((Button) v).getText().toString().equals(button)).get(0);
        while (!(view.getParent() instanceof ViewPager)) view = (View) view.getParent();
        return view;
    }
}
