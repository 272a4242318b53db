/*
 * Walks the plugin's Google authorization calls through the bridge as the page would, answering
 * the consent screen by hand.
 */
package app.escrita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Granted scopes are kept for the process, so the cases run in order in one test. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends BridgeTest {
  private static final String INTERACTIVE = "{\"interactive\":true}";

  @Test
  public void driveAccessNeedsTheUsersConsentOnce() throws Exception {
    // With no scope granted yet, a non-interactive call is rejected instead of opening the screen.
    assertEquals("NEEDS_CONSENT", code(call("driveAccess", "{}")));

    String cancelled = post("driveAccess", INTERACTIVE);
    IntentForResult consent = started();
    assertEquals(EscritaPlugin.REQUEST_AUTH, consent.requestCode);
    // Backing out of the consent screen rejects that call with CANCELLED.
    shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
    assertEquals("CANCELLED", code(answer(cancelled)));

    // A second interactive call while a consent screen is open cancels the earlier call, so only
    // the newest call gets the screen's answer.
    String replaced = post("driveAccess", INTERACTIVE);
    started();
    String approved = post("driveAccess", INTERACTIVE);
    assertEquals("CANCELLED", code(answer(replaced)));
    consent = started();
    // Echoing the consent intent's extras returns the scopes it asked for, which
    // getAuthorizationResultFromIntent then grants for the process.
    shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent().putExtras(consent.intent));
    assertFalse(answer(approved).getJSONObject("data").getString("accessToken").isEmpty());

    String token = call("driveAccess", "{}").getJSONObject("data").getString("accessToken");
    assertTrue(GoogleAuthUtil.TOKENS.contains(token));
    // The Drive grant does not cover accountAccess.
    assertEquals("NEEDS_CONSENT", code(call("accountAccess", "{}")));

    assertEquals("resolved", code(call("driveForget", "{\"token\":\"" + token + "\"}")));
    assertFalse(GoogleAuthUtil.TOKENS.contains(token));
  }
}
