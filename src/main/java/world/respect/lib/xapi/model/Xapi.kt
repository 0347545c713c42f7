/*
 * Plain data types for xAPI statements. A statement ties an actor agent and a verb to an object,
 * with a timestamp, an optional parent-activity context and an id. Here the object is either a
 * group of member agents or a reference to another statement's id.
 */
@file:OptIn(ExperimentalTime::class, ExperimentalUuidApi::class)

package world.respect.lib.xapi.model

import kotlin.time.ExperimentalTime
import kotlin.time.Instant
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

enum class XapiObjectType { Agent, Group, Activity, StatementRef }

sealed interface XapiStatementObject

data class XapiAccount(val homePage: String, val name: String)

data class XapiAgent(val name: String, val objectType: XapiObjectType, val account: XapiAccount)

data class XapiGroup(val name: String, val objectType: XapiObjectType, val account: XapiAccount, val member: List<XapiAgent>) :
    XapiStatementObject

data class XapiStatementRef(val objectType: XapiObjectType, val id: String) : XapiStatementObject

data class XapiVerb(val id: String)

data class XapiActivity(val objectType: XapiObjectType, val id: String)

data class XapiContextActivities(val parent: List<XapiActivity>)

data class XapiContext(val contextActivities: XapiContextActivities)

/**
 * A statement built without an id gets a fresh random UUID string, so statements built that way
 * compare unequal through their id.
 */
data class XapiStatement(
    val actor: XapiAgent,
    val verb: XapiVerb,
    val `object`: XapiStatementObject,
    val timestamp: Instant,
    val context: XapiContext? = null,
    val id: String = Uuid.random().toString(),
)
