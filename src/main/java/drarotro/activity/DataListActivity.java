/*
 * Shows one paged list whose kind comes from AppInstance as a Type value, and closes itself when
 * no type was set or when CONTENTS has no parent content. sendRequest builds one listener and a
 * 15-item filter offset by page, then picks the oracle() call and filter settings by type. Each
 * response except the first CONTENTS one goes to DataListView.fetch as raw JSON. CONTENTS takes
 * two round trips: the parent's type-2 contents first, kept in packages, then its type-0 contents.
 */
package drarotro.activity;

import android.graphics.Color;
import android.view.View;

import drarotro.instance.AppInstance;
import drarotro.lib.BaseActivity;
import drarotro.lib.oracle.interfaces.ResultInterface;
import drarotro.model.Content;
import drarotro.model.Filter;
import drarotro.view.DataListView;

public class DataListActivity extends BaseActivity {

    public enum Type {FAVORITE, RECENT, CONTENTS, PACKS, SUMMARIES, STATS, TRANSACTIONS, REFER}

    private DataListView dataListView;

    public Type type;
    public Content content;
    /**
     * Offset sent with every filtered request; within this class it is only reset, to 0, when the
     * CONTENTS pack phase ends.
     */
    public int page;

    /**
     * Sent only for TRANSACTIONS; as an Integer field it is null unless something sets it, and is
     * passed as is.
     */
    public Integer paymentType;

    //Package initiation
    private boolean packsInitiated;
    /**
     * Filled from the first CONTENTS response and never passed to the view's fetch; packsInitiated
     * is never reset here, so later requests skip the pack phase.
     */
    public Content[] packages;

    @Override
    public void onCreate() {
        setFullScreenStatus();
        setStatusColor(Color.TRANSPARENT);

        type = AppInstance.getInstance().getType();
        if (type == null) {
            finish();
            return;
        }

        content = AppInstance.getInstance().getContent();
        if (type == Type.CONTENTS && content == null) {
            finish();
            return;
        }

        setContentView();
        sendRequest();
    }

    @Override
    public View createViewObject() {
        dataListView = new DataListView(this);
        return dataListView;
    }

    public void sendRequest() {
        ResultInterface resultListener = new ResultInterface() {

            @Override
            public void onBefore() {
                dataListView.setRefreshing(true);
            }

            @Override
            public void onResult(String response) {

                // First CONTENTS response: store the packs, switch to the second phase and send
                // again instead of showing anything; the refresh indicator stays on because this
                // path returns before the delayed clear.
                if (type == Type.CONTENTS && !packsInitiated) {
                    packages = GSON.fromJson(response, Content.class).getData();
                    packsInitiated = true;
                    page = 0;
                    sendRequest();
                    return;
                }

                // The raw response string goes to the view unparsed, whatever the type.
                dataListView.fetch(response);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dataListView.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String errorResult) {
                showError(this, errorResult);
                dataListView.setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                dataListView.setRefreshing(false);
            }

            @Override
            public void onPermit(int permission) {
            }

            @Override
            public void onRetry() {
                sendRequest();
            }
        };

        // Refined per type below; the filtered types share the 15-item limit and the page offset.
        Filter filter = Filter.full();
        filter.setLimit_by(15);
        filter.setOffset_by(page);

        switch (type) {
            case FAVORITE:
                oracle().getFavorites(resultListener, filter);
                break;
            case RECENT:
                filter.setContent_type(0);
                filter.setOrder_by("create_at");
                filter.setSort_by("des");

                oracle().getContents(resultListener, filter);
                break;
            case CONTENTS:
                // Type 2 on the first pass and type 0 afterwards; both passes use the parent id
                // and descending priority.
                if (!packsInitiated) {
                    filter.setContent_type(2);
                } else {
                    filter.setContent_type(0);
                }

                filter.setParent_by(content.getContent_id());
                filter.setOrder_by("priority");
                filter.setSort_by("des");
                oracle().getContents(resultListener, filter);
                break;
            case PACKS:
                filter.setContent_type(2);
                filter.setOrder_by("priority");
                filter.setSort_by("des");
                oracle().getContents(resultListener, filter);
                break;
            case SUMMARIES:
                filter.setOrder_by("create_at");
                filter.setSort_by("des");
                oracle().getPublicSummaries(resultListener, filter);
                break;
            case STATS:
                // STATS is called without a filter, so page and limit do not apply to it.
                oracle().getStats(resultListener);
                break;
            case TRANSACTIONS:
                filter.setPayment_type(paymentType);
                oracle().getTransactions(resultListener, filter);
                break;
            case REFER:
                oracle().getRefers(resultListener, filter);
                break;
        }
    }
}
