/*
 * Shows one category taken from AppInstance and loads four kinds of data for it through oracle():
 * the category itself, its comments, type-2 related contents and its type-1 child contents. Each
 * request method builds its own request object or filter and an anonymous ResultInterface.
 * onBefore turns the view's refresh indicator on; onResult parses the JSON with GSON and hands the
 * data to a CategoryView.fetch overload; errors and lost connection turn the indicator off at
 * once. The category field is shared state: its content_id scopes the comment and child-content
 * requests, and sendRequest replaces it with the server's copy. The screen closes itself when no
 * category was set before it opened.
 */
package drarotro.activity;

import android.graphics.Color;
import android.view.View;

import drarotro.instance.AppInstance;
import drarotro.lib.BaseActivity;
import drarotro.lib.oracle.interfaces.ResultInterface;
import drarotro.model.Comment;
import drarotro.model.Content;
import drarotro.model.ContentItem;
import drarotro.model.Filter;
import drarotro.view.CategoryView;

public class CategoryActivity extends BaseActivity {

    /**
     * Passed unchanged as the comment offset, paired with a 15-item limit; nothing in this class
     * changes it.
     */
    public int commentPage;
    public Content category;
    public CategoryView categoryView;

    @Override
    public void onCreate() {
        category = AppInstance.getInstance().getContent();
        // Without a category the request methods would have no content_id to send, so the screen
        // closes before any view is set.
        if (category == null) {
            finish();
            return;
        }

        setFullScreenStatus();
        setStatusColor(Color.TRANSPARENT);
        setContentView();
    }

    @Override
    public View createViewObject() {
        categoryView = new CategoryView(this);
        return categoryView;
    }

    //Reset and reload when the user has changed
    @Override
    public void updateUser() {
        super.updateUser();
        // The guard matters when onCreate returned early for a missing category: no view exists
        // then, and sendRequest would touch both categoryView and category.
        if (categoryView != null) {
            categoryView.reset();
            sendRequest();
        }
    }

    @Override
    public void updateList() {
        super.updateList();
        if (categoryView != null) {
            categoryView.fetchMedia();
        }
    }

    //Refresh the data
    public void sendRequest() {
        // Only the id is copied into the request object; the response, not the cached category,
        // becomes the new value of category.
        Content content = new Content();
        content.setContent_id(category.getContent_id());
        oracle().getContent(new ResultInterface() {

            @Override
            public void onBefore() {
                categoryView.setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                hideSnack();
                // The parsed item's data replaces the shared category before fetch() runs, so the
                // view is refreshed only after the new value is in place.
                category = GSON.fromJson(response, ContentItem.class).getData();
                categoryView.fetch();
                // The indicator stays on for a further 1000 ms after the data is shown, whereas
                // the error and connection paths below clear it at once.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        categoryView.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String errorResult) {
                // Here this is the anonymous listener, not the activity, so the helper receives
                // the object whose onRetry repeats this same request.
                showErrorSnack(this, errorResult);
                categoryView.setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                categoryView.setRefreshing(false);
            }

            @Override
            public void onPermit(int permission) {
            }

            @Override
            public void onRetry() {
                // A retry builds a fresh request from the current category id rather than reusing
                // the old request object.
                sendRequest();
            }
        }, content);
    }

    public void getComments() {
        // Asks for type-0 comments of this category, 15 at a time from the commentPage offset,
        // with the same refresh handling as sendRequest.
        Filter filter = new Filter();
        filter.setContent_id(category.getContent_id());
        filter.setComment_type(0);
        filter.setOffset_by(commentPage);
        filter.setLimit_by(15);

        oracle().getComments(new ResultInterface() {

            @Override
            public void onBefore() {
                categoryView.setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                hideSnack();
                // The response is parsed as a Comment whose getData() returns the array of Comment
                // items handed to the comments overload of fetch.
                Comment[] comments = GSON.fromJson(response, Comment.class).getData();
                categoryView.fetch(comments);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        categoryView.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String errorResult) {
                showErrorSnack(this, errorResult);
                categoryView.setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                categoryView.setRefreshing(false);
            }

            @Override
            public void onPermit(int permission) {
            }

            @Override
            public void onRetry() {
                getComments();
            }
        }, filter);
    }

    public void getRelated() {
        // No parent is set, so unlike getContents this query is not scoped to the category: type-2
        // contents by priority, descending, with the STATS filter.
        Filter filter = Filter.full();
        filter.setContent_type(2);
        filter.setOrder_by("priority");
        filter.setSort_by("des");
        filter.setFilter_by("STATS");

        oracle().getContents(new ResultInterface() {

            @Override
            public void onBefore() {
                categoryView.setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                hideSnack();
                Content[] contents = GSON.fromJson(response, Content.class).getData();
                // The boolean is what tells the two Content lists apart in the same fetch
                // overload: false here, true in getContents.
                categoryView.fetch(contents, false);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        categoryView.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String errorResult) {
                showErrorSnack(this, errorResult);
                categoryView.setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                categoryView.setRefreshing(false);
            }

            @Override
            public void onPermit(int permission) {
            }

            @Override
            public void onRetry() {
                getRelated();
            }
        }, filter);
    }

    public void getContents() {
        // Type-1 children of this category by priority, ascending, the reverse of the order
        // getRelated asks for.
        Filter filter = Filter.full();
        filter.setContent_type(1);
        filter.setOrder_by("priority");
        filter.setParent_by(category.getContent_id());
        filter.setSort_by("asc");
        filter.setFilter_by("STATS");

        oracle().getContents(new ResultInterface() {

            @Override
            public void onBefore() {
                categoryView.setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                hideSnack();
                Content[] contents = GSON.fromJson(response, Content.class).getData();
                categoryView.fetch(contents, true);

                // Same 1000 ms delayed clear as the other handlers, written as a lambda.
                postDelayed(() -> categoryView.setRefreshing(false), 1000);
            }

            @Override
            public void onError(String errorResult) {
                showErrorSnack(this, errorResult);
                categoryView.setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                categoryView.setRefreshing(false);
            }

            @Override
            public void onPermit(int permission) {
            }

            @Override
            public void onRetry() {
                getContents();
            }
        }, filter);
    }
}
