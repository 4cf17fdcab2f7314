package com.briredex.app.api.http;

import java.util.HashMap;
import java.util.Map;

/**
 * StatusCode enum contains status code data for the API.
 */
public enum StatusCode {
    OK(200),
    AuthorizationFailed(401),
    SubscriptionExpired(402),
    InvalidCredentials(403),
    ResourceNotFound(404),
    AuthorizationTimeout(419),
    APIException(500),
    ServiceUnavailable(503),
    RequestTimeout(408);

    final Integer code;

    StatusCode(Integer code) {
        this.code = code;
    }

    /**
     * Filled once when the enum loads, so lookups never rebuild the table; each code maps to
     * exactly one constant.
     */
    private static final Map<Integer, StatusCode> statusByCode = new HashMap<>();
    static {
        for (StatusCode type : StatusCode.values()) {
            StatusCode.statusByCode.put(type.code, type);
        }
    }

    /**
     * Returns a StatusCode object from the given status code number.
     * @param code Integer
     * @return StatusCode
     */
    public static StatusCode fromCode(Integer code) {
        // Returns null for any code not listed here, including null itself, so callers must handle
        // an unknown status.
        return StatusCode.statusByCode.get(code);
    }

}
