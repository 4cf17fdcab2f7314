/*
 * Receives an articles request's result as a raw List, or its failure.
 */
package com.briredex.app.api.callbacks;

import java.util.List;

public interface ArticlesCallback {
    void onArticlesRequestComplete(List articles);
    void onArticlesRequestError(Exception error);
}
