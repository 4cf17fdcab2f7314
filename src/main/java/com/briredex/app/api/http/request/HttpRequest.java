package com.briredex.app.api.http.request;

import com.briredex.app.api.http.ApiRequest;

/**
 * HttpRequest extends ApiRequest for generic request tasks.
 */
public final class HttpRequest extends ApiRequest {

}
