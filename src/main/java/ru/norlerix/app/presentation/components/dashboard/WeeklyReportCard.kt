/*
 * Renders a weekly report as one column with three parts: an optional row of four animated
 * progress rings built from the report's stats, a summary with Markdown stripped that collapses to
 * three lines, and a list of collapsible titled sections. Expansion state is not held here. The
 * caller passes the summary flag and the set of expanded section keys, and receives toggles
 * through callbacks. Sections come from the report's separate text fields when any of them is
 * non-null. Otherwise they come from scanning the summary line by line for known headings. Both
 * paths use the same six keys, so one expansion set works for either.
 */
package ru.norlerix.app.presentation.components.dashboard

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ru.norlerix.app.domain.model.ReportStats
import ru.norlerix.app.domain.model.WeeklyReport
import ru.norlerix.app.presentation.theme.Dimens
import ru.norlerix.app.presentation.theme.AmberNeon
import ru.norlerix.app.presentation.theme.CyanNeon
import ru.norlerix.app.presentation.theme.FlameOrange
import ru.norlerix.app.presentation.theme.GreenNeon
import ru.norlerix.app.presentation.theme.LocalAdaptiveDimens
import ru.norlerix.app.presentation.theme.PurpleNeon
import ru.norlerix.app.presentation.theme.RoseNeon
import ru.norlerix.app.presentation.theme.SpaceDark3

/**
 * Stateless with respect to expansion: clicking only invokes onToggleSummary or onToggleSection
 * with a section key, and nothing changes until the caller passes new isSummaryExpanded or
 * expandedSections values.
 */
@Composable
fun WeeklyReportCard(
    report        : WeeklyReport,
    isSummaryExpanded : Boolean = false,
    expandedSections  : Set<String> = emptySet(),
    onToggleSummary   : () -> Unit = {},
    onToggleSection   : (String) -> Unit = {},
    modifier          : Modifier = Modifier
) {
    Column(
        modifier            = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Stats Row
        report.stats?.let { ReportStatsBanner(it) }

        // Summary text
        val cleanSummary = remember(report.summary) { stripMarkdown(report.summary) }

        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape    = RoundedCornerShape(Dimens.cardCorner),
            color    = SpaceDark3
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                // Keyed on the cleaned summary, so a new summary resets it to false. Once set, it
                // stays true after expanding, even though the unlimited-lines layout no longer
                // overflows. That keeps the collapse link visible.
                var overflows by remember(cleanSummary) { mutableStateOf(false) }
                // When collapsed, maxLines is 3 and the text ends in an ellipsis; when expanded,
                // Int.MAX_VALUE lets every line show.
                Text(
                    text      = cleanSummary,
                    style     = MaterialTheme.typography.bodyMedium,
                    maxLines  = if (isSummaryExpanded) Int.MAX_VALUE else 3,
                    overflow  = TextOverflow.Ellipsis,
                    onTextLayout = { if (it.hasVisualOverflow) overflows = true }
                )
                // The toggle appears past 120 characters, and whenever the text overflows three
                // lines, so several short lines can be expanded too.
                if (cleanSummary.length > 120 || overflows) {
                    // Flips between the collapse and expand captions on isSummaryExpanded. The
                    // state change itself is left to the caller through onToggleSummary.
                    Text(
                        text     = if (isSummaryExpanded) "Свернуть ▲" else "Читать полностью ▼",
                        color    = CyanNeon,
                        style    = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier
                            .clickable { onToggleSummary() }
                            .padding(top = 6.dp)
                    )
                }
            }
        }

        // Parse section data once per report, not on every render
        val sections = remember(report) { buildReportSections(report) }
        // Destructuring follows the declaration order of ReportSectionData, so reordering its
        // properties would silently swap key, emoji, title, text or colour here.
        for ((key, emoji, title, content, color) in sections) {
            // isExpanded is true only when this section's key is in the caller's set. The toggle
            // reports that key back, e.g. "homework".
            ReportSectionCard(
                emoji      = emoji,
                title      = title,
                text       = content,
                accentColor = color,
                isExpanded = key in expandedSections,
                onToggle   = { onToggleSection(key) }
            )
        }
    }
}

