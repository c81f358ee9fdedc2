// Stand-in for the Smile host framework (com.iteration3.Smile), which no registry serves: only the
// members this module calls, handing on to Guice, Akka, Typesafe Config and play-json.
package com.iteration3 {

  import akka.actor.{ActorRef, ActorSystem, Props}
  import com.google.inject.{Guice, Injector, Key, Module}
  import com.google.inject.name.Names
  import scala.reflect.{ClassTag, classTag}

  object Smile {
    @volatile private var injector: Injector = _
    @volatile private var system: smile.SmileActorSystem = _

    /** The host's start: one injector from the modules it loads, and one actor system. */
    def start(modules: Module*): Unit = {
      injector = Guice.createInjector(modules: _*)
      system = new smile.SmileActorSystem(ActorSystem("smile"))
    }

    def grab[T: ClassTag]: T = injector.getInstance(runtimeClass[T])

    /** Throws where nothing is bound under @Named(name). */
    def grabWithNamedAnnotated[T: ClassTag](name: String): T = injector.getInstance(Key.get(runtimeClass[T], Names.named(name)))

    def isServerMode: Boolean = sys.props.get("smile.serverMode").exists(_.toBoolean)

    def actorSystem: smile.SmileActorSystem = system

    private def runtimeClass[T: ClassTag]: Class[T] = classTag[T].runtimeClass.asInstanceOf[Class[T]]
  }

  package smile {

    import com.typesafe.config.ConfigFactory
    import play.api.libs.json.{Json, Writes}

    class SmileActorSystem(val akkaActorSystem: ActorSystem) {
      def createRootActorUnmanaged(props: Props, name: String): ActorRef = akkaActorSystem.actorOf(props, name)
    }

    case class Conf(moduleName: String) {
      def getInt(path: String): Option[Int] = {
        val config = ConfigFactory.load()
        if (config.hasPath(path)) Some(config.getInt(path)) else None
      }
    }

    trait SmileModuleObject {
      def moduleName: String
      def conf: Conf
      def lifecycle: SmileModuleLifeCycle
    }

    trait SmileModuleLifeCycle {
      def start(): Unit
      def stop(): Unit
    }

    class TimeService {
      def now: java.util.Date = new java.util.Date()
    }

    object appLogger {
      private val logger = java.util.logging.Logger.getLogger("smile")
      def warn(message: String): Unit = logger.warning(message)
    }

    object DocumentWrites extends Writes[Document] {
      def writes(document: Document) = Json.parse(document.toJson)
    }

    package actor {
      trait SmileActorController
      trait SmileActor extends akka.actor.Actor
    }

    package domain {
      trait DomainMetaData {
        def streamProjectorMap: Map[String, query.Projector]
        def commandQueueMap: Map[String, actor.SmileActorController]
      }
    }

    package query {
      trait Projector
    }

    package stream {
      trait Event
      trait StreamWriter
      trait DomainStreamHandler
      class Tagging
    }

    package object common {
      implicit class OptionPresent[A](val option: Option[A]) extends AnyVal {
        def present: Boolean = option.isDefined
      }
    }
  }

  package object smile {
    type Document = org.bson.Document
    type Id = org.bson.types.ObjectId
    /** An id is written as its hex string. */
    implicit val IdWrites: play.api.libs.json.Writes[Id] = play.api.libs.json.Writes(id => play.api.libs.json.JsString(id.toHexString))
  }
}
