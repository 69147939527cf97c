/*
 * Declares the app's navigation destinations, each holding a route pattern with placeholders; the
 * createRoute helpers fill those placeholders to build concrete routes.
 */
package ru.norlerix.app.presentation.navigation

sealed class Screen(val route: String) {
    data object Splash : Screen("splash")
    data object ChildHome : Screen("child_home/{childId}") {
        fun createRoute(childId: Int) = "child_home/$childId"
    }
    data object TutorChat : Screen("tutor_chat/{childId}/{subject}?assignmentId={assignmentId}") {
        /**
         * Adds the query only for a non-null assignmentId, so (3, "math", 7) gives
         * tutor_chat/3/math?assignmentId=7 and (3, "math") gives tutor_chat/3/math.
         */
        fun createRoute(childId: Int, subject: String, assignmentId: Int? = null): String =
            if (assignmentId != null) "tutor_chat/$childId/$subject?assignmentId=$assignmentId"
            else "tutor_chat/$childId/$subject"
    }
    data object Achievements : Screen("achievements/{childId}") {
        fun createRoute(childId: Int) = "achievements/$childId"
    }
    data object ParentLogin : Screen("parent_login")
    data object ParentDashboard : Screen("parent_dashboard")
}
