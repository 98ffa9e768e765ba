package cn.alravio.chenhua

import android.content.Intent
import android.content.SharedPreferences
import androidx.emoji2.text.TextBinding
import cloud.CloudGatewayStore
import app.dream.PreparationObserver
import exposure.ExposedController
import holder.MainViewHolder
import host.HostActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import app.playback.MainTaskRunnable
import app.playback.MorningPrepConfig
import receiver.ReceiverRegistrar
import app.reload.ResumeReloadScheduler
import app.review.ShareCardPresenter
import app.ui.StatusPanel
import util.ByteUtils
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

class MainActivity : HostActivity() {

    lateinit var cloudGatewayStore: CloudGatewayStore
    lateinit var viewHolder: MainViewHolder
    var resumed = false
    var byteUtils: ByteUtils? = null
    var reviewController: ShareCardPresenter? = null
    var exposedController: ExposedController? = null
    var homePageController: StatusPanel? = null
    lateinit var receiverRegistrar: ReceiverRegistrar
    lateinit var routineConfigRescheduler: ResumeReloadScheduler
    var textBinding: TextBinding? = null
    var setupComplete = false
    var currentRoutine = MorningPrepConfig()

    private val backPressHandler = lazy { PreparationObserver(this) }
    private val coroutineScope = MainScope()
    /**
     * Each single-thread executor runs its tasks one at a time, in submission order.
     */
    private val backgroundExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private val ioExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private val alarmIdCounter = AtomicLong()
    private val pendingAlarm = AtomicReference<Any?>(null)
    private val backgroundExecutor2: ExecutorService = Executors.newSingleThreadExecutor()

    override fun onPause() {
        resumed = false
        exposedController?.cancelPendingUpdate()
        backPressHandler.value.stateHolder.update(null)
        val sharedPreferences: SharedPreferences = applicationContext
            .getSharedPreferences("yixu_chenhua_privacy_consent", 0)
        val acceptedVersion = sharedPreferences.getInt("accepted_version", 0)
        val withdrawalPending = sharedPreferences.getBoolean("withdrawal_pending", false)
        // Consent counts only when the accepted policy version is at least the current one and no
        // withdrawal is pending; otherwise the routine flush and cloud poll below are skipped.
        val isPrivacyConsented = acceptedVersion >= PRIVACY_POLICY_VERSION && !withdrawalPending
        if (isPrivacyConsented && setupComplete) {
            val ringCfg = currentRoutine
            routineConfigRescheduler.let { mgr ->
                if (mgr.reloadScheduled) {
                    mgr.pendingConfig = ringCfg
                    mgr.handler.removeCallbacks(mgr.reloadRunnable)
                    mgr.applyPendingReload()
                }
            }
            // Poll the cloud session in the background
            val token = cloudGatewayStore.loadCloudSession(false)
            // The background task is submitted only for a session holding a valid token.
            if (token.hasValidToken()) {
                backgroundExecutor.execute(MainTaskRunnable(this, token, 2))
            }
        }
        super.onPause()
        homePageController?.setWaveformActive(false)
        closeMediaPreview()
        receiverRegistrar.unregisterReceivers()
    }

    override fun onDestroy() {
        byteUtils?.release()
        byteUtils = null
        backPressHandler.value.stateHolder.update(null)
        backPressHandler.value.executor.shutdownNow()
        textBinding?.let { binding ->
            val controller = binding.controller
            controller.job?.cancel()
            controller.scope.cancel()
        }
        // The lateinit property may never have been assigned if the activity is destroyed early;
        // reading it then would throw.
        if (::routineConfigRescheduler.isInitialized) {
            routineConfigRescheduler.handler.removeCallbacks(routineConfigRescheduler.reloadRunnable)
        }
        homePageController?.let { p ->
            p.stop()
            p.waveformView?.let { it.animating = false; it.updateAnimation() }
        }
        reviewController?.let { n ->
            n.loadJob?.cancel()
            n.scope.cancel()
        }
        backgroundExecutor.shutdownNow()
        // Bumping the counter makes any alarm id issued before destruction differ from the current
        // value.
        alarmIdCounter.incrementAndGet()
        pendingAlarm.set(null)
        ioExecutor.shutdownNow()
        backgroundExecutor2.shutdownNow()
        coroutineScope.cancel()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // This replaces the stored intent so later getIntent() calls return this one, not the
        // launch intent.
        setIntent(intent)
        handleLaunchIntent(intent)
    }

    companion object {
        private const val PRIVACY_POLICY_VERSION = 20260816
    }

}
