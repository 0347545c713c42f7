/*
 * Saves a student group for a class as xAPI statements and then leaves the edit screen. The
 * selected person's agent is the actor; when an earlier statement id is given, a voided statement
 * pointing at it is posted first. A group agent is then built from the selected students and
 * posted under a saved verb, with the class activity as parent context. A new group opens its
 * detail screen, while an existing one pops back with a result.
 */
package world.respect.shared.viewmodel.studentgrouping.edit

import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

import kotlinx.coroutines.flow.firstOrNull

import world.respect.datalayer.db.school.ext.fullName
import world.respect.lib.xapi.model.XapiAccount
import world.respect.lib.xapi.model.XapiActivity
import world.respect.lib.xapi.model.XapiAgent
import world.respect.lib.xapi.model.XapiContext
import world.respect.lib.xapi.model.XapiContextActivities
import world.respect.lib.xapi.model.XapiGroup
import world.respect.lib.xapi.model.XapiObjectType
import world.respect.lib.xapi.model.XapiStatement
import world.respect.lib.xapi.model.XapiStatementRef
import world.respect.lib.xapi.model.XapiVerb
import world.respect.shared.navigation.NavCommand
import world.respect.shared.navigation.StudentGroupingDetail

@OptIn(ExperimentalUuidApi::class, ExperimentalTime::class)
suspend fun StudentGroupingEditViewModel.saveStudentGrouping(
    existingStatementId: String?,
    groupName: String
) {
    // Takes the first emission of the account flow; a flow that completes without one gives null,
    // which throws here.
    val person = respectAccountManager.selectedAccountAndPersonFlow.firstOrNull()
        ?: throw IllegalStateException("No person selected when trying to save group")

    val actor = person.xapiAgent

    // An existing group statement is voided before the updated one is saved
    if(existingStatementId != null) {
        val voidingStatement = XapiStatement(
            actor = actor,
            verb = XapiVerb(id = "http://adlnet.gov/expapi/verbs/voided"),
            `object` = XapiStatementRef(
                objectType = XapiObjectType.StatementRef,
                id = existingStatementId
            ),
            timestamp = Clock.System.now()
        )

        // Posted on its own before the new statement, so if this post throws, the replacement is
        // never saved.
        schoolDataSource.xapiStatementsResource.post(listOf(voidingStatement))
    }

    // Each member is identified by the student's guid under the school's URL; an empty selection
    // gives a group with no members.
    val members = _uiState.value.selectedStudents.map {
        XapiAgent(
            name = it.fullName(),
            objectType = XapiObjectType.Agent,
            account = XapiAccount(
                homePage = schoolSelfUrl.toString(),
                name = it.guid
            )
        )
    }

    // A random id only for new groups; edits reuse the route id so the new statement names the
    // same group account.
    val groupId = route.groupId ?: Uuid.random().toString()
    val group = XapiGroup(
        name = groupName,
        objectType = XapiObjectType.Group,
        account = XapiAccount(
            homePage = schoolSelfUrl.toString(),
            name = groupId
        ),
        member = members
    )


    val verb = XapiVerb(id = "http://adlnet.gov/expapi/verbs/saved")


    val statement = XapiStatement(
        actor = actor,
        verb = verb,
        `object` = group,
        timestamp = Clock.System.now(),
        context = XapiContext(
            contextActivities = XapiContextActivities(
                parent = listOf(
                    XapiActivity(
                        objectType = XapiObjectType.Activity,
                        id = classActivityId,
                    )
                )
            )
        )
    )

    schoolDataSource.xapiStatementsResource.post(listOf(statement))


    // The inclusive pop removes the edit screen, so back navigation from the new detail screen
    // skips it.
    if(route.groupId == null) {
        _navCommandFlow.tryEmit(
            NavCommand.Navigate(
                ref = StudentGroupingDetail(groupId),
                popUpTo = route,
                popUpToInclusive = true
            )
        )
    }else {
        sendResultAndPop("groupUpdated", true)
    }
}
