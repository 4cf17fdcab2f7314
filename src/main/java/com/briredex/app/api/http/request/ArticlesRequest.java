package com.briredex.app.api.http.request;

import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.callbacks.ArticlesCallback;
import com.briredex.app.api.http.JsonCallback;
import com.briredex.app.api.models.Article;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ArticlesRequest fetches a list of articles from the API.
 */
public final class ArticlesRequest extends BaseRequest implements JsonCallback {

    @Override
    public final void onError(Exception e) {
        // The typed listener is told first, then every registered callback through the base class.
        if (hasListener()) {
            ((ArticlesCallback)listener).onArticlesRequestError(e);
        }

        super.onError(e);
    }

    @Override
    public final void onSuccess(JSONObject json) {
        try {

            List<Article> targets = new ArrayList<>();

            // A missing or non-array "articles" key throws here and is answered as an error below.
            JSONArray jsonArray = json.getJSONArray("articles");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                Article article = new Article(object);
                targets.add(article);
            }

            if (hasListener()) {
                ((ArticlesCallback)listener).onArticlesRequestComplete(targets);
            }

            notifyComplete(targets);
        } catch (Exception e) {
            // Errors while parsing reach the listener and callbacks as an error.
            BriredexApi.Log("Articles Request Load Error: " + e.getMessage());
            onError(e);
        }
    }

}
