package com.zaldenex.framework11;

import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.News;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.model.dub.SecurityTokenData;
import com.zaldenex.framework11.util.DUBEndpointUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example, run with mvn -B test -Dtest=Example: it plays the host app (Robolectric
 * gives the Context), starts the stand-in server, creates the Backend, fetches a feed and a JSON
 * document over HTTP through ACTION_FETCH, and signs in to the stand-in card service.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // new Backend(context), as an app starts the library
        TestHost.backend();
        String host = TestHost.server().getUrl();

        Response feed = TestHost.fetch(new Request(host + "/feed.rss"));
        News news = News.cast(feed.getPayload());
        System.out.println("Feed: " + news.getTitle());
        for (News.Item item : news.getChildren()) {
            System.out.println("  " + item.getTitle() + " <" + item.getLink() + ">");
        }

        Response doc = TestHost.fetch(new Request(host + "/example.json"));
        System.out.println("JSON: " + ((JsonModel) doc.getPayload()).toJson());

        SecurityTokenData token = DUBEndpointUtil.login(host, Request.PRIORITY_NORM, 10000, "ann.lee", "Harbor-42");
        System.out.println("Signed in: " + token.getChildren()[0].toJson());
    }
}
