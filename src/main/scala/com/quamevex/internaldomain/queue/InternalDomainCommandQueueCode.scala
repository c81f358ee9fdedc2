/*
 * The actor passes each CreateSlowLaneRequestCommand message to actInFuture and stops itself when
 * it receives GracefulStop.
 */
package com.quamevex.internaldomain.queue

import com.quamevex.internaldomain.commandset.requestinventory.CreateSlowLaneRequestCommand

  
  import InternalDomainCommandQueue._

 class InternalDomainCommandQueueCode extends CodeActor
   with CreateSlowLaneRequestCommand.ActorFragment {

  
  override def receive: Receive = {
    case m: CreateSlowLaneRequestCommand.QMessage => actInFuture(m)

    // Stopping here lets the controller's gracefulStop wait complete.
    case GracefulStop =>  context.stop(self)
  }
}
