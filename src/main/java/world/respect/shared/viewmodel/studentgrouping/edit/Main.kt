/*
 * Runs one save from the command line. The first argument is the group name and each later one is
 * a guid:given:family student, and it prints every posted statement and the replayed navigation
 * command.
 */
package world.respect.shared.viewmodel.studentgrouping.edit

import kotlinx.coroutines.runBlocking
import world.respect.datalayer.db.school.ext.Person
import world.respect.shared.navigation.StudentGroupingEdit

fun main(args: Array<String>) = runBlocking {
    val url = "https://school.example.org/"
    val accountManager = AccountManager()
    accountManager.selectedAccountAndPersonFlow.value = AccountAndPerson(url, Person("t1", "Tess", "Teacher"))
    StudentGroupingEditViewModel(StudentGroupingEdit("class1", null), accountManager, SchoolDataSource(), url).run {
        // An argument with fewer than three colon parts throws IndexOutOfBoundsException, and
        // parts past the third are ignored.
        val students = args.drop(1).map { it.split(":").let { (guid, given, family) -> Person(guid, given, family) } }
        _uiState.value = StudentGroupingEditUiState(students)
        saveStudentGrouping(null, args[0])
        schoolDataSource.xapiStatementsResource.forEach(::println)
        // replayCache holds at most the last command, so single throws only if nothing was
        // emitted.
        println(_navCommandFlow.replayCache.single())
    }
}
