/*
 * Builds the app's Compose navigation graph, which starts on the splash screen. Every destination
 * uses one shared NavController. Each destination reads its typed route arguments from its back
 * stack entry and passes callbacks that turn screen events into navigate or popBackStack calls.
 * The childId from the child home route is passed on into the chat and achievements routes. Splash
 * and parent login remove themselves when they hand off, and logging out or leaving the child home
 * empties the stack.
 */
package ru.norlerix.app.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import ru.norlerix.app.presentation.screen.achievements.AchievementsScreen
import ru.norlerix.app.presentation.screen.chat.TutorChatScreen
import ru.norlerix.app.presentation.screen.home.ChildHomeScreen
import ru.norlerix.app.presentation.screen.parent.ParentDashboardScreen
import ru.norlerix.app.presentation.screen.parent.ParentLoginScreen
import ru.norlerix.app.presentation.screen.splash.SplashScreen

@Composable
fun UmkaNavHost() {
    // Remembered across recompositions so every callback below works on the same back stack.
    val navController = rememberNavController()

    NavHost(navController = navController, startDestination = Screen.Splash.route) {

        composable(Screen.Splash.route) {
            SplashScreen(
                onNavigateToHome = { childId ->
                    navController.navigate(Screen.ChildHome.createRoute(childId)) {
                        // Inclusive pop removes splash itself, so Back from the child home leaves
                        // the app instead of reopening splash.
                        popUpTo(Screen.Splash.route) { inclusive = true }
                    }
                },
                onNavigateToParentLogin = {
                    navController.navigate(Screen.ParentLogin.route) {
                        popUpTo(Screen.Splash.route) { inclusive = true }
                    }
                }
            )
        }

        // The route declares childId as an Int, so getInt reads it directly; the elvis return only
        // fires when the arguments bundle itself is null, and then nothing is drawn.
        composable(
            Screen.ChildHome.route,
            arguments = listOf(navArgument("childId") { type = NavType.IntType })
        ) { backStack ->
            val childId = backStack.arguments?.getInt("childId") ?: return@composable
            // Chat and achievements are pushed on top of this entry, so their popBackStack calls
            // return here with the same childId.
            ChildHomeScreen(
                childId = childId,
                onSubjectClick = { subject ->
                    navController.navigate(Screen.TutorChat.createRoute(childId, subject))
                },
                onAssignmentClick = { assignmentId, subject ->
                    navController.navigate(
                        Screen.TutorChat.createRoute(
                            childId, subject, assignmentId
                        )
                    )
                },
                onAchievementsClick = {
                    navController.navigate(Screen.Achievements.createRoute(childId))
                },
                onParentClick = {
                    navController.navigate(Screen.ParentLogin.route)
                },
                onBack = {
                    navController.navigate(Screen.Splash.route) {
                        // Popping to id 0 inclusively is the usual idiom for emptying the whole
                        // back stack, leaving splash as the only entry.
                        popUpTo(0) { inclusive = true }
                    }
                }
            )
        }

        // assignmentId defaults to -1 when a route is built without it, which is the case for the
        // plain subject click.
        composable(
            Screen.TutorChat.route,
            arguments = listOf(
                navArgument("childId") { type = NavType.IntType },
                navArgument("subject") { type = NavType.StringType },
                navArgument("assignmentId") { type = NavType.IntType; defaultValue = -1 }
            )
        ) { backStack ->
            val childId = backStack.arguments?.getInt("childId") ?: return@composable
            // subject is a String argument, so unlike the Int it can come back null and skip
            // drawing the screen.
            val subject = backStack.arguments?.getString("subject") ?: return@composable
            TutorChatScreen(
                childId = childId,
                subject = subject,
                onBack = { navController.popBackStack() }
            )
        }

        composable(
            Screen.Achievements.route,
            arguments = listOf(navArgument("childId") { type = NavType.IntType })
        ) { backStack ->
            val childId = backStack.arguments?.getInt("childId") ?: return@composable
            AchievementsScreen(
                childId = childId,
                onBack = { navController.popBackStack() }
            )
        }

        composable(Screen.ParentLogin.route) {
            ParentLoginScreen(
                onLoginSuccess = {
                    navController.navigate(Screen.ParentDashboard.route) {
                        // The login entry is replaced by the dashboard, so Back from the dashboard
                        // does not show the login form again.
                        popUpTo(Screen.ParentLogin.route) { inclusive = true }
                    }
                },
                onBack = { navController.popBackStack() }
            )
        }

        composable(Screen.ParentDashboard.route) {
            ParentDashboardScreen(
                onBack = { navController.popBackStack() },
                onSwitchToChild = { childId ->
                    navController.navigate(Screen.ChildHome.createRoute(childId)) {
                        // Only the dashboard entry is removed; whatever entries lie below it stay
                        // on the stack beneath the new child home.
                        popUpTo(Screen.ParentDashboard.route) { inclusive = true }
                    }
                },
                onLogout = {
                    navController.navigate(Screen.ParentLogin.route) {
                        // Logout clears every entry, so Back from the fresh login screen cannot
                        // reach the dashboard or any child screen.
                        popUpTo(0) { inclusive = true }
                    }
                }
            )
        }
    }
}
