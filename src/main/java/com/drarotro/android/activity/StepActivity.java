/*
 * Shows the detail screen for one Step, the one picked elsewhere and stored in the AppInstance
 * singleton. The activity closes at once if no step is stored. Otherwise it builds a StepView,
 * asks the oracle for the step's data and passes the raw result string to StepView.fetch. A local
 * "UPDATED" broadcast starts the fetch again. The refresh indicator on StepView also serves as the
 * in-flight flag that stops requests from overlapping.
 */
package com.drarotro.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.drarotro.android.instance.AppInstance;
import com.drarotro.android.lib.BaseActivity;
import com.drarotro.android.lib.oracle.ResultInterface;
import com.drarotro.android.model.Step;
import com.drarotro.android.view.StepView;

public class StepActivity extends BaseActivity {
    private StepView stepView;

    public Step step;

    @Override
    public void onCreate() {
        setFullScreenStatus();
        setStatusColor(Color.TRANSPARENT);
        // The step comes from the shared singleton instead of the Intent, so it must be set before
        // this activity starts, as HorizontalAdaptor does.
        step = AppInstance.getInstance().getStep();

        if (step == null) {
            finish();
        } else {
            // sendRequest dereferences stepView, which only createViewObject assigns, so the view
            // has to exist before the first request.
            setContentView();
            sendRequest();
            // Registration happens only in the branch that keeps the activity open; the receiver
            // field is already non-null here because field initializers run at construction.
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("UPDATED"));
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public View createViewObject() {
        stepView = new StepView(this);
        return stepView;
    }

    public void sendRequest() {
        // Once onBefore has turned the indicator on, any later call from a broadcast or retry is
        // ignored until a result, error or connection callback turns it off.
        if (!stepView.refresh.isRefreshing()) {
            // The request sends a fresh Step carrying only the id, not the stored object.
            Step step = new Step();
            step.setStep_id(this.step.getStep_id());
            oracle().getStep(new ResultInterface() {
                @Override
                public void onBefore() {
                    stepView.refresh.setRefreshing(true);
                }

                @Override
                public void onResult(String result) {
                    hideSnack();
                    stepView.fetch(result);

                    // The spinner stays visible for 1000 ms after a successful result.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stepView.refresh.setRefreshing(false);
                        }
                    }, 1000);
                }

                @Override
                public void onError(String result) {
                    stepView.refresh.setRefreshing(false);
                    // Here this refers to the anonymous ResultInterface, not the activity.
                    showErrorSnack(this, result);
                }

                @Override
                public void onConnection() {
                    stepView.refresh.setRefreshing(false);
                    showConnectionSnack(this);
                }

                @Override
                public void onRetry() {
                    sendRequest();
                }
            }, step);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendRequest();
        }
    };
}
