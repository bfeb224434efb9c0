/*
 * Runs a remote access check and content fetch and publishes progress as a read-only state flow.
 * refresh launches one request on the main thread: it verifies access on the IO dispatcher with a
 * stored device identifier, then fetches the cloud document and, if allowed, a popup flag in
 * parallel, merging each into the state. close cancels all work, pins the gate to update-required
 * and makes later refresh calls return at once.
 */
package com.vt.launcher.t3

import android.content.Context
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class T3Session(context: Context) {
	private companion object {
		/**
		 * Lock shared by every session in the process, so concurrent sessions cannot each generate
		 * and store a different identifier.
		 */
		val deviceIdLock = Any()
	}

	private val context = context.applicationContext
	private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
	private val client by lazy { T3Config.createClient() }
	private val mutableState = MutableStateFlow(T3State())
	private var request: Job? = null
	private var closed = false
	val state = mutableState.asStateFlow()

	fun isAllowed(): Boolean = state.value.gate == T3Gate.ALLOWED

	fun refresh() {
		// Skips the call while a request is still running or after close, so overlapping refreshes
		// never race on the state.
		if (closed || request?.isActive == true) return
		mutableState.value = T3State()
		request = scope.launch {
			val gate = withContext(Dispatchers.IO) {
				T3Policy.verify {
					client.login("VTKernel", deviceId())
					val serial = client.getVariable("VTKernel", "4545", T3Policy.variableName("4.8.9"))
					serial
				}
			}
			// An allowed gate is reported as still checking until the follow-up requests finish
			mutableState.value = T3State(
				gate = if (gate == T3Gate.ALLOWED) T3Gate.CHECKING else gate,
				contentLoading = true
			)
			// coroutineScope waits for both child launches, so the final gate is published only
			// after the document and popup requests finish.
			coroutineScope {
				launch {
					try {
						val document = withContext(Dispatchers.IO) {
							T3Document.parse(client.getCloudDocument(T3Config.DOCUMENT_TOKEN))
						}
						mutableState.update { it.copy(update = T3Policy.update(document, 49L), document = document) }
					} catch (error: CancellationException) {
						throw error
					} catch (_: Exception) {
						mutableState.update { it.copy(documentError = "请检查网络后重试") }
					}
				}
				if (gate == T3Gate.ALLOWED) {
					launch {
						val enabled = try {
							withContext(Dispatchers.IO) {
								client.getVariable("VTKernel", "4544", "vt_apk_popup") == "1"
							}
						} catch (error: CancellationException) {
							throw error
						} catch (_: Exception) {
							false
						}
						mutableState.update { it.copy(popup = enabled) }
					}
				}
			}
			mutableState.update { it.copy(gate = gate, contentLoading = false) }
		}
	}

	fun close() {
		closed = true
		scope.cancel()
		mutableState.value = T3State(gate = T3Gate.UPDATE_REQUIRED)
	}

	private fun deviceId(): String = synchronized(deviceIdLock) {
		val preferences = context.getSharedPreferences("vt_t3_device", Context.MODE_PRIVATE)
		val cached = preferences.getString("id", null)
		// A stored value that is not 32 lowercase hex characters is discarded and replaced.
		if (cached != null && Regex("[0-9a-f]{32}").matches(cached)) return cached
		val generated = UUID.randomUUID().toString().replace("-", "")
		// commit writes synchronously; a failed write throws, so an identifier that was not saved
		// is never sent.
		if (!preferences.edit().putString("id", generated).commit()) throw IOException("设备标识保存失败")
		return generated
	}
}
