/*
 * Shows the stored user's three counters and lets them be added or reset on the server. onCreate
 * loads the user from UserInstance, finishing when none is stored, and calls update on it before
 * building the view. addCounter and resetDate both send a Counter to the oracle, write the
 * returned timestamp into the matching user counter in milliseconds, restart the view's handler
 * and persist the user. The user kept in memory holds milliseconds while the saved copy holds
 * seconds.
 */
package com.drarotro.android.activity;

import android.view.View;

import com.google.gson.Gson;
import com.drarotro.android.instance.UserInstance;
import com.drarotro.android.lib.BaseActivity;
import com.drarotro.android.lib.oracle.ResultInterface;
import com.drarotro.android.model.Counter;
import com.drarotro.android.model.User;
import com.drarotro.android.view.CounterView;

public class CounterActivity extends BaseActivity {

    public User user;
    private CounterView counterView;

    @Override
    public void onCreate() {
        // Get user
        user = UserInstance.get(this);

        if (user == null) {
            finish();
        } else {
            user.update();

            setContentView();
        }
    }

    @Override
    public View createViewObject() {
        counterView = new CounterView(this);
        return counterView;
    }

    /**
     * clear runs on back press, finish and destroy; a back press normally leads to finish and then
     * onDestroy, so clear must cope with being called several times.
     */
    @Override
    public void onBackPressed() {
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

    /**
     * counter.getNumber picks the slot: 1, 2 and 3 map to counter one, two and three; any other
     * number updates no counter but still resets the handler and saves.
     */
    public void addCounter(final Counter counter) {
        oracle().addCalendar(new ResultInterface() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onResult(String result) {
                hideSnack();
                Counter newCounter = new Gson().fromJson(result, Counter.class);
                switch (counter.getNumber()) {
                    case 1:
                        // The reply's timestamp is scaled to milliseconds, e.g. 1500 becomes
                        // 1500000.0; the cast to double happens before the multiply.
                        user.setCounter_one((double)newCounter.getTimestamp() * 1000);
                        break;

                    case 2:
                        user.setCounter_two((double)newCounter.getTimestamp() * 1000);
                        break;

                    case 3:
                        user.setCounter_three((double)newCounter.getTimestamp() * 1000);
                }
                if (counterView != null) {
                    counterView.resetHandler();
                }

                saveUser();
            }

            @Override
            public void onError(String result) {
                showErrorSnack(this, result);
            }

            @Override
            public void onConnection() {
                showConnectionSnack(this);
            }

            @Override
            public void onRetry() {
                addCounter(counter);
            }
        }, counter);
    }

    public void resetDate(int position) {
        // Only the slot number is sent; the server supplies the new timestamp, which is stored the
        // same way as in addCounter.
        final Counter counter = new Counter();
        counter.setNumber(position);
        oracle().resetCalendar(new ResultInterface() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onResult(String result) {
                hideSnack();
                Counter newCounter = new Gson().fromJson(result, Counter.class);
                newCounter.setTimestamp(newCounter.getTimestamp());
                switch (counter.getNumber()) {
                    case 1:
                        user.setCounter_one((double)newCounter.getTimestamp() * 1000);
                        break;

                    case 2:
                        user.setCounter_two((double)newCounter.getTimestamp() * 1000);
                        break;

                    case 3:
                        user.setCounter_three((double)newCounter.getTimestamp() * 1000);
                        break;
                }
                if (counterView != null) {
                    counterView.resetHandler();
                }

                saveUser();
            }

            @Override
            public void onError(String result) {
                showErrorSnack(this, result);
            }

            @Override
            public void onConnection() {
                showConnectionSnack(this);
            }

            @Override
            public void onRetry() {
                // Retries with a new Counter built from the same slot number.
                resetDate(counter.getNumber());
            }
        }, counter);
    }

    // Stores a copy of the user with counters converted from milliseconds back to seconds
    private void saveUser() {
        // Copies the user through a Gson round trip so dividing by 1000 touches only the copy and
        // the in-memory user keeps milliseconds, e.g. 1500000.0 is saved as 1500.0; null counters
        // stay null.
        User u = new Gson().fromJson(new Gson().toJson(user), User.class);
        if (u.getCounter_one() != null)
            u.setCounter_one(u.getCounter_one() / 1000);
        if (u.getCounter_two() != null)
            u.setCounter_two(u.getCounter_two() / 1000);
        if (u.getCounter_three() != null)
            u.setCounter_three(u.getCounter_three() / 1000);
        UserInstance.set(u, this);
    }
}
