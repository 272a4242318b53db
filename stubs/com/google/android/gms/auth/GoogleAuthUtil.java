// Stand-in for Google sign-in: Google Play services are not on this machine.
package com.google.android.gms.auth;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class GoogleAuthUtil {
  private GoogleAuthUtil() {}

  /** The process's cache of the access tokens handed out. */
  public static final Set<String> TOKENS = Collections.synchronizedSet(new HashSet<>());

  /** Takes the token out of the cache. */
  public static void clearToken(Context context, String token) {
    TOKENS.remove(token);
  }
}
