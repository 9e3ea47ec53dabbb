/*
 * Loads the list of counters as soon as the screen is created and lets the view report a counter's
 * start time back to the server. sendRequest fills the shared counters array and asks CounterView
 * to draw it. addCounter sends one counter's id and start time, then copies the returned stat onto
 * the matching entry in that array and resets the view's handler. The view is cleared on each of
 * the three exit paths the activity overrides.
 */
package drarotro.activity;

import android.view.View;

import drarotro.lib.BaseActivity;
import drarotro.lib.oracle.interfaces.ResultInterface;
import drarotro.model.Counter;
import drarotro.model.CounterItem;
import drarotro.model.Filter;
import drarotro.view.CounterView;

public class CounterActivity extends BaseActivity {

    /*
    Counters loaded from the server, with their current status
    * */
    public Counter[] counters;

    private CounterView counterView;

    @Override
    public void onCreate() {
        setContentView();
        sendRequest();
    }

    @Override
    public View createViewObject() {
        counterView = new CounterView(this);
        return counterView;
    }

    //Refresh the data
    private void sendRequest() {
        // Filter.full() is sent without any changes, so no paging or ordering is set for counters
        // here.
        oracle().getCounters(new ResultInterface() {

            @Override
            public void onBefore() {
                counterView.setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                // counters stays null until this response arrives; the matching loop in addCounter
                // depends on it being set.
                counters = GSON.fromJson(response, Counter.class).getData();
                counterView.fetch();

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        counterView.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String errorResult) {
                // A failed load uses showError, while a failed addCounter below only shows a
                // snack.
                counterView.setRefreshing(false);
                showError(this, errorResult);
            }

            @Override
            public void onConnection() {
                counterView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onPermit(int permission) {
            }

            @Override
            public void onRetry() {
                sendRequest();
            }
        }, Filter.full());
    }

    @Override
    public void onBackPressed() {
        // clear() runs from back press, finish and onDestroy; these can follow one another on a
        // single exit, so clear may run more than once and has to tolerate that.
        if (counterView != null) {
            counterView.clear();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (counterView != null) {
            counterView.clear();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        if (counterView != null) {
            counterView.clear();
        }
        super.finish();
    }

    public void addCounter(Counter counter, final long millisecond) {
        // Only the id and the start time go to the server, in a fresh Counter, so the displayed
        // entry is not changed before the server answers.
        final Counter counterRequest = new Counter();
        counterRequest.setCounter_id(counter.getCounter_id());
        counterRequest.setRecord_start(millisecond);
        //Send to server
        oracle().addCounter(new ResultInterface() {
            @Override
            public void onBefore() {
            }

            @Override
            public void onResult(String response) {
                hideSnack();

                //Update the status time
                Counter result = GSON.fromJson(response, CounterItem.class).getData();
                // Matches by counter_id and updates only the first match; if none matches, no stat
                // changes but the handler is still reset.
                for (Counter c: counters) {
                    if (c.getCounter_id().equals(result.getCounter_id())) {
                        c.setStat(result.getStat());
                        break;
                    }
                }

                if (counterView != null) {
                    counterView.resetHandler();
                }
            }

            @Override
            public void onError(String errorResult) {
                showErrorSnack(this, errorResult);
            }

            @Override
            public void onConnection() {
                showConnectionSnack(this);
            }

            @Override
            public void onPermit(int permission) {
            }

            @Override
            public void onRetry() {
                // The retry reuses the original millisecond value, so a retried request reports
                // the same start time as the first attempt.
                addCounter(counter, millisecond);
            }
        }, counterRequest);
    }
}
