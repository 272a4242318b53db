// Stand-in for Google sign-in: Google Play services are not on this machine.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

public final class AuthorizationResult {
  private final String accessToken;
  private final PendingIntent pendingIntent;

  AuthorizationResult(String accessToken, PendingIntent pendingIntent) {
    this.accessToken = accessToken;
    this.pendingIntent = pendingIntent;
  }

  public String getAccessToken() { return accessToken; }

  public boolean hasResolution() { return pendingIntent != null; }

  public PendingIntent getPendingIntent() { return pendingIntent; }
}
