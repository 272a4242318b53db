package app.escrita;

import android.content.Intent;
import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

/** A tela do Escrita: o WebView do Capacitor com o plugin nativo na ponte. */
public class MainActivity extends BridgeActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    registerPlugin(EscritaPlugin.class);
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Uma janela nova recebe as cores que a página pediu.
    EscritaPlugin.applyBars(getWindow());
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == EscritaPlugin.REQUEST_AUTH) {
      EscritaPlugin.onAuthResult(this, resultCode, data);
      return;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
}
