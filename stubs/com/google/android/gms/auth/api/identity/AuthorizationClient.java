// Stand-in for Google sign-in: Google Play services are not on this machine.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/** Grants scopes once the user approved them on the consent screen. */
public final class AuthorizationClient {
  /** The consent screen, and the scopes that it asks for and its answer grants. */
  static final String ACTION_CONSENT = "com.google.android.gms.auth.api.identity.CONSENT";
  static final String EXTRA_SCOPES = "scopes";
  private static final Set<String> GRANTED = Collections.synchronizedSet(new HashSet<>());

  private final Context context;

  AuthorizationClient(Context context) { this.context = context; }

  private static AuthorizationResult withToken() {
    String token = UUID.randomUUID().toString();
    GoogleAuthUtil.TOKENS.add(token);
    return new AuthorizationResult(token, null);
  }

  public Task<AuthorizationResult> authorize(AuthorizationRequest request) {
    ArrayList<String> scopes = new ArrayList<>();
    for (Scope s : request.scopes) scopes.add(s.getScopeUri());
    // In this stub, scopes once approved stay granted for the process and each grant mints a
    // random token locally, whereas Google Play services get tokens from Google.
    if (GRANTED.containsAll(scopes)) return Tasks.forResult(withToken());
    Intent consent = new Intent(ACTION_CONSENT).putStringArrayListExtra(EXTRA_SCOPES, scopes);
    PendingIntent screen = PendingIntent.getActivity(
      context, 0, consent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    return Tasks.forResult(new AuthorizationResult(null, screen));
  }

  public AuthorizationResult getAuthorizationResultFromIntent(Intent data) {
    List<String> scopes = data == null ? null : data.getStringArrayListExtra(EXTRA_SCOPES);
    if (scopes == null || scopes.isEmpty()) throw new IllegalArgumentException("The consent screen granted no scope.");
    GRANTED.addAll(scopes);
    return withToken();
  }
}
