// Stand-in for the app's backend (which does not exist): one in-memory HTTP server answering every call the app makes (Retrofit APIs, voice service, mission audio), for tests and for running the app.
package ru.norlerix.stub.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.time.*
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters
import java.util.Base64
import java.util.UUID
import java.util.concurrent.*
import kotlin.math.roundToInt
import kotlinx.serialization.json.*
import ru.norlerix.shared.AvatarType
import ru.norlerix.shared.BadgeType
import ru.norlerix.shared.Constants
import ru.norlerix.shared.Subject

/**
 * The stand-in server on 127.0.0.1:[port] (0 picks a free port, see [boundPort]). Every reply is
 * computed from [store]; errors answer `{"detail": "..."}` with a 4xx code. Rules:
 * - No account is premium: subscription status answers not premium, not subscribed; validate
 *   always refuses (402); past [freeSessionsPerDay] sessions a day over all of an account's
 *   children, POST api/voice/session answers 402.
 * - Progress: each child message in a session counts one step of every active mission of that
 *   child whose subject is empty or equals the session's subject, and one task of the session's
 *   assignment. A mission at its target completes (mission_complete, plus play_parent_audio when
 *   it has audio); an assignment at total_tasks completes (assignment_complete) and adds its
 *   xp_reward to the child's points. Each completion adds POINTS_COMPLETION_BONUS to the reply's
 *   points. An assignment has as many tasks as its description has non-blank lines, at least 3.
 * - Points per message as in [Tutor]; a purchase takes the item's price off.
 */
