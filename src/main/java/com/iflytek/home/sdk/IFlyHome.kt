/*
 * Every public entry point passes through check, which reads the shared client and token that
 * setCustomToken sets, so nothing reports a started result until that call has run with a
 * non-empty token. For pages, register builds a WebViewWrapper per tag and consumes any
 * RequestConfig queued for that tag (openLogin queues one) to decide what to load. The openWebPage
 * and authorise calls then load addresses built by page, refreshing the token cookie first. For
 * cloud calls, send builds a Retrofit call from MediaApi or DeviceApi and wraps the caller's
 * ResponseCallback so results are reposted on the main looper, optionally through a per-call
 * relay. The maps are plain HashMaps with no locking.
 */
package com.iflytek.home.sdk

import android.annotation.SuppressLint
import android.app.AppGlobals
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebView
import com.google.gson.Gson
import com.iflytek.home.sdk.api.DeviceApi
import com.iflytek.home.sdk.api.MediaApi
import com.iflytek.home.sdk.callback.AuthResultCallback
import com.iflytek.home.sdk.callback.IFlyHomeCallback
import com.iflytek.home.sdk.callback.IFlyHomeLoginCallback
import com.iflytek.home.sdk.callback.ResponseCallback
import com.iflytek.home.sdk.client.Client
import com.iflytek.home.sdk.client.RetrofitClient
import com.iflytek.home.sdk.model.AliasBody
import com.iflytek.home.sdk.model.GroupBody
import com.iflytek.home.sdk.webview.RequestConfig
import com.iflytek.home.sdk.webview.WebViewWrapper
import com.iflytek.voiceplatform.SdkConfig
import com.iflytek.voiceplatform.entities.TrainMode
import com.iflytek.voiceplatform.train.VoiceTrainerImpl
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.lang.ref.SoftReference
import java.util.UUID
import java.util.WeakHashMap

/**
 * The iFlyOS home SDK's front: the cloud's web pages in registered WebViews (their bridge is WebViewWrapper)
 * and the cloud's music and device calls. Each call returns -3 when not logged in (no token), -2 for bad
 * parameters, -1 when the WebView is not registered, 0 when the SDK is not initialised (setCustomToken never
 * called), anything else when started; cloud calls answer later through ResponseCallback on the main thread.
 */
@SuppressLint("StaticFieldLeak")
object IFlyHome {
  /**
   * Every cloud result is posted through this handler, so ResponseCallback runs on the main thread
   * whatever thread Retrofit answers on.
   */
  private val main = Handler(Looper.getMainLooper())
  /**
   * The client gets a lambda that reads this field rather than a copy, so it sees each later
   * setCustomToken value without being rebuilt.
   */
  private var token: String? = null
  /**
   * Stays null until the first setCustomToken; check returns 0 while it is null, which keeps the
   * !! in media and device from being reached.
   */
  private var client: Client? = null
  /**
   * Keyed by tag; registering the same tag again replaces the earlier wrapper, and loadRegistered
   * scans the values by WebView identity.
   */
  private val wrappers = HashMap<String, WebViewWrapper>()
  /** What the WebView that will be registered under a tag shows (filled before openNewPage's screen registers). */
  val tagConfigMap = HashMap<String, RequestConfig>()
  /**
   * Keyed weakly by WebView; authorize adds an entry only when the load started, and
   * unregisterWebView removes it.
   */
  val authResultCallbackMap = WeakHashMap<WebView, AuthResultCallback>()
  /**
   * Filled by openLogin and cleared by unregisterWebView, or at once when the host refuses to open
   * the page.
   */
  val tagLoginCallbackMap = HashMap<String, IFlyHomeLoginCallback>()
  /** The context of the last registered WebView (the music-login SDK's). */
  var softReference: SoftReference<Context>? = null

  /**
   * Read from a system property on every access, falling back to the built-in address, so both the
   * page origin and the cookie domain can be overridden at runtime.
   */
  private val webBase get() = System.getProperty("homev2.iflyos.cn", "https://homev2.iflyos.cn")!!
  /**
   * Each access asks the client for a new api object; the !! never fires from send, because check
   * has already returned 0 when client is null.
   */
  private val media get() = client!!.createApi(MediaApi::class.java)
  private val device get() = client!!.createApi(DeviceApi::class.java)

