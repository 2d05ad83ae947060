package com.lannoren.vms.push

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.speech.tts.TextToSpeech
import com.lannoren.vms.R

/**
 * Rings an approval alert in the foreground: a beep, then the payload's announcement spoken, three times,
 * until Silence, a decision, or [ApprovalAlert.RING_MILLIS] ends it.
 */
class ApprovalAlertService : Service() {
    private val handler = Handler(Looper.getMainLooper())
    private var player: MediaPlayer? = null
    private var tts: TextToSpeech? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val payload = ApprovalAlertPayload.fromIntent(intent)
        if (intent?.action != ACTION_START || payload == null) {
            stopRinging()
            return START_NOT_STICKY
        }
        stopRinging(keepService = true)
        startForeground(payload.notificationId, ApprovalAlert.build(this, payload))
        ring(payload.announcement, rounds = 3)
        handler.postDelayed({ stopRinging() }, ApprovalAlert.RING_MILLIS)
        return START_NOT_STICKY
    }

    private fun ring(announcement: String, rounds: Int) {
        if (rounds == 0) return
        val next = { speak(announcement) { handler.post { ring(announcement, rounds - 1) } } }
        player = runCatching { MediaPlayer.create(this, R.raw.approval_beep) }.getOrNull()?.apply {
            setOnCompletionListener { next() }
            start()
        }
        if (player == null) next()
    }

    private fun speak(text: String, onDone: () -> Unit) {
        val engine = tts
        if (engine != null) {
            engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, text)
            handler.postDelayed(onDone, SPEAK_GAP_MILLIS)
            return
        }
        tts = TextToSpeech(this) { status -> if (status == TextToSpeech.SUCCESS) speak(text, onDone) }
    }

    private fun stopRinging(keepService: Boolean = false) {
        handler.removeCallbacksAndMessages(null)
        player?.release()
        player = null
        tts?.stop()
        if (!keepService) {
            tts?.shutdown()
            tts = null
            stopForeground(STOP_FOREGROUND_DETACH)
            stopSelf()
        }
    }

    override fun onDestroy() {
        stopRinging()
        super.onDestroy()
    }

    companion object {
        const val ACTION_START = "com.lannoren.vms.approval_alert.START"
        private const val SPEAK_GAP_MILLIS = 4_000L
    }
}