class StubBackend(
    val port: Int = DEFAULT_PORT,
    private val freeSessionsPerDay: Int = FREE_SESSIONS_PER_DAY,
    private val tokenDelayMs: Long = 0,
    private val clock: Clock = Clock.systemDefaultZone(),
) {
    val store = StubStore()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    val boundPort: Int get() = server?.address?.port ?: port
    val baseUrl: String get() = "http://127.0.0.1:$boundPort/"

    fun start() {
        val pool = Executors.newCachedThreadPool()
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { handle(it) }
        http.setExecutor(pool)
        http.start()
        server = http
        executor = pool
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    // ── Plumbing ──

    private class Fail(val code: Int, message: String) : Exception(message)

    private sealed class Reply
    private class JsonReply(val json: JsonElement) : Reply()
    private class BytesReply(val bytes: ByteArray, val type: String) : Reply()
    private class SseReply(val events: List<JsonObject>) : Reply()

    private class Call(val exchange: HttpExchange, val params: List<String>, val query: Map<String, String>) {
        val raw: ByteArray = exchange.requestBody.readBytes()
        var parentId = 0
        val body: JsonObject by lazy {
            if (raw.isEmpty()) JsonObject(emptyMap())
            else try { Json.parseToJsonElement(String(raw, Charsets.UTF_8)).jsonObject } catch (_: Exception) { bad("Тело не JSON-объект") }
        }
        fun id(i: Int = 0): Int = params[i].toIntOrNull() ?: throw Fail(404, "Не найдено")
        fun str(key: String): String? = (body[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
        fun text(key: String): String = str(key)?.trim().orEmpty()
        fun int(key: String): Int? = str(key)?.let { (body[key] as JsonPrimitive).intOrNull ?: it.toIntOrNull() ?: bad("$key: нужно целое число") }
        fun need(key: String): Int = int(key) ?: bad("Нужен $key")
    }

    private class Route(val method: String, path: String, val auth: Boolean = true, val handler: (Call) -> Reply) {
        val regex = Regex(path.replace(Regex("""\{\w+}"""), "([^/]+)"))
    }

    private val routes = listOf(
        // AuthApi
        Route("POST", "api/v1/auth/register", false) { register(it) },
        Route("POST", "api/v1/auth/login", false) { login(it) },
        // getMe is read as a flat map of strings
        Route("GET", "api/v1/auth/me") { c ->
            val p = store.parents.getValue(c.parentId)
            json { put("id", p.id.toString()); put("name", p.name); put("email", p.email) }
        },
        Route("GET", "api/v1/children") { c -> json { put("children", JsonArray(childrenOf(c.parentId).map { childJson(it) })) } },
        Route("POST", "api/v1/auth/children") { addChild(it) },
        // ParentApi
        Route("GET", "api/v1/parent/dashboard") { dashboard(it) },
        Route("GET", "api/v1/parent/child/{childId}/wishlist") { c -> wishlistOf(c.child(c.id())) },
        Route("PUT", "api/v1/parent/wishlist/{itemId}/approve") { c ->
            val item = c.reviewable()
            val price = c.need("xp_price")
            if (price <= 0) bad("Цена должна быть больше нуля")
            item.status = "approved"; item.xpPrice = price; item.rejectionReason = null; item.reviewedAt = now()
            status("approved")
        },
        Route("PUT", "api/v1/parent/wishlist/{itemId}/reject") { c ->
            val item = c.reviewable()
            item.status = "rejected"; item.rejectionReason = c.str("reason"); item.reviewedAt = now()
            status("rejected")
        },
        Route("DELETE", "api/v1/parent/wishlist/{itemId}") { c -> store.wishlist.remove(c.wishlistItem().id); status("deleted") },
        Route("GET", "api/v1/parent/child/{childId}/conversations") { conversations(it) },
        Route("POST", "api/v1/parent/assignments") { createAssignment(it) },
        Route("GET", "api/v1/parent/child/{childId}/assignments") { c -> assignmentsOf(c.child(c.id())) },
        Route("PUT", "api/v1/parent/assignments/{id}") { c ->
            val a = c.assignment()
            c.str("status")?.let { a.status = checkStatus(it, ASSIGNMENT_STATUSES) }
            c.str("description")?.let { a.description = it }
            c.int("xp_reward")?.let { a.xpReward = if (it >= 0) it else bad("Награда не может быть отрицательной") }
            status(a.status)
        },
        Route("DELETE", "api/v1/parent/assignments/{id}") { c -> store.assignments.remove(c.assignment().id); status("deleted") },
        Route("POST", "api/v1/parent/missions") { createMission(it) },
        Route("GET", "api/v1/parent/child/{childId}/missions") { c ->
            val child = c.child(c.id())
            json { put("missions", JsonArray(store.missions.values.filter { it.childId == child.id }.map { missionJson(it) })) }
        },
        Route("PUT", "api/v1/parent/missions/{missionId}") { c ->
            val m = c.mission()
            c.str("task_text")?.takeIf { it.isNotBlank() }?.let { m.taskText = it }
            c.str("reward_text")?.takeIf { it.isNotBlank() }?.let { m.rewardText = it }
            c.int("target_value")?.let { m.targetValue = if (it >= 1) it else bad("Цель должна быть не меньше 1") }
            c.str("status")?.let { m.status = checkStatus(it, MISSION_STATUSES) }
            status(m.status)
        },
        Route("DELETE", "api/v1/parent/missions/{missionId}") { c -> store.missions.remove(c.mission().id); status("deleted") },
        Route("POST", "api/v1/parent/missions/{missionId}/audio") { uploadMissionAudio(it) },
        Route("GET", "api/v1/parent/child/{childId}/report") { c ->
            JsonReply(reportJson(reportFor(c.child(c.id()), weekStart(now().toLocalDate()))))
        },
        Route("GET", "api/v1/parent/child/{childId}/reports") { reportHistory(it) },
        Route("POST", "api/v1/parent/report/{reportId}/read") { c ->
            val report = store.reports.firstOrNull { it.id == c.id() && c.owned(it.childId) } ?: throw Fail(404, "Отчёт не найден")
            report.read = true
            status("read")
        },
        // ProgressApi
        Route("GET", "api/v1/child/{childId}/progress") { progress(it) },
        Route("PUT", "api/voice/child/{childId}/avatar") { c ->
            val child = c.child(c.id())
            child.avatarType = avatarName(c.str("avatar_type") ?: bad("Нужен avatar_type"))
            json { put("status", "ok"); put("avatar_type", child.avatarType) }
        },
        Route("GET", "api/v1/child/{childId}/badges") { badges(it) },
        Route("GET", "api/voice/child/{childId}/assignments") { c -> assignmentsOf(c.child(c.id())) },
        Route("GET", "api/voice/child/{childId}/wishlist") { c -> wishlistOf(c.child(c.id())) },
        Route("GET", "api/v1/child/{childId}/daily-summary") { dailySummary(it) },
        Route("POST", "api/voice/wishlist") { addWishlistItem(it) },
        Route("DELETE", "api/voice/wishlist/{itemId}") { c ->
            val item = c.childsItem()
            if (item.status != "pending" && item.status != "rejected") throw Fail(409, "Удалить можно только ожидающее или отклонённое")
            store.wishlist.remove(item.id)
            status("deleted")
        },
        Route("POST", "api/voice/wishlist/{itemId}/purchase") { purchase(it) },
        // VoiceApi
        Route("POST", "api/voice/session") { createSession(it) },
        Route("POST", "api/voice/session/{sessionId}/end") { c ->
            val s = c.session(c.params[0].toIntOrNull())
            if (s.endedAt == null) s.endedAt = now()
            json {
                put("status", "ended")
                put("summary", "Занятие окончено: сообщений ${s.messages.count { it.role == "user" }}, очков ${s.points}.")
                put("total_points", s.points)
            }
        },
        Route("POST", "api/voice/message/stream") { message(it) },
        // recommended is a string in the app's DTO
        Route("GET", "api/voice/tts/voices") {
            json {
                put("voices", JsonArray(Speech.voices.mapIndexed { i, v ->
                    buildJsonObject {
                        put("voice_id", v.id); put("name", v.name); put("language", "ru-RU"); put("gender", v.gender)
                        put("description", v.description); put("preview_url", JsonNull); put("recommended", (i == 0).toString())
                    }
                }))
            }
        },
        Route("POST", "api/voice/tts") { c -> tts(c, c.str("text"), c.str("voice_id"), null) },
        Route("GET", "api/voice/health", false) { status("ok") },
        // TtsPlaybackManager: GET <voice service>/api/voice/tts?text=&voice_id=&child_id= with the bearer token
        Route("GET", "api/voice/tts") { c -> tts(c, c.query["text"], c.query["voice_id"], c.query["child_id"]) },
        // TutorChatViewModel.playParentAudio: GET <tutor>/api/voice/mission-audio/{missionId}. The player
        // sends the token only to the voice service's host, so this answers without one.
        Route("GET", "api/voice/mission-audio/{missionId}", false) { c ->
            val mission = store.missions[c.id()] ?: throw Fail(404, "Миссия не найдена")
            BytesReply(mission.audio ?: throw Fail(404, "У миссии нет аудио"), "audio/mpeg")
        },
        // SubscriptionApi
        Route("GET", "api/v1/subscription/status") {
            json {
                put("is_premium", PREMIUM); put("is_subscribed", PREMIUM); put("is_trial", false)
                put("trial_days_remaining", 0); put("premium_tts", PREMIUM); put("subscription", JsonNull)
            }
        },
        Route("POST", "api/v1/subscription/validate") { c ->
            if (c.text("purchase_id").isEmpty() || c.text("product_id").isEmpty()) bad("Нужны purchase_id и product_id")
            throw Fail(402, "Покупка не подтверждена: оплата не подключена")
        },
    )

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path.trim('/')
            val matching = routes.mapNotNull { r -> r.regex.matchEntire(path)?.let { r to it } }
            if (matching.isEmpty()) throw Fail(404, "Нет адреса /$path")
            val (route, match) = matching.firstOrNull { it.first.method == exchange.requestMethod }
                ?: throw Fail(405, "Метод ${exchange.requestMethod} не поддерживается")
            val call = Call(exchange, match.groupValues.drop(1), query(exchange.requestURI.rawQuery))
            val reply = synchronized(store) {
                if (route.auth) call.parentId = parentOf(exchange)
                route.handler(call)
            }
            when (reply) {
                is JsonReply -> send(exchange, 200, reply.json.toString().toByteArray(), JSON_TYPE)
                is BytesReply -> send(exchange, 200, reply.bytes, reply.type)
                is SseReply -> stream(exchange, reply.events)
            }
        } catch (f: Fail) {
            sendError(exchange, f.code, f.message ?: "")
        } catch (e: Exception) {
            sendError(exchange, 500, e.toString())
        } finally {
            exchange.close()
        }
    }

    private fun send(exchange: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    private fun sendError(exchange: HttpExchange, code: Int, message: String) {
        try { send(exchange, code, buildJsonObject { put("detail", message) }.toString().toByteArray(), JSON_TYPE) } catch (_: Exception) {}
    }

    /** SSE as SseClient reads it: one `data: {json}` line per event, the event name in "type". */
    private fun stream(exchange: HttpExchange, events: List<JsonObject>) {
        exchange.responseHeaders.set("Content-Type", "text/event-stream; charset=utf-8")
        exchange.responseHeaders.set("Cache-Control", "no-cache")
        exchange.sendResponseHeaders(200, 0)
        val out = exchange.responseBody
        for (event in events) {
            if (tokenDelayMs > 0 && event["type"] == JsonPrimitive("token")) Thread.sleep(tokenDelayMs)
            out.write("data: $event\n\n".toByteArray())
            out.flush()
        }
        out.close()
    }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun parentOf(exchange: HttpExchange): Int {
        val header = exchange.requestHeaders.getFirst("Authorization").orEmpty()
        if (!header.startsWith("Bearer ")) throw Fail(401, "Нужна авторизация")
        return store.tokens[header.removePrefix("Bearer ").trim()] ?: throw Fail(401, "Токен недействителен")
    }

    private fun json(fill: JsonObjectBuilder.() -> Unit): Reply = JsonReply(buildJsonObject(fill))
    private fun status(value: String): Reply = json { put("status", value) }
    private fun now(): LocalDateTime = LocalDateTime.now(clock)
    private fun ts(t: LocalDateTime?): String? = t?.format(TIMESTAMP)
    private fun round1(v: Double): Double = (v * 10).roundToInt() / 10.0
    private fun weekStart(day: LocalDate): LocalDate = day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
    private fun checkStatus(value: String, allowed: Set<String>): String = if (value in allowed) value else bad("Неизвестный статус: $value")

    private fun decode(base64: String?): ByteArray? = base64?.takeIf { it.isNotBlank() }?.let {
        Base64.getMimeDecoder().decode(if (it.startsWith("data:")) it.substringAfter(',') else it)
    }

    private fun childrenOf(parentId: Int): List<Child> = store.children.values.filter { it.parentId == parentId }
    private fun Call.owned(childId: Int): Boolean = store.children[childId]?.parentId == parentId
    private fun Call.child(id: Int): Child = store.children[id]?.takeIf { owned(id) } ?: throw Fail(404, "Ребёнок не найден")
    private fun Call.wishlistItem(): WishlistItem = store.wishlist[id()]?.takeIf { owned(it.childId) } ?: throw Fail(404, "Желание не найдено")
    private fun Call.reviewable(): WishlistItem = wishlistItem().also { if (it.status == "purchased") throw Fail(409, "Уже куплено") }
    private fun Call.assignment(): Assignment = store.assignments[id()]?.takeIf { owned(it.childId) } ?: throw Fail(404, "Задание не найдено")
    private fun Call.mission(): Mission = store.missions[id()]?.takeIf { owned(it.childId) } ?: throw Fail(404, "Миссия не найдена")
    private fun Call.session(id: Int?): Session =
        store.sessions[id ?: bad("Нужен session_id")]?.takeIf { owned(it.childId) } ?: throw Fail(404, "Сессия не найдена")

    /** A wishlist item of the child named by the body's child_id. */
    private fun Call.childsItem(): WishlistItem {
        val child = child(need("child_id"))
        return store.wishlist[id()]?.takeIf { it.childId == child.id } ?: throw Fail(404, "Желание не найдено")
    }

    private fun checkGrade(grade: Int) {
        if (grade !in Constants.MIN_GRADE..Constants.MAX_GRADE) bad("Класс от ${Constants.MIN_GRADE} до ${Constants.MAX_GRADE}")
    }

    private fun avatarName(value: String): String =
        AvatarType.entries.firstOrNull { it.name.equals(value, true) }?.name?.lowercase() ?: bad("Неизвестный аватар: $value")

    // ── Auth ──

    private fun register(c: Call): Reply {
        val email = c.text("email").lowercase()
        val password = c.str("password").orEmpty()
        val name = c.text("name")
        val childName = c.text("child_name")
        val grade = c.int("child_grade") ?: Constants.DEFAULT_GRADE
        if (!EMAIL.matches(email)) bad("Некорректный email")
        if (password.length < MIN_PASSWORD) bad("Пароль короче $MIN_PASSWORD символов")
        if (name.isEmpty() || childName.isEmpty()) bad("Укажите имена родителя и ребёнка")
        checkGrade(grade)
        if (store.parents.values.any { it.email == email }) throw Fail(409, "Этот email уже зарегистрирован")
        val parent = Parent(store.newId(), name, email, password).also { store.parents[it.id] = it }
        Child(store.newId(), parent.id, childName, grade, "bear", now()).also { store.children[it.id] = it }
        return authReply(parent)
    }

    private fun login(c: Call): Reply {
        val email = c.text("email").lowercase()
        val password = c.str("password").orEmpty()
        if (email.isEmpty() || password.isEmpty()) bad("Введите email и пароль")
        val parent = store.parents.values.firstOrNull { it.email == email && it.password == password }
            ?: throw Fail(401, "Неверный email или пароль")
        return authReply(parent)
    }

    private fun authReply(parent: Parent): Reply {
        val token = "stub-" + UUID.randomUUID()
        store.tokens[token] = parent.id
        return json {
            put("token", token)
            put("parent", buildJsonObject { put("id", parent.id); put("name", parent.name); put("email", parent.email) })
            put("children", JsonArray(childrenOf(parent.id).map {
                buildJsonObject { put("id", it.id); put("name", it.name); put("grade", it.grade) }
            }))
        }
    }

    private fun addChild(c: Call): Reply {
        val name = c.text("name")
        val grade = c.need("grade")
        if (name.isEmpty()) bad("Укажите имя ребёнка")
        checkGrade(grade)
        val avatar = c.str("avatar_type")?.takeIf { it.isNotBlank() }?.let { avatarName(it) } ?: "bear"
        val child = Child(store.newId(), c.parentId, name, grade, avatar, now()).also { store.children[it.id] = it }
        return JsonReply(childJson(child))
    }

    private fun childJson(child: Child) = buildJsonObject {
        put("id", child.id); put("name", child.name); put("grade", child.grade)
        put("avatar_type", child.avatarType); put("avatar_color", JsonNull)
        put("total_points", store.totalPoints(child.id))
        put("current_streak", store.currentStreak(child.id, now().toLocalDate()))
    }

    // ── Parent: dashboard, conversations, reports ──

    private fun dashboard(c: Call): Reply {
        val today = now().toLocalDate().atStartOfDay()
        val tomorrow = today.plusDays(1)
        return json {
            put("parent_name", store.parents.getValue(c.parentId).name)
            put("children", JsonArray(childrenOf(c.parentId).map { child ->
                val points = store.totalPoints(child.id)
                buildJsonObject {
                    put("child", buildJsonObject {
                        put("id", child.id); put("name", child.name); put("avatar_type", child.avatarType)
                        put("avatar_color", JsonNull); put("level", Constants.calculateLevel(points).first)
                        put("total_points", points); put("current_streak", store.currentStreak(child.id, today.toLocalDate()))
                    })
                    put("today", activity(child.id, today, tomorrow))
                    put("weekly", activity(child.id, today.minusDays(6), tomorrow))
                    // recent homework: the child's latest assignments, tasks done as the "correct" count
                    put("recent_homework", JsonArray(store.assignments.values
                        .filter { it.childId == child.id && it.status != "cancelled" }
                        .sortedByDescending { it.createdAt }.take(5).map { a ->
                            buildJsonObject {
                                put("id", a.id); put("subject", a.subject.orEmpty())
                                put("correct_count", a.completedTasks); put("total_problems", a.totalTasks)
                                put("parent_summary", "«${a.description}»: ${a.completedTasks} из ${a.totalTasks} (${a.status})")
                                put("created_at", ts(a.createdAt))
                            }
                        }))
                    put("needs_attention", JsonArray(attention(child, today.toLocalDate())))
                }
            }))
        }
    }

    private fun activity(childId: Int, from: LocalDateTime, to: LocalDateTime) = buildJsonObject {
        val sessions = store.sessionsIn(childId, from, to)
        put("sessions_count", sessions.size)
        put("total_minutes", round1(sessions.sumOf { it.minutes }))
        put("points_earned", store.earned(childId, from, to))
    }

    /** Pending wishlist requests and 3+ days without activity. */
    private fun attention(child: Child, today: LocalDate): List<JsonObject> {
        val items = mutableListOf<JsonObject>()
        fun add(type: String, subject: String, message: String) =
            items.add(buildJsonObject { put("type", type); put("subject", subject); put("message", message) })
        store.wishlist.values.filter { it.childId == child.id && it.status == "pending" }
            .forEach { add("wishlist", "", "Ждёт решения: ${it.productName}") }
        val last = store.activeDays(child.id).maxOrNull()
        if (last == null) add("inactive", "", "Занятий ещё не было")
        else if (last.isBefore(today.minusDays(2))) add("inactive", "", "Нет занятий с ${last.format(DAY)}")
        return items
    }

    private fun conversations(c: Call): Reply {
        val child = c.child(c.id())
        return json {
            put("child_name", child.name)
            put("conversations", JsonArray(store.sessionsOf(child.id).sortedByDescending { it.startedAt }
                .take(c.query["limit"]?.toIntOrNull() ?: 20).map { s ->
                    buildJsonObject {
                        put("id", s.id); put("started_at", ts(s.startedAt))
                        put("duration_minutes", round1(s.minutes)); put("subject", s.subject)
                        put("messages", JsonArray(s.messages.map { m -> buildJsonObject { put("role", m.role); put("content", m.content) } }))
                    }
                }))
        }
    }

    /** The report of one week, created on first request so that its id and read flag persist. */
    private fun reportFor(child: Child, weekStart: LocalDate): Report =
        store.reports.firstOrNull { it.childId == child.id && it.weekStart == weekStart }
            ?: Report(store.newId(), child.id, weekStart).also { store.reports += it }

    /** Every week from the child's first one to this one, newest first. */
    private fun reportHistory(c: Call): Reply {
        val child = c.child(c.id())
        val limit = c.query["limit"]?.toIntOrNull() ?: 10
        val first = weekStart(child.createdAt.toLocalDate())
        var week = weekStart(now().toLocalDate())
        val reports = mutableListOf<JsonObject>()
        while (!week.isBefore(first) && reports.size < limit) {
            reports += reportJson(reportFor(child, week))
            week = week.minusWeeks(1)
        }
        return JsonReply(JsonArray(reports))
    }

    private fun reportJson(report: Report): JsonObject {
        val child = store.children.getValue(report.childId)
        val from = report.weekStart.atStartOfDay()
        val to = from.plusDays(7)
        fun inWeek(t: LocalDateTime) = !t.isBefore(from) && t.isBefore(to)
        val sessions = store.sessionsIn(child.id, from, to)
        val messages = store.childMessages(child.id).filter { inWeek(it.second.at) }
        val answers = messages.mapNotNull { it.second.answer }
        val correct = answers.count { it }
        val accuracy = if (answers.isEmpty()) 0.0 else round1(correct * 100.0 / answers.size)
        val minutes = round1(sessions.sumOf { it.minutes })
        fun subjectName(s: String) = Subject.fromString(s)?.displayName ?: s.ifBlank { "без предмета" }
        val bySubject = messages.groupBy { it.first.subject }
        val weak = bySubject.filterValues { list -> list.mapNotNull { it.second.answer }.let { a -> a.count { !it } * 2 > a.size } }.keys
        val homework = store.assignments.values.filter { it.childId == child.id && inWeek(it.createdAt) }
        val milestones = store.badges.filter { it.childId == child.id && inWeek(it.earnedAt) }
        return buildJsonObject {
            put("id", report.id)
            put("week_start", report.weekStart.toString())
            put("summary", if (sessions.isEmpty()) "${child.name}: занятий не было."
                else "${child.name}: занятий ${sessions.size}, минут ${minutes.roundToInt()}, верных ответов $correct, точность ${accuracy.roundToInt()}%.")
            put("strengths", bySubject.maxByOrNull { it.value.size }?.let { "Чаще всего: ${subjectName(it.key)} (${it.value.size})" })
            put("areas_to_improve", weak.takeIf { it.isNotEmpty() }?.joinToString(prefix = "Много ошибок: ") { subjectName(it) })
            put("recommendations", if (sessions.size < 3) "Хотя бы 3 занятия в неделю." else "Отличный темп!")
            put("homework_summary", homework.takeIf { it.isNotEmpty() }?.let { h -> "Выполнено заданий: ${h.count { it.status == "completed" }} из ${h.size}" })
            put("safety_alerts", JsonNull)
            put("milestones", milestones.takeIf { it.isNotEmpty() }?.joinToString(prefix = "Награды: ") { it.type.displayName })
            put("stats", buildJsonObject {
                put("sessions_count", sessions.size); put("total_minutes", minutes)
                put("problems_solved", correct); put("accuracy_percent", accuracy)
                put("streak", store.longestRun(messages.map { it.second.at.toLocalDate() }))
            })
            put("generated_at", ts(now()))
            put("read", report.read)
        }
    }

    // ── Parent: assignments, missions ──

    private fun assignmentJson(a: Assignment) = buildJsonObject {
        put("id", a.id); put("description", a.description); put("subject", a.subject)
        put("xp_reward", a.xpReward); put("total_tasks", a.totalTasks); put("completed_tasks", a.completedTasks)
        put("status", a.status); put("due_date", a.dueDate); put("created_at", ts(a.createdAt))
    }

    private fun assignmentsOf(child: Child): Reply = json {
        put("assignments", JsonArray(store.assignments.values.filter { it.childId == child.id && it.status != "cancelled" }
            .sortedByDescending { it.createdAt }.map { assignmentJson(it) }))
    }

    private fun createAssignment(c: Call): Reply {
        val child = c.child(c.need("child_id"))
        val description = c.text("description")
        val image = decode(c.str("image"))
        val audio = decode(c.str("audio"))
        if (description.isEmpty() && image == null && audio == null) bad("Опишите задание или приложите фото или аудио")
        val xp = c.int("xp_reward") ?: 20
        if (xp < 0) bad("Награда не может быть отрицательной")
        val tasks = maxOf(MIN_ASSIGNMENT_TASKS, description.lines().count { it.isNotBlank() })
        val a = Assignment(store.newId(), child.id, description, c.str("subject")?.takeIf { it.isNotBlank() },
            xp, tasks, c.str("due_date"), now(), image, audio)
        store.assignments[a.id] = a
        return JsonReply(assignmentJson(a))
    }

    private fun missionJson(m: Mission) = buildJsonObject {
        put("id", m.id); put("child_id", m.childId); put("task_text", m.taskText); put("reward_text", m.rewardText)
        put("subject", m.subject); put("target_value", m.targetValue); put("current_value", m.currentValue)
        put("has_audio", m.audio != null); put("status", m.status)
        put("created_at", ts(m.createdAt)); put("completed_at", ts(m.completedAt))
    }

    /** Answers {"id": n}: the app reads this reply as a map of integers. */
    private fun createMission(c: Call): Reply {
        val child = c.child(c.need("child_id"))
        val task = c.text("task_text")
        val reward = c.text("reward_text")
        val target = c.int("target_value") ?: 5
        if (task.isEmpty() || reward.isEmpty()) bad("Укажите задание и награду")
        if (target < 1) bad("Цель должна быть не меньше 1")
        val m = Mission(store.newId(), child.id, task, reward, c.str("subject")?.takeIf { it.isNotBlank() }, target, now())
        store.missions[m.id] = m
        return json { put("id", m.id) }
    }

    /** Multipart form with the recording in the part named "audio" (the app labels it audio/mpeg); kept and served back as uploaded. */
    private fun uploadMissionAudio(c: Call): Reply {
        val mission = c.mission()
        val boundary = c.exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) bad("Нужна форма multipart/form-data")
        val part = String(c.raw, Charsets.ISO_8859_1).split("--$boundary")
            .firstOrNull { it.substringBefore("\r\n\r\n", "").contains("name=\"audio\"") } ?: bad("Нет части audio")
        val bytes = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        if (bytes.isEmpty()) bad("Пустое аудио")
        mission.audio = bytes
        return json { put("status", "uploaded"); put("size", bytes.size.toString()) }
    }

    // ── Child: progress, badges, daily summary, wishlist ──

    private fun progress(c: Call): Reply {
        val child = c.child(c.id())
        store.refreshBadges(child.id, now())
        val points = store.totalPoints(child.id)
        return json {
            put("child_id", child.id); put("name", child.name); put("grade", child.grade)
            put("total_points", points); put("level", Constants.calculateLevel(points).first)
            put("current_streak", store.currentStreak(child.id, now().toLocalDate()))
            put("avatar_type", child.avatarType)
            put("badges", JsonArray(store.badges.filter { it.childId == child.id }.map { b ->
                buildJsonObject {
                    put("id", b.id); put("badge_type", b.type.name.lowercase()); put("child_id", b.childId); put("earned_at", ts(b.earnedAt))
                }
            }))
        }
    }

    private fun badges(c: Call): Reply {
        val child = c.child(c.id())
        store.refreshBadges(child.id, now())
        return json {
            put("badges", JsonArray(BadgeType.entries.map { type ->
                val (current, target) = store.badgeProgress(child.id, type)
                buildJsonObject {
                    put("type", type.name.lowercase()); put("name", type.displayName)
                    put("description", type.description); put("icon", type.icon); put("points", type.points)
                    put("earned", store.badges.any { it.childId == child.id && it.type == type })
                    put("progress", buildJsonObject { put("current", current); put("target", target) })
                }
            }))
        }
    }

    /** Today's goals: 2 sessions, 15 minutes, 1 assignment step. The grace day is today while the streak lives on yesterday. */
    private fun dailySummary(c: Call): Reply {
        val child = c.child(c.id())
        val today = now().toLocalDate()
        val from = today.atStartOfDay()
        val sessions = store.sessionsIn(child.id, from, from.plusDays(1))
        val steps = store.childMessages(child.id).count { it.first.assignmentId != null && !it.second.at.isBefore(from) }
        val days = store.activeDays(child.id)
        fun goal(current: Int, target: Int, label: String) = buildJsonObject { put("current", current); put("target", target); put("label", label) }
        return json {
            put("goals", buildJsonObject {
                put("sessions", goal(sessions.size, 2, "Занятия"))
                put("minutes", goal(sessions.sumOf { it.minutes }.toInt(), 15, "Минуты"))
                put("homework", goal(steps, 1, "Домашка"))
            })
            put("streak", buildJsonObject {
                put("current", store.currentStreak(child.id, today))
                put("longest", store.longestRun(days))
                put("grace_days_remaining", if (today !in days && today.minusDays(1) in days) 1 else 0)
            })
            put("today_points", store.earned(child.id, from, from.plusDays(1)))
        }
    }

    private fun wishlistItemJson(item: WishlistItem) = buildJsonObject {
        put("id", item.id); put("child_id", item.childId); put("ozon_url", item.ozonUrl)
        put("product_name", item.productName); put("image_url", JsonNull); put("status", item.status)
        put("xp_price", item.xpPrice); put("rejection_reason", item.rejectionReason)
        put("added_at", ts(item.addedAt)); put("reviewed_at", ts(item.reviewedAt)); put("purchased_at", ts(item.purchasedAt))
    }

    private fun wishlistOf(child: Child): Reply = json {
        put("items", JsonArray(store.wishlist.values.filter { it.childId == child.id }.sortedByDescending { it.addedAt }.map { wishlistItemJson(it) }))
    }

    private fun addWishlistItem(c: Call): Reply {
        val child = c.child(c.need("child_id"))
        val link = c.text("ozon_url")
        val uri = runCatching { URI(link) }.getOrNull()
        val host = uri?.host?.lowercase().orEmpty()
        if (uri == null || !(host == "ozon.ru" || host.endsWith(".ozon.ru"))) bad("Нужна ссылка на ozon.ru")
        val item = WishlistItem(store.newId(), child.id, link, Tutor.productName(uri), now())
        store.wishlist[item.id] = item
        return JsonReply(wishlistItemJson(item))
    }

    private fun purchase(c: Call): Reply {
        val item = c.childsItem()
        val price = item.xpPrice?.takeIf { item.status == "approved" } ?: throw Fail(409, "Желание ещё не одобрено")
        val points = store.totalPoints(item.childId)
        if (points < price) throw Fail(409, "Не хватает очков: нужно $price, есть $points")
        val now = now()
        store.points += PointsEntry(item.childId, now, -price, "wishlist ${item.id}")
        item.status = "purchased"; item.purchasedAt = now
        return json { put("status", "purchased"); put("points_left", (points - price).toString()) }
    }

    // ── Voice: sessions, chat stream, speech ──

    private fun createSession(c: Call): Reply {
        val child = c.child(c.str("child_id")?.toIntOrNull() ?: bad("Нужен child_id"))
        val subject = c.text("subject")
        val assignment = c.int("assignment_id")?.let { id ->
            store.assignments[id]?.takeIf { it.childId == child.id } ?: throw Fail(404, "Задание не найдено")
        }
        if (assignment != null && assignment.status != "active") throw Fail(409, "Задание уже закрыто")
        val now = now()
        val today = now.toLocalDate().atStartOfDay()
        val usedToday = childrenOf(c.parentId).sumOf { store.sessionsIn(it.id, today, today.plusDays(1)).size }
        if (!PREMIUM && usedToday >= freeSessionsPerDay) throw Fail(402, "Лимит бесплатных занятий на сегодня исчерпан")
        val session = Session(store.newId(), child.id, subject, assignment?.id, now)
        store.sessions[session.id] = session
        val greeting = buildString {
            append("Привет, ${child.name}! Я Сократ.")
            Subject.fromString(subject)?.let { append(" Сегодня у нас ${it.displayName}.") }
            if (assignment == null) append(" Спрашивай что угодно или напиши пример, например 7+5.")
            else append(" Задание: «${assignment.description}», осталось шагов: ${assignment.totalTasks - assignment.completedTasks}.")
        }
        session.messages += Message("assistant", greeting, now)
        return json { put("session_id", session.id.toString()); put("greeting", greeting) }
    }

    private fun event(type: String, fill: JsonObjectBuilder.() -> Unit = {}) = buildJsonObject { put("type", type); fill() }

    /** One child message -> the whole event list; it is written out after the store lock is released. */
    private fun message(c: Call): Reply {
        val session = c.session(c.str("session_id")?.toIntOrNull() ?: -1)
        if (session.endedAt != null) throw Fail(409, "Сессия уже завершена")
        val audio = decode(c.str("audio"))
        val image = decode(c.str("image"))
        val transcription = audio?.let { Tutor.transcribe(it) }
        val text = listOfNotNull(c.text("message").takeIf { it.isNotEmpty() }, transcription).joinToString(" ")
        if (text.isEmpty() && image == null) bad("Пустое сообщение")
        val reply = Tutor.reply(text, image?.size)
        val now = now()
        session.messages += Message("user", if (image != null) "📷 $text".trim() else text, now, image != null, reply.answer, reply.question)

        val events = mutableListOf<JsonObject>()
        transcription?.let { events += event("transcription") { put("content", it) } }
        Regex("""\S+\s*""").findAll(reply.text).forEach { token -> events += event("token") { put("content", token.value) } }
        Speech.voice(c.str("voice_id"))?.let { voice ->
            events += event("audio_chunk") { put("audio_base64", Base64.getEncoder().encodeToString(Speech.wav(reply.text, voice))) }
        }
        var points = reply.points
        store.missions.values.filter {
            it.childId == session.childId && it.status == "active" && (it.subject.isNullOrBlank() || it.subject.equals(session.subject, true))
        }.forEach { m ->
            if (++m.currentValue < m.targetValue) return@forEach
            m.status = "completed"; m.completedAt = now
            points += Constants.POINTS_COMPLETION_BONUS
            events += event("mission_complete") { put("mission_id", m.id); put("content", m.rewardText) }
            if (m.audio != null) events += event("play_parent_audio") { put("mission_id", m.id) }
        }
        session.assignmentId?.let { store.assignments[it] }?.takeIf { it.status == "active" }?.let { a ->
            if (++a.completedTasks >= a.totalTasks) {
                a.status = "completed"
                a.completedAt = now
                points += Constants.POINTS_COMPLETION_BONUS
                store.points += PointsEntry(session.childId, now, a.xpReward, "assignment ${a.id}")
                events += event("assignment_complete") { put("xp_reward", a.xpReward); put("content", "Задание выполнено! +${a.xpReward} XP") }
            }
        }
        session.points += points
        store.points += PointsEntry(session.childId, now, points, "session ${session.id}")
        session.messages += Message("assistant", reply.text, now)
        store.refreshBadges(session.childId, now)
        events += event("done") { put("content", reply.text); put("points", points); put("action", reply.action) }
        return SseReply(events)
    }

    /** An unknown or empty voice id (the player's default is "") speaks with the first voice. */
    private fun tts(c: Call, text: String?, voiceId: String?, childId: String?): Reply {
        if (text.isNullOrBlank()) bad("Нужен text")
        childId?.let { c.child(it.toIntOrNull() ?: bad("child_id: нужно число")) }
        return BytesReply(Speech.wav(text, Speech.voice(voiceId) ?: Speech.voices.first()), "audio/wav")
    }

    companion object {
        /** The port the default build's BuildConfig addresses point at. */
        const val DEFAULT_PORT = 8787
        const val FREE_SESSIONS_PER_DAY = 3
        const val MIN_PASSWORD = 6
        const val MIN_ASSIGNMENT_TASKS = 3
        /** The stand-in has no payments, so no account is premium. */
        private const val PREMIUM = false
        private const val JSON_TYPE = "application/json; charset=utf-8"
        private val EMAIL = Regex("""[^@\s]+@[^@\s]+\.[^@\s]+""")
        private val ASSIGNMENT_STATUSES = setOf("active", "completed", "cancelled")
        private val MISSION_STATUSES = setOf("active", "completed", "cancelled")
        private val TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
        private val DAY = DateTimeFormatter.ofPattern("dd.MM")

        private fun bad(message: String): Nothing = throw Fail(400, message)
    }
}

/** Standalone: `ru.norlerix.stub.backend.StubBackendKt [port]` (default 8787); runs until the process is stopped. */
fun main(args: Array<String>) {
    val backend = StubBackend(port = args.firstOrNull()?.toInt() ?: StubBackend.DEFAULT_PORT, tokenDelayMs = 40)
    backend.start()
    Runtime.getRuntime().addShutdownHook(Thread { backend.stop() })
    println("Stand-in backend listening on ${backend.baseUrl}")
    CountDownLatch(1).await()
}
