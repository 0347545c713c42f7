// AccountManager stands in for sign-in: the start selects the account.
package world.respect.shared.viewmodel.studentgrouping.edit

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import world.respect.datalayer.db.school.ext.Person
import world.respect.datalayer.db.school.ext.fullName
import world.respect.lib.xapi.model.XapiAccount
import world.respect.lib.xapi.model.XapiAgent
import world.respect.lib.xapi.model.XapiObjectType
import world.respect.lib.xapi.model.XapiStatement
import world.respect.shared.navigation.NavCommand
import world.respect.shared.navigation.StudentGroupingEdit

/**
 * The agent is built once, at construction. Its name is the full name and its account pairs the
 * school URL with the person's guid, so "u/" with Tess Teacher t1 gives "Tess Teacher" and account
 * ("u/", "t1").
 */
class AccountAndPerson(val schoolUrl: String, val person: Person) {
    val xapiAgent = XapiAgent(person.fullName(), XapiObjectType.Agent, XapiAccount(schoolUrl, person.guid))
}

class AccountManager {
    /**
     * Null means no selected account, and the tests expect a save then to throw
     * IllegalStateException.
     */
    val selectedAccountAndPersonFlow = MutableStateFlow<AccountAndPerson?>(null)
}

class XapiStatementsResource : ArrayList<XapiStatement>() {
    /**
     * Appends in the given order to this list itself, so callers read posted statements back by
     * index.
     */
    suspend fun post(list: List<XapiStatement>) {
        addAll(list)
    }
}

class SchoolDataSource {
    val xapiStatementsResource = XapiStatementsResource()
}

data class StudentGroupingEditUiState(val selectedStudents: List<Person> = emptyList())

class StudentGroupingEditViewModel(
    val route: StudentGroupingEdit,
    val respectAccountManager: AccountManager,
    val schoolDataSource: SchoolDataSource,
    val schoolSelfUrl: String,
) {
    /**
     * This is plain concatenation, so schoolSelfUrl must end with a slash: "u/" and class "c1"
     * give "u/class/c1".
     */
    val classActivityId = "${schoolSelfUrl}class/${route.classUid}"

    val _uiState = MutableStateFlow(StudentGroupingEditUiState())

    /**
     * With replay 1 the latest command stays readable from replayCache, and with no collector
     * tryEmit succeeds without suspending.
     */
    val _navCommandFlow = MutableSharedFlow<NavCommand>(replay = 1)

    fun sendResultAndPop(key: String, result: Any) {
        _navCommandFlow.tryEmit(NavCommand.PopWithResult(key, result))
    }
}
