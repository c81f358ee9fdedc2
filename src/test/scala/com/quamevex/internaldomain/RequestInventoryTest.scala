/*
 * Tests creating slow-lane requests through RequestInventoryCommandSet against the in-memory
 * database. It covers the direct call, the call that gives None when checks fail, the queued call
 * with its reply and the fire-and-forget call. The uniqueness rules are driven by stored requests
 * and by flowContexts documents that flowContext inserts. Each test starts the module's lifecycle
 * after ModuleTest has cleared the database and started the host.
 */
package com.quamevex.internaldomain

import akka.pattern.{AskTimeoutException, ask}
import akka.util.Timeout
import com.iteration3.Smile
import com.quamevex.internaldb.InternalDb
import com.quamevex.internaldomain.commandset.requestinventory._
import com.quamevex.internaldomain.commandset.requestinventory.CreateSlowLaneRequestCommand.{Input, Output, QMessage}
import org.bson.Document
import org.bson.types.ObjectId
import org.junit.Assert._
import org.junit.{Before, Test}
import play.api.libs.json.{JsNull, Json}
import scala.concurrent.Await
import scala.concurrent.duration._
import scala.util.{Success, Try}

class RequestInventoryTest extends ModuleTest {
  val document = new Document("k", "v")

  /**
   * Uniqueness is on by default, so the checks apply unless a test passes unique = false.
   */
  def input(cid: Option[String], flow: String = "test.Flow", unique: Boolean = true) =
    Input(flow, 5, document, Some("team"), Some("src"), Some("net"), cid, unique)

  def commandSet: RequestInventoryCommandSet = Smile.grab[RequestInventoryCommandSet]

  /**
   * Writes contexts for test.Flow only, so inputs for other.Flow meet no context.
   */
  def flowContext(cid: String, active: Boolean): Unit = InternalDb.database.getCollection("flowContexts")
    .insertOne(new Document("fqFlowName", "test.Flow").append("cid", cid).append("isActive", active))

  /**
   * Throws if the result succeeded, which fails the test.
   */
  def failure[T](result: Try[T]): String = result.failed.get.getMessage

  /**
   * Polls every 20 ms for up to 10 seconds for work done on the queue's actor, then asserts once
   * more.
   */
  def eventually(check: => Boolean): Unit = {
    val deadline = 10.seconds.fromNow
    while (!check && deadline.hasTimeLeft) Thread.sleep(20)
    assertTrue(check)
  }

  @Before def startModule(): Unit = InternalDomainObject.lifecycle.start()

  @Test def createNowStoresTheRequest(): Unit = {
    val before = new java.util.Date()
    // With ensureUniqueness = false, the stored isUnique field is expected to be false.
    val Success(Output(id)) = commandSet.createSlowLaneRequestNow("test.Flow", 5, document, Some("team"), Some("src"), Some("net"), Some("c1"), ensureUniqueness = false)
    val List(row) = stored("c1")
    assertEquals(id, row.get("_id"))
    assertEquals(List("test.Flow", 5, document, "team", "src", "net", false),
      List("fqnFlowName", "priority", "requestDocument", "primaryTeamCode", "source", "netName", "isUnique").map(row.get(_)))
    // before() is strict, so a timeCreated in the same millisecond still passes.
    assertFalse(row.getDate("timeCreated").before(before))
  }

  @Test def createNowFailsWhenTheInsertThrows(): Unit = {
    // The test expects a document holding a plain Object to make the insert throw, giving a
    // Failure and storing nothing.
    assertTrue(commandSet.createSlowLaneRequestNow(input(Some("c1")).copy(initDocument = new Document("k", new Object))).isFailure)
    assertEquals(Nil, stored("c1"))
  }

