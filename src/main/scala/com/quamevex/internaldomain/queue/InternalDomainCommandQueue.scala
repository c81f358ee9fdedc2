/*
 * Controls the lifecycle of the one root actor that runs internal-domain commands. start creates
 * the actor only on the first call after a stop and returns it. stop sends GracefulStop, waits for
 * the actor to end and then clears the reference so that a later start can create it again. Both
 * methods are synchronized and guarded by the started flag, and actorRef throws until start has
 * run.
 */
package com.quamevex.internaldomain.queue

import scala.concurrent._
import scala.concurrent.duration._
import com.iteration3.smile.actor._
import java.util.concurrent.atomic.AtomicBoolean
import com.iteration3.Smile
import com.quamevex.internaldomain.InternalDomainObject
import akka.pattern.gracefulStop
import com.iteration3.smile.appLogger
import akka.actor.Props

import akka.actor.ActorRef

  import InternalDomainCommandQueue._

  class InternalDomainCommandQueue extends SmileActorController {

  
 

  // This is the default number of seconds that stop() waits, and it is 60 when the config key is
  // absent.
  lazy val shutdownTime = InternalDomainObject.conf.getInt("commandQ.InternalDomain.shutdown.time.InSeconds").getOrElse(60)

  private val started =  new AtomicBoolean(false)
  def isStarted = started.get()

  @volatile private var actor: ActorRef = null
  def actorRef = Option(actor).getOrElse(sys.error("InternalDomainCommandQueue has not started"))

  def start() = synchronized {
    val startedNow = started.compareAndSet(false, true)

    if (startedNow) {
      actor = Smile.actorSystem.createRootActorUnmanaged(InternalDomainCommandQueueConfig.dressUp(Props[InternalDomainCommandQueueCode]), actorName)
    }

    actor
  }

  def stop(): Unit = stop(shutdownTime)
  def stop(waitForSec: Int): Unit = synchronized {
    val stoppedNow = started.compareAndSet(true, false)

    if (stoppedNow) {
      try {
        // The same limit applies to both gracefulStop and Await. A timeout or any other exception
        // is only logged, and the actor reference is cleared either way.
        Await.ready(gracefulStop(actor, waitForSec seconds, GracefulStop), waitForSec seconds)
      } catch {
        case e: java.util.concurrent.TimeoutException =>
          appLogger.warn(s"InternalDomainCommandQueue did not have a graceful shutdown!")
        case _: Exception =>
          appLogger.warn(s"InternalDomainCommandQueue did not have a graceful shutdown!")
      }

      actor = null
    }
  }
}

  object InternalDomainCommandQueue {
  trait CodeActor extends SmileActor

  val actorName = "InternalDomain::InternalDomain-command-actor"

  case object GracefulStop
  }
