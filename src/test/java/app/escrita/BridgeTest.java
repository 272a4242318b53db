package app.escrita;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.getcapacitor.MessageHandler;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** Starts the app as Android does and calls the plugin as the page's Capacitor does. */
abstract class BridgeTest {
  private static final String ANSWER = "window.Capacitor.fromNative(";
  MainActivity activity;
  private int calls;
  private final Map<String, JSONObject> answers = new HashMap<>();

  @Before
  public void start() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /** Posts the message that Capacitor's JS sends; gives its callbackId. */
  String post(String method, String options) {
    String id = "c" + ++calls;
    MessageHandler bridge = (MessageHandler) shadowOf(activity.getBridge().getWebView())
      .getJavascriptInterface("androidBridge");
    bridge.postMessage("{\"type\":\"message\",\"callbackId\":\"" + id + "\",\"pluginId\":\"Escrita\","
      + "\"methodName\":\"" + method + "\",\"options\":" + options + "}");
    return id;
  }

  /** The answer to that call, as window.Capacitor.fromNative receives it, waited for with a bound. */
  JSONObject answer(String id) throws Exception {
    ShadowWebView web = shadowOf(activity.getBridge().getWebView());
    ShadowLooper main = shadowOf(Looper.getMainLooper());
    for (int i = 0; i < 2000 && !answers.containsKey(id); i++) {
      if (main.isIdle()) Thread.sleep(5);
      else main.runOneTask();
      String js = web.getLastEvaluatedJavascript();
      if (js != null && js.startsWith(ANSWER)) {
        JSONObject answer = new JSONObject(js.substring(ANSWER.length(), js.length() - 1));
        answers.put(answer.getString("callbackId"), answer);
      }
    }
    if (!answers.containsKey(id)) throw new AssertionError("No answer to " + id);
    return answers.get(id);
  }

  /** Runs the main looper until what gives an answer, with a bound. */
  static <T> T await(Callable<T> what) throws Exception {
    for (int i = 0; i < 2000; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      T found = what.call();
      if (found != null) return found;
      Thread.sleep(5);
    }
    throw new AssertionError("Waited in vain");
  }

  /** The next screen the app started for a result. */
  IntentForResult started() throws Exception {
    return await(() -> shadowOf(activity).getNextStartedActivityForResult());
  }

  JSONObject call(String method, String options) throws Exception {
    return answer(post(method, options));
  }

  /** The code of a rejected call, or "resolved". */
  static String code(JSONObject answer) throws Exception {
    return answer.getBoolean("success") ? "resolved" : answer.getJSONObject("error").optString("code");
  }
}
