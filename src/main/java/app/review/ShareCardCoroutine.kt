/*
 * Holds three suspend blocks that a caller runs in a coroutine scope. The first fetches and stores
 * an account snapshot, clears stored preferences on an auth failure that the unlock store accepts,
 * then runs an optional callback on the main thread. The second waits for privacy consent, renders
 * share pages on the IO dispatcher, keeps only non-empty files and opens a share chooser with
 * content URIs. The third runs a purchase and sends each result to the payment status screen, or
 * restores the purchase button when a failure has no order id.
 */
package app.review

import android.content.ClipData
import android.content.Intent
import android.widget.Toast
import androidx.core.content.FileProvider
import commerce.CommerceCatalogProduct
import cn.alravio.chenhua.CommercePurchaseActivity
import com.google.android.material.button.MaterialButton
import com.yixu.chenhua.R
import commerce.CommerceLabels
import commerce.CommerceSuccess
import commerce.*
import app.dream.CloudGatewayConfig
import commerce.AlipayPaymentVerifier as PaymentChannel
import commerce.PaymentHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.morning.MorningHub as PurchaseFlow

internal class EntitlementSyncCoroutine(
    private val presenter: ShareCardPresenter,
    private val product: CloudGatewayConfig,
    private val entitlements: List<*>,
    private val block: (() -> Any?)?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Any exception from the fetch, the parse or the store lands in the catch, and the
            // previous snapshot is left in place.
            presenter.unlockRepository.storeSnapshot(product, CommerceParsers.parseAccountSnapshot(CommerceApi(0).fetchAccountJson(product)), System.currentTimeMillis())
        } catch (e: Exception) {
            // Only exceptions that handleAuthFailure accepts wipe the preferences; all other
            // failures are swallowed here.
            if (presenter.unlockStore.handleAuthFailure(e)) {
                presenter.unlockRepository.preferences.edit().clear().apply()
            }
        } finally {
            // The caller is notified on the main thread whatever the outcome.
            withContext(Dispatchers.Main) {
                // A null block means only the switch to the main dispatcher happens.
                block?.invoke()
            }
        }
    }
}

internal class ShareCardCoroutine(
    private val presenter: ShareCardPresenter,
    private val card: ReviewItem,
    private val theme: ReviewShareCardStyle,
    private val layout: ShareCardFont,
    private val options: ImageLayoutMode,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val activity = presenter.activity

        presenter.ensurePrivacyConsent()
        // Rendering waits for the consent job if one exists; a null job means no wait.
        presenter.privacyConsentJob?.join()

        val rendered = withContext(Dispatchers.IO) {
            // runCatching turns a render exception into a failed Result, so the toast below
            // handles it instead of the coroutine failing.
            runCatching { presenter.fileStore.renderSharePages(card, theme, layout, options) }
        }

        val payload = rendered.getOrElse {
            Toast.makeText(activity, "卡片还没有准备好。", Toast.LENGTH_SHORT).show()
            return
        }
        // If every file is missing or zero bytes, the user sees the same message as for a render
        // failure.
        val files = payload.files.filter { it.exists() && it.length() > 0L }
        if (files.isEmpty()) {
            Toast.makeText(activity, "卡片还没有准备好。", Toast.LENGTH_SHORT).show()
            return
        }

        // The toast shows the count of kept files, not the count rendered, and its wording differs
        // when the split into several images was a fallback.
        if (payload.renderedAsMultipleImages) {
            Toast.makeText(
                activity,
                if (payload.fellBackToMultipleImages) "内容超过安全长图高度，已自动拆成 ${files.size} 张图片。" else "已生成 ${files.size} 张分享图片。",
                Toast.LENGTH_SHORT,
            ).show()
        }

        // FileProvider.getUriForFile throws if a file lies outside the paths configured for the
        // "<packageName>.fileprovider" authority.
        val uris = ArrayList(
            files.map { file ->
                FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", file)
            },
        )

        // One URI uses ACTION_SEND with a single stream extra; two or more use
        // ACTION_SEND_MULTIPLE with the list.
        val sendIntent = if (uris.size == 1) {
            Intent(Intent.ACTION_SEND).apply {
                type = "image/png"
                putExtra(Intent.EXTRA_STREAM, uris.first())
            }
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                type = "image/png"
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            }
        }.apply {
            putExtra(Intent.EXTRA_SUBJECT, "${card.title} ${card.meta}")
            putExtra(Intent.EXTRA_TEXT, PurchaseFlow.buildShareCaption(card))
            // Putting every URI into the ClipData lets FLAG_GRANT_READ_URI_PERMISSION cover all of
            // them; uris.first() cannot throw because the empty case returned earlier.
            clipData = ClipData.newUri(activity.contentResolver, "review_share_card", uris.first()).apply {
                uris.drop(1).forEach { uri ->
                    addItem(ClipData.Item(uri))
                }
            }
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        activity.startActivity(
            Intent.createChooser(
                sendIntent,
                if (uris.size == 1) "分享这张卡片" else "分享这组卡片",
            ),
        )
    }
}

internal class PurchaseCoroutine(
    private val owner: CommercePurchaseActivity,
    private val request: CommerceSuccess,
    private val offer: CommerceCatalogProduct,
    private val channel: PaymentChannel,
    private val button: MaterialButton?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val product = request.gateway
        // A new flow is built on each run from the repository's api and pending store.
        val result = PurchaseFlow(owner.repository.api, owner.repository.pendingStore)
            .performPurchase(owner, offer, null, channel)
        // Only Cancelled passes true to openPaymentStatus; every other outcome with an order id
        // passes false.
        when (result) {
            is QueryRequired -> owner.openPaymentStatus(result.orderId, false)
            is RefundRequired -> owner.openPaymentStatus(result.orderId, false)
            is Cancelled -> owner.openPaymentStatus(result.orderId, true)
            is ProviderConflict -> {
                val preferences = owner.paymentPreferences.value as PaymentPreferences
                // Saves the provider the conflict requires for this gateway and snapshot channel
                // before telling the user which provider must be used.
                preferences.savePaymentProvider(product, request.snapshot.channel, result.requiredPaymentProvider)
                Toast.makeText(
                    owner,
                    owner.getString(
                        R.string.commerce_purchase_existing_provider,
                        CommerceLabels.paymentLabel(owner, result.requiredPaymentProvider),
                    ),
                    Toast.LENGTH_SHORT,
                ).show()
                owner.openPaymentStatus(result.orderId, false)
            }
            is ProviderRejected -> {
                // Known detailClass values map to specific messages; any other value falls back to
                // the generic rejection text.
                Toast.makeText(
                    owner,
                    when (result.detailClass) {
                        "network_error" -> R.string.commerce_alipay_network_error
                        "duplicate_request" -> R.string.commerce_alipay_duplicate_request
                        "order_invalid" -> R.string.commerce_alipay_order_invalid
                        else -> R.string.commerce_alipay_provider_rejected
                    },
                    Toast.LENGTH_LONG,
                ).show()
                owner.openPaymentStatus(result.orderId, false)
            }
            is Failed -> {
                val orderId = result.orderId
                // With an order id the status screen takes over; without one, the in-progress flag
                // is cleared and the button is re-enabled with the formatted price, so the user
                // can try again.
                if (orderId != null) {
                    owner.openPaymentStatus(orderId, false)
                } else {
                    owner.purchaseInProgress = false
                    button?.isEnabled = true
                    button?.text = owner.getString(
                        R.string.commerce_purchase_confirm_with_price,
                        PaymentHelper.formatCurrency(offer.price),
                    )
                    Toast.makeText(owner, R.string.commerce_transaction_error, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
