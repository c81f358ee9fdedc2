// Stands in for a MongoDB server: mongo-java-server with its memory backend, listening at the
// address of the setting internaldb.uri until the process is stopped.
import com.mongodb.ConnectionString
import com.typesafe.config.ConfigFactory
import de.bwaldvogel.mongo.MongoServer
import de.bwaldvogel.mongo.backend.memory.MemoryBackend

object MongoStandIn {
  def main(args: Array[String]): Unit = {
    val uri = new ConnectionString(ConfigFactory.load().getString("internaldb.uri"))
    val Array(host, port) = uri.getHosts.get(0).split(":")
    new MongoServer(new MemoryBackend()).bind(host, port.toInt)
    println(s"MongoDB stand-in listening on $host:$port")
    Thread.currentThread.join()
  }
}
