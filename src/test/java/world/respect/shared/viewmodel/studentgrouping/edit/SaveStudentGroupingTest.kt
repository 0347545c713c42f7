/*
 * Tests saving a student grouping against an in-memory data source. Each save builds a new view
 * model over the same account and data source, selects one student, saves group "Reds" and returns
 * the single replayed navigation command. Posted statements pile up in one shared list that is
 * read by index.
 */
package world.respect.shared.viewmodel.studentgrouping.edit

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.coroutines.runBlocking
import world.respect.datalayer.db.school.ext.Person
import world.respect.lib.xapi.model.XapiGroup
import world.respect.lib.xapi.model.XapiStatementRef
import world.respect.shared.navigation.NavCommand
import world.respect.shared.navigation.StudentGroupingDetail
import world.respect.shared.navigation.StudentGroupingEdit

class SaveStudentGroupingTest {
    private val accountManager = AccountManager().apply {
        selectedAccountAndPersonFlow.value = AccountAndPerson("u/", Person("t1", "Tess", "Teacher"))
    }
    private val dataSource = SchoolDataSource()
    private val posted = dataSource.xapiStatementsResource

    /**
     * A group id together with an earlier statement's id makes an edit, which is expected to post
     * a reference to that statement before the updated group.
     */
    private suspend fun save(groupId: String?, statementId: String?) =
        StudentGroupingEditViewModel(StudentGroupingEdit("c1", groupId), accountManager, dataSource, "u/").apply {
            _uiState.value = StudentGroupingEditUiState(listOf(Person("s1", "Ana", "Lima")))
            saveStudentGrouping(statementId, "Reds")
        }._navCommandFlow.replayCache.single()

    @Test
    fun savesNewGroup() = runBlocking {
        val navigation = save(null, null)
        val group = posted.single().`object` as XapiGroup
        assertEquals("Reds", group.name)
        assertEquals(listOf("Ana Lima" to "s1"), group.member.map { it.name to it.account.name })
        assertEquals("u/class/c1", posted[0].context!!.contextActivities.parent.single().id)
        // A new group opens its detail using the group's account name as id, popping this class's
        // edit route inclusively.
        assertEquals(NavCommand.Navigate(StudentGroupingDetail(group.account.name), StudentGroupingEdit("c1", null), true), navigation)
    }

    @Test
    fun editsGroupOnlyWithAnAccount() = runBlocking {
        save(null, null)
        val saved = posted.single()
        val groupId = (saved.`object` as XapiGroup).account.name
        assertEquals(NavCommand.PopWithResult("groupUpdated", true), save(groupId, saved.id))
        assertEquals(saved.id, (posted[1].`object` as XapiStatementRef).id)
        assertEquals(groupId, (posted[2].`object` as XapiGroup).account.name)
        // Clearing the account must make the next save throw before posting anything, so the count
        // stays at three.
        accountManager.selectedAccountAndPersonFlow.value = null
        assertFailsWith<IllegalStateException> { save(groupId, posted[2].id) }
        assertEquals(3, posted.size)
    }
}