  /** Logs in with the cloud token that the app's account server issued; the first call initialises the SDK. */
  fun setCustomToken(token: String?) {
    this.token = token
    // The client is created only on the first call; later calls only change the token the lambda
    // returns.
    if (client == null) client = RetrofitClient(AppGlobals.getInitialApplication()) { this.token }.apply { initRetrofit() }
    // A null token writes an empty token cookie instead of leaving the previous one in place.
    CookieManager.getInstance().setCookie(webBase, "token=${token ?: ""}", UpdateCookieCallback)
  }

  fun generateTag(): String = UUID.randomUUID().toString()

  /** Registers a WebView under tag (a new one when null) and shows what was asked for that tag, if anything. */
  @JvmOverloads
  fun register(webView: WebView, callback: IFlyHomeCallback, tag: String? = null): String {
    // A null or empty tag gets a fresh one; the returned tag is what openWebPage and
    // unregisterWebView expect.
    val t = if (tag.isNullOrEmpty()) generateTag() else tag
    // Overwritten on every register, so it always points at the most recently registered WebView's
    // context.
    softReference = SoftReference(webView.context)
    // Constructing the wrapper already enables JavaScript, installs the chrome client and adds the
    // bridge object.
    val wrapper = WebViewWrapper(webView, t, callback)
    wrappers[t] = wrapper
    // remove consumes the config, so registering the same tag a second time loads nothing; with no
    // config the WebView is left blank.
    val config = tagConfigMap.remove(t) ?: return t
    // A null or unknown type loads nothing.
    when (config.type) {
      "url" -> config.url?.let {
        // The bearer header is added only when sendToken is set and a token exists; unlike load,
        // this path does not refresh the token cookie.
        if (config.sendToken && !token.isNullOrEmpty()) webView.loadUrl(it, mapOf("Authorization" to "Bearer $token"))
        else webView.loadUrl(it)
      }
      "login" -> webView.loadUrl(page("login", null))
      "liu_sheng" -> startTrain(webView, callback, config)
    }
    return t
  }

  /** Forgets the WebView registered under tag, with its callbacks. */
  fun unregisterWebView(tag: String) {
    // Also drops the auth callback of that WebView; a config still queued for the tag in
    // tagConfigMap is left alone.
    wrappers.remove(tag)?.let { authResultCallbackMap.remove(it.webView) }
    tagLoginCallbackMap.remove(tag)
  }

  /** Opens the cloud page target (e.g. "skills", "controlled-devices", "accounts") in the WebView registered under tag. */
  @JvmOverloads
  fun openWebPage(tag: String, target: String?, params: Map<String, String>? = null): Int = check(target.isNullOrEmpty()) {
    // Because check runs first, an unknown tag yields -1 only after the client, token and target
    // tests pass, for example -3 when logged out. The !! cannot fail, since check rejects a null
    // target.
    wrappers[tag]?.webView?.let { load(it, page(target!!, params)) } ?: -1
  }

  /** Opens an authorisation address (e.g. a device's authURL). */
  fun openAuthorizePage(webView: WebView, url: String): Int = check(url.isEmpty()) { loadRegistered(webView, url) }

  /**
   * Loads the authorize page with the query auth=<auth> and keeps callback for the page's
   * AuthSuccess or AuthFail calls.
   */
  fun openAuthorizePage(webView: WebView, auth: String?, callback: AuthResultCallback): Int =
    check(auth.isNullOrEmpty()) { authorize(webView, mapOf("auth" to auth!!), callback) }

  /**
   * Only negative codes are rejected with -2; a code of 0 is sent as code=0.
   */
  fun openAuthorizePage(webView: WebView, code: Int, callback: AuthResultCallback): Int =
    check(code < 0) { authorize(webView, mapOf("code" to code.toString()), callback) }

  /** Asks the host for a screen (openNewPage) that registers its WebView with the login tag. */
  fun openLogin(callback: IFlyHomeLoginCallback) {
    val tag = generateTag()
    // The config and callback are stored before openNewPage, so a host that registers its WebView
    // inside openNewPage already finds them and register consumes the config.
    tagConfigMap[tag] = RequestConfig().apply { type = "login" }
    tagLoginCallbackMap[tag] = callback
    // When the host returns false, both entries are removed so nothing stays queued under an
    // unused tag.
    if (!callback.openNewPage(tag)) {
      tagConfigMap.remove(tag)
      tagLoginCallbackMap.remove(tag)
    }
  }

  /**
   * Has no -2 case: an empty deviceId selects the loadCategories overload without a device.
   */
  fun getMusicGroups(deviceId: String?, callback: ResponseCallback) =
    send(callback) { if (deviceId.isNullOrEmpty()) media.loadCategories() else media.loadCategories(deviceId) }

