/*
 * Creating slow-lane requests through four entry points: run now with any exception turned into a
 * Failure, run only if a pre-pass holds, ask the internal command queue actor and await a typed
 * reply, or send to that queue without waiting. Concrete behaviour comes from the two protected
 * hooks, which the Impl class forwards to CreateSlowLaneRequestCommand together with its
 * DomainLogicRef. Queue messages carry this command set along with the input.
 */
package com.quamevex.internaldomain.commandset.requestinventory

import akka.pattern.ask
import com.iteration3.Smile
import com.iteration3.smile.Document
import com.quamevex.internaldomain.domainlogic.FlowDomainLogic
import com.quamevex.internaldomain.queue.InternalDomainCommandQueue
import scala.concurrent.{ExecutionContextExecutor, Future}
import scala.util.Try

trait RequestInventoryCommandSet {

  def domainLogicRef: DomainLogicRef

  import scala.concurrent.duration._
  /**
   * Lazy, so the actor system is only looked up on first use rather than when the trait is
   * constructed.
   */
  implicit private lazy val dispatcher: ExecutionContextExecutor = Smile.actorSystem.akkaActorSystem.dispatcher
  /**
   * Bounds the ask in sendToQ: if the queue sends no reply within 30 seconds, the returned Future
   * fails with an AskTimeoutException.
   */
  implicit private val timeout = akka.util.Timeout(30 seconds)

  /**
   * Overload that packs the loose arguments into an Input; uniqueness is requested unless the
   * caller passes false.
   */
  def createSlowLaneRequestNow(fqFlowName: String,
                               priority: Int,
                               initDocument: Document,
                               teamCode: Option[String] = None,
                               source: Option[String] = None,
                               netName: Option[String] = None,
                               cid: Option[String] = None,
                               ensureUniqueness: Boolean = true): Try[CreateSlowLaneRequestCommand.Output] = {
    // delegate
    this.createSlowLaneRequestNow(CreateSlowLaneRequestCommand.Input(fqFlowName,
      priority, initDocument, teamCode, source, netName, cid, ensureUniqueness))
  }

  /**
   * Non-fatal exceptions thrown by the hook become a Failure instead of reaching the caller.
   */
  def createSlowLaneRequestNow(input: CreateSlowLaneRequestCommand.Input): Try[CreateSlowLaneRequestCommand.Output] = {
    Try(createSlowLaneRequestCode(input))
  }

  /**
   * The Some or None returned by the hook is passed on unchanged, wrapped in a Try.
   */
  def createSlowLaneRequestIfPrePass(input: CreateSlowLaneRequestCommand.Input): Try[Option[CreateSlowLaneRequestCommand.Output]] = {
    Try(createSlowLaneRequestIfPrePassCode(input))
  }

  def createSlowLaneRequestToQ(fqFlowName: String,
                               priority: Int,
                               initDocument: Document,
                               teamCode: Option[String] = None,
                               source: Option[String] = None,
                               netName: Option[String] = None,
                               cid: Option[String] = None,
                               ensureUniqueness: Boolean = true): Future[CreateSlowLaneRequestCommand.Output] = {
    // delegate
    this.sendToQ(CreateSlowLaneRequestCommand.Input(fqFlowName,
      priority, initDocument, teamCode, source, netName, cid, ensureUniqueness))
  }

  /**
   * ack = true asks the queue to reply; mapTo fails the Future if that reply is not an Output.
   */
  def sendToQ(input: CreateSlowLaneRequestCommand.Input): Future[CreateSlowLaneRequestCommand.Output] = {
    (Smile.grab[InternalDomainCommandQueue].actorRef ? CreateSlowLaneRequestCommand.QMessage(this, input, ack = true))
      .mapTo[CreateSlowLaneRequestCommand.Output]
  }

  /**
   * ack = false and no reply is awaited, so the caller never sees whether the request was created.
   */
  def fnfToQ(input: CreateSlowLaneRequestCommand.Input): Unit = {
    Smile.grab[InternalDomainCommandQueue].actorRef ! CreateSlowLaneRequestCommand.QMessage(this, input, ack = false)
  }

  protected def createSlowLaneRequestCode(input: CreateSlowLaneRequestCommand.Input): CreateSlowLaneRequestCommand.Output

  protected def createSlowLaneRequestIfPrePassCode(input: CreateSlowLaneRequestCommand.Input): Option[CreateSlowLaneRequestCommand.Output]

}

class DomainLogicRef {
  /**
   * Looked up in Smile once, on first access.
   */
  lazy val flowRef: FlowDomainLogic = Smile.grab[FlowDomainLogic]
}

class RequestInventoryCommandSetImpl extends RequestInventoryCommandSet {

  /**
   * Grabbed eagerly, so a DomainLogicRef must already be available in Smile when this class is
   * constructed.
   */
  val domainLogicRef: DomainLogicRef = Smile.grab[DomainLogicRef]

  override protected def createSlowLaneRequestCode(input: CreateSlowLaneRequestCommand.Input): CreateSlowLaneRequestCommand.Output = {
    CreateSlowLaneRequestCommand.executeAllTheWay(input)(domainLogicRef)
  }

  override protected def createSlowLaneRequestIfPrePassCode(input: CreateSlowLaneRequestCommand.Input): Option[CreateSlowLaneRequestCommand.Output] = {
    CreateSlowLaneRequestCommand.executeIfPrePass(input)(domainLogicRef)
  }
}

trait RequestInventoryCommandSetCommands {
    def createSlowLaneRequest: CreateSlowLaneRequestCommand.Pre=> CreateSlowLaneRequestCommand.Output
}
