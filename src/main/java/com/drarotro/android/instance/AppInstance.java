/*
 * Acts as a process-wide holder for state that screens hand to each other: the handshake, session,
 * selected category and step, the selected collection and the collection list, the category list,
 * the list type, and two untyped objects for playback and purchase. Setters store the references
 * exactly as given and getters return them. Null is accepted everywhere, and the last value set is
 * what the next reader gets. The two findCollection methods tag Session objects with a new
 * Collection carrying only the top category name and id of a matching collection. The first
 * matches by session id among a collection's free videos. The second matches by the session's
 * category id among a collection's categories.
 */
package com.drarotro.android.instance;

import com.drarotro.android.activity.DataListActivity;
import com.drarotro.android.model.Category;
import com.drarotro.android.model.Collection;
import com.drarotro.android.model.Handshake;
import com.drarotro.android.model.Session;
import com.drarotro.android.model.Step;

import java.util.ArrayList;

public class AppInstance {

    /**
     * Created eagerly. The private constructor keeps this the only instance.
     */
    private static final AppInstance instance = new AppInstance();

    public ArrayList<Category> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(ArrayList<Category> categoryList) {
        this.categoryList = categoryList;
    }

    private ArrayList<Category> categoryList;

    /**
     * Untyped, so readers must cast to whatever type the writer stored.
     */
    public Object getPlayObject() {
        return playObject;
    }

    public void setPlayObject(Object playObject) {
        this.playObject = playObject;
    }

    /**
     * Holds any object, with no type enforced here.
     */
    private Object playObject;

    public static AppInstance getInstance() {
        return instance;
    }

    private AppInstance() {
    }

    public Handshake getHandshake() {
        return handshake;
    }

    public void setHandshake(Handshake handshake) {
        this.handshake = handshake;
    }

    private Handshake handshake;

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    private Category category;

    public Step getStep() {
        return step;
    }

    public void setStep(Step step) {
        this.step = step;
    }

    private Step step;

    public void setSession(Session session) {
        this.session = session;
    }

    private Session session;

    public Session getSession() {
        return session;
    }

    public void setPurchaseObject(Object purchaseObject) {
        this.purchaseObject = purchaseObject;
    }

    /**
     * Untyped like playObject; callers decide what it holds.
     */
    private Object purchaseObject;

    public Object getPurchaseObject() {
        return purchaseObject;
    }

    public DataListActivity.Type getType() {
        return type;
    }

    public void setType(DataListActivity.Type type) {
        this.type = type;
    }

    private DataListActivity.Type type;

    public void setCollection(Collection collection) {
        this.collection = collection;
    }

    public Collection getCollection() {
        return collection;
    }

    private Collection collection;

    public ArrayList<Collection> getCollections() {
        return collections;
    }

    public void setCollections(ArrayList<Collection> collections) {
        this.collections = collections;
    }

    private ArrayList<Collection> collections;

    /**
     * Tags each session in stepArray whose id appears among any stored collection's free videos.
     * It does nothing when the stored collections list is null, and skips a collection when
     * stepArray or its free videos are null. Example: if collections A and B both list session "7"
     * as free, that session ends up tagged with B, because later matches overwrite earlier ones.
     */
    public void findCollection(ArrayList<Session> stepArray) {
        if (collections != null) {
            for (Collection collection : collections) {
                if (stepArray != null && collection.getFree_videos() != null) {
                    for (Session pre : stepArray) {
                        for (Session next : collection.getFree_videos()) {
                            // Entries that are null or have a null session id never match.
                            if (pre != null && pre.getSession_id() != null &&
                                    next != null && next.getSession_id() != null &&
                                    pre.getSession_id() != null && pre.getSession_id().equals(next.getSession_id())) {
                                // A fresh Collection is built rather than pointing at the matched
                                // one, so the tag holds only the top category name and id.
                                Collection collection_object = new Collection();
                                collection_object.setTop_category_name(collection.getTop_category_name());
                                collection_object.setTop_category_id(collection.getTop_category_id());
                                pre.setCollection_object(collection_object);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Tags the single session with every collection in playCollections whose categories contain
     * the session's category id, so the last match in list order wins. It leaves the session
     * unchanged for a null or empty list, a null session, or a session without an id or a category
     * id.
     */
    public void findCollection(Session session, ArrayList<Collection> playCollections) {
        if (playCollections != null && playCollections.size() != 0) {
            for (Collection collection : playCollections) {
                if (session != null && session.getSession_id() != null &&
                        collection.getCategories() != null &&
                        session.getCategory_object() != null &&
                        session.getCategory_object().getCategory_id() != null) {
                    for (Category category : collection.getCategories()) {
                        // Null categories and categories with a null id are skipped.
                        if (category != null && category.getCategory_id() != null &&
                                session.getCategory_object().getCategory_id().equals(category.getCategory_id())) {
                            Collection collection_object = new Collection();
                            collection_object.setTop_category_name(collection.getTop_category_name());
                            collection_object.setTop_category_id(collection.getTop_category_id());
                            session.setCollection_object(collection_object);
                        }
                    }
                }
            }
        }
    }


}
