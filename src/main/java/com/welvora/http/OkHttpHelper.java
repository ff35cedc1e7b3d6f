/*
 * Every public method funnels into send, passing a target EventBus and a converter lambda. send
 * may redirect the URL, adds the api key header when one is given, and enqueues the call on one
 * shared client. On OkHttp's callback thread it then applies the converter to the body and posts
 * the result. A failed call is converted and posted just like a reply, and a null bus suppresses
 * posting altogether.
 */
package com.welvora.http;

import com.welvora.event.EventBusHelper;
import com.welvora.model.BBSCommentEvent;
import com.welvora.model.ConfigEvent;
import com.welvora.model.Event;
import com.welvora.model.MagazineEvent;
import com.welvora.model.NewsFinanceEvent;
import com.welvora.model.NewsMentionEvent;
import com.welvora.model.SearchEvent;
import com.welvora.util.ExtraUtil;
import com.welvora.util.KeyUtil;

import java.io.IOException;
import java.util.function.Function;

import de.greenrobot.event.EventBus;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Asynchronous HTTP calls; each reply's body is posted on the bus of its ExtraUtil.EXTRA_EVENT_BUS_* number,
 * in the event type the receiving screen takes ("" when no reply came).
 */
public class OkHttpHelper {

    // The address the code names for its API; the system property "welvora.api" points it elsewhere.
    private static final String API = "https://203.0.113.10";

    /**
     * Every request body is sent with this JSON content type, so params must already be a JSON
     * string.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Shared by every call, so all requests use one connection pool and one dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Position equals the int bus number: 0 is login, 5 agreement, 6 news, 8 BBS, 9 me and 15
     * magazine detail, and both 10 and 11 reach the search bus. Reordering the entries therefore
     * reroutes every numbered call.
     */
    private static final EventBus[] buses = {
            EventBusHelper.EventBusLogin, EventBusHelper.EventBusRegister, EventBusHelper.EventBusRecover,
            EventBusHelper.EventBusMeInfo, EventBusHelper.EventBusMePassword, EventBusHelper.EventBusAgreement,
            EventBusHelper.EventBusNews, EventBusHelper.EventBusMagazine, EventBusHelper.EventBusBBS,
            EventBusHelper.EventBusMe, EventBusHelper.EventBusSearch, EventBusHelper.EventBusSearch, null,
            EventBusHelper.EventBusNewsWeb, EventBusHelper.EventBusNewsDetail, EventBusHelper.EventBusMagazineDetail,
            EventBusHelper.EventBusBBSDetail, EventBusHelper.EventBusMeFeedback};

    public static void httpGet(String url) {
        send(url, null, "GET", null, EventBus.getDefault(), body -> body);
    }

    public static void httpGet(String url, int bus) {
        // The agreement bus gets a bare String, the news bus a ConfigEvent, and any other bus an
        // Event whose status is false.
        send(url, null, "GET", null, bus(bus), body -> bus == ExtraUtil.EXTRA_EVENT_BUS_AGREEMENT ? body : bus == ExtraUtil.EXTRA_EVENT_BUS_NEWS ? new ConfigEvent(body) : new Event(body, false));
    }

    public static void httpGet(String url, String apiKey, int bus) {
        // Only this form wraps the body in a SearchEvent that keeps the bus number as status,
        // which is what tells replies for 10 and 11 apart on the shared search bus; news and me
        // get the raw string.
        send(url, apiKey, "GET", null, bus(bus), body -> bus == ExtraUtil.EXTRA_EVENT_BUS_NEWS || bus == ExtraUtil.EXTRA_EVENT_BUS_ME ? body : new SearchEvent(bus, body));
    }

    public static void httpGet(String url, String apiKey, int bus, boolean status) {
        // The caller's status flag travels in the Event, except on the magazine and BBS buses,
        // which get the raw string.
        send(url, apiKey, "GET", null, bus(bus), body -> bus == ExtraUtil.EXTRA_EVENT_BUS_MAGAZINE || bus == ExtraUtil.EXTRA_EVENT_BUS_BBS ? body : new Event(body, status));
    }

    public static void httpPost(String url, String params, int bus) {
        // Status is always true here, so it does not report HTTP success: a reply with status_code
        // 400 still arrives with status true.
        send(url, null, "POST", params, bus(bus), body -> new Event(body, true));
    }

    public static void httpPost(String url, String apiKey, String params, int bus) {
        send(url, apiKey, "POST", params, bus(bus), body -> body);
    }

    public static void httpPatch(String url, String apiKey, String params, int bus) {
        send(url, apiKey, "PATCH", params, bus(bus), body -> body);
    }

    public static void httpPostToken(String url, String params) throws IOException {
        // Without a bus nothing is posted, so the reply is read and dropped.
        send(url, null, "POST", params, null, null);
    }

    public static void httpGetNewsFinance(String url) {
        send(url, null, "GET", null, EventBusHelper.EventBusNews, NewsFinanceEvent::new);
    }

    public static void httpGetNewsMention(String url, String apiKey) {
        send(url, apiKey, "GET", null, EventBusHelper.EventBusNews, NewsMentionEvent::new);
    }

    public static void httpGetMagazine(String url, String apiKey) {
        send(url, apiKey, "GET", null, EventBusHelper.EventBusMagazine, MagazineEvent::new);
    }

    public static void httpGetMagazineDetail(String url, String apiKey) {
        send(url, apiKey, "GET", null, EventBusHelper.EventBusMagazineContent, MagazineEvent::new);
    }

    public static void httpGetMagazineAd(String url) {
        send(url, null, "GET", null, EventBusHelper.EventBusMagazineDetail, body -> body);
    }

    public static void httpGetBBSComment(String url, String apiKey) {
        send(url, apiKey, "GET", null, EventBusHelper.EventBusBBSDetail, BBSCommentEvent::new);
    }

    private static EventBus bus(int bus) {
        // 100 picks the default bus; any other number indexes buses directly, and one outside 0 to
        // 17 throws ArrayIndexOutOfBoundsException on the caller's thread before any request is
        // built.
        return bus == 100 ? EventBus.getDefault() : buses[bus];
    }

    private static void send(String url, String apiKey, String method, String params, final EventBus bus, final Function<String, Object> event) {
        // The prefix is swapped for the welvora.api property when it is set: with the property set
        // to X, API + "/api/v1/config/" becomes X + "/api/v1/config/". A URL equal to API with no
        // trailing slash stays as it is.
        if (url.startsWith(API + "/")) {
            url = System.getProperty("welvora.api", API) + url.substring(API.length());
        }
        Request.Builder request = new Request.Builder().url(url)
                .method(method, params == null ? null : RequestBody.create(JSON, params));
        if (apiKey != null) {
            request.header(KeyUtil.authorization, apiKey);
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // For example, a login post that cannot connect posts an Event with data "" and
                // status true.
                post("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP status lands here, error codes included; the body is read whole and
                // closed by try-with-resources.
                try (ResponseBody body = response.body()) {
                    post(body.string());
                }
            }

            private void post(String body) {
                // Posting happens on OkHttp's callback thread, so receivers that touch the UI must
                // use onEventMainThread.
                if (bus != null) {
                    bus.post(event.apply(body));
                }
            }
        });
    }
}
