/*
 * Receives an organizations request's result as a raw List, or its failure.
 */
package com.briredex.app.api.callbacks;

import java.util.List;

public interface OrganizationsCallback {
    void onOrganizationsRequestComplete(List organizations);
    void onOrganizationsRequestError(Exception error);
}
