/*
 * Stand-in for com.google.android.libraries.places.internal.zzke, an internal class of the Google
 * Places SDK (not served by any registry here). Its only caller, unnamed.ClientWrapper, keeps a
 * reference to it as the serializer of a client and calls nothing on it.
 */
package com.google.android.libraries.places.internal;

public final class zzke {
}
