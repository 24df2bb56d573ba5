/*
 * Keeps one receiver registered with the stored context while the registered flag is set or the
 * receivers set is non-empty, and unregisters it once both are clear. Callers change that state
 * and then call updateRegistration.
 */
package app.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

import app.events.EventSink;

public abstract class BroadcastRegistrar {
  public final Set receivers = new HashSet<>();
  public RegistrationReceiver receiver = null;
  
  public volatile boolean registered = false;
  public final EventSink listener;
  public final IntentFilter filter;
  public final Context context;
  
  public BroadcastRegistrar(EventSink listener, IntentFilter filter, Context context) {
    this.listener = listener;
    this.filter = filter;

    Context appContext = context.getApplicationContext();
    // When getApplicationContext returns null, the given context is stored instead.
    this.context = (appContext != null) ? appContext : context;
  }
  
  // Keeps the receiver registered only while registration is requested or there are receivers to serve.
  public final void updateRegistration() {
    if ((this.registered || !this.receivers.isEmpty()) && this.receiver == null) {
      this.receiver = new RegistrationReceiver(this);
      this.context.registerReceiver(this.receiver, this.filter);
    } 
    // Clearing the field after unregistering lets a later call register a fresh receiver instead
    // of skipping the first branch.
    if (!this.registered && this.receivers.isEmpty() && this.receiver != null) {
      this.context.unregisterReceiver(this.receiver);
      this.receiver = null;
    } 
  }

  public abstract void onReceive(Context context, Intent intent);
}
