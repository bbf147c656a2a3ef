/*
 * Hosts the Unity player, starts the ad SDK with the application context once creation completes,
 * and hands every new intent's extras to Firebase's message forwarding service as a receive
 * action.
 */
package com.braronex.fruitmatch.casual;

import android.content.Intent;
import android.os.Bundle;

import com.beldedor.ads.BeldedorAdsSdk;
import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayerActivity;

public class BraroNexUnityPlayerActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Any player left from earlier is quit and cleared before super.onCreate runs.
		if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }
        super.onCreate(savedInstanceState);
		
		/* Beldedor application level initialization */
        BeldedorAdsSdk.init(this.getApplicationContext());
    }
	
	@Override
    protected void onNewIntent(Intent intent) {
        Intent forwardIntent  = new Intent(this, MessageForwardingService.class);
        forwardIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
        // Copies only the extras, so the service sees the incoming message data under its own
        // action.
        forwardIntent.putExtras(intent);
        startService(forwardIntent);
        
    }
}
