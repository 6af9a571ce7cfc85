/*
 * Stand-in for Google Play services' Api token: names an API that a GoogleApiClient adds.
 */
package com.google.android.gms.common.api;

public final class Api {
    final String name;

    public Api(String name) {
        this.name = name;
    }
}