// ─── Report Stats Banner ──────────────────────────────────────
@Composable
private fun ReportStatsBanner(stats: ReportStats, modifier: Modifier = Modifier) {
    // Ring size comes from the adaptive dimensions composition local, so every ring in the banner
    // shares one size.
    val ringSize = LocalAdaptiveDimens.current.reportRingSize
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape    = RoundedCornerShape(Dimens.cardCorner)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Brush.horizontalGradient(
                        colors = listOf(
                            CyanNeon.copy(alpha = 0.10f),
                            PurpleNeon.copy(alpha = 0.10f)
                        )
                    )
                )
        ) {
            Row(
                modifier            = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment   = Alignment.Top
            ) {
                // Each ring is full at its second argument, so 10 sessions, 300 minutes, 100
                // percent or a 30 streak draws a complete circle, and larger values also stay
                // full.
                AnimatedStatRing(stats.sessionsCount,   10,  "Занятий",   CyanNeon,   ringSize)
                AnimatedStatRing(stats.totalMinutes,    300, "Минут",     PurpleNeon, ringSize)
                AnimatedStatRing(stats.accuracyPercent, 100, "Точность",  GreenNeon,  ringSize, suffix = "%")
                AnimatedStatRing(stats.streak,          30,  "Серия",     FlameOrange, ringSize)
            }
        }
    }
}

