// Stand-in for Google sign-in: Google Play services are not on this machine.
package com.google.android.gms.common.api;

public final class Scope {
  private final String scopeUri;

  public Scope(String scopeUri) { this.scopeUri = scopeUri; }

  public String getScopeUri() { return scopeUri; }
}
