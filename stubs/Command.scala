// Stand-in for the Smile host framework's command model (com.iteration3.smile.domain.command) and its
// command test fixtures (com.iteration3.smile.test): only the members this module calls.
package com.iteration3.smile {

  package domain.command {

    trait CommandTypes {
      type Input <: CommandInput
      type Output <: CommandOutput
      type EventRaised <: CommandEventRaised
      type DomainLogicRef
      type Pre <: CommandPre
      type Post <: CommandPost
    }

    trait CommandInput
    trait CommandOutput
    trait CommandEventRaised
    trait CommandQMessage

    trait CommandPre {
      /** The constraints that fail, all of them checked. */
      def require: List[Constraint]
      /** The first constraint that fails, if any, checking no further. */
      def failFirst(): List[Constraint]
    }

    trait CommandPost {
      def require: List[Constraint]
    }

    /** A constraint is checked only while none of the constraints named in deps has failed. */
    class Constraint(val name: String, val message: String, val check: () => Boolean, val deps: List[String])

    object ConstraintsChecker {
      def checkConstraints(constraints: List[Constraint]): List[Constraint] =
        constraints.foldLeft(List[Constraint]()) { (failed, c) =>
          if (failed.exists(f => c.deps.contains(f.name)) || c.check()) failed else failed :+ c
        }

      def checkConstraintsFailFirst(constraints: List[Constraint]): List[Constraint] =
        constraints.find(c => !c.check()).toList
    }

    abstract class Command[T <: CommandTypes] {
      def prod(pre: T#Pre, domainLogicRef: T#DomainLogicRef): (T#EventRaised, T#Output)
      def createDomainLogicRef: T#DomainLogicRef
      def createPre(input: T#Input, domainLogicRef: T#DomainLogicRef): T#Pre
      def createPost(domainLogicRef: T#DomainLogicRef, pre: T#Pre, output: T#Output, eventRaised: T#EventRaised): T#Post

      /** Throws, with the failed constraints' messages, when a pre or post constraint fails. */
      def executeAllTheWay(input: T#Input)(domainLogicRef: T#DomainLogicRef): T#Output =
        execute(createPre(input, domainLogicRef), domainLogicRef)

      /** None when a pre constraint fails. */
      def executeIfPrePass(input: T#Input)(domainLogicRef: T#DomainLogicRef): Option[T#Output] = {
        val pre = createPre(input, domainLogicRef)
        if (pre.failFirst().isEmpty) Some(execute(pre, domainLogicRef)) else None
      }

      def execute(pre: T#Pre, domainLogicRef: T#DomainLogicRef): T#Output = {
        holds(pre.require)
        val (eventRaised, output) = prod(pre, domainLogicRef)
        holds(createPost(domainLogicRef, pre, output, eventRaised).require)
        output
      }

      private def holds(failed: List[Constraint]): Unit =
        if (failed.nonEmpty) throw new IllegalStateException(failed.map(_.message).mkString("; "))
    }
  }

  package test {

    import com.iteration3.smile.domain.command._
    import com.iteration3.smile.stream.Event
    import scala.collection.mutable.ListBuffer

    abstract class CommandFixture {
      type GivenType <: CommandGiven
      def given(events: Event*): GivenType
    }

    abstract class CommandGiven {
      type ActualCommandTypes <: CommandTypes
      type ActualCommandChecker
      /** Printed when a checker made by when() runs its command. */
      val generalPrintList = ListBuffer[() => Any]()
      def when(input: ActualCommandTypes#Input): ActualCommandChecker
    }

    /**
     * Runs the command from its input through its checks and production. This stand-in keeps no
     * event store: the given events are the history the test states, and nothing replays them.
     */
    class CommandChecker[T <: CommandTypes](command: Command[T], givenEvents: List[Event], input: T#Input, generalPrintList: List[() => Any]) {
      private lazy val domainLogicRef = command.createDomainLogicRef
      private lazy val pre = command.createPre(input, domainLogicRef)

      /** The pre constraints that fail; empty when the command may run. */
      lazy val failedChecks: List[Constraint] = pre.require

      /** The command's output, produced once, or None when a check fails. */
      lazy val output: Option[T#Output] = {
        generalPrintList.foreach(p => println(p()))
        if (failedChecks.isEmpty) Some(command.execute(pre, domainLogicRef)) else None
      }
    }
  }
}