@Composable
private fun AnimatedStatRing(value: Int, maxValue: Int, label: String, color: Color, size: Dp, suffix: String = "") {
    // Starts false so the first frame targets 0 progress; this is what makes the ring sweep in
    // from empty rather than appear filled.
    var animationTriggered by remember { mutableStateOf(false) }

    // Runs once when the ring enters composition, after the first frame is set up. Flipping the
    // flag here starts the animation from 0 toward the real progress.
    LaunchedEffect(Unit) {
        animationTriggered = true
    }

    // Dividing by maxValue clamped to at least 1 avoids dividing by zero, and the result is held
    // to 0..1. Example: 45 of 300 gives 0.15, a 54 degree sweep; 350 gives 1.0; a negative value
    // gives 0.
    val progress = (value.toFloat() / maxValue.coerceAtLeast(1)).coerceIn(0f, 1f)
    // Animates over 800 ms after a 100 ms delay. Later changes to value animate from the current
    // sweep to the new one instead of restarting from zero.
    val animatedProgress by animateFloatAsState(
        targetValue   = if (animationTriggered) progress else 0f,
        animationSpec = tween(durationMillis = 800, delayMillis = 100),
        label         = "ringProgress"
    )

    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
        // Ring
        Box(
            modifier         = Modifier.size(size),
            contentAlignment = Alignment.Center
        ) {
            Canvas(modifier = Modifier.size(size)) {
                // Stroke width is in dp converted to pixels, so ring thickness stays the same
                // physical size across screen densities.
                val strokeWidth = 5.dp.toPx()
                // Track
                drawArc(
                    color      = color.copy(alpha = 0.15f),
                    startAngle = -90f,
                    sweepAngle = 360f,
                    useCenter  = false,
                    style      = Stroke(width = strokeWidth, cap = StrokeCap.Round)
                )
                // Progress
                drawArc(
                    color      = color,
                    startAngle = -90f,
                    sweepAngle = 360f * animatedProgress,
                    useCenter  = false,
                    style      = Stroke(width = strokeWidth, cap = StrokeCap.Round)
                )
            }
            // Shows the raw value with its suffix, not the clamped progress, so a value above the
            // ring's maximum still prints its true number.
            Text(
                text       = "$value$suffix",
                style      = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.ExtraBold
            )
        }
        Spacer(Modifier.height(4.dp))
        Text(
            text  = label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

// ─── Report Section Card ──────────────────────────────────────
@Composable
private fun ReportSectionCard(
    emoji       : String,
    title       : String,
    text        : String,
    accentColor : Color,
    isExpanded  : Boolean,
    onToggle    : () -> Unit,
    modifier    : Modifier = Modifier
) {
    // Body text stays composed only while expanded, and AnimatedVisibility handles the enter and
    // exit animation.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape    = RoundedCornerShape(Dimens.buttonCorner),
        color    = SpaceDark3
    ) {
        Column {
            // Header bar
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onToggle() }
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Thin rounded bar in the section's accent colour, marking the section at the left
                // edge of the header.
                Box(
                    modifier = Modifier
                        .width(4.dp)
                        .height(24.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(accentColor)
                )
                Spacer(Modifier.width(10.dp))
                // weight(1f) makes the title take the remaining width, pushing the chevron icon to
                // the right edge.
                Text(
                    text       = "$emoji $title",
                    style      = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Bold,
                    modifier   = Modifier.weight(1f)
                )
                // The icon and its content description both follow isExpanded, so screen readers
                // announce the action the click will perform.
                Icon(
                    imageVector        = if (isExpanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                    contentDescription = if (isExpanded) "Свернуть" else "Развернуть",
                    modifier           = Modifier.size(20.dp),
                    tint               = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }

            AnimatedVisibility(visible = isExpanded, enter = expandVertically(), exit = shrinkVertically()) {
                Text(
                    text     = text,
                    style    = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(start = 12.dp, end = 12.dp, bottom = 12.dp)
                )
            }
        }
    }
}

// ─── Parse report sections helpers ───────────────────────────

/**
 * Strip Markdown formatting syntax from text.
 * Removes: **bold**, *italic*, # headers, * list markers.
 */
private fun stripMarkdown(text: String): String =
    text
        .replace(Regex("\\*\\*(.+?)\\*\\*"), "$1")       // **bold** → bold
        .replace(Regex("\\*(.+?)\\*"), "$1")             // *italic* → italic
        .replace(Regex("^#{1,3}\\s+", RegexOption.MULTILINE), "")  // ### Header → Header
        .replace(Regex("^\\s*\\*\\s+", RegexOption.MULTILINE), "- ")  // * item → - item
        .trim()

/** One report section: its expansion key, emoji, title, body text and accent colour. */
private data class ReportSectionData(
    val key   : String,
    val emoji : String,
    val title : String,
    val text  : String,
    val color : Color
)

/**
 * Prefers the report's structured fields and falls back to parsing the summary only when all six
 * are null.
 */
private fun buildReportSections(report: WeeklyReport): List<ReportSectionData> {
    val fields = listOfNotNull(
        report.strengths,
        report.areasToImprove,
        report.recommendations,
        report.homeworkSummary,
        report.milestones,
        report.safetyAlerts
    )
    // A field holding an empty string is non-null, so it still counts here and still yields a
    // section with empty body text.
    if (fields.isNotEmpty()) {
        // Sections are added in a fixed order whatever order the report fields arrive in, and each
        // body has Markdown stripped the same way as the summary.
        return buildList {
            report.strengths?.let       { add(ReportSectionData("strengths",       "🌟", "Сильные стороны",     stripMarkdown(it), GreenNeon)) }
            report.areasToImprove?.let  { add(ReportSectionData("areas",           "📝", "Над чем работать",     stripMarkdown(it), AmberNeon)) }
            report.recommendations?.let { add(ReportSectionData("recommendations", "💡", "Рекомендации",         stripMarkdown(it), CyanNeon)) }
            report.homeworkSummary?.let { add(ReportSectionData("homework",        "📋", "Домашние работы",      stripMarkdown(it), PurpleNeon)) }
            report.milestones?.let      { add(ReportSectionData("milestones",      "🏆", "Достижения",           stripMarkdown(it), AmberNeon)) }
            report.safetyAlerts?.let    { add(ReportSectionData("alerts",          "⚠️", "Внимание",            stripMarkdown(it), RoseNeon)) }
        }
    }
    // With no structured fields, the section list may be empty if the summary has no recognised
    // headings.
    return parseSectionsFromSummary(report.summary)
}

/**
 * Splits a free-text summary into sections with a line-by-line state machine. A heading line opens
 * a section, and the lines after it build up that section's body until the next heading.
 */
private fun parseSectionsFromSummary(summary: String): List<ReportSectionData> {
    data class SectionDef(
        val key    : String,
        val emoji  : String,
        val title  : String,
        val color  : Color,
        val patterns: List<String>
    )
    // Matching is case-insensitive and list order decides ties, so the first definition whose
    // pattern starts the line wins.
    val defs = listOf(
        SectionDef("strengths",       "🌟", "Сильные стороны",   GreenNeon,   listOf("СИЛЬНЫЕ СТОРОНЫ", "Сильные стороны")),
        SectionDef("areas",           "📝", "Над чем работать",   AmberNeon,   listOf("НАД ЧЕМ РАБОТАТЬ", "Над чем работать")),
        SectionDef("recommendations", "💡", "Рекомендации",       CyanNeon,    listOf("РЕКОМЕНДАЦИИ", "Рекомендации")),
        SectionDef("homework",        "📋", "Домашние работы",    PurpleNeon,  listOf("ДОМАШНИЕ РАБОТЫ", "Домашние работы")),
        SectionDef("milestones",      "🏆", "Достижения",         AmberNeon,   listOf("ДОСТИЖЕНИЯ", "Достижения")),
        SectionDef("alerts",          "⚠️", "Внимание",          RoseNeon,    listOf("ВНИМАНИЕ", "Внимание"))
    )

    // Markdown is stripped before matching, so lines like "### Рекомендации" or
    // "**Рекомендации:**" become plain heading lines that startsWith can recognise.
    val clean = stripMarkdown(summary)
    val lines = clean.lines()
    val result = mutableListOf<ReportSectionData>()
    // Null until the first heading is seen, so any text before the first heading is dropped.
    var currentDef: SectionDef? = null
    val buffer = StringBuilder()

    for (line in lines) {
        val trimmed = line.trim()
        // Any line starting with a heading word is treated as a heading, even if it was meant as
        // body text. For example, a sentence beginning "Внимание" starts an alerts section.
        val matchedDef = defs.firstOrNull { def ->
            def.patterns.any { pattern ->
                trimmed.startsWith(pattern, ignoreCase = true)
            }
        }
        if (matchedDef != null) {
            // Flush previous
            currentDef?.let { def ->
                val text = buffer.toString().trim()
                // A section whose collected text is blank after trimming is skipped, so a heading
                // with nothing under it produces no card.
                if (text.isNotBlank()) result.add(ReportSectionData(def.key, def.emoji, def.title, text, def.color))
            }
            // The buffer is cleared here for the new section. A heading that repeats later starts
            // another entry with the same key, and both cards then share one expansion state.
            buffer.clear()
            currentDef = matchedDef
            // The rest of line after the header (e.g. "СИЛЬНЫЕ СТОРОНЫ!")
            val afterHeader = trimmed.replaceFirst(Regex("^[^:!]*[!:]?\\s*"), "").trim()
            // The removal covers everything up to the first ':' or '!' and the whitespace after
            // it. "Сильные стороны: хорошо" keeps "хорошо". A heading line with neither character
            // is removed whole.
            if (afterHeader.isNotBlank()) buffer.appendLine(afterHeader)
        } else {
            // Body lines are kept untrimmed, which preserves indentation inside a section. Only
            // the outer whitespace is trimmed when the section is flushed.
            currentDef?.let { buffer.appendLine(line) }
        }
    }
    // Flush last
    currentDef?.let { def ->
        val text = buffer.toString().trim()
        // The final section has no following heading to trigger its flush, so it is emitted here
        // under the same non-blank rule.
        if (text.isNotBlank()) result.add(ReportSectionData(def.key, def.emoji, def.title, text, def.color))
    }
    return result
}
