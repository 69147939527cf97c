/*
 * Defines achievement badges, each with a label, description, icon and point value, serialized
 * under snake_case names.
 */
package ru.norlerix.shared

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class BadgeType(
    val displayName: String,
    val description: String,
    val icon: String,
    val points: Int
) {
    @SerialName("first_session")
    FIRST_SESSION("Первый урок", "Провёл первое занятие с Сократом", "🎓", 50),

    /**
     * The day count appears in the serial name, label and description, so changing the count means
     * updating all three.
     */
    @SerialName("streak_3")
    STREAK_3("3 дня подряд", "Занимался 3 дня подряд", "🔥", 100),

    @SerialName("streak_7")
    STREAK_7("Неделя побед", "Занимался 7 дней подряд", "⭐", 250),

    @SerialName("streak_30")
    STREAK_30("Месяц знаний", "Занимался 30 дней подряд!", "🏆", 1000),

    @SerialName("math_master")
    MATH_MASTER("Математик", "Решил 100 примеров по математике", "🔢", 200),

    @SerialName("russian_master")
    RUSSIAN_MASTER("Грамотей", "Выполнил 100 заданий по русскому", "📝", 200),

    @SerialName("homework_hero")
    HOMEWORK_HERO("Герой домашки", "Проверил 50 домашних заданий", "📚", 300),

    @SerialName("perfect_score")
    PERFECT_SCORE("Отличник", "Получил 100% правильных ответов", "💯", 150),

    @SerialName("curious_mind")
    CURIOUS_MIND("Почемучка", "Задал 50 вопросов", "❓", 100),

    @SerialName("early_bird")
    EARLY_BIRD("Ранняя пташка", "Занимался до 9 утра", "🌅", 50),

    /**
     * The trailing comma is legal only because no members follow the entries; adding a body here
     * needs a semicolon instead.
     */
    @SerialName("persistence")
    PERSISTENCE("Упорный", "Не сдался после 5 неправильных ответов", "💪", 100),
}
