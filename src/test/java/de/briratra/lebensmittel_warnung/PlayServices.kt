package de.briratra.lebensmittel_warnung

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Test stand-in of the availability check: Play services are present. */
@Implements(GoogleApiAvailabilityLight::class)
class ShadowPlayServices {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
}

/** Test stand-in of FCM's topic and token calls, which records the topic calls. */
@Implements(FirebaseMessaging::class)
class ShadowTopics {
    @Implementation
    fun subscribeToTopic(topic: String): Task<Void> = Tasks.forResult<Void>(null).also { calls += "+$topic" }

    @Implementation
    fun unsubscribeFromTopic(topic: String): Task<Void> = Tasks.forResult<Void>(null).also { calls += "-$topic" }

    @Implementation
    fun getToken(): Task<String> = Tasks.forResult("fcm-token")

    companion object {
        val calls = mutableListOf<String>()
    }
}
