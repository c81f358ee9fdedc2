/*
 * Checks how the module is wired and how its command queue lives. It tests the binder's choice of
 * implementations and the single shared queue, and that the lifecycle starts and stops the queue
 * only in server mode. It also checks the metadata map, and that repeated or concurrent starts
 * give one actor. Each test runs on a host that ModuleTest has just started.
 */
package com.quamevex.internaldomain

import com.iteration3.Smile
import com.quamevex.internaldomain.commandset.requestinventory.{RequestInventoryCommandSet, RequestInventoryCommandSetImpl}
import com.quamevex.internaldomain.domainlogic.{FlowDomainLogic, FlowDomainLogicCode}
import com.quamevex.internaldomain.queue.InternalDomainCommandQueue
import org.junit.Assert._
import org.junit.Test
import java.util.concurrent.CyclicBarrier
import scala.concurrent.{Await, Future, blocking}
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration._
import scala.util.Try

class InternalDomainTest extends ModuleTest {

  @Test def binderWiresTheModule(): Unit = {
    assertTrue(Smile.grab[FlowDomainLogic].isInstanceOf[FlowDomainLogicCode])
    assertTrue(Smile.grab[RequestInventoryCommandSet].isInstanceOf[RequestInventoryCommandSetImpl])
    // Two grabs giving the same instance show that the queue is shared; the lifecycle and metadata
    // tests depend on this.
    assertSame(Smile.grab[InternalDomainCommandQueue], Smile.grab[InternalDomainCommandQueue])
  }

  @Test def lifecycleStartsAndStopsTheQueueInServerMode(): Unit = {
    assertEquals("InternalDomain", InternalDomainObject.moduleName)
    InternalDomainObject.lifecycle.start()
    assertTrue(queue.isStarted)
    InternalDomainObject.lifecycle.stop()
    assertFalse(queue.isStarted)
  }

  @Test def lifecycleLeavesTheQueueAloneOutsideServerMode(): Unit = {
    sys.props("smile.serverMode") = "false"
    InternalDomainObject.lifecycle.start()
    assertFalse(queue.isStarted)
    queue.start()
    InternalDomainObject.lifecycle.stop()
    // Outside server mode, the lifecycle's stop leaves alone a queue that was started by hand.
    assertTrue(queue.isStarted)
  }

  @Test def metaDataHoldsTheRunningQueue(): Unit = {
    InternalDomainObject.lifecycle.start()
    assertSame(queue, InternalDomainMetaData.commandQueueMap("InternalDomain"))
    assertTrue(queue.isStarted)
    assertTrue(InternalDomainMetaData.streamProjectorMap.isEmpty)
  }

  @Test def queueStartsOnceAndStopsOnce(): Unit = {
    // Before any start, actorRef fails rather than giving an actor.
    assertTrue(Try(queue.actorRef).isFailure)
    val actor = queue.start()
    assertSame(actor, queue.start())
    assertSame(actor, queue.actorRef)
    queue.stop()
    assertTrue(Try(queue.actorRef).isFailure)
    val lookup = Smile.actorSystem.akkaActorSystem.actorSelection(actor.path).resolveOne(5.seconds)
    // After stop, nothing answers at the actor's path, so the actor itself was stopped.
    assertTrue(Try(Await.result(lookup, 10.seconds)).isFailure)
    // A second stop is accepted and leaves the queue stopped.
    queue.stop()
    assertFalse(queue.isStarted)
  }

  @Test def concurrentStartsGetTheSameActor(): Unit = {
    for (_ <- 1 to 10) {
      // Restarts the host so that each round races on a queue that has not started.
      stopHost(); startHost()
      val together = new CyclicBarrier(2)
      // The barrier releases both futures together so their start calls overlap, and blocking lets
      // the global pool add threads while they wait.
      val starts = Await.result(Future.sequence(Seq.fill(2)(Future { blocking(together.await()); queue.start() })), 10.seconds)
      // eq compares references: both starts must return one and the same actor.
      assertTrue(starts.head != null && (starts.head eq starts.last))
    }
  }
}