  fun getMusicControlState(deviceId: String?, callback: ResponseCallback) =
    send(callback, deviceId.isNullOrEmpty()) { media.getPlayState(deviceId!!) }

  fun getSongs(groupId: String?, page: Int, limit: Int, callback: ResponseCallback) =
    send(callback, groupId.isNullOrEmpty()) { media.getSongs(groupId!!, page, limit) }

  /**
   * Only the keyword is required; deviceId may be null and is passed through unchanged.
   */
  fun searchMusic(deviceId: String?, keyword: String?, page: Int, limit: Int, callback: ResponseCallback) =
    send(callback, keyword.isNullOrEmpty(), ::SearchMusicCallback) { media.search(deviceId, keyword!!, page, limit) }

  fun getCollectionSource(callback: ResponseCallback) = send(callback) { media.getCollectionSource() }

  fun getCollectionFromSource(deviceId: String?, sourceType: String?, callback: ResponseCallback) =
    send(callback, sourceType.isNullOrEmpty()) { media.getCollections(deviceId, sourceType!!) }

  /**
   * org.json drops a key whose value is null, so a null sourceType leaves source_type out of the
   * body.
   */
  fun musicControlPlay(deviceId: String?, musicId: String?, sourceType: String?, callback: ResponseCallback) =
    send(callback, deviceId.isNullOrEmpty() || musicId.isNullOrEmpty()) {
      media.playMusic(body(JSONObject().put("device_id", deviceId).put("media_id", musicId).put("source_type", sourceType)))
    }

  fun musicControlPlayGroup(deviceId: String?, musicId: String?, groupId: String?, callback: ResponseCallback) =
    send(callback, deviceId.isNullOrEmpty() || groupId.isNullOrEmpty(), ::MusicControlPlayGroupCallback) {
      // GroupBody is serialised with Gson; musicId may be null, and only deviceId and groupId are
      // required.
      media.playGroupMusic(body(GroupBody(deviceId, musicId, groupId)))
    }

  fun musicControlPlayCollections(deviceId: String?, musicId: String?, sourceType: String?, callback: ResponseCallback) =
    send(callback, deviceId.isNullOrEmpty() || sourceType.isNullOrEmpty()) {
      media.playCollections(body(JSONObject().put("device_id", deviceId).put("media_id", musicId).put("source_type", sourceType)))
    }

  fun musicControlNext(deviceId: String?, callback: ResponseCallback) =
    send(callback, deviceId.isNullOrEmpty()) { media.playNextMusic(deviceId!!) }

  fun musicControlPrevious(deviceId: String?, callback: ResponseCallback) =
    send(callback, deviceId.isNullOrEmpty(), ::MusicControlPreviousCallback) { media.playPrevMusic(deviceId!!) }

  fun musicControlStop(deviceId: String?, callback: ResponseCallback) =
    send(callback, deviceId.isNullOrEmpty(), ::MusicControlStopCallback) { media.stopMusic(deviceId!!) }

  fun musicControlResume(deviceId: String?, callback: ResponseCallback) =
    send(callback, deviceId.isNullOrEmpty(), ::MusicControlResumeCallback) { media.resumeMusic(deviceId!!) }

  fun musicControlSetVolume(deviceId: String?, volume: Int, callback: ResponseCallback) =
    send(callback, deviceId.isNullOrEmpty(), ::MusicControlSetVolumeCallback) {
      // volume is sent as given, with no range check.
      media.adjustVolume(body(JSONObject().put("device_id", deviceId).put("volume", volume)))
    }

  fun getUserDevices(callback: ResponseCallback) = send(callback) { device.getUserDevices() }

  fun updateDeviceAlias(deviceId: String?, alias: String?, callback: ResponseCallback) =
    send(callback, deviceId.isNullOrEmpty() || alias.isNullOrEmpty(), ::UpdateDeviceAliasCallback) {
      device.updateDeviceAlias(deviceId!!, body(AliasBody(alias)))
    }

  fun deleteUserDevice(deviceId: String?, callback: ResponseCallback) =
    send(callback, deviceId.isNullOrEmpty()) { device.deleteDevice(deviceId!!) }

  fun likeMusic(musicId: String?, sourceType: String?, callback: ResponseCallback) =
    send(callback, musicId.isNullOrEmpty()) { media.addToLike(body(JSONObject().put("media_id", musicId).put("source_type", sourceType))) }

