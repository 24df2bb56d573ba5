/*
 * A broadcast receiver with no logic of its own: it forwards every broadcast, with its context and
 * intent, to the BroadcastRegistrar it was created for.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The receiver a BroadcastRegistrar registers; it hands each broadcast to the registrar.
 */
public class RegistrationReceiver extends BroadcastReceiver {
    public final BroadcastRegistrar registrar;

    public RegistrationReceiver(BroadcastRegistrar registrar) {
        this.registrar = registrar;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // No filtering happens here; the registrar decides what each intent means.
        registrar.onReceive(context, intent);
    }
}
