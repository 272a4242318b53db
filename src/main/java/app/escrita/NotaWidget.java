package app.escrita;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

/**
 * O widget da tela inicial: um botão que abre uma nota nova no Escrita.
 */
public class NotaWidget extends AppWidgetProvider {
  @Override
  public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
    // Abre o Escrita pelo link escrita://nova-nota.
    Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("escrita://nova-nota"), context, MainActivity.class);
    // It starts from the home screen, outside any activity, so it needs a new task.
    open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Immutable because the link never changes. UPDATE_CURRENT with request code 0 keeps one
    // shared intent for every widget.
    int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    PendingIntent tap = PendingIntent.getActivity(context, 0, open, flags);

    for (int id : ids) {
      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_nova_nota);
      views.setOnClickPendingIntent(R.id.widget_nova_nota, tap);
      manager.updateAppWidget(id, views);
    }
  }
}