  fun unlikeMusic(ids: Array<String>?, sourceType: String?, callback: ResponseCallback) =
    send(callback, ids.isNullOrEmpty(), ::UnlikeMusicCallback) {
      // The ids become a JSON array under media_ids; an empty array is rejected with -2 before
      // this runs.
      media.unlikeSongs(body(JSONObject().put("media_ids", JSONArray(ids!!.toList())).put("source_type", sourceType)))
    }

  /**
   * Order matters: uninitialised (0) is reported before logged out (-3), which is reported before
   * bad parameters (-2). For example, setCustomToken("") followed by a call with bad arguments
   * returns -3, and run executes only when all three tests pass.
   */
  private inline fun check(bad: Boolean, run: () -> Int): Int = when {
    client == null -> 0
    token.isNullOrEmpty() -> -3
    bad -> -2
    else -> run()
  }

  /**
   * The default relay, Relay, forwards unchanged; any other relay receives the main-thread
   * wrapper, never the caller's callback directly.
   */
  private fun send(callback: ResponseCallback, bad: Boolean = false,
                   relay: (ResponseCallback) -> Callback<String> = ::Relay, call: () -> Call<String>): Int = check(bad) {
    // call() runs only inside check, so no api object is created when the result is 0, -3 or -2.
    call().enqueue(relay(object : ResponseCallback {
      override fun onResponse(response: Response<String>) {
        main.post { callback.onResponse(response) }
      }

      override fun onFailure(call: Call<String>, t: Throwable) {
        main.post { callback.onFailure(call, t) }
      }
    }))
    // 1 means the request was enqueued, not that it succeeded; the outcome arrives later through
    // the callback.
    1
  }

  /**
   * A JSONObject is sent as its own string; any other object is serialised by a new Gson instance.
   */
  private fun body(o: Any): RequestBody =
    RequestBody.create(MediaType.parse("application/json; charset=utf-8"), if (o is JSONObject) o.toString() else Gson().toJson(o))

  /**
   * For example, target skills with params {a=1} gives the base address plus /#/skills?a=1, with
   * keys and values URI-encoded. Null params add nothing, but an empty map adds a lone ? because
   * joinToString always writes its prefix.
   */
  private fun page(target: String, params: Map<String, String>?): String =
    "$webBase/#/$target" + (params?.entries?.joinToString("&", "?") { "${Uri.encode(it.key)}=${Uri.encode(it.value)}" } ?: "")

  private fun load(webView: WebView, url: String): Int {
    // Reached only through check, so the token is non-empty here; the cookie is refreshed before
    // each load so the page always sees the current token.
    CookieManager.getInstance().setCookie(webBase, "token=$token", SaveTokenCallback)
    webView.loadUrl(url)
    return 1
  }

  /**
   * Compares by identity; returns -1 for a WebView that was never registered or has been
   * unregistered.
   */
  private fun loadRegistered(webView: WebView, url: String): Int =
    if (wrappers.values.any { it.webView === webView }) load(webView, url) else -1

  private fun authorize(webView: WebView, params: Map<String, String>, callback: AuthResultCallback): Int {
    val result = loadRegistered(webView, page("authorize", params))
    // The callback is stored only when the load started, and it replaces any earlier callback for
    // the same WebView.
    if (result == 1) authResultCallbackMap[webView] = callback
    return result
  }

  /** Voice training ("liu_sheng") in the new page: the RecordAudio call's data names the voice-platform app and user. */
  private fun startTrain(webView: WebView, callback: IFlyHomeCallback, config: RequestConfig) {
    // Missing data is treated as an empty object, and optString returns "" for each absent key.
    val data = JSONObject(config.data ?: "{}")
    // Overwrites the voice platform's static context and credentials on every training start.
    SdkConfig.initialize(webView.context, data.optString("app_id"), data.optString("app_key"), data.optString("app_secret"))
    VoiceTrainerImpl().startTrain(webView, data.optString("user_id"), data.optString("token"), TrainMode.NORMAL,
      StartLiuShengTrainListener(config.function!!, ClosePageAction(callback), webView))
  }

  /**
   * Adapts Retrofit's two-argument onResponse to ResponseCallback, which receives only the
   * response.
   */
  private class Relay(val callback: ResponseCallback) : Callback<String> {
    override fun onResponse(call: Call<String>, response: Response<String>) = callback.onResponse(response)

    override fun onFailure(call: Call<String>, t: Throwable) = callback.onFailure(call, t)
  }
}
