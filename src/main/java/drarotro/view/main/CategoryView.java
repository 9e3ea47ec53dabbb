/*
 * Shows one vertical list of contents inside a swipe-refresh wrapper whose pull gesture is off, so
 * its spinner only marks a load in progress. fetch() asks the oracle for contents with a full
 * filter of content type 3. It copies the parsed array into the list the adaptor already holds and
 * notifies the adaptor. The fetched flag and the spinner state keep repeat calls from starting a
 * second request, and once a result has arrived, later calls do nothing.
 */
package drarotro.view.main;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import drarotro.activity.MainActivity;
import drarotro.adaptor.VerticalAdaptor;
import drarotro.lib.BaseView;
import drarotro.lib.oracle.interfaces.ResultInterface;
import drarotro.lib.params.RelativeParams;
import drarotro.lib.ui.AppSwipeRefresh;
import drarotro.model.Content;
import drarotro.model.Filter;

public class CategoryView extends MainPage {
    
    private boolean fetched;
    private AppSwipeRefresh refresh;
    /**
     * The adaptor keeps this same instance, so results must be copied in with clear and addAll;
     * assigning a new list would leave the adaptor showing the old one.
     */
    private ArrayList<Content> list = new ArrayList<>();
    private VerticalAdaptor adaptor;
    
    public CategoryView(MainActivity context) {
        super(context);
        
        // Created before list() runs, because list() attaches it to the RecyclerView.
        adaptor = new VerticalAdaptor(context, list);
        
        addView(list());
    }
    
    private View list() {
        // Refresh
        refresh = new AppSwipeRefresh(context);
        refresh.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        refresh.setEnabled(false);
        
        // List
        RecyclerView list = new RecyclerView(context);
        list.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setHasFixedSize(true);
        list.setAdapter(adaptor);
        refresh.addView(list);
        
        return refresh;
    }
    
    @Override
    public void fetch() {
        // A request in flight shows the spinner, so isRefreshing also blocks a second call made
        // before the first one returns.
        if(fetched || refresh.isRefreshing()) return;
        
        // Full filter
        Filter filter = Filter.full();
        filter.setContent_type(3);
        context.oracle().getContents(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }
    
            @Override
            public void onPermit(int i) {
            }
    
            @Override
            public void onResult(String result) {
                // Set even when data turns out null, so an empty response still ends any further
                // fetching.
                fetched = true;
                
                Content[] data = BaseView.GSON.fromJson(result, Content.class).getData();
                if(data != null) {
                    list.clear();
                    Collections.addAll(list, data);
                    adaptor.notifyDataSetChanged();
                }
    
                // The spinner stays up for one more second after the result before it is hidden.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false);
                    }
                }, 1000);
            }
    
            @Override
            public void onError(String error) {
                setRefreshing(false);
                
                context.showError(this, error);
            }
    
            @Override
            public void onConnection() {
                setRefreshing(false);
        
                context.showConnection(this);
            }
    
            // Goes through fetch() again, so the fetched and spinner guards still apply to the
            // retry.
            @Override
            public void onRetry() {
                fetch();
            }
        }, filter);
    }
    
    @Override
    public void setRefreshing(boolean refreshing) {
        refresh.setRefreshing(refreshing);
    }
    
}