  @Test def uniquenessChecksRefuseAStoredRequestOrAFlowInProgress(): Unit = {
    commandSet.createSlowLaneRequestNow(input(Some("c1"))).get
    assertEquals("SlowLane request already exists", failure(commandSet.createSlowLaneRequestNow(input(Some("c1")))))
    assertEquals(1, stored("c1").size)
    flowContext("c2", active = true)
    assertEquals("Flow for cid in progress", failure(commandSet.createSlowLaneRequestNow(input(Some("c2")))))
    assertEquals(Nil, stored("c2"))
  }

  @Test def uniquenessChecksPassOtherFlowsCidsInactiveContextsAndNoCid(): Unit = {
    commandSet.createSlowLaneRequestNow(input(Some("c1"))).get
    flowContext("c2", active = true)
    flowContext("c3", active = false)
    // Other flows, an unused cid, an inactive context, an absent cid (used twice) and unique =
    // false are all expected to pass.
    for (other <- List(input(Some("c1"), flow = "other.Flow"), input(Some("c2"), flow = "other.Flow"), input(Some("c4")),
        input(Some("c3")), input(None), input(None), input(Some("c1"), unique = false), input(Some("c2"), unique = false)))
      assertTrue(other.toString, commandSet.createSlowLaneRequestNow(other).isSuccess)
  }

  @Test def createIfPrePassStoresOnlyWhenTheChecksPass(): Unit = {
    val Success(Some(Output(id))) = commandSet.createSlowLaneRequestIfPrePass(input(Some("c1")))
    // The second call fails its check on the stored c1 request and gives Success(None), not a
    // Failure, so only the first id is stored.
    assertEquals(Success(None), commandSet.createSlowLaneRequestIfPrePass(input(Some("c1"))))
    assertEquals(List(id), stored("c1").map(_.get("_id")))
  }

  @Test def queuedCommandRepliesWithItsOutputOrItsFailure(): Unit = {
    val output = Await.result(commandSet.createSlowLaneRequestToQ("test.Flow", 5, document, cid = Some("c1")), 30.seconds)
    assertEquals(List(output.requestId), stored("c1").map(_.get("_id")))
    // The queued reply carries the check's failure message back to the caller.
    assertEquals("SlowLane request already exists", failure(Try(Await.result(commandSet.sendToQ(input(Some("c1"))), 30.seconds))))
  }

  @Test def fireAndForgetStoresTheRequestAndNothingReplies(): Unit = {
    commandSet.fnfToQ(input(Some("c1")))
    eventually(stored("c1").size == 1)
    // With ack = false the request is still stored but nothing replies, so the ask times out after
    // 1 second.
    val noReply = queue.actorRef.ask(QMessage(commandSet, input(Some("c2")), ack = false))(Timeout(1.second))
    assertTrue(Try(Await.result(noReply, 10.seconds)).failed.get.isInstanceOf[AskTimeoutException])
    eventually(stored("c2").size == 1)
  }

  @Test def inputAndOutputJson(): Unit = {
    assertEquals(Json.obj("fqFlowName" -> "test.Flow", "priority" -> 5, "initDocument" -> Json.obj("k" -> "v"), "teamCode" -> "team",
      "source" -> "src", "netName" -> "net", "cid" -> JsNull, "ensureUniqueness" -> true), input(None).toJson)
    val id = new ObjectId()
    assertEquals(Json.obj("requestId" -> id.toHexString), Output(id).toJson)
  }

  @Test def fixtureRunsTheCommandOrTellsTheFailedChecks(): Unit = {
    val fixture = new CreateSlowLaneRequestCommandFixture
    // Reading output runs the command once, with no given events.
    val Some(Output(id)) = fixture.checker(input(Some("c1"))).output
    assertEquals(List(id), stored("c1").map(_.get("_id")))
    // With c1 already stored, the uniqueness check fails, so output is None and failedChecks
    // carries its message.
    val refused = fixture.given().when(input(Some("c1")))
    assertEquals(None, refused.output)
    assertEquals(List("SlowLane request already exists"), refused.failedChecks.map(_.message))
  }
}
