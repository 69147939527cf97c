// Stand-in for the app's backend (which does not exist): the records the stand-in server keeps in memory, and the figures it computes from them.
package ru.norlerix.stub.backend

import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import ru.norlerix.shared.BadgeType

class Parent(val id: Int, val name: String, val email: String, val password: String)

class Child(val id: Int, val parentId: Int, val name: String, val grade: Int, var avatarType: String, val createdAt: LocalDateTime)

class Mission(
    val id: Int, val childId: Int, var taskText: String, var rewardText: String, val subject: String?,
    var targetValue: Int, val createdAt: LocalDateTime,
) {
    var currentValue = 0
    var status = "active"
    var completedAt: LocalDateTime? = null
    var audio: ByteArray? = null
}

class Assignment(
    val id: Int, val childId: Int, var description: String, val subject: String?, var xpReward: Int,
    val totalTasks: Int, val dueDate: String?, val createdAt: LocalDateTime, val image: ByteArray?, val audio: ByteArray?,
) {
    var completedTasks = 0
    var status = "active"
    var completedAt: LocalDateTime? = null
}

class WishlistItem(val id: Int, val childId: Int, val ozonUrl: String, val productName: String, val addedAt: LocalDateTime) {
    var status = "pending"
    var xpPrice: Int? = null
    var rejectionReason: String? = null
    var reviewedAt: LocalDateTime? = null
    var purchasedAt: LocalDateTime? = null
}

/** A chat message. For the child's: [answer] = a stated arithmetic answer was right/wrong (null: none); [question] = asked something. */
class Message(
    val role: String, val content: String, val at: LocalDateTime,
    val hasImage: Boolean = false, val answer: Boolean? = null, val question: Boolean = false,
)

class Session(val id: Int, val childId: Int, val subject: String, val assignmentId: Int?, val startedAt: LocalDateTime) {
    val messages = mutableListOf<Message>()
    var endedAt: LocalDateTime? = null
    var points = 0
    /** The end, else the last message, else the start. */
    val lastActivity: LocalDateTime get() = endedAt ?: messages.lastOrNull()?.at ?: startedAt
    val minutes: Double get() = Duration.between(startedAt, lastActivity).seconds / 60.0
}

/** A change of a child's points: positive when earned, negative when spent on a wishlist item. */
class PointsEntry(val childId: Int, val at: LocalDateTime, val amount: Int, val reason: String)

class EarnedBadge(val id: Int, val childId: Int, val type: BadgeType, val earnedAt: LocalDateTime)

class Report(val id: Int, val childId: Int, val weekStart: LocalDate) { var read = false }

/** Everything the stand-in knows. Readers from other threads (tests) lock on the store itself. */
class StubStore {
    val parents = linkedMapOf<Int, Parent>()
    /** Bearer token -> parent id. */
    val tokens = linkedMapOf<String, Int>()
    val children = linkedMapOf<Int, Child>()
    val missions = linkedMapOf<Int, Mission>()
    val assignments = linkedMapOf<Int, Assignment>()
    val wishlist = linkedMapOf<Int, WishlistItem>()
    val sessions = linkedMapOf<Int, Session>()
    val points = mutableListOf<PointsEntry>()
    val badges = mutableListOf<EarnedBadge>()
    val reports = mutableListOf<Report>()

    private var lastId = 0

    /** One counter for every kind of record. */
    fun newId(): Int = ++lastId

    fun totalPoints(childId: Int): Int = points.filter { it.childId == childId }.sumOf { it.amount }

    /** Points earned (not spent) in [from, to). */
    fun earned(childId: Int, from: LocalDateTime, to: LocalDateTime): Int =
        points.filter { it.childId == childId && it.amount > 0 && !it.at.isBefore(from) && it.at.isBefore(to) }
            .sumOf { it.amount }

    fun sessionsOf(childId: Int): List<Session> = sessions.values.filter { it.childId == childId }

    fun sessionsIn(childId: Int, from: LocalDateTime, to: LocalDateTime): List<Session> =
        sessionsOf(childId).filter { !it.startedAt.isBefore(from) && it.startedAt.isBefore(to) }

    fun childMessages(childId: Int): List<Pair<Session, Message>> =
        sessionsOf(childId).flatMap { s -> s.messages.filter { it.role == "user" }.map { s to it } }

    /** Days with at least one message from the child. */
    fun activeDays(childId: Int): Set<LocalDate> = childMessages(childId).map { it.second.at.toLocalDate() }.toSet()

    /** Consecutive active days up to today, or up to yesterday while today has no activity yet. */
    fun currentStreak(childId: Int, today: LocalDate): Int {
        val days = activeDays(childId)
        var day = if (today in days) today else today.minusDays(1)
        var n = 0
        while (day in days) { n++; day = day.minusDays(1) }
        return n
    }

    fun longestRun(days: Collection<LocalDate>): Int {
        var best = 0
        var run = 0
        var previous: LocalDate? = null
        for (d in days.toSortedSet()) {
            run = if (previous != null && previous.plusDays(1) == d) run + 1 else 1
            best = maxOf(best, run)
            previous = d
        }
        return best
    }

    /**
     * Progress (current, target) toward a badge, from the stored chat activity:
     * first session = a session with a child message; streaks = longest run of active days;
     * math master = correct arithmetic answers; russian master = messages in "russian" sessions;
     * homework hero = photos sent; perfect score = a session with 3+ stated answers, all correct;
     * curious mind = questions asked; early bird = a message before 9:00;
     * persistence = a correct answer right after 5+ wrong ones in a session.
     */
    fun badgeProgress(childId: Int, type: BadgeType): Pair<Int, Int> {
        val messages = childMessages(childId)
        val answersBySession = messages.filter { it.second.answer != null }
            .groupBy({ it.first.id }, { it.second.answer == true })
        val (current, target) = when (type) {
            BadgeType.FIRST_SESSION -> messages.map { it.first.id }.distinct().size to 1
            BadgeType.STREAK_3 -> longestRun(activeDays(childId)) to 3
            BadgeType.STREAK_7 -> longestRun(activeDays(childId)) to 7
            BadgeType.STREAK_30 -> longestRun(activeDays(childId)) to 30
            BadgeType.MATH_MASTER -> messages.count { it.second.answer == true } to 100
            BadgeType.RUSSIAN_MASTER -> messages.count { it.first.subject.equals("russian", true) } to 100
            BadgeType.HOMEWORK_HERO -> messages.count { it.second.hasImage } to 50
            BadgeType.PERFECT_SCORE -> answersBySession.values.count { it.size >= 3 && it.all { ok -> ok } } to 1
            BadgeType.CURIOUS_MIND -> messages.count { it.second.question } to 50
            BadgeType.EARLY_BIRD -> messages.count { it.second.at.hour < 9 } to 1
            BadgeType.PERSISTENCE -> answersBySession.values.count { answers ->
                var wrong = 0
                answers.any { ok -> (ok && wrong >= 5).also { wrong = if (ok) 0 else wrong + 1 } }
            } to 1
        }
        return minOf(current, target) to target
    }

    /** Records every badge whose target is now reached; earned badges stay earned. */
    fun refreshBadges(childId: Int, now: LocalDateTime) {
        for (type in BadgeType.entries) {
            if (badges.any { it.childId == childId && it.type == type }) continue
            val (current, target) = badgeProgress(childId, type)
            if (current >= target) badges += EarnedBadge(newId(), childId, type, now)
        }
    }
}
