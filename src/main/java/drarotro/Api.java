/*
 * Declares the server's HTTP endpoints as annotated interface methods. Each method carries a @POST
 * route made by appending a path to ROUTE_BASE, takes a ResultInterface that receives the outcome,
 * and returns a Rest object. Request bodies are model objects marked @JSON, or a map marked
 * @MULTIPART for file upload, and some calls send no body at all.
 */
package drarotro;

import static drarotro.BuildConfig.ROUTE_BASE;

import java.util.HashMap;

import drarotro.lib.oracle.Rest;
import drarotro.lib.oracle.interfaces.ApiAttributes;
import drarotro.lib.oracle.interfaces.ResultInterface;
import drarotro.model.Auth;
import drarotro.model.Comment;
import drarotro.model.Content;
import drarotro.model.Counter;
import drarotro.model.Filter;
import drarotro.model.Payment;
import drarotro.model.User;
import drarotro.model.VoucherItem;

public interface Api extends ApiAttributes {

    /**
     * Each route is ROUTE_BASE plus a controller/action path, here ROUTE_BASE + "counter/set",
     * with the given Counter as the JSON body.
     */
    @POST(ROUTE_BASE + "counter/set")
    Rest addCounter(ResultInterface result, @JSON Counter counter);

    /**
     * No body parameter, so the request carries only the route; getSocials, readAllMessage and
     * getUser work the same way.
     */
    @POST(ROUTE_BASE + "content/getStats")
    Rest getStats(ResultInterface result);

    @POST(ROUTE_BASE + "social/getList")
    Rest getSocials(ResultInterface result);

    @POST(ROUTE_BASE + "setting/getRepo")
    Rest getRepo(ResultInterface result, @JSON Filter filter);

    @POST(ROUTE_BASE + "setting/getInfo")
    Rest getInfo(ResultInterface result, @JSON Filter filter);

    @POST(ROUTE_BASE + "counter/getList")
    Rest getCounters(ResultInterface result, @JSON Filter filter);

    @POST(ROUTE_BASE + "content/getList")
    Rest getContents(ResultInterface result, @JSON Filter filter);

    @POST(ROUTE_BASE + "content/getFavorites")
    Rest getFavorites(ResultInterface result, @JSON Filter filter);

    @POST(ROUTE_BASE + "payment/getTransactions")
    Rest getTransactions(ResultInterface result, @JSON Filter filter);

    @POST(ROUTE_BASE + "content/getOne")
    Rest getContent(ResultInterface result, @JSON Content content);

    /**
     * The method name and route differ here: getPurchasable posts a Content to content/getRoot.
     */
    @POST(ROUTE_BASE + "content/getRoot")
    Rest getPurchasable(ResultInterface result, @JSON Content content);

    @POST(ROUTE_BASE + "content/refundContent")
    Rest refundContent(ResultInterface result, @JSON Content content);

    @POST(ROUTE_BASE + "content/setState")
    Rest setState(ResultInterface result, @JSON Content content);

    @POST(ROUTE_BASE + "comment/getList")
    Rest getComments(ResultInterface result, @JSON Filter filter);

    @POST(ROUTE_BASE + "comment/create")
    Rest addComment(ResultInterface result, @JSON Comment comment);

    /**
     * getSummary reads one comment through comment/getOne, and getPublicSummaries below posts a
     * Filter to comment/getPublicList.
     */
    @POST(ROUTE_BASE + "comment/getOne")
    Rest getSummary(ResultInterface result, @JSON Comment comment);

    @POST(ROUTE_BASE + "comment/getPublicList")
    Rest getPublicSummaries(ResultInterface result, @JSON Filter filter);

    @POST(ROUTE_BASE + "comment/like")
    Rest likeComment(ResultInterface result, @JSON Comment comment);

    @POST(ROUTE_BASE + "banner/getList")
    Rest getBanners(ResultInterface result, @JSON Filter filter);

    @POST(ROUTE_BASE + "voucher/validate")
    Rest validateVoucher(ResultInterface result, @JSON VoucherItem voucher);

    @POST(ROUTE_BASE + "payment/create")
    Rest createPayment(ResultInterface result, @JSON Payment payment);

    @POST(ROUTE_BASE + "message/getAll")
    Rest getInbox(ResultInterface result, @JSON Filter filter);

    /**
     * getRefers posts a Filter to user/getInvitees.
     */
    @POST(ROUTE_BASE + "user/getInvitees")
    Rest getRefers(ResultInterface result, @JSON Filter filter);

    @POST(ROUTE_BASE + "message/readAll")
    Rest readAllMessage(ResultInterface result);

    @POST(ROUTE_BASE + "user/register")
    Rest register(ResultInterface result, @JSON Auth auth);

    @POST(ROUTE_BASE + "user/verify")
    Rest verify(ResultInterface result, @JSON Auth auth);

    @POST(ROUTE_BASE + "user/getProfile")
    Rest getUser(ResultInterface result);

    /**
     * The parameter is named auth but its type is User, and it is sent as the JSON body of the
     * profile edit.
     */
    @POST(ROUTE_BASE + "user/edit")
    Rest setProfile(ResultInterface result, @JSON User auth);

    @POST(ROUTE_BASE + "user/login")
    Rest login(ResultInterface result, @JSON Auth auth);

    @POST(ROUTE_BASE + "file/upload")
    Rest uploadFile(ResultInterface result, @MULTIPART HashMap<String, Object> file);

}
