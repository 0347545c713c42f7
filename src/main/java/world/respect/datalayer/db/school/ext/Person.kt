/*
 * Person holds an id and two names, and fullName joins the names with one space.
 */
package world.respect.datalayer.db.school.ext

data class Person(val guid: String, val givenName: String, val familyName: String)

fun Person.fullName() = "$givenName $familyName"
