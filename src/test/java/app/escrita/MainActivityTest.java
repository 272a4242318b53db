/*
 * Builds the activity as Android would and checks that its Capacitor bridge holds the Escrita
 * plugin and answers a call from the page.
 */
package app.escrita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends BridgeTest {
  @Test
  public void startsWithTheEscritaPluginOnItsBridge() throws Exception {
    assertNotNull(activity.getBridge().getPlugin("Escrita"));
    assertEquals("resolved", code(call("accountForget", "{}")));
  }
}
