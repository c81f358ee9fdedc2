package com.quamevex.internaldomain

import com.iteration3.Smile
import com.mongodb.client.model.Filters
import com.quamevex.internaldb.InternalDb
import com.quamevex.internaldb.slowlanerequest.SlowLaneRequestRow
import com.quamevex.internaldomain.queue.InternalDomainCommandQueue
import com.typesafe.config.ConfigFactory
import de.bwaldvogel.mongo.MongoServer
import de.bwaldvogel.mongo.backend.memory.MemoryBackend
import org.bson.Document
import org.junit.{After, Before}
import scala.concurrent.Await
import scala.concurrent.duration._

/** A MongoDB stand-in on a free port of this machine, which the database setting points at. */
object TestDb {
  private val port = new MongoServer(new MemoryBackend()).bind().getPort
  sys.props("internaldb.uri") = s"mongodb://localhost:$port/internaldb"
  ConfigFactory.invalidateCaches()

  def clear(): Unit = InternalDb.database.drop()
}

/** Each test starts the host anew, in server mode, with the module's binder and an empty database. */
abstract class ModuleTest {
  @Before def startHost(): Unit = {
    TestDb.clear()
    sys.props("smile.serverMode") = "true"
    Smile.start(new InternalDomainBinder)
  }

  @After def stopHost(): Unit = {
    queue.stop()
    Await.ready(Smile.actorSystem.akkaActorSystem.terminate(), 30.seconds)
  }

  def queue: InternalDomainCommandQueue = Smile.grab[InternalDomainCommandQueue]

  def stored(cid: String): List[Document] = {
    import scala.collection.JavaConverters._
    SlowLaneRequestRow.collection.find(Filters.eq("cId", cid)).asScala.toList
  }
}
