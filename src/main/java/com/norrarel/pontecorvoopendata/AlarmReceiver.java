package com.norrarel.pontecorvoopendata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	// Comunica al servizio di controllo che è arrivato il momento di prendere le nuove notifiche 
    	Intent inService = new Intent(context, NotificationService.class);
    	// Each alarm sends a new start request, so the service handles one start per alarm, even
    	// while running.
    	context.startService(inService);
    }
}
