package ru.norlerix.app.presentation.components.gamification

import java.util.concurrent.TimeUnit

import nl.dionsegijn.konfetti.core.Party
import nl.dionsegijn.konfetti.core.Position
import nl.dionsegijn.konfetti.core.emitter.Emitter
import nl.dionsegijn.konfetti.core.models.Shape
import nl.dionsegijn.konfetti.core.models.Size

/**
 * Готовые пресеты Party для разных геймификационных событий.
 */
object ConfettiPresets {

    // Начисление очков — короткий жёлто-оранжевый взрыв сверху
    fun celebratePoints(): List<Party> = listOf(
        Party(
            speed = 0f,
            maxSpeed = 15f,
            damping = 0.9f,
            spread = 360,
            colors = listOf(0xFFFFD700.toInt(), 0xFFFFA500.toInt(), 0xFFFF6347.toInt()),
            shapes = listOf(Shape.Circle, Shape.Square),
            size = listOf(Size(8), Size(12)),
            position = Position.Relative(0.5, 0.3),
            emitter = Emitter(duration = 300, TimeUnit.MILLISECONDS).max(30),
        )
    )

    // Получение значка — разноцветный фейерверк
    fun celebrateBadge(): List<Party> = listOf(
        Party(
            speed = 0f,
            maxSpeed = 20f,
            damping = 0.9f,
            spread = 360,
            colors = listOf(0xFFFFD700.toInt(), 0xFFC0C0C0.toInt(), 0xFF4169E1.toInt(),
                            0xFFFF69B4.toInt(), 0xFF00CED1.toInt()),
            shapes = listOf(Shape.Circle, Shape.Square),
            size = listOf(Size(8), Size(12), Size(16)),
            position = Position.Relative(0.5, 0.3),
            emitter = Emitter(duration = 500, TimeUnit.MILLISECONDS).max(60),
        )
    )

    // Повышение уровня — массированный взрыв
    fun celebrateLevelUp(): List<Party> = listOf(
        Party(
            speed = 0f,
            maxSpeed = 30f,
            damping = 0.9f,
            spread = 360,
            colors = listOf(0xFFFFD700.toInt(), 0xFFFFA500.toInt(), 0xFFFF4500.toInt(),
                            0xFF9400D3.toInt(), 0xFF00FF00.toInt()),
            shapes = listOf(Shape.Circle, Shape.Square),
            size = listOf(Size(10), Size(14), Size(18)),
            position = Position.Relative(0.5, 0.2),
            emitter = Emitter(duration = 800, TimeUnit.MILLISECONDS).max(100),
        )
    )
}
