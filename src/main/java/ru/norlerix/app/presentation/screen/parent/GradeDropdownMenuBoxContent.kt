/*
 * Draws the grade picker inside an exposed dropdown box: a read-only outlined field showing the
 * current grade, then a menu whose items come from GradeDropdownMenuContent. Open state lives in
 * the shared gradeExpanded flag, which the trailing icon, the menu content and the dismiss handler
 * all read or write. Content extends ExposedDropdownMenuBoxScope, so it can only be called inside
 * that box.
 */
package ru.norlerix.app.presentation.screen.parent

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import ru.norlerix.app.presentation.theme.Dimens

internal class GradeDropdownMenuBoxContent(
    private val state: State<ParentLoginUiState>,
    private val gradeExpanded: MutableState<Boolean>,
    private val viewModel: ParentLoginViewModel,
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun ExposedDropdownMenuBoxScope.Content() {
        // A childGrade of "5" displays as "5 класс".
        val gradeText = state.value.childGrade + " класс"
        OutlinedTextField(
            value = gradeText,
            // The field is read-only; the grade is chosen from the dropdown menu.
            onValueChange = remember<(String) -> Unit> { { } },
            readOnly = true,
            modifier = Modifier
                .fillMaxWidth()
                .menuAnchor(MenuAnchorType.PrimaryNotEditable, true),
            label = { GradeFieldLabel() },
            leadingIcon = { GradeFieldLeadingIcon() },
            trailingIcon = {
                GradeDropdownTrailingIcon(gradeExpanded)
            },
            shape = RoundedCornerShape(Dimens.buttonCorner),
            enabled = true
        )
        // Reading the flag here makes toggling it recompose this code and open or close the menu.
        val gradeExpandedValue = gradeExpanded.value
        ExposedDropdownMenu(
            expanded = gradeExpandedValue,
            onDismissRequest = remember { { gradeExpanded.value = false } },
            content = {
                GradeDropdownMenuContent(viewModel, gradeExpanded)
            }
        )
    }
}
