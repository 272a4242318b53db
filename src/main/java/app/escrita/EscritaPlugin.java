package app.escrita;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.Gravity;
import android.view.Window;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/** Ponte nativa do Escrita: compras, barras do sistema, conta Google, impressão, ditado e leitura em voz alta. */
@CapacitorPlugin(name = "Escrita")
public class EscritaPlugin extends Plugin {

  // Id do produto do Escrita+ na Google Play.
  private static final String PLUS_PRODUCT = "escrita_plus";

  /**
   * Built once on first use. Every purchase update, from any flow, arrives in onPurchases through
   * the listener set here.
   */
  private BillingClient billing;
  /**
   * Only one purchase call waits at a time. It is cleared before it is answered, so it never gets
   * two answers.
   */
  private PluginCall pendingBuy;

  /** Conecta o Play Billing, se preciso, e então roda ready. */
  private void withBilling(PluginCall call, Runnable ready) {
    if (billing == null) {
      billing = BillingClient.newBuilder(getContext())
        .setListener(this::onPurchases)
        .enablePendingPurchases(
          PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
        )
        .build();
    }
    // Runs right away when already connected. Otherwise it connects first, and if setup fails the
    // call is rejected instead of running ready.
    if (billing.isReady()) {
      ready.run();
      return;
    }
    billing.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult result) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) ready.run();
        else call.reject(result.getDebugMessage(), "UNAVAILABLE");
      }
      @Override
      public void onBillingServiceDisconnected() {
      }
    });
  }

  /** Dá o aval da compra ao Google. */
  private void acknowledge(Purchase purchase) {
    // Purchases that are already acknowledged are skipped, so this is harmless to call again on
    // every query.
    if (purchase.isAcknowledged()) return;
    billing.acknowledgePurchase(
      AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
      r -> {}
    );
  }

  /** Vê se a lista traz o Escrita+ já comprado por esta conta. */
  private static boolean ownsPlus(List<Purchase> purchases) {
    // A null list counts as not owned. Pending purchases don't count either, since only the
    // PURCHASED state is accepted.
    if (purchases == null) return false;
    for (Purchase p : purchases) {
      if (p.getProducts().contains(PLUS_PRODUCT) && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
        return true;
      }
    }
    return false;
  }

  /**
   * Looks up the one-time Escrita+ product and hands its details to then. If the query fails or
   * returns nothing, the call is rejected and then never runs.
   */
  private void queryPlus(PluginCall call, Consumer<ProductDetails> then) {
    QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
      .setProductList(Collections.singletonList(
        QueryProductDetailsParams.Product.newBuilder()
          .setProductId(PLUS_PRODUCT)
          .setProductType(BillingClient.ProductType.INAPP)
          .build()
      ))
      .build();
    billing.queryProductDetailsAsync(params, (result, details) -> {
      List<ProductDetails> list = details.getProductDetailsList();
      if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || list.isEmpty()) {
        call.reject("O Escrita+ não está à venda na Google Play agora.", "UNAVAILABLE");
        return;
      }
      // Only one product is requested, so the first entry is the Escrita+.
      then.accept(list.get(0));
    });
  }

  @PluginMethod
  public void plusOwned(PluginCall call) {
    withBilling(call, () ->
      billing.queryPurchasesAsync(
        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
        (result, purchases) -> {
          // Dá o aval a compras do Escrita+ que ainda não o receberam.
          for (Purchase p : purchases) {
            if (p.getProducts().contains(PLUS_PRODUCT) && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
              acknowledge(p);
            }
          }
          JSObject answer = new JSObject();
          answer.put("owned", ownsPlus(purchases));
          call.resolve(answer);
        }
      )
    );
  }

  @PluginMethod
  public void plusPrice(PluginCall call) {
    withBilling(call, () -> queryPlus(call, d -> {
      JSObject answer = new JSObject();
      ProductDetails.OneTimePurchaseOfferDetails offer = d.getOneTimePurchaseOfferDetails();
      // Without a one-time offer the price comes back as an empty string, not as an error.
      answer.put("price", offer != null ? offer.getFormattedPrice() : "");
      call.resolve(answer);
    }));
  }

  @PluginMethod
  public void plusBuy(PluginCall call) {
    withBilling(call, () -> queryPlus(call, d -> {
      // A resposta chega pelo onPurchases; só um pedido fica pendente por vez.
      if (pendingBuy != null) pendingBuy.reject("Substituído por um novo pedido.", "CANCELLED");
      pendingBuy = call;

      BillingFlowParams flow = BillingFlowParams.newBuilder()
        .setProductDetailsParamsList(Collections.singletonList(
          BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(d).build()
        ))
        .build();
      BillingResult result = billing.launchBillingFlow(getActivity(), flow);
      if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
        // The flow never opened, so no update will come for this call; the slot is freed here.
        pendingBuy = null;
        call.reject(result.getDebugMessage(), "FAILED");
      }
    }));
  }

  private void onPurchases(BillingResult result, List<Purchase> purchases) {
    // The slot is taken and cleared first, so a later update finds nothing to answer.
    PluginCall call = pendingBuy;
    pendingBuy = null;

    int code = result.getResponseCode();
    // Acknowledgement happens even when no call is waiting, for example after a replaced request.
    // PENDING purchases are left alone until they complete.
    if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
      for (Purchase p : purchases) {
        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) acknowledge(p);
      }
    }

    if (call == null) return;

    // The order matters. OK with no owned Escrita+ means a purchase still being processed, so that
    // case is only reached after the owned check.
    if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
      call.reject("Compra cancelada.", "CANCELLED");
    } else if (
      code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
      || (code == BillingClient.BillingResponseCode.OK && ownsPlus(purchases))
    ) {
      // Já tinha, ou acabou de comprar: em qualquer um dos dois o Escrita+ fica liberado.
      JSObject answer = new JSObject();
      answer.put("owned", true);
      call.resolve(answer);
    } else if (code == BillingClient.BillingResponseCode.OK) {
      // Concluído sem o produto comprado: o pagamento segue pendente.
      call.reject("Pagamento pendente: o Escrita+ libera quando o Google confirmar.", "PENDING");
    } else {
      call.reject(result.getDebugMessage(), "FAILED");
    }
  }

  // Cores pedidas pelo app para as barras do sistema e se elas têm aparência clara.
  // Null enquanto o app ainda não mandou nenhuma cor.
  static Integer topColor = null;
  /**
   * Both colors must be set before anything is drawn; applyBars does nothing while either one is
   * null.
   */
  static Integer bottomColor = null;
  static boolean lightTop = true;    // barra clara: ícones ESCUROS
  static boolean lightBottom = true;

  // O que já foi aplicado, para não refazer.
  private static Boolean appliedLightTop;
  /**
   * Null means nothing applied yet, so the first applyBars always sets both appearances.
   */
  private static Boolean appliedLightBottom;

  // Fundo da janela em duas cores: a de baixo enche tudo e a de cima cobre a metade
  // superior da tela. Criado uma vez; depois só trocam as cores.
  private static LayerDrawable barsBackground;
  private static ColorDrawable barsTop;
  private static ColorDrawable barsBottom;

  static void applyBars(Window window) {
    if (topColor == null || bottomColor == null) return;

    // A new window, without our background yet, has neither appearance applied.
    boolean ourWindow = barsBackground != null && window.getDecorView().getBackground() == barsBackground;
    if (!ourWindow) {
      appliedLightTop = null;
      appliedLightBottom = null;
    }
    WindowInsetsControllerCompat controller =
      WindowCompat.getInsetsController(window, window.getDecorView());
    // A light bar gets dark icons, so setBars flips the dark flags it receives from the app.
    if (!Boolean.valueOf(lightTop).equals(appliedLightTop)) controller.setAppearanceLightStatusBars(lightTop);
    if (!Boolean.valueOf(lightBottom).equals(appliedLightBottom)) controller.setAppearanceLightNavigationBars(lightBottom);
    appliedLightTop = lightTop;
    appliedLightBottom = lightBottom;

    // The same drawable object is reused only while it is still the decor background. A new or
    // reset window gets a fresh one below.
    if (ourWindow) {
      // Fundo já montado: só troca as cores que mudaram.
      if (barsTop.getColor() != topColor) barsTop.setColor(topColor);
      if (barsBottom.getColor() != bottomColor) barsBottom.setColor(bottomColor);
      return;
    }

    // The top layer covers half the screen height, for example 1200 of 2400 px, so the status bar
    // sits on topColor and the navigation bar on bottomColor. It is never less than 1 px.
    int barHeight = window.getDecorView().getResources().getDisplayMetrics().heightPixels / 2;
    barsBottom = new ColorDrawable(bottomColor);
    barsTop = new ColorDrawable(topColor);
    barsBackground = new LayerDrawable(new Drawable[] { barsBottom, barsTop });
    // Layer 1 is barsTop; layer 0, barsBottom, fills the whole view.
    barsBackground.setLayerGravity(1, Gravity.TOP | Gravity.FILL_HORIZONTAL);
    barsBackground.setLayerHeight(1, Math.max(1, barHeight));
    window.getDecorView().setBackground(barsBackground);
  }

  @PluginMethod
  public void setBars(PluginCall call) {
    final String top = call.getString("top", "#F5F1E8");
    // With no bottom color given, both bars take the top color.
    final String bottom = call.getString("bottom", top);
    final boolean darkTop = Boolean.TRUE.equals(call.getBoolean("darkTop", false));
    final boolean darkBottom = Boolean.TRUE.equals(call.getBoolean("darkBottom", false));

    getActivity().runOnUiThread(() -> {
      try {
        // Parsing happens here, so a malformed color such as "#12" rejects the call.
        topColor = Color.parseColor(top);
        bottomColor = Color.parseColor(bottom);
        lightTop = !darkTop;
        lightBottom = !darkBottom;
        applyBars(getActivity().getWindow());
        call.resolve();
      } catch (IllegalArgumentException e) {
        call.reject("Cor inválida");
      }
    });
  }

  // ===== Conta Google =====
  // O aparelho pede a autorização ao Google e entrega o token de acesso ao WebView.
  private static final String DRIVE_SCOPE = "https://www.googleapis.com/auth/drive";
  /**
   * Request code of the consent screen; the result has to come back to onAuthResult under this
   * code.
   */
  static final int REQUEST_AUTH = 7301;
  /**
   * Static so that the static onAuthResult can answer it. Only one consent screen is tracked at a
   * time.
   */
  private static PluginCall pendingAuth = null;

  /** Pede o Drive e entrega o token de acesso ao WebView. */
  @PluginMethod
  public void driveAccess(PluginCall call) {
    authorize(call, Collections.singletonList(new Scope(DRIVE_SCOPE)));
  }

  /** Pede a identidade (openid, e-mail, perfil) e a pasta de dados do app no Drive. */
  @PluginMethod
  public void accountAccess(PluginCall call) {
    authorize(call, Arrays.asList(
      new Scope("openid"),
      new Scope("email"),
      new Scope("profile"),
      new Scope("https://www.googleapis.com/auth/drive.appdata")
    ));
  }

  /** Nada a desfazer no aparelho: só responde. */
  @PluginMethod
  public void accountForget(PluginCall call) {
    call.resolve();
  }

  private void authorize(PluginCall call, List<Scope> scopes) {
    // Defaults to silent. Without interactive: true, an account that still needs consent is
    // rejected with NEEDS_CONSENT and no screen opens.
    boolean interactive = Boolean.TRUE.equals(call.getBoolean("interactive", false));

    Activity activity = getActivity();
    AuthorizationRequest request = AuthorizationRequest.builder()
      .setRequestedScopes(scopes)
      .build();

    Identity.getAuthorizationClient(activity)
      .authorize(request)
      .addOnSuccessListener(result -> {
        if (!result.hasResolution()) {
          // Já autorizado: entrega o token.
          resolveToken(call, result);
          return;
        }
        if (!interactive) {
          // Sem pedido do usuário: não abre a tela de consentimento.
          call.reject("A conta Google precisa ser confirmada.", "NEEDS_CONSENT");
          return;
        }
        // Pedido do usuário: abre a tela de consentimento.
        PendingIntent intent = result.getPendingIntent();
        if (intent == null) {
          call.reject("Não foi possível abrir o login do Google.", "FAILED");
          return;
        }
        try {
          // A newer request replaces the waiting one, which gets CANCELLED.
          if (pendingAuth != null) {
            pendingAuth.reject("Substituído por um novo pedido.", "CANCELLED");
          }
          pendingAuth = call;
          activity.startIntentSenderForResult(intent.getIntentSender(), REQUEST_AUTH, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
          // The screen never opened, so nothing will come back for this call.
          pendingAuth = null;
          call.reject("Não foi possível abrir o login do Google.", "FAILED", e);
        }
      })
      .addOnFailureListener(e -> call.reject(String.valueOf(e.getMessage()), "FAILED", e));
  }

  /** Apaga do cache do aparelho o token informado. */
  @PluginMethod
  public void driveForget(PluginCall call) {
    String token = call.getString("token", "");
    Context context = getContext().getApplicationContext();
    // GoogleAuthUtil.clearToken blocks, so it runs off the main thread. Failures are ignored and
    // the call always resolves.
    new Thread(() -> {
      try {
        GoogleAuthUtil.clearToken(context, token);
      } catch (Exception ignored) {
      }
      call.resolve();
    }).start();
  }

  /** Recebe o retorno da tela de consentimento aberta por authorize. */
  static void onAuthResult(Activity activity, int resultCode, Intent data) {
    PluginCall call = pendingAuth;
    pendingAuth = null;
    // With no pending call, for example after a replacement, the result is dropped.
    if (call == null) return;

    if (resultCode != Activity.RESULT_OK) {
      call.reject("Login cancelado.", "CANCELLED");
      return;
    }
    try {
      AuthorizationResult result =
        Identity.getAuthorizationClient(activity).getAuthorizationResultFromIntent(data);
      resolveToken(call, result);
    } catch (Exception e) {
      call.reject(String.valueOf(e.getMessage()), "FAILED", e);
    }
  }

  private static void resolveToken(PluginCall call, AuthorizationResult result) {
    String token = result.getAccessToken();
    // Authorization can succeed without an access token; the page only ever receives a non-null
    // token.
    if (token == null) {
      call.reject("O Google não entregou o acesso ao Drive.", "FAILED");
      return;
    }
    JSObject answer = new JSObject();
    answer.put("accessToken", token);
    call.resolve(answer);
  }

  @PluginMethod
  public void print(PluginCall call) {
    final String name = call.getString("name", "Escrita");
    // Tamanho real do texto, em centímetros: com as medidas, a impressão sai no
    // papel que cabe o texto, em vez de A4.
    final Double widthCm = call.getDouble("widthCm");
    final Double heightCm = call.getDouble("heightCm");
    getActivity().runOnUiThread(() -> {
      try {
        WebView webView = getBridge().getWebView();
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
        // The wrapper resolves the call only when the system finishes with the document, not when
        // the dialog opens.
        PrintDocumentAdapter adapter = new FinishingAdapter(webView.createPrintDocumentAdapter(name), call);
        // Both measures are needed; with only one, A4 is used.
        PrintAttributes.MediaSize paper = widthCm != null && heightCm != null
          ? paperFor(widthCm, heightCm)
          : PrintAttributes.MediaSize.ISO_A4;
        PrintAttributes attributes = new PrintAttributes.Builder()
          .setMediaSize(paper)
          .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
          .build();
        printManager.print(name, adapter, attributes);
      } catch (Exception e) {
        call.reject("Não foi possível abrir a impressão.", e);
      }
    });
  }

  /** O primeiro papel ISO da lista em que o texto cabe; se nenhum couber, A3. */
  private static PrintAttributes.MediaSize paperFor(double widthCm, double heightCm) {
    PrintAttributes.MediaSize[] papers = {
      PrintAttributes.MediaSize.ISO_A6, PrintAttributes.MediaSize.ISO_B6,
      PrintAttributes.MediaSize.ISO_A5, PrintAttributes.MediaSize.ISO_B5,
      PrintAttributes.MediaSize.ISO_A4, PrintAttributes.MediaSize.ISO_B4,
      PrintAttributes.MediaSize.ISO_A3,
    };
    // Centímetros em milésimos de polegada, com uma pequena folga.
    int width = (int) Math.round(widthCm / 2.54 * 1000) - 5;
    int height = (int) Math.round(heightCm / 2.54 * 1000) - 5;
    // The list goes from smallest to largest, so the first match is the smallest sheet that fits.
    for (PrintAttributes.MediaSize paper : papers) {
      if (paper.getWidthMils() >= width && paper.getHeightMils() >= height) return paper;
    }
    return PrintAttributes.MediaSize.ISO_A3;
  }

  /* ============ Ditado por voz ============
     Usa o reconhecedor de fala do sistema. */

  @PluginMethod
  public void dictate(PluginCall call) {
    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, call.getString("lang", "pt-BR"));
    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, call.getString("prompt", ""));
    // Without a speech recognizer on the device, starting the intent would fail, so the call is
    // rejected first.
    if (intent.resolveActivity(getContext().getPackageManager()) == null) {
      call.reject("O ditado não está disponível neste aparelho.", "UNAVAILABLE");
      return;
    }
    startActivityForResult(call, intent, "dictationResult");
  }

  @ActivityCallback
  private void dictationResult(PluginCall call, ActivityResult result) {
    if (call == null) return;
    JSObject answer = new JSObject();
    String text = "";
    // Cancelling or hearing nothing resolves with an empty text instead of rejecting.
    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
      ArrayList<String> found = result.getData()
        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
      // The first result is the recognizer's best guess.
      if (found != null && !found.isEmpty()) text = found.get(0);
    }
    answer.put("text", text);
    call.resolve(answer);
  }

  /* ============ Leitura em voz alta ============
     Usa o motor de texto para fala do aparelho. Cada fala nova substitui
     a anterior (QUEUE_FLUSH). */

  private TextToSpeech tts;
  private boolean ttsReady = false;
  // Cada fala nasce com um id, e é esse id que o progresso devolve quando acaba.
  // Thread-safe: the plugin thread adds calls while the engine's callback thread removes them.
  private final Map<String, PluginCall> speaking = new ConcurrentHashMap<>();
  // Pedidos que chegaram antes do motor ficar de pé.
  private final List<Runnable> waitingForTts = new ArrayList<>();

  private void withTts(Runnable then) {
    // Speak calls arrive on the plugin thread and the init callback runs on the main thread. Both
    // hold this lock, so a call is either queued before the callback drains the queue or finds the
    // engine ready.
    synchronized (waitingForTts) {
      if (tts != null && ttsReady) {
        then.run();
        return;
      }
      // Calls that arrive during startup wait here; the init callback runs them in order.
      waitingForTts.add(then);
      if (tts != null) return; // já subindo: o retorno de lá descarrega a fila
      tts = new TextToSpeech(getContext(), status -> {
        synchronized (waitingForTts) {
          // If startup fails, queued calls still run, and each one sees ttsReady false and rejects.
          ttsReady = (status == TextToSpeech.SUCCESS);
          if (ttsReady) {
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
              @Override
              public void onStart(String id) {}

              @Override
              public void onDone(String id) {
                PluginCall call = speaking.remove(id);
                if (call != null) call.resolve();
              }

              @Override
              public void onError(String id) {
                PluginCall call = speaking.remove(id);
                if (call != null) call.reject("Não foi possível ler este trecho.", "ERROR");
              }

              @Override
              public void onStop(String id, boolean interrupted) {
                // QUEUE_FLUSH and stopSpeaking interrupt the current utterance. Its call resolves with
                // stopped: true instead of hanging.
                PluginCall call = speaking.remove(id);
                if (call != null) {
                  JSObject answer = new JSObject();
                  answer.put("stopped", true);
                  call.resolve(answer);
                }
              }
            });
          }
          // Copia a fila e a esvazia antes de rodar os pedidos.
          List<Runnable> queued = new ArrayList<>(waitingForTts);
          waitingForTts.clear();
          for (Runnable r : queued) r.run();
        }
      });
    }
  }

  @PluginMethod
  public void speak(PluginCall call) {
    final String text = call.getString("text", "");
    final String lang = call.getString("lang", "pt-BR");
    // The default rate of 1.0 is normal speed.
    final Double rate = call.getDouble("rate", 1.0);
    withTts(() -> {
      if (!ttsReady) {
        call.reject("A leitura em voz alta não está disponível neste aparelho.", "UNAVAILABLE");
        return;
      }
      tts.setLanguage(Locale.forLanguageTag(lang));
      tts.setSpeechRate(rate == null ? 1.0f : rate.floatValue());
      // A fresh id per utterance keeps each call tied to its own end, even when a newer one cuts
      // it off.
      String id = UUID.randomUUID().toString();
      speaking.put(id, call);
      tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, id);
    });
  }

  @PluginMethod
  public void stopSpeaking(PluginCall call) {
    // The reading call resolves through onStop. This call answers right away, even when nothing is
    // speaking.
    if (tts != null) tts.stop();
    call.resolve();
  }

  @Override
  protected void handleOnDestroy() {
    if (tts != null) tts.shutdown();
    // Cleared so that the next withTts builds a new engine instead of using a shut-down one.
    tts = null;
    ttsReady = false;
    super.handleOnDestroy();
  }

  /** Resolve a impressão quando o Android termina com o documento,
   *  para o leitor saber que acabou. */
  private static class FinishingAdapter extends PrintDocumentAdapter {
    private final PrintDocumentAdapter inner;
    private final PluginCall call;

    FinishingAdapter(PrintDocumentAdapter inner, PluginCall call) {
      this.inner = inner;
      this.call = call;
    }

    @Override public void onStart() { inner.onStart(); }

    @Override public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                                   CancellationSignal cancel, LayoutResultCallback callback, Bundle extras) {
      inner.onLayout(oldAttributes, newAttributes, cancel, callback, extras);
    }

    @Override public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                                  CancellationSignal cancel, WriteResultCallback callback) {
      inner.onWrite(pages, destination, cancel, callback);
    }

    @Override public void onFinish() {
      inner.onFinish();
      // onFinish also runs when the user cancels the dialog, so resolve means it ended, not that
      // it printed.
      call.resolve();
    }
  }
}
