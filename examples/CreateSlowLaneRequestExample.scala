import com.iteration3.Smile
import com.quamevex.internaldb.slowlanerequest.SlowLaneRequestRow
import com.quamevex.internaldomain.{InternalDomainBinder, InternalDomainObject}
import com.quamevex.internaldomain.commandset.requestinventory.{CreateSlowLaneRequestCommand, RequestInventoryCommandSet}
import org.bson.Document
import scala.concurrent.Await
import scala.concurrent.duration._
import scala.util.Try

/**
 * Does the host's part: loads the module in server mode, makes one call of RequestInventoryCommandSet
 * and prints its input and result. Arguments: now|ifprepass|toq|fnf fqFlowName priority json [cid]
 */
object CreateSlowLaneRequestExample {
  def main(args: Array[String]): Unit = {
    sys.props("smile.serverMode") = "true"
    Smile.start(new InternalDomainBinder)
    InternalDomainObject.lifecycle.start()
    try {
      val input = CreateSlowLaneRequestCommand.Input(args(1), args(2).toInt, Document.parse(args(3)), cid = args.lift(4))
      val commandSet = Smile.grab[RequestInventoryCommandSet]
      println(input.toJson)
      val result: Try[Any] = args(0) match {
        case "now" => commandSet.createSlowLaneRequestNow(input).map(_.toJson)
        case "ifprepass" => commandSet.createSlowLaneRequestIfPrePass(input).map(_.map(_.toJson))
        case "toq" =>
          val future = commandSet.createSlowLaneRequestToQ(input.fqFlowName, input.priority, input.initDocument, cid = input.cid)
          Try(Await.result(future, 30.seconds).toJson)
        case "fnf" =>
          // Nothing replies to a fire-and-forget call: wait until its request is stored, or 5 seconds.
          def stored = SlowLaneRequestRow.collection.countDocuments()
          val before = stored
          commandSet.fnfToQ(input)
          val deadline = 5.seconds.fromNow
          while (stored == before && deadline.hasTimeLeft) Thread.sleep(50)
          Try(if (stored > before) "stored" else "not stored")
      }
      println(result.fold(_.getMessage, _.toString))
    } finally {
      InternalDomainObject.lifecycle.stop()
      Await.ready(Smile.actorSystem.akkaActorSystem.terminate(), 30.seconds)
    }
  }
}
