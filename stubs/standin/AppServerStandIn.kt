// Stand-in of the app's server (the real one cannot be had): answers the app's drama/* endpoints from a small in-memory data set, over TLS behind an HTTPS proxy tunnel (okhttp mockwebserver).
package standin

import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.spec.ECGenParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.TreeMap
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.CRC32
import java.util.zip.Deflater
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer

/**
 * Start with [start]: it listens on a free local port as an HTTPS proxy (CONNECT, then TLS with a
 * certificate for the app's hosts made by the JDK's keytool) and points this JVM at itself through
 * https.proxyHost/https.proxyPort and javax.net.ssl.trustStore. The app reaches it when its "proxy"
 * setting is on, which leaves the JVM's proxy settings in force.
 */
class AppServerStandIn : Dispatcher() {

    val server = MockWebServer()
    private val gson = Gson()
    private val ids = AtomicLong(1000)
    private val rsa: KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    private val sessions = ConcurrentHashMap<String, ByteArray>()
    private val smsCodes = ConcurrentHashMap<String, String>()
    private val paid = ConcurrentHashMap.newKeySet<String>()
    private val trades = ConcurrentHashMap<String, String>()
    @Volatile private var release: Pair<String, String>? = null  // the newest version's name and notes, once published

    // ---- data model ----
    class Actor(val actorId: Long, val name: String, val fans: MutableSet<String> = ConcurrentHashMap.newKeySet())
    class Brand(val cpId: Long, val cpName: String, val fans: MutableSet<String> = ConcurrentHashMap.newKeySet())
    class Drama(
        val id: Long, val oneId: String, val title: String, val tags: List<String>, val actors: List<Actor>,
        val brand: Brand, val episodes: Int, val score: Int, var views: Int, val vip: Boolean, val color: Int,
        val description: String, val createTime: Long
    )
    class User(
        val userId: Long, val phone: String, var name: String, var token: String = UUID.randomUUID().toString(),
        var info: String = "", var gender: Int = 0, var avatar: String = "", var showCollection: Int = 1,
        var perTypes: List<Any?> = emptyList(), val follows: MutableSet<Long> = ConcurrentHashMap.newKeySet(),
        val identifyType: Int = 0, val identifyLevel: Int = 1
    )
    class Comment(
        val reviewId: String, val kind: String, val oneId: String, val episodeId: String, val userId: Long,
        val text: String, val parentId: String?, val time: Long = System.currentTimeMillis(), val at: Long = 0,
        val supporters: MutableSet<Long> = ConcurrentHashMap.newKeySet(), val dislikers: MutableSet<Long> = ConcurrentHashMap.newKeySet(),
        var featured: Boolean = false, var score: Int = 0
    )
    // type: 1 reply, 2 like, 3 notice, 4 follow (the app's message tabs); reviewId: the reply, or the comment liked; playOrder: its episode
    class Message(val id: String, val toUser: Long, val type: Int, val from: User, val content: String, val oneId: String?, var read: Boolean = false, val time: Long = System.currentTimeMillis(), val reviewId: String? = null, val playOrder: Int? = null)
    class Watch(val oneId: String, var playOrder: Int, var progress: Int, var time: Long)

    private val brands = listOf(Brand(11, "North Pier Studio"), Brand(12, "Lantern Films"))
    private val actors = listOf(Actor(21, "Lin Qiao"), Actor(22, "Zhao Ming"), Actor(23, "Ava Chen"), Actor(24, "Marco Hu"))
    val dramas = listOf(
        Drama(1, "d1001", "Harbor Lights", listOf("romance", "city"), listOf(actors[0], actors[1]), brands[0], 8, 9, 52000, false, 0x3F6FD8, "Two strangers share a ferry every morning.", 1_700_000_000_000),
        Drama(2, "d1002", "The Last Courier", listOf("suspense", "city"), listOf(actors[2], actors[3]), brands[1], 10, 8, 87000, true, 0xD8643F, "One parcel, one night, no second chance.", 1_705_000_000_000),
        Drama(3, "d1003", "Paper Crown", listOf("costume", "romance"), listOf(actors[0], actors[3]), brands[1], 6, 7, 31000, false, 0x4FA85A, "A palace scribe writes her own fate.", 1_710_000_000_000),
        Drama(4, "d1004", "Midnight Orchard", listOf("family", "rural"), listOf(actors[1], actors[2]), brands[0], 7, 8, 44000, false, 0x8A4FC0, "A family farm and the secret under its oldest tree.", 1_715_000_000_000)
    )
    private val users = ConcurrentHashMap<Long, User>()
    private val comments = java.util.concurrent.CopyOnWriteArrayList<Comment>()
    private val messages = java.util.concurrent.CopyOnWriteArrayList<Message>()
    private val collects = ConcurrentHashMap<String, MutableMap<String, Int>>()
    private val history = ConcurrentHashMap<String, MutableMap<String, Watch>>()
    private val brandFollows = ConcurrentHashMap<String, MutableSet<Long>>()
    private val emojis = ConcurrentHashMap<String, MutableMap<Long, String>>()  // owner -> id -> emojiUrl
    private val votes = ConcurrentHashMap<String, Int>()  // owner/oneId -> voteType
    private val signIns = ConcurrentHashMap.newKeySet<String>()  // userId/day: a user's first comment or recorded watch of a day signs in
    private val eggGifts = listOf(10 to "Coupon", 20 to "Gift box", 30 to "Top reward")  // the play screen's progress eggs: play seconds, gift
    private val eggsReached = ConcurrentHashMap<String, MutableSet<Int>>()  // owner -> egg indices claimed
    private val promoters = mapOf(502L to "P502")  // userId -> promoter code, which the invitation page's link carries

    init {
        val a = User(501, "13800000001", "Reader One").also { users[it.userId] = it }
        val b = User(502, "13800000002", "Night Owl", identifyType = 2, identifyLevel = 3).also { users[it.userId] = it }
        comment("comment", "d1001", "d1001_e1", a.userId, "The ferry scene got me.", null)
        comment("comment", "d1002", "d1002_e1", b.userId, "Who sent the parcel?", null)
        comment("appraisal", "d1001", "", b.userId, "Gentle and well paced.", null).score = 9
        comment("danmaku", "d1001", "d1001_e1", a.userId, "here we go", null, at = 3000)
        // one within a one-second episode; the play card loads an episode's bullets from the second episode on
        comment("danmaku", "d1001", "d1001_e2", a.userId, "here we go", null, at = 100)
    }

    // ---- start and test hooks ----

