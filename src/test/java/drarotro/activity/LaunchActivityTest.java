package drarotro.activity;

import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drarotro.Flow;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Before
    public void setUp() {
        Flow.server();
    }

    @Test
    public void withoutUserOpensSignIn() {
        assertNotNull(Flow.launch(SignActivity.class));
    }
}
