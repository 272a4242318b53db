/*
 * Drives the plugin's device features through the bridge: bar colours, printing, dictation, speech
 * and the home-screen widget. Each test posts a call as the page would, then plays the device's
 * part by hand through Robolectric. That part is a recording print service, a registered
 * recognizer activity and its result, the speech engine's init callback, or a click on the widget.
 * BridgeTest's answer and await pump the main looper until the reply or the awaited event appears.
 */
package app.escrita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NativeJobsTest extends BridgeTest {
  /**
   * Reads the decor view's background as two colour layers, with bottom at index 0 and top at
   * index 1, and reads the inset controller's light-icon flag for each bar.
   */
  private static void assertBars(Window window, int top, int bottom, boolean lightTop, boolean lightBottom) {
    LayerDrawable background = (LayerDrawable) window.getDecorView().getBackground();
    assertEquals(bottom, ((ColorDrawable) background.getDrawable(0)).getColor());
    assertEquals(top, ((ColorDrawable) background.getDrawable(1)).getColor());
    WindowInsetsControllerCompat bars = WindowCompat.getInsetsController(window, window.getDecorView());
    assertEquals(lightTop, bars.isAppearanceLightStatusBars());
    assertEquals(lightBottom, bars.isAppearanceLightNavigationBars());
  }

  @Test
  public void setBarsColoursTheWindowAndEveryNewOne() throws Exception {
    // darkTop true expects light status-bar icons off, and darkBottom false expects light
    // navigation icons on. Each six-digit colour comes back fully opaque, so #102030 is
    // 0xFF102030.
    String options = "{\"top\":\"#102030\",\"bottom\":\"#F0E0D0\",\"darkTop\":true,\"darkBottom\":false}";
    assertEquals("resolved", code(call("setBars", options)));
    assertBars(activity.getWindow(), 0xFF102030, 0xFFF0E0D0, false, true);

    // A fresh activity gets the same bars because MainActivity.onResume calls applyBars, so the
    // colours outlive the window they were set on.
    Activity next = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertBars(next.getWindow(), 0xFF102030, 0xFFF0E0D0, false, true);

    // A two-digit colour cannot be parsed, so the call is rejected.
    assertFalse(call("setBars", "{\"top\":\"#12\"}").getBoolean("success"));
  }

  @Test
  public void printHandsTheNameAndTheSmallestPaperThatFits() throws Exception {
    // A real PrintManager is built through its hidden constructor around a proxy print service and
    // set as the activity's print service. The proxy records the arguments of each print call and
    // returns null to everything.
    List<Object[]> printed = new ArrayList<>();
    Class<?> service = Class.forName("android.print.IPrintManager");
    Object proxy = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service}, (p, method, args) -> {
      if (method.getName().equals("print")) printed.add(args);
      return null;
    });
    Constructor<PrintManager> make = PrintManager.class.getDeclaredConstructor(Context.class, service, int.class, int.class);
    make.setAccessible(true);
    ((ShadowContextImpl) Shadow.extract(activity.getBaseContext()))
      .setSystemService(Context.PRINT_SERVICE, make.newInstance(activity, proxy, 0, 0));

    // Hands back the oldest recorded job, or null so that await keeps pumping the looper.
    Callable<Object[]> nextJob = () -> printed.isEmpty() ? null : printed.remove(0);
    post("print", "{\"name\":\"Carta\",\"widthCm\":15,\"heightCm\":20}");
    Object[] job = await(nextJob);
    // The job's name is the first argument of print and its attributes are the third.
    assertEquals("Carta", job[0]);
    // 15 × 20 cm is 150 × 200 mm. A5 at 148 × 210 mm is too narrow for that, while B5 at 176 × 250
    // mm holds it.
    assertEquals(PrintAttributes.MediaSize.ISO_B5, ((PrintAttributes) job[2]).getMediaSize());

    // Without a height, A4 is expected.
    post("print", "{\"name\":\"Carta\",\"widthCm\":15}");
    job = await(nextJob);
    assertEquals(PrintAttributes.MediaSize.ISO_A4, ((PrintAttributes) job[2]).getMediaSize());
  }

  @Test
  public void dictateGivesTheRecognizersFirstResult() throws Exception {
    // No activity handles ACTION_RECOGNIZE_SPEECH yet, so dictation is rejected.
    assertEquals("UNAVAILABLE", code(call("dictate", "{}")));

    // Registers a recognizer activity so that the package manager resolves the speech intent.
    ResolveInfo recognizer = new ResolveInfo();
    recognizer.activityInfo = new ActivityInfo();
    recognizer.activityInfo.packageName = "app.voz";
    recognizer.activityInfo.name = "app.voz.Ouvir";
    shadowOf(activity.getPackageManager())
      .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);

    String heard = post("dictate", "{\"lang\":\"pt-BR\"}");
    IntentForResult screen = started();
    Intent results = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
      new ArrayList<>(Arrays.asList("bom dia", "bom tia")));
    // Of the recognizer's candidate phrases, only the first is expected back.
    shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, results);
    assertEquals("bom dia", answer(heard).getJSONObject("data").getString("text"));

    // A cancelled recognizer resolves with empty text rather than rejecting.
    String cancelled = post("dictate", "{}");
    shadowOf(activity).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
    assertEquals("", answer(cancelled).getJSONObject("data").getString("text"));
  }

  /** The engine that speak started, once it reports its start with this status. */
  private static TextToSpeech engineStarted(int status) throws Exception {
    // Waits until speak has created its engine, then fires the init callback itself with the
    // chosen status.
    TextToSpeech tts = await(ShadowTextToSpeech::getLastTextToSpeechInstance);
    shadowOf(tts).getOnInitListener().onInit(status);
    return tts;
  }

  @Test
  public void speakWaitsForTheEngineAndEndsWithTheUtterance() throws Exception {
    String spoken = post("speak", "{\"text\":\"Olá\",\"lang\":\"pt-PT\",\"rate\":1.5}");
    TextToSpeech tts = engineStarted(TextToSpeech.SUCCESS);
    assertEquals("resolved", code(answer(spoken)));
    assertEquals("Olá", shadowOf(tts).getLastSpokenText());
    assertEquals(Locale.forLanguageTag("pt-PT"), shadowOf(tts).getCurrentLanguage());
    // The framework stores the speech rate times 100 in mParams, so a rate of 1.5 reads back as
    // 150.
    Bundle params = ReflectionHelpers.getField(tts, "mParams");
    assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));

    assertEquals("resolved", code(call("stopSpeaking", "{}")));
  }

  @Test
  public void speakRejectsWhenTheEngineFails() throws Exception {
    String spoken = post("speak", "{\"text\":\"Olá\"}");
    engineStarted(TextToSpeech.ERROR);
    // An engine that fails to start rejects the pending speak with UNAVAILABLE.
    assertEquals("UNAVAILABLE", code(answer(spoken)));
  }

  @Test
  public void theWidgetOpensANewNote() {
    AppWidgetManager manager = AppWidgetManager.getInstance(activity);
    // Renders the widget's layout through NotaWidget, and its button is expected to show the
    // new-note string.
    int id = shadowOf(manager).createWidget(NotaWidget.class, R.layout.widget_nova_nota);
    View view = shadowOf(manager).getViewFor(id);
    assertEquals(activity.getString(R.string.widget_new_note), ((TextView) view.findViewById(R.id.widget_nova_nota)).getText());

    view.findViewById(R.id.widget_nova_nota).performClick();
    Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(new ComponentName(activity, MainActivity.class), opened.getComponent());
    assertEquals("escrita://nova-nota", opened.getDataString());
    assertNotEquals(0, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
  }
}
