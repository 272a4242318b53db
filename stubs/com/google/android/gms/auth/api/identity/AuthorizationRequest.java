// Stand-in for Google sign-in: Google Play services are not on this machine.
package com.google.android.gms.auth.api.identity;

import com.google.android.gms.common.api.Scope;

import java.util.List;

/** Its own builder. */
public final class AuthorizationRequest {
  List<Scope> scopes;

  public static AuthorizationRequest builder() { return new AuthorizationRequest(); }

  public AuthorizationRequest setRequestedScopes(List<Scope> scopes) { this.scopes = scopes; return this; }

  public AuthorizationRequest build() { return this; }
}
