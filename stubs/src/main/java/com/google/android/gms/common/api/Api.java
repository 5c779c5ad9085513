// Stand-in for Play services' Api token (the Play services app is its host and can't run here).
package com.google.android.gms.common.api;

/** Names an API for GoogleApiClient.Builder.addApi; it carries nothing. */
public final class Api<O> {
}
