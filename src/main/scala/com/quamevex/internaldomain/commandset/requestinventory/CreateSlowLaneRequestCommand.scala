/*
 * Creates a slow-lane request for a named flow. An Input is checked by Pre's two cid constraints,
 * then prod runs RequestInventoryCommandSetCode.createSlowLaneRequest with the Pre and pairs the
 * resulting Output (the new request's Id) with an EventRaised that lists no events. Actors that
 * mix in ActorFragment run the command through executeAllTheWay and reply to the sender only when
 * the message sets ack. Input and Output serialize to JSON through hand-written Writes, and the
 * closing trait exposes the nested types to the Command base.
 */
package com.quamevex.internaldomain.commandset.requestinventory

import scala.util.{Try, Success, Failure}

import play.api.libs.json._

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.stream._
import com.iteration3.smile.domain.command._

object CreateSlowLaneRequestCommand extends Command[CreateSlowLaneRequestCommandTypes] {
	  /**
	 * List types in current scope to avoid prefixing
	 * all types with their packege names
	 */
	type DomainLogicRef = com.quamevex.internaldomain.commandset.requestinventory.DomainLogicRef;

	val fqName = "InternalDomain::RequestInventory.createSlowLaneRequest"

	/**
	 * The lookup is deferred to first access and wrapped in Try, so a failed grab is held as a
	 * Failure instead of being thrown.
	 */
	lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("NotFound"))

  	lazy val streamWriter: Option[StreamWriter] = None

	case class QMessage(
		commandSet: RequestInventoryCommandSet,
		input: Input,
		ack: Boolean
	) extends CommandQMessage

	trait ActorFragment { this: akka.actor.Actor =>
		
		import akka.actor._

		/**
		 * Runs on the actor's own thread; the Try turns any exception into a Status.Failure reply,
		 * and when ack is false both the result and any failure are dropped.
		 */
		def act(actorMessage: QMessage) {
			val t = Try { CreateSlowLaneRequestCommand.executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef) }
			if (actorMessage.ack) t match {
  			case Success(output) => sender ! output
  			case Failure(e) => sender ! Status.Failure(e)
			}
		}

		def actInFuture(actorMessage: QMessage) {
			import scala.concurrent.Future
			import scala.concurrent.ExecutionContext.Implicits.global
			// Runs on the global execution context, so the actor can take its next message while
			// this command is still executing.
			val f = Future { CreateSlowLaneRequestCommand.executeAllTheWay(actorMessage.input)(actorMessage.commandSet.domainLogicRef) }
			// sender is read now because it changes once the actor handles another message;
			// reading it inside onComplete could reply to the wrong actor.
			val recipient = sender
			if (actorMessage.ack) f.onComplete {
				case Success(output) => recipient ! output
  			case Failure(e) => recipient ! Status.Failure(e)
			}
		}
	}

    // Command's input

		/**
			* @param ensureUniqueness When true and a cid is given, the pre-conditions check that the cid is not already in use.
		**/

		case class Input(
			fqFlowName: String,
			priority: Int,
			initDocument: Document,
			teamCode: Option[String] = None,
			source: Option[String] = None,
			netName: Option[String] = None,
			cid: Option[String] = None,
			ensureUniqueness: Boolean = true
		) extends CommandInput {
			def toJson: JsObject = {
				import com.iteration3.smile._
				// Resolves the companion's jsonWrites, which always builds a Json.obj, so the cast
				// to JsObject holds.
				Json.toJson(this).asInstanceOf[JsObject]
			}

			override def toString = {
				s"""CreateSlowLaneRequestCommand.Input(fqFlowName=${fqFlowName},priority=${priority},initDocument=${initDocument},teamCode=${teamCode},source=${source},netName=${netName},cid=${cid},ensureUniqueness=${ensureUniqueness})"""
			}
		}

		object Input {
			import com.iteration3.smile._
			/**
			 * Writes every field under its own name; initDocument needs the explicit
			 * DocumentWrites.
			 */
			implicit val jsonWrites: Writes[Input] = new Writes[Input] {
				def writes(me: Input): JsObject = {
					Json.obj(
						"fqFlowName" -> Json.toJson(me.fqFlowName),
						"priority" -> Json.toJson(me.priority),
						"initDocument" -> Json.toJson(me.initDocument)(DocumentWrites),
						"teamCode" -> Json.toJson(me.teamCode),
						"source" -> Json.toJson(me.source),
						"netName" -> Json.toJson(me.netName),
						"cid" -> Json.toJson(me.cid),
						"ensureUniqueness" -> Json.toJson(me.ensureUniqueness)
					)
				}
			}
		}

    // Command's output

		/**
			* @param requestId Unique identifier of the request to be created.
		**/

		case class Output(
			requestId: Id
		) extends CommandOutput {
			def toJson: JsObject = {
				import com.iteration3.smile._
				Json.toJson(this).asInstanceOf[JsObject]
			}

			override def toString = {
				s"""Output(requestId=${requestId})"""
			}
		}

		object Output {
			import com.iteration3.smile._
			implicit val jsonWrites: Writes[Output] = new Writes[Output] {
				def writes(me: Output): JsObject = {
					Json.obj(
						"requestId" -> Json.toJson(me.requestId)
					)
				}
			}
		}

  // Command's Events Raised

  class EventRaised()(val tagging: Tagging = new Tagging) extends CommandEventRaised {
    /**
     * Empty, so this command raises no events.
     */
    val eventList = List()
  }

  object EventRaised {
    def apply() = new EventRaised()()
  }

	// Command's Pre-condition checker

	case class Pre(
		val input: Input,
		val domainLogicRef: DomainLogicRef
	) extends CommandPre {

	  def forceCompute() {
		  
	  }
	
	  /**
	   * True means the constraint passes: it holds when uniqueness is off or input.cid.present is
	   * false, otherwise only when no slow-lane request exists for this flow and cid, e.g. cid
	   * Some("a") with an existing request gives false.
	   */
	  lazy val cidExistsInSlowLane =  if(input.ensureUniqueness == true && input.cid.present) {
	    !domainLogicRef.flowRef.slowLaneRequestExists(input.fqFlowName, input.cid.get)
	  } else true
	
	  /**
	   * Same guard as above, but fails when a request with this cid is already queued for the
	   * flow.
	   */
	  lazy val cidCheck =  if(input.ensureUniqueness == true && input.cid.present) {
	    !domainLogicRef.flowRef.requestAlreadyInQ(input.fqFlowName, input.cid.get)
	  } else true

	  /**
	   * Rebuilt on each call, but the closures read lazy vals, so each flowRef lookup runs at most
	   * once per Pre.
	   */
	  def clist: List[Constraint] = { 
		  List (
		  new Constraint( "cidExistsInSlowLane", "SlowLane request already exists", { () => cidExistsInSlowLane }, List()) , 
		  new Constraint( "cidCheck", "Flow for cid in progress", { () => cidCheck }, List()) 
		  )
	  }

	  /**
	   * Evaluated once per Pre; failFirst instead reruns the checker each time it is called.
	   */
	  lazy val require = ConstraintsChecker.checkConstraints(clist)

	  def failFirst() = ConstraintsChecker.checkConstraintsFailFirst(clist)
	
	}

	// Command's execution

	def prod(pre: Pre, domainLogicRef: DomainLogicRef): (EventRaised, Output) = {
			// The block passes this Pre to createSlowLaneRequest, whose result becomes the Output
			// half of the pair.
			EventRaised() -> new RequestInventoryCommandSetCode(domainLogicRef).createSlowLaneRequest {
				pre
			}
	}

	/**
	* Core logic
	*/
	def pre(f: Pre => Output): (Pre => Output) = f

	/**
	* syntactic sugar
	*/
	def apply(f: Input => Output): (Pre => Output) = { pre =>
		// Adapts a function of Input alone to the Pre => Output shape by reading pre.input.
		f(pre.input)
	}

	class Post(
		input: Input,
		domainLogicRef: DomainLogicRef,
		pre: Pre,
		output: Output,
		eventRaised: EventRaised
	) extends CommandPost {

		/**
		 * No post-conditions are listed, so this check has nothing to fail.
		 */
		lazy val require = ConstraintsChecker.checkConstraints(List())
	}

	def createDomainLogicRef: DomainLogicRef = {
		Smile.grab[DomainLogicRef]
	}

	def createPre(
		input: Input,
		domainLogicRef: DomainLogicRef
	): Pre = {
		new Pre(input, domainLogicRef)
	}

	def createPost(
		domainLogicRef: DomainLogicRef,
		pre: Pre,
		output: Output,
		eventRaised: EventRaised
	): Post = {
		// Post takes its input from pre.input, so both checkers see the same Input.
		new Post(pre.input, domainLogicRef, pre, output, eventRaised)
	}
}

trait CreateSlowLaneRequestCommandTypes extends CommandTypes {
 	import com.quamevex.internaldomain.commandset.requestinventory.{CreateSlowLaneRequestCommand => Command}
	type Input = Command.Input
	type Output = Command.Output
	type EventRaised = Command.EventRaised
	type DomainLogicRef = Command.DomainLogicRef
	type Pre = Command.Pre
	type Post = Command.Post
}
