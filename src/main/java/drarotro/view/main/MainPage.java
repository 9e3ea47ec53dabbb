/*
 * Shared base type for the main activity's pages, a BaseView bound to MainActivity.
 */
package drarotro.view.main;

import drarotro.activity.MainActivity;
import drarotro.lib.BaseView;

public abstract class MainPage extends BaseView<MainActivity> {
    
    public MainPage(MainActivity context) {
        super(context);
    }
    
}
