/*
 * Bare checked exception; only the default no-argument constructor is available.
 */
package com.briredex.app.api.errors;

public final class ApiException extends Exception {

}