    /** Starts the stand-in and points this JVM's HTTPS proxy and trust store at it. */
    fun start(): AppServerStandIn {
        val dir = File(System.getProperty("java.io.tmpdir"), "app-standin-" + ProcessHandle.current().pid()).apply { mkdirs() }
        val store = File(dir, "standin.p12")
        val pass = "standin"
        if (!store.exists()) {
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            val proc = ProcessBuilder(
                keytool, "-genkeypair", "-alias", "standin", "-keyalg", "EC", "-groupname", "secp256r1",
                "-dname", "CN=api.service.example", "-validity", "3650", "-storetype", "PKCS12",
                "-ext", "SAN=dns:api.service.example,dns:canary-api.service.example,dns:staging-api.service.example",
                "-keystore", store.path, "-storepass", pass, "-keypass", pass
            ).redirectErrorStream(true).start()
            check(proc.waitFor() == 0) { "keytool: " + proc.inputStream.bufferedReader().readText() }
        }
        val ks = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, pass.toCharArray()) } }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, pass.toCharArray()) }
        val tls = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        server.dispatcher = this
        server.useHttps(tls.socketFactory, true)
        server.start()
        System.setProperty("https.proxyHost", server.hostName)
        System.setProperty("https.proxyPort", server.port.toString())
        System.setProperty("javax.net.ssl.trustStore", store.path)
        System.setProperty("javax.net.ssl.trustStorePassword", pass)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        return this
    }

    fun stop() = server.shutdown()

    /** The code that the last SMS to [phone] carried (what the phone would show). */
    fun smsCode(phone: String): String? = smsCodes[phone]

    /** Marks [oneId] paid for [userId]; only a test's own call does this. */
    fun setPaid(userId: Long, oneId: String) { paid += "$userId:$oneId" }

    /** Publishes a newer version than the app's; the config then offers it as the update popup. */
    fun publishRelease(version: String, notes: String) { release = version to notes }

    /** Forgets every session, as a server restart would. */
    fun dropSessions() = sessions.clear()

    // ---- dispatch ----

    /** Every connection starts with the proxy's CONNECT, after which TLS begins. */
    override fun peek(): MockResponse = MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)

    override fun dispatch(request: RecordedRequest): MockResponse {
        if (request.method == "CONNECT") return MockResponse()
        val url = request.requestUrl ?: return MockResponse().setResponseCode(400)
        val path = url.encodedPath.trim('/')
        if (path.startsWith("img/") && path.endsWith(".gif")) return MockResponse().setHeader("Content-Type", "image/gif").setBody(Buffer().write(gif(path)))
        if (path.startsWith("img/")) return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(png(path)))
        if (path.startsWith("video/")) return MockResponse().setHeader("Content-Type", "audio/wav").setBody(Buffer().write(episodeMedia()))
        val body = request.body.readUtf8()
        if (!signatureHolds(request, url, body)) return MockResponse().setResponseCode(403)
        val token = request.getHeader("Authorization")?.removePrefix("Bearer ")
        val me = token?.let { t -> users.values.firstOrNull { it.token == t } }
        if (token != null && me == null) return MockResponse().setResponseCode(401)
        val p = HashMap<String, Any?>()
        for (i in 0 until url.querySize) p[url.queryParameterName(i)] = url.queryParameterValue(i)
        if (body.startsWith("{")) @Suppress("UNCHECKED_CAST") p.putAll(gson.fromJson(body, Map::class.java) as Map<String, Any?>)
        val reply = synchronized(this) { route(path, Req(p, me)) }
        return MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(reply))
    }

    /** A request's parameters; the caller is the token's user, else the body's userId, else its device. */
    inner class Req(val p: Map<String, Any?>, val me: User?) {
        fun s(k: String) = p[k]?.toString().orEmpty()
        fun n(k: String, d: Long = 0): Long = when (val v = p[k]) { is Number -> v.toLong(); is String -> v.toLongOrNull() ?: d; else -> d }
        val userId: Long get() = me?.userId ?: n("userId")
        val owner: String get() = if (userId > 0) "u:$userId" else "d:" + s("deviceId")
        fun list(k: String): List<Any?> = (p[k] as? List<*>).orEmpty()
        fun page(all: List<Any?>): List<Any?> {
            val size = n("pageSize", 20).toInt().coerceAtLeast(1)
            val from = ((n("page", n("pageNo", n("pageNum", 1))).toInt().coerceAtLeast(1)) - 1) * size
            return all.drop(from).take(size)
        }
    }

    private fun ok(data: Any?) = mapOf("code" to 200, "msg" to "success", "data" to data)
    private fun fail(code: Int, msg: String) = mapOf("code" to code, "msg" to msg, "data" to null)
    private fun top(fields: Map<String, Any?>) = mapOf("code" to 200, "msg" to "success") + fields

    private fun route(path: String, r: Req): Map<String, Any?> {
        val drama = dramas.firstOrNull { it.oneId == r.s("oneId") || it.oneId == r.s("shortPlayId") }
        return when (path) {
            // config and session
            "drama/config/indexV2" -> ok(mapOf("currentTime" to System.currentTimeMillis(), "cs" to b64(rsa.public.encoded), "av" to "v1", "homeVersion" to 2,
                "fissionCodeTextTemplates" to listOf("invite code"), "telraNixActivityEnabled" to true,
                "brimeLinConfig" to mapOf("activityName" to "Watch and win", "startTime" to 0, "endTime" to 4_102_444_800_000, "progressBarAppearTime" to 0,
                    "progressBarEndTime" to eggGifts.last().first, "eggNodes" to eggGifts.mapIndexed { i, (at, gift) -> mapOf("triggerTime" to at, "giftName" to gift, "giftImg" to img("egg$i")) },
                    "rewardListUrl" to "https://api.service.example/h5/egg-rewards", "highestRewardIcon" to img("egg_top")), "newDramaCount" to dramas.size, "popUp" to release?.let { (version, notes) -> mapOf("dialog_title" to "New version $version",
                    "app_info" to version, "content" to notes, "positive_button" to "Update", "negative_button" to "Later",
                    "positive_download_url" to "https://api.service.example/download/$version.apk") },
                // the feed's "not interested" reasons
                "playPressFeedback" to listOf(mapOf("title" to "Why not this one?", "content" to listOf("Seen it", "Too slow"))),
                "identifyLevelExpList" to listOf(2 to 800, 3 to 8000, 4 to 12000).map { (level, min) -> mapOf("level" to level, "minExp" to min, "maxExp" to min * 10 - 1) },
                // the Mine tab's banner: one campus activity, opened by its link
                "activityProfileBannerConfigs" to listOf(mapOf("bannerId" to "b1", "bannerName" to "Campus week", "imageUrl" to img("banner_campus"),
                    "linkAddress" to "https://api.service.example/h5/campus?activity_id=campus1", "activityType" to "campus_charity"),
                    // the new-user activity, whose egg greets the day's sign-in
                    mapOf("bannerId" to "b2", "bannerName" to "New here", "imageUrl" to img("banner_new_user"), "linkAddress" to "https://api.service.example/h5/new-user?activity_id=new1",
                        "activityType" to "campus_new_user", "easterEggImageUrl" to "https://api.service.example/img/egg.gif"))))
            "drama/session/create" -> ok(createSession(r.s("encryptedClientPublicKey")))
            "drama/user/agree" -> ok(1)
            // feeds, search and ranks
            "drama/home/tab" -> top(mapOf("data" to homePage(r), "recommendDramaList" to dramas.map { vo(it, r) }))
            "drama/home/recommend" -> top(mapOf("data" to (if (r.n("page", 1) > 1) emptyMap() else homePage(r)) + ("totalPages" to 1), "recommendDramaList" to r.page(dramas.map { vo(it, r) })))
            "drama/home/recommend/category", "drama/home/recommendVideoDetail" -> top(mapOf("recommendDramaList" to dramas.map { vo(it, r) }))
            "drama/home/communityV2" -> ok(mapOf("rankList" to ranks(r), "secondSection" to r.page(dramas.map { vo(it, r) }), "banner" to emptyList<Any>(), "adShortVideo" to false))
            "drama/pl/new/recommend/list" -> ok(mapOf("page" to r.n("page", 1), "pageSize" to r.n("pageSize", 20), "count" to dramas.size, "hasMore" to false,
                "newRecommendList" to r.page(dramas.sortedByDescending { it.createTime }.map { vo(it, r) })))
            "drama/home/newShortVideos", "drama/home/recommend/hitShortDrama", "drama/appraisal/v2/recommendByDrama" ->
                ok(r.page(dramas.filter { it != drama }.map { vo(it, r) }))
            "drama/home/widgetRecommend" -> dramas.filter { it != drama }.sortedByDescending { it.views }.map { recVo(it) }.let { l ->
                ok(mapOf("primaryStories" to l.take(1), "secondaryStories" to l.drop(1).take(1), "tertiaryStories" to l.drop(2))) }
            "drama/home/recommendByDrama" -> top(detailFields(drama ?: dramas[0], r) + ("data" to dramas.filter { it != drama }.map { vo(it, r) }))
            "drama/seriesDramaList" -> ok(emptyList<Any>())
            "drama/home/searchV2", "drama/home/search", "drama/home/search/sug" -> {
                val word = r.s("searchWord").trim()
                ok(r.page(dramas.filter { d -> (word.isEmpty() || d.title.contains(word, true) || d.actors.any { it.name.contains(word, true) })
                    && r.s("subject").let { tag -> dramas.none { tag in it.tags } || tag in d.tags } }.map { vo(it, r) }))
            }
            "drama/home/suggestKeyword" -> ok(dramas.map { it.title })
            "drama/home/shortVideoTags" -> top(mapOf("tags" to dramas.flatMap { it.tags }.distinct(), "audiences" to emptyList<String>(), "defaultTags" to emptyList<String>(),
                "orders" to emptyList<String>(), "shortPlayTypes" to emptyList<String>(), "ages" to emptyList<String>()))
            "drama/wishlist/popup" -> ok(mapOf("popupType" to 0, "query" to r.s("searchWord"), "dramaNames" to emptyList<String>()))
            "drama/rank/index" -> ok(listOf(1 to "Hot", 2 to "Top rated").map { (t, n) ->
                mapOf("rankType" to t, "rankTitle" to n, "rankDesc" to n, "rankBannerFontColor" to "#FFFFFF", "rankBannerImageUrl" to img("rank$t"), "rankBannerVideoUrl" to "") })
            "drama/rank/list" -> ok(r.page(rankOf(r.n("rankType", 1).toInt()).mapIndexed { i, d -> vo(d, r) + ("shortPlayRankInfo" to rankInfo(r.n("rankType", 1).toInt(), i)) }))
            // drama detail and episodes
            "drama/home/shortVideoDetail" -> if (drama == null) fail(404, "no such drama")
                else top(detailFields(drama, r) + ("data" to (1..drama.episodes).map { episode(drama, it, r) }.let { if (r.s("queryAll") == "true") it else r.page(it) }))
            "drama/play/detail" -> if (drama == null) fail(404, "no such drama") else ok(vo(drama, r) + mapOf("followCount" to drama.brand.fans.size,
                "contentTags" to drama.tags, "subjectTags" to drama.tags, "progress" to history[r.owner]?.get(drama.oneId)?.progress))
            "drama/appraisal/v2/home" -> if (drama == null) fail(404, "no such drama")
                else ok(mapOf("shortVideoDetail" to vo(drama, r), "appraisalList" to rated(drama).map { expert(it) }, "commentData" to commentPage("appraisal", drama.oneId, "", r)))
            "drama/play/h5/key" -> ok("")
            // comments, appraisals and bullet comments
            "drama/comment/list" -> ok(commentPage("comment", r.s("oneId"), r.s("episodeId"), r) + mapOf("commentCount" to thread("comment", r.s("oneId"), r.s("episodeId")).size, "top" to emptyList<Any>()))
            "drama/appraisal/list" -> ok(commentPage("appraisal", r.s("oneId"), "", r))
            "drama/appraisal/expert_appraisal_list" -> if (drama == null) fail(404, "no such drama") else {
                val rated = rated(drama)
                ok(mapOf("shortVideoDetail" to vo(drama, r) + mapOf("criticsScore" to (rated.map { it.score * 10 }.average().takeIf { !it.isNaN() } ?: 0.0).toInt(),
                    "weiguanScore" to drama.score, "appraisalShareLink" to "https://api.service.example/share/${drama.oneId}/appraisal",
                    "appraisalShareText" to drama.title, "appraisalBgColor" to "#%06X".format(drama.color)),
                    "expertAppraisalList" to r.page(rated.map { expert(it) })))
            }
            "drama/comment/add", "drama/comment/add/v2", "drama/appraisal/add/v2", "drama/appraisal/expert_appraisal_add", "drama/appraisal/addS" -> addComment(path, r)
            "drama/comment/replies", "drama/appraisal/replies" -> {
                val parent = r.s("parentReviewId")
                val replies = comments.filter { it.parentId == parent }
                // Page 1 is the one the comment carries (its "reply"): the app asks for page 2 on, ten a page.
                ok(mapOf("parentReviewId" to parent, "docId" to r.s("shortPlayId"), "count" to replies.size,
                    "hasMore" to (r.n("page", 1) * r.n("pageSize", 20) < replies.size), "replies" to r.page(replies.map { commentJson(it, r) })))
            }
            "drama/comment/support", "drama/appraisal/support", "drama/danmaku/support" -> react(r, r.p["support"] != false, true)
            "drama/comment/downvote" -> react(r, r.p["downvote"] != false, false)
            "drama/comment/del", "drama/appraisal/del", "drama/danmaku/delete" -> { comments.removeIf { it.reviewId == r.s("reviewId") && it.userId == r.userId }; ok(1) }
            "drama/comment/featured", "drama/appraisal/featured" -> { comments.filter { it.reviewId == r.s("reviewId") }.forEach { it.featured = true }; ok(1) }
            "drama/comment/getHotComment" -> ok(comments.filter { it.kind == "comment" && it.episodeId == r.s("episodeId") && it.parentId == null }
                .maxByOrNull { it.supporters.size }?.let { hot(it) })
            "drama/comment/getBulletList" -> ok(thread("comment", r.s("oneId"), "").map { hot(it) + ("icon" to avatar(it.userId)) })
            "drama/comment/topicVote", "drama/danmaku/topicVote" -> ok(null)
            "drama/danmaku/query" -> ok(comments.filter { it.kind == "danmaku" && it.episodeId == r.s("episodeOneId") && it.at >= r.n("start") && it.at < r.n("start") + r.n("step", Long.MAX_VALUE / 2) }
                .map { mapOf("reviewId" to it.reviewId, "content" to it.text, "episodeOneId" to it.episodeId, "time" to it.at, "likeCount" to it.supporters.size,
                    "liked" to (r.userId in it.supporters), "ownComment" to (it.userId == r.userId), "mergeCount" to 1) })
            "drama/danmaku/submit" -> ok(comment("danmaku", r.s("episodeOneId").substringBefore("_e"), r.s("episodeOneId"), r.userId, r.s("content"), null, at = r.n("time")).reviewId)
            // collect and history
            "drama/collect/add" -> { collects.getOrPut(r.owner) { LinkedHashMap() }[r.s("oneId")] = r.n("episodeNumber", 1).toInt(); ok(1) }
            "drama/collect/cancel" -> { collects[r.owner]?.remove(r.s("oneId")); ok(1) }
            "drama/collect/deleteList" -> { r.list("oneIds").forEach { collects[r.owner]?.remove(it.toString()) }; ok(1) }
            "drama/collect/list" -> ok(r.page(collectList(r.owner, r)))
            "drama/collect/list/public" -> ok(if (users[r.n("userId")]?.showCollection == 1) collectList("u:" + r.n("userId"), r) else emptyList())
            "drama/play/upload/process" -> { watch(r.owner, r.s("oneId"), r.n("playOrder").toInt(), r.n("progress").toInt()); ok(1) }
            "drama/play/upload/process/batch" -> { r.list("list").filterIsInstance<Map<*, *>>().forEach {
                watch(r.owner, it["oneId"].toString(), (it["playOrder"] as? Number)?.toInt() ?: 1, (it["progress"] as? Number)?.toInt() ?: 0) }; ok(1) }
            "drama/play/history/delete" -> { r.list("oneIdList").forEach { history[r.owner]?.remove(it.toString()) }; ok(1) }
            "drama/play/history" -> {
                val items = history[r.owner].orEmpty().values.sortedByDescending { it.time }.mapNotNull { w ->
                    dramas.firstOrNull { it.oneId == w.oneId }?.let { vo(it, r) + mapOf("maxPlayOrder" to w.playOrder, "createTime" to w.time, "tags" to it.tags.joinToString(",")) } }
                ok(mapOf("totalPage" to 1, "currentPage" to r.n("pageNo", 1), "currentPageSize" to items.size, "totalCount" to items.size, "data" to r.page(items)))
            }
            // actors
            "drama/actor/info" -> actors.firstOrNull { it.actorId == r.n("actorId") }?.let { ok(actorJson(it, r)) } ?: fail(404, "no such actor")
            "drama/actor/shortList" -> dramas.filter { d -> d.actors.any { it.actorId == r.n("actorId") } }.let { ok(mapOf("total" to it.size, "shortItems" to r.page(it.map { d -> recVo(d) }))) }
            "drama/actor/follow" -> actors.firstOrNull { it.actorId == r.n("actorId") }?.let { a -> if (r.p["follow"] != false) a.fans += r.owner else a.fans -= r.owner; ok(1) } ?: fail(404, "no such actor")
            "drama/user/myFollower" -> ok(r.page(actors.filter { r.owner in it.fans }.map { mapOf("userId" to it.actorId, "userName" to it.name, "followStatus" to 2, "userType" to 1, "userStatus" to 1) }))
            // brands
            "drama/brand/follow" -> brand(r)?.let { b -> if (r.p["follow"] != false) b.fans += r.owner else b.fans -= r.owner; ok(r.owner in b.fans) } ?: fail(404, "no such brand")
            "drama/brand/check" -> ok(brand(r)?.fans?.contains(r.owner) == true)
            "drama/brand/follow/list" -> brands.filter { r.owner in it.fans }.let { ok(mapOf("brandCount" to it.size, "brands" to it.map { b -> brandItem(b) })) }
            "drama/brand/follow/dramas" -> ok(mapOf("dramas" to dramas.filter { d -> r.owner in d.brand.fans && (r.n("cpId") == 0L || d.brand.cpId == r.n("cpId")) }.map { recVo(it) }))
            "drama/brand/detail" -> brand(r)?.let { b -> val list = dramas.filter { it.brand == b }
                ok(brandItem(b) + mapOf("dramaCount" to list.size, "fanCount" to b.fans.size, "followed" to (r.owner in b.fans), "hasMore" to false, "dramas" to list.map { recVo(it) })) } ?: fail(404, "no such brand")
            // account
            "drama/user/send" -> { smsCodes[r.s("phone")] = (1000 + (Math.random() * 9000).toInt()).toString()
                println("stand-in SMS to ${r.s("phone")}: ${smsCodes[r.s("phone")]}"); ok(true) }
            "drama/user/verify" -> if (r.s("smsCode").isNotEmpty() && smsCodes[r.s("phone")] == r.s("smsCode")) {
                smsCodes.remove(r.s("phone"))
                val known = users.values.firstOrNull { it.phone == r.s("phone") }
                val u = known ?: User(ids.incrementAndGet(), r.s("phone"), "User " + r.s("phone").takeLast(4)).also { users[it.userId] = it; welcome(it) }
                u.token = UUID.randomUUID().toString(); ok(userJson(u, null) + ("isNew" to (known == null)))
            } else fail(4001, "wrong verification code")
            "drama/user/login" -> users.values.firstOrNull { it.token == r.s("token") }?.let { ok(userJson(it, null)) } ?: fail(4002, "token expired")
            "drama/user/token/refresh" -> users[r.userId]?.let { it.token = UUID.randomUUID().toString(); ok(it.token) } ?: fail(4002, "not signed in")
            "drama/user/getByUserId", "drama/user/getPerType" -> users[r.userId]?.let { ok(userJson(it, null)) } ?: fail(4002, "not signed in")
            "drama/user/getProfile" -> users[r.n("targetUserId")]?.let { ok(userJson(it, users[r.userId])) } ?: fail(404, "no such user")
            "drama/user/update" -> users[r.userId]?.let { u -> r.p["userName"]?.let { u.name = it.toString() }; r.p["avatarUrl"]?.let { u.avatar = it.toString() }
                r.p["userInfo"]?.let { u.info = it.toString() }; r.p["gender"]?.let { u.gender = (it as Number).toInt() }; ok(1) } ?: fail(4002, "not signed in")
            "drama/user/updatePerType" -> { users[r.userId]?.perTypes = r.list("preferenceTypeList"); ok(1) }
            "drama/user/showCollect" -> { users[r.userId]?.showCollection = r.n("showCollection").toInt(); ok(1) }
            "drama/user/cancel" -> { users[r.userId]?.token = UUID.randomUUID().toString(); ok(1) }
            "drama/user/follow" -> users[r.n("targetUserId")]?.let { target -> val me = users[r.userId] ?: return fail(4002, "not signed in")
                if (r.p["follow"] != false) { if (me.follows.add(target.userId)) messages += Message(newId(), target.userId, 4, me, "followed you", null) } else me.follows -= target.userId
                ok(if (target.userId in me.follows) 1 else 0) } ?: fail(404, "no such user")
            "drama/user/getNickName" -> ok("Viewer " + (ids.incrementAndGet() % 10000))
            "drama/user/getAvatar" -> ok((1..4).map { img("avatar$it") })
            "drama/user/getUploadURI", "drama/emoji/getUploadURI" -> ok(img("upload" + ids.incrementAndGet()))
            "drama/pressFeedback/getUploadURI" -> ok(r.list("imagesMd5").associate { "$it" to img("upload" + ids.incrementAndGet()) })
            // messages
            "drama/msg/list" -> ok(r.page(messages.filter { it.toUser == r.userId && (r.n("type") == 0L || it.type.toLong() == r.n("type")) }.reversed().map { m ->
                mapOf("id" to m.id, "type" to m.type, "status" to if (m.read) 1 else 0, "commentStatus" to 0, "createTime" to m.time, "shortDramaOneId" to m.oneId, "playOrder" to m.playOrder,
                    "sourceUserId" to m.from.userId, "sourceUserName" to m.from.name, "sourceUserIcon" to avatar(m.from.userId), "sourceContent" to m.content,
                    "targetUserId" to m.toUser, "vertPoster" to m.oneId?.let { img(it) }, "sourceReviewId" to m.reviewId, "targetReviewId" to m.reviewId, "userStatus" to 1,
                    "commentStatus" to if (m.reviewId == null || comments.any { it.reviewId == m.reviewId }) 1 else -1,
                    "followStatus" to 1 + (if (m.from.userId in users[r.userId]?.follows.orEmpty()) 1 else 0) + (if (r.userId in m.from.follows) 2 else 0)) }))
            "drama/msg/read" -> { messages.filter { it.id == r.s("id") && it.toUser == r.userId }.forEach { it.read = true }; ok(1) }
            "drama/msg/clear" -> { messages.filter { it.toUser == r.userId && (r.n("type") == 0L || it.type.toLong() == r.n("type")) }.forEach { it.read = true }; ok(1) }
            "drama/msg/unread" -> ok(messages.count { it.toUser == r.userId && !it.read })
            "drama/msg/unreadV2" -> ok(messages.filter { it.toUser == r.userId && !it.read }.groupingBy { "type" + it.type }.eachCount() + ("total" to messages.count { it.toUser == r.userId && !it.read }))
            // payment: always unpaid unless a test has set it
            "drama/home/unlock" -> if ("${r.userId}:${r.s("oneId")}" in paid) ok(1) else fail(6100, "unpaid")
            "drama/pay/page/payment" -> ok(mapOf("oneId" to r.s("oneId"), "price" to "9.90", "payChannel" to listOf(1, 2), "agreedName" to "Paid content agreement"))
            "drama/pay/we_chat/prepay_info", "drama/pay/ali/prepay_info" -> { val trade = "T" + ids.incrementAndGet(); trades[trade] = "${r.userId}:${r.s("oneId")}"
                ok(mapOf("tradeNo" to trade, "prepayId" to "P$trade", "nonceStr" to newId(), "timeStamp" to (System.currentTimeMillis() / 1000).toString(), "sign" to "", "orderStr" to "")) }
            "drama/pay/we_chat/query_order_info", "drama/pay/ali/query_order_info" -> ok(mapOf("tradeNo" to r.s("tradeNo"), "tradeState" to (trades[r.s("tradeNo")] in paid), "de" to ""))
            // emoji
            "drama/emoji/list" -> ok(emojis[r.owner].orEmpty().map { (id, url) -> mapOf("id" to id, "emojiUrl" to url, "emojiType" to "webp") })
            "drama/emoji/add" -> { val id = ids.incrementAndGet(); emojis.getOrPut(r.owner) { ConcurrentHashMap() }[id] = r.s("emojiUrl")
                ok(mapOf("id" to id, "emojiUrl" to r.s("emojiUrl"), "emojiType" to r.s("emojiType"))) }
            "drama/emoji/delete" -> { emojis[r.owner]?.remove(r.n("id")); ok("") }
            "drama/emoji/isExist" -> ok(r.s("emojiUrl") in emojis[r.owner].orEmpty().values)
            // tasks, activities and feedback: acknowledged, nothing earned
            "drama/task/login", "drama/task/watch" -> ok(0)
            "drama/new/user/task/watch" -> ok(mapOf("isFinishTodaySingIn" to signIn(r.userId)))
            // the play screen's campaign vote: one per user and drama; the lottery page opens after it
            "drama/activity/fission/vote-status" -> ok(votes["${r.owner}/${r.s("oneId")}"].let { mapOf("voted" to (it != null), "voteType" to it) })
            "drama/activity/fission/vote" -> if (votes.putIfAbsent("${r.owner}/${r.s("oneId")}", r.n("voteType").toInt()) == null)
                ok(mapOf("activityUrl" to "https://api.service.example/h5/lottery")) else fail(409, "already voted")
            // the progress eggs: each index reached is claimed once per viewer and answers its gift
            "drama/activity/brimeLin/progress" -> if (r.userId > 0) ok(mapOf("maxEggIndex" to eggGifts.lastIndex, "reachedEggIndices" to eggsReached[r.owner].orEmpty())) else fail(4002, "not signed in")
            "drama/activity/brimeLin/claim" -> if (r.userId > 0) ok(r.list("eggIndices").map { (it as Number).toInt() }.filter { it in eggGifts.indices && eggsReached.getOrPut(r.owner) { ConcurrentHashMap.newKeySet() }.add(it) }
                .map { i -> mapOf("id" to ids.incrementAndGet(), "giftName" to eggGifts[i].second, "giftImg" to img("egg$i"), "type" to 1, "status" to 1) }) else fail(4002, "not signed in")
            // invitations: each user's code is "SL" and the user id; copied text holding one names its inviter
            "drama/activity/fission/clipboard/check" -> ok(users.values.firstOrNull { r.s("clipboardContent").contains("SL${it.userId}") }?.let { u ->
                mapOf("valid" to true, "inviterId" to "${u.userId}", "inviteCode" to "SL${u.userId}", "inviterNickname" to u.name, "inviterAvatar" to avatar(u.userId),
                    "activityUrl" to "https://api.service.example/h5/fission", "activityDesc" to "Watch together") } ?: mapOf("valid" to false))
            "drama/activity/fission/count" -> ok(1)
            "drama/activity/fission/redeem" -> if (users.values.any { "SL${it.userId}" == r.s("inviteCode") }) ok(1) else fail(404, "no such invite code")
            // a scanned promote link that names its channel is recorded (6010, the app opens it); a code that is no such link is refused
            "drama/user/qr/bind" -> if (runCatching { java.net.URI(r.s("sharePath")).query.orEmpty() }.getOrDefault("").contains("channel_code="))
                mapOf("code" to 6010, "msg" to "扫码成功", "data" to null) else fail(6002, "无法识别的二维码")
            "drama/user/qr/share" -> promoters[r.userId]?.let { ok("https://api.service.example/h5/promote?channel_code=$it&promoterCode=$it") } ?: fail(6001, "not a promoter")
            "drama/wishlist/submit", "drama/pressFeedback/add", "drama/uninstallFeedback/add", "drama/danmaku/report", "drama/comment/report",
            "drama/appraisal/report", "drama/user/watchDramaExp" -> ok(1)
            else -> fail(404, "unknown path $path")
        }
    }

    // ---- JSON shapes ----

    private fun img(name: String) = "https://api.service.example/img/$name.png"
    private fun avatar(userId: Long) = users[userId]?.avatar?.takeIf { it.isNotEmpty() } ?: img("avatar${userId % 4 + 1}")
    private fun newId() = ids.incrementAndGet().toString()

    /** One drama in the shape that ShortVideoVO, HotVideoItem, CollectRespData and the detail entities read. */
    private fun vo(d: Drama, r: Req): Map<String, Any?> = mapOf(
        "id" to d.id, "oneId" to d.oneId, "shortVideoOneId" to d.oneId, "shortDramaId" to d.id, "title" to d.title, "aliases" to d.title,
        "shortPlayTag" to d.tags, "tags" to d.tags, "actors" to d.actors.map { it.name }, "actorItems" to d.actors.map { actorJson(it, r) },
        "viewCount" to d.views, "score" to d.score, "description" to d.description, "horzPoster" to img(d.oneId), "vertPoster" to img(d.oneId),
        "firstFrame" to img(d.oneId), "episodeCount" to d.episodes, "totalEpisodeCount" to d.episodes, "playLength" to d.episodes * 90,
        "collect" to (collects[r.owner]?.containsKey(d.oneId) == true), "collectionCount" to collects.values.count { d.oneId in it },
        "commentCount" to comments.count { it.oneId == d.oneId && it.kind == "comment" }, "supportCount" to 0, "shareCount" to 0,
        "cpId" to d.brand.cpId, "cpName" to d.brand.cpName, "cpLogo" to img("cp${d.brand.cpId}"), "followed" to (r.owner in d.brand.fans),
        "createTime" to d.createTime, "publishDate" to 2024, "recommendEpisodeNumber" to 1, "recommendEpisodeId" to "${d.oneId}_e1",
        "videoClarityList" to clarity(d, 1), "isOnline" to 1, "payStatus" to if (d.vip) 1 else 0, "shortPlayType" to if (d.vip) 3 else 1,
        "cardType" to 1, "bulletComments" to emptyList<Any>(), "vertPosterBgColor" to "#%06X".format(d.color)
    )

    private fun recVo(d: Drama) = mapOf("id" to d.id, "oneId" to d.oneId, "title" to d.title, "vertPoster" to img(d.oneId), "tagList" to d.tags,
        "actors" to d.actors.map { it.name }, "cpName" to d.brand.cpName, "episodeCount" to d.episodes, "totalLength" to d.episodes * 90, "publishedYear" to 2024)

    // payStatus on the detail's top level: 0 free, 1 to pay, 2 paid by this viewer; h5ShareText goes before an episode's link
    private fun detailFields(d: Drama, r: Req) = vo(d, r) + mapOf("shortVideoId" to d.id.toString(), "playText" to "", "hasAppraisal" to comments.any { it.oneId == d.oneId && it.kind == "appraisal" && it.userId == r.userId },
        "payStatus" to if (!d.vip) 0 else if ("${r.userId}:${d.oneId}" in paid) 2 else 1, "h5ShareText" to "Watch ${d.title}: ")

    private fun episode(d: Drama, n: Int, r: Req): Map<String, Any?> {
        val locked = d.vip && n > 2 && "${r.userId}:${d.oneId}" !in paid
        return vo(d, r) + mapOf("episodeOneId" to "${d.oneId}_e$n", "mediaId" to n, "title" to "${d.title} $n", "playOrder" to n, "playLength" to 90,
            "playLengthAll" to d.episodes * 90, "videoClarityList" to clarity(d, n), "h5ShareUrl" to "https://api.service.example/share/${d.oneId}/$n",
            "commentCount" to comments.count { it.episodeId == "${d.oneId}_e$n" && it.kind == "comment" }, "payStatus" to if (locked) 2 else 0,
            "showPayTip" to locked, "freeUnlock" to false, "width" to if (d.oneId == "d1003") 1280 else 720, "height" to if (d.oneId == "d1003") 720 else 1280)
    }

    private fun clarity(d: Drama, n: Int) = listOf(mapOf("name" to "720P", "url" to "https://api.service.example/video/${d.oneId}_e$n.mp4"))

    private fun actorJson(a: Actor, r: Req) = mapOf("actorId" to a.actorId, "name" to a.name, "avatarUrl" to img("actor${a.actorId}"), "totalFans" to a.fans.size, "isFans" to (r.owner in a.fans))

    private fun brandItem(b: Brand) = mapOf("cpId" to b.cpId, "cpName" to b.cpName, "logo" to img("cp${b.cpId}"))
    private fun brand(r: Req) = brands.firstOrNull { it.cpId == r.n("cpId") }

    private fun rankOf(type: Int) = if (type == 2) dramas.sortedByDescending { it.score } else dramas.sortedByDescending { it.views }
    private fun rankInfo(type: Int, i: Int) = mapOf("rankType" to if (type == 2) "Top rated" else "Hot", "rankTypeCode" to type, "currentRank" to i + 1, "rankChange" to 0, "updateTime" to System.currentTimeMillis())
    private fun ranks(r: Req) = listOf(1, 2).map { t -> mapOf("rankType" to (if (t == 2) "Top rated" else "Hot"), "rankTypeCode" to t,
        "list" to rankOf(t).mapIndexed { i, d -> vo(d, r) + ("shortPlayRankInfo" to rankInfo(t, i)) }) }

    private fun homePage(r: Req): Map<String, Any?> {
        val all = dramas.map { vo(it, r) }
        return mapOf("firstSection" to listOf(all.take(3), all.drop(3)), "topShortPlay" to all.take(1), "rankList" to ranks(r),
            "secondLeft" to all.last(), "secondSection" to listOf(all), "expId" to "")
    }

    private fun userJson(u: User, viewer: User?) = mapOf(
        "userId" to u.userId, "phone" to if (viewer == null) u.phone else null, "userName" to u.name, "userInfo" to u.info, "avatarUrl" to avatar(u.userId),
        "gender" to u.gender, "identifyType" to u.identifyType, "identifyLevel" to u.identifyLevel, "status" to 0, "isNew" to false, "token" to if (viewer == null) u.token else null, "preferenceTypeList" to u.perTypes,
        "followCount" to u.follows.size, "fansCount" to users.values.count { u.userId in it.follows },
        "likeCount" to comments.filter { it.userId == u.userId }.sumOf { it.supporters.size }, "isPromoter" to (u.userId in promoters), "promoterId" to promoters[u.userId], "showBind" to false,
        "isRegisterLessThirtyDays" to false, "isRecordTaskWatch" to false, "showCollection" to u.showCollection,
        "followStatus" to if (viewer == null) 0 else 1 + (if (u.userId in viewer.follows) 1 else 0) + (if (viewer.userId in u.follows) 2 else 0)
    )

    private fun welcome(u: User) { messages += Message(newId(), u.userId, 3, users.values.first(), "Welcome aboard", null) }

    private fun comment(kind: String, oneId: String, episodeId: String, userId: Long, text: String, parentId: String?, at: Long = 0) =
        Comment(newId(), kind, oneId, episodeId, userId, text, parentId, at = at).also { comments += it }

    private fun thread(kind: String, oneId: String, episodeId: String) =
        comments.filter { it.kind == kind && it.parentId == null && it.oneId == oneId && (episodeId.isEmpty() || it.episodeId == episodeId) }.reversed()

    private fun commentJson(c: Comment, r: Req): Map<String, Any?> = mapOf(
        "reviewId" to c.reviewId, "documents" to c.text, "name" to (users[c.userId]?.name ?: "Viewer"), "userId" to c.userId, "icon" to avatar(c.userId),
        "docId" to c.oneId, "supportNum" to c.supporters.size, "support" to (r.userId in c.supporters), "disliked" to (r.userId in c.dislikers),
        "time" to c.time, "createTime" to c.time, "ownComment" to (c.userId == r.userId), "top" to false, "featured" to c.featured, "vote" to c.score,
        "count" to comments.count { it.parentId == c.reviewId }, "isLink" to if (c in chain(r.s("anchorId"))) 1 else 0, "ir" to 0, "userStatus" to 0, "repliedCommentId" to c.parentId,
        // The replies' first page of ten, and the anchored reply wherever it stands.
        "reply" to comments.filter { it.parentId == c.reviewId }.let { all -> all.take(10) + all.drop(10).filter { it in chain(r.s("anchorId")) } }.map { commentJson(it, r) }
    )

    /** The comment [id] names and the ones it replies to, up to its thread's comment. */
    private fun chain(id: String) = generateSequence(comments.firstOrNull { it.reviewId == id }) { c -> comments.firstOrNull { it.reviewId == c.parentId } }.toList()

    private fun commentPage(kind: String, oneId: String, episodeId: String, r: Req): Map<String, Any?> {
        val all = thread(kind, oneId, episodeId)
        // Cursor paging (newest first): beforeId asks for older comments, afterId for newer ones; anchorId for the page that
        // starts with that comment's thread (the comment a message names, or the one a reply stands under); else by page number.
        val size = r.n("pageSize", 20).toInt().coerceAtLeast(1)
        val at = { id: String -> all.indexOfFirst { it.reviewId == id } }
        val anchored = chain(r.s("anchorId")).lastOrNull()?.let { all.indexOf(it) } ?: -1
        val window = when {
            r.s("beforeId").isNotEmpty() -> all.drop(at(r.s("beforeId")) + 1).take(size)
            r.s("afterId").isNotEmpty() -> all.take(at(r.s("afterId")).coerceAtLeast(0)).takeLast(size)
            anchored >= 0 -> all.drop(anchored).take(size)
            else -> r.page(all).filterIsInstance<Comment>()
        }
        val page = window.map { commentJson(it, r) }
        // Hot, with the first page of episode comments: the liked ones, most liked first, three at most.
        val first = kind == "comment" && r.s("beforeId").isEmpty() && r.s("afterId").isEmpty() && anchored < 0
        val hot = if (first) all.filter { it.supporters.isNotEmpty() }.sortedByDescending { it.supporters.size }.take(3) else emptyList()
        return mapOf("count" to all.size, "allComments" to page, "hot" to hot.map { commentJson(it, r) }, "hasPrev" to (window.firstOrNull() != all.firstOrNull()),
            "hasNext" to (window.lastOrNull() != all.lastOrNull()), "latestId" to window.firstOrNull()?.reviewId, "oldestId" to window.lastOrNull()?.reviewId,
            "supportCount" to 0, "disSupportCount" to 0,
            "defaultSupportCount" to 0, "hasCommit" to all.any { it.userId == r.userId }, "scoreCount" to all.size)
    }

    private fun addComment(path: String, r: Req): Map<String, Any?> {
        if (r.userId <= 0) return fail(4002, "not signed in")
        val text = r.s("content").ifEmpty { r.s("documents") }
        if (text.isBlank() && r.list("picList").isEmpty() && r.list("emojiList").isEmpty()) return fail(4003, "empty comment")
        val parentId = r.s("reviewId").ifEmpty { r.s("parentReviewId") }.ifEmpty { null }
        val c = comment(if (path.contains("appraisal")) "appraisal" else "comment", r.s("oneId").ifEmpty { r.s("shortPlayId") }, r.s("episodeId"), r.userId, text, parentId)
        (r.p["score"] ?: r.p["vote"])?.let { c.score = (it as? Number)?.toInt() ?: 0 }
        comments.firstOrNull { it.reviewId == parentId }?.takeIf { it.userId != r.userId }?.let { parent ->
            users[r.userId]?.let { me -> messages += Message(newId(), parent.userId, 1, me, text, c.oneId, reviewId = c.reviewId, playOrder = episodeNo(c)) } }
        return if (path.endsWith("v2")) ok(mapOf("commentId" to c.reviewId, "appraisalId" to c.reviewId, "isFinishTodaySingIn" to signIn(r.userId))) else ok(c.reviewId)
    }

    private fun react(r: Req, on: Boolean, like: Boolean): Map<String, Any?> {
        val c = comments.firstOrNull { it.reviewId == r.s("reviewId") } ?: return fail(404, "no such comment")
        val set = if (like) c.supporters else c.dislikers
        if (on) set += r.userId else set -= r.userId
        users[r.userId]?.takeIf { like && on && c.userId != it.userId }?.let { messages += Message(newId(), c.userId, 2, it, c.text, c.oneId, reviewId = c.reviewId, playOrder = episodeNo(c)) }
        return ok(set.size)
    }

    /** The drama's scored appraisals (the critics' reviews, as DramaReviewSubmissionActivity sends them), newest first. */
    private fun rated(d: Drama) = thread("appraisal", d.oneId, "").filter { it.score > 0 }
    private fun expert(c: Comment) = mapOf("appraisalId" to c.reviewId.toLong(), "appraisalName" to (users[c.userId]?.name ?: "Viewer"),
        "appraisalAvatarUrl" to avatar(c.userId), "appraisalContent" to c.text, "appraisalScore" to c.score.toString())

    private fun episodeNo(c: Comment) = c.episodeId.substringAfterLast("_e", "").toIntOrNull()

    private fun hot(c: Comment) = mapOf("documents" to c.text, "hcDesc" to (users[c.userId]?.name ?: ""), "hcIcon" to avatar(c.userId), "reviewId" to c.reviewId)

    private fun collectList(owner: String, r: Req) = collects[owner].orEmpty().entries.reversed().mapNotNull { (oneId, ep) ->
        dramas.firstOrNull { it.oneId == oneId }?.let { vo(it, r) + mapOf("episodeNumber" to ep, "episodeId" to "${oneId}_e$ep",
            "historyEpisodeNumber" to history[owner]?.get(oneId)?.playOrder, "dramaCreateTime" to it.createTime) } }

    private fun watch(owner: String, oneId: String, playOrder: Int, progress: Int) {
        val w = history.getOrPut(owner) { ConcurrentHashMap() }.getOrPut(oneId) { Watch(oneId, playOrder, progress, 0) }
        w.playOrder = playOrder; w.progress = progress; w.time = System.currentTimeMillis()
        dramas.firstOrNull { it.oneId == oneId }?.let { it.views++ }
    }

    // ---- session and signature (the app's SessionManager and SignInterceptor are the other side) ----

    private fun b64(bytes: ByteArray) = Base64.getEncoder().encodeToString(bytes)

    private fun createSession(encrypted: String): Map<String, Any?>? = runCatching {
        val rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, rsa.private) }
        val clientKeyB64 = String(rsaCipher.doFinal(Base64.getDecoder().decode(encrypted)), Charsets.UTF_8)
        val clientKey = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(clientKeyB64)))
        val mine = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        val secret = KeyAgreement.getInstance("ECDH").apply { init(mine.private); doPhase(clientKey, true) }.generateSecret()
        val id = UUID.randomUUID().toString()
        sessions[id] = secret
        mapOf("sessionId" to id, "serverEphemeralPublicKey" to b64(mine.public.encoded), "timestamp" to System.currentTimeMillis())
    }.getOrNull()

    /** An unsigned request passes; a signed one must name a live session and carry its HMAC. */
    private fun signatureHolds(request: RecordedRequest, url: HttpUrl, body: String): Boolean {
        val sessionId = request.getHeader("X-Session-Id") ?: return true
        val key = sessions[sessionId] ?: return false
        val params = TreeMap<String, String>()
        for (i in 0 until url.querySize) params[url.queryParameterName(i)] = url.queryParameterValue(i) ?: ""
        val type = request.getHeader("Content-Type").orEmpty()
        if (body.isNotEmpty() && type.contains("json")) gson.fromJson(body, Map::class.java).forEach { (k, v) -> params[k.toString()] = v.toString() }
        if (body.isNotEmpty() && type.contains("x-www-form-urlencoded")) body.split("&").map { it.split("=", limit = 2) }.filter { it.size == 2 }.forEach { params[it[0]] = it[1] }
        val text = params.entries.joinToString("") { it.key + it.value } + request.getHeader("X-Timestamp") + request.getHeader("X-Nonce")
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(b64(key).toByteArray(), "HmacSHA256")) }
        return mac.doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) } == request.getHeader("X-Sign")
    }

    // ---- covers: one solid colour per drama, as a small PNG ----

    /** An episode's media: one second of silence as 8 kHz, 16-bit mono PCM in a WAV file. */
    private fun episodeMedia(): ByteArray {
        val data = 8000 * 2
        return java.nio.ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + data); put("WAVEfmt ".toByteArray()); putInt(16)
            putShort(1); putShort(1); putInt(8000); putInt(8000 * 2); putShort(2); putShort(16)
            put("data".toByteArray()); putInt(data)
        }.array()
    }

    private fun signIn(userId: Long) = userId > 0 && signIns.add("$userId/${java.time.LocalDate.now()}")

    /** A solid 16x16 GIF: each pixel is its own 3-bit LZW code after a clear code, so the code table never grows. */
    private fun gif(path: String): ByteArray {
        val rgb = 0xF2B33D + path.hashCode() % 0x10
        val codes = ByteArrayOutputStream()
        var bits = 0; var count = 0
        fun code(c: Int) { bits = bits or (c shl count); count += 3; while (count >= 8) { codes.write(bits and 255); bits = bits ushr 8; count -= 8 } }
        repeat(16 * 16) { code(4); code(0) }
        code(5); if (count > 0) codes.write(bits and 255)
        return ByteArrayOutputStream().apply {
            write("GIF89a".toByteArray()); write(byteArrayOf(16, 0, 16, 0, -128, 0, 0))
            write(byteArrayOf((rgb shr 16).toByte(), (rgb shr 8).toByte(), rgb.toByte(), 0, 0, 0))
            write(byteArrayOf(0x2C, 0, 0, 0, 0, 16, 0, 16, 0, 0, 2))
            codes.toByteArray().toList().chunked(255).forEach { write(it.size); write(it.toByteArray()) }
            write(byteArrayOf(0, 0x3B))
        }.toByteArray()
    }

    private fun png(path: String): ByteArray {
        val name = path.removePrefix("img/").removeSuffix(".png")
        val rgb = dramas.firstOrNull { it.oneId == name }?.color ?: (0x607D8B + name.hashCode() % 0x40 * 0x10101)
        val (w, h) = 9 to 16
        val raw = ByteArrayOutputStream().apply { repeat(h) { write(0); repeat(w) { write(rgb shr 16 and 255); write(rgb shr 8 and 255); write(rgb and 255) } } }.toByteArray()
        val out = ByteArrayOutputStream().apply { write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)) }
        fun chunk(type: String, data: ByteArray) = DataOutputStream(out).run {
            writeInt(data.size); val td = type.toByteArray() + data; write(td); writeInt(CRC32().apply { update(td) }.value.toInt()) }
        chunk("IHDR", ByteArrayOutputStream().also { DataOutputStream(it).run { writeInt(w); writeInt(h); write(byteArrayOf(8, 2, 0, 0, 0)) } }.toByteArray())
        val z = Deflater().apply { setInput(raw); finish() }
        chunk("IDAT", ByteArray(4096).let { buf -> buf.copyOf(z.deflate(buf)) })
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }
}
