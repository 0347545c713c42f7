/*
 * Routes name screens by ids. A NavCommand either navigates to a route while popping back to
 * another, inclusively or not, or pops with a keyed result.
 */
package world.respect.shared.navigation

sealed interface AppRoute

data class StudentGroupingEdit(val classUid: String, val groupId: String?) : AppRoute

data class StudentGroupingDetail(val groupId: String) : AppRoute

sealed interface NavCommand {
    data class Navigate(val ref: AppRoute, val popUpTo: AppRoute, val popUpToInclusive: Boolean) : NavCommand

    data class PopWithResult(val key: String, val result: Any) : NavCommand
}
