/*
 * Declares an empty final class with only a public no-argument constructor.
 */
package com.briredex.app;

public final class AppRoot
{
    public AppRoot()
    {
    }
}
